/*
 * Confirmation handler that removes any drawn route for a task from the map, then starts an
 * OrderRouteTask for that task. Under the fragment's write lock it removes the polyline and marker
 * overlays of matching entries in orderRouteOverlays and drops those entries. After releasing the
 * lock it launches the task with values[index] and the last reported location. The index is the
 * option picked in OrderConfirmClickListener, and the fragment is reached through that parent.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.locks.Lock;

class OrderSendClickListener implements DialogInterface.OnClickListener {

    final OrderConfirmClickListener parent;

    private final int index;

    private final int taskId;

    private final int[] values;

    OrderSendClickListener(OrderConfirmClickListener parent, int taskId, int[] values, int index) {
        this.parent = parent;
        this.taskId = taskId;
        this.values = values;
        this.index = index;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Lock wl = parent.fragment.stateWriteLock.writeLock();
        wl.lock();
        // Walking from the end keeps the positions of unvisited entries valid while matching
        // entries are removed inside the loop.
        for (int i = parent.fragment.orderRouteOverlays.size() - 1; i >= 0; i--) {
            Integer key = parent.fragment.orderRouteOverlays.keyAt(i);
            if (key != null) {
                if (key.equals(Integer.valueOf(taskId))) {
                    // The value is fetched again by key with a null default, so a missing overlay
                    // gives null and is skipped.
                    RouteOverlay routeOverlay = (RouteOverlay) parent.fragment.orderRouteOverlays.get(key.intValue(), null);
                    if (parent.fragment.mapView != null && routeOverlay != null) {
                        if (routeOverlay.polyline != null) {
                            parent.fragment.mapView.getOverlays().remove(routeOverlay.polyline);
                            // Each field is nulled after removal so the overlay no longer refers
                            // to items taken off the map.
                            routeOverlay.polyline = null;
                        }
                        if (routeOverlay.marker != null) {
                            parent.fragment.mapView.getOverlays().remove(routeOverlay.marker);
                            routeOverlay.marker = null;
                        }
                    }
                    // The entry is dropped even when mapView or the overlay is null.
                    parent.fragment.orderRouteOverlays.remove(key);
                }
            }
        }
        // The lock is released before the task is created and started.
        wl.unlock();

        // start sending request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later, execute() runs tasks one at a time, so the thread pool
            // executor is used to let this task run alongside others; lastReportedLocation must be
            // non-null here.
            new OrderRouteTask(parent.fragment, taskId, values[index], parent.fragment.lastReportedLocation.getLatitude(), parent.fragment.lastReportedLocation
                    .getLongitude()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new OrderRouteTask(parent.fragment, taskId, values[index], parent.fragment.lastReportedLocation.getLatitude(), parent.fragment.lastReportedLocation
                    .getLongitude()).execute();
        }
        dialog.dismiss();
    }

}
