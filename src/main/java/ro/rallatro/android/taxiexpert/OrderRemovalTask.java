/*
 * Deletes an entry on the server through deleteLocationStation, then brings the fragment's local
 * state in line with the outcome. onPreExecute sets the fragment's busy flag under its state write
 * lock and shows a progress view in the refresh menu item. doInBackground makes the call and
 * retries once with a newly fetched supervisor token. onPostExecute then either tells the
 * supervisor fragment to mark a list position, removes a vehicle's map marker and job entry, or
 * starts a new search. onPostExecute and onCancelled both undo the busy state in the same way.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

class OrderRemovalTask extends AsyncTask<Void, Void, Void>
    implements DialogInterface.OnDismissListener {
    final MapFragment owner;
    String result = null;
    /**
     * A value of -1 means no list position; the vehicle constructor leaves it at -1, which sends
     * onPostExecute down the marker or search path.
     */
    int position = -1;
    String orderTag = null;
    Integer type = -1;
    String markerId = null;
    boolean connected = false;


    /**
     * Used for list rows: type stays -1 and markerId is empty, so onPostExecute never takes the
     * marker branch and goes by position instead.
     */
    public OrderRemovalTask(MapFragment owner, String orderTag,
                            int positionToRemove) {
        this.owner = owner;
        this.type = -1;
        this.orderTag = orderTag;
        this.markerId = "";
        this.position = positionToRemove;
    }

    public OrderRemovalTask(MapFragment owner, Vehicle vehicle) {
        this.owner = owner;
        // With a null vehicle, type stays -1 and orderTag and markerId stay null, and the server
        // call is made with those values.
        if (vehicle != null) {
            this.type = vehicle.vehicleId;
            this.orderTag = vehicle.driverName;
            this.markerId = vehicle.label;
        }
    }

    protected void onPreExecute() {
        // Without an activity there is no context for the network check, so the task cancels
        // itself before it touches the busy flag.
        if (owner.getActivity() == null) {
            cancel(true);
            return;
        }
        Lock lock = owner.stateWriteLock.writeLock();
        lock.lock();
        owner.refreshBusy = true;
            if (owner.refreshMenuItem != null) {
                owner.refreshMenuItem.setVisible(true);
                MenuItemCompat.setActionView(owner.refreshMenuItem, R.layout.actionbar_progress);
            }
        lock.unlock();

        // If false, doInBackground skips the server, result stays null, and onPostExecute treats
        // that as a failure and answers with a new search.
        connected = DispatchClient.isNetworkAvailable(owner.getActivity().getApplicationContext(), true);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        if (connected) {
            MainActivity.trackingPolicy.clearSession();
            if (MainActivity.authToken != null) {
                result = MainActivity.trackingPolicy.deleteLocationStation(MainActivity.authToken, type, orderTag);
            }
            // Null means either no token or a failed first call; one retry follows with a fresh
            // supervisor token.
            if (result == null) {
                MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                result = MainActivity.trackingPolicy.deleteLocationStation(MainActivity.authToken, type, orderTag);
            }
        }
        return null;
    }

    protected void onPostExecute(Void da) {
        if (owner.getActivity() == null) {
            return;
        }
        if (result != null) {
            Vehicle removed = owner.orderMarkers.get(markerId);
            // An empty markerId, or one that has no entry in orderMarkers, means the entry came
            // from a list row rather than a map marker.
            if (TextUtils.isEmpty(markerId) || removed == null) {
                if (position != -1) {
                    // Only for a supervisor user is the stations-tab fragment updated; for other
                    // user types, a request with a position gets no further update.
                    if (MainActivity.appSettings.userType.equals("supervizor")) {
                        if (owner.getActivity() != null) {
                            SupervisorFragment fragment = (SupervisorFragment) owner.getActivity().getSupportFragmentManager().
                                    findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.stationsTabIndex));
                            if (fragment != null) {
                                fragment.markValidated(orderTag, position);
                            }
                        }
                    }
                } else {
                    owner.startSearch(orderTag);
                }
            } else {
                // The overlay is removed only when the stored marker's id still matches markerId.
                if (removed.marker != null && removed.marker.getId().equals(markerId)){
                    //remove from display
                    removed.visible = false;
                    owner.mapView.getOverlays().remove(removed.marker);
                }
                owner.orderMarkers.remove(markerId);
                if (owner.currentState != null &&
                        owner.currentState.jobs != null) {
                    int i = 0;
                    // Finds the vehicle by identity, not equality, and starts the search only if
                    // it was found; the break stops the loop right after the list has been
                    // modified.
                    for (Vehicle driver : (ArrayList<Vehicle>) owner.currentState.jobs) {
                        if (driver == removed) {
                            owner.currentState.jobs.remove(i);
                            owner.startSearch(orderTag);
                            break;
                        }
                        i++;
                    }
                }
            }
        } else {
            owner.startSearch(orderTag);
        }

        // Taken under the same write lock as in onPreExecute, so the busy flag and the menu item
        // change together.
        Lock lock = owner.stateWriteLock.writeLock();
        lock.lock();
        if (owner.refreshMenuItem != null) {
            MenuItemCompat.setActionView(owner.refreshMenuItem, null);
            owner.refreshMenuItem.setVisible(false);
        }
        owner.refreshBusy = false;
        lock.unlock();
    }

    /**
     * Runs instead of onPostExecute after cancel(true), so the busy flag and the progress view are
     * reset here as well.
     */
    @Override
    protected void onCancelled() {
        Lock lock = owner.stateWriteLock.writeLock();
        lock.lock();
        if (owner.refreshMenuItem != null) {
            MenuItemCompat.setActionView(owner.refreshMenuItem, null);
            owner.refreshMenuItem.setVisible(false);
        }
        owner.refreshBusy = false;
        lock.unlock();
    }

    /**
     * Called when the Dialog is dismissed.
     *
     * @param dialogInterface the dialog
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        cancel(true);
    }
}
