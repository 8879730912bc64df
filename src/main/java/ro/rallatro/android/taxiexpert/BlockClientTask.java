/*
 * Blocks a client by phone number on the server in the background, then reports the outcome in a
 * toast on the owning history fragment. onPreExecute raises the fragment's loading flag under its
 * write lock and checks connectivity. doInBackground sends the block request with the shared token
 * and may retry once. onPostExecute or onCancelled lowers the flag again, and dismissing a dialog
 * this task is registered on cancels it.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class BlockClientTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
	private final HistoryFragment owner;
	private String phone;
	private String note;
	/**
	 * Stays null when offline or when both attempts return null; 0 means the client could not be
	 * blocked and any other value means it was blocked.
	 */
	private Integer result = null;
	/**
	 * Set on the UI thread in onPreExecute and read on the worker thread; while false no request
	 * is sent.
	 */
	private boolean connected = false;

	public BlockClientTask(HistoryFragment owner, String phone, String note) {
		this.owner = owner;
		this.phone = phone;
		this.note = note;
	}
	
	private Void runInBackground(Void... params) {
		if(connected) {
			MainActivity.trackingPolicy.clearSession();
			if(MainActivity.authToken != null) {
				result = MainActivity.trackingPolicy.setClientBlocked(MainActivity.authToken, phone, (short)1, note);
			}
			// A null answer is taken as a stale session: supervisors fetch a new token into
			// MainActivity.authToken first, while other user types repeat the call with the token
			// they already have.
			if(result == null) {
				if(MainActivity.appSettings.userType.equals("supervizor")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
				}
				result = MainActivity.trackingPolicy.setClientBlocked(MainActivity.authToken, phone, (short)1, note);
			}
		}
		return null;
	}
	@SuppressLint("InflateParams")
	private void showResult(Void param) {
		// When the fragment is detached nothing is touched, including the loading flag.
		if(owner.getActivity() != null) {
			Lock writeLock = owner.lock.writeLock();
			writeLock.lock();
			try {
				owner.loading = false;
			} finally {
				writeLock.unlock();
			}
			// A null result shows no toast at all, so an offline attempt ends silently.
			if (result != null) {
				if(result == 0) {
					Toast.makeText(owner.getActivity().getApplicationContext(),
							String.format("Clientul cu numărul de telefon %s nu a putut fi blocat deoarece până în acest moment nu a efectuat comenzi prin aplicația pentru smarthpone", phone), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(owner.getActivity().getApplicationContext(),
							String.format("Clientul cu numărul de telefon %s a fost blocat cu succes", phone), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Passing true lets a running request thread be interrupted.
		cancel(true);
	}
	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}
	@Override
	protected void onCancelled() {
		// Lowers the flag set in onPreExecute, because after cancellation AsyncTask calls this
		// instead of onPostExecute.
		if(owner.getActivity() != null) {
			Lock writeLock = owner.lock.writeLock();
			writeLock.lock();
			try {
				owner.loading = false;
			} finally {
				writeLock.unlock();
			}
		}
	}
	@Override
	protected void onPreExecute() {
		// Cancelling here leaves connected false, so the background step would not contact the
		// server.
		if(owner.getActivity() == null) {
			cancel(true);
		} else {
			Lock writeLock = owner.lock.writeLock();
			writeLock.lock();
			try {
				owner.loading = true;
			} finally {
				writeLock.unlock();
			}
			connected = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
		}
	}
	
}
