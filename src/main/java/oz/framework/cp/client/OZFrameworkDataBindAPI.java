/*
 * Reads and writes a framework server's data-bind configuration as a SortProperties set, using the
 * request/response channel of OZAPIChannel. Both operations connect, stamp the user into a
 * FrameworkRequestDataBindCM, set type code 385 for reading or 386 for writing, send, read a
 * FrameworkResponseDataBind, and release the connection in finally. The useUSL constructors pass
 * an extra flag through to the superclass.
 */
package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestDataBindCM;
import oz.framework.cp.message.FrameworkResponseDataBind;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZFrameworkDataBindAPI extends OZAPIChannel implements OZFrameworkConst {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".DataBind-API");
	
	public OZFrameworkDataBindAPI(String ip, int port, String user, String password, boolean autoLogin) throws OZCPException {
		super(ip, port, user, password, autoLogin);
	}
	
	public OZFrameworkDataBindAPI(String ip, int port, String user, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		super(ip, port, user, password, autoLogin, useUSL);
	}
	
	public OZFrameworkDataBindAPI(String addr, String user, String password, boolean autoLogin) throws OZCPException {
		super(addr, user, password, autoLogin);
	}
	
	public OZFrameworkDataBindAPI(String addr, String user, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		super(addr, user, password, autoLogin, useUSL);
	}
	
	/**
	 * The returned SortProperties comes straight from the response. I/O failures become
	 * OZCPException with the original message, and errors from release are ignored.
	 */
	public SortProperties getDataBindConfigration() throws OZCPException {
		FrameworkRequestDataBindCM cm = new FrameworkRequestDataBindCM();
		FrameworkResponseDataBind res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(385);
			sendMessage(cm);
			res = (FrameworkResponseDataBind) receiveMessage();
			return res.getProperty();
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	public void setDataBindConfiguration(SortProperties prop) throws OZCPException {
		FrameworkRequestDataBindCM cm = new FrameworkRequestDataBindCM();
		FrameworkResponseDataBind res = null;	
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(386);
			// The whole property set goes out in one request, and the method returns only after a
			// reply has been read.
			cm.setProperty(prop);
			sendMessage(cm);
			res = (FrameworkResponseDataBind) receiveMessage();
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Runs a manual round trip against a local server: it reads the configuration, prints each key
	 * and value separated by a tab, then writes the same set back unchanged. Here propertyNames
	 * returns a Vector, so keys are read by index and cast to String.
	 */
	public static void main(String[] argc) {
		try {
			OZFrameworkDataBindAPI api = new OZFrameworkDataBindAPI("127.0.0.1", 8003, "admin", "admin", false);
			SortProperties prop = api.getDataBindConfigration();
			Vector keys = prop.propertyNames();
			for(int i=0;i<keys.size();i++) {
				String key = (String)keys.elementAt(i);
				System.out.println("NAME:"+key+"\t= "+prop.getProperty(key));
			}
			api.setDataBindConfiguration(prop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
