/*
 * Runs DispatchClient's web-service calls against a DispatchServer started afresh for each test.
 * setUp loads the shipped dispatcher list, selects one dispatcher, points its URL at the server's
 * port, and fills the static MainActivity.appSettings with supervisor credentials before
 * applyConfig. Each test first logs in for a supervisor token and passes it to every later call.
 * tearDown stops the server, so no test sees another's writes except through the seed data.
 */
package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DispatchServer;

/** The web-service client against the stand-in dispatch server: login, a write read back, a refusal. */
@RunWith(RobolectricTestRunner.class)
public class DispatchClientTest
{
	private DispatchServer server;
	private DispatchClient client;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 is passed and the port actually used is read back with server.port(). SEED
		// supplies the starting data that the blocked-clients count relies on.
		server = DispatchServer.start(0, DispatchServer.SEED);
		Context context = RuntimeEnvironment.getApplication();
		DispatcherStore store = new DispatcherStore(context);
		store.loadDispatchers(context, "xml/dispecerate.xml");
		store.setSelectedKey("RO_AG_PITESTI_VALENTIN");
		Dispatcher dispatcher = store.getSelectedDispatcher();
		// The shipped URL uses port 18080. The replace only takes effect while the URL has the
		// ":18080/" form; otherwise the client keeps calling that fixed port.
		dispatcher.connectionUrl = dispatcher.connectionUrl.replace(":18080/", ":" + server.port() + "/");

		MainActivity.appSettings = new AppSettings();
		MainActivity.appSettings.userType = "supervizor";
		MainActivity.appSettings.username = "ionela";
		MainActivity.appSettings.password = "dispecer1";
		client = new DispatchClient();
		client.applyConfig(context, dispatcher);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void supervisorLogsInAddsAPoiAndFindsIt()
	{
		String token = client.getSupervizorToken();
		assertNotNull(token);

		Integer id = client.insertPoi(token, "sanatate", "farmacie", "Farmacia Trivale", "Strada Trivale 8",
				"0248 000 160", 44.8507, 24.8518);
		assertTrue(id > 0);

		// The inserted point 44.8507, 24.8518 falls between latitudes 44.84 and 44.86 and
		// longitudes 24.84 and 24.86 given here. The result map is keyed by the id as a string.
		HashMap pois = client.fetchPois(token, "supervizor", "mdpi", "sanatate", 44.86, 24.84, 0, 44.84, 24.86);
		Place place = (Place) pois.get(String.valueOf(id));
		assertEquals("Farmacia Trivale", place.getName());
		// The reference is the logged-in supervisor's username, not a value passed to insertPoi.
		assertEquals("ionela", place.getReference());
		// The icon path is built from the density passed here and the category and subtype given
		// to insertPoi: "mdpi", "sanatate" and "farmacie" give "poi/mdpi/sanatate/farmacie.png".
		assertEquals("poi/mdpi/sanatate/farmacie.png", place.getIcon());
	}

	@Test
	public void blockedClientsComeBackWithPhoneAndReason()
	{
		String token = client.getSupervizorToken();
		assertTrue(client.setClientBlocked(token, "0755300400", (short) 1, "Comenzi false") > 0);
		assertTrue(client.setClientBlocked(token, "0744100200", (short) 1, "Limbaj") > 0);

		LocalDatabase blocked = client.fetchBlockedClients(token);
		// The rows come back in LocalDatabase.notices as RideData, with the phone in title and the
		// reason in destination, as the loop below reads them.
		assertEquals(2 + 2, blocked.notices.size()); // and the two that the seed blocks
		HashMap<String, String> reasons = new HashMap<String, String>();
		for (Object row : blocked.notices)
			reasons.put(((RideData) row).title, ((RideData) row).destination);
		assertEquals("Comenzi false", reasons.get("0755300400"));
		assertEquals("Limbaj", reasons.get("0744100200"));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage()
	{
		// The password is changed after applyConfig and still reaches the login, so the
		// credentials are read from appSettings on each token request.
		MainActivity.appSettings.password = "gresita";

		assertNull(client.getSupervizorToken());
		assertTrue(client.hasError());
		assertEquals("Utilizatorul sau parola nu sunt corecte", client.getLastError());
	}
}
