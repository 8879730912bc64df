/*
 * Fetches whether a vehicle (target 1) or a driver (target 2) is currently marked favourite or
 * bad, then shows the rating dialog with the two boxes preset from that answer. onPreExecute sets
 * requestInFlight under the stateLock write lock and checks the network. fetchRating queries with
 * the cached MainActivity.authToken and retries once with a refreshed token. onPostExecute clears
 * the flag and builds the dialog, whose listeners read this task's vehicleId, comment, target and
 * indicator.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class RatingTask extends AsyncTask implements DialogInterface.OnDismissListener
{
    final MainActivity activity;
    /**
     * 1 queries and titles the dialog for a taxi, 2 for a driver; other values make no server
     * call.
     */
    int target;
    /**
     * Sent to the status lookup and shown in the taxi title; 0 also silences the connection-error
     * toast.
     */
    int indicator;
    /**
     * Status from the server: 1 favourite, -1 bad, any other value neither; null means no answer.
     */
    Integer result;
    boolean permitted;
    int vehicleId;
    String comment;

    public RatingTask (MainActivity mainActivity, int vehicleId, String comment, int kind, int indicatorVal)
    {
        result = null;
        permitted = false;
        activity = mainActivity;
        this.vehicleId = vehicleId;
        this.comment = comment;
        target = kind;
        indicator = indicatorVal;
    }

    /**
     * Reports only through the result field; the Void return is always null.
     */
    protected Void fetchRating (Void... voids)
    {
        if (permitted)
        {
            MainActivity.trackingPolicy.clearSession();
            if (MainActivity.authToken != null)
            {
                if (target == 1)
                {
                    result = MainActivity.trackingPolicy.fetchFavoriteIndicativStatus (MainActivity.authToken, comment, indicator);
                }// end if (target==1)
                else if (target == 2)
                {
                    result = MainActivity.trackingPolicy.fetchFavoriteDriverStatus (MainActivity.authToken, comment, indicator);
                }// end else if (target==2)
            }// end if (MainActivity.authToken!=null)
            // Also reached when no token was cached. The token is refreshed only for the client or
            // supervizor user types before the single retry.
            if (result == null)
            {
                if (MainActivity.appSettings.userType.equals ("client"))
                {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                }// end if (MainActivity.appSettings.userType.equals("client"))
                else if (MainActivity.appSettings.userType.equals ("supervizor"))
                {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }// end else if (MainActivity.appSettings.userType.equals("supervizor"))
                if (target == 1)
                {
                    result = MainActivity.trackingPolicy.fetchFavoriteIndicativStatus (MainActivity.authToken, comment, indicator);
                }// end if (target==1)
                else if (target == 2)
                {
                    result = MainActivity.trackingPolicy.fetchFavoriteDriverStatus (MainActivity.authToken, comment, indicator);
                }// end else if (target==2)
            }// end (1 retry) if (result==null)
        }// end if (permitted)
        return null;
    }// end fetchRating

    @SuppressLint("InflateParams")
    protected void showRatingDialog (Void result)
    {
        ActionBar actionBar;
        TextView titleView;
        CheckBox badBox;
        CheckBox favBox;
        EditText feedbackField;
        Lock readLock;

        actionBar = activity.getSupportActionBar();
        if (actionBar != null)
        {
            // Takes the write lock, the same one every writer of requestInFlight in these tasks
            // uses.
            readLock = activity.stateLock.writeLock();
            readLock.lock();
            activity.requestInFlight = false;
            readLock.unlock();
            try
            {
                if (this.result == null)
                {
                    // With indicator 0 a failed lookup passes silently; any other indicator shows
                    // a short error toast.
                    if (indicator != 0)
                    {
                        Toast.makeText (activity.getApplicationContext(), "Eroare de conectare", Toast.LENGTH_SHORT).show();
                    }// end if (indicator!=0)
                }// end if (this.result==null)
                else
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder (activity);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Inflated without a parent because the dialog takes it as its title; the lint
                    // warning for this is suppressed on the method.
                    View titleLayout = inflater.inflate (R.layout.dialog_title_rating, null);
                    dialogBuilder.setCustomTitle (titleLayout);
                    titleView = (TextView) titleLayout.findViewById (R.id.titlu);
                    if (target == 1)
                    {
                        // Example: indicator 42 gives a three-line title ending in "(indicativ
                        // 42)".
                        titleView.setText (String.format ("Caracterizare\nmașină de taxi\n(indicativ %d)", indicator));
                    }// end if (target==1)
                    else if (target == 2)
                    {
                        titleView.setText (String.format ("Caracterizare\nșofer de taxi"));
                    }// end else if (target==2)
                    badBox = (CheckBox) titleLayout.findViewById (R.id.checkBox_bad);
                    favBox = (CheckBox) titleLayout.findViewById (R.id.checkBox_fav);
                    // The null case went to the other branch, so unboxing here never meets null.
                    // The boxes are preset before any listener is attached, so these calls submit
                    // nothing.
                    if (this.result == 1)
                    {
                        badBox.setChecked (false);
                        favBox.setChecked (true);
                    }// end if (this.result==1)
                    else if (this.result == -1)
                    {
                        badBox.setChecked (true);
                        favBox.setChecked (false);
                    }// end if (this.result==-1)
                    else
                    {
                        badBox.setChecked (false);
                        favBox.setChecked (false);
                    }// end else
                    // FavCheckedListener goes on the bad box and BadCheckedListener on the
                    // favourite box. Each clears the other box when its own is ticked, so at most
                    // one stays checked.
                    CompoundButton.OnCheckedChangeListener favListener = new FavCheckedListener (this, favBox, badBox);
                    badBox.setOnCheckedChangeListener (favListener);

                    CompoundButton.OnCheckedChangeListener badListener = new BadCheckedListener (this, badBox, favBox);
                    favBox.setOnCheckedChangeListener (badListener);

                    // This body view holds the rating bar and the comment field that
                    // SubmitRatingListener reads when "Trimite" is pressed.
                    View contentView = inflater.inflate (R.layout.dialog_rating, null);
                    dialogBuilder.setView (contentView);
                    dialogBuilder.setPositiveButton ("Trimite", new SubmitRatingListener (this, contentView));
                    dialogBuilder.setNegativeButton ("Renunță", new CancelRatingListener (this));

                    AlertDialog ratingDialog = dialogBuilder.create();
                    // A touch outside does not close the dialog, but the Back key does.
                    ratingDialog.setCanceledOnTouchOutside (false);
                    ratingDialog.setCancelable (true);
                    feedbackField = (EditText) contentView.findViewById (R.id.feedback);
                    ratingDialog.show();
                    MainActivity.applyDialogStyle (activity, ratingDialog);
                }// end else (this.result!=null)
            }// end try
            catch (Exception e)
            {
                Toast.makeText (activity, "Eroare de conectare", Toast.LENGTH_LONG).show();
            }// end catch
        }// end if (actionBar!=null)
    }// end showRatingDialog

    @Override
    protected Object doInBackground (Object... objects)
    {
        // Ignores the execute arguments.
        return fetchRating();
    }

    @Override
    public void onDismiss (DialogInterface arg0)
    {
        this.cancel (true);
    }

    @Override
    protected void onPostExecute (Object result)
    {
        showRatingDialog ((Void) result);
    }

    @Override
    protected void onPreExecute()
    {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
        {
            // Without an action bar permitted stays false, so no lookup and no dialog can follow.
            cancel (true);
        }// end if (actionBar==null)
        else
        {
            Lock writeLock = activity.stateLock.writeLock();
            writeLock.lock();
            activity.requestInFlight = true;
            writeLock.unlock();
            // Checked on the UI thread; it decides whether fetchRating contacts the server.
            permitted = DispatchClient.isNetworkAvailable (activity.getApplicationContext(), true);
        }// end else (actionBar!=null)
    }
}
