/*
 * A long press on any saved-address row only closes the dialog and returns true, consuming the
 * press so no regular item click follows it.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class AddressItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DataRefreshTask owner;
    private final AlertDialog addressDialog;

    AddressItemLongClickListener(DataRefreshTask owner, AlertDialog addressDialog) {
        this.owner = owner;
        this.addressDialog = addressDialog;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        addressDialog.dismiss();
        return true;
    }
}
