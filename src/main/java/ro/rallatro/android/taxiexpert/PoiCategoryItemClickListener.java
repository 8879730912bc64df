/*
 * Grid item handler for the POI category picker. It looks up the chosen entry by item id and
 * copies its name and address into the fragment. It then shows the name and icon in the POI form
 * and closes the category dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

class PoiCategoryItemClickListener implements AdapterView.OnItemClickListener {

    private final AlertDialog categoryDialog;
    private final AlertDialog poiDialog;

    final MapFragment fragment;
    PoiCategoryItemClickListener(MapFragment parent, AlertDialog thePoiDialog, AlertDialog theCategoryDialog) {
        fragment = parent;
        poiDialog = thePoiDialog;
        categoryDialog = theCategoryDialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        String[] poi = PoiGridAdapter.getPoiAt((int) id);
        // Only a two-element entry is accepted; null or any other length changes nothing and
        // leaves the picker open.
        if (poi != null && poi.length == 2) {
            fragment.poiName = poi[0];
            fragment.poiAddress = poi[1];

            ((EditText) poiDialog.findViewById(R.id.categorie)).setText(poi[0]);
            Bitmap icon = PoiGridAdapter.getBitmap((int) id);
            ((ImageButton) poiDialog.findViewById(R.id.tipPOI)).setImageBitmap(icon);
            // The flag is set before the dismiss, so a dismiss listener that checks poiDialogOpen,
            // such as PoiPopupDismissListener, keeps the chosen values.
            fragment.poiDialogOpen = true;
            categoryDialog.dismiss();
        }
    }
}
