/*
 * Positive-button handler that starts DriverStatusTask with argument 0 for the parent's fragment,
 * the same call RejectOrderClickListener makes when no allocated order exists. It then dismisses
 * the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

class RejectYesClickListener implements DialogInterface.OnClickListener {
    final RejectOrderClickListener parent;
    RejectYesClickListener(RejectOrderClickListener theParent) { parent = theParent; }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The thread pool is used on Honeycomb and later, and a plain execute() on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new DriverStatusTask(parent.fragment, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new DriverStatusTask(parent.fragment, 0).execute();
        dialogInterface.dismiss();
    }
}
