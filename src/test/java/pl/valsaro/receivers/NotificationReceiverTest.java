/*
 * Sends the new alarm broadcast that a notification tap produces, and checks the two paths. While
 * the Alarms screen is in front, the screen reloads its list and nothing is started. Once it is
 * paused, the tabs' receiver starts a separate Alarms activity with a title of its own and all
 * alarms.
 */
package pl.valsaro.receivers;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.activities.AlarmsActivity;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest extends FinderTestSupport {

    /** The notification's tap, as its PendingIntent sends it. */
    private void tapTheNotification() {
        // Sending the broadcast directly stands for the tap, and idling the main looper lets the
        // registered receivers run.
        app.sendBroadcast(new Intent(Broadcasts.NOTIFICATION_NEW_ALARM));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewAlarmRefreshesTheOpenAlarmsScreenElseTheTabsOpenTheAlarmsOfAllVehicles() {
        AlarmsActivity alarms = openAlarmsTab(101, 103);

        // assertReloads runs the tap and checks that the open list reloads.
        assertReloads((ListView) alarms.findViewById(R.id.alarms_list), this::tapTheNotification);
        // The open screen handles the broadcast itself, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The user has left the Alarms screen (paused): the tabs' receiver takes the broadcast.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(alarms);
        // The same broadcast after the pause goes to the tabs' receiver instead.
        tapTheNotification();
        // The paused screen stays as it was, with its default view still visible.
        assertTrue(alarms.isDefaultViewVisible());
        Intent started = shadowOf(app).getNextStartedActivity();
        // Exactly one activity is started: reading again finds none.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlarmsActivity all = launch(AlarmsActivity.class, started);
        waitUntil(all::isDefaultViewVisible);
        // In its own window the activity hides the tab header and shows the single-view title
        // instead.
        assertEquals(View.GONE, all.findViewById(R.id.alarms_header_for_tab).getVisibility());
        assertEquals("Alarmy", ((TextView) all.findViewById(R.id.alarms_header_for_single_view_title)).getText().toString());
        ListView list = (ListView) all.findViewById(R.id.alarms_list);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is rendered through the adapter, and its name view shows the vehicle and the alarm
        // text.
        assertEquals("Skoda Octavia : Wyjazd ze strefy", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.alarm_row_name)).getText().toString());
    }
}
