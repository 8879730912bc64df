/*
 * Sends a message typed in the history tab's dialog by handing it to the chat fragment.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class SendMessageListener implements DialogInterface.OnClickListener {
	final HistoryFragment owner;
	
	private final EditText messageInput;
	private final String recipient, recipientType;
	
	SendMessageListener(HistoryFragment owner, EditText mesaj, 
			String dest, String destType) {
		this.owner = owner;
		this.messageInput = mesaj;
		this.recipient = dest;
		this.recipientType = destType;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = messageInput.getText().toString();
		
		// An empty message only shows a toast asking for text, and nothing is sent.
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(owner.getActivity().getApplicationContext(), 
					"Vă rugăm să introduceți mesajul", Toast.LENGTH_LONG).show();
		}
		else {
			// TRIMITERE MESAJ
			try {
				// The ChatFragment is found by the tag the tab manager builds for the messages
				// tab. If no fragment has that tag, nothing is sent and no notice is shown, and
				// any exception is only printed to standard output.
				ChatFragment chat = (ChatFragment)owner.getActivity().getSupportFragmentManager().findFragmentByTag(
						MainActivity.tabManager.makeFragmentTag(MainActivity.messagesTabIndex));
				if (chat != null) {
					chat.addMessage(value, recipient, recipientType, 0);
				}
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
		}	
	}

}
