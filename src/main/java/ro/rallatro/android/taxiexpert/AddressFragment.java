/*
 * Shows a supervisor's client addresses in a filterable list under a validation-counter header,
 * with a search box that filters it. LoadAddressesTask does the loading and writes straight into
 * this fragment: the loading flag and refreshItem are shared under lock, while listView and
 * adapter are replaced when a load ends. The refresh action starts a load, and the options menu
 * shows the spinner while loading is set.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AddressFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener {
	ColorFadeListView listView;
	/**
	 * Guards loading and refreshItem, which both this fragment and the task touch.
	 */
	ReadWriteLock lock = new ReentrantReadWriteLock();
	private View rootView;
	MenuItem refreshItem;
	/**
	 * Row map keys: the task binds streetKey through validatedKey to the address row views, and
	 * validateKey and nevalidateKey to the counter row.
	 */
	static final String streetKey = "strada";
	static final String numberKey = "numar";
	static final String detailsKey = "detalii";
	static final String locationsKey = "locatii";
	static final String validatedKey = "validat";
	static final String validateKey = "validate";
	static final String nevalidateKey = "nevalidate";
	FilterableMapAdapter adapter;
	/**
	 * Set true by the task's onPreExecute and back to false at the end of populateUi.
	 */
	Boolean loading = false;

	public final View findViewFromLayout(int viewId) {
		return rootView.findViewById(viewId);
	}

    @SuppressLint("NewApi")
	public void startLoading() {
    	if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
    		Toast
    				.makeText(getActivity()
    							  .getApplicationContext(),
    				          "Parola de conectare nu este setată",
    						  Toast.LENGTH_SHORT).show();
    	}
    	else {
	   		// Skip if a load is already running.
	    	Lock local = this.lock.readLock();
	    	local.lock();
	    	// The read lock is released before the task starts, and the flag only turns true once
	    	// the task's onPreExecute runs.
	    	if (this.loading) {
	    		local.unlock();
	    		return;
	    	}
	    	local.unlock();
	    	// From Honeycomb on, the thread pool executor runs this task alongside other
	    	// AsyncTasks rather than queueing it on the default serial executor.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	    LoadAddressesTask task = new LoadAddressesTask(AddressFragment.this);
	    	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	} 
	    	else {
	    	    LoadAddressesTask task = new LoadAddressesTask(AddressFragment.this);
	    	    task.execute();
	    	}
    	}
	}

	/** Clears the "validat" column from the list item at the position given. **/
	@SuppressWarnings("unchecked")
	public boolean clearValidation(String filterText, int position) {
		if (listView == null) {
			return false;
		}
		HashMap item = (HashMap)listView.getItemAtPosition(position);
		if (item != null) {
			// The put edits the adapter's row map in place, so notifying the adapter redraws the
			// row without reloading.
			item.put(validatedKey, "");
			FilterableMapAdapter adapter = (FilterableMapAdapter)listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
		// Returns true even when there is no item at the position, and false only before a load
		// has set listView.
		return true;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_adrese, menu);

	   	// Guard the refresh item and the loading state.
    	Lock local = this.lock.writeLock();
    	local.lock();
		refreshItem = menu.findItem(R.id.actionbar_refresh);

		// Rebuilding the menu, for example after a rotation of this retained fragment, restores
		// the spinner from the loading flag.
		if (refreshItem != null) {
			// Attach or detach the progress icon depending
			// on the loading state.
			if (this.loading) {
				MenuItemCompat.setActionView(refreshItem,
						R.layout.actionbar_progress);
			} else {
				MenuItemCompat.setActionView(refreshItem, null);
			}
		}
		local.unlock();
		
		// Init the search view.
		MenuItem searchItem = menu.findItem(R.id.actionbar_search);
		if (searchItem != null) {
			SearchView searchView = (SearchView) MenuItemCompat
					.getActionView(searchItem);
			if (searchView != null) {
				SearchManager searchManager = (SearchManager) getActivity()
						.getSystemService(Context.SEARCH_SERVICE);
				searchView.setSearchableInfo(searchManager
						.getSearchableInfo(getActivity().getComponentName()));
				searchView.setSubmitButtonEnabled(true);

				// Listen for query text changes.
				searchView.setOnQueryTextListener(this);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_adrese, container, false);
		FontHelper.applyFont(getActivity().getApplicationContext(), this.rootView);
		return rootView;
	}
	
    
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if ((item.getItemId() == R.id.actionbar_refresh)) {
			startLoading();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Only an emptied search box re-runs the filter, with empty text. Other typing is reported
		// as handled and filters nothing until submit.
		if (TextUtils.isEmpty(newText) && (adapter != null)) {
			adapter.getFilter().filter(newText);
			adapter.notifyDataSetChanged();
			return false;
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (adapter != null) {
			// Filters by the trimmed query, and returning false lets the search view run its
			// default submit action too.
			adapter.getFilter().filter(query.trim());
			adapter.notifyDataSetChanged();
		}
		return false;
	}
}
