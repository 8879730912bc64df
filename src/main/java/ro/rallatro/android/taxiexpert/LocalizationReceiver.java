/*
 * Broadcast receiver tied to one MainActivity that passes each received intent straight to that
 * activity's updateMapFromIntent.
 */
package ro.rallatro.android.taxiexpert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocalizationReceiver extends BroadcastReceiver {
    final MainActivity activity;

    LocalizationReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateMapFromIntent(intent);
    }
}
