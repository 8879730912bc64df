/*
 * Short taps on message rows do nothing; only a long press has an action.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;

class MessageItemClickListener
	implements AdapterView.OnItemClickListener {

	final ConversationLoadTask owner;

	MessageItemClickListener(ConversationLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
		View item,
		int position,
		long id) {
	}
}
