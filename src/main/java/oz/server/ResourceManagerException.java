/*
 * Bind error marked as ImmediateError; shorter constructors chain to the four-argument one,
 * filling in a null cause.
 */
package oz.server;

import oz.ImmediateError;
import oz.dm.OZBindException;

public final class ResourceManagerException extends OZBindException implements ImmediateError
{
    public ResourceManagerException(int ecode, String comp, String detail, Throwable cause) 
    {
    	super(ecode, comp, detail, cause);
    }

	public ResourceManagerException(int ecode, String comp, String detail)
	{
		this(ecode, comp, detail, null);
	}

	public ResourceManagerException(String detail, Throwable cause)
	{
		// Without an error code, -1905 and a null component are used, as in the detail-only form
		// below.
		this(-1905, null, detail, cause);
	}

	public ResourceManagerException(String detail)
	{
		this(-1905, null, detail, null);
	}
}
