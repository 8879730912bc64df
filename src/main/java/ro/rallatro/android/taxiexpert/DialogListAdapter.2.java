/*
 * ArrayAdapter of strings that lets the superclass create or recycle each row, then applies the
 * app font with FontHelper.applyFont, so recycled rows are styled again every time they are shown.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class DialogListAdapter extends ArrayAdapter<String> {
    final MainActivity activity;

    DialogListAdapter(MainActivity activity, Context ctx, int txtViewResourceId, String[] items) {
        super(ctx, txtViewResourceId, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = super.getView(position, convertView, parent);
        FontHelper.applyFont(activity, item);
        return item;
    }
}
