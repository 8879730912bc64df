/*
 * Unblocks one client's phone number in the background for BlockedClientsFragment. onPreExecute
 * sets the shared loading flag and checks the network. doInBackground sends the request with the
 * stored token and retries once. onPostExecute clears the flag, reports the outcome in a toast
 * and, on success, reloads the list through loadClients.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class UnblockClientTask extends
    AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener
{
  final BlockedClientsFragment fragment;

  /**
   * The server reply. Null means the request failed or never ran, and any non-null value is
   * treated as success.
   */
  Integer result = null;
  boolean connected = false;
  String phone;

  public UnblockClientTask(BlockedClientsFragment fragment, String phone)
  {
    this.fragment = fragment;
    this.phone = phone;
  }

  protected Void unblockClient(Void... voids)
  {
    if (connected == true)
    {
      MainActivity.trackingPolicy.clearSession();

      // Send the request for this client to the server
      if (MainActivity.authToken != null)
      {
        result = MainActivity.trackingPolicy.setClientBlocked(MainActivity.authToken, phone, (short) 0,
            null);
      }
      // After a null reply, a new token is fetched only for supervisors; other users retry with
      // the same token.
      if (result == null)
      {
        // Get a new token (supervisor only) and try again
        if (MainActivity.appSettings.userType.equals("supervizor"))
        {
          MainActivity.authToken = MainActivity.trackingPolicy
              .getSupervizorToken();
        }
        result = MainActivity.trackingPolicy.setClientBlocked(MainActivity.authToken, phone, (short) 0,
            null);
      }
    }
    return null;
  }

  @SuppressLint("InflateParams")
  protected void showResult(Void result)
  {
    if (fragment.getActivity() != null)
    {
      Lock writeLock = fragment.lock.writeLock();
      writeLock.lock();
      // Cleared before loadClients below; otherwise the loading check would refuse that reload.
      fragment.loading = false;
      writeLock.unlock();

      if (this.result != null)
      {
        Toast
            .makeText(
                fragment.getActivity().getApplicationContext(),
                String.format(
                    "Clientul cu numărul de telefon %s a fost deblocat cu succes",
                    phone), Toast.LENGTH_LONG)
            .show();
        // Reloads from the server so the list reflects the unblock.
        fragment.loadClients();
      }
      else
      {
        Toast
            .makeText(
                fragment.getActivity().getApplicationContext(),
                String.format(
                    "Clientul cu numărul de telefon %s nu a putut fi deblocat",
                    phone), Toast.LENGTH_LONG)
            .show();
      }
    }
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    return unblockClient(params);
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.cancel(true);
  }

  @Override
  protected void onPostExecute(Void result)
  {
    showResult(result);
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
      // Shared with LoadBlockedClientsTask, so no load or other unblock starts until showResult
      // clears it.
      fragment.loading = true;
      writeLock.unlock();

      // See if the network is available
      connected = DispatchClient.isNetworkAvailable(
          fragment.getActivity().getApplicationContext(), true);
    }
  }
}
