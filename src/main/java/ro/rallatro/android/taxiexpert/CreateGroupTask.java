/*
 * Creates a discussion group on the server as an AsyncTask and, on success, records it in the
 * local database and reloads the chat list. onPreExecute marks the fragment busy under its write
 * lock and checks the network once. doInBackground delegates to doWork, which inserts the group
 * and retries once with a refreshed token. onPostExecute calls handleResult, which clears busy and
 * then reports or stores the outcome. An Order object carries the group: address holds the name,
 * comment the description, pickupTime the date, notes the formatted date, driverName the creator's
 * user type and phone the creator's identifier.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.Lock;

class CreateGroupTask extends AsyncTask implements DialogInterface.OnDismissListener {
    final ChatFragment fragment;
    /**
     * Filled in the constructor and then read by doWork and handleResult. orderId receives the
     * server's new group id.
     */
    Order order = null;
    /**
     * Set on the UI thread in onPreExecute before the background work starts. When false, doWork
     * makes no server calls and handleResult reports a connection error.
     */
    boolean connected = false;

    public CreateGroupTask(ChatFragment fragment, String name, Date date, String description) {
        this.fragment = fragment;
        this.order = new Order(Objects.requireNonNull(new LocalDatabase()));
        // orderId stays null until the server returns one, and handleResult treats null as a failed
        // create.
        this.order.orderId = null;
        this.order.address = name;
        this.order.comment = description;
        this.order.pickupTime = date;
        if (date != null) {
            // Formatted as year-month-day and 24-hour time with an English locale; a null date
            // leaves notes null.
            this.order.notes = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
        } else {
            this.order.notes = null;
        }
        // A user type other than these three leaves phone (the creator) null.
        this.order.driverName = MainActivity.appSettings.userType;
        if (MainActivity.appSettings.userType.equals("client")) {
            // The creator is identified by phone for clients, the call sign text for drivers and
            // the username for supervisors.
            this.order.phone = MainActivity.appSettings.phone;
        } else if (MainActivity.appSettings.userType.equals("driver")) {
            this.order.phone = MainActivity.appSettings.callSign.toString();
        } else if (MainActivity.appSettings.userType.equals("supervizor")) {
            this.order.phone = MainActivity.appSettings.username;
        }
    }

    protected Void doWork(Void... params) {
        if (this.connected) {
            // Called before either insert attempt, on every connected run.
            MainActivity.trackingPolicy.clearSession();
            if (MainActivity.authToken != null) {
                // The returned value is the new group id, or null on failure.
                this.order.orderId = MainActivity.trackingPolicy.insertGroupMessages(MainActivity.authToken, MainActivity.appSettings.userType, this.order.address, this.order.pickupTime, this.order.comment);
            }
            // Refresh the session token for the current user type and retry once
            if (this.order.orderId == null) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                this.order.orderId = MainActivity.trackingPolicy.insertGroupMessages(MainActivity.authToken, MainActivity.appSettings.userType, this.order.address, this.order.pickupTime, this.order.comment);
            }
        }
        return null;
    }

    @SuppressLint("InflateParams")
    protected void handleResult(Void result) {
        // A fragment detached while the task ran has no activity for toasts, so the whole result
        // is dropped.
        if (this.fragment.getActivity() != null) {
            Lock lock = this.fragment.lock.writeLock();
            lock.lock();
            // Busy is cleared before any result branch, so the fragment is unblocked on every
            // outcome that reaches this point.
            this.fragment.busy = false;
            lock.unlock();
            try {
                if (!this.connected) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Eroare de conectare", Toast.LENGTH_LONG).show();
                } else if (this.order.orderId == null) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Grupul de discu\u021bii nu a putut fi creat", Toast.LENGTH_LONG).show();
                } else if (this.order.orderId.intValue() > 0 && ChatFragment.db.insertGroup(this.order)) {
                    this.fragment.loadMessages();
                }
            } catch (Exception e) {
                Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Eroare de conectare", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dismissing a dialog this task listens to cancels the task. A cancelled AsyncTask does not
     * get onPostExecute, so handleResult is not called.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        cancel(true);
    }

    protected void onPreExecute() {
        // The task is cancelled before busy is set when the fragment is detached, so a detached
        // fragment is never marked busy.
        if (this.fragment.getActivity() == null) {
            cancel(true);
            return;
        }
        Lock lock = this.fragment.lock.writeLock();
        lock.lock();
        this.fragment.busy = true;
        lock.unlock();
        // The network is checked once here; doWork relies on this flag instead of checking again
        // on the background thread.
        this.connected = DispatchClient.isNetworkAvailable(this.fragment.getActivity().getApplicationContext(), true);
    }

    protected void onPostExecute(Object obj) {
        // doInBackground always returns null, so the cast only adapts the raw AsyncTask signature.
        handleResult((Void) obj);
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Bridges the raw AsyncTask signature to the typed doWork and passes no parameters.
        return doWork();
    }
}
