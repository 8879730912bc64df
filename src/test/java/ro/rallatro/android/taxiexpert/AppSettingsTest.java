/*
 * Checks AppSettings' round trip through the default shared preferences, with the Crypto provider
 * installed before each test. The password and phone must be stored without their plain text
 * showing. When no password is saved, loading yields the MD5 of the device id instead.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CryptoProvider;

/** The settings keep the password and the phone encrypted in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
{
	private Context context;

	@Before
	public void setUp()
	{
		// Installed first, so the settings' encryption has a provider when savePrefs runs.
		CryptoProvider.install();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void supervisorSettingsAreStoredEncryptedAndReadBack()
	{
		AppSettings saved = new AppSettings();
		saved.userType = "supervizor";
		saved.username = "dispecer1";
		saved.password = "parola123";
		saved.phone = "0722123456";
		saved.savePrefs(context);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default equals the plain value, so a missing key fails this check just as a
		// plain-text value would.
		assertFalse(prefs.getString("pref_parola", "parola123").contains("parola123"));
		assertFalse(prefs.getString("pref_telefon", "0722123456").contains("0722123456"));

		AppSettings loaded = new AppSettings();
		loaded.loadPrefs(context);
		assertEquals("dispecer1", loaded.username);
		assertEquals("parola123", loaded.password);
		assertEquals("0722123456", loaded.phone);
	}

	@Test
	public void clientWithoutPasswordGetsTheDeviceDigest()
	{
		AppSettings saved = new AppSettings();
		saved.phone = "0722123456";
		saved.savePrefs(context);

		AppSettings loaded = new AppSettings();
		loaded.loadPrefs(context);
		// No password was saved, so loadPrefs derives one as the MD5 of the device id.
		assertEquals(AppSettings.md5(saved.deviceId(context)), loaded.password);
		assertEquals("0722123456", loaded.phone);
	}
}
