/*
 * Runs off the UI thread to load the call history of one order into the activity, then posts a
 * CallHistoryDialog with the given text to the handler. It tries the stored token first. If that
 * gives no result, it gets a new token for the user type and tries once more. Offline, it does
 * nothing, and no dialog is shown.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;

class LoadOrderTask implements Runnable {

    final MainActivity activity;
    private final int orderId;
    private final Handler handler;
    private final String text;

    LoadOrderTask(MainActivity activity, int orderId, Handler handler, String text) {
        this.activity = activity;
        this.orderId = orderId;
        this.handler = handler;
        this.text = text;
    }

    @Override
    public void run() {
        if (DispatchClient.isNetworkAvailable(this.activity.getApplicationContext(), false)) {
            MainActivity.trackingPolicy.clearSession();
            // Resetting the field first means the retry check below sees only this run's result,
            // never one left from an earlier order.
            this.activity.startupSkin = null;
            if (MainActivity.authToken != null) {
                this.activity.startupSkin = MainActivity.trackingPolicy.fetchIstoricApelAsIndicative(MainActivity.authToken, MainActivity.appSettings.userType, this.orderId);
            }
            if (this.activity.startupSkin == null) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                this.activity.startupSkin = MainActivity.trackingPolicy.fetchIstoricApelAsIndicative(MainActivity.authToken, MainActivity.appSettings.userType, this.orderId);
            }
            // The dialog is posted even when both attempts returned null, so CallHistoryDialog
            // receives whatever is in startupSkin.
            this.handler.post(new CallHistoryDialog(this, this.text));
        }
    }
}
