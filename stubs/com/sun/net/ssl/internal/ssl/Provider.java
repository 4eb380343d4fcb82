/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, which Java 17 no longer has: it bears the name of the
 * JDK's own SunJSSE provider, which is installed already, so adding it leaves SunJSSE to serve.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	public Provider() {
		super("SunJSSE", System.getProperty("java.specification.version"), "SunJSSE, as the JDK provides it");
	}
}
