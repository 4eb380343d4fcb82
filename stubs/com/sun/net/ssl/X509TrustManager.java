/*
 * Stand-in for com.sun.net.ssl.X509TrustManager, which Java 17 no longer has: com.sun.net.ssl.SSLContext
 * hands its answers on to javax.net.ssl.
 */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager {

	boolean isClientTrusted(X509Certificate[] chain);

	boolean isServerTrusted(X509Certificate[] chain);

	X509Certificate[] getAcceptedIssuers();
}
