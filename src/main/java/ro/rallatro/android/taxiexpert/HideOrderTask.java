/*
 * Hides one order from the history on the server in the background and then tells the user whether
 * it worked. onPreExecute raises the owning fragment's loading flag under its write lock and
 * checks connectivity. The background step sends the hide request with the user type, order id and
 * state, retrying once when the answer is null. The result step lowers the flag, shows a toast
 * and, on success, reloads the fragment's orders.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class HideOrderTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
	private final HistoryFragment owner;
	private Integer orderId;
	private short orderState;
	/**
	 * Null when offline or when both attempts fail; 0 is treated as a refusal.
	 */
	private Integer result = null;
	private boolean connected = false;

	public HideOrderTask(HistoryFragment owner, int orderId, short orderState) {
		this.owner = owner;
		this.orderId = orderId;
		this.orderState = orderState;
	}
	
	private Void runInBackground(Void... params) {
		if(connected) {
			MainActivity.trackingPolicy.clearSession();
			if(MainActivity.authToken != null) {
				result = MainActivity.trackingPolicy.hideCall(MainActivity.authToken, MainActivity.appSettings.userType, orderId, orderState);
			}
			// Only a client session gets a fresh token before the retry; other user types repeat
			// the call with the same token.
			if(result == null) {
				if(MainActivity.appSettings.userType.equals("client")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
				}
				result = MainActivity.trackingPolicy.hideCall(MainActivity.authToken, MainActivity.appSettings.userType, orderId, orderState);
			}
		}
		return null;
	}
	@SuppressLint("InflateParams")
	private void showResult(Void param) {
		if(owner.getActivity() != null) {
			Lock writeLock = owner.lock.writeLock();
			writeLock.lock();
			try {
				owner.loading = false;
			} finally {
				writeLock.unlock();
			}
			try {
				// Null and 0 both count as failure; for example, a result of 1 shows the success
				// toast and reloads the list.
				if (result != null && result != 0) {
					Toast.makeText(owner.getActivity().getApplicationContext(),
							"Comanda taxi a fost ascunsă", Toast.LENGTH_LONG).show();
					// Reloading the list makes the hidden order disappear from it.
					owner.loadOrders();
				} else {
					Toast.makeText(owner.getActivity().getApplicationContext(),
							"Comanda taxi nu a putut fi ascunsă", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				// An exception from a toast or from the reload is reported as a connection error
				// instead of reaching the caller.
				Toast.makeText(owner.getActivity().getApplicationContext(),
						"Eroare de conectare", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}
	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}
	@Override
	protected void onPreExecute() {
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
