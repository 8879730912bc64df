/*
 * View click handler that dismisses an AlertDialog passed in at construction, so a plain view
 * button can close that dialog without any location update.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final MapFragment fragment;

    private final AlertDialog dialog;

    DismissDialogClickListener(MapFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
