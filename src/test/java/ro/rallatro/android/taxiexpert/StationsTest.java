package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

/** J59: the stations tab lists the stations and whether their locations are validated. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest
{
	@Test
	public void listsTheStationsAndTheirValidation() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.viewPager.setCurrentItem(MainActivity.stationsTabIndex);
		shadowOf(Looper.getMainLooper()).idle();
		SupervisorFragment fragment = (SupervisorFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.stationsTabIndex));
		ListView list = (ListView) fragment.findView(R.id.listView_statii);
		BlockedClientsTest.waitForRows(list);

		assertEquals(Arrays.asList("Centru ", "Gara Sud ", "Spital nevalidată", "Trivale nevalidată"), rows(list));
	}

	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.statie)).getText() + " " + ((TextView) row.findViewById(R.id.validat)).getText());
		}
		return rows;
	}
}
