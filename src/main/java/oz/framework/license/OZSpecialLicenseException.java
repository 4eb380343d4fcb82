package oz.framework.license;

/**
 * Raised by a special license module when the licence does not allow a service, connection or
 * user data source.
 */
public class OZSpecialLicenseException extends Exception {

	public OZSpecialLicenseException(String message) {
		super(message);
	}
}
