/*
 * Opens the station picker. It copies the description of each rate entry in the cached skin into a
 * string array and shows the array in a styled dialog. It also hands the same array to
 * StationSelectListener, so the picked index maps back to a name.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

class StationListClickListener implements View.OnClickListener {
    final MapFragment owner;

    StationListClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public void onClick(View view) {
        // With no skin loaded or no entries there is nothing to offer, so the click is ignored.
        if (MainActivity.cachedSkin == null || MainActivity.cachedSkin.rates.size() <= 0) {
            return;
        }
        String[] stationArray = new String[MainActivity.cachedSkin.rates.size()];
        int i = 0;
        for (Task task : (ArrayList<Task>) MainActivity.cachedSkin.rates) {
            stationArray[i++] = task.description;

        }
        StationListAdapter arrayAdapter = new StationListAdapter(this, owner.getActivity(), R.layout.dialog_list_item, stationArray);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(owner.getActivity());
        builderSingle.setTitle("Selectați stația în care staționați");
        builderSingle.setAdapter(arrayAdapter, new StationSelectListener(this, stationArray));

        AlertDialog dialog = builderSingle.create();
        dialog.show();
        MainActivity.applyDialogStyle(owner.getActivity(), dialog);
    }
}
