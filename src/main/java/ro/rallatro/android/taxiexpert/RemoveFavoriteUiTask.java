/*
 * Applies a favorite removal on the UI thread. When the flag is set, it takes the row out of the
 * shared list and refreshes the adapter, or closes the dialog if that was the last row. Otherwise
 * it shows a toast that the favorite could not be removed.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;

class RemoveFavoriteUiTask implements Runnable {

    final RemoveFavoriteTask parent;
    private final boolean removed;
    private final ArrayList items;
    private final int position;
    private final SimpleAdapter adapter;
    private final AlertDialog dialog;

    RemoveFavoriteUiTask(RemoveFavoriteTask parent, boolean removed, ArrayList items, int position, SimpleAdapter adapter, AlertDialog dialog) {
        this.parent = parent;
        this.removed = removed;
        this.items = items;
        this.position = position;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (this.removed) {
            // Removing by index works because items is the same list the adapter displays and the
            // position comes from the long-pressed row.
            this.items.remove(this.position);
            if (this.items.size() > 0) {
                this.adapter.notifyDataSetChanged();
                return;
            } else {
                this.dialog.dismiss();
                return;
            }
        }
        // The parent chain leads back through the removal, the prompt, the dialog builder and the
        // loader to the MainActivity that shows the toast.
        Toast.makeText(this.parent.parent.parent.parent.parent.activity, "Favoritul selectat nu a putut fi eliminat din listă", Toast.LENGTH_SHORT).show();
    }
}
