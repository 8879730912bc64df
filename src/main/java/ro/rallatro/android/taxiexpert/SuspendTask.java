/*
 * Asks the server to change a callsign's suspension for a number of hours and reports the result
 * by toast; the success message differs when hours is 0. onPreExecute sets the host's suspending
 * flag under suspendLock and checks for a network connection. doInBackground calls the server with
 * the current token and retries once with a fresh supervisor token. onPostExecute shows the
 * outcome and clears the flag, while cancelling, including by dismissing the attached dialog,
 * clears it through onCancelled.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class SuspendTask extends AsyncTask<Void, Void, Void> implements
        DialogInterface.OnDismissListener
{
    final MapFragment host;
    /**
     * A positive value means success; null, zero and negative values all give the failure toast.
     */
    Integer result = null;
    /**
     * -1 marks an unset value, but the constructor always overwrites both fields.
     */
    int callsign = -1, hours = -1;
    String reason;
    boolean online = false;

    public SuspendTask(MapFragment c, int callsign, int hours, String reason)
    {
        host = c;
        this.callsign = callsign;
        this.hours = hours;
        this.reason = reason;
    }

    protected Void suspendCallsign(Void... arg0)
    {
        if (online)
        {
            MainActivity.trackingPolicy.clearSession();
            result = null;
            try
            {
                if (MainActivity.authToken != null)
                    result = MainActivity.trackingPolicy.suspendIndicativ(MainActivity.authToken,
                            callsign, hours, reason);
                // Any exception leaves result null: a throwing first call assigns nothing, and the
                // retry path runs only when result is already null.
                if (result == null)
                {
                    // Retry
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                    result = MainActivity.trackingPolicy.suspendIndicativ(MainActivity.authToken,
                            callsign, hours, reason);
                }
            }
            catch (Exception ex)
            {
                System.out.println(ex.toString());
            }
        }
        return null;
    }

    protected void showSuspendResult(Void alloc)
    {
        if (host.getActivity() != null)
        {
            // e.g. result 1 with hours 0 picks the first message, result 1 with hours 8 the
            // second, and result 0 the failure message.
            if ((result != null) && (result > 0))
            {
                Toast.makeText(host.getActivity(), (hours == 0?
                            String.format("Indicativului %d i-a fost anulat\u0103 suspendarea", callsign):
                            String.format("Indicativul %d a fost suspendat %d ore", callsign, hours)),
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(host.getActivity(),
                        String.format("Suspendarea indicativului %d a e\u0219uat", callsign),
                        Toast.LENGTH_LONG).show();
            }
            // Cleared after the toast, and only while the fragment is attached.
            Lock l = host.suspendLock.writeLock();
            l.lock();
            try
            {
                host.suspending = false;
            }
            finally
            {
                l.unlock();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        return suspendCallsign(arg0);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Cancel this task
        this.cancel(true);
    }

    @Override
    protected void onCancelled(Void arg0)
    {
        // Unlike showSuspendResult, this clears the flag without checking for an attached
        // activity.
        Lock l = host.suspendLock.writeLock();
        l.lock();
        try
        {
            host.suspending = false;
        }
        finally
        {
            l.unlock();
        }
    }

    // Prepare running background thread
    protected void onPreExecute()
    {
        // Cancelling before execution means onPostExecute is not called, so no toast appears and
        // onCancelled clears the suspending flag.
        if (host.getActivity() == null)
        {
            this.cancel(true);
        }
        else
        {
            Lock l = host.suspendLock.writeLock();
            l.lock();
            try
            {
                host.suspending = true;
            }
            finally
            {
                l.unlock();
            }
            // When false, doInBackground skips the server, result stays null and the failure toast
            // is shown.
            online = DispatchClient.isNetworkAvailable(
                    host.getActivity().getApplicationContext(), true);
        }
    }

    // Called when background thread finishes
    protected void onPostExecute(Void arg0)
    {
        showSuspendResult(arg0);
    }
}
