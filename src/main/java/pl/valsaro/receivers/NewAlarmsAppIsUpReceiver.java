/*
 * Handles a broadcast by opening the alarms screen for all vehicles, with a start time
 * Configuration.DEFAULT_ALARMS_PERIOD_IN_MILIS before now and -1 as the first argument.
 */
package pl.valsaro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.valsaro.activities.AlarmsActivity;
import pl.valsaro.configuration.Configuration;

public class NewAlarmsAppIsUpReceiver extends BroadcastReceiver{

    private static final String TAG = NewAlarmsAppIsUpReceiver.class.getName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "onReceive");
        // Aborting stops an ordered broadcast from reaching receivers later in the order. The
        // NEW_ALARM broadcast that NotificationReceiver sends is ordered.
        this.abortBroadcast();
        // The start time is one week back.
        context.startActivity(AlarmsActivity.create(context,
                -1, System.currentTimeMillis() - Configuration.DEFAULT_ALARMS_PERIOD_IN_MILIS,
                AlarmsActivity.Mode.SINGLE_ACTIVITY_ALL_VEHICLES, null));
    }

}
