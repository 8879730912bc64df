// Replacement for the ksoap2 library's HttpTransportSE, written for this project's calls: posts the SOAP envelope
// to the URL over HTTP(S) and reads the reply (gzip-encoded or not) into the envelope's bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    // Set by the callers; this replacement keeps no request or reply dumps.
    public boolean debug;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    // Network failures surface as the JDK's ConnectException, SocketTimeoutException, UnknownHostException;
    // an HTTP error status as an IOException.
    public void call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        for (Object header : headers) {
            connection.setRequestProperty(((HeaderProperty) header).key, ((HeaderProperty) header).value);
        }
        connection.setFixedLengthStreamingMode(request.size());
        OutputStream out = connection.getOutputStream();
        request.writeTo(out);
        out.close();

        InputStream in = connection.getInputStream();
        try {
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            envelope.parse(parser);
        } finally {
            in.close();
        }
    }
}
