/*
 * Negative-button handler for the station confirmation dialog that its owner builds; pressing it
 * only closes that dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final StationSelectListener owner;

    CancelDialogListener(StationSelectListener stationSelectListener) {
        this.owner = stationSelectListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
