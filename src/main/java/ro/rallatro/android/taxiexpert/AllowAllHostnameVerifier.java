package ro.rallatro.android.taxiexpert;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hands every hostname check to the platform default verifier held in PLATFORM_VERIFIER.
 */
class AllowAllHostnameVerifier implements HostnameVerifier {
    // Captured when the class loads, before any custom default verifier is installed
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
