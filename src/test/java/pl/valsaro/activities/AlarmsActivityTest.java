/*
 * Robolectric tests of AlarmsActivity, both as a tab and in its single-vehicle mode, with data
 * from the tracking service stub. They check which alarms are listed, in what order and with what
 * row text; refreshing on resume, on a one-minute timer and from the menu; the no-data view; and a
 * failed refresh that keeps the earlier list. Two helpers read rows that the adapter builds on
 * demand, and read the enabled state of the refresh menu item.
 */
package pl.valsaro.activities;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.model.Alarm;
import pl.valsaro.model.Vehicle;
import pl.valsaro.proauto.R;
import pl.valsaro.utils.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest extends FinderTestSupport {

    /**
     * Asks the adapter for a fresh row view with no recycled view, so rows that are not on screen
     * can be read as well.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Builds a new menu and runs the create and prepare callbacks as the platform would, so the
     * item's enabled state reflects whether a load is running at that moment.
     */
    private static boolean refreshEnabled(AlarmsActivity alarms) {
        Menu menu = new RoboMenu(alarms);
        alarms.onCreateOptionsMenu(menu);
        alarms.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.alarms_menu_referesh).isEnabled();
    }

    @Test
    public void alarmsTabListsThisWeeksAlarmsOfTheObservedVehiclesNewestFirst() {
        // With vehicles 101 and 103 observed, the tab must show three alarms from both vehicles,
        // newest first.
        AlarmsActivity alarms = openAlarmsTab(101, 103);
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.alarms_header_for_tab).getVisibility());
        ListView list = (ListView) alarms.findViewById(R.id.alarms_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Scania R450 : Przekroczenie prędkości (92 km/h)", text(list, 0, R.id.alarm_row_name));
        assertEquals("Skoda Octavia : Wyjazd ze strefy", text(list, 1, R.id.alarm_row_name));
        assertEquals("Scania R450 : Przekroczenie temperatury", text(list, 2, R.id.alarm_row_name));
        // The newest alarm must be about 35 minutes old, within one minute either way: with now =
        // N ms, the timestamp must lie between N - 2160000 and N - 2040000.
        long at = ((Alarm) list.getAdapter().getItem(0)).getTimestamp();
        assertTrue(Math.abs(System.currentTimeMillis() - 35 * 60000L - at) < 60000);
        assertEquals(TimeUtils.smartDateFormat(alarms, at) + ", Marki, al. Piłsudskiego",
                text(list, 0, R.id.alarm_row_location));
    }

    @Test
    public void alarmsRefreshOnResumeEveryMinuteAndFromTheMenu() {
        AlarmsActivity alarms = openAlarmsTab(101);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pausing and then resuming reproduces a return to the tab; the resume must start a load
        // at once, so the loading view shows and refresh stays disabled until the load ends.
        instrumentation.callActivityOnPause(alarms);
        instrumentation.callActivityOnResume(alarms);
        assertTrue(alarms.isLoadingVisible());
        assertFalse(refreshEnabled(alarms));
        waitUntil(alarms::isDefaultViewVisible);

        // 59 seconds of looper time must not reload the list; the 60th second fires the timed
        // refresh, which assertReloads sees as a new item object in row 0.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(alarms.isDefaultViewVisible());
        assertReloads((ListView) alarms.findViewById(R.id.alarms_list), () -> ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS));

        // Once that load has ended, refresh is enabled again and must reload the list; vehicle 101
        // alone has two alarms.
        assertTrue(refreshEnabled(alarms));
        assertReloads((ListView) alarms.findViewById(R.id.alarms_list), () -> shadowOf(alarms).clickMenuItem(R.id.alarms_menu_referesh));
        assertEquals(2, ((ListView) alarms.findViewById(R.id.alarms_list)).getAdapter().getCount());
    }

    @Test
    public void aVehiclesDetailsOpenItsAlarmsOnlyUnderItsName() {
        signInObserving(101, 103);
        MainTabActivity tabs = launch(MainTabActivity.class, MainTabActivity.create(app, 1));
        Activity observed = openCurrentTab(tabs);
        ListView vehicles = (ListView) observed.findViewById(R.id.vehicles_list_view);
        waitUntil(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 2);
        // The order of the vehicle list is not fixed, so vehicle 101's row is found by its id: 0
        // when it is first, otherwise 1.
        int scania = ((Vehicle) vehicles.getAdapter().getItem(0)).getId() == 101 ? 0 : 1;
        // Clicking with a null view calls the list's item click listener directly.
        vehicles.performItemClick(null, scania, scania);
        Activity details = follow(observed);
        details.findViewById(R.id.details_alarms).performClick();
        AlarmsActivity alarms = (AlarmsActivity) follow(details);
        waitUntil(alarms::isDefaultViewVisible);
        // In the single-vehicle view the tab header is gone, the title carries the vehicle's name,
        // and the rows leave out the vehicle-name prefix that the tab rows have.
        assertEquals(View.GONE, alarms.findViewById(R.id.alarms_header_for_tab).getVisibility());
        assertEquals("Alarmy Scania R450",
                ((TextView) alarms.findViewById(R.id.alarms_header_for_single_view_title)).getText().toString());
        ListView list = (ListView) alarms.findViewById(R.id.alarms_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Przekroczenie prędkości (92 km/h)", text(list, 0, R.id.alarm_row_name));
        assertEquals("Przekroczenie temperatury", text(list, 1, R.id.alarm_row_name));
    }

    @Test
    public void noAlarmsInTheWindowShowTheNoDataView() {
        signInObserving(104);
        // The window starts one hour before now; vehicle 104 must have no alarms in it.
        AlarmsActivity alarms = launch(AlarmsActivity.class, AlarmsActivity.create(app, 104,
                System.currentTimeMillis() - 3600000, AlarmsActivity.Mode.SINGLE_ACTIVITY_ALARMS_FOR_ONE_VEHICLE,
                "Volvo FH16"));
        ViewFlipper flipper = (ViewFlipper) alarms.findViewById(R.id.alarms_switcher);
        waitUntil(() -> !alarms.isLoadingVisible());
        // Child 3 of the flipper is the no-data view.
        assertEquals(3, flipper.getDisplayedChild());
        assertEquals("Brak alarmów", ((TextView) flipper.getCurrentView()).getText().toString());
    }

    @Test
    public void aConnectionErrorShowsAToastAndTheAlarmsShownBefore() {
        AlarmsActivity alarms = openAlarmsTab(101);
        // The stub stops answering only for this refresh; finally turns it back on so that later
        // tests still get answers even if the wait times out.
        stubs.TrackingServiceStub.setAnswering(false);
        try {
            shadowOf(alarms).clickMenuItem(R.id.alarms_menu_referesh);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            stubs.TrackingServiceStub.setAnswering(true);
        }
        assertEquals(alarms.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // A failed refresh must keep the activity open with its two earlier alarms, and must
        // enable refresh again.
        assertFalse(alarms.isFinishing());
        assertTrue(alarms.isDefaultViewVisible());
        assertEquals(2, ((ListView) alarms.findViewById(R.id.alarms_list)).getAdapter().getCount());
        assertTrue(refreshEnabled(alarms));
    }
}
