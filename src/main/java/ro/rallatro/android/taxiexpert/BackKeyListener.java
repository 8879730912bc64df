/*
 * Intercepts the back key on the order progress dialog while the shared MainActivity.orderTask is
 * still running. For a scheduled order, it hides the progress dialog, shows a notice toast and
 * starts a new ToastCountdown with that toast, replacing any earlier countdown. Otherwise, it asks
 * for confirmation, choosing the question from the owner's state, which is read under the
 * activity's state lock. All other key events are left unhandled.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final TaxiOrderTask owner;

    BackKeyListener(TaxiOrderTask owner) {
        this.owner = owner;
    }

    @SuppressWarnings({"FallThrough", "SwitchStatementWithoutDefaultBranch"})
    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        boolean retval;
        // Only ACTION_DOWN is handled, so the matching ACTION_UP returns false and one press leads
        // to one action.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A null task or a FINISHED one means no order is in progress; returning false
                // then lets the dialog treat back in its default way.
                if (MainActivity.orderTask != null && (MainActivity.orderTask.getStatus() != AsyncTask.Status.FINISHED)) {
                    // The press is consumed in both branches below, even when progressDialog is
                    // null and nothing is shown.
                    retval = true;
                    if (owner.scheduled) {
                        if (owner.progressDialog != null) {
                            owner.progressDialog.hide();
                            Toast scheduledNotice = Toast.makeText(
                                    owner.activity,
                                    "Pentru vizualizarea statusului comenzii \u00een curs accesa\u021bi notificarea asociat\u0103 sau ap\u0103sa\u021bi pe bara de progres din partea de jos a ecranului",
                                    Toast.LENGTH_SHORT
                            );
                            scheduledNotice.show();
                            // Cancelling the previous countdown first keeps a single one running
                            // when back is pressed repeatedly.
                            if (owner.activity.orderCountdown != null) {
                                owner.activity.orderCountdown.cancel();
                            }
                            owner.activity.orderCountdown = new ToastCountdown(this, 9000, 1000, scheduledNotice);
                            owner.activity.orderCountdown.start();
                        }
                    } else {  //Show a cancellation confirmation
                        Lock lock = owner.activity.stateLock.writeLock();
                        lock.lock();
                        final short localState = owner.state;  //Copy the state under the lock
                        // The lock is released right after the copy, so the dialog is built
                        // without holding it; the question and the confirm action both use this
                        // snapshot, so a later state change cannot make them disagree.
                        lock.unlock();
                        AlertDialog.Builder alert = new AlertDialog.Builder(owner.activity);
                        switch (localState) {
                            case 2:  // Vehicle assigned, offer rejection
                                alert.setMessage("Refuza\u021bi \u0219oferul care a preluat comanda?");
                                break;
                            default:  // Default: order cancellation
                                alert.setMessage("Dori\u021bi s\u0103 renun\u021ba\u021bi la comand\u0103?");
                        }
                        alert.setTitle(owner.activity.getResources().getString(R.string.app_name));
                        alert.setNegativeButton("Nu", new ShowAfterDismissListener(this));
                        // The confirm listener gets the same snapshot as the switch above, so "Da"
                        // acts on the state the user was asked about.
                        alert.setPositiveButton("Da", new ConfirmActionListener(this, localState));
                        AlertDialog dialog = alert.create();
                        dialog.show();
                        // Styling is applied after show(), once the dialog's views have been
                        // created.
                        MainActivity.applyDialogStyle(owner.activity.getApplicationContext(), dialog);
                    }
                } else {
                    retval = false;
                }
            } else {
                retval = false;
            }
        } else {
            retval = false;
        }
        return retval;
    }
}
