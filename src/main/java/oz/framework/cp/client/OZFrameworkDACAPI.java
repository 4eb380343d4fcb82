/*
 * Sends row changes to a framework server as DAC requests over the channel inherited from
 * OZAPIChannel. Each of the three public methods runs the same steps: connect, stamp the user into
 * a new FrameworkRequestDACCM, set a numeric type code, attach the OZDACItemSet, send, read one
 * reply, and release the connection in a finally block. The methods differ only in the type code
 * they set: 1000, 1001 or 1002.
 */
package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestDACCM;
import oz.framework.cp.message.FrameworkResponseDAC;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.dac.OZDACItemSet;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZFrameworkDACAPI extends OZAPIChannel implements OZFrameworkConst {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".DAC-API");
	
	public OZFrameworkDACAPI(String ip, int port, String user, String password, boolean autoLogin) throws OZCPException {
		super(ip, port, user, password, autoLogin);
	}
	
	public OZFrameworkDACAPI(String addr, String user, String password, boolean autoLogin) throws OZCPException {
		super(addr, user, password, autoLogin);
	}
	
	/**
	 * Returns 0 once a reply has been read. Any IOException from connect, send or receive surfaces
	 * as an OZCPException that carries only the original message.
	 */
	public int insertRow(OZDACItemSet trans) throws OZCPException {
		FrameworkRequestDACCM cm = new FrameworkRequestDACCM();
		FrameworkResponseDAC res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(1000);
			cm.setTransaction(trans);
			sendMessage(cm);
			res = (FrameworkResponseDAC)receiveMessage();
			return 0;
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				// An IOException from release is dropped, so it cannot replace the return value or
				// an OZCPException already being thrown.
				release();
			} catch (IOException e) {}
		}
	}
	
	public int deleteRow(OZDACItemSet trans) throws OZCPException {
		FrameworkRequestDACCM cm = new FrameworkRequestDACCM();
		FrameworkResponseDAC res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(1001);
			cm.setTransaction(trans);
			sendMessage(cm);
			res = (FrameworkResponseDAC)receiveMessage();
			return 0;
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	public int updateRow(OZDACItemSet trans) throws OZCPException {
		FrameworkRequestDACCM cm = new FrameworkRequestDACCM();
		FrameworkResponseDAC res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(1002);
			cm.setTransaction(trans);
			sendMessage(cm);
			res = (FrameworkResponseDAC)receiveMessage();
			return 0;
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
}
