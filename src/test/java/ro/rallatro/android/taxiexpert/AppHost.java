package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.BindException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.RuntimeEnvironment;

import standin.CryptoProvider;
import standin.DispatchServer;

/**
 * The host's part for the start and the tests: the stand-in server, the device's Crypto provider,
 * the network's way to the public hosts, and the settings that a user of a role saved in an
 * earlier session.
 */
final class AppHost
{
	private static DispatchServer server;

	/** Public hosts the jobs ask that are not reachable from here; the stand-in answers their paths. */
	private static final List<String> PUBLIC_HOSTS = Arrays.asList("nominatim.openstreetmap.org", "router.project-osrm.org");

	private AppHost()
	{
	}

	/** Starts the stand-in on its port, unless one already listens there. */
	static synchronized void start() throws IOException
	{
		CryptoProvider.install();
		routePublicHosts();
		if (server == null) {
			try {
				server = DispatchServer.start(DispatchServer.PORT, DispatchServer.SEED);
			} catch (BindException alreadyRunning) {
				// the README's server command is running: the app talks to that one
			}
		}
	}

	/**
	 * Sends the requests for the public hosts to the stand-in, as a network that resolves them to
	 * this machine would; every other URL keeps the JDK's own handler. Once per JVM.
	 */
	private static void routePublicHosts() throws IOException
	{
		final URL http = new URL("http://localhost/");
		final URL https = new URL("https://localhost/");
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol)
				{
					return protocol.equals("http") ? new PublicHostHandler(http) : protocol.equals("https") ? new PublicHostHandler(https) : null;
				}
			});
		} catch (Error alreadyRouted) {
			// an earlier test class of this JVM routed them
		}
	}

	/** Opens a public host's URL at the stand-in, any other through the JDK handler of its protocol. */
	private static final class PublicHostHandler extends URLStreamHandler
	{
		/** A URL made before the routing, whose handler is the JDK's own for the protocol. */
		private final URL jdk;

		PublicHostHandler(URL jdk)
		{
			this.jdk = jdk;
		}

		@Override
		protected URLConnection openConnection(URL url) throws IOException
		{
			if (PUBLIC_HOSTS.contains(url.getHost())) {
				URLConnection standIn = new URL(jdk, "http://localhost:" + DispatchServer.PORT + url.getFile()).openConnection();
				return url.getProtocol().equals("https") ? new PublicHostHttps(url, (HttpURLConnection) standIn) : standIn;
			}
			return new URL(jdk, url.toExternalForm()).openConnection();
		}
	}

	/**
	 * An https request to a public host, as the app's code opens it (an HttpsURLConnection), carried
	 * to the stand-in over plain http: the request's method and headers, the reply's body.
	 */
	private static final class PublicHostHttps extends HttpsURLConnection
	{
		private final HttpURLConnection standIn;

		PublicHostHttps(URL url, HttpURLConnection standIn)
		{
			super(url);
			this.standIn = standIn;
		}

		@Override
		public void setRequestMethod(String method) throws ProtocolException
		{
			standIn.setRequestMethod(method);
		}

		@Override
		public void addRequestProperty(String key, String value)
		{
			standIn.addRequestProperty(key, value);
		}

		@Override
		public InputStream getInputStream() throws IOException
		{
			return standIn.getInputStream();
		}

		@Override
		public void connect() throws IOException
		{
			standIn.connect();
		}

		@Override
		public void disconnect()
		{
			standIn.disconnect();
		}

		@Override
		public boolean usingProxy()
		{
			return false;
		}

		@Override
		public String getCipherSuite()
		{
			return null;
		}

		@Override
		public Certificate[] getLocalCertificates()
		{
			return null;
		}

		@Override
		public Certificate[] getServerCertificates()
		{
			return null;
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
