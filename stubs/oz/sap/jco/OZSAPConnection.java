/*
 * A plain stand-in for the SAP connector's connection (oz.sap.jco.OZSAPConnection, which
 * OZSAPDataStore loads by name); SAP can't be had here, and this is not SAP. There is nothing to
 * connect to: the function calls are answered by OZSAPJCO.
 */
package oz.sap.jco;

import oz.framework.sap.SAPClientManager;
import oz.framework.sap.SAPConnection;

public class OZSAPConnection extends SAPConnection {

	public void setValue(SAPClientManager manager, boolean isUseSSO, String host, String sysnr, String client,
			String user, String password, String lang, String sid, String destination) {
	}

	public void setValue(SAPClientManager manager, boolean isSSO, String host, String sysnr, String client,
			String user, String password, String lang, String sid) {
	}

	public void release(String destination) {
	}
}
