/*
 * Runs on the worker thread started by the message option listener. It asks the server to delete
 * one message, with one re-authenticated retry, then posts the outcome through the handler to
 * MessageDeleteRunnable2 along with the shown rows and the row position.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;

import java.util.ArrayList;

class MessageDeleteRunnable
	implements Runnable {

	final MessageOptionsClickListener owner;
	private final int entity;
	private final Handler handler;
	private final ArrayList messages;
	private final int position;

	MessageDeleteRunnable(MessageOptionsClickListener owner,
		int entity,
		Handler handler,
		ArrayList messages,
		int position) {
		this.owner = owner;
		this.entity = entity;
		this.handler = handler;

		this.messages = messages;
		this.position = position;
	}

	@Override
	public void run() {
		Integer jobResult = null;
		// Ids of zero or less do nothing at all; not even a result is posted.
		if (entity > 0) {
			// Without a network, jobResult stays null, and that null is still posted below.
			if (DispatchClient.isNetworkAvailable(owner.owner.owner.fragment.getActivity().getApplicationContext()
				, true)) {

				if (MainActivity.authToken != null)
					jobResult = MainActivity.trackingPolicy.deleteMessage(MainActivity.authToken
						, MainActivity.appSettings.userType
						, entity);

				// A null reply is treated as a lapsed session: the token is renewed for the user's
				// type and the delete is tried once more.
				if (jobResult == null) {
					/* reautentificare și reîncercare */
					if (MainActivity.appSettings.userType.equals("client")) {
						MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
						} else if (MainActivity.appSettings.userType.equals("driver")) {
							MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
							} else if (MainActivity.appSettings.userType.equals("supervizor")) {
								MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
							}

					jobResult = MainActivity.trackingPolicy.deleteMessage(MainActivity.authToken
						, MainActivity.appSettings.userType
						, entity);
				}
			}

			final Integer result = jobResult;
			handler.post(new MessageDeleteRunnable2(this, result, entity, messages, position));
		}
	}
}
