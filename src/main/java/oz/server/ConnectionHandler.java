/*
 * Serves one accepted client socket on its own thread. run logs the client address and passes the
 * socket's data streams to a ProtocolHandler built for this connection. It logs any failure under
 * a numbered error code and closes the socket in every case.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.framework.monitor.MonitorLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class ConnectionHandler implements
	Runnable {
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");
	
	private ResourceManager resourceManager;

	private Socket socket;
	
	private ProtocolHandler handler;
	
	public ConnectionHandler(
		Socket socket,
		ResourceManager resourceManager)
	{
		this.socket = socket;
		this.resourceManager = resourceManager;
		// Each connection gets its own ProtocolHandler, so handler state is not shared between
		// clients.
		handler = new ProtocolHandler(resourceManager);
		
	}

	public final void
	run() {
		MonitorLogManager tMonitor = this.resourceManager.getMonitor();
		try {
			
			String curClientIP = this.socket.getInetAddress().getHostAddress();
			logger.info("client IP:[ " + curClientIP + "] A handler is started. Active handler count is " + (tMonitor.getActiveCount()+1));
			// All optional arguments are null or false; only the streams, socket and client
			// address are supplied.
			handler.processRequest(
				new DataInputStream(this.socket.getInputStream()),
				new DataOutputStream(this.socket.getOutputStream()),
				socket,
				null, null, null, null, curClientIP, 
				false
				, false
				,null
				);
		} catch (IOException ioe) {
			String _msg = "I/O Error. Fail to read or write message via network :" + ioe.getMessage();
			
			logger.error(Helper.msg(10160004, _msg), ioe);
		} catch (Throwable t) {
			logger.error(Helper.msg(10160005, "unknown error occured"), t);
		} finally {
			// Runs on success and after any error, so the socket is released even when
			// processRequest throws.
			try {
				if (this.socket != null) {
					this.socket.close();
				}
			} catch (IOException ioe) {
				logger.warn("Error in close socket", ioe);
				
			}
		}
	}
}
