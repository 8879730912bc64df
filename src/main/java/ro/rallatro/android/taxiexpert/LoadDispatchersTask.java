/*
 * Refreshes the dispatcher settings and company phone numbers from the server in the background,
 * then saves the dispatcher list locally and redraws the owning PhonesFragment. onPreExecute sets
 * the fragment's loading flag and shows a progress view on its refresh item under dataLock, and
 * onLoadFinished undoes both. Success requires loadSettings and then loadCentralPhones to return
 * true, and a failure is retried once with a freshly fetched token.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class LoadDispatchersTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {

	final PhonesFragment owner;
	/**
	 * Network availability recorded in onPreExecute; while false the background step does nothing
	 * and success stays false.
	 */
	boolean ready = false;
	boolean success = false;
	/**
	 * When false no toast is shown on either outcome, as for the silent first download started
	 * from PhonesFragment.onCreateView.
	 */
	boolean showMessage = true;

	public LoadDispatchersTask(PhonesFragment owner, boolean showMessage) {
		this.owner = owner;
		this.showMessage = showMessage;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadInBackground(params);
	}

	/**
	 * loadCentralPhones runs only after loadSettings succeeds, so success ends true only when both
	 * calls do. On failure the token is fetched again according to the user type and both calls
	 * repeat once.
	 */
	protected Void loadInBackground(Void... params) {
		if (ready) {
			// Facem incarcarea setarilor dispeceratului
			MainActivity.trackingPolicy.clearSession();
			if (MainActivity.authToken != null) {
				success = MainActivity.trackingPolicy.loadSettings(MainActivity.authToken);
				if (success) {
					// Si descarcarea telefoanelor companiei
					success = MainActivity.trackingPolicy.loadCentralPhones(MainActivity.authToken);
				}
			}
			if (!success) {
				// Poate tokenul de autorizare nu mai este valabil.
				if (MainActivity.appSettings.userType.equals("client")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
				} else if (MainActivity.appSettings.userType.equals("driver")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
				} else if (MainActivity.appSettings.userType.equals("supervizor")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
				}
				// Reluam download-ul
				success = MainActivity.trackingPolicy.loadSettings(MainActivity.authToken);
				if (success) {
					// Si descarcarea telefoanelor companiei
					success = MainActivity.trackingPolicy.loadCentralPhones(MainActivity.authToken);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onLoadFinished(result);
	}

	protected void onLoadFinished(Void result) {
		if (owner.getActivity() != null) {
			if (this.success) {
				if (MainActivity.dispatcherList != null) {
					// The list is written to a file only when it exists; the owner then redraws
					// with the list's selected dispatcher.
					MainActivity.dispatcherList.saveToFile(owner.getActivity().getApplicationContext());
				}
				// Se reîncarcă părțile vizuale
				owner.showDispatcher(MainActivity.dispatcherList.getSelectedDispatcher());
				// Si un mesaj de confirmare
				if (showMessage) {
					Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(),
							"Set\u0103rile generale ale companiei de taxi, tarifele percepute \u0219i numerele de contact au fost actualizate",
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				// The failure toast, about a blocked phone number or device, is shown only to
				// client users.
				if (showMessage && MainActivity.appSettings.userType.equals("client")) {
					Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(),
							"Num\u0103r de telefon sau dispozitiv blocat. Suna\u021bi \u00een dispecerat pentru deblocare.", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			// Deblocam interfata
			Lock l = owner.dataLock.writeLock();
			l.lock();
			if (owner.refreshItem != null) {
				MenuItemCompat.setActionView(owner.refreshItem, null);
			}
			owner.loading = false;
			l.unlock();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancelling the task means onLoadFinished is not called.
		this.cancel(true);
	}

	@Override
	protected void onPreExecute() {
		if (owner.getActivity() == null) {
			// Without an attached activity the task cancels itself before touching the fragment's
			// state.
			this.cancel(true);
		} else {
			// Blocam interfata
			Lock l = owner.dataLock.writeLock();
			l.lock();
			owner.loading = true;
			if (owner.refreshItem != null) {
				MenuItemCompat.setActionView(owner.refreshItem, R.layout.actionbar_progress);
			}
			l.unlock();
			// Verificam daca avem retea
			ready = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
		}
	}
}
