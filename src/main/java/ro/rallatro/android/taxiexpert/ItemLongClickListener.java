/*
 * Long-press handler for list items that shows a short "..." toast and returns true, which
 * consumes the long click so no item click follows it.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final MapFragment fragment;

    ItemLongClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        try {
            // Failing to reach the application context, for example when getActivity() returns
            // null, is printed and ignored.
            Toast.makeText(fragment.getActivity().getApplicationContext(), "...", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return true;
    }
}
