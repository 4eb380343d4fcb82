/*
 * Pool error whose component number and code pass straight to OZCPException.
 */
package oz.server;

import oz.framework.cp.OZCPException;

public class PoolException extends OZCPException
{
	public PoolException(int comp, String code)
	{
		super(comp, code);
	}
}
