/*
 * Click handler for the call history list. A tap on a row whose view id is item_istoric_apel
 * closes the history dialog, while taps on any other view leave it open.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class DismissOnItemClickListener implements AdapterView.OnItemClickListener {
    final CallHistoryDialog owner;
    /**
     * The dialog that this handler closes; it is the one holding the list the handler is attached
     * to.
     */
    private final AlertDialog addressDialog;

    DismissOnItemClickListener(CallHistoryDialog owner, AlertDialog addressDialog) {
        this.owner = owner;
        this.addressDialog = addressDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.item_istoric_apel:
                addressDialog.dismiss();
                break;
            default:
                //Do nothing
                break;
        }
    }
}
