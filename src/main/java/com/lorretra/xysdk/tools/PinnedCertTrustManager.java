/*
 * Validates a TLS server chain in two stages. First the platform's default X509 trust manager,
 * wrapped in X509TrustManagerExtensions, checks the chain for the stored host. Then the leaf
 * certificate's encoded public key, written as hex, must equal one of two pinned strings. The pin
 * check runs only after the platform check has passed, so by then chain[0] is known to exist. Any
 * failure ends in an exception, which rejects the server.
 */
package com.lorretra.xysdk.tools;

import android.net.http.X509TrustManagerExtensions;

import com.lorretra.xysdk.config.SdkConfig;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PinnedCertTrustManager implements X509TrustManager {
    /**
     * Each pin is compared, ignoring case, against the hex form of the leaf's whole encoded public
     * key, not a hash of it, so it must hold that full hex text.
     */
    private static String pinKeyOne = SdkConfig.pinKeyOnePart1 + SdkConfig.pinKeyOnePart2 + "9b412508be2bcf861eaf909c5269b622b41be991a29d61f045b32074d8b278bf12bca3787d7d094634997096e0d2460dc2db4954a16506f0377623d2ed77b72418f1066e5402001e5d510fc473208b74ec20742f293987eaaa5b58461cf42f27a5e9ac34a4796d45e2695a3fd8ba369994b50fa8ebf91d0d7c4c7f7c1c9e7fdca307d9ff06268335d24d1969d230e92a0903964f28b153d887a7245c4864a6674954d42a4db2acfc4d0c61e1f882c7577069f1ede14e1fa5be2c5b6f64" + SdkConfig.keyPartA;
    public static String pinKeyTwo = SdkConfig.pinKeyTwoPart1 + SdkConfig.pinKeyTwoPart2 + "d7767eb1f948736461372e3bebcfe3d0791b3f3bc94ab0a1e4a539e46d14d4871745a69b81c34bc2fff13755aa14a646dd45608faf1c06edab59dc54d4ce22e73e915dd0adf3aca49c1cfc604bafa9514b02bbacb833ffb214cf72a1c3b67ebc768f4c1e0e1f69c1918295bb74df745df2e32d313239afe0771986adf0f5907717922e86fdce9a5bc782ed668305eb32886fbd98f9202f9871575192b901151402ed22bb55a6a3298ce787a3618a24fa76fd15f83ab852ebb8e177b1762bcb16c6e651e7729cb1f26ab829b11124567952ec28d2" + SdkConfig.keyPartB;
    /**
     * Passed to the extensions' checkServerTrusted so that the platform check is made for this
     * host name.
     */
    final String hostName;

    PinnedCertTrustManager(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Client chains are not examined here; only checkServerTrusted does any checking.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        assert chain != null;
        // A null chain fails with IllegalArgumentException rather than CertificateException,
        // because this check sits outside the try block.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        assert chain.length > 0;
        if (chain.length > 0) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust anchors.
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                // Only the first trust manager is used; a missing or non-X509 one throws here, and
                // the catch below wraps that exception.
                if (trustManagers == null || trustManagers.length <= 0 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("No default X509TrustManager available.");
                }
                new X509TrustManagerExtensions((X509TrustManager) trustManagers[0]).checkServerTrusted(chain, authType, this.hostName);
            } catch (Exception e) {
                // Every failure in the platform check, including the IllegalStateException above,
                // reaches the caller as a CertificateException.
                throw new CertificateException(e);
            }
        } else {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }
        // The leaf certificate's public key must match one of the pinned keys
        PublicKey publicKey = chain[0].getPublicKey();
        // Signum 1 reads the bytes as unsigned, and leading zero digits are dropped; for example,
        // bytes 0x0A 0xFF give "aff".
        String keyHex = new BigInteger(1, publicKey.getEncoded()).toString(16);
        boolean trusted = pinKeyOne.equalsIgnoreCase(keyHex) || pinKeyTwo.equalsIgnoreCase(keyHex);
        assert trusted;
        if (!trusted) {
            throw new CertificateException("server not trusted");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
