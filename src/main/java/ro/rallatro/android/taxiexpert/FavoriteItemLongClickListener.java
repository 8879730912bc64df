package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

/**
 * Asks for confirmation on a long press of a favorites row. "Da" starts removal of the row at that
 * position, and "Nu" only closes the prompt. The list, adapter and list dialog are handed on so
 * the removal can update them.
 */
class FavoriteItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FavoritesDialogTask parent;
    private final ArrayList items;
    private final SimpleAdapter adapter;
    private final AlertDialog dialog;

    FavoriteItemLongClickListener(FavoritesDialogTask parent, ArrayList items, SimpleAdapter adapter, AlertDialog dialog) {
        this.parent = parent;
        this.items = items;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        AlertDialog.Builder delBuilder = new AlertDialog.Builder(this.parent.parent.activity);
        delBuilder.setMessage("Doriți să eliminați din listă mașina sau șoferul selectat").setPositiveButton("Da", new RemoveFavoriteClickListener(this, this.items, position, this.adapter, this.dialog)).setNegativeButton("Nu", new CancelDialogClickListener3(this)).setTitle(this.parent.parent.activity.getResources().getString(R.string.app_name));
        AlertDialog delDialog = delBuilder.create();
        delDialog.show();
        // AlertDialog builds its window views during show(), so the styling is applied after it.
        MainActivity.applyDialogStyle(this.parent.parent.activity, delDialog);
        // Consuming the long press keeps the short-tap hint from also firing for the same gesture.
        return true;
    }
}
