/*
 * On a long press, shows a dialog of delete options for the group at that row. The Order comes
 * from the owner's conversation, which holds the listed groups in row order. Deleting the whole
 * group is offered only to supervisors and to the group's creator.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class GroupItemLongClickListener
	implements AdapterView.OnItemLongClickListener {

	final ConversationLoadTask owner;

	GroupItemLongClickListener(ConversationLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
		View item,
		int position,
		long id) {

		String userName = "";
		if (MainActivity.appSettings.userType.equals("client")) {
			userName = MainActivity.appSettings.phone;
			} else if (MainActivity.appSettings.userType.equals("driver")) {
				userName = MainActivity.appSettings.callSign.toString();
				} else if (MainActivity.appSettings.userType.equals("supervizor")) {
					userName = MainActivity.appSettings.username;
				}

		final Order value = (Order) owner.conversation.fares.get(position);

		/* meniu cu opțiuni de ștergere */
		String[] optionsArray = null;

		// Editable means a non-null, non-zero id, and a user who is either a supervisor or matches
		// the group's phone and driverName. Example: a client with phone "0700" long-pressing
		// group 9 whose phone is "0700" and driverName "client" gets both options; a row with id 0
		// only ever gets the first.
		final boolean isEditable = (value.orderId != null) &&
			(!value.orderId.equals(0)) &&
			((MainActivity.appSettings.userType.equals("supervizor")) ||
				((value.phone != null) && (value.driverName != null) &&
					((MainActivity.appSettings.userType.equals(value.driverName)) &&
						(userName.equals(value.phone)))));

		/* lista de opțiuni */
		if (isEditable == true) {
			optionsArray = new String[]{
				"Șterge mesajele, salvate local, din grupul selectat",
				"Șterge grupul de discuții selectat"
			};
			} else {
				optionsArray = new String[]{
					"Șterge mesajele, salvate local, din grupul selectat"
				};
			}

		/* afișează lista de opțiuni */
		GroupOptionsAdapter optionsAdapter = new GroupOptionsAdapter(this,
			owner.fragment.getActivity(),
			R.layout.dialog_list_item,
			optionsArray);

		final AlertDialog.Builder builder = new AlertDialog.Builder(owner.fragment.getActivity());
		// The click listener receives the row position so it can look up the same Order again.
		builder.setAdapter(optionsAdapter, new GroupOptionsClickListener(this, position));
		final AlertDialog alert = builder.create();
		alert.show();

		// The style is applied after show().
		MainActivity.applyDialogStyle(owner.fragment.getActivity(), alert);

		return true;
	}
}
