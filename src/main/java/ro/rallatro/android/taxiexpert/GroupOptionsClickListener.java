/*
 * Carries out the option picked in the group dialog. The option index matches the order of the
 * options array, so option 1 exists only for editable groups. Option 0 deletes the group's locally
 * stored messages, and option 1 asks the fragment to delete the group.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.widget.Toast;

class GroupOptionsClickListener
	implements DialogInterface.OnClickListener {

	final GroupItemLongClickListener owner;
	private final int position;

	GroupOptionsClickListener(GroupItemLongClickListener owner,
		int position) {
		this.owner = owner;
		this.position = position;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Order value = (Order) owner.owner.conversation.fares.get(position);

		/* alegerea utilizatorului */
		switch (which) {
			case 0:
				if (value != null)
					if (ChatFragment.db.deleteMessagesFor(value.orderId,
						value.phone,
						value.driverName) > 0) {
						// Messages are reindexed and the user is told only when at least one
						// message was deleted.
						ChatFragment.db.reindexMessages();
						Toast.makeText(owner.owner.fragment.getActivity().getApplicationContext(),
							"Mesajele au fost șterse", Toast.LENGTH_SHORT).show();
					}
				break;
			case 1:
				// Groups whose phone is "Administrator" are refused with a toast instead of being
				// deleted.
				if ("Administrator".equals(value.phone)) {
					Toast.makeText(owner.owner.fragment.getActivity().getApplicationContext(),
						"Un grup general de discuții nu poate fi șters", Toast.LENGTH_SHORT).show();
				} else owner.owner.fragment.deleteGroup(value.orderId);
				break;
		}
	}
}
