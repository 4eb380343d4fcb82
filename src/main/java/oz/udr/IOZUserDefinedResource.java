/*
 * Resource sync contract: given a connection, a log and an OZUDRInfo, it returns an OZUDRResult or
 * throws.
 */
package oz.udr;

import com.ralreto.log4oz.OZLog;

import oz.framework.db.OZConnection;

public interface IOZUserDefinedResource 
{
	public OZUDRResult syncResource(OZConnection ozConnection, OZLog ozLog, OZUDRInfo udri) throws Exception;
}
