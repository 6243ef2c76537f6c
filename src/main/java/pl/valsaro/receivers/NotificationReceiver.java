/*
 * Relays any broadcast it receives as an ordered NEW_ALARM broadcast with no required permission,
 * so receivers handle it one at a time and an earlier one may abort it.
 */
package pl.valsaro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
            context.sendOrderedBroadcast(new Intent(Broadcasts.NEW_ALARM), null);

    }


}
