/*
 * Builds and shows the favorites dialog on the UI thread from the two lists FavoritesLoadTask has
 * already fetched into the activity. Each favorite vehicle and each favorite driver becomes one
 * row map, with the same keys for both kinds. The rows feed a FavoritesAdapter inside a custom
 * list dialog, and the click and long-click listeners are attached once the dialog exists. When
 * both lists are missing or empty, only a toast is shown.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class FavoritesDialogTask implements Runnable {

    final FavoritesLoadTask parent;

    FavoritesDialogTask(FavoritesLoadTask parent) {
        this.parent = parent;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public void run() {
        ArrayList<HashMap<String, String>> listItems = new ArrayList<>();
        if (this.parent.activity.altSkin != null) {
            for (Driver driver : (Collection<Driver>) this.parent.activity.altSkin.vehicles.values()) {
                HashMap<String, String> detection = new HashMap<>();
                // "id" is not bound to any view; RemoveFavoriteTask later parses it with
                // Integer.parseInt to name the favorite to delete.
                detection.put("id", DispatchClient.formatInteger(driver.count));
                detection.put("indicativ", DispatchClient.formatInteger(driver.priority));
                detection.put("descriere", DispatchClient.orEmpty(driver.name) + " " + DispatchClient.orEmpty(driver.phone));
                if (!TextUtils.isEmpty(driver.code)) {
                    // Double spaces are collapsed once, then the remaining spaces become dashes,
                    // e.g. "AB  12 CD" becomes "AB 12 CD" and then "AB-12-CD", shown as "/
                    // AB-12-CD".
                    detection.put("detalii", "/ " + DispatchClient.orEmpty(driver.code).replace("  ", " ").replace(" ", "-"));
                } else {
                    detection.put("detalii", "");
                }
                if (driver.active) {
                    // SimpleAdapter binds a string to an ImageView by parsing it as a resource id,
                    // so the drawable id is stored as its decimal text; the image marks each entry
                    // as favorite or unwanted.
                    detection.put("favorit", String.valueOf((int) R.drawable.fav));
                } else {
                    detection.put("favorit", String.valueOf((int) R.drawable.bad));
                }
                detection.put("motiv", DispatchClient.orEmpty(driver.email));
                listItems.add(detection);
            }
        }
        if (this.parent.activity.mainSkin != null) {
            for (UserProfile user : (Collection<UserProfile>) this.parent.activity.mainSkin.drivers.values()) {
                HashMap<String, String> detection2 = new HashMap<>();
                detection2.put("id", DispatchClient.formatInteger(user.ratingCount));
                detection2.put("indicativ", DispatchClient.formatInteger(user.score));
                detection2.put("descriere", DispatchClient.orEmpty(user.firstName));
                if (user.birthDate != null) {
                    // Profiles without a birth date get an empty detail string, so the row map
                    // always holds all keys the adapter binds.
                    detection2.put("detalii", "/ " + MapFragment.formatAge(user.birthDate, true));
                } else {
                    detection2.put("detalii", "");
                }
                if (user.active) {
                    detection2.put("favorit", String.valueOf((int) R.drawable.fav));
                } else {
                    detection2.put("favorit", String.valueOf((int) R.drawable.bad));
                }
                detection2.put("motiv", DispatchClient.orEmpty(user.bio));
                listItems.add(detection2);
            }
        }
        // An empty list means neither source returned entries, in which case a toast replaces the
        // dialog.
        if (listItems.size() > 0) {
            AlertDialog.Builder b = new AlertDialog.Builder(this.parent.activity).setTitle(String.format("Mașini și șoferi\nfavoriți / nedoriți")).setCancelable(true);
            View view = this.parent.activity.getLayoutInflater().inflate(R.layout.list_custom, null);
            b.setView(view);
            ColorFadeListView list = (ColorFadeListView) view.findViewById(R.id.listView_custom);
            // The same listItems object goes to the adapter and to the long-click listener, so
            // removing a row from it and notifying the adapter updates what the list shows.
            SimpleAdapter favoritesAdapter = new FavoritesAdapter(this, this.parent.activity.getApplicationContext(), listItems, R.layout.item_favorit, new String[]{"indicativ", "descriere", "detalii", "favorit", "motiv"}, new int[]{R.id.indicativ, R.id.descriere, R.id.detalii, R.id.favorit, R.id.motiv});
            list.setAdapter(favoritesAdapter);
            favoritesAdapter.notifyDataSetChanged();
            AlertDialog dlg = b.show();
            dlg.setCanceledOnTouchOutside(true);
            MainActivity.applyDialogStyle(this.parent.activity.getApplicationContext(), dlg);
            // Listeners are attached after show() so the long-click listener can be given the
            // shown dialog, which it needs in order to close it once the last row is removed.
            list.setOnItemClickListener(new FavoriteItemClickListener(this));
            list.setOnItemLongClickListener(new FavoriteItemLongClickListener(this, listItems, favoritesAdapter, dlg));
            return;
        }
        Toast.makeText(this.parent.activity, "Nu aveți mașini de taxi sau șoferi favoriți", Toast.LENGTH_LONG).show();
    }
}
