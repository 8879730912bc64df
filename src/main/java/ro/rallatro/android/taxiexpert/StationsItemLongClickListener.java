/*
 * Dismisses the stations dialog on a long press of any row and returns true, marking the press as
 * consumed so no ordinary click is delivered after it.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class StationsItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final StationsDialogTask owner;

    StationsItemLongClickListener(StationsDialogTask o, AlertDialog id) {
        this.owner = o;
        this.dialog = id;
    }

    private final AlertDialog dialog;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        dialog.dismiss();
        return true;
    }
}
