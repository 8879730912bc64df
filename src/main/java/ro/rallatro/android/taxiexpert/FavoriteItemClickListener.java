/*
 * Responds to a short tap on a favorites row only with a hint to long-press for deletion. The tap
 * itself removes nothing.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

    final FavoritesDialogTask parent;

    FavoriteItemClickListener(FavoritesDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onItemClick(AdapterView av, View v, int pos, long id) {
        Toast.makeText(this.parent.parent.activity, "Apăsați \"lung\" pentru ștergere din listă", Toast.LENGTH_LONG).show();
    }
}
