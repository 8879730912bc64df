/*
 * View click handler that dismisses a given dialog, stops the trip estimate, refreshes the person
 * location and then opens the address history on the map fragment.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {

    final MapFragment fragment;

    private final AlertDialog dialog;

    CloseDialogClickListener(MapFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed first, so it is gone even if the location steps below throw.
        dialog.dismiss();
        // Errors are printed so the address history still opens.
        try {
            fragment.stopTripEstimate();
            fragment.updatePersonLocation();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        fragment.showAddressHistory();
    }

}
