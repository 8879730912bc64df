/*
 * Handles the "Da" button of the remove-favorite prompt. The removal runs on a new worker thread,
 * and the prompt is closed right away without waiting for the result.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

class RemoveFavoriteClickListener implements DialogInterface.OnClickListener {

    final FavoriteItemLongClickListener parent;
    private final ArrayList items;
    private final int position;
    private final SimpleAdapter adapter;
    private final AlertDialog dialog;

    RemoveFavoriteClickListener(FavoriteItemLongClickListener parent, ArrayList items, int position, SimpleAdapter adapter, AlertDialog dialog) {
        this.parent = parent;
        this.items = items;
        this.position = position;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A Handler created with no arguments binds to the calling thread's Looper; this click
        // runs on the main thread, so the worker's result is posted back to the UI thread.
        Handler handler = new Handler();
        new Thread(new RemoveFavoriteTask(this, this.items, this.position, handler, this.adapter, this.dialog)).start();
        dialog.dismiss();
    }
}
