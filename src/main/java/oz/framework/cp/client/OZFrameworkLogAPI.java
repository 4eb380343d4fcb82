/*
 * Client for a framework server's logging functions, built on OZAPIChannel's request/response
 * channel. Most methods are one-shot exchanges: connect, stamp the user into a
 * FrameworkRequestLogCM or FrameworkRequestLogExCM, set a type code and parameters, send, read one
 * reply, return a value from it, and release in finally. logAgentTest and getRealTimeLog instead
 * keep the connection open and hand its streams to a LogReceiver kept in lgc, together with the
 * LogBuffer kept in da. Those two fields carry state from one call to the next.
 */
package oz.framework.cp.client;

import java.io.FileOutputStream;
import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.lga.LogReceiver;
import oz.framework.cp.lga.LogBuffer;
import oz.framework.cp.message.FrameworkRequestLogCM;
import oz.framework.cp.message.FrameworkRequestLogExCM;
import oz.framework.cp.message.FrameworkResponseLog;
import oz.framework.cp.message.FrameworkResponseLogEx;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.RecentLogData;

public class OZFrameworkLogAPI extends OZAPIChannel implements OZFrameworkConst {
	
	public OZFrameworkLogAPI(String ip, int port, String user, String password, boolean autoLogin) throws OZCPException {
		super(ip, port, user, password, autoLogin);
	}
	
	public OZFrameworkLogAPI(String ip, int port, String user, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		super(ip, port, user, password, autoLogin, useUSL);
	}
	
	public OZFrameworkLogAPI(String addr, String user, String password, boolean autoLogin) throws OZCPException {
		super(addr, user, password, autoLogin);
	}
	
	public OZFrameworkLogAPI(String addr, String user, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		super(addr, user, password, autoLogin, useUSL);
	}
	
