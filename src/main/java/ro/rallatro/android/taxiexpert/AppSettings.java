/*
 * Holds one user's session data and display options, and moves them between these fields and the
 * app's default SharedPreferences. loadPrefs reads every key back and decrypts the stored password
 * and phone through CryptoHelper after initDeviceKey. savePrefs picks one of three save methods by
 * userType; each writes its own key set and removes keys that belong to the other roles.
 * loadFromXml can overwrite dispatcher, userType, callSign, username and gpsMode from a file
 * before a save. The validators and hash helpers keep no state; md5 of deviceId supplies a client
 * password when none is set.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that contains the app settings
 */
public class AppSettings {
	// Session data:
	public String fullName, dispatcher, username;
	/**
	 * loadFromXml and resetDefaults only ever leave one of these three strings here, and savePrefs
	 * matches exactly these three, saving nothing for any other value.
	 */
	public String userType; // client, driver or supervizor
	public String email, phone, password, gpsMode;
	/**
	 * resetDefaults never sets driverId, so it stays null until loadPrefs or a caller assigns it;
	 * saveDriverPrefs unboxes it and needs it set first.
	 */
	public Integer driverId, callSign, radius;
	public String defaultDispatcher = "Dispecerat";

	// Local options:
	public boolean historyEnabled, accelerationEnabled, autoRotate, gpsSensorEnabled, followEnabled, showIndicative, showMyLocation;

	public final boolean legacyMode = false;
	public String routingUrl;
	// Set by the preferences screen's listeners; MainActivity reads them when that screen returns.
	public boolean dispatcherChanged, openedFromMenu;
	
	public boolean initialized = false;

	/**
	 * Calls resetDefaults so that every string field is non-null before the first load or save.
	 */
	public AppSettings() {
		resetDefaults();
		gpsSensorEnabled = false;
	}

	/**
	 * With flags 0 (Base64.DEFAULT) the output is line-wrapped and ends with a newline, so a
	 * 20-byte SHA-1 digest becomes 28 characters plus a trailing newline.
	 */
	private static String encodeBase64(byte[] data) {
		StringBuffer base64chars = new StringBuffer();
		base64chars.append(Base64.encodeToString(data, 0, data.length, 0));
		return base64chars.toString();
	}

