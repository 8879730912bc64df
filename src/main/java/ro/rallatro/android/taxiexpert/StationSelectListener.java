/*
 * Handles a station pick by asking the user to confirm it in a second styled dialog. Yes leads to
 * StationSearchConfirmListener for the picked index, and No leads to CancelDialogListener.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class StationSelectListener implements DialogInterface.OnClickListener {
    final StationListClickListener owner;
    private final String[] stationArray;

    StationSelectListener(StationListClickListener stationListClickListener, String[] stationArray) {
        this.owner = stationListClickListener;
        this.stationArray = stationArray;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes out of range, including negative button codes, skip the confirmation.
        if (which >= 0 && which < stationArray.length) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner.getActivity());
            builder.setMessage(String.format("Confirmați că staționați în stația \"%s\"?", stationArray[which]))
                    .setPositiveButton("Da", new StationSearchConfirmListener(this, stationArray, which))
                    .setNegativeButton("Nu", new CancelDialogListener(this))
                    .setTitle(owner.owner.getResources().getString(R.string.app_name));
            AlertDialog dialog2confirm = builder.create();
            dialog2confirm.show();
            MainActivity.applyDialogStyle(owner.owner.getActivity(), dialog2confirm);
        }
        // The picker closes in every case, so only the confirmation dialog stays on screen.
        dialog.dismiss();
    }


}
