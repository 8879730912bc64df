/*
 * Sends a rating with a comment for a vehicle (kind 1) or a driver (kind 2) to the server off the
 * UI thread, and thanks the user when a reply arrives. onPreExecute cancels when there is no
 * action bar; otherwise it sets the activity's requestInFlight under the stateLock write lock and
 * checks the network. submitFeedback tries with the cached MainActivity.authToken, then refreshes
 * that shared token and retries once on a null reply. onPostExecute clears the flag.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class FeedbackSubmitTask extends AsyncTask implements DialogInterface.OnDismissListener
{
    final MainActivity activity;
    int vehicleId;
    int driverId;
    String reference;
    /**
     * Value from the dialog's rating bar, sent as is.
     */
    float rating;
    String comment;
    /**
     * 1 selects addIndicativRating and 2 selects rateDriver; any other value sends nothing.
     */
    int kind;
    /**
     * Server reply; null means no call was made or none returned a value.
     */
    String result;
    /**
     * Filled in onPreExecute from the network check; false skips every server call.
     */
    boolean permitted;

    public FeedbackSubmitTask (MainActivity mainActivity, int vehicleId, String reference, int kind, int driverId, float rating, String comment)
    {
        this.result = null;
        this.permitted = false;
        this.activity = mainActivity;
        this.vehicleId = vehicleId;
        this.reference = reference;
        this.kind = kind;
        this.driverId = driverId;
        this.rating = rating;
        this.comment = comment;
    }

    /**
     * Runs on the background thread and reports only through the result field; the return value is
     * always null.
     */
    protected Void submitFeedback (Void... voids)
    {
        if (this.permitted)
        {
            MainActivity.trackingPolicy.clearSession();
            // The first attempt is made only when a token is already cached.
            if (MainActivity.authToken != null)
            {
                if (this.kind == 1)
                {
                    this.result = MainActivity.trackingPolicy.addIndicativRating (MainActivity.authToken,
                                                                            this.driverId, this.vehicleId,
                                                                            this.reference, this.rating,
                                                                            this.comment);
                }
                else if (this.kind == 2)
                {
                    this.result = MainActivity.trackingPolicy.rateDriver (MainActivity.authToken,
                                                                                  this.driverId, this.vehicleId,
                                                                                  this.reference, this.rating,
                                                                                  this.comment);
                }
            }
            // Retry path, also taken without a cached token. A new token is fetched only for the
            // client or supervizor user types, and the same call is repeated once.
            if (this.result == null)
            {
                if (MainActivity.appSettings.userType.equals ("client"))
                {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                }
                else if (MainActivity.appSettings.userType.equals ("supervizor"))
                {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                if (this.kind == 1)
                {
                    this.result = MainActivity.trackingPolicy.addIndicativRating (MainActivity.authToken,
                                                                            this.driverId, this.vehicleId,
                                                                            this.reference, this.rating,
                                                                            this.comment);
                }
                else if (this.kind == 2)
                {
                    this.result = MainActivity.trackingPolicy.rateDriver (MainActivity.authToken,
                                                                                  this.driverId, this.vehicleId,
                                                                                  this.reference, this.rating,
                                                                                  this.comment);
                }
            }
        }

        return null;
    }

    @SuppressLint("InflateParams")
    protected void showSubmitted (Void result)
    {
        // Same action-bar check as onPreExecute, which set the flag only in that case.
        ActionBar actionBar = this.activity.getSupportActionBar();
        if (actionBar != null)
        {

            Lock writeLock;
            writeLock = this.activity.stateLock.writeLock();
            writeLock.lock();
            this.activity.requestInFlight = false;
            writeLock.unlock();

            // A null result shows nothing, so a failed submission is not reported to the user.
            if (this.result != null)
            {
                Toast.makeText (this.activity, "Mulțumim pentru feedback", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected Object doInBackground (Object... objects)
    {
        return this.submitFeedback ((Void[]) objects);
    }

    @Override
    public void onDismiss (DialogInterface arg0)
    {
        // Dismissing the dialog this task listens to cancels the task, interrupting a running
        // background step.
        this.cancel (true);
    }

    @Override
    protected void onPostExecute (Object result)
    {
        this.showSubmitted ((Void) result);
    }

    @Override
    protected void onPreExecute()
    {
        ActionBar actionBar = this.activity.getSupportActionBar();
        if (actionBar == null)
        {
            // permitted stays false, so no server call can follow.
            this.cancel (true);
        }
        else
        {
            Lock writeLock = this.activity.stateLock.writeLock();
            writeLock.lock();
            this.activity.requestInFlight = true;
            writeLock.unlock();
            // Checked on the UI thread; it decides whether submitFeedback contacts the server.
            this.permitted = DispatchClient.isNetworkAvailable (this.activity, true);
        }
    }
}
