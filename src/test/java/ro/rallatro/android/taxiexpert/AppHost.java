package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import standin.CryptoProvider;
import standin.DispatchServer;

/**
 * The host's part for the start and the tests: the stand-in server, the device's Crypto provider,
 * and the settings that a user of a role saved in an earlier session.
 */
final class AppHost
{
	private static DispatchServer server;

	private AppHost()
	{
	}

	/** Starts the stand-in on its port, unless one already listens there. */
	static synchronized void start() throws IOException
	{
		CryptoProvider.install();
		if (server == null) {
			try {
				server = DispatchServer.start(DispatchServer.PORT, DispatchServer.SEED);
			} catch (BindException alreadyRunning) {
				// the README's server command is running: the app talks to that one
			}
		}
	}

	/**
	 * Saves the settings of a seeded account of the role through AppSettings, as the settings
	 * screen would: "client", "driver" or "supervizor"; null leaves a first start.
	 */
	static void saveSettings(String role) throws IOException
	{
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		writeTaxiXml(role);
		if (role == null)
			return;
		AppSettings settings = new AppSettings();
		settings.loadPrefs(context);
		settings.userType = role;
		settings.dispatcher = "RO_AG_PITESTI_VALENTIN";
		if (role.equals("client")) {
			settings.phone = "0744100200";
			settings.password = "client1";
			settings.fullName = "Ion Popescu";
		} else if (role.equals("driver")) {
			settings.callSign = 12;
			settings.password = "sofer12";
		} else {
			settings.username = "Administrator";
			settings.password = "admin1";
		}
		settings.savePrefs(context);
	}

	/**
	 * A driver's or supervisor's phone carries taxi.xml on its storage (StorageLocator reads
	 * /mnt/sdcard); this machine's /mnt/sdcard stands in for it. A client has none.
	 */
	private static void writeTaxiXml(String role) throws IOException
	{
		File file = new File("/mnt/sdcard/taxi.xml");
		if (role == null || role.equals("client")) {
			file.delete();
			return;
		}
		file.getParentFile().mkdirs();
		String account = role.equals("driver") ? "<indicativ>12</indicativ>" : "<utilizator>Administrator</utilizator>";
		Files.write(file.toPath(), ("<setari><dispecerat>RO_AG_PITESTI_VALENTIN</dispecerat><tip>" + role + "</tip>"
				+ account + "</setari>").getBytes(StandardCharsets.UTF_8));
	}
}
