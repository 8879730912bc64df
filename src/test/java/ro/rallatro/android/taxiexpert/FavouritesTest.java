/*
 * Checks the favourites dialog for a client. Car and driver marks are made directly through
 * MainActivity.trackingPolicy under the session token, and the test then checks how the dialog's
 * rows show them. favourites() triggers the activity's background refresh and waits for a new
 * dialog to appear. position() finds a row by its call sign. The test then removes one mark with a
 * long press and a confirmation, and checks that the removal lasts when the dialog is opened
 * again.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The favourites dialog lists the favourite and unwanted cars and drivers; a long press removes one. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest
{
	@After
	public void tearDown()
	{
		Steps.close();
	}

	/** The favourites dialog that the drawer's "Favoriți" opens. */
	private static ListView favourites(MainActivity activity) throws Exception
	{
		// Keeps the current dialog so the wait below can tell when a new one has replaced it. A
		// dialog left from an earlier call is not taken for the fresh one.
		final Dialog before = ShadowDialog.getLatestDialog();
		activity.startBackgroundRefresh();
		Steps.await(() -> ShadowDialog.getLatestDialog() != before);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_custom);
	}

	private static int position(ListView list, String callSign)
	{
		// Scans the adapter's HashMap rows in order and returns the first whose "indicativ" equals
		// the call sign, or -1 if none does.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((HashMap) list.getAdapter().getItem(i)).get("indicativ").equals(callSign))
				return i;
		return -1;
	}

	@Test
	public void theDialogListsTheMarksAndALongPressRemovesOne() throws Exception
	{
		MainActivity activity = Steps.start("client").get();
		// The direct policy calls below need a token, so the session token is stored as the
		// activity's token first.
		MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
		// The marks the rating dialog's boxes send: car 27 favourite, driver 3 (call sign 35) unwanted
		MainActivity.trackingPolicy.addIndicativFavorite(MainActivity.authToken, "0744100200", 27, (short) 1);
		MainActivity.trackingPolicy.addDriverFavorite(MainActivity.authToken, "0744100200", 3, (short) -1);

		ListView list = favourites(activity);
		HashMap car = (HashMap) list.getAdapter().getItem(position(list, "27"));
		assertEquals("Skoda Octavia", car.get("descriere"));
		assertEquals("/ AG-27-TXV", car.get("detalii"));
		// A mark of 1 shows as the fav drawable and -1 as the bad drawable; the row holds the
		// drawable id as a string.
		assertEquals(String.valueOf(R.drawable.fav), car.get("favorit"));
		HashMap driver = (HashMap) list.getAdapter().getItem(position(list, "35"));
		assertEquals("Elena Marin", driver.get("descriere"));
		assertEquals(String.valueOf(R.drawable.bad), driver.get("favorit"));

		int row = position(list, "27");
		ListAdapter adapter = list.getAdapter();
		// Calls the long-click listener directly, passing the row index as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, adapter.getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView shown = list;
		// The same list view must drop call sign 27 once the confirmed removal finishes, so the
		// test polls it.
		Steps.await(() -> position(shown, "27") < 0);
		assertEquals(-1, position(list, "27"));

		ShadowDialog.getLatestDialog().dismiss();
		list = favourites(activity);
		assertEquals(-1, position(list, "27"));
		// Opening the dialog again shows that only the car mark was removed; driver 35 is still
		// listed.
		assertTrue(position(list, "35") >= 0);
	}
}
