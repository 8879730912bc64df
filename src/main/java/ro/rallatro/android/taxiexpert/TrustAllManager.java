/*
 * Validates certificate chains by delegating checkClientTrusted and checkServerTrusted to the
 * platform's default X509TrustManager. That manager is looked up from the system key store on each
 * call, and a failed check throws CertificateException. isClientTrusted and isServerTrusted return
 * true without looking at the chain, and no accepted issuers are advertised.
 */
package ro.rallatro.android.taxiexpert;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

    // platform trust manager that performs the actual certificate validation
    private static X509TrustManager systemTrustManager() throws CertificateException {
        // Initialising the factory with a null KeyStore loads the system's default trust anchors.
        // Setup errors are rethrown as CertificateException, and so is the absence of any X509
        // manager.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager available");
    }

    public void checkClientTrusted(X509Certificate[] certs, String exchange) throws CertificateException {
        systemTrustManager().checkClientTrusted(certs, exchange);
    }

    public boolean isClientTrusted(X509Certificate[] certs) {
        return true;
    }

    public void checkServerTrusted(X509Certificate[] certs, String exchange) throws CertificateException {
        systemTrustManager().checkServerTrusted(certs, exchange);
    }

    public boolean isServerTrusted(X509Certificate[] certs) {
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array, never null.
        return EMPTY_CERTIFICATES;
    }
}
