/*
 * Binds history rows the way a SimpleAdapter does, and applies the app font to each row view it
 * returns. It reaches the context through the owning load task's fragment.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;

@SuppressWarnings("rawtypes")
class HistoryAdapter extends SimpleAdapter {
    final LoadHistoryTask task;
	
	HistoryAdapter(LoadHistoryTask task, Context context, List data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.task = task;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = super.getView(position, convertView, parent);
    	// Assumes the fragment is still attached, since the context comes from its activity.
    	FontHelper.applyFont(task.owner.getActivity().getApplicationContext(), view);
    	return view;
    }
}
