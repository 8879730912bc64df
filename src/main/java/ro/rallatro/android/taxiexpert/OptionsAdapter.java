/*
 * Lists the option labels for the order options dialog and applies the app font to each row. It
 * uses the context of the history fragment, reached through the click listener and its load task.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

@SuppressWarnings("rawtypes")
class OptionsAdapter extends ArrayAdapter {
	final HistoryItemClickListener itemClickListener;
	
	OptionsAdapter(HistoryItemClickListener listener, Context context, int resource, String[] objects) {
		super(context, resource, objects);
		this.itemClickListener = listener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
    	// Assumes the fragment is still attached whenever rows are drawn.
    	FontHelper.applyFont(itemClickListener.task.owner.getActivity().getApplicationContext(), view);
    	return view;
	}
}
