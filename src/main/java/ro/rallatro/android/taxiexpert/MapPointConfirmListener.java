/*
 * Dialog confirm handler that links the captured GeoPoint to the pending lookup contact, if there
 * is one, through associateAddress. It then dismisses the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.concurrent.locks.Lock;

import org.osmdroid.util.GeoPoint;

class MapPointConfirmListener implements DialogInterface.OnClickListener {

    private final GeoPoint point;
    final MapFragment fragment;
    MapPointConfirmListener(MapFragment parent, GeoPoint thePoint) {
        fragment = parent;
        point = thePoint;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // pendingLookup is shared state, so it is read under the fragment's read lock and copied.
        // The address call runs only after the lock is released.
        Lock lock = fragment.stateWriteLock.readLock();
        lock.lock();
        final ContactInfo contact = MapFragment.pendingLookup;
        lock.unlock();
        if (contact != null) {
            fragment.associateAddress(contact, point.getLatitude(), point.getLongitude());
        }
        dialog.dismiss();
    }
}
