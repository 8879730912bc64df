/*
 * Dialog button handler that starts an OrderRouteTask for a fixed task id and value from the
 * fragment's last reported location, then dismisses the dialog. Unlike OrderSendClickListener, it
 * removes no route overlays first.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

class SendTaskClickListener implements DialogInterface.OnClickListener {

    final MapFragment fragment;

    private final int taskId;

    private final int value;

    SendTaskClickListener(MapFragment fragment, int taskId, int value) {
        this.fragment = fragment;
        this.taskId = taskId;
        this.value = value;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Since Honeycomb, execute() is serial, so the thread pool executor lets this task run
        // alongside others; lastReportedLocation must be set or this throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new OrderRouteTask(fragment, taskId, value, fragment.lastReportedLocation.getLatitude(), fragment.lastReportedLocation.getLongitude())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new OrderRouteTask(fragment, taskId, value, fragment.lastReportedLocation.getLatitude(), fragment.lastReportedLocation.getLongitude()).execute();
        }
        dialog.dismiss();
    }

}
