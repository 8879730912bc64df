/*
 * Drives the app's messages tab under Robolectric. Each test seeds groups, members and messages on
 * the server through a DispatchClient signed in as the supervisor or a client, then starts
 * MainActivity as another seeded role and reads the conversation list's adapter rows as maps of
 * strings. Control goes through open, which builds the activity, switches the pager to the
 * messages tab and waits for the first badge count, then through settle and waitFor, which idle
 * the main looper and poll until ChatFragment.busy clears or a condition holds. The row, column,
 * click and longClick helpers all act on chat.listView, so they see whichever list the fragment
 * shows at that moment: the conversations or one group's messages. ChatFragment.groupIdSelected,
 * ChatFragment.db and MainActivity.appSettings are static, so the app and the tests share them
 * across activities.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages tab against the stand-in: conversations, a group's messages, sending, groups and members, deletes. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest
{
	/**
	 * The activity built by the latest open call; the menu clicks in the tests go through it, so
	 * open must run before any menu item is clicked.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// Runs ahead of every test, so the clients and activities a test builds talk to the host
		// it starts.
		AppHost.start();
		// the open group outlives the fragment (static), as between two starts of the app
		ChatFragment.groupIdSelected = null;
	}

	@Test
	public void conversationsListMyGroupsWithTheirUnreadCountsAndKeepThem() throws Exception
	{
		DispatchClient supervisor = asSupervisor();
		String token = supervisor.getSupervizorToken();
		// insertGroupMessages returns the new group's id, which the calls below use to add the
		// client as a member and to post into the group.
		int group = supervisor.insertGroupMessages(token, "supervizor", "Tura de noapte", null, "Anunțurile dispeceratului");
		supervisor.addUserToGroup(token, "supervizor", group, "0744100200", (short) 0);
		supervisor.insertMessage(token, "supervizor", "Ceață pe Calea București", null, null, group);
		// Group 0 with a recipient phone and role makes this a direct message to the client rather
		// than a group post.
		supervisor.insertMessage(token, "supervizor", "Bună ziua", "0744100200", "client", 0);

		ChatFragment chat = open("client");

		// One unread group message was posted, so the row's necitite field reads 1.
		Map<String, String> row = row(chat, "denumire", "Tura de noapte");
		assertEquals("1", row.get("necitite"));
		// the general supervisor Administrator is not named as the creator
		assertEquals("Anunțurile dispeceratului", row.get("detalii"));
		// For the direct conversation the test only needs some unread count, not a particular
		// value.
		assertFalse(row(chat, "detalii", "conversație cu supervizorul").get("necitite").isEmpty());
		// The group's name is also kept in the local Grupuri table, keyed by the server's group
		// id.
		Cursor stored = ChatFragment.db.getReadableDatabase().rawQuery("SELECT Denumire FROM Grupuri WHERE ID_GRUP = ?",
				new String[] {String.valueOf(group)});
		assertTrue(stored.moveToFirst());
		assertEquals("Tura de noapte", stored.getString(0));
	}

	@Test
	public void openingAGroupShowsItsMessagesStoresThemAndMarksThemRead() throws Exception
	{
		DispatchClient supervisor = asSupervisor();
		String token = supervisor.getSupervizorToken();
		int group = supervisor.insertGroupMessages(token, "supervizor", "Aeroport", null, "Terminal sosiri");
		supervisor.addUserToGroup(token, "supervizor", group, "0744100200", (short) 0);
		supervisor.insertMessage(token, "supervizor", "Zbor întârziat", null, null, group);
		supervisor.insertMessage(token, "supervizor", "Coadă la terminal", null, null, group);

		ChatFragment chat = open("client");
		// The click switches chat.listView to the group's messages, so column below reads
		// messages, not conversations.
		click(chat, "denumire", "Aeroport");

		// The header joins the group name and its details with a dash, in upper case.
		assertEquals("AEROPORT - TERMINAL SOSIRI", ((TextView) chat.findView(R.id.antet)).getText().toString());
		assertEquals(Arrays.asList("Zbor întârziat", "Coadă la terminal"), column(chat, "mesaj"));
		// Both fetched messages are stored locally, counted here by group id with empty strings
		// for the other arguments.
		assertEquals(Integer.valueOf(2), ChatFragment.db.countMessages(group, "", "", "", ""));
		// Opening the group leaves the server with no unread messages for the client in it.
		assertTrue(MainActivity.trackingPolicy.fetchUnreadMessages(MainActivity.authToken, "client", group, null, null).logs.isEmpty());
	}

	@Test
	public void aGroupMessageAppearsInItAndADirectMessageReachesTheDriver() throws Exception
	{
		DispatchClient supervisor = asSupervisor();
		String token = supervisor.getSupervizorToken();
		// A group with null details is enough here, since only the sent messages are checked.
		int group = supervisor.insertGroupMessages(token, "supervizor", "Schimb de tură", null, null);
		supervisor.addUserToGroup(token, "supervizor", group, "0744100200", (short) 0);

		ChatFragment chat = open("client");
		click(chat, "denumire", "Schimb de tură");
		EditText text = (EditText) chat.findView(R.id.edit_mesaj);
		text.setText("Ajung în 10 minute");
		chat.findView(R.id.button_send).performClick();
		// Waits for the send to finish before the list is read.
		settle(chat);

		// The sent message becomes the last row, marked OUT, and the input box is emptied.
		assertEquals("Ajung în 10 minute", last(chat).get("mesaj"));
		assertEquals("OUT", last(chat).get("tip"));
		assertEquals("", text.getText().toString());

		// the direct message of the history's and the map's driver card, through the tab they call
		chat.addMessage("Vă aștept la intrarea B", "12", "driver", 0);
		// addMessage with a call sign, the driver role and group 0 sends a direct message to that
		// driver.
		settle(chat);
		assertEquals("Vă aștept la intrarea B", last(chat).get("mesaj"));

		// A second activity opened as the driver must list the client's direct message as an
		// unread conversation.
		ChatFragment driver = open("driver");
		assertFalse(row(driver, "detalii", "conversație cu utilizatorul <strong>0744100200</strong>").get("necitite").isEmpty());
	}

	@Test
	public void refusedMessagesShowTheirToasts() throws Exception
	{
		DispatchClient supervisor = asSupervisor();
		// The client is never added to this group, so posting into it is refused.
		int group = supervisor.insertGroupMessages(supervisor.getSupervizorToken(), "supervizor", "Doar dispeceri", null, null);

		ChatFragment chat = open("client");
		chat.addMessage("Salut", null, null, group);
		settle(chat);
		assertEquals("Nu aveți dreptul de a insera mesajul în grupul de discuții", ShadowToast.getTextOfLatestToast());

		// Call sign 99 is answered with the invalid sender or recipient toast.
		chat.addMessage("Salut", "99", "driver", 0);
		settle(chat);
		assertEquals("Expeditorul / destinatarul mesajului este invalid", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewGroupIsCreatedAndItsCreatorAddsAndRemovesMembers() throws Exception
	{
		ChatFragment chat = open("driver");
		// With no group open, the add menu item opens the new group dialog.
		shadowOf(activity).clickMenuItem(R.id.actionbar_add);
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_denumire)).setText("Șoferi de noapte");
		((EditText) add.findViewById(R.id.edit_detalii)).setText("Ture după ora 22");
		// Ticking the expiry box gives the group an expiry, which shows up in its expirare field.
		add.findViewById(R.id.checkBox_expirare).performClick();
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(chat);

		Map<String, String> row = row(chat, "denumire", "Șoferi de noapte");
		assertTrue(row.get("expirare").contains("expiră la data de"));
		// The details begin with the creator's call sign in HTML markup, then a line break and the
		// entered text.
		assertEquals("creat de indicativul <strong>12</strong><br />Ture după ora 22", row.get("detalii"));

		click(chat, "denumire", "Șoferi de noapte");
		// Clicking the new group stores its id in the static groupIdSelected, read here for the
		// server checks below.
		int group = ChatFragment.groupIdSelected;
		// the creator (the call sign) may manage the members
		assertTrue(chat.itemMenuNewMessage.isVisible());
		// With a group open, the same menu item opens the members dialog instead.
		shadowOf(activity).clickMenuItem(R.id.actionbar_add);
		settle(chat);
		AlertDialog users = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView list = (ListView) users.findViewById(R.id.listView_utilizatori);
		// addUser waits until the dialog's list grows by one; the boolean says whether the name is
		// a call sign or a phone.
		addUser(users, "27", true);
		addUser(users, "0744100200", false);
		// A call sign member is listed with the indicativ prefix, a phone number as typed.
		assertEquals(Arrays.asList("indicativ 27", "0744100200"), users(list));
		// the service refuses a member twice and a call sign it does not have
		enterUser(users, "0744100200", false);
		waitFor(toast("Utilizatorul inserat este deja participant la grupul de discuții"));
		enterUser(users, "99", true);
		waitFor(toast("Indicativul inserat nu există sau este invalid"));
		assertEquals(Arrays.asList("indicativ 27", "0744100200"), users(list));

		// the service lists the members as the dialog does; a long press on the call sign's row removes it
		assertEquals(users(list), MainActivity.trackingPolicy.fetchGroupUsers(MainActivity.authToken, "driver", group));
		// The member is removed by the list's own long press handling, then the test waits until
		// one member remains.
		longPress(list, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals(Arrays.asList("0744100200"), users(list));
		assertEquals(Arrays.asList("0744100200"), MainActivity.trackingPolicy.fetchGroupUsers(MainActivity.authToken, "driver", group));
	}

	@Test
	public void groupsAndMessagesAreDeletedOnTheServerAndLocally() throws Exception
	{
		// The client creates and fills the group, so the supervisor below acts on a group it did
		// not create.
		DispatchClient client = asClient();
		String token = client.getSessionToken();
		int group = client.insertGroupMessages(token, "client", "Revizie mașini", null, null);
		client.insertMessage(token, "client", "Luni la ora 8?", null, null, group);
		client.insertMessage(token, "client", "Aduc talonul", null, null, group);

		ChatFragment chat = open("supervizor");
		click(chat, "denumire", "Revizie mașini");
		// Option 0 on a message row deletes that message, here the first one.
		longClick(chat, 0, 0);
		waitFor(toast("Mesajul a fost șters"));
		assertEquals(Arrays.asList("Aduc talonul"), column(chat, "mesaj"));
		assertEquals(Integer.valueOf(1), ChatFragment.db.countMessages(group, "", "", "", ""));
		// After the delete the server's entry for the group reports 1 in its position field.
		assertEquals(1, serverGroup(group).position);

		// back to the conversations, from the menu's messages item
		shadowOf(activity).clickMenuItem(R.id.actionbar_mesaje);
		// Waits for the conversations to reload before positions are looked up.
		settle(chat);
		// On a conversation row, option 0 deletes the group's messages locally while the group
		// stays listed.
		longClick(chat, position(chat, "denumire", "Revizie mașini"), 0);
		assertEquals("Mesajele au fost șterse", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(0), ChatFragment.db.countMessages(group, "", "", "", ""));

		// Option 1 deletes the group itself: it leaves the list, the server's group list and the
		// Grupuri table.
		longClick(chat, position(chat, "denumire", "Revizie mașini"), 1);
		settle(chat);
		assertEquals("Grupul de discuții a fost șters", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, position(chat, "denumire", "Revizie mașini"));
		assertNull(serverGroup(group));
		assertFalse(ChatFragment.db.getReadableDatabase().rawQuery("SELECT * FROM Grupuri WHERE ID_GRUP = ?",
				new String[] {String.valueOf(group)}).moveToFirst());
	}

	// ---------------------------------------------------------------------------------------------

	/** The web client of the app, calling the stand-in as the supervisor Administrator. */
	private static DispatchClient asSupervisor()
	{
		// Replaces the static settings wholesale, so no field from an earlier sign-in carries
		// over; serverGroup also reads userType from here.
		MainActivity.appSettings = new AppSettings();
		MainActivity.appSettings.userType = "supervizor";
		MainActivity.appSettings.username = "Administrator";
		MainActivity.appSettings.password = "admin1";
		return webClient();
	}

	/** The web client of the app, calling the stand-in as the client 0744100200. */
	private static DispatchClient asClient()
	{
		// Only phone and password are set; userType keeps whatever AppSettings starts it with.
		MainActivity.appSettings = new AppSettings();
		MainActivity.appSettings.phone = "0744100200";
		MainActivity.appSettings.password = "client1";
		return webClient();
	}

	private static DispatchClient webClient()
	{
		// Loads the dispatcher list from the app's xml file, selects one key and configures a new
		// DispatchClient with it, so every seeding client addresses the same dispatcher.
		Context context = RuntimeEnvironment.getApplication();
		DispatcherStore store = new DispatcherStore(context);
		store.loadDispatchers(context, "xml/dispecerate.xml");
		store.setSelectedKey("RO_AG_PITESTI_VALENTIN");
		DispatchClient client = new DispatchClient();
		client.applyConfig(context, store.getSelectedDispatcher());
		return client;
	}

	/** The app of a seeded account on its messages tab, once the conversations have loaded. */
	private ChatFragment open(String role) throws Exception
	{
		// The role's settings are saved before the activity is built, so its setup reads them.
		AppHost.saveSettings(role);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.viewPager.setCurrentItem(MainActivity.messagesTabIndex);
		ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.messagesTabIndex));
		// the map tab's refresh counts the unread messages and, this tab showing, reloads it
		for (int i = 0; i < 100 && MainActivity.lastBadgeCount == null; i++) {
			// Up to 100 rounds of 100 ms, about ten seconds: the real sleep lets background work
			// run and idleFor runs the main looper's due tasks; if no count arrives the loop just
			// ends and settle still runs.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		settle(chat);
		return chat;
	}

	/**
	 * Polls until ChatFragment.busy is false; work that has not yet set busy when this is called
	 * looks already settled.
	 */
	private static void settle(final ChatFragment chat) throws InterruptedException
	{
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return !chat.busy;
			}
		});
	}

	/**
	 * Each round idles the main looper first, so posted callbacks run before the check; 100 rounds
	 * of 100 ms allow about ten seconds before failing with timed out.
	 */
	private static void waitFor(Callable<Boolean> done) throws InterruptedException
	{
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (done.call())
					return;
			} catch (Exception e) {
				// An exception from the check ends the wait at once as a test failure.
				throw new AssertionError(e);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private static Callable<Boolean> toast(final String text)
	{
		return new Callable<Boolean>() {
			public Boolean call()
			{
				// equals is called on the expected text, so a missing toast compares false instead
				// of throwing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Each adapter item is a map from column name to string; the list is a snapshot, so it has to
	 * be read again after any change.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> rows(ChatFragment chat)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < chat.listView.getAdapter().getCount(); i++)
			rows.add((Map<String, String>) chat.listView.getAdapter().getItem(i));
		return rows;
	}

	/**
	 * Returns the first matching row's index, or -1; value.equals also copes with rows that lack
	 * the key.
	 */
	private static int position(ChatFragment chat, String key, String value)
	{
		List<Map<String, String>> rows = rows(chat);
		for (int i = 0; i < rows.size(); i++)
			if (value.equals(rows.get(i).get(key)))
				return i;
		return -1;
	}

	private static Map<String, String> row(ChatFragment chat, String key, String value)
	{
		int i = position(chat, key, value);
		if (i < 0)
			throw new AssertionError("no row " + key + "=" + value + " in " + rows(chat));
		return rows(chat).get(i);
	}

	private static Map<String, String> last(ChatFragment chat)
	{
		List<Map<String, String>> rows = rows(chat);
		// Throws on an empty list, as index -1 is out of range.
		return rows.get(rows.size() - 1);
	}

	private static List<String> column(ChatFragment chat, String key)
	{
		List<String> values = new ArrayList<String>();
		for (Map<String, String> row : rows(chat))
			values.add(row.get(key));
		return values;
	}

	private static void click(ChatFragment chat, String key, String value) throws InterruptedException
	{
		// indexOf finds the first equal map, the same index that position found.
		int i = rows(chat).indexOf(row(chat, key, value));
		// No view is passed, and the position doubles as the id.
		chat.listView.performItemClick(null, i, i);
		// Waits for the load that the click starts.
		settle(chat);
	}

	/** A long press on a row, then the option picked in the dialog it opens. */
	private static void longClick(ChatFragment chat, int position, int option)
	{
		// Calls the list's long click listener directly, then picks the option by its position in
		// the dialog that opens.
		chat.listView.getOnItemLongClickListener().onItemLongClick(chat.listView, null, position, position);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		options.getListView().performItemClick(null, option, option);
		// Only one idle of the looper, so callers wait on a toast or settle for slower results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press on a list's row, through the list's touch handling. */
	private static void longPress(ListView list, int position)
	{
		// Idles first so the list has laid out its children; getChildAt takes a view index, hence
		// the first visible position is subtracted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		// The touch lands in the centre of the row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper past the tap timeout plus the long press timeout lets the list's
		// pending long press fire before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		// The up event keeps the down time and the point, ending the same gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void addUser(AlertDialog users, String name, boolean callSign) throws InterruptedException
	{
		final ListView list = (ListView) users.findViewById(R.id.listView_utilizatori);
		// The count is taken before entering, so the wait ends when exactly one more row appears;
		// a refused user runs into the timeout.
		final int count = list.getAdapter().getCount();
		enterUser(users, name, callSign);
		waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return list.getAdapter().getCount() == count + 1;
			}
		});
	}

	private static void enterUser(AlertDialog users, String name, boolean callSign)
	{
		((EditText) users.findViewById(R.id.edit_utilizator)).setText(name);
		((ToggleButton) users.findViewById(R.id.indicativ)).setChecked(callSign);
		// Presses add without waiting for the server's answer.
		users.findViewById(R.id.button_add).performClick();
	}

	@SuppressWarnings("unchecked")
	private static List<String> users(ListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Map<String, String>) list.getAdapter().getItem(i)).get("utilizator"));
		return names;
	}

	/** The group as the server lists it to the signed-in user now, or null. */
	private static Order serverGroup(int group)
	{
		// Asks the server for the groups of the current appSettings.userType and scans the
		// returned fares, which are Order objects, for an orderId equal to the group id.
		for (Object fare : MainActivity.trackingPolicy.fetchGroups(MainActivity.authToken, MainActivity.appSettings.userType).fares)
			if (((Order) fare).orderId == group)
				return (Order) fare;
		return null;
	}
}
