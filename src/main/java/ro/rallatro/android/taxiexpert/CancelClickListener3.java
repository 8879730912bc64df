/*
 * Handles a tap on a row's cancel button in the orders list: it finds the row from the button's
 * parent view, reads that row's "id" and "preluare" values, and asks the fragment to show a
 * confirmation dialog whose text and action code depend on "preluare".
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

import java.util.HashMap;

class CancelClickListener3 implements View.OnClickListener {
    final OrderListAdapter adapter;

    CancelClickListener3(OrderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            int position = adapter.owner.listViewOrders.getPositionForView(
                    (View) view.getParent());
            HashMap<String, String> item = (HashMap<String, String>) adapter.owner.listViewOrders.
                    getAdapter().getItem(position);
            // A missing or non-numeric value throws here, and the catch below only prints it, so
            // no dialog appears; a "preluare" other than 0 or 1 also shows nothing.
            int id = Integer.parseInt(item.get("id"));
            short essential = Short.parseShort(item.get("preluare"));
            if (essential == 0) {
                //choice dialog
                adapter.owner.showTaskDialog(id, "Refuza\u021bi comanda?", 4);
            } else if (essential == 1) {
                adapter.owner.showTaskDialog(id, "Renun\u021ba\u021bi la comand\u0103?", 5);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
