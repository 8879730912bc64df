/*
 * Changes the street and details on orders in the background. onPreExecute marks the owner as
 * loading under its write lock and records network availability in supervisor. doInBackground goes
 * through updateAddresses, which calls setAddressDetails only for a supervizor user and retries
 * once with a fresh supervisor token. onPostExecute goes through showResult, which turns the
 * integer result into a toast, clears the form on success and resets loading.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

@SuppressLint("NewApi")
class AddressUpdateTask extends AsyncTask implements AutoCompleteTextView.OnDismissListener {
	/**
	 * As showResult reads it: a positive value is the number of orders changed, 0 means no order
	 * matched, -1 means the details are too short, -2 means the street is empty, and null means
	 * the call gave nothing or was not made.
	 */
	Integer result = null;
	final AddressDetailsFragment owner;
	String street = null;
	String details = null;
	String newStreet = null;
	String newDetails = null;
	boolean supervisor = false;

	public AddressUpdateTask(AddressDetailsFragment owner, String street,
			String details, String newStreet, String newDetails) {
		super();
		this.owner = owner;
		this.street = street;
		this.details = details;
		this.newStreet = newStreet;
		this.newDetails = newDetails;
	}

	protected Void updateAddresses (Void... nothing) {
		
		if (supervisor == true && MainActivity.appSettings.userType.equals("supervizor")) {
			MainActivity.trackingPolicy.clearSession();
			// The second attempt runs when the token was null or the first call returned null, and
			// its token replaces MainActivity.authToken for later calls.
			if (MainActivity.authToken != null) result = MainActivity.trackingPolicy.setAddressDetails(MainActivity.authToken, 
					street, details, newStreet, newDetails);
			else result = null;
			if (result == null) {
				MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
				result = MainActivity.trackingPolicy.setAddressDetails(MainActivity.authToken, 
						street, details, newStreet, newDetails);
			}
		}
		// The outcome travels through the result field, not through the return value.
		return null;
	}
	
	protected void showResult(Void nothing) {
		if (owner.getActivity() != null) {

			try {
				// For example, a result of 1 shows the singular message, and a result of 3 shows
				// the plural one with 3 filled in. Both then empty the street, details and
				// new-details fields and the selections.
				if (result != null && result > 0) {
					if (result == 1) Toast.makeText(owner.getActivity()
								.getApplicationContext(),
								String.format("Au fost modificate adresele la o comandă"), Toast.LENGTH_SHORT)
								.show();
					else Toast.makeText(owner.getActivity()
							.getApplicationContext(),
							String.format("Au fost modificate adresele la un număr de %d comenzi", this.result), Toast.LENGTH_SHORT)
							.show();
					owner.selectedDetail = null;
					owner.selectedStreet = null;
					((DelayAutoCompleteTextView) owner.findView(R.id.adresa_detalii)).setText("");
					((TextView) owner.findView(R.id.label_strada)).setText("Stradă");
					((AutoCompleteTextView) owner.findView(R.id.adresa_strada)).setText("");
					owner.selectedStreetName = null;
					((TextView) owner.findView(R.id.adresa_detalii_noi)).setText("");
				}
				else if (result != null && result == -2)
					Toast.makeText(owner.getActivity().getApplicationContext(), "Stradă necompletată", 
							Toast.LENGTH_SHORT).show();
				else if (result != null && result == -1)
					Toast.makeText(owner.getActivity().getApplicationContext(), "Detaliile trebuie să conțină cel puțin două caractere",
							Toast.LENGTH_SHORT).show();
				else if (result != null && result == 0)
					Toast.makeText(owner.getActivity().getApplicationContext(), "Strada și detaliile din adresa curentă nu sunt asociate cu nici o comandă", 
							Toast.LENGTH_SHORT).show();
				else if (MainActivity.trackingPolicy.hasError())
					Toast.makeText(owner.getActivity()
						.getApplicationContext(), 
						MainActivity.trackingPolicy.getLastError(),
						Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(owner.getActivity()
						.getApplicationContext(), "Eroare la încărcarea listei: " + ex.toString(),
						Toast.LENGTH_LONG).show();
			}
			
			// The flag is written under the owner's write lock, matching the way loading is set in
			// onPreExecute.
			Lock mWriteLock = owner.lock.writeLock();
			mWriteLock.lock();
			try {
				owner.loading = false;
			} finally {
				mWriteLock.unlock();
			}
		}	
		
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return updateAddresses();
	}

	@Override
	public void onDismiss() {
	}

	@Override
	protected void onPostExecute(Object nothing) {
 		showResult((Void)nothing);
	}

	@Override
	protected void onPreExecute() {
		// A detached fragment cancels the task. Otherwise loading is raised before the background
		// work starts, so read-locked checks of the flag see the task as busy.
		if (owner.getActivity() == null) cancel(true);
		else {		
			Lock mWriteLock = owner.lock.writeLock();
			mWriteLock.lock();
			try {
				owner.loading = true;
			} finally {
				mWriteLock.unlock();
			}

			// supervisor holds whether the network is available, not the user type.
			// updateAddresses checks the user type separately.
			supervisor = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
		}
	}

}
