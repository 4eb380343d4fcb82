/*
 * Wraps an OZFrameworkDataBindAPI client so callers can read and replace the data-bind
 * configuration as SortProperties. Constructors build the client from a host, an optional port, a
 * user name and a password, plus optional autoLogin and useUSL flags. Both methods forward to the
 * client unchanged.
 */
package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkDataBindAPI;
import oz.util.SortProperties;

public class DataBind {

	OZFrameworkDataBindAPI dataBindApi;
	
	public DataBind(String ip, int port, String userName, String password, boolean autoLogin) throws OZCPException{
		dataBindApi = new OZFrameworkDataBindAPI(ip, port, userName, password, autoLogin);
	}

	/**
	 * Passes false for the autoLogin flag.
	 */
	public DataBind(String ip, int port, String userName, String password) throws OZCPException{
		this(ip, port, userName, password, false);
	}

	public DataBind(String ip, int port, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		dataBindApi = new OZFrameworkDataBindAPI(ip, port, userName, password, autoLogin, useUSL);
	}
	

	public DataBind(String ip, String userName, String password, boolean autoLogin) throws OZCPException{
		dataBindApi = new OZFrameworkDataBindAPI(ip, userName, password, autoLogin);
	}

	/**
	 * Passes false for the autoLogin flag.
	 */
	public DataBind(String ip, String userName, String password) throws OZCPException{
		this(ip, userName, password, false);
	}

	public DataBind(String ip, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		dataBindApi = new OZFrameworkDataBindAPI(ip, userName, password, autoLogin, useUSL);
	}
	
	/**
	 * Returns the client's object as is, with no copy made here, and lets OZCPException pass
	 * through.
	 */
	public SortProperties getDataBindConfigration() throws OZCPException {
		return dataBindApi.getDataBindConfigration();
	}
	
	public void setDataBindConfiguration(SortProperties prop) throws OZCPException {
		// prop goes to the client without any check here, so the client decides what a null value
		// does.
		dataBindApi.setDataBindConfiguration(prop);
	}
	
}
