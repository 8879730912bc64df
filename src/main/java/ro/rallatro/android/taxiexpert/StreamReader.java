package ro.rallatro.android.taxiexpert;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads XML text from the app's assets, a file or an http address (UTF-8), parses it into a DOM
 * document and reads child elements, attributes and texts from it.
 */
public class StreamReader {
	private final Context context;

	public StreamReader(Context context) {
		this.context = context;
	}

	/** Reads the whole stream as UTF-8 text and closes it. **/
	public static String readStream(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		try {
			while ((count = input.read(buffer)) > 0)
				bytes.write(buffer, 0, count);
		} finally {
			input.close();
		}
		return bytes.toString("UTF-8");
	}

	/** Text of an asset, e.g. "xml/dispecerate.xml". **/
	public String openFile(String assetPath) throws IOException {
		return readStream(context.getAssets().open(assetPath));
	}

	/** Text of a file given by its full path. **/
	public String openFileStream(String filePath) throws IOException {
		return readStream(new FileInputStream(filePath));
	}

	/** Text answered by an http(s) address. **/
	public String openUrl(String url) throws IOException {
		return readStream(new URL(url).openStream());
	}

	public Document parseDocument(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	/** The first direct child element with the given tag, or null. **/
	public Node findChild(Element parent, String tag) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tag))
				return child;
		}
		return null;
	}

	/** Text of the first direct child element with the given tag, or null when there is none. **/
	public String readString(Element parent, String tag) {
		Node child = findChild(parent, tag);
		return child == null ? null : readText(child);
	}

	/** Value of the attribute, or null when the node lacks it. **/
	public String readAttribute(Node node, String name) {
		Node attribute = node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	public String readText(Node node) {
		return node.getTextContent().trim();
	}
}
