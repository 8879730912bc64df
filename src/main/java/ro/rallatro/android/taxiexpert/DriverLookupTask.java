/*
 * Looks up the driver assigned to a taxi and shows the outcome on the map fragment. onPreExecute
 * records whether the network is up. The background step asks trackingPolicy for the driver with
 * the current authToken; when that yields nothing, it regenerates the token for the user's role
 * and asks once more. On the UI thread a found driver goes to updateDriverInfo with the verbose
 * flag, and otherwise a toast says there is no driver in the car.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

class DriverLookupTask extends AsyncTask implements DialogInterface.OnDismissListener {
    final MapFragment mapFragment;
    int taxiId = -1;
    boolean verbose = false;
    /**
     * Filled by the background query and read by showResult; null means no driver was found or the
     * network was down.
     */
    LocalDatabase driver = null;
    boolean connected = false;
    
    public DriverLookupTask(MapFragment mapFragment, int taxiId, short verbose) {
        this.mapFragment = mapFragment;
        this.taxiId = taxiId;
        // Only the value 1 turns verbose on; any other short, including 0, leaves it off.
        this.verbose = (verbose == 1);
    }

    protected void onPreExecute() {
        connected = DispatchClient.isNetworkAvailable(mapFragment.getActivity().getApplicationContext(), true);
    }

    protected Void queryDriver(Void... params) {
        if (connected) {
            if (null != MainActivity.authToken) {
                driver = MainActivity.trackingPolicy.fetchDriverInfo(
                        MainActivity.authToken,
                        MainActivity.appSettings.userType,
                        taxiId);
            }
            // A null answer is taken as a stale or missing token; for an unrecognised role the
            // token is left as it is and the query simply repeats.
            if (null == driver) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                }
                else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                }
                else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }

                driver = MainActivity.trackingPolicy.fetchDriverInfo(
                        MainActivity.authToken,
                        MainActivity.appSettings.userType,
                        taxiId);
            }
        }
        return null;
    }

    protected void showResult(Void result) {
        // invoked on the UI thread
        try {
            if (driver != null) {
                mapFragment.updateDriverInfo(driver, verbose);
            }
            else {
                Toast.makeText(mapFragment.getActivity().getApplicationContext(),
                        "La mașină nu se află momentan nici un șofer", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void onDismiss(DialogInterface dialog) {
        // AsyncTask is no longer necessary
        cancel(true);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return queryDriver();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Void) result);
    }
}
