/*
 * Shows the new alarm notification and checks its title, text and icon. It then fires its content
 * intent and follows the activity it starts into the tabs, through to the Alarms tab's list. The
 * helpers inherited from FinderTestSupport sign in, launch activities and wait for views.
 */
package pl.valsaro.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.valsaro.FinderTestSupport;
import pl.valsaro.activities.AlarmsActivity;
import pl.valsaro.activities.MainTabActivity;
import pl.valsaro.proauto.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest extends FinderTestSupport {

    @Test
    public void theNewAlarmNotificationsTapOpensTheTabsOnAlarmsWhenTheAppIsNotUp() throws Exception {
        signInObserving(101, 103);
        NotificationController.showNewAlarmNotification(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the same id the controller uses to post it.
        Notification notification = shadowOf(manager).getNotification(NotificationController.NotificationIds.NEW_ALARM);
        assertEquals("Nowy alarm", shadowOf(notification).getContentTitle().toString());
        assertEquals("Dotknij, aby zobaczyć alarmy", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());

        // Sending the PendingIntent only queues work, and idling the main looper runs it so that
        // the started activity gets recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is launched, so the tabs see the same extras the notification
        // carried.
        MainTabActivity tabs = launch(MainTabActivity.class, started);
        // Tab 0 is the open tab, and openCurrentTab yields the Alarms activity from it.
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        AlarmsActivity alarms = (AlarmsActivity) openCurrentTab(tabs);
        // The list is filled asynchronously, so the count is read only after the default view is
        // showing.
        waitUntil(alarms::isDefaultViewVisible);
        assertEquals(3, ((ListView) alarms.findViewById(R.id.alarms_list)).getAdapter().getCount());
    }
}
