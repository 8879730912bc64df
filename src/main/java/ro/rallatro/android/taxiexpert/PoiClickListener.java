/*
 * Click handler for the points-of-interest button. In map mode 0 with a map present, it captures
 * the visible bounding box and lists the category folders under the poi assets for the screen
 * density. It prepends an all entry and shows the list in a dialog, and the choice loads points
 * inside that box. Otherwise it clears the markers.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

class PoiClickListener implements View.OnClickListener {
    final MapFragment mapFragment;

    PoiClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        if (mapFragment.mapMode == 0 && mapFragment.mapView != null) {
            BoundingBox box = mapFragment.mapView.getProjection().getBoundingBox();
            if (box != null) {
                try {
                    String poiFolder = PoiGridAdapter.selectDpiFolder(mapFragment.getActivity());
                    // Folder names under poi/ plus the density folder become the category labels,
                    // so adding an asset folder adds a dialog entry.
                    String[] categories = mapFragment.getActivity().getAssets().list("poi/" + poiFolder);
                    ArrayList<String> arrayList = new ArrayList<>();
                    // This entry sits at index 0, which PoiCategorySelectListener handles
                    // separately.
                    arrayList.add("T O A T E");
                    for (String category : categories) {
                        arrayList.add(category);
                    }
                    categories = arrayList.toArray(new String[arrayList.size()]);
                    PoiCategoryAdapter arrayAdapter = new PoiCategoryAdapter(this,
                            mapFragment.getActivity(),
                            R.layout.dialog_list_item, categories);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mapFragment.getActivity());
                    builder.setAdapter(arrayAdapter,
                            new PoiCategorySelectListener(this, box, categories));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    MainActivity.applyDialogStyle(mapFragment.getActivity(), dialog);
                } catch (IOException e) {
                    // An asset folder that cannot be listed is only logged, and no dialog appears.
                    e.printStackTrace();
                }
            }
        } else {
            mapFragment.clearPoiMarkers();
        }
    }
}
