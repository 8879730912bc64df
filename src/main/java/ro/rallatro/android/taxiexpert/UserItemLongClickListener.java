/*
 * Handles a long press on a member row by starting a background remove request for that row. It
 * sends the row's displayed label as the user. It passes the shared items list, the row index and
 * the list view so the result can delete that row. A row with an empty label starts no request.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

class UserItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final UsersDialogTask task;
    private final ArrayList items;
    private final AlertDialog dialog;
    private final ColorFadeListView listView;

    UserItemLongClickListener(UsersDialogTask task, ArrayList items, AlertDialog alertDialog, ColorFadeListView colorFadeListView) {
        this.task = task;
        this.items = items;
        this.dialog = alertDialog;
        this.listView = colorFadeListView;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The value under "utilizator" is the displayed label. For rows added with the indicativ
        // toggle, that label includes the "indicativ " prefix, and it is sent as is.
        String user = (String) ((HashMap) this.items.get(i)).get("utilizator");
        if (TextUtils.isEmpty(user)) {
            this.dialog.show();
            // Returning false leaves the long press unconsumed, so the list's normal click
            // handling may also run.
            return false;
        }
        // The Handler is created on the UI thread here, so the result runnable later runs on that
        // thread.
        RemoveUserRunnable runnable = new RemoveUserRunnable(this, this.task.groupId, user, new Handler(), this.items, i, this.listView);
        new Thread(runnable).start();
        // The dialog is shown at once, before the remove result arrives.
        this.dialog.show();
        return true;
    }
}
