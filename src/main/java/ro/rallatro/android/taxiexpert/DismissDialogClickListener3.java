/*
 * Closes the shared info dialog when a view is clicked and then runs the optional follow-up
 * action.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class DismissDialogClickListener3 implements View.OnClickListener {

    private final FeedbackAction callback;

    DismissDialogClickListener3(FeedbackAction callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (MainActivity.infoDialog != null) {
            MainActivity.infoDialog.dismiss();
        }
        // The static field is cleared even if it was already null, so later checks see that no
        // info dialog is open.
        MainActivity.infoDialog = null;
        if (this.callback != null) {
            this.callback.show();
        }
    }
}
