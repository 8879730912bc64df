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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J54: the supervisor's blocked clients, with their reasons, filtered by search; a row calls or unblocks the client. */
@RunWith(RobolectricTestRunner.class)
public class BlockedClientsTest
{
	@Test
	public void listsFiltersCallsAndUnblocks() throws Exception
	{
		MainActivity activity = start();
		BlockedClientsFragment fragment = open(activity);
		ListView list = (ListView) fragment.findView(R.id.listView_clienti_blocati);
		assertTrue(rows(list).containsAll(Arrays.asList("0766500600 Comenzi false repetate", "0733700800 Limbaj jignitor față de șofer")));

		SearchView search = (SearchView) MenuItemCompat.getActionView(
				((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionbar_search));
		search.setQuery("false", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("0766500600 Comenzi false repetate"), rows(list));

		choose(list, 0, 0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0766500600", call.getDataString());

		choose(list, 0, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("Clientul cu numărul de telefon 0766500600 a fost deblocat cu succes");
		waitForRows(list);
		assertFalse(rows(list).contains("0766500600 Comenzi false repetate"));
	}

	@Test
	public void unblocksAfterTheSessionExpired() throws Exception
	{
		BlockedClientsFragment fragment = open(start());
		ListView list = (ListView) fragment.findView(R.id.listView_clienti_blocati);
		MainActivity.trackingPolicy.setClientBlocked(MainActivity.authToken, "0799900900", (short) 1, "Plată refuzată");
		MainActivity.authToken = "expirat";

		fragment.confirmUnblock("0799900900");
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("Clientul cu numărul de telefon 0799900900 a fost deblocat cu succes");
		waitForRows(list);
		assertFalse(rows(list).contains("0799900900 Plată refuzată"));
	}

	private static MainActivity start() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Selects the tab and loads the list from its menu. */
	private static BlockedClientsFragment open(MainActivity activity) throws InterruptedException
	{
		int tab = tabIndex("Clienți blocați");
		MainActivity.viewPager.setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		BlockedClientsFragment fragment = (BlockedClientsFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.tabManager.makeFragmentTag(tab));
		shadowOf(activity).clickMenuItem(R.id.actionbar_refresh);
		waitForRows((ListView) fragment.findView(R.id.listView_clienti_blocati));
		return fragment;
	}

	static int tabIndex(String title)
	{
		for (int i = 0; i < MainActivity.tabManager.getCount(); i++)
			if (MainActivity.tabManager.getPageTitle(i).toString().equals(title))
				return i;
		throw new AssertionError(title);
	}

	/** Taps a row, then the action at the given position in the dialog that it opens. */
	private static void choose(ListView list, int row, int action)
	{
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, action, action);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.telefon)).getText() + " " + ((TextView) row.findViewById(R.id.motiv)).getText());
		}
		return rows;
	}

	static void waitForRows(ListView list) throws InterruptedException
	{
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitFor(String toast) throws InterruptedException
	{
		for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
