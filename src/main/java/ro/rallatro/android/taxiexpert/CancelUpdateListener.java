/*
 * Handles the update dialog's negative button: it dismisses the dialog and then finishes the
 * activity held by the UpdateChecker.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelUpdateListener implements DialogInterface.OnClickListener {
    final UpdateChecker updater;

    CancelUpdateListener(UpdateChecker u) {
        updater = u;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        updater.activity.finish();
    }
}
