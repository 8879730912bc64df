/*
 * Deletes a chat group's messages on the server from a background thread, then, back on the main
 * thread, removes the group from the local database and reloads the owner's messages. onPreExecute
 * marks the owning ChatFragment busy under its write lock and records whether the network is
 * available, and the background step does nothing without it. onDeleteFinished or onCancelled
 * clears the busy flag again under the same lock. The server call is retried once with a token
 * fetched again for the current user type.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class DeleteGroupTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {

	final ChatFragment owner;
	/**
	 * Server reply from deleteGroupMessages; null means no answer or no attempt, and
	 * onDeleteFinished counts any non-zero value as success.
	 */
	Integer result = null;
	/**
	 * Set only in onPreExecute from DispatchClient.isNetworkAvailable; while false the background
	 * step never contacts the server.
	 */
	boolean connected = false;
	int groupId;

	public DeleteGroupTask(ChatFragment owner, int groupId) {
		this.owner = owner;
		this.groupId = groupId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return deleteInBackground(params);
	}

	/**
	 * A null result, from a missing token or a failed call, triggers exactly one retry after a new
	 * token is fetched by user type; for a user type other than the three checked, the old token
	 * is reused for the retry.
	 */
	protected Void deleteInBackground(Void... params) {
		if (connected) {
			// Facem stergerea mesajelor grupului
			MainActivity.trackingPolicy.clearSession();
			if (MainActivity.authToken != null) {
				result = MainActivity.trackingPolicy.deleteGroupMessages(MainActivity.authToken, MainActivity.appSettings.userType,
						groupId);
			}
			if (result == null) {
				// Poate tokenul de autorizare nu mai este valabil.
				if (MainActivity.appSettings.userType.equals("client")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
				} else if (MainActivity.appSettings.userType.equals("driver")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
				} else if (MainActivity.appSettings.userType.equals("supervizor")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
				}
				// Reluam stergerea
				result = MainActivity.trackingPolicy.deleteGroupMessages(MainActivity.authToken, MainActivity.appSettings.userType,
						groupId);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onDeleteFinished(result);
	}

	@SuppressLint("InflateParams")
	protected void onDeleteFinished(Void result) {
		if (owner.getActivity() != null) {
			// Deblocam interfata
			Lock l = owner.lock.writeLock();
			l.lock();
			owner.busy = false;
			l.unlock();
			try {
				if (!connected) {
					Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(), "Eroare de conectare", Toast.LENGTH_LONG);
					toast.show();
				} else {
					if ((this.result != null) && (this.result != 0)) {
						Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(), "Grupul de discu\u021bii a fost \u0219ters",
								Toast.LENGTH_LONG);
						toast.show();
						// Stergem grupul din baza de date a dispozitivului
						if (ChatFragment.db.deleteGroup(this.groupId) > 0) {
							ChatFragment.db.reindexGroups();
							ChatFragment.db.reindexMessages();
						}
						// Se reîncarcă părțile vizuale
						owner.loadMessages();
					} else {
						Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(), "Grupul de discu\u021bii nu a putut fi \u0219ters",
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(), "Eroare de conectare", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the attached dialog cancels the task, so completion goes to onCancelled
		// instead of onPostExecute.
		this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		// Deblocam interfata
		Lock l = owner.lock.writeLock();
		l.lock();
		owner.busy = false;
		l.unlock();
	}

	@Override
	protected void onPreExecute() {
		// Without an attached activity the task cancels itself; connected stays false, so the
		// background step has nothing to do.
		if (owner.getActivity() == null) {
			this.cancel(true);
		} else {
			// Blocam interfata
			Lock l = owner.lock.writeLock();
			l.lock();
			owner.busy = true;
			l.unlock();
			// Verificam daca avem retea
			connected = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
		}
	}
}
