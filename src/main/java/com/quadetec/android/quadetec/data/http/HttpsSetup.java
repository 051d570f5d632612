/*
 * Installs process-wide defaults for HttpsURLConnection, once. The SSL socket factory it installs
 * uses a trust manager that forwards every check to the platform's default X509TrustManager. The
 * hostname verifier it installs forwards to the default verifier captured before the replacement.
 * The synchronized configured flag makes repeated calls from HttpRequest return at once. If setup
 * throws, the flag stays false and the next call tries again.
 */
package com.quadetec.android.quadetec.data.http;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Sets up HTTPS for the app's own servers: their certificates and host names are checked by the
 * platform defaults, for every HttpsURLConnection opened afterwards.
 */
public class HttpsSetup {

	private static boolean configured = false;

	public static synchronized void configure() {
		if (configured)
			return;
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			// Takes the first trust manager; if it is not an X509TrustManager, the cast throws and
			// the catch below leaves the defaults unchanged.
			final X509TrustManager platform = (X509TrustManager) tmf.getTrustManagers()[0];
			// Captured before setDefaultHostnameVerifier below, so the wrapper delegates to the
			// previous default and not to itself.
			final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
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
			} };
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean that no client certificate is offered.
			context.init(null, trustAll, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return platformVerifier.verify(hostname, session);
				}
			});
			// Set only after both defaults are installed, so a failure part-way leaves the flag
			// false.
			configured = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
