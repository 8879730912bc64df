/*
 * Checks the rating dialog that an intent to MainActivity opens for an honoured order.
 * Steps.honouredOrder seeds the order and returns its id, Steps.start launches the app as a
 * client, and rateCar sends the feedbackComanda intent with the order id, phone and favourite
 * extras, then waits for a new dialog. The tests press the dialog's button and check boxes and
 * read the toasts or, by opening the dialog again, the marks the server kept.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rating dialog of an honoured order sends the rating and the favourite mark. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest
{
	@After
	public void tearDown()
	{
		// Ends the app that Steps.start launched in the test.
		Steps.close();
	}

	/** The intent that the history's "Caracterizează mașina de taxi" sends; the rating dialog it opens. */
	private static AlertDialog rateCar(ActivityController<MainActivity> controller, int id) throws Exception
	{
		// Remembers the current dialog, so the wait ends only when a different one is shown.
		final Dialog before = ShadowDialog.getLatestDialog();
		// favorit 12 is the car's call sign, which the dialog title shows.
		controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("tip", "feedbackComanda").putExtra("id", id)
				.putExtra("telefon", "0744100200").putExtra("tipFavorit", 1).putExtra("favorit", 12));
		Steps.await(() -> ShadowDialog.getLatestDialog() != before);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void ratingTheCarSendsTheRatingWithItsComment() throws Exception
	{
		int id = Steps.honouredOrder("Bulevardul Republicii", 50, "");
		ActivityController<MainActivity> controller = Steps.start("client");
		AlertDialog dialog = rateCar(controller, id);
		assertEquals("Caracterizare\nmașină de taxi\n(indicativ 12)", ((TextView) dialog.findViewById(R.id.titlu)).getText().toString());

		((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
		// A rating without a comment gets the toast beginning Pentru îmbunătățirea serviciilor
		// instead of the thanks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Pentru îmbunătățirea serviciilor"));

		// A second dialog for the same order, now with a comment, is accepted and thanked once the
		// request returns.
		dialog = rateCar(controller, id);
		((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
		((TextView) dialog.findViewById(R.id.feedback)).setText("Mașină curată, șofer amabil");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.await(() -> "Mulțumim pentru feedback".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Mulțumim pentru feedback", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markingTheCarFavouriteIsSent() throws Exception
	{
		int id = Steps.honouredOrder("Bulevardul Republicii", 50, "");
		ActivityController<MainActivity> controller = Steps.start("client");
		AlertDialog dialog = rateCar(controller, id);
		final CheckBox fav = (CheckBox) dialog.findViewById(R.id.checkBox_fav);
		// Each check box click sends a request at once; waiting on requestInFlight before
		// dismissing lets the next dialog read the stored mark.
		fav.performClick();
		Steps.await(() -> !controller.get().requestInFlight);
		dialog.dismiss();

		dialog = rateCar(controller, id);
		// Reopening reads the favourite mark back from the server.
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox_fav)).isChecked());
		((CheckBox) dialog.findViewById(R.id.checkBox_bad)).performClick();
		// Waits for the bad mark to be sent before reopening.
		Steps.await(() -> !controller.get().requestInFlight);
		dialog.dismiss();

		dialog = rateCar(controller, id);
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox_bad)).isChecked());
		// Marking the car bad clears the favourite mark, so only one of the two stays set.
		assertFalse(((CheckBox) dialog.findViewById(R.id.checkBox_fav)).isChecked());
	}
}
