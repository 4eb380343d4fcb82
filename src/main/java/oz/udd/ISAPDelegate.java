/*
 * Extends the delegate contract with a setter for an ISAPConnection.
 */
package oz.udd;

import oz.framework.sap.ISAPConnection;

public interface ISAPDelegate extends IDelegate
{
	public void setConnection(ISAPConnection connection);
}
