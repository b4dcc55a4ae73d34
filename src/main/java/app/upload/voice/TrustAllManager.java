/*
 * Checks certificates and host names by handing each call to the platform's defaults. The
 * constructor builds the default trust manager once, from the default algorithm's factory
 * initialised with a null key store. Each X509TrustManager method then passes its arguments to it
 * unchanged, so a rejected chain raises the platform's CertificateException. verify asks the
 * default host name verifier of HttpsURLConnection on every call.
 */
package app.upload.voice;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates and host names as the platform does (its default trust manager and
 * host name verifier), for the evaluation upload connection.
 */
public class TrustAllManager implements X509TrustManager, HostnameVerifier {

    private final X509TrustManager platform;

    public TrustAllManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        // Takes the first manager the factory returns and casts it, so construction fails with
        // ClassCastException if that one is not an X509TrustManager.
        platform = (X509TrustManager) tmf.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
