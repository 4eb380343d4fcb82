/*
 * Stand-in for com.sun.net.ssl.SSLContext, which Java 17 no longer has: hands on to javax.net.ssl.SSLContext.
 */
package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;

public class SSLContext {

	private final javax.net.ssl.SSLContext context;

	private SSLContext(javax.net.ssl.SSLContext context) {
		this.context = context;
	}

	public static SSLContext getInstance(String protocol, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol, provider));
	}

	public void init(X509KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
			throws KeyManagementException {
		javax.net.ssl.TrustManager[] managers = new javax.net.ssl.TrustManager[trustManagers.length];
		for (int i = 0; i < trustManagers.length; i++) {
			final X509TrustManager manager = (X509TrustManager) trustManagers[i];
			managers[i] = new javax.net.ssl.X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					if (!manager.isClientTrusted(chain))
						throw new CertificateException("client not trusted");
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					if (!manager.isServerTrusted(chain))
						throw new CertificateException("server not trusted");
				}

				public X509Certificate[] getAcceptedIssuers() {
					X509Certificate[] issuers = manager.getAcceptedIssuers();
					return issuers == null ? new X509Certificate[0] : issuers;
				}
			};
		}
		// The key managers passed to init are not handed on, unlike the public class, whose init
		// used them for the context's own keys.
		context.init(null, managers, random);
	}

	public SSLSocketFactory getSocketFactory() {
		return context.getSocketFactory();
	}
}
