/*
 * Loads the user's saved addresses in the background and shows them as a pick list. onPreExecute
 * sets the activity's requestInFlight under the state write lock and checks connectivity.
 * doInBackground fetches into result only when online. onPostExecute clears the flag and then
 * either toasts that no orders exist or opens the list dialog, whose listeners read
 * result.bookings back by row. The task cancels itself when the activity has no support action
 * bar, and also when a dialog it is registered on is dismissed.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;

class DataRefreshTask extends AsyncTask implements DialogInterface.OnDismissListener {
    /**
     * Stays null when offline or when no fetch runs, which leads to the empty-list toast.
     */
    LocalDatabase result = null;
    final MainActivity activity;
    /**
     * Only its null-ness is read; when null, loadAddresses performs the second fetch.
     */
    Integer count = null;
    /**
     * Set in onPreExecute before the background work, and read by loadAddresses.
     */
    boolean online = false;

    public DataRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    protected Void loadAddresses(Void... params) {
        if (online) {
            // The tracking session is cleared before any fetch.
            MainActivity.trackingPolicy.clearSession();
            // The first fetch runs only when a token already exists.
            if (MainActivity.authToken != null) {
                result = MainActivity.trackingPolicy.fetchAddresses(MainActivity.authToken);
            }
            // When count is null, a client user's token is replaced by the session token and the
            // addresses are fetched again, overwriting any first result; for other user types the
            // refetch reuses the current token.
            if (count == null) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                }
                result = MainActivity.trackingPolicy.fetchAddresses(MainActivity.authToken);
            }
        }
        // Always returns null; the data travels through the result field instead.
        return null;
    }

    @SuppressLint("InflateParams")
    protected void showAddresses(Void aVoid) {
        // Without a support action bar, all UI work is skipped, including clearing
        // requestInFlight.
        if (activity.getSupportActionBar() != null) {
            Lock lock = activity.stateLock.writeLock();
            lock.lock();
            // Cleared under the same write lock that onPreExecute used to set it.
            activity.requestInFlight = false;
            lock.unlock();
            ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
            if (result != null) {
                //noinspection ForLoopReplaceableByForEach
                for (Iterator<AddressEntry> iterator = result.bookings.iterator(); iterator.hasNext(); ) {
                    AddressEntry addressEntry = iterator.next();
                    HashMap<String, Object> item = new HashMap<>();
                    // Each row's street text joins the origin with the zone rendered by
                    // formatInteger; a null origin becomes an empty string through orEmpty.
                    item.put(
                            "strada",
                            String.format(
                                    "%s, num\u0103rul %s",
                                    DispatchClient.orEmpty(addressEntry.origin),
                                    DispatchClient.formatInteger(addressEntry.zone)
                            )
                    );
                    item.put("detalii", DispatchClient.orEmpty(addressEntry.note));
                    // The indicativ column shows the entry's count (Comenzi).
                    item.put("indicativ", DispatchClient.formatInteger(addressEntry.count));
                    itemList.add(item);
                }
            }
            // The list is empty both when result is null and when bookings has no entries; both
            // cases lead to the same toast.
            if (itemList.size() == 0) {
                Toast.makeText(
                        activity,
                        "Nu ave\u021bi efectuat comenzi de pe acest num\u0103r de telefon",
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                AlertDialog.Builder addressDialog = new AlertDialog.Builder(activity)
                        .setTitle("Adresele mele")
                        .setCancelable(true);
                LayoutInflater factory = activity.getLayoutInflater();
                View listView = factory.inflate(R.layout.list_custom, null);
                addressDialog.setView(listView);
                ColorFadeListView listAddress = (ColorFadeListView) listView.findViewById(R.id.listView_custom);
                // Keys pair with view ids by index: strada with item_strada, detalii with
                // item_detalii, indicativ with item_indicativ.
                MappedListAdapter listAdapter = new MappedListAdapter(activity, itemList, R.layout.item_comanda_slim,
                        new String[] { "strada", "detalii", "indicativ" },
                        new int[] { R.id.item_strada, R.id.item_detalii, R.id.item_indicativ });
                listAddress.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                AlertDialog address = addressDialog.create();
                // The soft input mode is set between create() and show(), once the window exists
                // and before it is displayed.
                address.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                address.show();
                address.setCanceledOnTouchOutside(true);
                MainActivity.applyDialogStyle(activity, address);
                // The listeners read result.bookings by row position, so row order must follow
                // entries order.
                listAddress.setOnItemClickListener(new AddressItemClickListener3(this, address));
                listAddress.setOnItemLongClickListener(new AddressItemLongClickListener(this, address));
                Toast.makeText(
                        activity,
                        "Pute\u021bi efectua o comand\u0103 aleg\u00e2nd o adres\u0103 din list\u0103",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAddresses((Void[]) params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling with interruption means AsyncTask calls onCancelled instead of onPostExecute,
        // so a dismissed dialog stops the address list from appearing.
        cancel(true);
    }

    @Override
    protected void onPostExecute(Object o) {
        showAddresses((Void) o);
    }

    @Override
    protected void onPreExecute() {
        if (activity.getSupportActionBar() == null) {
            // After this cancel, online stays false, so loadAddresses does nothing, and
            // onPostExecute is skipped because the task is cancelled.
            cancel(true);
        } else {
            Lock lock = activity.stateLock.writeLock();
            lock.lock();
            activity.requestInFlight = true;
            lock.unlock();
            online = DispatchClient.isNetworkAvailable(activity.getApplicationContext(), true);
        }
    }
}
