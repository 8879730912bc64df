/*
 * Handles the positive button of the stop-emergency confirmation by closing it and marking the
 * panic task as stopped.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.concurrent.locks.Lock;

class ConfirmStopClickListener implements DialogInterface.OnClickListener
{
    final EmergencyKeyListener parent;

    ConfirmStopClickListener(EmergencyKeyListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton)
    {
        dialogInterface.dismiss();
        Lock l = parent.controller.mapFragment.panicWriteLock.writeLock();
        l.lock();
        try
        {
            // Written under the map fragment's panicWriteLock; the task is only flagged here, not
            // cancelled.
            parent.controller.stopped = true;
        }
        finally
        {
            l.unlock();
        }
    }
}