	/**
	 * Type 406 returns the configuration as one string from getConfigure. The matching write in
	 * setConfigure uses type 408 and passes the string through setPropertyString.
	 */
	public String getConfigure() throws OZCPException {
		FrameworkRequestLogCM cm = new FrameworkRequestLogCM();
		FrameworkResponseLog res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(406);
			sendMessage(cm);
			res = (FrameworkResponseLog) receiveMessage();
			return res.getConfigure();
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	public void setConfigure(String conf) throws OZCPException {
		FrameworkRequestLogCM cm = new FrameworkRequestLogCM();
		FrameworkResponseLog res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(408);
			cm.setPropertyString(conf);
			sendMessage(cm);
			res = (FrameworkResponseLog) receiveMessage();
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Type 409 returns the log as raw bytes from the response. The overload below sends the same
	 * type and writes those bytes to a file instead.
	 */
	public byte[] downloadLog() throws OZCPException {
		FrameworkRequestLogCM cm = new FrameworkRequestLogCM();
		FrameworkResponseLog res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(409);
			sendMessage(cm);
			res = (FrameworkResponseLog) receiveMessage();
			return res.getBytes();
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * The file is opened only after the reply has arrived, so a failed request leaves any existing
	 * file at filePath untouched. Otherwise FileOutputStream creates or truncates it.
	 */
	public void downloadLog(String filePath) throws OZCPException, IOException {
		FrameworkRequestLogCM cm = new FrameworkRequestLogCM();
		FrameworkResponseLog res = null;
		FileOutputStream out = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(409);
			sendMessage(cm);
			res = (FrameworkResponseLog) receiveMessage();
			byte[] zippedBytes = res.getBytes();
			out = new FileOutputStream(filePath);
			out.write(zippedBytes);
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
				if(out != null) out.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Sends type 1306 and reads one FrameworkResponseLogEx but returns nothing from it. It catches
	 * any Throwable, so a failed cast or a runtime error also arrives as an OZCPException.
	 */
	public void realtimeLog() throws OZCPException, IOException {
		FrameworkRequestLogExCM cm = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(1306);
			sendMessage(cm);
			res = (FrameworkResponseLogEx) receiveMessage();
			
		} catch (Throwable e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Sends type 410 with cls passed through setPriority, and reads the reply before the
	 * connection is released.
	 */
	public void setPriority(String cls) throws OZCPException {
		FrameworkRequestLogCM cm = new FrameworkRequestLogCM();
		FrameworkResponseLog res = null;
		try {
			connect();
			setUserInMessage(cm);
			cm.setType(410);
			cm.setPriority(cls);
			sendMessage(cm);
			res = (FrameworkResponseLog) receiveMessage();
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				release();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Holds the latest receiver created by logAgentTest or getRealTimeLog. Each such call replaces
	 * it, and it stays null until one of them gets as far as constructing one.
	 */
	protected LogReceiver lgc = null;
	
	public LogReceiver getLogAgent() {
		return lgc;
	}
	
	// The connection is not released here; the started log agent keeps reading from it.
	public LogReceiver logAgentTest() throws OZCPException {
		FrameworkRequestLogCM cm = new FrameworkRequestLogCM();
		FrameworkResponseLog res = null;
		try {
			connect();
			setUserInMessage(cm);
			
			// After type 422 is sent, the reply is read with receiveMessageWithoutCloseSocket so
			// the stream stays usable by the LogReceiver.
			cm.setType(422);
			sendMessage(cm);

			OZDataInputStream in 	= null;
			OZDataOutputStream out	= null;
			// Over TCP both socket streams are wrapped. Otherwise only the URL connection's input
			// is wrapped, and out is passed to LogReceiver as null.
			if(isTCP) {
				in = new OZDataInputStream(sock.getInputStream());
				out = new OZDataOutputStream(sock.getOutputStream());
			} else {
				in = new OZDataInputStream(urlConnection.getInputStream());
			}
			res = (FrameworkResponseLog)receiveMessageWithoutCloseSocket(in);
			
			// da is the buffer created by the last getRealTimeLog call on this object, or null if
			// that method has not run.
			lgc = new LogReceiver(da, in, out);
			lgc.start();
			
			return lgc;
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		}	
	}
	
	protected LogBuffer da = null;
	public LogBuffer getRealTimeLog() throws OZCPException {
		
		FrameworkRequestLogCM cm = new FrameworkRequestLogCM();
		FrameworkResponseLog res = null;
		// A fresh LogBuffer replaces da on every call, before connecting, so the earlier buffer is
		// dropped from this object even if the request then fails.
		da = new LogBuffer();
		try {
			connect();
			setUserInMessage(cm);
			
			cm.setType(423);
			sendMessage(cm);

			OZDataInputStream in 	= null;
			OZDataOutputStream out	= null;
			if(isTCP) {
				in = new OZDataInputStream(sock.getInputStream());
				out = new OZDataOutputStream(sock.getOutputStream());
			} else {
				in = new OZDataInputStream(urlConnection.getInputStream());
			}
			res = (FrameworkResponseLog)receiveMessageWithoutCloseSocket(in);
			
			lgc = new LogReceiver(da, in, out);
			lgc.start();
			
			// The caller gets the buffer instance that was passed to the LogReceiver.
			return da;
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		}
	}
	
	/**
	 * Type 1300 sends lastTime and offset through setLastSentTime and setOffset, and returns the
	 * RecentLogData from the reply.
	 */
	public RecentLogData getRecentLog(long lastTime, int offset) throws OZCPException {
    	FrameworkRequestLogExCM cm = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx res = null;
    	try {
    		connect();
    		setUserInMessage(cm);
    		cm.setType(1300);
    		cm.setLastSentTime(lastTime);
    		cm.setOffset(offset);
    		sendMessage(cm);
    		res = (FrameworkResponseLogEx) receiveMessage();
    		return res.getRecentLogData();
    	} catch (IOException e) {
    		throw new OZCPException(e.getMessage());
    	} finally {
    		try {
    			release();
    		} catch (IOException e) {}
    	}
    }
    
    /**
     * Type 1301 names one file through setFileName and returns the reply's byte data.
     * getLogFileList uses type 1302 and returns the names as a String array.
     */
    public byte[] getLogFile(String file) throws OZCPException {
    	FrameworkRequestLogExCM cm = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx res = null;
    	try {
    		connect();
    		setUserInMessage(cm);
    		cm.setType(1301);
    		cm.setFileName(file);
    		sendMessage(cm);
    		res = (FrameworkResponseLogEx) receiveMessage();
    		return res.getData();
    	} catch (IOException e) {
    		throw new OZCPException(e.getMessage());
    	} finally {
    		try {
    			release();
    		} catch (IOException e) {}
    	}
    }
    
    public String[] getLogFileList() throws OZCPException {
    	FrameworkRequestLogExCM cm = new FrameworkRequestLogExCM();
		FrameworkResponseLogEx res = null;
    	try {
    		connect();
    		setUserInMessage(cm);
    		cm.setType(1302);
    		sendMessage(cm);
    		res = (FrameworkResponseLogEx) receiveMessage();
    		return res.getLogList();
    	} catch (IOException e) {
    		throw new OZCPException(e.getMessage());
    	} finally {
    		try {
    			release();
    		} catch (IOException e) {}
    	}
    }
}
