/*
 * Dismiss handler that clears the POI selection unless poiDialogOpen is set. It nulls the
 * fragment's poiName and poiAddress and empties the category text and icon in the POI form.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageButton;

class PoiPopupDismissListener implements DialogInterface.OnDismissListener {

    private final AlertDialog poiDialog;
    final MapFragment fragment;

    PoiPopupDismissListener(MapFragment parent, AlertDialog thePoiDialog) {
        fragment = parent;
        poiDialog = thePoiDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // PoiCategoryItemClickListener sets this flag right after a pick, so a dismissal that
        // follows a choice keeps it.
        if (!fragment.poiDialogOpen) {
            fragment.poiName = null;
            fragment.poiAddress = null;

            ((EditText) poiDialog.findViewById(R.id.categorie)).setText("");
            ((ImageButton) poiDialog.findViewById(R.id.tipPOI)).setImageDrawable(null);
        }
    }
}
