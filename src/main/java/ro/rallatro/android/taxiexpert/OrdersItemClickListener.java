/*
 * Closes the orders dialog when the tapped row's view has the id item_comanda_slim; taps on any
 * other row view do nothing.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class OrdersItemClickListener implements AdapterView.OnItemClickListener {
    final OrdersDialogTask owner;

    OrdersItemClickListener(OrdersDialogTask o, AlertDialog dialog) {
        this.owner = o;
        this.dialog = dialog;
    }

    private final AlertDialog dialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Relies on the root view of each item_comanda_slim row carrying that id.
        switch (v.getId()) {
            case R.id.item_comanda_slim:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
