/*
 * Handles the confirming button of a dialog reached through a BackKeyListener. It closes the
 * dialog, shows the owner's progress dialog again when action is 2 and that dialog exists, and
 * sets the owner's cancelledByDispatcher under the activity's stateLock write lock.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

import java.util.concurrent.locks.Lock;

class ConfirmActionListener implements DialogInterface.OnClickListener
{
    final BackKeyListener host;
    private final int action;

    ConfirmActionListener (BackKeyListener backKeyListener, int actionValue)
    {
        host = backKeyListener;
        action = actionValue;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (action == 2 && host.owner.progressDialog != null)
        {
            host.owner.progressDialog.show();
        }
        Lock writeLock = host.owner.activity.stateLock.writeLock();
        writeLock.lock();
        host.owner.cancelledByDispatcher = true;
        writeLock.unlock();
    }
}
