/*
 * Checks that tapping an alarm row in the Alarms tab opens AlarmOnMapActivity, and takes one alarm
 * through that screen: the top and details bars, the map's starting level and centre, where the
 * marker is drawn, choosing a map type from a dialog, centring again after a manual scroll, and
 * the back button. Map positions are compared in map pixels, which the projection gives for the
 * current level.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.valsaro.FinderApplication;
import pl.valsaro.FinderTestSupport;
import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.MapType;
import pl.valsaro.model.Alarm;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmOnMapActivityTest extends FinderTestSupport {

    /** True when the map's centre is on the point. */
    static boolean centredOn(FinderMapView map, GeoPoint point) {
        // Converts the point to map pixels at the current level and compares it with the scroll
        // offset, which this check treats as the pixel at the view's centre, allowing 1 pixel of
        // rounding on each axis.
        Point p = map.getProjection().toPixels(point, null, map.getLevel());
        return Math.abs(p.x - map.getScrollX()) <= 1 && Math.abs(p.y - map.getScrollY()) <= 1;
    }

    @Test
    public void anAlarmRowOpensTheAlarmOnTheMap() {
        AlarmsActivity alarms = openAlarmsTab(101, 103);
        ListView list = (ListView) alarms.findViewById(R.id.alarms_list);
        // The row is read before the click so that its timestamp can build the expected details
        // text.
        Alarm alarm = (Alarm) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);
        Activity onMap = follow(alarms);
        assertTrue(onMap instanceof AlarmOnMapActivity);

        assertEquals("Skoda Octavia", text(onMap, R.id.map_top_bar_text));
        assertEquals("Wyjazd ze strefy", text(onMap, R.id.simple_details_bar_title));
        // The date part uses the same formatter as the app, so the expected text does not depend
        // on the current time.
        assertEquals(TimeUtils.smartDateFormat(onMap, alarm.getTimestamp()) + ", Warszawa, ul. Puławska",
                text(onMap, R.id.simple_details_bar_details));
        FinderMapView map = (FinderMapView) onMap.findViewById(R.id.object_on_map_map_view);
        GeoPoint at = GeoPoint.fromLonLat(21.023f, 52.14f);
        // The map must open exactly three levels below its maximum; a delta of 0f means exact
        // equality.
        assertEquals(map.getMaxLevel() - 3, map.getLevel(), 0f);
        // Centring is polled rather than checked once, because it can happen after later looper
        // work.
        waitUntil(() -> centredOn(map, at));
        // The marker's bottom centre is on the alarm (the canvas records it in map pixels).
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        Point p = map.getProjection().toPixels(at, null, map.getLevel());
        // The marker is expected with its top-left 20 px left of and 40 px above the alarm's
        // pixel, which puts its bottom centre on the alarm; for example, an alarm at (1000, 500)
        // gives "at (980,460)". The canvas description is the failure message.
        assertTrue(shadowOf(canvas).getDescription(), shadowOf(canvas).getDescription().contains(
                "drawable/alarm_marker at (" + (p.x - 20) + "," + (p.y - 40) + ")"));

        onMap.findViewById(R.id.map_top_bar_map_type).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 must select the hybrid type; the choice is also saved as the default map type and
        // switches the logo to its white image.
        shadowOf(types).clickOnItem(2);
        assertEquals(MapType.HYBRID, map.getMapType());
        assertEquals(MapType.HYBRID, FinderApplication.Tools.getSessionController().getPreferences().getDefaultMapType());
        assertEquals(R.drawable.here_white,
                shadowOf(((ImageView) onMap.findViewById(R.id.nokia_logo_alarm)).getDrawable()).getCreatedFromResId());

        // Moves the view 300 px right and 200 px up, away from the alarm.
        map.scrollTo(map.getScrollX() + 300, map.getScrollY() - 200);
        onMap.findViewById(R.id.map_top_bar_center).performClick();
        // One second of looper time lets the centring scroll run to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        map.computeScroll(); // the frame after the scroll's end; Robolectric draws no frames here
        assertTrue(centredOn(map, at));

        onMap.findViewById(R.id.map_back).performClick();
        assertTrue(onMap.isFinishing());
    }
}
