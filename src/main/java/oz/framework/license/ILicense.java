package oz.framework.license;

import java.util.Map;

/**
 * The special license module that a special license node names: its main class implements this
 * interface and is loaded from the module file that the node points to.
 */
public interface ILicense {

	/**
	 * @return null when the licence allows the product and version, else the reason it does not
	 */
	public String check(String productName, String version, Map additionalParameter);

	/**
	 * Throws when the licence does not allow the service the parameters describe.
	 */
	public void confirmService(Map commandParameters) throws OZSpecialLicenseException;

	/**
	 * Throws when the licence does not allow the connection.
	 */
	public void confirmConnection(Map commandParameters) throws OZSpecialLicenseException;

	/**
	 * Throws when the licence does not allow the user data source.
	 */
	public void confirmUDS(Map commandParameters) throws OZSpecialLicenseException;
}
