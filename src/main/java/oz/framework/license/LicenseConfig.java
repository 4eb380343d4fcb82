package oz.framework.license;

import oz.system2.LicenseBindException;
import oz.system2.LicenseRequest;
import oz.system2.XmlLicenseLoader;

/**
 * The licence file and product that the running server checks, and the licence entries of that
 * product in the file.
 */
public class LicenseConfig {

	private static String licenseFileName;

	private static String productName;

	public static void setOwner(String licenseFileName, String productName, String version) {
		LicenseConfig.licenseFileName = licenseFileName;
		LicenseConfig.productName = productName;
	}

	/**
	 * The product's nodes of the licence file (the product, its -REPORT and -APPLICATION nodes), or
	 * only the special node when the file has one.
	 */
	public static LicenseRequest[] getItems() throws LicenseBindException {
		// For product P, the nodes are P, P-REPORT and P-APPLICATION. setOwner must run first, or
		// every name starts with "null".
		String[] nodeNames = { productName, productName + "-REPORT", productName + "-APPLICATION" };
		// A new loader reads the file on every call.
		return new XmlLicenseLoader().loadNodes(licenseFileName, nodeNames, "OZ-SERVER-FRAMEWORK-SPECIAL");
	}
}
