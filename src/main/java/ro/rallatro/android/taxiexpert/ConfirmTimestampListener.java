/*
 * Asks the order task to restart. It reshows the progress dialog, then under the given lock sets
 * restartRequested and resets startTime to the current time.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.Calendar;
import java.util.concurrent.locks.Lock;

class ConfirmTimestampListener implements DialogInterface.OnClickListener
{
    final TaxiOrderTask host;
    private final Lock lock;

    ConfirmTimestampListener (TaxiOrderTask taxiOrderTask, Lock lockObj)
    {
        host = taxiOrderTask;
        lock = lockObj;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        host.progressDialog.show();
        lock.lock();
        host.restartRequested = true;
        host.startTime = Calendar.getInstance().getTime();
        lock.unlock();
        // Drops the task's reference to this dialog before closing it.
        host.noTaxiDialog = null;
        dialog.dismiss();
    }
}
