/*
 * Closes the category dialog and loads points inside the map bounds captured when that dialog was
 * opened.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import org.osmdroid.util.BoundingBox;

class PoiCategorySelectListener implements DialogInterface.OnClickListener {
    final PoiClickListener owner;
    private final BoundingBox box;
    private final String[] categories;

    PoiCategorySelectListener(PoiClickListener poiClickListener, BoundingBox box, String[] categories) {
        this.owner = poiClickListener;
        this.box = box;
        this.categories = categories;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Row 0 is the entry that PoiClickListener prepends, so an empty string is sent instead of
        // its label; other rows send their category name.
        owner.mapFragment.loadPoisInBox(box, which == 0 ? "" : categories[which]);
    }
}
