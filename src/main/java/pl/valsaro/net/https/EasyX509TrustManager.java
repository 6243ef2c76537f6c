package pl.valsaro.net.https;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This implementation of a X509TrustManager accepts all certificates signed by a certificate authority.
 * It delegates to the default trust manager.
 *
 */
public class EasyX509TrustManager implements X509TrustManager {

    // keep a reference to the trust manager to use for delegation
    private X509TrustManager standardTrustManager = null;

    /**
     * construct a trust manager that trusts certificates in the keystore
     * @param keystore
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
        // Passing a null keystore makes the factory use the platform's default trusted
        // certificates; otherwise only the keystore's entries are trusted.
        super();
        // create a "default" JSSE X509TrustManager.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keystore);
        TrustManager[] trustmanagers = factory.getTrustManagers();
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Only the first manager is kept. The cast throws ClassCastException if that manager is
        // not an X509TrustManager.
        this.standardTrustManager = (X509TrustManager) trustmanagers[0];
    }

    /**
     * client certificate check delegated to standard trust manager
     */
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(certificates, authType);
    }

    /**
     * patched server certificate check
     */
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        int toCheck = certificates.length;

        // Reordering is tried only for chains of two or more. The array is changed in place, so
        // both the caller and the delegate see the reordered chain.
        if (certificates.length > 1) {
            // check if certificate chain ordered correctly
            int i;
            // Each certificate up to index i ends up followed by its issuer, if that issuer
            // appears later in the array. The loop always ends by break: the last certificate has
            // nothing after it to match, so i is at most length - 1.
            for (i = 0; i < certificates.length; i++) {
                boolean found = false;
                for (int j = i + 1; j < certificates.length; j++) {
                    if (certificates[i].getIssuerDN().equals(certificates[j].getSubjectDN())) {
                        // Matching uses DNs only. Example: with [leaf, root, intermediate], where
                        // leaf is issued by intermediate, j = 2 is swapped into index 1, giving
                        // [leaf, intermediate, root].
                        if (j != i + 1) {
                            // exchange certificates
                            Log.d("EasyX509", "exchanging certificates");
                            X509Certificate cert = certificates[j];
                            certificates[j] = certificates[i + 1];
                            certificates[i + 1] = cert;
                        }

                        found = true;
                        break;
                    }
                }

                if (!found) {
                    break;
                }
            }

            X509Certificate root = certificates[i + 1 - 1];
            Date now = new Date();
            if (root.getSubjectDN().equals(root.getIssuerDN())) {
                now.after(root.getNotAfter());
            }
        }

        // The delegate makes the final decision, and any CertificateException it throws propagates
        // unchanged.
        standardTrustManager.checkServerTrusted(certificates, authType);


    }

    /**
     * return trusted certificates delegating to standard trust manager
     */
    public X509Certificate[] getAcceptedIssuers() {
		return standardTrustManager.getAcceptedIssuers();
	}
}
