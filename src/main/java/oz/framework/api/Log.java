package oz.framework.api;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkLogAPI;

/**
 * Thin wrapper forwarding every call to OZFrameworkLogAPI; failures surface as OZCPException.
 */
public class Log {

	OZFrameworkLogAPI logApi;
	
	public Log(String ip, int port, String userName, String password, boolean encrypted) throws OZCPException{
		logApi = new OZFrameworkLogAPI(ip, port, userName, password, encrypted);
	}

	/**
	 * Passes false for the encrypted flag. The ip-only three-argument form likewise passes false
	 * for SSL.
	 */
	public Log(String ip, int port, String userName, String password) throws OZCPException{
		this(ip, port, userName, password, false);
	}

	public Log(String ip, int port, String userName, String password, boolean isSSL, boolean compress) throws OZCPException {
		logApi = new OZFrameworkLogAPI(ip, port, userName, password, isSSL, compress);
	}
	

	public Log(String ip, String userName, String password, boolean SSL) throws OZCPException{
		logApi = new OZFrameworkLogAPI(ip, userName, password, SSL);
	}

	public Log(String ip, String userName, String password) throws OZCPException{
		this(ip, userName, password, false);
	}

	public Log(String ip, String userName, String password, boolean isSSL, boolean compress) throws OZCPException {
		logApi = new OZFrameworkLogAPI(ip, userName, password, isSSL, compress);
	}

	public String getConfigure() throws OZCPException {
		return logApi.getConfigure();
	}
	
	public void setConfigure(String configure) throws OZCPException {
		logApi.setConfigure(configure);
	}
	
	/**
	 * Returns the log content as bytes. The path overload returns nothing and additionally
	 * declares IOException.
	 */
	public byte[] downloadLog()  throws OZCPException{
		return logApi.downloadLog();
	}

	public void downloadLog(String path)  throws OZCPException, IOException{
		logApi.downloadLog(path);
	}
	
	public void setPriority(String priority)  throws OZCPException {
		logApi.setPriority(priority);
	}
	
}
