package pl.valsaro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Assert;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import pl.valsaro.activities.AlarmsActivity;
import pl.valsaro.activities.MainTabActivity;
import pl.valsaro.activities.ObservedVehiclesActivity;
import pl.valsaro.activities.VehicleDownloader;
import pl.valsaro.activities.VehicleSelectorActivity;
import pl.valsaro.proauto.R;
import pl.valsaro.tools.SessionController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: starts the stand-in service (stubs/) before any app class reads
 * its URL, grants the location permission, and drives the main looper while the app's network
 * tasks run on their own threads.
 */
public abstract class FinderTestSupport {

    /** Stand-in users, from stubs/data.json. */
    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    protected Application app;

    @Before
    public void startStandIn() {
        stubs.TrackingServiceStub.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        letTheDownloadSpacingPass();
    }

    /**
     * VehicleDownloader spaces its requests by the wall clock, in a static field that outlives the
     * test that set it, while the looper time that tests skip does not move it: let it pass.
     */
    public static void letTheDownloadSpacingPass() {
        try {
            Field lastUpdate = VehicleDownloader.class.getDeclaredField("lastUpdate");
            lastUpdate.setAccessible(true);
            lastUpdate.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the action and waits until the list shows the items of a new download. */
    public static void assertReloads(ListView list, Runnable action) {
        Object shown = list.getAdapter().getItem(0);
        action.run();
        waitUntil(() -> list.getAdapter().getItem(0) != shown);
    }

    /** Starts an activity as the host would, through create, start, resume and a first layout. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that the given one asked for; fails if it asked for none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("no activity started", next);
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the content activity of the tab host's current tab, as the platform would; under
     * Robolectric a TabHost only records its tabs.
     */
    public static Activity openCurrentTab(TabActivity tabs) {
        Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        try {
            return launch(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in observing the vehicles and opens the tabs on Alarms; returns the loaded Alarms tab. */
    protected AlarmsActivity openAlarmsTab(long... observed) {
        signInObserving(observed);
        MainTabActivity tabs = launch(MainTabActivity.class, MainTabActivity.create(app, 0));
        AlarmsActivity alarms = (AlarmsActivity) openCurrentTab(tabs);
        waitUntil(alarms::isDefaultViewVisible);
        return alarms;
    }

    /** The Observed tab as the launcher's tab host opens it, with its vehicles listed. */
    protected ActivityController<ObservedVehiclesActivity> observedTab(long... ids) {
        signInObserving(ids);
        MainTabActivity tabs = launch(MainTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<ObservedVehiclesActivity> tab =
                Robolectric.buildActivity(ObservedVehiclesActivity.class, content).setup();
        ListView list = (ListView) tab.get().findViewById(R.id.vehicles_list_view);
        waitUntil(() -> list.getAdapter().getCount() == ids.length);
        return tab;
    }

    /**
     * Signs the stand-in user in as the login screen leaves it (session, user name and password
     * hash), then observes the given vehicles through the startup vehicle selector and its Next.
     */
    protected void signInObserving(long... vehicleIds) {
        SessionController session = FinderApplication.Tools.getSessionController();
        session.login("501");
        session.getPreferences().setUsername(USER);
        session.getPreferences().setPasswordHash(pl.valsaro.utils.MD5.get(PASSWORD));
        for (long id : vehicleIds) {
            session.getPreferences().changeObservedObjectId(id, true);
        }
        VehicleSelectorActivity selector = launch(VehicleSelectorActivity.class,
                VehicleSelectorActivity.create(app, true));
        final ListView list = (ListView) selector.findViewById(R.id.vehicle_selector_list_view);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        View next = selector.findViewById(R.id.selector_next);
        next.performClick();
        Assert.assertTrue(selector.isFinishing());
        shadowOf(selector).getNextStartedActivity();
    }
}
