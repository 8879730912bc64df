/*
 * Starts MainActivity for the client, driver and supervisor roles and compares the pager's page
 * titles and the drawer's rows with a fixed list per role. start saves the role's settings through
 * AppHost and runs the activity's full setup. tabs reads the titles from the static
 * MainActivity.tabManager, and drawerRows reads them from the adapter of the list_slidermenu view.
 * setUp calls AppHost.start before each test.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start opens on the selected dispatcher with the tabs and drawer rows of the user's role. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		AppHost.start();
	}

	private static MainActivity start(String role) throws Exception
	{
		AppHost.saveSettings(role);
		// setup() takes the activity through create, start, resume and visible, so the tabs and
		// the drawer exist when the helpers read them.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static List<String> tabs()
	{
		List<String> titles = new ArrayList<String>();
		// tabManager is static, so the titles are those of the activity started last.
		for (int i = 0; i < MainActivity.tabManager.getCount(); i++)
			titles.add(MainActivity.tabManager.getPageTitle(i).toString());
		return titles;
	}

	private static List<String> drawerRows(MainActivity activity)
	{
		ListAdapter rows = ((ListView) activity.findViewById(R.id.list_slidermenu)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			titles.add((String) rows.getItem(i));
		return titles;
	}

	@Test
	public void clientGetsItsTabsAndActions() throws Exception
	{
		MainActivity activity = start("client");

		// A client's start opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("RO_AG_PITESTI_VALENTIN", MainActivity.dispatcherList.getSelectedDispatcher().dispatcherId);
		assertEquals(Arrays.asList("Panou", "Hartă", "Comandă", "Istoric", "Telefoane", "Mesaje"), tabs());
		assertEquals(Arrays.asList("Panou principal", "Harta", "Comandă manuală", "Istoric comenzi", "Telefoane dispecerat", "Mesaje", "Comandă din adresele mele", "Favoriți", "Estimare cursă"), drawerRows(activity));
	}

	@Test
	public void drawerRowsSelectTabsAndTheClientsActions() throws Exception
	{
		MainActivity activity = start("client");
		ListView rows = (ListView) activity.findViewById(R.id.list_slidermenu);

		// With a null view only position and id count: row 3 selects the history tab, and row 8,
		// the last client row, moves to the map tab rather than a tab of its own.
		rows.performItemClick(null, 3, 3);
		assertEquals(MainActivity.historyTabIndex, MainActivity.viewPager.getCurrentItem());
		rows.performItemClick(null, 8, 8);
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
	}

	@Test
	public void driverGetsItsTabs() throws Exception
	{
		MainActivity activity = start("driver");

		assertEquals("driver", MainActivity.appSettings.userType);
		assertEquals(Arrays.asList("Hartă", "Istoric", "Șofer", "Telefoane", "Mesaje"), tabs());
		// For this role the drawer has one row per tab, so only the counts are compared.
		assertEquals(tabs().size(), drawerRows(activity).size());
	}

	@Test
	public void supervisorGetsItsTabs() throws Exception
	{
		MainActivity activity = start("supervizor");

		assertEquals("Administrator", MainActivity.appSettings.username);
		assertEquals(Arrays.asList("Hartă", "Comandă", "Istoric", "Stații", "Adrese", "Modifică detalii", "Clienți blocați", "Statistici", "Telefoane", "Mesaje"), tabs());
		assertEquals(tabs().size(), drawerRows(activity).size());
	}
}
