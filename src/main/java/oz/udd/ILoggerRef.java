/*
 * Lets a component receive an OZLog logger through one setter.
 */
package oz.udd;

import com.ralreto.log4oz.OZLog;

public interface ILoggerRef
{
	public void setLogger(OZLog logger);
}
