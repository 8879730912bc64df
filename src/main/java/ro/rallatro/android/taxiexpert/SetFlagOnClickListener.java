/*
 * Button handler that sets the owning order task's assigned flag to true under the activity's
 * state write lock. BackKeyListener takes the same lock when it reads the task's state.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.concurrent.locks.Lock;

class SetFlagOnClickListener implements DialogInterface.OnClickListener {
    final TaxiOrderTask owner;

    SetFlagOnClickListener(TaxiOrderTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        Lock lock = owner.activity.stateLock.writeLock();
        lock.lock();
        owner.assigned = true;
        lock.unlock();
    }
}
