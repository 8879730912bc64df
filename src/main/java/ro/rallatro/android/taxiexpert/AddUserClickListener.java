/*
 * Validates the add-user form in the group members dialog and starts the add request off the UI
 * thread. An empty name only shows a toast. Otherwise it gathers the group id, the typed name and
 * the toggle state into an AddUserRunnable that runs on a new thread.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

class AddUserClickListener implements View.OnClickListener {
    final UsersDialogTask task;
    private final View dialogView;
    private final AlertDialog dialog;
    private final ArrayList items;
    private final ColorFadeListView listView;

    AddUserClickListener(UsersDialogTask task, View view, AlertDialog alertDialog, ArrayList items, ColorFadeListView colorFadeListView) {
        this.task = task;
        this.dialogView = view;
        this.dialog = alertDialog;
        this.items = items;
        this.listView = colorFadeListView;
    }

    public void onClick(View view) {
        // The name is read from the dialog's own inflated view, so it reflects whatever is typed
        // at the moment of the click.
        String user = ((EditText) this.dialogView.findViewById(R.id.edit_utilizator)).getText().toString();
        if (TextUtils.isEmpty(user)) {
            Toast.makeText(this.task.fragment.getActivity().getApplicationContext(), "Introduce\u021bi un utilizator", Toast.LENGTH_LONG).show();
            // Calls show on the members dialog again and returns before any request is built, so
            // nothing is sent for an empty name.
            this.dialog.show();
            return;
        }
        // The flag is 1 when the indicativ toggle is checked and 0 otherwise. The Handler is
        // created here on the click (UI) thread, so results posted to it later run on that thread.
        AddUserRunnable runnable = new AddUserRunnable(this, this.task.groupId, user, (short) (((ToggleButton) this.dialogView.findViewById(R.id.indicativ)).isChecked() ? 1 : 0), new Handler(), this.items, this.listView);
        // The network call runs on its own thread so the click handler returns at once.
        new Thread(runnable).start();
    }
}
