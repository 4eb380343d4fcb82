/*
 * Checked exception that carries only a message, declared by doOneTimeService for active push
 * service work.
 */
package com.ralreto.server.activepush;

public class OZActivePushException extends Exception
{
	public OZActivePushException(String msg) {
		super(msg);
	}
}
