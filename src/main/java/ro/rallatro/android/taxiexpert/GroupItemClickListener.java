/*
 * Opens the group the user taps. It reads that row's Order from the group list captured when the
 * list was rendered, and passes its fields to the fragment's loadConversation.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.AdapterView;

import java.util.concurrent.locks.Lock;

class GroupItemClickListener
	implements AdapterView.OnItemClickListener {

	final ConversationLoadTask owner;
	private final LocalDatabase group;

	GroupItemClickListener(ConversationLoadTask owner,
		LocalDatabase group) {
		this.owner = owner;
		this.group = group;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
		View item,
		int position,
		long id) {

		// Ignores taps when the owner's result has been cleared or when the row lies beyond the
		// captured groups.
		if ((owner.conversation == null) || (position >= group.fares.size())) return;

		final Lock lock = owner.fragment.lock.writeLock();
		lock.lock();
		// Clears the busy state before asking the fragment to load the selected group.
		owner.fragment.busy = false;
		if (owner.fragment.itemMenuRefresh != null) MenuItemCompat.setActionView(owner.fragment.itemMenuRefresh, null);
		lock.unlock();

		final Order value = (Order) group.fares.get(position);
		if (value != null)
			owner.fragment.loadConversation(value.orderId,
				value.phone,
				value.driverName,
				value.address,
				value.comment,
				value.status,
				value.destination);
	}
}
