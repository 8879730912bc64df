/*
 * Handles taps on the map fragment's order list. Each row is a string map, and its "preluare"
 * value selects a time dialog for type 0 or an order status dialog for type 1.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.HashMap;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final MapFragment fragment;

    ItemClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row is read from the fragment's own list adapter, not from the parent argument, so
        // that adapter must back the tapped list.
        Adapter adp = fragment.listViewOrders.getAdapter();
        @SuppressWarnings("unchecked")
        HashMap<String, String> order = (HashMap<String, String>) adp.getItem(position);
        if (order != null) {
            // "id" and "preluare" must hold integer text, or parseInt and parseShort throw; other
            // types, such as 2, do nothing.
            int taskId = Integer.parseInt(order.get("id"));
            short type = Short.parseShort(order.get("preluare"));
            if (type == 0) {
                String street = order.get("strada");
                String details = order.get("detaliu");
                fragment.showTimeDialog(taskId, street, details);
            } else if (type == 1) {
                fragment.showOrderStatusDialog(taskId);
            }
        }
    }
}
