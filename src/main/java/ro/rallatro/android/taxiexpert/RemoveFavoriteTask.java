/*
 * Runs on a worker thread to delete the favorite shown at a list position through the tracking
 * policy. It reads the favorite's number from that row's "id" entry and calls the delete with the
 * stored token. It then posts RemoveFavoriteUiTask to the UI handler, passing whether the returned
 * error text is non-null together with the list, position, adapter and dialog the UI step needs.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class RemoveFavoriteTask implements Runnable {

    final RemoveFavoriteClickListener parent;
    private final ArrayList items;
    private final int position;
    private final Handler handler;
    private final SimpleAdapter adapter;
    private final AlertDialog dialog;

    RemoveFavoriteTask(RemoveFavoriteClickListener parent, ArrayList items, int position, Handler handler, SimpleAdapter adapter, AlertDialog dialog) {
        this.parent = parent;
        this.items = items;
        this.position = position;
        this.handler = handler;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Integer count = null;
        String err = null;
        MainActivity.trackingPolicy.clearSession();
        HashMap<String, String> tip = (HashMap) this.items.get(this.position);
        if (tip != null && tip.containsKey("id")) {
            // The "id" value was written by FavoritesDialogTask as the decimal form of the entry's
            // number and is parsed back here.
            count = Integer.parseInt(tip.get("id"));
        }
        if (MainActivity.authToken != null) {
            err = MainActivity.trackingPolicy.deleteFavorite(MainActivity.authToken, count);
        }
        if (count != null && err == null) {
            if (MainActivity.appSettings.userType.equals("client")) {
                MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
            }
            err = MainActivity.trackingPolicy.deleteFavorite(MainActivity.authToken, count);
        }
        // The posted flag is true exactly when err is non-null; RemoveFavoriteUiTask treats true
        // as removed and drops the row.
        this.handler.post(new RemoveFavoriteUiTask(this, err != null, this.items, this.position, this.adapter, this.dialog));
    }
}
