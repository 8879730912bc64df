/*
 * Loads the blocked-client list in the background for BlockedClientsFragment. onPreExecute marks
 * the fragment as loading, shows the progress item, checks the network and empties the list.
 * doInBackground fetches the data with the stored token and retries once with a new supervisor
 * token. onPostExecute turns each record into a row map, installs a new adapter and click
 * listener, and clears the loading state. The fragment's loading flag and lock are shared with
 * UnblockClientTask.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

class LoadBlockedClientsTask extends
    AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener
{
  final BlockedClientsFragment fragment;

  /**
   * The fetch result. It stays null when offline, for a non-supervisor, or when both attempts
   * fail, and in each of those cases the list shown is empty.
   */
  LocalDatabase clients;
  /**
   * Set on the UI thread in onPreExecute and read in doInBackground.
   */
  boolean connected = false;

  public LoadBlockedClientsTask(BlockedClientsFragment fragment)
  {
    this.fragment = fragment;
  }

  protected Void fetchClients(Void... voids)
  {
    // Only the "supervizor" user type fetches; any other type leaves clients null and the list
    // empty.
    if (connected == true
        && MainActivity.appSettings.userType.equals("supervizor"))
    {
      MainActivity.trackingPolicy.clearSession();

      // Connect to the server and fetch the blocked clients
      if (MainActivity.authToken != null)
      {
        clients = MainActivity.trackingPolicy
            .fetchBlockedClients(MainActivity.authToken);
      }
      else
      {
        clients = null;
      }
      // A null result, from a missing token or a failed request, leads to one retry with a fresh
      // supervisor token. That token is also stored in MainActivity.authToken for later calls.
      if (clients == null)
      {
        // Get a new token and try again
        MainActivity.authToken = MainActivity.trackingPolicy
            .getSupervizorToken();
        clients = MainActivity.trackingPolicy
            .fetchBlockedClients(MainActivity.authToken);
      }
    }
    return null;
  }

  protected void showClients(Void result)
  {
    // Nothing is touched once the fragment has been detached, since its views and context are
    // gone.
    if (fragment.getActivity() != null)
    {
      try
      {
        Map<String, String> item;
        // Each record becomes one map: title as phone, text as email, origin as date/time and
        // destination as reason, each passed through DispatchClient.orEmpty.
        ArrayList<Map<String, String>> clientList = new ArrayList<Map<String, String>>();
        if (clients != null)
        {
          // notices is cast without a check. A non-RideData element throws ClassCastException,
          // which the catch below turns into a toast.
          for (RideData client : (ArrayList<RideData>) clients.notices)
          {
            item = new HashMap<String, String>();
            item.put(BlockedClientsFragment.KEY_PHONE,
                DispatchClient.orEmpty(client.title));
            item.put(BlockedClientsFragment.KEY_EMAIL,
                DispatchClient.orEmpty(client.text));
            item.put(BlockedClientsFragment.KEY_DATETIME,
                DispatchClient.orEmpty(client.origin));
            item.put(BlockedClientsFragment.KEY_REASON,
                DispatchClient.orEmpty(client.destination));
            clientList.add(item);
          }
        }

        // Show the list of values
        fragment.adapter = new FilterableMapAdapter(
            fragment.getActivity().getApplicationContext(),
            clientList, R.layout.item_client_blocat,
            new String[] { BlockedClientsFragment.KEY_PHONE,
                BlockedClientsFragment.KEY_DATETIME,
                BlockedClientsFragment.KEY_REASON }, new int[] {
                R.id.telefon, R.id.dataora, R.id.motiv });
        fragment.listView = (ColorFadeListView) fragment.findView(R.id.listView_clienti_blocati);
        // A fresh adapter replaces the old one on every load, so the search view always filters
        // the latest data.
        fragment.listView.setAdapter(fragment.adapter);
        fragment.listView.setTextFilterEnabled(true);
        fragment.adapter.notifyDataSetChanged();

        // Handle list item clicks
        fragment.listView.setOnItemClickListener(new BlockedClientItemClickListener(this));

        // If there's any error, show it
        if (MainActivity.trackingPolicy.hasError())
        {
          Toast.makeText(
              fragment.getActivity().getApplicationContext(),
              MainActivity.trackingPolicy.getLastError(),
              Toast.LENGTH_SHORT).show();
        }
      }
      catch (Exception e)
      {
        // Any exception while building the list is shown as a long toast, and the loading state is
        // still cleared below.
        Toast
            .makeText(fragment.getActivity().getApplicationContext(),
                "Eroare la încărcarea listei: " + e.toString(),
                Toast.LENGTH_LONG).show();
      }

      // This runs whether or not the list was built, so a later refresh or unblock is allowed
      // again.
      Lock writeLock = fragment.lock.writeLock();
      writeLock.lock();
      fragment.loading = false;
      if (fragment.refreshMenuItem != null)
      {
        MenuItemCompat.setActionView(fragment.refreshMenuItem, null);
      }
      writeLock.unlock();
    }
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    return fetchClients(params);
  }

  /**
   * Dismissing a dialog that has this listener cancels the task. A cancelled AsyncTask calls
   * onCancelled instead of onPostExecute, so showClients doesn't run.
   */
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.cancel(true);
  }

  @Override
  protected void onPostExecute(Void result)
  {
    showClients(result);
  }

  @Override
  protected void onPreExecute()
  {
    // If there is no fragment activity, cancel the task
    if (fragment.getActivity() == null)
    {
      this.cancel(true);
    }
    // Mark that we're currently loading
    else
    {
      Lock writeLock = fragment.lock.writeLock();
      writeLock.lock();
      // Set before the fetch starts, so loadClients and confirmUnblock refuse new requests until
      // showClients clears it.
      fragment.loading = true;
      if (fragment.refreshMenuItem != null)
      {
        MenuItemCompat.setActionView(fragment.refreshMenuItem,
            R.layout.actionbar_progress);
      }
      writeLock.unlock();

      // See if the network is available
      connected = DispatchClient.isNetworkAvailable(
          fragment.getActivity().getApplicationContext(), true);

      // Clear the list
      fragment.listView = (ColorFadeListView) fragment.findView(R.id.listView_clienti_blocati);
      // Removing the adapter empties the list view until showClients installs the new one.
      fragment.listView.setAdapter(null);
    }
  }
}
