/*
 * Sets a process-wide default TLS socket factory for HttpsURLConnection whose trust manager passes
 * server certificate checks on to the platform's default X509 trust manager. install builds the
 * shared one-element trust manager array once, then creates a fresh TLS context from it on each
 * call. checkServerTrusted looks the platform manager up again on every handshake.
 */
package ad.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Installs the default SSL socket factory for HTTPS connections; server
 * certificates are checked against the platform's trust store.
 */
public class DelegatingTrustManager implements X509TrustManager {

    private static TrustManager[] trustManagers;

    public static void install() {
        // The array is created on the first call only and reused afterwards, while the SSLContext
        // is rebuilt every time.
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new DelegatingTrustManager()};
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // This affects every HttpsURLConnection opened later in the process, not only requests
        // from this SDK.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        platformTrustManager().checkServerTrusted(x509Certificates, s);
    }

    // Looks up the platform's default X509 trust manager
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted CA
            // certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Lookup failures surface as CertificateException, so the handshake fails instead of
            // passing.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    private static final X509Certificate[] emptyCertificates = new X509Certificate[0];

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return emptyCertificates;
    }
}
