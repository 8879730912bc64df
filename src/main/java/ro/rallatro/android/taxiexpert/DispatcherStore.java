/*
 * Keeps the taxi dispatchers keyed by id, loaded from an XML document at a URL or file path and
 * then overlaid with a local XML cache in the app data folder. loadDispatchers runs the full load
 * and then refreshFromFile. saveToFile writes the cache with exactly the elements refreshFromFile
 * reads back, so location, routing and connection settings come only from the full source. Each
 * Dispatcher, TariffPeriod and PhoneEntry built here holds a back link to this store, which also
 * tracks a selected key and finds the nearest dispatcher to a position.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DispatcherStore {
	/**
	 * Null until the first load, and size, getFirstDispatcher and getFirstKey use it without a
	 * check, so a load has to run first.
	 */
	public HashMap<String, Dispatcher> dispatchers;
	/**
	 * Set only through setSelectedKey, which stores a key only when the map holds an entry for it.
	 */
	private String selectedKey;
	private Context context;
	
	public DispatcherStore(Context context) {
		this.context = context;
	}

	/** When the position is at least 10 km away from the given dispatcher, returns the key of the
	 * nearest other dispatcher that is closer than it; otherwise returns null. **/
	public String findNearestDispatcherKey(Dispatcher initialDispatcher, double currentLatitude, double currentLongitude) {
		 String nearestKey = null;
		 // distanceBetween puts the distance in metres in the first slot and the bearings in the
		 // other two, so three slots are allocated.
		 float[] distances = new float[3];
		 Location.distanceBetween(currentLatitude, currentLongitude, initialDispatcher.latitude, initialDispatcher.longitude, distances);
		 float bestDistance = distances[0];
		 // Example: at 8 km from the given dispatcher this returns null at once. At 12 km, another
		 // dispatcher 5 km away becomes the answer, while one 15 km away does not beat the 12 km
		 // starting distance.
		 if (bestDistance < 10000.0) {
			 return nearestKey;
		 }
		 for (Map.Entry<String, Dispatcher> entry : this.dispatchers.entrySet()) {
			 // Skips the given dispatcher itself, and when the given dispatcher has the test id,
			 // every entry is skipped and the result stays null.
			 if (initialDispatcher.dispatcherId.equals(entry.getValue().dispatcherId) ||
					 initialDispatcher.dispatcherId.equals("RO_AG_PITESTI_TEST")) {
				continue;
			}
			Location.distanceBetween(currentLatitude, currentLongitude, entry.getValue().latitude, entry.getValue().longitude, distances);
			 if (distances[0] < bestDistance) {
				 bestDistance = distances[0];
				 nearestKey = entry.getKey();
			 }
		 }
		return nearestKey;
	}
	
	 /** Convenience function to get the selected dispatcher. **/
	public Dispatcher getSelectedDispatcher() {
		if (this.dispatchers != null && this.selectedKey != null) {
			return this.dispatchers.get(this.selectedKey);
		}
		return null;
	}
	
	/** Write the data to file, if loaded. **/
	public boolean saveToFile(Context context) {
		try {
		if (this.dispatchers == null) {
			return false;
		}
	    // This is the same path that loadDispatchers checks, so the file written here becomes the
	    // overlay that refreshFromFile reads on the next load.
	    String filePath = context.getApplicationInfo().dataDir + "/dispecerate.xml";
	    File file = new File(filePath);
		Document rootDocument = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();
		Element rootNode = rootDocument.createElement("dispecerate");
		rootDocument.appendChild(rootNode);

		// Writes only id, name, headquarters, website, tariffs and phones, which are the elements
		// refreshFromFile reads back.
		for (Dispatcher dispatcher : this.dispatchers.values()) {
			Element dispecerat = rootDocument.createElement("dispecerat");
			rootNode.appendChild(dispecerat);

			Element idChild = rootDocument.createElement("id");
			dispecerat.appendChild(idChild);
			idChild.appendChild(rootDocument.createTextNode(dispatcher.dispatcherId));

			Element numeChild = rootDocument.createElement("nume");
			dispecerat.appendChild(numeChild);
			numeChild.appendChild(rootDocument.createTextNode(dispatcher.name));

			Element sediuChild = rootDocument.createElement("sediu");
			dispecerat.appendChild(sediuChild);
			sediuChild.appendChild(rootDocument.createTextNode(dispatcher.headquarters));

			Element webChild = rootDocument.createElement("web");
			dispecerat.appendChild(webChild);
			webChild.appendChild(rootDocument.createTextNode(dispatcher.website));

			Element tarifeChild = rootDocument.createElement(
					"tarife");
			dispecerat.appendChild(tarifeChild);
			for (TariffPeriod tariffPeriod : dispatcher.tariffs) {
				Element tarifChild = rootDocument.createElement("tarif");
				tarifeChild.appendChild(tarifChild);
				tarifChild.setAttribute("tip", tariffPeriod.type);
				tarifChild.setAttribute("start", tariffPeriod.start);
				tarifChild.setAttribute("stop", tariffPeriod.stop);
				tarifChild.setAttribute("moneda", tariffPeriod.currency);
				// Amounts are written with two decimals and a dot separator, so 12.5 becomes
				// "12.50".
				tarifChild.appendChild(rootDocument.createTextNode(String
						.format(Locale.US, "%.02f", tariffPeriod.amount)));
			}

			Element telefoaneChild = rootDocument.createElement(
					"telefoane");
			dispecerat.appendChild(telefoaneChild);
			for (PhoneEntry phoneEntry : dispatcher.phones) {
				Element telefonChild = rootDocument.createElement("telefon");
				telefoaneChild.appendChild(telefonChild);
				telefonChild.setAttribute("retea", phoneEntry.network);
				telefonChild.appendChild(rootDocument
						.createTextNode(phoneEntry.number));
			}
		}

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		Properties outFormat = new Properties();
		outFormat.setProperty(OutputKeys.INDENT, "yes");
		outFormat.setProperty(OutputKeys.METHOD, "xml");
		outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		outFormat.setProperty(OutputKeys.VERSION, "1.0");
		outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperties(outFormat);
		DOMSource domSource = new DOMSource(
				rootDocument.getDocumentElement());

		// The finally block closes the stream even when the transform throws, and that failure is
		// then caught below and reported as false.
		OutputStream output = new FileOutputStream(file);
		try {
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
		} finally {
			output.close();
		}
		return true;
		}
		catch (ParserConfigurationException e) {}
		catch (TransformerConfigurationException e) {}
		catch (TransformerException e) {}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}
		// Every caught parser, transformer or I/O failure falls through to this false result.
		return false;
	}
	
	/** Looks for a set of dispatchers loaded from a URL or file, and a set of dispatchers cached in app data folder.
	 * Loads both sources, cached data is read last. **/
	public boolean loadDispatchers(Context context, String fileName) {
		// The full load clears the map, then the cache overwrites name, headquarters, website,
		// tariffs and phones for matching ids and adds ids found only in the cache.
		boolean result = loadFromPathOrUrl(fileName);
	    String filePath = context.getApplicationInfo().dataDir + "/dispecerate.xml";
	    File file = new File(filePath);
	    if (file.exists()) {
	    	// When the cache exists, the returned result reports only the cache read and replaces
	    	// the result of the full load.
	    	result = refreshFromFile(filePath);
	    }
	    return result;
	}
	
	/** Load the dispatchers cache from file or URL. **/
	public boolean loadFromPathOrUrl(String urlOrFilename) {
		if (this.dispatchers == null) {
			 this.dispatchers = new HashMap<String, Dispatcher>();			
		}
		// The map is cleared on each call, so dispatchers missing from the source disappear.
		// Because of the catch below, a failure partway through keeps the entries added before it
		// and returns false.
		this.dispatchers.clear();
		boolean isOk = false;
		try {
			StreamReader streamReader = new StreamReader(this.context);
			Document doc;
			// Any name beginning with "http" is fetched over the network, and everything else is
			// opened as a file by StreamReader.
			if (urlOrFilename.startsWith("http")) {
				doc = streamReader
						.parseDocument(streamReader.openUrl(urlOrFilename));
			} else {
				doc = streamReader.parseDocument(streamReader
						.openFile(urlOrFilename));
			}
			NodeList dispecerateNodeList = doc
					.getElementsByTagName("dispecerate");
			// Requires exactly one root "dispecerate" element. With none or several, the map stays
			// empty, yet the call still returns true.
			if (dispecerateNodeList != null && dispecerateNodeList.getLength() == 1) {
				Element dispecerateRootElement = (Element) dispecerateNodeList.item(0);
				NodeList dispatcheList = dispecerateRootElement.getElementsByTagName("dispecerat");
				for (int index = 0; index < dispatcheList.getLength(); ++index) {
					Element dispatcherElement = (Element)dispatcheList.item(index);
					String dispatcherId = streamReader.readString(dispatcherElement, "id");
					if (dispatcherId != null && dispatcherId.equals("RO_AG_PITESTI_TEST")) {
						continue; // Do not load dispatchers marked for testing.
					}
					// A repeated id replaces the earlier entry with a fresh Dispatcher, so the
					// last element with that id wins.
					this.dispatchers.put(dispatcherId, new Dispatcher(this));
					Dispatcher dispatcher = this.dispatchers.get(dispatcherId);
					if (dispatcher != null) {
						dispatcher.dispatcherId = dispatcherId;
						dispatcher.country = streamReader.readString(dispatcherElement, "tara");
						dispatcher.name = streamReader.readString(dispatcherElement, "nume");
						dispatcher.city = streamReader.readString(dispatcherElement, "oras");
						Node locationNode = streamReader.findChild(dispatcherElement, "locatie");
						// A non-numeric lat, lon or port value makes valueOf throw, which ends the
						// whole load in the catch below with false.
						dispatcher.latitude = Double.valueOf(streamReader.readAttribute(locationNode, "lat"));
						dispatcher.longitude = Double.valueOf(streamReader.readAttribute(locationNode, "lon"));
						dispatcher.headquarters = streamReader.readString(dispatcherElement, "sediu");
						dispatcher.website = streamReader.readString(dispatcherElement, "web");
						Node optimizerNode = streamReader.findChild(dispatcherElement, "routing");
						dispatcher.routingUrl = streamReader.readAttribute(optimizerNode, "url");
						Node authNode = streamReader.findChild(dispatcherElement, "conexiune");
						dispatcher.server = streamReader.readAttribute(authNode, "server");
						dispatcher.port = Integer.valueOf(streamReader.readAttribute(authNode, "port"));
						dispatcher.connectionType = streamReader.readAttribute(authNode, "tip");
						dispatcher.connectionUrl = streamReader.readAttribute(authNode, "url");
						dispatcher.connectionPath = streamReader.readAttribute(authNode, "path");
						Element tarifeChild = (Element)streamReader.findChild(dispatcherElement, "tarife");
						NodeList tarifeChildren = tarifeChild.getElementsByTagName("tarif");
						for (int j = 0; j < tarifeChildren.getLength(); j++) {
							Node tarifChild = tarifeChildren.item(j);
							String tip = streamReader.readAttribute(tarifChild, "tip");
							String start = streamReader.readAttribute(tarifChild, "start");
							String stop = streamReader.readAttribute(tarifChild, "stop");
							String currency = streamReader.readAttribute(tarifChild, "moneda");
							// Double.valueOf accepts the dot-separated amounts that saveToFile
							// writes, such as "12.50".
							double amount = Double.valueOf(streamReader.readText(tarifChild));
							dispatcher.tariffs.add(new TariffPeriod(this, tip, start, stop, currency, amount));
						}
						Element telefoaneChild = (Element)streamReader.findChild(dispatcherElement, "telefoane");
						NodeList telefoaneChildren = telefoaneChild.getElementsByTagName("telefon");
						for (int j = 0; j < telefoaneChildren.getLength(); j++) {
							Node telefonChild = telefoaneChildren.item(j);
							String retea = streamReader.readAttribute(telefonChild, "retea");
							String number = streamReader.readText(telefonChild);
							dispatcher.phones.add(new PhoneEntry(this, retea, number));
						}
					}
				}
			}
			isOk = true;
		} catch (Exception e) {
		}
		return isOk;
	}

	/** Returns the number of dispatchers. **/
	public int size() {
		return this.dispatchers.size();
	}

	/** Update the cache using a local file for the list of dispatchers. **/
	public boolean refreshFromFile(String filename) {
		// Unlike loadFromPathOrUrl, this does not clear the map, so cached entries are merged over
		// whatever is already loaded.
		if (this.dispatchers == null) {
			this.dispatchers = new HashMap<String, Dispatcher>();
		}
		boolean isOk = false;
		try {
			StreamReader streamReader = new StreamReader(this.context);
			Document doc = streamReader
					.parseDocument(streamReader.openFileStream(filename));
			NodeList dispecerateNodeList = doc
					.getElementsByTagName("dispecerate");
			if (dispecerateNodeList != null && dispecerateNodeList.getLength() == 1) {
				Element dispecerateRootElement = (Element) dispecerateNodeList.item(0);
				NodeList dispatcheList = dispecerateRootElement.getElementsByTagName("dispecerat");
				for (int index = 0; index < dispatcheList.getLength(); ++index) {
					Element dispatcherElement = (Element)dispatcheList.item(index);
					String dispatcherId = streamReader.readString(dispatcherElement, "id");
					if (dispatcherId != null && dispatcherId.equals("RO_AG_PITESTI_TEST")) {
						continue; // Do not load dispatchers marked for testing.
					}
					// An id not loaded yet gets a new Dispatcher whose location, routing and
					// connection fields keep the values the constructor gives them, because this
					// method never reads those elements.
					Dispatcher dispatcher = this.dispatchers.get(dispatcherId);
					if (dispatcher == null) {
						this.dispatchers.put(dispatcherId, new Dispatcher(this));
					}
					dispatcher = this.dispatchers.get(dispatcherId);
					if (dispatcher != null) {
						dispatcher.dispatcherId = dispatcherId;
						dispatcher.name = streamReader.readString(dispatcherElement, "nume");
						dispatcher.headquarters = streamReader.readString(dispatcherElement, "sediu");
						dispatcher.website = streamReader.readString(dispatcherElement, "web");
						// Tariffs and phones are cleared before reading, so the cached lists
						// replace the ones from the full load rather than adding to them.
						dispatcher.tariffs.clear();
						Element tarifeChild = (Element)streamReader.findChild(dispatcherElement, "tarife");
						NodeList tarifeChildren = tarifeChild.getElementsByTagName("tarif");
						for (int j = 0; j < tarifeChildren.getLength(); j++) {
							Node tarifChild = tarifeChildren.item(j);
							String tip = streamReader.readAttribute(tarifChild, "tip");
							String start = streamReader.readAttribute(tarifChild, "start");
							String stop = streamReader.readAttribute(tarifChild, "stop");
							String currency = streamReader.readAttribute(tarifChild, "moneda");
							double amount = Double.valueOf(streamReader.readText(tarifChild));
							dispatcher.tariffs.add(new TariffPeriod(this, tip, start, stop, currency, amount));
						}
						dispatcher.phones.clear();
						Element telefoaneChild = (Element)streamReader.findChild(dispatcherElement, "telefoane");
						NodeList telefoaneChildren = telefoaneChild.getElementsByTagName("telefon");
						for (int j = 0; j < telefoaneChildren.getLength(); j++) {
							Node telefonChild = telefoaneChildren.item(j);
							String retea = streamReader.readAttribute(telefonChild, "retea");
							String number = streamReader.readText(telefonChild);
							dispatcher.phones.add(new PhoneEntry(this, retea, number));
						}
					}
				}
			}
			isOk = true;
		} 
		catch (Exception e) {}
		return isOk;
	}

	/** Returns an arbitrary dispatcher entry. **/
	public Dispatcher getFirstDispatcher() {
		// Returns the first entry in HashMap iteration order, or null when the map is empty.
		for (Map.Entry<String, Dispatcher> entry : this.dispatchers.entrySet()) {
			return entry.getValue();
		}
		return null;		
	}
	
	/** Select a key from the map of dispatcher, and set this as selected dispatcher. **/
	public void setSelectedKey(String key) {
		// Resetting first means an unknown or null key does not leave the previous key selected.
		this.selectedKey = "";
		if (this.dispatchers != null && key != null &&
				this.dispatchers.get(key) != null) {
			this.selectedKey = key;
		}
	}

	/** Returns the key of any dispatcher entry. **/
	public String getFirstKey() {
		for (Map.Entry<String, Dispatcher> entry : this.dispatchers.entrySet()) {
			return entry.getKey();
		}
		return null;
	}
}
