/*
 * Long-press handler for the points-of-interest button. In map mode 0 it picks a location,
 * preferring a fresh GPS fix and falling back to the map center. It then shows a dialog of tags
 * from the poi_tags resource array, and the chosen tag loads nearby points through
 * PoiTagSelectListener. In any other mode it clears the point markers.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.view.View;

class NearbyPoiLongClickListener implements View.OnLongClickListener {
    final MapFragment mapFragment;

    NearbyPoiLongClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onLongClick(View v) {
        if (mapFragment.mapMode != 0) {
            // în celelalte moduri butonul devine curățare marker
            mapFragment.clearPoiMarkers();
        } else {
            GPSTracker gpsTracker = new GPSTracker(mapFragment.getActivity().getApplicationContext(), true);
            Location bestLocation = gpsTracker.getLocation();
            // The tracker is stopped right after a single reading, so it does not keep listening
            // for updates.
            gpsTracker.stopListening();
            if (bestLocation == null) {
                // With neither a fix nor a map there is no position to search around, so the press
                // is consumed without opening a dialog.
                if (mapFragment.mapView == null) {
                    return true;
                }
                bestLocation = new Location("gps");
                bestLocation.setLatitude(mapFragment.mapView.getMapCenter().getLatitude());
                bestLocation.setLongitude(mapFragment.mapView.getMapCenter().getLongitude());
            }

            try {
                String[] categories = mapFragment.getResources().getStringArray(R.array.poi_tags);
                PoiTagAdapter arrayAdapter = new PoiTagAdapter(this, mapFragment.getActivity(), R.layout.dialog_list_item, categories);
                AlertDialog.Builder builder = new AlertDialog.Builder(mapFragment.getActivity());
                builder.setAdapter(arrayAdapter, new PoiTagSelectListener(this, bestLocation, categories));
                AlertDialog dialog = builder.create();
                dialog.show();
                MainActivity.applyDialogStyle(mapFragment.getActivity(), dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
