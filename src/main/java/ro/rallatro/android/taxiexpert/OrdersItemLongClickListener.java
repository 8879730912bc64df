/*
 * Dismisses the orders dialog on a long press of any row and returns true, marking the press as
 * handled so no ordinary click follows.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class OrdersItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final OrdersDialogTask owner;

    OrdersItemLongClickListener(OrdersDialogTask o, AlertDialog dialog) {
        this.owner = o;
        this.dialog = dialog;
    }

    private final AlertDialog dialog;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        dialog.dismiss();
        return true;
    }
}
