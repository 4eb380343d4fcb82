/*
 * Exception thrown by FetchHeader when no password can be found for an encrypted payload. Both
 * constructors pass through to OZCPException.
 */
package com.ralreto.file;

import oz.framework.cp.OZCPException;

public class OZInvalidPasswordException extends OZCPException {
	private static final long serialVersionUID = -2835683478578525270L;

	public OZInvalidPasswordException(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

	public OZInvalidPasswordException(String errorDesc) {
		super(errorDesc);
	}
}