	/**
	 * Returns null when the key has never been stored.
	 */
	public static String getPrefString(Context context, String prefString) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String value = prefs.getString(prefString, null);
		return value;
	}

	/**
	 * BigInteger(1, digest) treats the 16 bytes as a positive number, and %032X left-pads with
	 * zeros, so a digest starting with byte 0x0A still yields a leading "0a" and always 32
	 * characters; a fixed locale keeps the lowercasing independent of the device language.
	 */
	static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes("UTF8"));
			String hash = String.format("%1$032X", new BigInteger(1, digest.digest())).toLowerCase(Locale.ENGLISH);
			return hash;

		} catch (NoSuchAlgorithmException e) {
			System.out.println(e.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the digest or the UTF8 encoding is unavailable.
		return "";
	}

	/**
	 * Leaves driverId, dispatcherChanged, openedFromMenu and initialized untouched; radius 2000
	 * matches the fallback used in loadPrefs.
	 */
	public void resetDefaults() {
		dispatcher = "";
		phone = "";
		email = "";
		fullName = "";
		password = "";
		callSign = 0;
		gpsMode = "";
		username = "";
		userType = "client";
		routingUrl = "";

		historyEnabled = false;
		accelerationEnabled = true;
		autoRotate = false;
		gpsSensorEnabled = false;
		followEnabled = true;
		showMyLocation = false;
		showIndicative = true;
		radius = 2000;
	}

	public void saveClientPrefs(Context context) {
		SharedPreferences data = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor dPref = data.edit();
		if (dPref == null)
			return;
		dPref.putString("pref_dispecerat", dispatcher);
		dPref.putString("pref_email", email);
		dPref.putString("pref_nume", fullName);

		// Removing these keys makes a later loadPrefs return their defaults instead of values
		// written under another role.
		dPref.remove("pref_indicativ");
		dPref.remove("pref_utilizator");
		dPref.remove("pref_showmylocation");

		// Runs before any encryptForDevice call below, just as loadPrefs calls it before
		// decrypting.
		CryptoHelper.initDeviceKey(context);
		if (TextUtils.isEmpty(password)) {
			// The generated hash is also kept in the field, so this session and later loads use
			// the same 32-character value.
			password = md5(deviceId(context));
		}
		dPref.putString("pref_parola", CryptoHelper.encryptForDevice(password));
		if (TextUtils.isEmpty(phone))
			phone = getPhoneNumber(context);
		if (!TextUtils.isEmpty(phone))
			dPref.putString("pref_telefon",
					CryptoHelper.encryptForDevice(phone));
		else
			dPref.putString("pref_telefon", "");

		dPref.putBoolean("pref_istoric", historyEnabled);
		dPref.putBoolean("pref_accelerare", accelerationEnabled);
		dPref.putBoolean("pref_senzorGPS", gpsSensorEnabled);
		dPref.putBoolean("pref_follow", followEnabled);
		dPref.putBoolean("pref_showindicative", showIndicative);
		// Stored as a string because loadPrefs reads it back with getString and parses it.
		dPref.putString("pref_raza", String.valueOf(radius));
		// commit writes synchronously; its boolean result is not checked.
		dPref.commit();
	}
	
	/**
	 * Returns true both on success and when the file does not hold exactly one "setari" element,
	 * in which case no field changes. It returns false only after an exception, and fields
	 * assigned before that point keep their new values.
	 */
	public boolean loadFromXml(Context context, String pathName){
		try {
			StreamReader reader = new StreamReader(context);
			File f = new File(pathName);
			Document doc = reader.parseDocument(StreamReader.readStream(new BufferedInputStream(
					new FileInputStream(f))));
			NodeList nodes;
			Node setari;
			nodes = doc.getElementsByTagName("setari");
			if ((nodes == null) || (nodes.getLength() != 1)) return true;
			setari = nodes.item(0);
			nodes = setari.getChildNodes();

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node1 = nodes.item(i);
				// getChildNodes also returns whitespace text nodes named "#text", which match no
				// branch and are skipped.
				String nodeName = node1.getNodeName().toString();

				if (nodeName.equals("dispecerat")) {
					dispatcher = reader.readText(node1);
				} else if (nodeName.equals("tip")) {
					// The comparisons are case-sensitive: "taxi" becomes "driver", while "Driver"
					// or an empty text falls through to "client".
					userType = reader.readText(node1);
					if (userType.equals("taxi"))
						userType = "driver";
					if (!(userType.equals("driver"))
							&& !(userType.equals("supervizor")))
						userType = "client";
				} else if (nodeName.equals("indicativ")) {
					// Non-numeric text throws NumberFormatException, which the catch below turns
					// into a false result with userType reset to "client".
					callSign = Integer.valueOf(reader.readText(node1));
				} else if (nodeName.equals("utilizator")) {
					username = reader.readText(node1);
				} else if (nodeName.equals("gps")) {
					gpsMode = reader.readText(node1);
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			userType = "client";
			return false;
		}
		return true;
	}

	public boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target))
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
	}

	/**
	 * Tries Romania first, then every other supported region. Outside Romania the national number
	 * must also have at least nine digits: 12345678 is rejected even where it would be valid.
	 * Parse failures are logged and skipped, and once valid is true the loop cannot reset it.
	 */
	public boolean isValidPhone(String target) {
		boolean valid = false;
		if (!TextUtils.isEmpty(target)) {
			final PhoneNumberUtil pu = PhoneNumberUtil
					.getInstance();
			try {
				valid = (pu.isPossibleNumber(target, "RO") && pu.isValidNumberForRegion(
						pu.parse(target, "RO"), "RO"));
			} catch (NumberParseException e) {
				e.printStackTrace();
			}

			// not a Romanian number: try every other supported region
			if (!valid) {
				for (String region : pu.getSupportedRegions()) {
					try {
						if (region.equals("RO"))
							continue;
						if (pu.isPossibleNumber(target, region)) {
							PhoneNumber aux = pu.parse(target, region);
							if (aux.getNationalNumber() >= 100000000L
									&& pu.isValidNumberForRegion(aux, region))
								valid = true;
						}
					} catch (NumberParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return valid;
	}

	/**
	 * ASCII encoding turns each non-ASCII character into '?', so inputs that differ only in such
	 * characters hash the same. Returns "" when SHA-1 or the encoding is unavailable.
	 */
	public String sha1(String s) {
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = s.getBytes("ASCII");
			mDigest.update(bytes);
			byte[] shabytes = mDigest.digest();
			String shastring = encodeBase64(shabytes);
			return shastring;
		} catch (NoSuchAlgorithmException e) {
			Log.e("myapp", "Error initializing SHA1 message digest");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Drops the phone and email keys. An empty password leaves any previously stored encrypted
	 * password in place rather than clearing it.
	 */
	public void saveDriverPrefs(Context context) {
		SharedPreferences data = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor dPref = data.edit();
		if (dPref == null)
			return;
		dPref.putString("pref_dispecerat", dispatcher);

		dPref.remove("pref_telefon");
		dPref.remove("pref_email");

		dPref.putInt("sofer_id", driverId);
		dPref.putString("pref_indicativ", String.valueOf(callSign));
		dPref.remove("pref_utilizator");
		CryptoHelper.initDeviceKey(context);
		if (!TextUtils.isEmpty(password)) {
			dPref.putString("pref_parola",
					CryptoHelper.encryptForDevice(password));
		}
		dPref.putBoolean("pref_istoric", historyEnabled);
		dPref.putBoolean("pref_accelerare", accelerationEnabled);
		dPref.putBoolean("pref_autorotate", autoRotate);
		dPref.putBoolean("pref_senzorGPS", gpsSensorEnabled);
		dPref.putBoolean("pref_follow", followEnabled);
		// Checks the stored preferences, not this pending editor, so on a driver's first save,
		// when the key was never written, showIndicative is forced to false even though loadPrefs
		// defaulted it to true.
		if (!PreferenceManager.getDefaultSharedPreferences(context).contains(
				"pref_showindicative"))
			showIndicative = false;
		dPref.putBoolean("pref_showindicative", showIndicative);
		dPref.putBoolean("pref_showmylocation", showMyLocation);
		dPref.putString("pref_raza", String.valueOf(radius));

		dPref.commit();
	}

	/**
	 * Stores username and phone but drops email and call sign; as with drivers, an empty password
	 * keeps the previous stored one.
	 */
	public void saveSupervisorPrefs(Context context) {
		SharedPreferences data = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor dPref = data.edit();
		if (dPref == null)
			return;
		dPref.putString("pref_dispecerat", dispatcher);
		dPref.remove("pref_email");
		dPref.remove("pref_indicativ");
		dPref.putString("pref_utilizator", username);
		CryptoHelper.initDeviceKey(context);
		if (!TextUtils.isEmpty(password))
			dPref.putString("pref_parola",
					CryptoHelper.encryptForDevice(password));
		if (TextUtils.isEmpty(phone))
			phone = getPhoneNumber(context);
		if (!TextUtils.isEmpty(phone))
			dPref.putString("pref_telefon",
					CryptoHelper.encryptForDevice(phone));
		else
			dPref.putString("pref_telefon", "");
		dPref.putBoolean("pref_istoric", historyEnabled);
		dPref.putBoolean("pref_accelerare", accelerationEnabled);
		dPref.putBoolean("pref_autorotate", autoRotate);
		dPref.putBoolean("pref_senzorGPS", gpsSensorEnabled);
		dPref.putBoolean("pref_follow", followEnabled);
		dPref.putBoolean("pref_showindicative", showIndicative);
		dPref.putBoolean("pref_showmylocation", showMyLocation);
		dPref.putString("pref_raza", String.valueOf(radius));
		dPref.commit();
	}

	public String getPhoneNumber(Context context) {
		// --- get the SIM phone number ---
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Both fallbacks return ten zeros, so callers always receive a non-empty string.
		if (tm == null)
			return "0000000000";

		String phoneNo = tm.getLine1Number();
		if (TextUtils.isEmpty(phoneNo)) {
			phoneNo = "0000000000";
		}
		return phoneNo;
	}

	// --- get the device ID ---
	public String deviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return "";

		final String androidId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		String deviceId = tm.getDeviceId();
		if ((tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				|| (deviceId == null))
			deviceId = androidId;
		if (deviceId == null)
			deviceId = "";
		return deviceId;
	}

	/**
	 * Saves the preferences to the storage shared preferences
	 * 
	 * @param context
	 */
	public void savePrefs(Context context) {
		// Does nothing for a userType other than these three, so no key is written.
		if (userType.equals("client"))
			saveClientPrefs(context);
		else if (userType.equals("driver"))
			saveDriverPrefs(context);
		else if (userType.equals("supervizor"))
			saveSupervisorPrefs(context);
	}

	/**
	 * Load the shared preferences from storage
	 * 
	 * @param context
	 */
	public void loadPrefs(Context context) {
		SharedPreferences data = PreferenceManager
				.getDefaultSharedPreferences(context);

		dispatcher = data.getString("pref_dispecerat", null);
		email = data.getString("pref_email", null);
		fullName = data.getString("pref_nume", null);
		driverId = data.getInt("sofer_id", 0);
		callSign = Integer.parseInt(data.getString("pref_indicativ", "0"));
		username = data.getString("pref_utilizator", null);
		password = data.getString("pref_parola", null);
		// Decryption runs only for non-empty values, since the client save may store an empty
		// phone string.
		if (!TextUtils.isEmpty(password)) {
			CryptoHelper.initDeviceKey(context);
			password = CryptoHelper.decryptForDevice(password);
		}
		phone = data.getString("pref_telefon", null);
		if (!TextUtils.isEmpty(phone)) {
			CryptoHelper.initDeviceKey(context);
			phone = CryptoHelper.decryptForDevice(phone);
		}

		historyEnabled = data.getBoolean("pref_istoric", false);
		accelerationEnabled = data.getBoolean("pref_accelerare", true);
		autoRotate = data.getBoolean("pref_autorotate", false);
		gpsSensorEnabled = data.getBoolean("pref_senzorGPS", false);
		followEnabled = data.getBoolean("pref_follow", true);
		showIndicative = data.getBoolean("pref_showindicative", true);
		showMyLocation = data.getBoolean("pref_showmylocation", false);
		try {
			radius = Integer.parseInt(data.getString("pref_raza", "2000"));
		} catch (NumberFormatException e) {
			radius = 2000;
		}
	}
}
