/*
 * Makes a tap on any row of the group members list call show on the members dialog, whatever the
 * tapped position.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class UserItemClickListener implements AdapterView.OnItemClickListener {
    final UsersDialogTask task;
    private final AlertDialog dialog;

    UserItemClickListener(UsersDialogTask task, AlertDialog alertDialog) {
        this.task = task;
        this.dialog = alertDialog;
    }

    /**
     * The position and id are ignored; every row behaves the same.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        this.dialog.show();
    }
}
