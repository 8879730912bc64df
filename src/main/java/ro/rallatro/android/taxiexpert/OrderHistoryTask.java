/*
 * Loads the user's earlier bookings in the background and lists them in a dialog whose rows can be
 * tapped to order again. onPreExecute sets the fragment's refreshBusy flag under stateWriteLock
 * and checks the network. doInBackground clears the tracking session and fetches the address list.
 * onPostExecute clears the flag, then either toasts that there are no orders or builds the list
 * dialog. The click listeners receive this task and read result.bookings by row position.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

class OrderHistoryTask extends AsyncTask<Void, Void, Void> implements
		DialogInterface.OnDismissListener {

	/**
	 * Filled by doInBackground and later read by the list listeners; stays null when offline.
	 */
	LocalDatabase result = null;
	boolean connected = false;
	final MapFragment fragment;
	Integer phoneId = null;

	public OrderHistoryTask(MapFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	protected void onPreExecute() {
		if (fragment.getActivity() == null) {
			cancel(true);
			return;
		}
		Lock locker = fragment.stateWriteLock.writeLock();
		locker.lock();
		fragment.refreshBusy = true;
		locker.unlock();
		connected = DispatchClient.isNetworkAvailable(fragment.getActivity()
				.getApplicationContext(), true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (connected) {

			MainActivity.trackingPolicy.clearSession();

			if (MainActivity.authToken != null)
				result = MainActivity.trackingPolicy
						.fetchAddresses(MainActivity.authToken);

			// When phoneId is null, a client user first gets a fresh session token. The addresses
			// are then fetched again with the current token, replacing any earlier result.
			if (phoneId == null) {
				if (MainActivity.appSettings.userType.equals("client")) {
					MainActivity.authToken = MainActivity.trackingPolicy
							.getSessionToken();
				}

				result = MainActivity.trackingPolicy
						.fetchAddresses(MainActivity.authToken);
			}

		}
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onPostExecute(Void res) {
		if (fragment.getActivity() == null)
			return;
		Lock locker = fragment.stateWriteLock.writeLock();
		locker.lock();
		fragment.refreshBusy = false;
		locker.unlock();
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// Each booking becomes one row, in list order, so row positions match indexes in
		// result.bookings. The row holds origin and zone joined by " / ", note and extra joined
		// the same way, and the count.
		if (result != null)
			for (AddressEntry row : (ArrayList<AddressEntry>) result.bookings) {
				Map<String, String> item = new HashMap<String, String>();
				item.put(
						"strada",
						String.format("%s / %s",
								DispatchClient.orEmpty(row.origin),
								DispatchClient.formatInteger(row.zone)));
				item.put("detalii",
						String.format("%s / %s",
								DispatchClient.orEmpty(row.note),
								DispatchClient.orEmpty(row.extra)));
				item.put("indicativ", DispatchClient.formatInteger(row.count));
				data.add(item);
			}

		// An empty list, including a null result when offline, shows a toast instead of the
		// dialog.
		if (data.size() == 0)
			Toast.makeText(fragment.rootView.getContext(),
					"Nu ave\u021bi efectuat comenzi de pe acest num\u0103r de telefon",
					Toast.LENGTH_SHORT).show();
		else {
			AlertDialog.Builder dialogBld = new AlertDialog.Builder(
					fragment.rootView.getContext()).setCancelable(true);
			LayoutInflater inflater = fragment.getActivity()
					.getLayoutInflater();
			View layout = inflater.inflate(R.layout.list_custom, null);
			dialogBld.setView(layout);
			ColorFadeListView customList = (ColorFadeListView) layout
					.findViewById(R.id.listView_custom);

			// The key array and the view id array pair up by index: strada goes to item_strada,
			// detalii to item_detalii, indicativ to item_indicativ.
			FilterableMapAdapter listAdapter = new FilterableMapAdapter(fragment
					.getActivity().getApplicationContext(), data,
					R.layout.item_comanda_slim,
					new String[] { "strada", "detalii", "indicativ" },
					new int[] { R.id.item_strada, R.id.item_detalii,
							R.id.item_indicativ });
			customList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			// The listeners are attached after show() because both need the created dialog to
			// dismiss it.
			final AlertDialog dialog = dialogBld.show();
			dialog.setCanceledOnTouchOutside(true);
			FontHelper.applyFontWithFlags(fragment.getActivity()
					.getApplicationContext(), dialog.getWindow()
					.getDecorView(), 0);

			customList
					.setOnItemClickListener(new HistoryItemClickListener3(this,
							dialog));
			customList
					.setOnItemLongClickListener(new HistoryItemLongClickListener2(
							this, dialog));
		}
	}

	/**
	 * Cancels the fetch when the dialog this listener is attached to is dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);

	}
}
