package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * View click handler that passes the dialog captured at construction to the fragment's
 * showPoiDialog, which opens the POI category grid over it.
 */
class DialogHideClickListener implements View.OnClickListener {

    private final AlertDialog dialog;
    final MapFragment fragment;

    DialogHideClickListener(MapFragment parent, AlertDialog theDialog) {
        fragment = parent;
        dialog = theDialog;
    }

    @Override
    public void onClick(View arg0) {
        fragment.showPoiDialog(dialog);
    }
}
