/*
 * Adapter for the tag list in the nearby-points dialog of NearbyPoiLongClickListener. After the
 * inherited ArrayAdapter produces each row view, the app font is applied to it through the owner's
 * map fragment.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class PoiTagAdapter extends ArrayAdapter {
    final NearbyPoiLongClickListener owner;

    PoiTagAdapter(NearbyPoiLongClickListener nearbyPoiLongClickListener, Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.owner = nearbyPoiLongClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        FontHelper.applyFont(owner.mapFragment.getActivity().getApplicationContext(), v);
        return v;
    }
}
