/*
 * Reacts to any broadcast it is given by starting the main tab screen, built by
 * MainTabActivity.create with the argument 0.
 */
package pl.valsaro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.valsaro.activities.MainTabActivity;

public class NewAlarmsAppIsDownReceiver extends BroadcastReceiver {

    private static final String TAG = NewAlarmsAppIsDownReceiver.class.getName();


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        context.startActivity(MainTabActivity.create(context, 0));

    }

}
