/*
 * Stand-in for com.sun.net.ssl.HttpsURLConnection, which Java 17 no longer has: its defaults are
 * javax.net.ssl.HttpsURLConnection's.
 */
package com.sun.net.ssl;

import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnection {

	public static void setDefaultSSLSocketFactory(SSLSocketFactory factory) {
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(factory);
	}

	/**
	 * certHostname receives the session's peer host here, not a name taken from the certificate as
	 * in the JDK's wrapper.
	 */
	public static void setDefaultHostnameVerifier(final HostnameVerifier verifier) {
		javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(
				(hostname, session) -> verifier.verify(hostname, session.getPeerHost()));
	}
}
