/*
 * Builds and posts the new-alarm notification. Tapping it fires a broadcast with the
 * NOTIFICATION_NEW_ALARM action instead of opening a screen directly. The class has only static
 * members and a private constructor, so it is never instantiated.
 */
package pl.valsaro.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import pl.valsaro.proauto.R;
import pl.valsaro.receivers.Broadcasts;

public final class NotificationController {

    public static class NotificationIds {

       public static final int NEW_ALARM = 1;

    }

    private NotificationController() {

    }

    @TargetApi(16)
    public static void showNewAlarmNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        CharSequence tickerText = context.getText(R.string.notification_new_alarm_title);
        long when = System.currentTimeMillis();

        Context customContext = context.getApplicationContext();

        CharSequence contentTitle = context.getText(R.string.notification_new_alarm_title);
        CharSequence contentText = context.getText(R.string.notification_new_alarm_description);

       Intent notificationIntent = new Intent(Broadcasts.NOTIFICATION_NEW_ALARM);
       // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same pending
       // intent and update it rather than create a new one.
       PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

       Notification notification = new Notification.Builder(context)
               .setContentTitle(contentTitle)
               .setContentText(contentText)
               .setSmallIcon(R.drawable.icon)
               .setContentIntent(contentIntent)
               .build();

       // The fixed NEW_ALARM id means each new post replaces the previous alarm notification
       // instead of adding another one.
       mNotificationManager.notify(NotificationIds.NEW_ALARM, notification);
    }

}
