/*
 * Registers a named location with the server through insertLocationStation and updates the
 * fragment's station views to match. The network check runs first on the UI thread. The background
 * call retries once with a freshly fetched token when the first attempt yields null. On success
 * the label shows the station name and the button is hidden; on failure both views are set gone.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;

class StationTask extends AsyncTask<Void, Void, Void>
        implements DialogInterface.OnDismissListener {
    final MapFragment owner;
    String result;

    String stationName = null;

    double latitude = 0, longitude = 0;
    boolean loadRequired = false;


    public StationTask(MapFragment owner, String stationName,
                       double latitude, double longitude) {
        this.owner = owner;
        this.stationName = stationName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected void onPreExecute() {
        // If offline, result stays null and onPostExecute takes the failure branch, setting both
        // views gone.
        loadRequired = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        if (loadRequired) {
            if (MainActivity.authToken != null) {
                result = MainActivity.trackingPolicy.insertLocationStation(
                        MainActivity.authToken, stationName, latitude, longitude);
            }
            // Covers both a missing token and a failed first call; exactly one retry follows.
            if (result == null) {
                MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                result = MainActivity.trackingPolicy.insertLocationStation(
                        MainActivity.authToken, stationName, latitude, longitude);
            }
        }
        return null;
    }

    protected void onPostExecute(Void dummy) {
        try {
            if (result != null) {
                owner.setTextViewText(R.id.textStatie, "Sta\u021bia - " + stationName);
                owner.refreshDrawableById(R.id.textStatie);
                owner.hideViewById(R.id.btnStatie);
                owner.showViewById(R.id.textStatie);
            } else {
                owner.setViewGone(R.id.textStatie);
                owner.setViewGone(R.id.btnStatie);
            }
        } catch(Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Called when the Dialog is dismissed.
     *
     * @param dialogInterface the dialog
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // After cancel(true), onPostExecute does not run, so the station views keep their current
        // state.
        cancel(true);
    }
};
