/*
 * Runs when the order's progress dialog is dismissed. It asks whether to give up the order, or in
 * state 2 whether to refuse the driver, unless the order is assigned or honoured, or was already
 * cancelled outside state 2. "Nu" reopens the progress dialog through ReopenDialogListener, and
 * "Da" goes to PositiveConfirmListener with the captured state.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.concurrent.locks.Lock;

class OrderDismissListener implements DialogInterface.OnDismissListener
{
    final TaxiOrderTask host;

    OrderDismissListener (TaxiOrderTask backKeyListener)
    {
        host = backKeyListener;
    }

    @Override
    public void onDismiss (DialogInterface dialog)
    {
        boolean cancelled;
        boolean assigned;
        boolean honored;
        boolean shouldShow;
        short status;
        Lock writeLock;

        writeLock = host.activity.stateLock.writeLock();
        // The four values are read under one lock, so they describe a single moment of the task.
        writeLock.lock();
        cancelled = host.cancelledByDispatcher;
        assigned = host.assigned;
        honored = host.honored;
        status = host.state;
        writeLock.unlock();
        shouldShow = cancelled;

        // In state 2 an earlier cancellation is ignored, so the refuse-driver question still
        // appears.
        if (shouldShow && status == 2)
        {
            shouldShow = false;
        }

        if (!shouldShow && !assigned && !honored)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder (host.activity);
            if (status == 2)
            {
                dialogBuilder.setMessage ("Refuzați șoferul?");
            }
            else
            {
                dialogBuilder.setMessage ("Doriți să renunțați la comandă?");
            }
            dialogBuilder.setTitle (host.activity.getResources().getString (R.string.app_name));
            dialogBuilder.setNegativeButton ("Nu", new ReopenDialogListener (this));
            dialogBuilder.setPositiveButton ("Da", new PositiveConfirmListener (this, status));

            AlertDialog confirmDialog = dialogBuilder.create();
            confirmDialog.show();
            MainActivity.applyDialogStyle (host.activity.getApplicationContext(), confirmDialog);
        }
    }
}
