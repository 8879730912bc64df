/*
 * Loads a supervisor's client addresses in the background and fills the two list views of an
 * AddressFragment. onPreExecute runs first on the UI thread: it cancels when the fragment has no
 * activity, and otherwise sets the loading flag, shows the spinner, checks the network and empties
 * the address list. doInBackground fetches data only when online and the user type is
 * "supervizor", and otherwise data stays null and the list comes out empty. onPostExecute hands
 * over to populateUi, which builds the counter and address lists and then clears the flag and
 * spinner.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;

class LoadAddressesTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
	final AddressFragment fragment;
	/**
	 * Written by doInBackground on the worker thread and read by populateUi once AsyncTask returns
	 * to the UI thread.
	 */
	LocalDatabase data;
	/**
	 * Set in onPreExecute and read by doInBackground.
	 */
	boolean online = false;
	
	public LoadAddressesTask(AddressFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	protected Void doInBackground(Void ... params) {	
		if (this.online && MainActivity.appSettings.userType.equals("supervizor")) {
			// Load from web.
			MainActivity.trackingPolicy.clearSession();
			// Try first to reuse the existing token.
			if (MainActivity.authToken != null) {
				data = MainActivity.trackingPolicy.fetchClientAddresses(MainActivity.authToken);
			} else {
				data = null;
			}
			// A null result with the cached token triggers one retry with a fresh supervisor
			// token, which is also kept for later loads.
			if (data == null) {
				MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
				data = MainActivity.trackingPolicy.fetchClientAddresses(MainActivity.authToken);
			}
		}
		return null;
	}

	@Override
	public void onDismiss(DialogInterface paramDialogInterface) {
		// Dismissing the attached dialog cancels the task, interrupting the worker thread if it is
		// running.
		cancel(true);
	}

	@Override
	protected void onPostExecute(Void result) {
		populateUi(result);
	}

	@Override
	protected void onPreExecute() {
		// A fragment detached from its activity cancels the task before any shared state is
		// touched.
		if (fragment.getActivity() == null) {
			cancel(true);
		} else {
	   		// Mark the fragment as loading.
	    	Lock local = 
	    		fragment.lock.writeLock();
	    	local.lock();
	    	fragment.loading = true;
			if (fragment.refreshItem != null) {
				MenuItemCompat.setActionView(fragment.refreshItem,
						R.layout.actionbar_progress);
			}
	    	local.unlock();
			online = DispatchClient.isNetworkAvailable(
					fragment.getActivity()
					        .getApplicationContext(), true);
			this.fragment.listView = (ColorFadeListView)fragment.findViewFromLayout(R.id.listView_adrese);
			this.fragment.listView.setAdapter(null);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void populateUi(Void result) {
		if (this.fragment.getActivity() == null) {
		} else {
			try {
				// Both counters stay 0 when no data arrived or it has no summary entry.
				Integer validatedCount = 0;
				Integer notvalidatedCount = 0;
				// Only the first summary entry is used.
				Iterator iterator = this.data != null ? this.data.suspensions.iterator() : null;
				if (iterator != null && iterator.hasNext()) {
					Zone summary = (Zone) iterator.next();
					// The summary's minCount fills the not-validated counter and its maxCount
					// fills the validated counter.
					notvalidatedCount = summary.minCount;
					validatedCount = summary.maxCount;
				}
				// Populate the counters list view.
	            SectionedListAdapter mainAdapter = new SectionedListAdapter(
	            		this.fragment.getActivity()
	            		             .getApplicationContext());
				// Show the validation counters.
				ArrayList<HashMap<String, String>> validationInfo =
						new ArrayList<HashMap<String, String>>();
				HashMap<String, String> option = new HashMap<String, String>();
				option.put(AddressFragment.validateKey,
						(validatedCount.toString()));
				option.put(AddressFragment.nevalidateKey,
						(notvalidatedCount.toString()));
				validationInfo.add(option);
				String[] statusInfo = { AddressFragment.validateKey,
						AddressFragment.nevalidateKey };
				int[] layoutIds = { R.id.validate, R.id.nevalidate };
				ListAdapter adapter1 = new SimpleAdapter(
						this.fragment
								.getActivity()
								.getApplicationContext(),
						validationInfo, R.layout.item_adrese, statusInfo,
						layoutIds);
		        
				mainAdapter.addSection("Validate / Nevalidate", adapter1);

				// Add an empty address section.
				validationInfo = new ArrayList<HashMap<String, String>>();
				adapter1 = new SimpleAdapter(
						this.fragment
								.getActivity()
								.getApplicationContext(),
						validationInfo, R.layout.item_adrese, statusInfo,
								layoutIds);

				mainAdapter.addSection("Adrese", adapter1);

	            // listView is assigned twice, first to the counter list and then below to the
	            // address list. When this method ends, it therefore holds the address list that
	            // clearValidation reads.
	            this.fragment.listView = (ColorFadeListView)this.fragment.findViewFromLayout(R.id.listView_validate);
	            this.fragment.listView.setAdapter(mainAdapter);
				// Enable filtering.
				this.fragment.listView.setTextFilterEnabled(true);

				// Populate the filterable list view.
				ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
				if (this.data != null) {
    				for (Task task : (ArrayList<Task>) this.data.rates) {
    					HashMap<String, String> map =
    							new HashMap<String, String>();
    					map.put(AddressFragment.streetKey,
    							DispatchClient
    									.orEmpty(task.description));
    					map.put(AddressFragment.numberKey,
    							DispatchClient
    									.formatShort(task.level));
    					map.put(AddressFragment.detailsKey,
    							DispatchClient.orEmpty(task.label));
    					map.put(AddressFragment.locationsKey,
    							DispatchClient
    									.formatShort(task.mode));
    					map.put(AddressFragment.validatedKey,
    							DispatchClient.orEmpty(
    									task.kind == 0 ? "nevalidată" : ""));
    					mapList.add(map);
    				}
				}
				// Keys used in Hashmap
				String[] fromKeys = new String[] { AddressFragment.streetKey,
						AddressFragment.numberKey, AddressFragment.detailsKey,
						AddressFragment.locationsKey,
						AddressFragment.validatedKey };

				// Ids of the item views
				int[] viewIds = new int[] { R.id.strada, R.id.numar,
						R.id.detalii, R.id.locatii, R.id.validat };
	            // Instantiating an adapter to store each items
	            // R.layout.item_adresa defines the layout of each item
				this.fragment.adapter = new FilterableMapAdapter(
						this.fragment.getActivity().getApplicationContext(),
						mapList, R.layout.item_adresa, fromKeys, viewIds);
	            this.fragment.listView = (ColorFadeListView)this.fragment.findViewFromLayout(R.id.listView_adrese);
				this.fragment.listView.setAdapter(this.fragment.adapter);
				// Enable filtering.
				this.fragment.listView.setTextFilterEnabled(true);
				this.fragment.adapter.notifyDataSetChanged();
				
				// Set-up item click listener.
				this.fragment.listView
						.setOnItemClickListener(new AddressItemClickListener(
								this));
				
				if (MainActivity.trackingPolicy.hasError()) {
					Toast.makeText(this.fragment.getActivity().getApplicationContext(), MainActivity.trackingPolicy.getLastError(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any exception while building the lists shows a long toast with its text, and the
				// reset below still runs.
				Toast
				.makeText(this
							  .fragment
							  .getActivity()
							  .getApplicationContext(),
				          "Eroare la încărcarea listei: "
							  + e.toString(),
						  Toast.LENGTH_LONG)
					.show();
			}

	    	// Reached after the try whenever the activity is present, so the flag and spinner are
	    	// reset even after an error.
	    	Lock local = this.fragment.lock.writeLock();
	    	local.lock();
	    	// Mark the fragment idle again.
			this.fragment.loading = false;
			
			if (fragment.refreshItem != null) {
				MenuItemCompat.setActionView(fragment.refreshItem, null);
			}
	    	local.unlock();
		}
	}
}
