/*
 * Loads the members of one discussion group as an AsyncTask and shows them in an editable dialog.
 * onPreExecute marks the fragment busy and records network availability. doWork fetches the member
 * names and retries once, refreshing the token first only for supervisors. handleResult clears
 * busy, turns each name into a one-key map row, and builds the dialog, the SimpleAdapter and the
 * list view. It then wires the tap, long-press and add listeners, all sharing that same row list,
 * dialog and list view. The add and remove handlers read groupId and the fragment through this
 * task.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;

class UsersDialogTask extends AsyncTask implements DialogInterface.OnDismissListener {
    final ChatFragment fragment;
    /**
     * Stays null when offline or when both fetches fail; handleResult then shows an empty list.
     */
    ArrayList users = null;
    /**
     * Read by the add and remove handlers through their task reference to address the same group.
     */
    int groupId;
    /**
     * Set on the UI thread in onPreExecute; doWork skips every server call when it is false.
     */
    boolean connected = false;

    public UsersDialogTask(ChatFragment fragment, int groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    protected Void doWork(Void... params) {
        if (this.connected) {
            MainActivity.trackingPolicy.clearSession();
            if (MainActivity.authToken != null) {
                this.users = MainActivity.trackingPolicy.fetchGroupUsers(MainActivity.authToken, MainActivity.appSettings.userType, this.groupId);
            }
            // Refresh the supervisor token and retry once
            if (this.users == null) {
                // Only supervisors get a new token. Clients and drivers retry with the token they
                // already have.
                if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                // The retry runs for every user type, so a second failure leaves users null.
                this.users = MainActivity.trackingPolicy.fetchGroupUsers(MainActivity.authToken, MainActivity.appSettings.userType, this.groupId);
            }
        }
        return null;
    }

    @SuppressLint("InflateParams")
    protected void handleResult(Void result) {
        if (this.fragment.getActivity() != null) {
            Lock lock = this.fragment.lock.writeLock();
            lock.lock();
            // Busy is cleared before the dialog is built, on every path that reaches here.
            this.fragment.busy = false;
            lock.unlock();
            // This list belongs to the adapter built below and is passed to the add and long-press
            // handlers. Their appends and index removals change what the dialog shows once the
            // adapter is notified.
            ArrayList items = new ArrayList();
            // Both null and empty results produce a dialog with no rows instead of an error toast.
            if (!(this.users == null || this.users.size() == 0)) {
                Iterator it = this.users.iterator();
                while (it.hasNext()) {
                    // Each fetched element is cast to String and wrapped as a one-entry map under
                    // "utilizator".
                    String user = (String) it.next();
                    HashMap map = new HashMap();
                    map.put("utilizator", user);
                    items.add(map);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity()).setTitle("Utilizatori");
            builder.setCancelable(true);
            View dialogView = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_utilizatori, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setSoftInputMode(16);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            // Maps the "utilizator" key of each row to the R.id.utilizator text view in
            // item_utilizator; rows added later must use the same key.
            final SimpleAdapter simpleAdapter = new SimpleAdapter(this.fragment.getActivity(), items, R.layout.item_utilizator, new String[]{"utilizator"}, new int[]{R.id.utilizator});
            // The list view is looked up in the inflated dialog layout, not in the fragment.
            final ColorFadeListView colorFadeListView = (ColorFadeListView) dialogView.findViewById(R.id.listView_utilizatori);
            colorFadeListView.setAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();
            MainActivity.applyDialogStyle(this.fragment.getActivity(), dialog);
            colorFadeListView.setOnItemClickListener(new UserItemClickListener(this, dialog));
            // The add handler attached below receives the same items list, dialog and list view as
            // this long-press handler, so rows added and removed land in one shared list.
            colorFadeListView.setOnItemLongClickListener(new UserItemLongClickListener(this, items, dialog, colorFadeListView));

            ((ImageButton) dialogView.findViewById(R.id.button_add)).setOnClickListener(new AddUserClickListener(this, dialogView, dialog, items, colorFadeListView));
        }
    }

    public void onDismiss(DialogInterface dialogInterface) {
        // Dismissing a dialog this task listens to cancels the task; once cancelled, onPostExecute
        // and handleResult are not run.
        cancel(true);
    }

    protected void onPreExecute() {
        // A detached fragment cancels the task before busy is set or the network is checked.
        if (this.fragment.getActivity() == null) {
            cancel(true);
            return;
        }
        Lock lock = this.fragment.lock.writeLock();
        lock.lock();
        this.fragment.busy = true;
        lock.unlock();
        this.connected = DispatchClient.isNetworkAvailable(this.fragment.getActivity().getApplicationContext(), true);
    }

    protected void onPostExecute(Object obj) {
        // doInBackground always returns null, so the cast only adapts the raw AsyncTask signature.
        handleResult((Void) obj);
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Bridges the raw AsyncTask signature to the typed doWork without passing parameters.
        return doWork();
    }
}
