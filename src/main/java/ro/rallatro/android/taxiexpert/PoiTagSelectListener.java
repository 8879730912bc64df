/*
 * Closes the tag dialog and searches for points near the location captured when it opened, using
 * the picked tag.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Location;

class PoiTagSelectListener implements DialogInterface.OnClickListener {
    final NearbyPoiLongClickListener owner;
    private final Location location;
    private final String[] categories;

    PoiTagSelectListener(NearbyPoiLongClickListener nearbyPoiLongClickListener, Location location, String[] categories) {
        this.owner = nearbyPoiLongClickListener;
        this.location = location;
        this.categories = categories;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Index 0 of poi_tags is skipped, so choosing the first row only closes the dialog.
        if (which > 0) {
            owner.mapFragment.loadPoisNear(location, categories[which]);
        }
    }
}
