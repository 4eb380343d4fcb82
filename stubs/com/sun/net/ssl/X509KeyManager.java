/*
 * Stand-in for com.sun.net.ssl.X509KeyManager, which Java 17 no longer has; its callers hand in none.
 */
package com.sun.net.ssl;

public interface X509KeyManager {
}
