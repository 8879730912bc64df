/*
 * X509 trust manager that passes client and server chain checks to the platform's default trust
 * manager. That manager is looked up again on every check. Lookup failures are rethrown as
 * CertificateException, so a check fails rather than passes when no default manager can be
 * obtained.
 */
package ro.rallatro.android.taxiexpert;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class LenientTrustManager implements X509TrustManager {
    // Certificate chains are validated by the platform's default trust manager
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory returns is used; managers of other types are
            // skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException exc) {
            throw new CertificateException(exc);
        }
        // Reached only when the factory returned no X509TrustManager at all.
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(certs, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(certs, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // A new empty array on each call; no issuer list is advertised.
        return new X509Certificate[0];
    }
}
