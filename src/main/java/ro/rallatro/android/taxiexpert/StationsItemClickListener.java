/*
 * Dismisses the stations dialog on a tap on any row, whatever view was tapped. The constructor
 * argument named id is the dialog to close.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class StationsItemClickListener implements AdapterView.OnItemClickListener {
    final StationsDialogTask owner;

    StationsItemClickListener(StationsDialogTask o, AlertDialog id) {
        this.owner = o;
        this.dialog = id;
    }

    private final AlertDialog dialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        dialog.dismiss();
    }
}
