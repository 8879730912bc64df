/*
 * Handles "Da" in the order confirmation. It closes the question and reshows the progress dialog
 * only when the state was 2 and that dialog exists. It then sets cancelledByDispatcher on the
 * order task under the activity's stateLock write lock.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.concurrent.locks.Lock;

class PositiveConfirmListener implements DialogInterface.OnClickListener
{
    final OrderDismissListener host;
    private final int status;

    PositiveConfirmListener (OrderDismissListener orderDismissListener, int statusValue)
    {
        host = orderDismissListener;
        status = statusValue;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (status == 2 && host.host.progressDialog != null)
        {
            host.host.progressDialog.show();
        }
        Lock writeLock = host.host.activity.stateLock.writeLock();
        writeLock.lock();
        host.host.cancelledByDispatcher = true;
        writeLock.unlock();
    }
}
