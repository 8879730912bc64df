/*
 * Sends an address chosen for a map location to the server off the UI thread and reports the
 * outcome on the map screen. onPreExecute marks the host busy under its state write lock, turns
 * the refresh menu item into a progress spinner and checks for a network connection.
 * doInBackground makes the update call only when online and retries once with a fresh supervisor
 * token. onPostExecute restores the menu item, shows a toast and, on success, repeats the host's
 * lookup of that address; a cancelled task runs onCancelled instead, which only undoes the busy
 * state.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;
import java.util.concurrent.locks.Lock;

class AssociateAddressTask extends AsyncTask<Void, Void, Void> implements
        DialogInterface.OnDismissListener
{
    final MapFragment host;
    /**
     * Non-null only after a successful update call; it stays null when offline or when both
     * attempts return null, and null selects the failure toast.
     */
    String result = null;
    /**
     * Written on the UI thread in onPreExecute and read in doInBackground; AsyncTask runs these in
     * order and makes the write visible, so no lock guards it.
     */
    boolean online = false;
    ContactInfo address;
    Double latitude, longitude;

    public AssociateAddressTask(MapFragment c, ContactInfo addr, double latitude, double longitude)
    {
        host = c;
        this.address = addr;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected Void associateAddress(Void... arg0)
    {
        // Background thread
        if (online)
        {
            MainActivity.trackingPolicy.clearSession();
            if (MainActivity.authToken != null)
                result = MainActivity.trackingPolicy.updateLocationAddress(MainActivity.authToken,
                        address, latitude, longitude);
            // Runs when the first attempt returned null or was skipped for lack of a token; the
            // freshly fetched supervisor token is also stored in the shared MainActivity.authToken
            // for later callers.
            if (result == null) // Retry
            {
                MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                result = MainActivity.trackingPolicy.updateLocationAddress(MainActivity.authToken,
                        address, latitude, longitude);
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread and does nothing once the fragment is detached. The spinner and
     * refreshBusy are reset under the same write lock onPreExecute used, before any toast is
     * shown.
     */
    protected void showAssociationResult(Void alloc)
    {
        if (host.getActivity() != null)
        {
            Lock l = host.stateWriteLock.writeLock();
            l.lock();
            try
            {
                if (host.refreshMenuItem != null)
                {
                    MenuItemCompat.setActionView(host.refreshMenuItem, null);
                    host.refreshMenuItem.setVisible(false);
                }
                host.refreshBusy = false;
            }
            finally
            {
                l.unlock();
            }
            if (result != null)
            {
                // The label is appended only when it is non-empty, e.g. name "X", kind 2 and label
                // "" use the shorter format, which ends in "X / 2".
                String prompt = !TextUtils.isEmpty(address.label)?
                        String.format(Locale.ENGLISH, "Loca\u021bia a fost asociat\u0103 adresei\n%s / %d, %s",
                            address.name, address.kind, address.label):
                        String.format(Locale.ENGLISH, "Loca\u021bia a fost asociat\u0103 adresei\n%s / %d",
                            address.name, address.kind);
                Toast.makeText(host.getActivity().getApplicationContext(), prompt,
                        Toast.LENGTH_SHORT).show();
                // Runs only on success, so the map shows the address that was just associated.
                host.lookupAddress(address.name, address.kind,
                        address.label, false);
            }
            else
            {
                Toast.makeText(host.getActivity().getApplicationContext(), "Eroare de conectare",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        return associateAddress(arg0);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Cancel this task
        this.cancel(true);
    }

    @Override
    protected void onCancelled()
    {
        // Mirrors the reset in showAssociationResult but shows no toast, so a cancelled task does
        // not leave refreshBusy set to true.
        if (host.getActivity() != null)
        {
            Lock l = host.stateWriteLock.writeLock();
            l.lock();
            try
            {
                if (host.refreshMenuItem != null)
                {
                    MenuItemCompat.setActionView(host.refreshMenuItem, null);
                    host.refreshMenuItem.setVisible(false);
                }
                host.refreshBusy = false;
            }
            finally
            {
                l.unlock();
            }
        }
    }

    // Prepare running background thread
    protected void onPreExecute()
    {
        // With no activity attached the task cancels itself: online stays false, so doInBackground
        // makes no call, and onCancelled finds no activity and changes nothing.
        if (host.getActivity() == null)
        {
            this.cancel(true);
        }
        else
        {
            Lock l = host.stateWriteLock.writeLock();
            l.lock();
            try
            {
                host.refreshBusy = true;
                if (host.refreshMenuItem != null)
                {
                    host.refreshMenuItem.setVisible(true);
                    MenuItemCompat.setActionView(host.refreshMenuItem, R.layout.actionbar_progress);
                }
            }
            finally
            {
                l.unlock();
            }
            // Checked once here; when false, doInBackground skips the server and the failure toast
            // follows.
            online = DispatchClient.isNetworkAvailable(
                    host.getActivity().getApplicationContext(), true);
        }
    }

    // Called when background thread finishes
    protected void onPostExecute(Void arg0)
    {
        showAssociationResult(arg0);
    }
}
