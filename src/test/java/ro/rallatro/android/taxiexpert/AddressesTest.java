package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

/** J52: the clients' addresses with the validated and not validated counters, filtered by search. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest
{
	@Test
	public void listsCountsAndFiltersTheAddresses() throws Exception
	{
		MainActivity activity = start();
		AddressFragment fragment = open(activity);
		ListView counters = (ListView) fragment.findViewFromLayout(R.id.listView_validate);
		ListView addresses = (ListView) fragment.findViewFromLayout(R.id.listView_adrese);
		assertEquals(Arrays.asList("Validate / Nevalidate", "1 2", "Adrese"), rows(counters, R.id.validate, R.id.nevalidate));
		assertEquals(Arrays.asList("Bulevardul Republicii 50 ", "Strada Trivale 8 nevalidată"), rows(addresses, R.id.strada, R.id.numar, R.id.validat)
				.subList(0, 2));

		SearchView search = (SearchView) MenuItemCompat.getActionView(
				((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionbar_search));
		search.setQuery("trivale", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Strada Trivale 8 nevalidată"), rows(addresses, R.id.strada, R.id.numar, R.id.validat));
	}

	@Test
	public void loadsTheAddressesAgainAfterTheSessionExpired() throws Exception
	{
		MainActivity activity = start();
		MainActivity.authToken = "expirat";
		AddressFragment fragment = open(activity);
		ListView addresses = (ListView) fragment.findViewFromLayout(R.id.listView_adrese);
		assertEquals("Bulevardul Republicii 50 ", rows(addresses, R.id.strada, R.id.numar, R.id.validat).get(0));
	}

	private static MainActivity start() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Selects the tab and loads the lists from its menu. */
	private static AddressFragment open(MainActivity activity) throws InterruptedException
	{
		int tab = BlockedClientsTest.tabIndex("Adrese");
		MainActivity.viewPager.setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		AddressFragment fragment = (AddressFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.tabManager.makeFragmentTag(tab));
		shadowOf(activity).clickMenuItem(R.id.actionbar_refresh);
		BlockedClientsTest.waitForRows((ListView) fragment.findViewFromLayout(R.id.listView_adrese));
		return fragment;
	}

	/** Each row's texts in the given views, joined by spaces; a section header is its own text. */
	private static List<String> rows(ListView list, int... ids)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(ids[0]) == null) {
				rows.add(((TextView) row).getText().toString());
				continue;
			}
			StringBuilder text = new StringBuilder();
			for (int id : ids)
				text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			rows.add(text.toString());
		}
		return rows;
	}
}
