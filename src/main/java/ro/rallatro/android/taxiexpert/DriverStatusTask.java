/*
 * Sends a 0/1 status value to the server through updateFreeIndicativ off the UI thread and, on
 * success, recolours the two status buttons to match. onPreExecute checks the network,
 * doInBackground makes the call and retries once with a new token, and onPostExecute repaints the
 * buttons only when a non-null response came back. Dismissing a dialog that has this task as its
 * listener cancels the task.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Button;

class DriverStatusTask extends AsyncTask<Void, Void, Void>
        implements DialogInterface.OnDismissListener {
    final MapFragment owner;
    String status = null;
    boolean loadRequired = false;
    /**
     * Only 1 is sent to the server as 1; every other value is sent as 0.
     */
    int state;


    public DriverStatusTask(MapFragment owner, int userStatus) {
        this. owner = owner;
        this.state = userStatus;
    }

    protected void onPreExecute() {
        // Evaluated on the UI thread before the background step; if false, doInBackground makes no
        // call, status stays null and the buttons are left unchanged.
        loadRequired = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        if (loadRequired) {
            if (MainActivity.authToken != null) {
                status = MainActivity.trackingPolicy.updateFreeIndicativ(
                        MainActivity.authToken, (state == 1) ? 1 : 0);
            }
            // Null covers both a missing token and a failed first call; a fresh token is fetched
            // and the update is tried exactly once more.
            if (status == null) {
                MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                status = MainActivity.trackingPolicy.updateFreeIndicativ(
                        MainActivity.authToken, (state == 1) ? 1 : 0);
            }
        }
        return null;
    }

    protected void onPostExecute(Void dummy) {
        try {
            if (status != null) {
                try {
                    Button liberButton = (Button)owner.rootView.findViewById(R.id.btnLiber);
                    Button occupiedButton = (Button)owner.rootView.findViewById(R.id.btnOcupat);
                    // State 0 gives the second button the red background; any other state gives
                    // the first button the green one, and the other button gets the neutral
                    // background.
                    if (state == 0) {
                        liberButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.btn_map));
                        occupiedButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.btn_red));
                    } else {
                        liberButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.btn_green));
                        occupiedButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.btn_map));
                    }
                    liberButton.refreshDrawableState();
                    occupiedButton.refreshDrawableState();
                } catch (Exception e2) {
                    System.out.println(e2.toString());
                }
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
        // After cancel(true), AsyncTask does not run onPostExecute, so the buttons are not touched
        // once the dialog has closed.
        cancel(true);
    }
};
