/*
 * Loads either the list of chat groups or the messages of one group from the server in the
 * background, then rebuilds the fragment's list view from the result. The constructor that takes
 * group details selects message mode, and the one-argument constructor selects group-list mode;
 * when the fragment's new-item menu entry exists, both set it up. onPreExecute marks the fragment
 * busy under its write lock and checks the network, doInBackground fetches with one
 * re-authenticated retry, and onPostExecute or onCancelled clears the busy flag. The rendered list
 * gets click, long-click and send listeners that keep this task as owner and read its conversation
 * field by row position.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;

class ConversationLoadTask
	extends AsyncTask<Void, Void, Void>
	implements DialogInterface.OnDismissListener {

	/**
	 * Holds the fetch result at first. After a successful render it holds exactly the rows on
	 * screen (groups or messages), in the same order, so the listeners can index it by list
	 * position.
	 */
	LocalDatabase conversation;
	/**
	 * Null means group-list mode in every method of this task. Any value selects the messages of
	 * that group.
	 */
	Integer groupId = null;
	String groupName = null;
	String groupType = null;
	/**
	 * The header text and the send rules used by showMessages. showResult also copies these into
	 * ChatFragment's static selection fields, under other names.
	 */
	String title = null;
	String subtitle = null;
	Short access = null;
	String sendMode = null;
	final ChatFragment fragment;
	/**
	 * Set on the UI thread in onPreExecute and read by fetchData on the worker thread. When it is
	 * false, nothing is fetched.
	 */
	boolean connected = false;

	/**
	 * Opens one group. It also decides whether the menu entry offers to manage that group's
	 * participants.
	 */
	public ConversationLoadTask(ChatFragment fragment,
		Integer groupId,
		String groupName,
		String groupType,
		String title,
		String subtitle,
		Short access,
		String sendMode) {

		this.fragment = fragment;
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupType = groupType;
		this.title = title;
		this.subtitle = subtitle;
		this.access = access;
		this.sendMode = sendMode;

		/* show context menu add/remove */
		if (fragment.itemMenuNewMessage != null) {
			// The current user's name as it is stored with groups: the client phone, the call sign
			// as text, or the supervisor name. It stays empty for any other user type.
			String userName = "";
			if (MainActivity.appSettings.userType.equals("client")) {
				userName = MainActivity.appSettings.phone;
				} else if (MainActivity.appSettings.userType.equals("driver")) {
					userName = Integer.toString(MainActivity.appSettings.callSign);
					} else if (MainActivity.appSettings.userType.equals("supervizor")) {
						userName = MainActivity.appSettings.username;
					}

			// The participants entry is shown only when all of these hold: the group has a name
			// other than "Administrator", its id is non-null and non-zero, and the user is a
			// supervisor or the group's creator (same name and same type). Example: a driver with
			// call sign 12 opening group "12" of type "driver" with id 5 sees the entry; the same
			// driver opening "Administrator" does not.
			if (((this.groupName != null) && !this.groupName.equals("Administrator"))
				&& (MainActivity.appSettings.userType.equals("supervizor")
					|| ((this.groupName.equals(userName) && this.groupType.equals(MainActivity.appSettings.userType)))) &&
					((this.groupId != null) && (this.groupId != 0))) {
				fragment.itemMenuNewMessage.setIcon(fragment.getResources().getDrawable(R.drawable.ic_person_add));
				fragment.itemMenuNewMessage.setTitle("Adaugă sau șterge utilizatorii participanți la grupul de discuții");
				fragment.itemMenuNewMessage.setVisible(true);
				} else fragment.itemMenuNewMessage.setVisible(false);
		}
	}

	/**
	 * Group-list mode: every group field is null, and the menu entry is turned into the add-group
	 * action.
	 */
	public ConversationLoadTask(ChatFragment fragment) {

		this.fragment = fragment;
		this.groupId = null;
		this.groupName = null;
		this.groupType = null;
		this.title = null;
		this.subtitle = null;
		this.access = null;
		this.sendMode = null;

		if (fragment.itemMenuNewMessage != null) {
			fragment.itemMenuNewMessage.setIcon(fragment.getResources().getDrawable(R.drawable.ic_action_new));
			fragment.itemMenuNewMessage.setTitle("Adaugă un grup de discuții");
			fragment.itemMenuNewMessage.setVisible(true);
		}
	}

	@Override
	protected void onPreExecute() {

		// Without an activity there is no context to check the network with and no views to
		// update, so the task cancels itself instead of loading.
		if (fragment.getActivity() == null) this.cancel(true);
		else {
			// The busy flag and the refresh spinner are changed under the fragment's write lock.
			// This is the same lock used by showResult, onCancelled and the group click listener,
			// which clear the flag.
			final Lock lock = fragment.lock.writeLock();
			lock.lock();
			fragment.busy = true;
			if (fragment.itemMenuRefresh != null)
				MenuItemCompat.setActionView(fragment.itemMenuRefresh, R.layout.actionbar_progress);
			lock.unlock();

			// The network check runs here on the UI thread, and its result is kept for fetchData.
			connected = DispatchClient.isNetworkAvailable(fragment.getActivity().getApplicationContext(), true);
		}
	}

	@Override
	protected void onPostExecute(Void result) {

		showResult(result);
	}

	@Override
	protected Void doInBackground(Void... params) {

		return fetchData(params);
	}

	@Override
	protected void onCancelled() {

		final Lock lock = fragment.lock.writeLock();
		lock.lock();
		fragment.busy = false;
		if (fragment.itemMenuRefresh != null) MenuItemCompat.setActionView(fragment.itemMenuRefresh, null);
		lock.unlock();
	}

	/**
	 * Lets a dialog cancel the load when it is dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.cancel(true);
	}

	/**
	 * Fetches the groups or the unread messages of groupId, then stores any fetched messages
	 * locally. The return value is always null; the result travels through the conversation field
	 * instead.
	 */
	protected Void fetchData(Void... params) {

		if (connected == false) return null;

		MainActivity.trackingPolicy.clearSession();

		// With no token, the first request is skipped and the code goes straight to
		// re-authentication below.
		if (MainActivity.authToken != null) {
			if (groupId == null) {
				conversation = MainActivity.trackingPolicy.fetchGroups(MainActivity.authToken,
					MainActivity.appSettings.userType);
				} else {
					conversation = MainActivity.trackingPolicy.fetchUnreadMessages(MainActivity.authToken,
						MainActivity.appSettings.userType,
						groupId.intValue(),
						groupName,
						groupType);
				}
		} else conversation = null;

		// A null result is treated as a lapsed session. The token is requested again for the
		// user's type and the same request is repeated once. A second null leaves conversation
		// null. Any user type other than the three listed keeps the old token.
		if (conversation == null) {
			/* reautentificare și reîncercare */
			if (MainActivity.appSettings.userType.equals("client")) {
				MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
				} else if (MainActivity.appSettings.userType.equals("driver")) {
					MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
					} else if (MainActivity.appSettings.userType.equals("supervizor")) {
						MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
					}
			if (groupId == null) {
				conversation = MainActivity.trackingPolicy.fetchGroups(MainActivity.authToken,
					MainActivity.appSettings.userType);
				} else {
					conversation = MainActivity.trackingPolicy.fetchUnreadMessages(MainActivity.authToken,
						MainActivity.appSettings.userType,
						groupId.intValue(),
						groupName,
						groupType);
				}
		}

		// Only in message mode. Each fetched message is stored locally and reported to the server
		// as read. A non-null id in the reply is saved as a notification under the user's own
		// name: phone, call sign or username. Fetched groups are stored later, in showGroupList,
		// on the UI thread.
		if ((conversation != null) && (groupId != null)) {
			for (ChatMessage conversationPart : (ArrayList<ChatMessage>) conversation.logs) {
				ChatFragment.db.insertMessage(conversationPart);

				/* marchează ca citite */
				Integer value = MainActivity.trackingPolicy.notifyMessages(MainActivity.authToken,
					MainActivity.appSettings.userType,
					conversationPart.messageId.intValue(),
					groupId.intValue());

				if (value != null)
					if (MainActivity.appSettings.userType.equals("client")) {
						ChatFragment.db.insertNotification(value.intValue(),
							conversationPart.messageId.intValue(),
							MainActivity.appSettings.phone,
							MainActivity.appSettings.userType);
						} else if (MainActivity.appSettings.userType.equals("driver")) {
							ChatFragment.db.insertNotification(value.intValue(),
								conversationPart.messageId.intValue(),
								Integer.toString(MainActivity.appSettings.callSign),
								MainActivity.appSettings.userType);
							} else if (MainActivity.appSettings.userType.equals("supervizor")) {
								ChatFragment.db.insertNotification(value.intValue(),
									conversationPart.messageId.intValue(),
									MainActivity.appSettings.username,
									MainActivity.appSettings.userType);
							}
			}
		}

		return null;
	}

	/**
	 * Runs on the UI thread after the fetch. The old adapter is removed first, so the previous
	 * list is not left on screen while the new one is built.
	 */
	protected void showResult(Void arguments) {

		if (fragment.getActivity() == null) return;

		fragment.listView = (ColorFadeListView) fragment.findView(R.id.listView_mesaje);
		fragment.listView.setAdapter(null);

		// Records the current selection in ChatFragment's static fields. In group-list mode all of
		// them become null.
		ChatFragment.groupExpirySelected = title;
		ChatFragment.groupTimeSelected = subtitle;
		ChatFragment.groupUnreadSelected = access;
		ChatFragment.groupTypeSelected = sendMode;
		ChatFragment.groupIdSelected = groupId;
		ChatFragment.groupNameSelected = groupName;
		ChatFragment.groupDetailsSelected = groupType;

		if (groupId == null) showGroupList();
		else showMessages();

		// Both render methods catch their own exceptions, so a failure while rendering still
		// reaches this step and clears the busy state.
		final Lock lock = fragment.lock.writeLock();
		lock.lock();
		fragment.busy = false;
		if (fragment.itemMenuRefresh != null) MenuItemCompat.setActionView(fragment.itemMenuRefresh, null);
		lock.unlock();
	}

	/**
	 * Turns the fetched groups into list rows. It stores every group locally, drops some rows, and
	 * binds the adapter and the click listeners.
	 */
	void showGroupList() {

		/* afișează lista cu grupurile de discuții */
		try {
			/* setează stilul secțiunii de afișare a listei */
			fragment.listView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1.5f,
				fragment.getResources().getDisplayMetrics()));
			((LinearLayout) fragment.findView(R.id.layout_send)).setVisibility(View.GONE);
			((TextView) fragment.findView(R.id.antet)).setVisibility(View.GONE);

			// Needed below to count the user's unread messages in local storage.
			String userName = "";
			if (MainActivity.appSettings.userType.equals("client")) {
				userName = MainActivity.appSettings.phone;
				} else if (MainActivity.appSettings.userType.equals("driver")) {
					userName = MainActivity.appSettings.callSign.toString();
					} else if (MainActivity.appSettings.userType.equals("supervizor")) {
						userName = MainActivity.appSettings.username;
					}

			/* grupurile afișate în listă */
			LocalDatabase tmpConversation = new LocalDatabase();

			/* rândurile listei */
			ArrayList<Map<String, String>> logs = new ArrayList<>();

			// A failed fetch leaves conversation null here, which gives an empty list.
			if (this.conversation != null) {
				for (Order value : (ArrayList<Order>) this.conversation.fares) {
					// Every fetched group is stored locally, including groups whose row is dropped
					// further down.
					ChatFragment.db.insertGroup(value);

					/* create a new map of values, where column names are the keys */
					HashMap<String, String> map = new HashMap<>();
					map.put("denumire", DispatchClient.orEmpty(value.address));
					if (!TextUtils.isEmpty(value.notes))
						map.put("expirare", String.format("<small><small>(expiră la data de %s)</small></small>", DispatchClient.orEmpty(value.notes)));
						else map.put("expirare", "");

					// Rows with orderId 0 are described as a conversation with the user in phone,
					// whose type is in driverName. The details text and comment are rebuilt from
					// those two, and a client sees no supervisor name. If either field is null,
					// the stored comment is used as it is.
					if (value.orderId == 0) {
						if ((value.phone != null) && (value.driverName != null)) {
							if (value.driverName.equals("client")) {
								map.put("detalii", "conversație cu utilizatorul <strong>" +
									DispatchClient.orEmpty(value.phone) + "</strong>");
								value.comment = String.format("cu utilizatorul %s", DispatchClient.orEmpty(value.phone));
								} else if (value.driverName.equals("driver")) {
									map.put("detalii", "conversație cu indicativul <strong>" +
										DispatchClient.orEmpty(value.phone) + "</strong>");
									value.comment = String.format("cu indicativul %s", DispatchClient.orEmpty(value.phone));
									} else if (value.driverName.equals("supervizor")) {
										/* clientului nu i se afișează numele supervizorului */
										if (MainActivity.appSettings.userType.equals("client")) {
											map.put("detalii", "conversație cu supervizorul");
											value.comment = String.format("cu supervizorul");
											} else {
												map.put("detalii", "conversație cu supervizorul <strong>" +
													DispatchClient.orEmpty(value.phone) + "</strong>");
												value.comment = String.format("cu supervizorul %s", DispatchClient.orEmpty(value.phone));
											}
									}
							} else map.put("detalii", DispatchClient.orEmpty(value.comment));
						} else {
							// For other groups, temp names the creator. A supervisor named
							// "Administrator" gets no creator text. The details join the creator
							// text and the comment with an HTML line break when both exist.
							// Example: "creat de indicativul <strong>7</strong>" and comment
							// "noapte" give "creat de indicativul <strong>7</strong><br />noapte".
							String temp = "";
							if (value.driverName.equals("client")) {
								temp = String.format("creat de utilizatorul <strong>%s</strong>", DispatchClient.orEmpty(value.phone));
								} else if (value.driverName.equals("driver")) {
									temp = String.format("creat de indicativul <strong>%s</strong>", DispatchClient.orEmpty(value.phone));
									} else if (value.driverName.equals("supervizor")
										&& !value.phone.equals("Administrator")) {
										/* clientului nu i se afișează numele supervizorului */
										if (MainActivity.appSettings.userType.equals("client")) {
											temp = String.format("creat de supervizor");
											} else {
												temp = String.format("creat de supervizorul <strong>%s</strong>", DispatchClient.orEmpty(value.phone));
											}
									}
							if (TextUtils.isEmpty(value.comment))
								map.put("detalii", DispatchClient.orEmpty(temp));
								else if (TextUtils.isEmpty(temp))
									map.put("detalii", DispatchClient.orEmpty(value.comment));
									else map.put("detalii", temp + "<br />" +
										DispatchClient.orEmpty(value.comment));
						}

					// When position minus stops is positive, it is shown as the row's counter.
					// Example: position 5 and stops 2 give "3".
					if ((value.position - value.stops) > 0) {
						map.put("necitite", DispatchClient.formatInteger(value.position - value.stops));
						} else {
							map.put("necitite", "");

							// For orderId 0 rows with no counter, local storage is asked for
							// unread messages. When the answer is null or 0, the row is skipped
							// entirely, so such conversations appear only while something is
							// unread. Other groups always stay.
							if ((value.orderId != null) && (value.orderId == 0)) {
								/* vezi dacă sunt mesaje necitite */
								Integer unread = ChatFragment.db.countMessages(value.orderId,
									userName,
									MainActivity.appSettings.userType,
									value.phone,
									value.driverName);
								if ((unread != null) && (unread != 0)) { }    /* nu face nimic */
									else continue; /* toate mesajele au fost citite */
							}
						}

					// tmpConversation and logs grow together, so row i of the list is
					// tmpConversation.fares[i]. Both click listeners rely on that.
					tmpConversation.restoreFare(value);
					logs.add(map);
				}
			}

			// The key array and the view-id array pair up by index: each map key fills the view at
			// the same position.
			ListAdapter adapter = new MappedListAdapter(fragment.getActivity().getApplicationContext(),
				logs,
				R.layout.item_grup,
				new String[]{
					"denumire",
					"expirare",
					"detalii",
					"necitite"
				},
				new int[]{
					R.id.denumire,
					R.id.expirare,
					R.id.detalii,
					R.id.necitite
				});
			fragment.listView.setAdapter(adapter);
			((MappedListAdapter) adapter).notifyDataSetChanged();
			// The click listener gets tmpConversation itself. The long-click listener reads it
			// through the owner's conversation field, set just below.
			fragment.listView.setOnItemClickListener(new GroupItemClickListener(this, tmpConversation));
			// The long-click options take their group by row position from conversation, so it holds
			// the listed groups only.
			this.conversation = tmpConversation;
			fragment.listView.setOnItemLongClickListener(new GroupItemLongClickListener(this));

			// An error recorded by trackingPolicy is shown only after the list has been built.
			if (MainActivity.trackingPolicy.hasError())
				Toast.makeText(fragment.getActivity().getApplicationContext(),
					MainActivity.trackingPolicy.getLastError(), Toast.LENGTH_SHORT).show();


		} catch (Exception x) {
			// Any exception stops the rendering and shows a long toast with the exception text.
			Toast.makeText(fragment.getActivity().getApplicationContext(), "Eroare la încărcarea listei: " + x.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the selected group's header, decides whether the send area is visible, and lists its
	 * messages read back from local storage.
	 */
	void showMessages() {

		/* afișează lista cu mesajele */
		try {
			/* setează stilul secțiunii de afișare a listei */
			fragment.listView.setDividerHeight(0);
			final TextView tmpAntet = (TextView) fragment.findView(R.id.antet);
			tmpAntet.setVisibility(View.VISIBLE);

			// The header shows "TITLE - SUBTITLE" or the title alone, in upper case. An empty
			// title leaves the header text unchanged.
			if (!TextUtils.isEmpty(title)) {
				if (!TextUtils.isEmpty(this.subtitle))
					tmpAntet.setText(String.format("%s - %s", title, this.subtitle).toUpperCase(Locale.ENGLISH));
					else tmpAntet.setText(String.format("%s", title).toUpperCase(Locale.ENGLISH));
			}
			final LinearLayout tmpLayoutSend = (LinearLayout) fragment.findView(R.id.layout_send);
			/* setează vizibilitatea zonei de trimitere a mesajelor */

			if (!TextUtils.isEmpty(sendMode)) {
				if (MainActivity.appSettings.userType.equals("supervizor")) {
					if (access == 0) tmpLayoutSend.setVisibility(View.VISIBLE);
					else if (sendMode.equals("INOUT"))
						tmpLayoutSend.setVisibility(View.VISIBLE);
						else tmpLayoutSend.setVisibility(View.GONE);
					} else if ((sendMode.equals("OUT") || sendMode.equals("INOUT")))
						tmpLayoutSend.setVisibility(View.VISIBLE);
						else tmpLayoutSend.setVisibility(View.GONE);
				} else tmpLayoutSend.setVisibility(View.GONE);

			final EditText tmpSendBox = (EditText) fragment.findView(R.id.edit_mesaj);

			// The draft is cleared only when the send area is visible.
			if (tmpLayoutSend.getVisibility() == View.VISIBLE)
				tmpSendBox.setText("");

			/* lista mesajelor */
			ArrayList<Map<String, String>> logs = new ArrayList<>();
			ListAdapter adapter = new MessageAdapter(fragment.getActivity().getApplicationContext(),
				logs,
				R.layout.item_mesaj,
				new String[]{
					"dataora",
					"utilizator",
					"mesaj"
				},
				new int[]{
					R.id.dataOra,
					R.id.utilizator,
					R.id.mesaj
				});

			String userName = "";
			if (MainActivity.appSettings.userType.equals("client")) {
				userName = MainActivity.appSettings.phone;
				} else if (MainActivity.appSettings.userType.equals("driver")) {
					userName = MainActivity.appSettings.callSign.toString();
					} else if (MainActivity.appSettings.userType.equals("supervizor")) {
						userName = MainActivity.appSettings.username;
					}
			// Messages come from local storage, not from the fetch result. This covers the
			// messages fetchData just stored as well as earlier ones, and makes conversation match
			// the rows built below.
			this.conversation = ChatFragment.db.getMessages(groupId.intValue(),
				userName,
				MainActivity.appSettings.userType,
				groupName,
				groupType);

			if (this.conversation != null)
				for (ChatMessage conversationPart : (ArrayList<ChatMessage>) this.conversation.logs) {
					/* create a new map of values, where column names are the keys */
					HashMap<String, String> map = new HashMap<>();

					/* mesajul și ora și data trimiterii */
					map.put("mesaj", DispatchClient.orEmpty(conversationPart.text));
					// A row counts as outgoing only when both the sender type and the sender name
					// match this device's user. Outgoing rows are labelled with the recipient and
					// incoming rows with the sender. Only supervisors see supervisor names;
					// everyone else sees the plain "Supervizor" label.
					map.put("dataora", "<small>" + DispatchClient.orEmpty(conversationPart.sentAtText) + "</small>");

					/* dacă expeditorul înregistrării corespunde contului de pe acest dispozitiv, atunci marchează
					ca OUTGOING, altfel ca INCOMING */
					if ((MainActivity.appSettings.userType.equals(conversationPart.senderType)) &&
						(userName.equals(conversationPart.sender))) {
						/* mesaj OUTGOING */
						map.put("tip", "OUT");
						if (!TextUtils.isEmpty(conversationPart.recipientType)) {
							if (conversationPart.recipientType.equals("client")) {
								map.put("utilizator", DispatchClient.orEmpty(conversationPart.recipient));
								} else if (conversationPart.recipientType.equals("driver")) {
									map.put("utilizator", "<small>Mașina <strong>" + DispatchClient.orEmpty(conversationPart.recipient) + "</strong></small>");
									} else if (conversationPart.recipientType.equals("supervizor")) {
										if (MainActivity.appSettings.userType.equals("supervizor"))
											map.put("utilizator", "<small>Supervizor <strong>" + DispatchClient.orEmpty(conversationPart.recipient) + "</strong></small>");
											else map.put("utilizator", "<small>Supervizor</small>");
									}
							map.put("tipUtilizator", DispatchClient.orEmpty(conversationPart.recipientType));
						}
						} else {
							/* mesaj INCOMING */
							map.put("tip", "IN");
							if (!TextUtils.isEmpty(conversationPart.senderType)) {
								if (conversationPart.senderType.equals("client"))
									map.put("utilizator", DispatchClient.orEmpty(conversationPart.sender));
									else if (conversationPart.senderType.equals("driver"))
										map.put("utilizator", "<small>Mașina <strong>" + DispatchClient.orEmpty(conversationPart.sender) + "</strong></small>");
										else if (conversationPart.senderType.equals("supervizor")) {
											if (MainActivity.appSettings.userType.equals("supervizor"))
												map.put("utilizator", "<small>Supervizor <strong>" + DispatchClient.orEmpty(conversationPart.sender) + "</strong></small>");
												else map.put("utilizator", "<small>Supervizor</small>");
										}
								map.put("tipUtilizator", DispatchClient.orEmpty(conversationPart.senderType));
							}
						}
					logs.add(map);
				}

			adapter = new MessageAdapter(fragment.getActivity().getApplicationContext(),
				logs,
				R.layout.item_mesaj,
				new String[]{
					"dataora",
					"utilizator",
					"mesaj"
				},
				new int[]{
					R.id.dataOra,
					R.id.utilizator,
					R.id.mesaj
				});
			fragment.listView.setAdapter(adapter);
			// Always-scroll transcript mode together with selecting the last row keeps the newest
			// message in view.
			fragment.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			((MessageAdapter) adapter).notifyDataSetChanged();
			/* selectează ultimul element și defilează către acesta */
			fragment.listView.setSelection(adapter.getCount());

			fragment.listView.setOnItemClickListener(new MessageItemClickListener(this));
			// The long-click listener gets the same row list that the adapter shows.
			fragment.listView.setOnItemLongClickListener(new MessageItemLongClickListener(this, logs));

			// The send button gets the edit box so it can read the typed text.
			final ImageButton tmpButtonSend = (ImageButton) fragment.findView(R.id.button_send);
			/* trimiterea mesajului scris */
			tmpButtonSend.setOnClickListener(new SendClickListener(this, tmpSendBox));

			if (MainActivity.trackingPolicy.hasError())
				Toast.makeText(fragment.getActivity().getApplicationContext(),
					MainActivity.trackingPolicy.getLastError(), Toast.LENGTH_SHORT).show();

		} catch (Exception x) {
			Toast.makeText(fragment.getActivity().getApplicationContext(),
				"Eroare la încărcarea listei: " + x.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
