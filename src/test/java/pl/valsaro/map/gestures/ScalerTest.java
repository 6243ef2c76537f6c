package pl.valsaro.map.gestures;

import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScalerTest {

    private static void after(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void anAnimationEndsOnItsFinalValueAndReportsThatFrame() {
        Scaler scaler = new Scaler(new LinearInterpolator());
        assertTrue(scaler.isFinished());
        assertFalse(scaler.computeScale());

        scaler.startScale(7, 8, 300);
        assertEquals(7, scaler.getCurrScale(), 0);
        after(150);
        assertTrue(scaler.computeScale());
        assertEquals(7.5f, scaler.getCurrScale(), 0.01);
        // a second zoom step: the target moves one more level, the animation 300 ms longer,
        // and the level goes on from where it is
        scaler.extendDuration(300);
        scaler.setFinalScale(9);
        assertTrue(scaler.computeScale());
        assertEquals(7.5f, scaler.getCurrScale(), 0.01);
        after(150);
        assertTrue(scaler.computeScale());
        assertEquals(8, scaler.getCurrScale(), 0.01);
        after(300);
        // the frame that ends it still reports, with the exact final value
        assertTrue(scaler.computeScale());
        assertTrue(scaler.isFinished());
        assertEquals(9, scaler.getCurrScale(), 0);
        assertEquals(7, scaler.getStartScale(), 0);
        assertFalse(scaler.computeScale());
    }
}
