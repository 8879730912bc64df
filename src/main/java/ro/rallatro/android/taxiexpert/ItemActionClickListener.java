/*
 * Dialog button handler that acts on one Vehicle according to its status and then dismisses the
 * dialog in every case.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.concurrent.locks.Lock;

class ItemActionClickListener implements DialogInterface.OnClickListener {

    private final Vehicle item;
    final MapFragment fragment;

    ItemActionClickListener(MapFragment parent, Vehicle vehicle) {
        fragment = parent;
        item = vehicle;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Status 1 deletes the location near its station, status 2 associates it with the pending
        // address, and other values only close.
        if (item.status == 1) {
            fragment.removeVehicleMarker(item);
        } else if (item.status == 2) {
            // The shared pendingLookup is read under the read lock and copied to a local variable.
            // associateAddress then runs after unlock with that copy, and a null copy means there
            // is no pending address.
            Lock lock = fragment.stateWriteLock.readLock();
            lock.lock();
            final ContactInfo contact = MapFragment.pendingLookup;
            lock.unlock();
            if (contact != null) {
                fragment.associateAddress(contact, item.latitude, item.longitude);
            }
        }
        dialog.dismiss();
    }
}
