/*
 * Reacts to the broadcast that an order was taken. It closes the info dialog and, if an order is
 * in progress, shows its progress dialog again. It then repeats a hint toast for five seconds.
 */
package ro.rallatro.android.taxiexpert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class OrderTakenReceiver extends BroadcastReceiver {

    final MainActivity activity;

    OrderTakenReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.dismissInfoDialog(context);
        if (MainActivity.orderTask != null && MainActivity.orderTask.progressDialog != null) {
            MainActivity.orderTask.progressDialog.show();
            Toast toast = Toast.makeText(context, "Ascundeți comanda cu tasta BACK și urmăriți pe hartă mașina de taxi care a preluat comanda", Toast.LENGTH_SHORT);
            toast.show();
            // Only one countdown runs at a time; a new broadcast cancels the earlier timer before
            // starting another.
            if (this.activity.orderCountdown != null) {
                this.activity.orderCountdown.cancel();
            }
            // A 5000 ms total with 1000 ms ticks shows the same toast again about every second
            // until the timer finishes.
            this.activity.orderCountdown = new ToastCountdownTimer2(this, 5000L, 1000L, toast);
            this.activity.orderCountdown.start();
        }
    }
}
