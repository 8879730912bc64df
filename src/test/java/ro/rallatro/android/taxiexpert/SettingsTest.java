/*
 * Drives the drawer's settings rows of MainActivity for each seeded role. tapSettingsRow saves the
 * role's settings, builds the activity and clicks a row of R.id.list_settings. openSettings
 * follows the activity-for-result intent of row 0 into PreferencesActivity and returns its
 * SettingsFragment. Tests edit preferences there and read back the static MainActivity.appSettings
 * and MainActivity.dispatcherList, which the activity under test shares. setUp calls AppHost.start
 * before each test.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's settings rows: the preferences screen by role, its privacy policy, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Set by openSettings and read by clientsNewDispatcherRestartsTheServiceOnReturn, which
	 * delivers the preference screen's result to it; being static, it holds the last opened
	 * activity until openSettings runs again.
	 */
	private static MainActivity main;

	@Before
	public void setUp() throws Exception
	{
		AppHost.start();
	}

	/** Taps a row of the drawer's settings list. */
	private static MainActivity tapSettingsRow(String role, int row) throws Exception
	{
		AppHost.saveSettings(role);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView settings = (ListView) activity.findViewById(R.id.list_settings);
		// getChildAt needs the list already laid out, which setup() has done; as the tests use it,
		// row 0 opens the preferences and row 1 the About dialog.
		settings.performItemClick(settings.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The preferences screen that the drawer's first settings row opens. */
	private static SettingsFragment openSettings(String role) throws Exception
	{
		main = tapSettingsRow(role, 0);
		// The preferences are opened for a result, and the class-name check fails at once if the
		// first row starts any other activity.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		// setup() has already run the activity's lifecycle, so the fragment is attached in
		// R.id.container by the time it is looked up.
		return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void clientChangesItsSettingsAndABadPhoneIsRefused() throws Exception
	{
		SettingsFragment settings = openSettings("client");

		// On the client's screen the password, call sign and show-my-location preferences are
		// absent, and findPreference returns null for each.
		assertNull(settings.findPreference("pref_parola"));
		assertNull(settings.findPreference("pref_indicativ"));
		assertNull(settings.findPreference("pref_showmylocation"));
		ListPreference dispatcher = (ListPreference) settings.findPreference("pref_dispecerate");
		assertEquals("Pitești - Taxi Valentin", dispatcher.getSummary());
		assertTrue(settings.findPreference("pref_telefon").isEnabled());

		((EditTextPreference) settings.findPreference("pref_nume")).setText("Ion Ionescu");
		EditTextPreference phone = (EditTextPreference) settings.findPreference("pref_telefon");
		// "12345" is refused: a toast calls the number invalid and appSettings.phone keeps the
		// seeded "0744100200". The valid "0755300400" set afterwards is stored together with the
		// new name.
		phone.setText("12345");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Numărul de telefon nu este valid", ShadowToast.getTextOfLatestToast());
		assertEquals("0744100200", MainActivity.appSettings.phone);
		phone.setText("0755300400");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Ion Ionescu", MainActivity.appSettings.fullName);
		assertEquals("0755300400", MainActivity.appSettings.phone);
	}

	@Test
	public void anEmptyRadiusFallsBackTo2000AlsoAtTheNextStart() throws Exception
	{
		SettingsFragment settings = openSettings("client");

		EditTextPreference radius = (EditTextPreference) settings.findPreference("pref_raza");
		// 1500 is stored as an Integer and an empty text falls back to 2000. Rebuilding
		// MainActivity afterwards checks that the fallback also holds when the settings are read
		// at start.
		radius.setText("1500");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(1500), MainActivity.appSettings.radius);
		radius.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(2000), MainActivity.appSettings.radius);

		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Integer.valueOf(2000), MainActivity.appSettings.radius);
	}

	@Test
	public void clientsNewDispatcherRestartsTheServiceOnReturn() throws Exception
	{
		SettingsFragment settings = openSettings("client");
		ListPreference dispatcher = (ListPreference) settings.findPreference("pref_dispecerate");

		// The change listener is called directly, as the list dialog would call it, with a
		// dispatcher id. The summary, appSettings.dispatcher and dispatcherList's selected
		// dispatcher must all follow the change.
		dispatcher.getOnPreferenceChangeListener().onPreferenceChange(dispatcher, "RO_CJ_CLUJ_NAPOCA_PRO_RAPID_TAXI");
		assertEquals("Cluj-Napoca - Pro Rapid Taxi", dispatcher.getSummary());
		assertEquals("RO_CJ_CLUJ_NAPOCA_PRO_RAPID_TAXI", MainActivity.appSettings.dispatcher);
		assertEquals("RO_CJ_CLUJ_NAPOCA_PRO_RAPID_TAXI", MainActivity.dispatcherList.getSelectedDispatcher().dispatcherId);
		// Clearing the started services leaves only the service started by the returned result to
		// be found. receiveResult with request code 0 and no data delivers PreferencesActivity's
		// return to main, which must then clear dispatcherChanged and start LocalizationService.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		shadowOf(main).receiveResult(new Intent(main, PreferencesActivity.class), 0, null);

		assertFalse(MainActivity.appSettings.dispatcherChanged);
		assertEquals(LocalizationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void driverSeesItsCallSignLocked() throws Exception
	{
		// For the driver, the call sign comes read-only from the seeded account (12), the
		// dispatcher and phone rows are absent, and the password stays editable.
		SettingsFragment settings = openSettings("driver");

		assertNull(settings.findPreference("pref_dispecerate"));
		assertNull(settings.findPreference("pref_telefon"));
		assertFalse(settings.findPreference("pref_indicativ").isEnabled());
		assertEquals("Indicativul mașinii este 12", settings.findPreference("pref_indicativ").getSummary());
		assertTrue(settings.findPreference("pref_parola").isEnabled());
	}

	@Test
	public void supervisorSeesItsAccountLocked() throws Exception
	{
		// For the supervisor, the account name is shown locked with the seeded "Administrator",
		// there is no call sign, and the phone row is kept.
		SettingsFragment settings = openSettings("supervizor");

		assertNull(settings.findPreference("pref_indicativ"));
		assertFalse(settings.findPreference("pref_utilizator").isEnabled());
		assertEquals("Contul de utilizator al supervizorului este \"Administrator\"", settings.findPreference("pref_utilizator").getSummary());
		assertNotNull(settings.findPreference("pref_telefon"));
	}

	@Test
	public void privacyPolicyOpensFromThePreferences() throws Exception
	{
		SettingsFragment settings = openSettings("client");
		// The adapter items of this list are the Preference objects themselves, so the row is
		// found by identity with findPreference. The loop has no bound, so the policy preference
		// must be on the client's screen.
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		int row = 0;
		while (list.getAdapter().getItem(row) != settings.findPreference("pref_politicaConfidentialitate"))
			row++;

		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.contains("Parola și numărul de telefon sunt păstrate criptat"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception
	{
		// Row 1 of the drawer's settings list shows About, whose message must start with the
		// version.
		tapSettingsRow("client", 1);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.startsWith("versiunea 1.0"));
	}

	@Test
	public void shareOpensAnSmsWithTheAppsLink() throws Exception
	{
		// The share menu item opens a dialog whose message button starts an SMS intent. It has an
		// empty smsto: recipient and a body naming the app, the dispatcher from the client's
		// settings and the market link.
		AppHost.saveSettings("client");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.actionbar_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_mesaj).performClick();

		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("Taxi Expert pentru Android - Taxi Valentin\nhttp://market.android.com/search?q=pname:ro.rallatro.android.taxiexpert",
				sms.getStringExtra("sms_body"));
	}
}
