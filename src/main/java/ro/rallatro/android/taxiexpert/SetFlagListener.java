/*
 * Dialog button handler that reshows the order task's progress dialog, sets cancelledByDispatcher
 * under the lock passed in, and then closes the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.concurrent.locks.Lock;

class SetFlagListener implements DialogInterface.OnClickListener
{
    private final Lock lock;
    final TaxiOrderTask host;

    SetFlagListener (TaxiOrderTask taxiOrderTask, Lock lockObj)
    {
        host = taxiOrderTask;
        lock = lockObj;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        host.progressDialog.show();
        lock.lock();
        host.cancelledByDispatcher = true;
        lock.unlock();
        dialog.dismiss();
    }
}
