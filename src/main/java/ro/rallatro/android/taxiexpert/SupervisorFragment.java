/*
 * Shows the station list screen and starts StationListTask to fill it, once when the view is
 * created and again from the refresh menu item. The loading flag, refreshItem and read-write lock
 * follow the same pattern as DriverFragment: a new task is not started while loading is true, and
 * the refresh item shows a spinner during that time. markValidated updates the map of one station
 * in the list and redraws the list.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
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

public class SupervisorFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * markValidated returns false while this is null.
	 */
	ColorFadeListView stationList;
	final static String STATION_KEY = "statie";
	final static String VALIDATED_KEY = "validat";
	MenuItem refreshItem;
	Boolean loading = false;
	ReadWriteLock lock =  new ReentrantReadWriteLock();

	// capturarea unei referinte la un view din acest container 
	public final View findView(final int idView) {
		return rootView.findViewById(idView);
	}

	@SuppressLint("NewApi")
	public void refreshStations() {
		// TextUtils.isEmpty is true for both null and empty passwords; in either case no task
		// starts and only a short toast is shown.
		if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
			Toast.makeText(SupervisorFragment.this.getActivity().getApplicationContext(), "Parola de conectare nu este setată", Toast.LENGTH_SHORT).show();
			return;
		}

		Lock readLock = lock.readLock();

		readLock.lock();
		// A refresh requested while loading is dropped, not queued.
		if (loading) {
			readLock.unlock();
			return;
		} 
		else {
			readLock.unlock();
		}

		// From Honeycomb on, the thread pool executor keeps the task from waiting behind other
		// AsyncTasks on the default serial executor.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new StationListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new StationListTask(this).execute();
	}

	// marcheaza ca validata statia de la pozitia data din lista
	public boolean markValidated(String message, int position) {
		if(stationList == null)
			return false;
		// Each row is a HashMap with string keys. VALIDATED_KEY is set to an empty string in
		// place, and notifyDataSetChanged redraws the list. The result is true even when no row is
		// found at that position.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> station = (HashMap<String, Object>)stationList.getItemAtPosition(position);
		if(station != null) {
			station.put(VALIDATED_KEY, "");
			((FilterableMapAdapter)stationList.getAdapter()).notifyDataSetChanged();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setHasOptionsMenu(true);
		// nu pierdem referinta la activitate la rotire de ecran
		this.setRetainInstance(true);
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_refresh, menu);
		// The menu is also rebuilt after rotation, so the new refresh item is captured under the
		// write lock and given the spinner if loading is still true.
		Lock writeLock = lock.writeLock();
		writeLock.lock();
	    refreshItem = menu.findItem(R.id.actionbar_refresh);
	    if (refreshItem != null) {
	    	if(loading) {
	    		MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_progress);
	    	}
	    	else {
	    		MenuItemCompat.setActionView(refreshItem, null);
	    	}
	    }
	    writeLock.unlock();

		super.onCreateOptionsMenu(menu, inflater);
	 }
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_statii, container, false);
		
		FontHelper.applyFont(this.getActivity().getApplicationContext(), rootView);

		// Each creation of the view requests a refresh, including after rotation, unless one is
		// already loading.
		refreshStations();
		
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
	    switch (item.getItemId()) {
        case R.id.actionbar_refresh:
        	// No break follows; the case reaches the empty default and then the superclass call.
        	refreshStations();
        default:
    }
    return super.onOptionsItemSelected(item);
	}
}
