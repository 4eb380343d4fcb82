/*
 * Wraps an OZFrameworkConnectionPoolAPI client that manages connection pools by alias. It reads
 * one pool's info, lists info and status for all pools, adds and removes pools, and saves. The
 * constructors differ only in whether a port and the autoLogin and useUSL flags are passed to the
 * client. Every method forwards its arguments and results unchanged and lets OZCPException
 * propagate.
 */
package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkConnectionPoolAPI;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;

public class ConnectionPool {

	/**
	 * Package-private client created by each constructor, either directly or through this(...);
	 * every operation goes through it.
	 */
	OZFrameworkConnectionPoolAPI connectionPoolApi;
	
	public ConnectionPool(String ip, int port, String userName, String password, boolean autoLogin) throws OZCPException{
		connectionPoolApi = new OZFrameworkConnectionPoolAPI(ip, port, userName, password, autoLogin);
	}

	/**
	 * Passes false for the autoLogin flag. The ip-only three-argument form likewise passes false
	 * for autoLogin.
	 */
	public ConnectionPool(String ip, int port, String userName, String password) throws OZCPException{
		this(ip, port, userName, password, false);
	}

	public ConnectionPool(String ip, int port, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		connectionPoolApi = new OZFrameworkConnectionPoolAPI(ip, port, userName, password, autoLogin, useUSL);
	}
	

	public ConnectionPool(String ip, String userName, String password, boolean autoLogin) throws OZCPException{
		connectionPoolApi = new OZFrameworkConnectionPoolAPI(ip, userName, password, autoLogin);
	}

	public ConnectionPool(String ip, String userName, String password) throws OZCPException{
		this(ip, userName, password, false);
	}

	public ConnectionPool(String ip, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		connectionPoolApi = new OZFrameworkConnectionPoolAPI(ip, userName, password, autoLogin, useUSL);
	}	
	
	/**
	 * The alias selects the pool; what happens for an unknown alias is left to the client.
	 */
	public ConnectionPoolInfo getPoolInfo(String alias) throws OZCPException {
		return connectionPoolApi.getPoolInfo(alias);
	}
	
	public ConnectionPoolStatus[] getPoolStatusList() throws OZCPException {
		return connectionPoolApi.getPoolStatusList();
	}
		
	public ConnectionPoolInfo[] getPoolInfoList() throws OZCPException {
		return connectionPoolApi.getPoolInfoList();
	}

	/**
	 * poolInfo is passed straight to the client with no check here, so a null value or a duplicate
	 * alias is left to the client.
	 */
	public void addPool(ConnectionPoolInfo poolInfo) throws OZCPException {
		connectionPoolApi.addPool(poolInfo);
	}

	public void removePool(String alias) throws OZCPException {
		connectionPoolApi.removePool(alias);
	}
	
	public void save() throws OZCPException {
		connectionPoolApi.save();
	}
}
