/*
 * Wraps an OZFrameworkCacheAPI client so callers can read and replace the cache configuration as
 * SortProperties. Each constructor creates the client from a host, an optional port, a user name
 * and a password, with optional autoLogin and useUSL flags. Both methods forward to the client
 * unchanged and pass any OZCPException through.
 */
package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkCacheAPI;
import oz.util.SortProperties;

public class Cache {

	OZFrameworkCacheAPI cacheApi;
	
	public Cache(String ip, int port, String userName, String password, boolean autoLogin) throws OZCPException{
		cacheApi = new OZFrameworkCacheAPI(ip, port, userName, password, autoLogin);
	}

	public Cache(String ip, int port, String userName, String password) throws OZCPException{
		// Passes false for autoLogin and lets the five-argument constructor build the client.
		this(ip, port, userName, password, false);
	}

	/**
	 * useUSL is handed to the client untouched.
	 */
	public Cache(String ip, int port, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		cacheApi = new OZFrameworkCacheAPI(ip, port, userName, password, autoLogin, useUSL);
	}
	

	/**
	 * Overloads without a port pass only ip to OZFrameworkCacheAPI. The three-argument form passes
	 * false for autoLogin.
	 */
	public Cache(String ip, String userName, String password, boolean autoLogin) throws OZCPException{
		cacheApi = new OZFrameworkCacheAPI(ip, userName, password, autoLogin);
	}

	public Cache(String ip, String userName, String password) throws OZCPException{
		this(ip, userName, password, false);
	}

	public Cache(String ip, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		cacheApi = new OZFrameworkCacheAPI(ip, userName, password, autoLogin, useUSL);
	}	
	
	public SortProperties getCacheConfiguration() throws OZCPException {
		return cacheApi.getCacheConfiguration();
	}
	
	public void setCacheConfiguration(SortProperties prop) throws OZCPException {
		cacheApi.setCacheConfiguration(prop);
	}
	
}
