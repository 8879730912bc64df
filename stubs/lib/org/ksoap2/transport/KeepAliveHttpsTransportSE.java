// Replacement for the ksoap2 library's KeepAliveHttpsTransportSE, written for this project's calls: the HTTPS
// transport; the JDK's HttpURLConnection keeps the connection alive between calls.
package org.ksoap2.transport;

public class KeepAliveHttpsTransportSE extends HttpsTransportSE {
    public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout) {
        super(host, port, file, timeout);
    }
}
