/*
 * Data source error carrying a numeric code with its message.
 */
package oz.framework.ds;

import oz.framework.cp.OZCPException;

public class DataSourceException extends OZCPException {

	public DataSourceException(int errorCode, String message) {
		super(errorCode, message);
	}
}
