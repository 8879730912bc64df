/*
 * Checks the supervisor's stations tab against the seeded stations. It waits for the list rows and
 * compares each row's name and validation label. Clicking the first row must switch the pager to
 * the map tab and leave the station's name in MapFragment.pendingSearch. Long-pressing the third
 * row opens the validation dialog, which is then confirmed. The controller field keeps the
 * activity so tearDown can take it through pause, stop and destroy.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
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

/** The stations and whether their locations are validated; a row shows the station on the map; a long press hands it to the map to validate. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest
{
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown()
	{
		// Ends the activity the way Steps.close ends its own, so its map refresh does not keep
		// running into the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void listsShowsAndValidatesTheStations() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("supervizor");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		SupervisorFragment fragment = Steps.tab(controller.get(), MainActivity.stationsTabIndex);
		ListView list = (ListView) fragment.findView(R.id.listView_statii);
		BlockedClientsTest.awaitRows(list);
		// Each row is the station name, a space and the validation label; a validated station has
		// an empty label, hence the trailing space in "Centru " and "Gara Sud ".
		assertEquals(Arrays.asList("Centru ", "Gara Sud ", "Spital nevalidată", "Trivale nevalidată"), rows(list));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(MainActivity.mapTabIndex, MainActivity.viewPager.getCurrentItem());
		// the map looks the station's locations up on its next pass
		assertEquals("Centru", MapFragment.pendingSearch);

		// The long-press listener is called directly with position 2, "Spital", a station not yet
		// validated, as the dialog's message then names.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(2, null, list), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Locațiile din jurul stației Spital sunt valide?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// the map validates the station's locations with its own tools
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Builds one string per adapter position from a fresh getView with no recycled view, so rows
	 * outside the visible part of the list are read as well.
	 */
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
