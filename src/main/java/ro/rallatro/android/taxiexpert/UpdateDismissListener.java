/*
 * Finishes the activity when the update dialog is cancelled, so declining by back key or outside
 * touch ends it just like the negative button.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class UpdateDismissListener implements DialogInterface.OnCancelListener {
    final UpdateChecker updater;

    UpdateDismissListener(UpdateChecker u) {
        updater = u;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        updater.activity.finish();
    }
}
