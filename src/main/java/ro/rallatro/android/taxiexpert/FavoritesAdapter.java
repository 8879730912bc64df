package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;

/**
 * SimpleAdapter that applies the app font to every row view it returns. Because getView runs for
 * each displayed row, recycled row views are styled again as well.
 */
class FavoritesAdapter extends SimpleAdapter {

    final FavoritesDialogTask parent;

    FavoritesAdapter(FavoritesDialogTask parent, Context context, List data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.parent = parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class binds the map values to the row's views first; the font is applied to the
        // finished view.
        View v = super.getView(position, convertView, parent);
        FontHelper.applyFont(this.parent.parent.activity.getApplicationContext(), v);
        return v;
    }
}
