/*
 * Array adapter for the message option dialog that applies the app font to each row view it
 * builds. It reaches the activity through the long-click listener's owning task.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class MessageOptionsAdapter
	extends ArrayAdapter<String> {

	final MessageItemLongClickListener owner;

	MessageOptionsAdapter(MessageItemLongClickListener owner,
		Context context,
		int resource,
		String[] objects) {
		super(context, resource, objects);

		this.owner = owner;
	}

	@Override
	public View getView(final int position,
		View convertView,
		final ViewGroup parent) {

		final View view = super.getView(position,
			convertView,
			parent);

		FontHelper.applyFont(owner.owner.fragment.getActivity().getApplicationContext(), view);
		return view;
	}
}
