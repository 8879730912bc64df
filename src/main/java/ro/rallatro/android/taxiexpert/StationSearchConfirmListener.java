/*
 * Yes handler of the station confirmation dialog: it starts a StationTask with the map fragment,
 * the chosen station name and the fragment's last reported coordinates, then dismisses the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

class StationSearchConfirmListener implements DialogInterface.OnClickListener {
    final StationSelectListener owner;
    private final String[] stationArray;
    private final int which;

    StationSearchConfirmListener(StationSelectListener stationSelectListener, String[] stationArray, int which) {
        this.owner = stationSelectListener;
        this.stationArray = stationArray;
        this.which = which;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(DialogInterface dialog, int which) {
        // The which parameter is the pressed button, so the station index is read from this.which,
        // the field set at construction. A blank name, or a latitude or longitude of exactly 0,
        // starts no task; the dialog still closes.
        if (!TextUtils.isEmpty(stationArray[this.which]) &&
                owner.owner.owner.lastReportedLocation.getLatitude() != 0 &&
                owner.owner.owner.lastReportedLocation.getLongitude() != 0) {
            // From Honeycomb on, the task runs on the thread pool rather than on the default
            // serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new StationTask(owner.owner.owner, stationArray[this.which],
                        owner.owner.owner.lastReportedLocation.getLatitude(),
                        owner.owner.owner.lastReportedLocation.getLongitude())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new StationTask(owner.owner.owner, stationArray[this.which],
                        owner.owner.owner.lastReportedLocation.getLatitude(),
                        owner.owner.owner.lastReportedLocation.getLongitude())
                        .execute();
            }
        }
        dialog.dismiss();
    }
}
