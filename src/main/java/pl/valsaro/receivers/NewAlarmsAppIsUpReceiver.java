package pl.valsaro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.valsaro.activities.AlarmsActivity;

public class NewAlarmsAppIsUpReceiver extends BroadcastReceiver{

    private static final String TAG = NewAlarmsAppIsUpReceiver.class.getName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "onReceive");
        // Stops the ordered broadcast so lower-priority receivers never get it. This only works on
        // ordered broadcasts.
        this.abortBroadcast();
        // The start time is one week back: 7*24*60*60*1000 = 604,800,000 ms, which still fits in
        // int arithmetic.
        context.startActivity(AlarmsActivity.create(context,
                -1, System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000, 2, null));
    }

}
