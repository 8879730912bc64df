/*
 * A long press on any call history row closes the history dialog and returns true, consuming the
 * press so no regular item click follows.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class DismissOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final CallHistoryDialog owner;
    private final AlertDialog addressDialog;

    DismissOnItemLongClickListener(CallHistoryDialog owner, AlertDialog addressDialog) {
        this.owner = owner;
        this.addressDialog = addressDialog;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        addressDialog.dismiss();
        return true;
    }
}
