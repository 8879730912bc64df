/*
 * Lists station names as plain rows: the inherited ArrayAdapter creates or reuses each row, and
 * FontHelper then restyles it with the custom font using the fragment's activity context.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class MapStationListAdapter extends ArrayAdapter {
    final MapFragment mapFragment;

    MapStationListAdapter(MapFragment mapFragment, Context context, int item, String[] stationArray) {
        super(context, item, stationArray);
        this.mapFragment = mapFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        FontHelper.applyFont(mapFragment.getActivity().getApplicationContext(), v);
        return v;
    }
}
