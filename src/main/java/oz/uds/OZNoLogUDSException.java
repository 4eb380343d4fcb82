/*
 * Data store exception that also implements the log4oz SilentThrowable interface.
 */
package oz.uds;

import com.ralreto.log4oz.SilentThrowable;

public class OZNoLogUDSException extends OZUserDataStoreException implements SilentThrowable
{
	public OZNoLogUDSException(String errorstring)
	{
		super(errorstring);
	}
}
