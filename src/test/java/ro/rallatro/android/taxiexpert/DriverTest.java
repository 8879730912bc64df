/*
 * Drives the driver profile screen from start to finish: it fills in the form, picks dates, crops
 * a photo, asks the server to validate the profile, sends it, resets it and checks what survives a
 * restart. Each test starts the app through Steps in the driver role, and show() stores the
 * controller and the driver fragment that every helper reads. The helpers follow one pattern: a UI
 * action, then idle() so the main looper runs the queued work, then, for server calls,
 * waitWhileLoading() until the fragment's loading flag drops. tearDown lets Steps close whatever
 * the test opened.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The driver's profile kept on the phone, sent to the server, read back and reset. */
@RunWith(RobolectricTestRunner.class)
public class DriverTest
{
	/**
	 * Set only by show(); the helpers that use it are valid only after show() has run in the
	 * current test.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * Re-fetched after recreate() or a restart, because the old fragment instance no longer backs
	 * the visible screen.
	 */
	private DriverFragment fragment;

	@After
	public void tearDown()
	{
		Steps.close();
	}

	/** The Șofer tab of the started app, just before Telefoane. */
	private void show(ActivityController<MainActivity> started) throws Exception
	{
		controller = started;
		// Finds the tab by position, so it stays right only while the driver tab sits just before
		// the phone tab.
		fragment = Steps.tab(controller.get(), MainActivity.phoneTabIndex - 1);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitWhileLoading() throws Exception
	{
		// Blocks until the fragment clears its loading flag. That flag is the only sign here that
		// a server round trip has finished.
		Steps.await(() -> !fragment.loading);
	}

	private String text(int id)
	{
		return ((TextView) fragment.findView(id)).getText().toString();
	}

	private void type(int id, String text)
	{
		((EditText) fragment.findView(id)).setText(text);
	}

	/** Touches a date field and sets the date in the picker that opens. */
	private void pickDate(int id, int year, int month, int day) throws Exception
	{
		long now = SystemClock.uptimeMillis();
		// Sends a single ACTION_UP at (0,0), with its down time and event time both set to now.
		// This touch is what opens the picker in these tests; no click is performed.
		fragment.findView(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		// Runs the queued main-looper work, so the picker is shown before getLatestDialog reads
		// it.
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (1988, 6, 21) shows as "21.7.1988": day, then month
		// plus one, then year, with no zero padding.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date listener write the chosen date into the field before the caller reads it.
		idle();
	}

	private void menu(int id) throws Exception
	{
		((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private void send() throws Exception
	{
		fragment.findView(R.id.buton_trimite).performClick();
		idle();
		// Idles first so the send task starts, then waits for its loading flag to clear before the
		// caller checks the toast.
		waitWhileLoading();
	}

	@Test
	public void birthDatePickerOpenWhenTheDeviceTurnsStillSetsTheDate() throws Exception
	{
		show(Steps.start("driver"));
		long now = SystemClock.uptimeMillis();
		fragment.findView(R.id.data_nastere).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();

		// Recreates the activity as a device rotation would. The picker must still be showing
		// afterwards, and its result must reach the new fragment.
		controller.recreate();
		idle();
		// The fragment from before recreate is stale, so text() must read the new one.
		fragment = Steps.tab(controller.get(), MainActivity.phoneTabIndex - 1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// Month 1 is February, which gives "3.2.1980".
		picker.updateDate(1980, 1, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3.2.1980", text(R.id.data_nastere));
	}

	@Test
	public void profileWithPickedDatesAndCroppedPhotoComesBackOnTheNextStart() throws Exception
	{
		show(Steps.start("driver"));
		type(R.id.nume, "Radu Vasilescu");
		type(R.id.pseudonim, "Radu");
		type(R.id.limbi, "română");
		pickDate(R.id.data_nastere, 1988, 6, 21);
		// Month 0 is January, so the field reads "7.1.2019".
		pickDate(R.id.data_dispecerat, 2019, 0, 7);
		assertEquals("21.7.1988", text(R.id.data_nastere));

		fragment.findView(R.id.buton_foto).performClick();
		ShadowActivity activity = shadowOf(controller.get());
		// The photo click first starts an activity with a plain intent, which is handed back to
		// the activity through newIntent. Only after that is the gallery picker started for a
		// result.
		controller.newIntent(activity.getNextStartedActivity());
		Intent picker = activity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// the device has one crop app
		ResolveInfo cropApp = new ResolveInfo();
		cropApp.activityInfo = new ActivityInfo();
		cropApp.activityInfo.packageName = "com.example.crop";
		cropApp.activityInfo.name = "com.example.crop.CropActivity";
		cropApp.nonLocalizedLabel = "Decupare";
		// Registers the crop app for a crop intent on the same content URI and image type, so the
		// chooser has exactly one entry to list.
		shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setDataAndType(Uri.parse("content://media/external/images/media/7"), "image/*"),
				cropApp);
		// Returns the picked image's URI as the gallery result. That result is what opens the list
		// dialog of crop apps.
		activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		idle();
		ListView cropApps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Each row of the chooser shows the app's label in tv_name.
		assertEquals("Decupare", ((TextView) cropApps.getAdapter().getView(0, null, cropApps).findViewById(R.id.tv_name)).getText());
		cropApps.performItemClick(cropApps.getAdapter().getView(0, null, cropApps), 0, 0);
		Intent crop = activity.getNextStartedActivityForResult().intent;
		assertEquals("com.example.crop.CropActivity", crop.getComponent().getClassName());
		// The crop result carries a 64x64 bitmap in the "data" extra. The activity saves it as
		// sofer.jpg in its data directory.
		activity.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(controller.get().getApplicationInfo().dataDir, "sofer.jpg").exists());

		// refresh keeps the form on the phone before it asks the server, which does not know this driver yet
		menu(R.id.actionbar_refresh);
		waitWhileLoading();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Șoferul nu există."));

		// A fresh start must rebuild the form from what was stored on the phone, including the
		// dates and the photo.
		show(Steps.startAgain());
		assertEquals("Radu Vasilescu", text(R.id.nume));
		assertEquals("Radu", text(R.id.pseudonim));
		assertEquals("21.7.1988", text(R.id.data_nastere));
		assertEquals("7.1.2019", text(R.id.data_dispecerat));
		assertNotNull(((ImageButton) fragment.findView(R.id.buton_foto)).getDrawable());
	}

	@Test
	public void profileIsSentReadBackWithItsValidationAndReset() throws Exception
	{
		show(Steps.start("driver"));
		type(R.id.nume, "Gheorghe Dumitrescu");
		pickDate(R.id.data_nastere, 1975, 3, 12);

		// With this name and birth date the server knows the driver. It answers by filling in the
		// pseudonym, dispatch date and rating.
		menu(R.id.actionbar_refresh);
		waitWhileLoading();
		assertEquals("Șofer validat", ShadowToast.getTextOfLatestToast());
		assertEquals("Ghiță", text(R.id.pseudonim));
		assertEquals("1.3.2012", text(R.id.data_dispecerat));
		// The rating is compared within 0.1, so any value from 4.6 to 4.8 passes.
		assertEquals(4.7f, ((RatingBar) fragment.findView(R.id.rating)).getRating(), 0.1f);

		type(R.id.note, "Nefumător, plată cu cardul");
		send();
		assertEquals("Datele personale au fost trimise cu succes", ShadowToast.getTextOfLatestToast());

		menu(R.id.actionbar_reset);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", text(R.id.nume));
		assertEquals("", text(R.id.note));
		assertNull(PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("sofer_nume", null));

		type(R.id.nume, "Gheorghe Dumitrescu");
		pickDate(R.id.data_nastere, 1975, 3, 12);
		menu(R.id.actionbar_refresh);
		waitWhileLoading();
		// After the reset the notes come back only from the server, which shows the earlier send
		// stored them there.
		assertEquals("Nefumător, plată cu cardul", text(R.id.note));

		type(R.id.nume, "");
		// An empty name must stop the send and show the prompt to fill in the personal data first.
		send();
		assertEquals("Completați mai întâi datele personale și apoi reveniți", ShadowToast.getTextOfLatestToast());
	}
}
