/*
 * Background load of the station list for the supervisor screen. onPreExecute marks the owner
 * fragment as loading under its write lock, shows a progress spinner on the refresh item, empties
 * the list and records network availability. doInBackground then fetches validated stations
 * through the tracking policy, for supervisor users with network only, retrying once with a fresh
 * token. onPostExecute turns the result into rows for a filterable adapter and attaches tap and
 * long-tap listeners that hold this task. onPostExecute and onCancelled each reset the loading
 * flag and the spinner.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

class StationListTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
	
	/**
	 * Result of the fetch; it stays null when nothing was fetched, which yields an empty list.
	 */
	LocalDatabase task;
	final SupervisorFragment owner;
    /**
     * Set in onPreExecute from network availability; when false the background step fetches
     * nothing.
     */
    boolean supervisor = false;

    public StationListTask(SupervisorFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (supervisor) {
            if (MainActivity.appSettings.userType.equals("supervizor")) {

                MainActivity.trackingPolicy.clearSession();
                // The cached token is tried first. A null token or a null result gets a fresh
                // supervisor token, saved back in MainActivity, and one more fetch.
                if (MainActivity.authToken != null)
                    task = MainActivity.trackingPolicy.fetchValidatedStationsJson(MainActivity.authToken);
                else
                    task = null;
                if (task == null) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                    task = MainActivity.trackingPolicy.fetchValidatedStationsJson(MainActivity.authToken);
                }

            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Without an attached activity the task cancels itself, so onPostExecute is skipped and
        // onCancelled resets the flags.
        if (owner.getActivity() == null) {
            cancel(true);
        } else {
            Lock memlock = owner.lock.writeLock();
            memlock.lock();
            owner.loading = true;
            if (owner.refreshItem != null)
                MenuItemCompat.setActionView(owner.refreshItem, R.layout.actionbar_progress);
            memlock.unlock();
            supervisor = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
            owner.stationList = (ColorFadeListView) owner.findView(R.id.listView_statii);
            // The adapter is removed at once so old rows are not shown while the fetch runs.
            owner.stationList.setAdapter(null);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (owner.getActivity() == null)
            return;

        try {
            ArrayList<HashMap<String, String>> liste = new ArrayList<>();
            if (task != null) {
                // Each item becomes a row map. "statie" holds the description, and "validat" holds
                // a marker text when kind is 0 and is empty otherwise. The long-tap listener
                // offers validation only for rows with a non-empty marker.
                for (Task statie : (ArrayList<Task>) task.rates) {
                    HashMap<String, String> hmap = new HashMap<>();
                    hmap.put("statie", DispatchClient.orEmpty(statie.description));
                    hmap.put("validat", DispatchClient.orEmpty(statie.kind.shortValue() == 0 ? "nevalidată" : ""));
                    liste.add(hmap);
                }
            }

            FilterableMapAdapter adapter = new FilterableMapAdapter(owner.getActivity().getApplicationContext(),
                    liste, R.layout.item_statie, new String[]{"statie", "validat"}, new int[]{R.id.statie, R.id.validat});

            owner.stationList = (ColorFadeListView) owner.findView(R.id.listView_statii);
            owner.stationList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Both listeners receive this task, through which they reach the owner fragment and
            // its activity.
            owner.stationList.setOnItemClickListener(new StationClickListener(this));
            owner.stationList.setOnItemLongClickListener(new StationLongClickListener(this));

            if (MainActivity.trackingPolicy.hasError())
                Toast.makeText(owner.getActivity().getApplicationContext(), MainActivity.trackingPolicy.getLastError(), Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            // Any failure while building the list shows a long toast, and the loading reset below
            // still runs.
            Toast.makeText(owner.getActivity().getApplicationContext(),
                    "Eroare la încărcarea listei: " + ex.toString(), Toast.LENGTH_LONG).show();
        }

        // The reset sits after the try, so the spinner stops on both the success and the failure
        // path.
        Lock memlock = owner.lock.writeLock();
        memlock.lock();
        owner.loading = false;
        if (owner.refreshItem != null)
            MenuItemCompat.setActionView(owner.refreshItem, null);
        memlock.unlock();
    }

    @Override
    protected void onCancelled() {
        // A cancelled load never reaches onPostExecute, so the spinner is cleared here.
        Lock memlock = owner.lock.writeLock();
        memlock.lock();
        owner.loading = false;
        if (owner.refreshItem != null)
            MenuItemCompat.setActionView(owner.refreshItem, null);
        memlock.unlock();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
    	// Dismissing a dialog this task listens to cancels the load, which ends in onCancelled.
    	cancel(true);
    }
}
