/*
 * On a long press by a client, driver or supervisor, offers a single delete option for the message
 * at that row. The message id comes from the owner's conversation at that position, which matches
 * the row order built by showMessages. Other user types get no dialog, but the press is still
 * consumed.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class MessageItemLongClickListener
	implements AdapterView.OnItemLongClickListener {

	final ConversationLoadTask owner;
	private final ArrayList logs;

	MessageItemLongClickListener(ConversationLoadTask owner,
		ArrayList logs) {
		this.owner = owner;

		this.logs = logs;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
		View item,
		int position,
		long id) {

		if ((MainActivity.appSettings.userType.equals("supervizor")) ||
			(MainActivity.appSettings.userType.equals("driver")) ||
			(MainActivity.appSettings.userType.equals("client"))) {
			// The list index equals the row position because showMessages adds exactly one row per
			// message, in order.
			int entity = ((ChatMessage) owner.conversation.logs.toArray()[position]).messageId;

			String[] optionsArray = new String[]{
				"Șterge mesaj"
			};

			/* afișează opțiunile mesajului */
			MessageOptionsAdapter optionsAdapter = new MessageOptionsAdapter(this,
				owner.fragment.getActivity(),
				R.layout.dialog_list_item,
				optionsArray);

			final AlertDialog.Builder builder = new AlertDialog.Builder(owner.fragment.getActivity());
			builder.setAdapter(optionsAdapter, new MessageOptionsClickListener(this, entity, logs, position));
			final AlertDialog alert = builder.create();
			alert.show();

			MainActivity.applyDialogStyle(owner.fragment.getActivity(), alert);
		}

		return true;
	}
}
