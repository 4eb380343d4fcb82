/*
 * Checked exception carrying only a message, declared by the data store interfaces.
 */
package oz.uds;

public class OZUserDataStoreException extends Exception
{
	public OZUserDataStoreException(String errorstring)
	{
		super(errorstring);
	}
}
