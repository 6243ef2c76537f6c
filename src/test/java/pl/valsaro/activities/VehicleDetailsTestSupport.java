package pl.valsaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ways through the Observed list, the vehicle details and the group list, shared by their tests. */
abstract class VehicleDetailsTestSupport extends FinderTestSupport {

    static final int LIST = 4, MAP = 5;

    /** Taps the row of the named vehicle and opens the details it asks for over the paused list. */
    static VehicleDetailsActivity tapRow(ActivityController<? extends Activity> screen, int listId, String name) {
        ListView list = (ListView) screen.get().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Vehicle) list.getAdapter().getItem(i)).getString("Name").equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return (VehicleDetailsActivity) cover(screen);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Opens the activity the screen asked for; the screen is paused under it. */
    static Activity cover(ActivityController<? extends Activity> screen) {
        Activity next = follow(screen.get());
        screen.pause();
        return next;
    }

    /** The finished screen's result reaches the screen under it, which resumes. */
    static void back(Activity finished, ActivityController<? extends Activity> screen) {
        assertTrue(finished.isFinishing());
        shadowOf(screen.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        screen.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the clocks run, the looper's a second at a time, until the condition holds. */
    static void passTimeUntil(BooleanSupplier condition) {
        letTheDownloadSpacingPass();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger down and up at a point of the view (its middle by default). */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tap(View v) {
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    static void pressKey(Activity a, int keyCode) {
        a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** The MENU key; returns the list of the options panel window it opened. */
    static ListView openMenu(Activity a) {
        pressKey(a, KeyEvent.KEYCODE_MENU);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        View panel = windows.get(windows.size() - 1);
        assertNotSame("no menu opened", a.getWindow().getDecorView(), panel);
        return (ListView) ((ViewGroup) panel).getChildAt(0);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int displayed(Activity observed) {
        return ((ViewFlipper) observed.findViewById(R.id.vehicles_view_flipper)).getDisplayedChild();
    }

    static Vehicle resultVehicle(Activity a) {
        Intent data = shadowOf(a).getResultIntent();
        return data == null ? null : (Vehicle) data.getSerializableExtra("pl.finder.VEHICLE");
    }

    /** A vehicle as the app keeps one: column names with their values as strings. */
    static Vehicle vehicle(long id, String... columnsAndValues) {
        List<String> columns = new ArrayList<>(), values = new ArrayList<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.add(columnsAndValues[i]);
            values.add(columnsAndValues[i + 1]);
        }
        return new Vehicle(id, columns, values);
    }
}
