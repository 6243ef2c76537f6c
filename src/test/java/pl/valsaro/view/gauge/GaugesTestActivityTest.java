package pl.valsaro.view.gauge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GaugesTestActivityTest {

    private static void collect(View v, Set<Class<?>> into) {
        into.add(v.getClass());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    @Test
    public void opensByItsDeclaredNameAndDrawsEveryGauge() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), GaugesTestActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Activity screen = Robolectric.buildActivity(GaugesTestActivity.class, intent).setup().get();

        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Set<Class<?>> views = new HashSet<>();
        collect(root, views);
        Set<Class<?>> gauges = Set.of(SpeedometerWidget.class, FuelWidget.class, TemperatureWidget.class,
                PlateWidget.class, DistanceWidget.class, Tachometer.class);
        views.retainAll(gauges);
        assertEquals(gauges, views);
    }
}
