/*
 * Carries out a connection-pool request on the server against the shared pool manager, then writes
 * back a response with the same type and environment. Types 400 to 402 fill the response with one
 * pool's info, every pool's status, or every pool's info. Type 403 adds the described pool, 404
 * removes one by alias, and 405 saves. Any other type fails with 10903000.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.PoolManager;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;

public class FrameworkRequestConnectionPool extends FrameworkRequestConnectionPoolCM{
	
	public void fetchMessage(OZDataOutputStream output, HttpServlet servlet, HttpServletRequest req) throws OZCPException {
		try {
			cat.debug("Reading Message is successfully completed");
			PoolManager pm = ResourceManager.getInstance().getPoolManager();
			FrameworkResponseConnectionPool res = new FrameworkResponseConnectionPool();
			
			cat.debug("Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");			
			
			res.setType(getType());
			translateEnv(res.getEnvironment());
			
			switch (getType()) {
				case 400:
					res.setPoolInfo(pm.getPoolInfo(getAlias()));
					break;
				case 401:
					res.setPoolStatusList(pm.getPoolStatusList());
					break;
				case 402:
					res.setPoolInfoList(pm.getPoolInfoList());
					break;
				case 403:
					// The pool description is only parsed by read for type 403, and the alias only
					// for 400 and 404.
					pm.addPool(getPoolInfo());
					break;
				case 404:
					pm.removePool(getAlias());
					break;
				case 405:
					pm.save();
					break;
				default :
					throw new OZCPException(10903000, "Requested service is not supported in this version");
			}			
			res.write(output);
		} catch (IOException io) {
			cat.error("Exception occured during fetching", io);
			throw new OZCPException(10901000, io.getMessage());
		} catch (ResourceManagerException e) {
			cat.error("Exception occured during fetching", e);
			// Pool-manager errors keep their own code, while I/O failures become 10901000.
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		}
	}
	
}
