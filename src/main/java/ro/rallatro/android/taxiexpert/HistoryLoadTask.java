/*
 * Loads the user's past orders off the UI thread and shows them in a dialog list. onPreExecute
 * marks the HomeFragment busy under its write lock and records whether the network is available.
 * doInBackground, through loadOrders, fetches a LocalDatabase from the tracking policy only when
 * online. onPostExecute, through showOrders, clears the busy flag and turns each booking into a
 * three-field row shown by a MappedListAdapter. The busy flag lets HomeFragment.loadHistory refuse
 * to start a second task while one is marked running.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

class HistoryLoadTask extends AsyncTask implements
		DialogInterface.OnDismissListener {
	final HomeFragment fragment;
	/**
	 * Written by loadOrders on the background thread, then read on the UI thread by showOrders and
	 * by both row listeners; it stays null when offline.
	 */
	LocalDatabase results = null;
	Integer selId = null;
	/**
	 * Set by onPreExecute on the UI thread before doInBackground reads it.
	 */
	boolean online = false;

	public HistoryLoadTask(HomeFragment homeFragment) {
		fragment = homeFragment;
	}

	protected Void loadOrders(Void... p) {
		if (online) {
			// The session is cleared first. In the selId == null branch, a client user then gets a
			// fresh session token into MainActivity.authToken, and the fetch with that token
			// replaces any result from the fetch above.
			MainActivity.trackingPolicy.clearSession();

			if (MainActivity.authToken != null) {
				results = MainActivity.trackingPolicy.fetchAddresses(MainActivity.authToken);
			}
			if (selId == null) { // History
				if (MainActivity.appSettings.userType.equals("client")) {
					MainActivity.authToken = MainActivity.trackingPolicy
					        .getSessionToken();
				}

				results = MainActivity.trackingPolicy.fetchAddresses(MainActivity.authToken);
			}
		}
		return null;
	}
	
    @SuppressWarnings("unchecked")
    @SuppressLint("InflateParams")
	protected void showOrders(Void v) {
        if (fragment.getActivity() != null) {
    	
		Lock slock = fragment.enabledLock.writeLock();
		slock.lock();
		// Busy is cleared before the dialog is built, so a later loadHistory call can start a new
		// task.
		fragment.busy = false;
		slock.unlock();
		
		final AlertDialog dialog;
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

		// converting addresses into elements with 2 lines of text
		// these are the items for the visible history
		if (results != null)
			for (AddressEntry entry : (ArrayList<AddressEntry>) results.bookings) {
				HashMap<String, String> map = new HashMap<String, String>();
				// adding each child node to HashMap key => value
				map.put(HomeFragment.KEY_STRADA,
						String.format("%s / %s", DispatchClient.orEmpty(entry.origin),
								DispatchClient.formatInteger(entry.zone)));
				map.put(HomeFragment.KEY_DETALII,
						String.format("%s / %s", DispatchClient.orEmpty(entry.note),
								DispatchClient.orEmpty(entry.extra)));
				map.put(HomeFragment.KEY_INDICATIV, DispatchClient.formatInteger(entry.count));

				menuItems.add(map);
			}

		// Both an offline run, which leaves results null, and an empty booking list end here with
		// a short toast instead of a dialog.
		if (menuItems.size() == 0)
		{
			Toast.makeText(fragment.rootView.getContext(),
					"Nu ave\u021bi efectuat comenzi de pe acest num\u0103r de telefon",
					Toast.LENGTH_SHORT).show();		
		} else {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					fragment.rootView.getContext()).setCancelable(true);
			LayoutInflater li = fragment.getActivity().getLayoutInflater();
			View rootView = li.inflate(R.layout.list_custom, null);
			dialogBuilder.setView(rootView);
			ColorFadeListView listView = (ColorFadeListView) rootView
					.findViewById(R.id.listView_custom);
			// Keys used in Hashmap
			String[] from = { HomeFragment.KEY_STRADA, HomeFragment.KEY_DETALII, HomeFragment.KEY_INDICATIV };

			// Ids of views in the item layout
			int[] to = { R.id.item_strada, R.id.item_detalii,
					R.id.item_indicativ };
			MappedListAdapter adapter = new MappedListAdapter(fragment.getActivity()
					.getApplicationContext(), menuItems,
					R.layout.item_comanda_slim, from, to);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// show() builds and displays the dialog in one call; the returned dialog is handed to
			// both listeners so that a row tap can dismiss it.
			dialog = dialogBuilder.show();
			dialog.setCanceledOnTouchOutside(true);
			FontHelper.applyFontWithFlags(fragment.getActivity()
					.getApplicationContext(), dialog.getWindow()
					.getDecorView(), 0);

			// Both listeners index task.results.bookings by row position. This holds only while
			// rows are built in entry order.
			listView.setOnItemClickListener(new HistoryItemClickListener2(this, dialog));
			listView.setOnItemLongClickListener(new HistoryItemLongClickListener(this, dialog));
		}
        }
	}

	@Override
	protected Object doInBackground(Object... x) {
		// HomeFragment starts the task with a Void[], so the cast holds; loadOrders ignores the
		// values.
		return loadOrders((Void[]) x);
	}

	@Override
	public void onDismiss(DialogInterface dlg) {
		// Cancels the task when a dialog it is registered on is dismissed; passing true allows a
		// still-running doInBackground to be interrupted.
		cancel(true);
	}

	@Override
	protected void onPostExecute(Object x) {
		showOrders((Void) x);
	}

	@Override
	protected void onPreExecute() {
        // With no activity the task cancels itself, so onPostExecute is not called and busy is
        // left unchanged.
        if (fragment.getActivity() == null) cancel(true);
        else {
			Lock slock = fragment.enabledLock.writeLock();
			slock.lock();
			fragment.busy = true;
			slock.unlock();
			online = DispatchClient.isNetworkAvailable(fragment.getActivity()
					.getApplicationContext(), true);
		}
	}

}
