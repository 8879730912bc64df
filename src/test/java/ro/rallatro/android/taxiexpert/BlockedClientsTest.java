/*
 * Checks the supervisor's blocked clients tab. open loads the list from the refresh item, rows
 * reads each row as its phone and reason, and choose taps a row and then an item of the dialog
 * that opens. The static helpers search, tabIndex, awaitRows and awaitToast are shared with the
 * other tab tests. The tests filter, call and unblock, the unblock also after the token has
 * expired.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The supervisor's blocked clients, with their reasons, filtered by search; a row calls or unblocks the client. */
@RunWith(RobolectricTestRunner.class)
public class BlockedClientsTest
{
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown()
	{
		controller.pause().stop().destroy();
	}

	@Test
	public void listsFiltersCallsAndUnblocks() throws Exception
	{
		BlockedClientsFragment fragment = open();
		ListView list = (ListView) fragment.findView(R.id.listView_clienti_blocati);
		// containsAll, since the list may hold blocked clients besides these two.
		assertTrue(rows(list).containsAll(Arrays.asList("0766500600 Comenzi false repetate", "0733700800 Limbaj jignitor față de șofer")));

		// The query matches the reason text, leaving only the client whose reason contains it.
		search(controller.get(), "false");
		assertEquals(Arrays.asList("0766500600 Comenzi false repetate"), rows(list));

		// Dialog item 0 starts a call; only the started intent is checked.
		choose(list, 0, 0);
		Intent call = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0766500600", call.getDataString());

		// Item 1 asks for confirmation, and its positive button sends the unblock.
		choose(list, 0, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("Clientul cu numărul de telefon 0766500600 a fost deblocat cu succes");
		// awaitRows waits only for a non-empty list, so it relies on another blocked client
		// remaining after this one is removed.
		awaitRows(list);
		assertFalse(rows(list).contains("0766500600 Comenzi false repetate"));
	}

	@Test
	public void unblocksAfterTheSessionExpired() throws Exception
	{
		BlockedClientsFragment fragment = open();
		ListView list = (ListView) fragment.findView(R.id.listView_clienti_blocati);
		// Blocks a new number while the token is still valid, then spoils the token so that only
		// the unblock meets the expired session.
		MainActivity.trackingPolicy.setClientBlocked(MainActivity.authToken, "0799900900", (short) 1, "Plată refuzată");
		MainActivity.authToken = "expirat";

		// Opens the confirmation directly, because the list was loaded before this number was
		// blocked and has no row for it.
		fragment.confirmUnblock("0799900900");
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("Clientul cu numărul de telefon 0799900900 a fost deblocat cu succes");
		awaitRows(list);
		assertFalse(rows(list).contains("0799900900 Plată refuzată"));
	}

	/** The supervisor's blocked clients tab, its list loaded from the menu. */
	private BlockedClientsFragment open() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		BlockedClientsFragment fragment = Steps.tab(controller.get(), tabIndex("Clienți blocați"));
		shadowOf(controller.get()).clickMenuItem(R.id.actionbar_refresh);
		awaitRows((ListView) fragment.findView(R.id.listView_clienti_blocati));
		return fragment;
	}

	static int tabIndex(String title)
	{
		// Throws an AssertionError naming the title when no page has it.
		for (int i = 0; i < MainActivity.tabManager.getCount(); i++)
			if (MainActivity.tabManager.getPageTitle(i).toString().equals(title))
				return i;
		throw new AssertionError(title);
	}

	/** Submits the text in the toolbar's search field. */
	static void search(MainActivity activity, String text)
	{
		// The SearchView is the action view of the toolbar's search item.
		SearchView search = (SearchView) MenuItemCompat.getActionView(
				((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionbar_search));
		// true submits the query; the idle runs the main looper's pending work, including the
		// filtering.
		search.setQuery(text, true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void awaitRows(final ListView list) throws Exception
	{
		// Both checks are needed: the adapter is set only once loaded, and a set adapter may still
		// be empty.
		Steps.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	static void awaitToast(final String toast) throws Exception
	{
		Steps.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// The wait can end without the toast; this assertion then reports the expected text next
		// to the last one.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taps a row, then the action at the given position in the dialog that it opens. */
	private static void choose(ListView list, int row, int action)
	{
		// Passes the adapter's view for the row, with the row's position as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null view: the dialog item is chosen by its position alone.
		dialog.getListView().performItemClick(null, action, action);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Each row is its phone and reason joined by one space.
			rows.add(((TextView) row.findViewById(R.id.telefon)).getText() + " " + ((TextView) row.findViewById(R.id.motiv)).getText());
		}
		return rows;
	}
}
