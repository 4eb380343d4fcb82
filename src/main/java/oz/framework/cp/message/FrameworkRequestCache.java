/*
 * Carries out a cache-management request on the server. It builds a response with the same type
 * and environment, runs the operation the type selects against the shared cache manager, and
 * writes the response to the output stream. Type 420 returns a copy of the properties, 421 reloads
 * the properties the client sent and saves them, and 1100 removes entries by key prefix. Any other
 * type throws error 10903000, which the catch blocks let pass unchanged.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cache.CacheManager;
import oz.framework.cache.CacheException;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.server.ResourceManager;

public class FrameworkRequestCache extends FrameworkRequestCacheCM{
	
    public void fetchMessage(OZDataOutputStream output, HttpServlet servlet,
        HttpServletRequest req) throws OZCPException {

	    try {
	        cat.debug("Reading Message is successfully completed");
	        CacheManager cm = ResourceManager.getInstance().getCacheFramworkManager();
	        FrameworkResponseCache res = new FrameworkResponseCache();
	        cat.debug("Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");
	        res.setType(getType());
	        translateEnv(res.getEnvironment());
	        switch (getType()) {
	            case 420:
	                res.setProperty(cm.copyProperties());
	                break;
	            case 421:
	                // The properties are only filled by read for type 421, and the cache key only
	                // for 1100.
	                cm.reloadProperties(getProperty());
	                cm.saveProperties();
	                break;
	            case 1100:
	            	cm.removeByPrefix(getCacheKey());
	                break;
	            default :
	                throw new OZCPException(
	                10903000, "Requested service is not supported in this version");
	        }
	        res.write(output);
	    } catch (CacheException e) {
	        cat.error("Exception occured during fetching", e);
	        // Cache errors keep their own code and I/O errors become 10901000, so the caller sees
	        // an OZCPException either way.
	        throw new OZCPException(e.errorCode, e.getMessage());
	    } catch (IOException io) {
	        cat.error("Exception occured during fetching", io);
	        throw new OZCPException(10901000, io.getMessage());
	    }

	}
	
}
