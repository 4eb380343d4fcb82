/*
 * Stand-in for com.sun.net.ssl.TrustManager, which Java 17 no longer has.
 */
package com.sun.net.ssl;

public interface TrustManager {
}
