/*
 * Sends a favourite or bad mark for a vehicle (kind 1) or a driver (kind 2) to the server off the
 * UI thread, then sets the two check boxes to match. onPreExecute cancels when the activity has no
 * action bar; otherwise it sets the activity's requestInFlight under the stateLock write lock and
 * records whether the network is up. fetchCheckState calls the server with the shared static
 * MainActivity.authToken, then refreshes that token and retries once when the reply is null.
 * onPostExecute or onCancelled clears requestInFlight again.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class CheckboxUpdateTask extends AsyncTask implements DialogInterface.OnDismissListener
{
    final MainActivity activity;
    int vehicleId;
    /**
     * 1 selects addIndicativFavorite and 2 selects addDriverFavorite; any other value sends
     * nothing and leaves result null.
     */
    int kind;
    /**
     * Server reply. It stays null when no call was made or none returned a value, and then the
     * boxes are left as they are.
     */
    String result;
    CheckBox badBox;
    CheckBox favBox;
    String comment;
    /**
     * 1 ticks favourite, -1 ticks bad, and any other value clears both boxes after a successful
     * call.
     */
    short rating;
    /**
     * Filled in onPreExecute from the network check; false makes fetchCheckState skip every server
     * call.
     */
    boolean permitted;

    public CheckboxUpdateTask (MainActivity mainActivity, CheckBox badBox, CheckBox favBox, String comment, int kind, int vehicleId, short rating)
    {
        this.result = null;
        this.permitted = false;
        this.activity = mainActivity;
        this.badBox = badBox;
        this.favBox = favBox;
        this.comment = comment;
        this.kind = kind;
        this.vehicleId = vehicleId;
        this.rating = rating;
    }

    /**
     * Runs on the background thread and reports only through the result field, so its return value
     * is always null.
     */
    protected Void fetchCheckState (Void... voids)
    {
        if (this.permitted)
        {
            MainActivity.trackingPolicy.clearSession();
            // The first attempt uses the cached token, and only when one exists.
            if (MainActivity.authToken != null)
            {
                if (this.kind == 1)
                {
                    this.result = MainActivity.trackingPolicy.addIndicativFavorite (MainActivity.authToken,
                                                                                    this.comment,
                                                                                    this.vehicleId,
                                                                                    this.rating);
                }
                else if (this.kind == 2)
                {
                    this.result = MainActivity.trackingPolicy.addDriverFavorite (MainActivity.authToken, this.comment,
                                                                                 this.vehicleId, this.rating);
                }
            }
            // Retry path, also taken when no token was cached. A new token is fetched for the
            // client or supervizor user types; for any other type the old token is reused.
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
                    this.result = MainActivity.trackingPolicy.addIndicativFavorite (MainActivity.authToken,
                                                                                    this.comment, this.vehicleId,
                                                                                    this.rating);
                }
                else if (this.kind == 2)
                {
                    this.result = MainActivity.trackingPolicy.addDriverFavorite (MainActivity.authToken,
                                                                                 this.comment, this.vehicleId,
                                                                                 this.rating);
                }
            }
        }

        return null;
    }

    @SuppressLint("InflateParams")
    protected void applyCheckState (Void result)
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

            try
            {
                // A null result changes nothing and shows no message.
                if (this.result != null)
                {
                    if (this.rating == 1)
                    {
                        this.badBox.setChecked (false);
                        this.favBox.setChecked (true);
                    }
                    else if (this.rating == -1)
                    {
                        this.badBox.setChecked (true);
                        this.favBox.setChecked (false);
                    }
                    else
                    {
                        this.badBox.setChecked (false);
                        this.favBox.setChecked (false);
                    }
                }
            }
            catch (Exception exception)
            {
                Toast.makeText (this.activity, "Eroare de conectare", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected Object doInBackground (Object... objects)
    {
        // Ignores the arguments passed to execute and calls fetchCheckState with none.
        return this.fetchCheckState ();
    }

    @Override
    public void onDismiss (DialogInterface arg0)
    {
        // Dismissing the dialog this task listens to cancels the task; true lets a running
        // background step be interrupted.
        this.cancel (true);
    }

    @Override
    protected void onCancelled()
    {
        // After a cancel, onCancelled runs instead of onPostExecute, so the in-flight mark is
        // cleared here as well.
        if (this.activity.getSupportActionBar() != null)
        {
            Lock writeLock = this.activity.stateLock.writeLock();
            writeLock.lock();
            this.activity.requestInFlight = false;
            writeLock.unlock();
        }
    }

    @Override
    protected void onPostExecute (Object result)
    {
        this.applyCheckState ((Void) result);
    }

    @Override
    protected void onPreExecute()
    {
        ActionBar actionBar = this.activity.getSupportActionBar();
        if (actionBar == null)
        {
            // permitted stays false here, so no server call is made even if the background step
            // runs.
            this.cancel (true);
        }
        else
        {
            Lock writeLock = this.activity.stateLock.writeLock();
            writeLock.lock();
            // Marks a request as in flight; the post-execute or cancel step clears it.
            this.activity.requestInFlight = true;
            writeLock.unlock();

            // Evaluated on the UI thread before the background step; it decides whether
            // fetchCheckState contacts the server at all.
            this.permitted = DispatchClient.isNetworkAvailable (this.activity, true);
        }
    }
}
