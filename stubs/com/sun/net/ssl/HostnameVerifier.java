/*
 * Stand-in for com.sun.net.ssl.HostnameVerifier, which Java 17 no longer has: javax.net.ssl serves it
 * through com.sun.net.ssl.HttpsURLConnection.
 */
package com.sun.net.ssl;

public interface HostnameVerifier {

	boolean verify(String urlHostname, String certHostname);
}
