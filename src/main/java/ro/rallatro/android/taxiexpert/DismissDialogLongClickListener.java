/*
 * Long-press version of the info-dialog close handler: it dismisses and clears the shared dialog,
 * runs the optional action and consumes the event.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class DismissDialogLongClickListener implements View.OnLongClickListener {

    private final FeedbackAction callback;

    DismissDialogLongClickListener(FeedbackAction callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLongClick(View view) {
        if (MainActivity.infoDialog != null) {
            MainActivity.infoDialog.dismiss();
        }
        MainActivity.infoDialog = null;
        if (this.callback != null) {
            this.callback.show();
        }
        // Returning true marks the long press as handled, so the view does not also treat it as a
        // normal click.
        return true;
    }
}
