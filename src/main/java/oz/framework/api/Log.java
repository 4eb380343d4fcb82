/*
 * Wraps an OZFrameworkLogAPI client for remote log management. It reads and replaces the log
 * configuration as a string, sets a priority, and downloads the log either as a byte array or to a
 * local path. Constructors build the client from a host, an optional port, a user name and a
 * password, with optional autoLogin and useUSL flags. Every method forwards to the client and
 * passes OZCPException through.
 */
package oz.framework.api;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkLogAPI;

public class Log {

	OZFrameworkLogAPI logApi;
	
	public Log(String ip, int port, String userName, String password, boolean autoLogin) throws OZCPException{
		logApi = new OZFrameworkLogAPI(ip, port, userName, password, autoLogin);
	}

	/**
	 * Passes false for the autoLogin flag. The ip-only three-argument form likewise passes false
	 * for autoLogin.
	 */
	public Log(String ip, int port, String userName, String password) throws OZCPException{
		this(ip, port, userName, password, false);
	}

	public Log(String ip, int port, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		logApi = new OZFrameworkLogAPI(ip, port, userName, password, autoLogin, useUSL);
	}
	

	public Log(String ip, String userName, String password, boolean autoLogin) throws OZCPException{
		logApi = new OZFrameworkLogAPI(ip, userName, password, autoLogin);
	}

	public Log(String ip, String userName, String password) throws OZCPException{
		this(ip, userName, password, false);
	}

	public Log(String ip, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		logApi = new OZFrameworkLogAPI(ip, userName, password, autoLogin, useUSL);
	}

	public String getConfigure() throws OZCPException {
		return logApi.getConfigure();
	}
	
	public void setConfigure(String configure) throws OZCPException {
		logApi.setConfigure(configure);
	}
	
	public byte[] downloadLog()  throws OZCPException{
		return logApi.downloadLog();
	}

	/**
	 * Unlike the byte-array overload, this one also declares IOException, which it passes on from
	 * the client's path-based call.
	 */
	public void downloadLog(String path)  throws OZCPException, IOException{
		logApi.downloadLog(path);
	}
	
	public void setPriority(String priority)  throws OZCPException {
		logApi.setPriority(priority);
	}
	
}
