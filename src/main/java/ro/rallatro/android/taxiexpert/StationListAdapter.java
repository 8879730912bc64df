/*
 * Row adapter for the station picker shown by StationListClickListener. The inherited ArrayAdapter
 * builds each row, and FontHelper then restyles it, reaching the activity through the owner's map
 * fragment.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class StationListAdapter extends ArrayAdapter {
    final StationListClickListener owner;

    StationListAdapter(StationListClickListener stationListClickListener, Context context, int item, String[] stationArray) {
        super(context, item, stationArray);
        this.owner = stationListClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        FontHelper.applyFont(owner.owner.getActivity().getApplicationContext(), v);
        return v;
    }
}
