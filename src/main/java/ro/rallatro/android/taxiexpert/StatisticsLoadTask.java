/*
 * Loads the supervisor's new-client or lost-client statistics in the background and shows them in
 * the statistics fragment's list. onPreExecute marks the fragment as loading under its write lock,
 * shows a progress action view, records whether the network is available and clears the list.
 * doInBackground fetches the rows, retrying once with a fresh supervisor token. onPostExecute
 * builds the row maps, a filterable adapter, a count dialog and the row click handler.
 * resetLoading clears the loading state both on completion and on cancellation.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

class StatisticsLoadTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener
{
	/**
	 * Stays null when the load was skipped or both attempts returned nothing.
	 */
	LocalDatabase result;
	/**
	 * Set from the network check in onPreExecute; while it is false, the background step fetches
	 * nothing.
	 */
	boolean ready;
	Date fromDate;
	Date toDate;
	int maxResults;
	boolean newClients;
	final StatisticsFragment fragment;
	
	
	public StatisticsLoadTask(StatisticsFragment fragm, boolean newclients, Date fromdate, Date todate, int maxresults)
	{
		this.ready = false;
		this.fragment = fragm;
		this.newClients = newclients;
		this.fromDate = fromdate;
		this.toDate = todate;
		// Caps the row count: 500 stays 500, while 0, a negative value or 50000 becomes 20000.
		if(maxresults > 0 && maxresults <= 20000)
			this.maxResults = maxresults;
		else
			this.maxResults = 20000;
	}

	protected Void loadStatistics(Void... c)
	{
		// Only the supervizor user type loads anything; for any other type, result stays null.
		if (this.ready && MainActivity.appSettings.userType.equals("supervizor"))
		{
			MainActivity.trackingPolicy.clearSession();
			if (MainActivity.authToken == null)
				result = null;
			else
			{
				if (newClients)
					result = MainActivity.trackingPolicy.fetchNewClientsListJson(MainActivity.authToken, fromDate, toDate, maxResults);
				else
					result = MainActivity.trackingPolicy.fetchClientsPierduti(MainActivity.authToken, fromDate, toDate, maxResults);
			}
			// A null token or a null result is retried once with a newly requested supervisor
			// token, which is also kept for later calls.
			if (result == null)
			{
				MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
				if (newClients)
					result = MainActivity.trackingPolicy.fetchNewClientsListJson(MainActivity.authToken, fromDate, toDate, maxResults);
				else
					result = MainActivity.trackingPolicy.fetchClientsPierduti(MainActivity.authToken, fromDate, toDate, maxResults);
			}
		}
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void showResults(Void c)
	{
		// The fragment may have been detached while loading; the loading flag is still cleared.
		if(this.fragment.getActivity() == null)
		{
			resetLoading();
			return;
		}
		try
		{
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			if (result != null)
			{
				for (Zone myzone : (ArrayList<Zone>) result.suspensions)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("telefon", DispatchClient.orEmpty(myzone.name));
					// New-client rows carry one count and lost-client rows carry counts before and
					// after; the map keys must match the adapter's key arrays below.
					if (newClients)
					{
						map.put("after", DispatchClient.formatInteger(myzone.maxCount));
					}
					else
					{
						map.put("before", DispatchClient.formatInteger(myzone.minCount));
						map.put("after", DispatchClient.formatInteger(myzone.maxCount));
					}
					mylist.add(map);
				}
			}
			
			FilterableMapAdapter adapter;
			if (newClients)
				adapter = new FilterableMapAdapter(this.fragment.getActivity().getApplicationContext(), mylist, R.layout.item_clienti_noi, new String[] { "telefon", "after" },
			    	new int[] { R.id.statistica_telefon, R.id.statistica_numar });
			else
				adapter = new FilterableMapAdapter(this.fragment.getActivity().getApplicationContext(), mylist, R.layout.item_clienti_pierduti, new String[] { "telefon", "before", "after" },
			    	new int[] { R.id.statistica_telefon, R.id.statistica_before, R.id.statistica_after });
			
			this.fragment.listView = (ListView) this.fragment.findView(R.id.listView_statistica);
			this.fragment.listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			if (result != null)
			{
				int totalResults = result.suspensions.size(); 
				// Example: with maxResults 20000, 150 rows give the plain message, while exactly
				// 20000 rows add the note that the app's maximum was reached.
				if (totalResults < maxResults)
					MainActivity.showInfoDialog(this.fragment.getActivity(), String.format("Au fost identificați un număr de <big><strong>%d</strong></big> clienți %s", totalResults, newClients ? "noi" : "pierduți"), null);
				else
					MainActivity.showInfoDialog(this.fragment.getActivity(), String.format("Au fost identificați un număr de <big><strong>%d</strong></big> clienți %s" +
							" (maximumul acceptat de aplicație)", totalResults, newClients ? "noi" : "pierduți"), null);
			}
			
			// The click listener reads the tapped row's phone view, which is filled from the
			// telefon key.
			this.fragment.listView.setOnItemClickListener(new ClientItemClickListener(this));
			if (MainActivity.trackingPolicy.hasError())
				Toast.makeText(this.fragment.getActivity().getApplicationContext(), MainActivity.trackingPolicy.getLastError(), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			// Any failure while building the list appears as a toast, and loading is still reset
			// after it.
			Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Eroare la încărcarea listei: " + e.toString(),	Toast.LENGTH_LONG).show();
		}
		resetLoading();
	}
	
	@Override
	protected Void doInBackground(Void... c)
	{
		return loadStatistics(c);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Closing the dialog cancels the task, so onCancelled resets the loading state and
		// onPostExecute does not run.
		this.cancel(true);
	}
	
	@Override
	protected void onCancelled()
	{
		resetLoading();
	}
	
	private void resetLoading()
	{
		// The loading flag and refresh view change under the fragment's write lock, the same lock
		// onPreExecute takes.
		Lock writeLock = this.fragment.lock.writeLock();
		writeLock.lock();
		this.fragment.loading = false;
		if (this.fragment.refreshItem != null)
			MenuItemCompat.setActionView(this.fragment.refreshItem, null);
		writeLock.unlock();
	}
	
	@Override
	protected void onPostExecute(Void c)
	{
		showResults(c);
	}
	
	@Override
	protected void onPreExecute()
	{
		// Without an activity, the task is cancelled before it touches the fragment's views.
		if( this.fragment.getActivity() == null)
		{
			this.cancel(true);
			return;
		}
		Lock writeLock = this.fragment.lock.writeLock();
		writeLock.lock();
		
		this.fragment.loading = true;
		if (this.fragment.refreshItem != null)
			MenuItemCompat.setActionView(this.fragment.refreshItem, R.layout.actionbar_progress);
		writeLock.unlock();
		
		this.ready = DispatchClient.isNetworkAvailable(this.fragment.getActivity().getApplicationContext(), true);
		this.fragment.listView = (ListView) this.fragment.findView(R.id.listView_statistica);
		// Removing the adapter empties the old list while the new data loads.
		this.fragment.listView.setAdapter(null);
	}
}
