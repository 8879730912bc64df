/*
 * Checks MainActivity's quit path. setUp starts the host, saves driver settings and builds the
 * activity, whose setup starts LocalizationService, schedules one alarm and registers one receiver
 * for SERVICE_CHECK. quit clicks the drawer's quit row, confirms, and polls until the activity
 * finishes or a new dialog takes the confirmation's place. Whether an update dialog follows
 * depends on the installed versionName, which the second test changes.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Quitting stops the service, its checker alarm and the receivers, then checks for an update. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest
{
	private MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		AppHost.start();
		AppHost.saveSettings("driver");
		// A new activity per test, so each quit starts from a freshly set up app.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The drawer's quit row, then "Da"; returns the dialog shown after the update check. */
	private Dialog quit() throws Exception
	{
		ListView settings = (ListView) activity.findViewById(R.id.list_settings);
		// Row 2 of the settings list is the quit row; its child view is passed as the clicked
		// view.
		settings.performItemClick(settings.getChildAt(2), 2, 2);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Doriți să închideți aplicația?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 50 rounds of 100 ms; stops as soon as the activity is finishing or the latest
		// dialog is no longer the confirmation.
		for (int i = 0; i < 50 && !activity.isFinishing() && ShadowDialog.getLatestDialog() == confirm; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// null means no dialog followed the confirmation.
		return ShadowDialog.getLatestDialog() == confirm ? null : ShadowDialog.getLatestDialog();
	}

	@Test
	public void quitStopsTheServiceAndOffersTheNewerVersion() throws Exception
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Before quitting: the service was started, one alarm is scheduled and one receiver
		// listens for SERVICE_CHECK.
		assertEquals(LocalizationService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(1, app.getReceiversForIntent(new Intent(MainActivity.SERVICE_CHECK)).size());

		AlertDialog update = (AlertDialog) quit();

		assertTrue(MainActivity.quitRequested);
		// Quitting stopped the service, cancelled the alarm and unregistered the receiver.
		assertEquals(LocalizationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(app.getReceiversForIntent(new Intent(MainActivity.SERVICE_CHECK)).isEmpty());
		String text = ((TextView) update.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.startsWith("O nouă versiune a aplicației \"Taxi Expert\""));
		// The update dialog holds the activity open until answered; the negative button lets it
		// finish.
		assertFalse(activity.isFinishing());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quitClosesTheAppWhenNoNewerVersion() throws Exception
	{
		// With versionName set to 1.1 the update check offers nothing, so no dialog follows and
		// the app closes.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.1";

		assertNull(quit());
		assertTrue(activity.isFinishing());
	}
}
