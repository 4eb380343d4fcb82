/*
 * Checked exception carrying only a message; the user-defined logger's init and traceLog declare
 * it.
 */
package oz.udl;

public class OZUserDefinedLogException extends Exception
{
	public OZUserDefinedLogException(String errorString)
	{
		super(errorString);
	}
}
