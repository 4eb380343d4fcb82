package oz.framework.license;

import oz.dm.OZBindException;

/**
 * Raised by a special license module when the licence does not allow a service, connection or
 * user data source.
 */
public class OZSpecialLicenseException extends OZBindException {

	/**
	 * Carries only a message, which is passed to OZBindException.
	 */
	public OZSpecialLicenseException(String message) {
		super(message);
	}
}
