/*
 * Accepting TCP server. openSocket binds a listening socket with a 3-second accept timeout, and
 * runLoop starts one ConnectionHandler thread per client. stop, stopForNTService and restart only
 * set flags under the object lock. The loop checks those flags after each accept or timeout and
 * waits for the handler, cache and monitor threads. It then either restarts, which releases
 * resources without exiting, or shuts down and ends the JVM.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class TcpServer implements ServerControl {
    protected static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+".Server");
	
	private ResourceManager resourceManager;
	
	private ServerSocket serverSocket;

	/**
	 * Only runLoop increments it, to name threads "Handler 1", "Handler 2" and so on.
	 */
	private int handlerCount;
	
	private boolean stopRequested;
	
	private boolean restartRequested;
	
	public TcpServer(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
		this.resourceManager.setService(this);
		
	}

	/**
	 * Opens the socket and runs the loop on the calling thread, so it returns only after a
	 * restart; shutdown exits the process.
	 */
	public void
	start2() {
		
		this.openSocket();

		this.runLoop();
	}	


	
	protected void
	openSocket(){
		
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");
		
		int serverPort = -1;
		try {
			try{		
				// If the port cannot be parsed, serverPort stays -1 and the scan below starts at
				// 0.
				serverPort = PathProperties.getInstance().getPortNo();
			} catch (NumberFormatException nfe){
				throw new Exception("Server port must be specified correctly.");
			}
			
			if(OZServer.isBareStandAlone){
				InetAddress lbAddr = InetAddress.getByName("");
				serverSocket = new ServerSocket(serverPort, 50, lbAddr);			
			} else {
				serverSocket = new ServerSocket(serverPort);
			}

		} catch (Exception ie){
			// In bare stand-alone mode a busy port is not fatal. Ports from serverPort+1 to 9999
			// are tried in order, and the first that binds is stored in
			// OZServer.BareStandAlone_port.
			if(OZServer.isBareStandAlone){
				// 다음 포트부터 차례로 시도한다.
				for(int a=serverPort+1; a<10000; a++){
					try{
						InetAddress lbAddr = InetAddress.getByName("");
						serverSocket = new ServerSocket(a, 50, lbAddr);
						OZServer.BareStandAlone_port = a;
						break;
					} catch(Exception e){
						
					}
				}
				
				// Shuts down only when the stored port still equals the configured one.
				if(OZServer.BareStandAlone_port == serverPort){
					logger.error("Can't Start OZ Server. Maybe " + serverPort + " port has being occupied by another application", ie);					
					this.shutdown();
				}
			} else {
				logger.error("Can't Start OZ Server. Maybe " + serverPort + " port has being occupied by another application", ie);
				
				// Outside stand-alone mode a bind failure ends the process, because shutdown calls
				// System.exit.
				this.shutdown();
				OZServer.sendStatusMail("Start Error");
			}
		}
		
		try {
			// Makes accept throw SocketTimeoutException, an InterruptedIOException, every 3
			// seconds, so the loop can see stop and restart requests without waiting for a new
			// client.
			serverSocket.setSoTimeout(3000); 
		} catch (Exception ie){
			logger.warn("Can't set socket time-out.");
		}
	}
	
	/**
	 * Joins only the threads alive at the time of the call; threads started afterwards are not
	 * waited for. checkAccess throws SecurityException if the caller may not modify the group.
	 */
	private void joinThreads(ThreadGroup tgrp) throws InterruptedException {
		tgrp.checkAccess();
			Thread[] tThread = new Thread[tgrp.activeCount()];
			int aCount = tgrp.enumerate(tThread);
			for (int a=0; a<aCount; a++) {
				tThread[a].join();
			}
	}	
	
	/**
	 * Static, so a restart's "Re" prefix survives until the next runLoop sends its mail, giving
	 * "ReStarted".
	 */
	private static String restartTag = "";
	
	protected void
	runLoop(){

		
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");

		System.out.println("OZ TCP Server is ready up.");
		logger.info("OZ TCP Server is ready up.");
				
		OZServer.sendStatusMail(restartTag + "Started");
		restartTag = "";
		try {
			ThreadGroup tgrp = new ThreadGroup("OZ");
			
			for (;;) {
				try {
					Socket socket = serverSocket.accept();
					
					synchronized (this) {
						// A client accepted after a stop or restart request is not served; all
						// three thread groups are joined before leaving the loop.
						if ((this.stopRequested) || (restartRequested)) {
							joinThreads(tgrp);
							joinThreads(resourceManager.tgrpCache);
							joinThreads(resourceManager.tgrpMonitor);
							break;
						}
					}
					
					ConnectionHandler handler =
						new ConnectionHandler(socket, this.resourceManager);

					new Thread(
						tgrp,
						handler,
						"Handler " + ++this.handlerCount)
						.start();
				} catch (InterruptedIOException e) {
					synchronized (this) {
						if ((this.stopRequested) || (this.restartRequested)) {
							// On a timeout only the handler group is joined.
							joinThreads(tgrp);
							break;
						}
					}
					continue;
				}
			}
		} catch (Exception ex) {
			// Errors are logged only when no stop was requested.
			if (!this.stopRequested)
				logger.error("To accept connect is failed or a unknown error occured", ex);
		} catch (Throwable t){
			t.printStackTrace();
		} finally {
			logger.info("loopService ended");
			
				// The finally block runs on every exit from the loop, including errors, so any
				// exit that is not a restart reaches shutdown.
				if(restartRequested){
					restartTag = "Re";
					restartServer();
				} else {
					shutdown();
				}
		}
	}
	
	public synchronized void
	stop(boolean fromControlPan){
		
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");

		if (fromControlPan) {
			logger.info("WARRING !!. Will FORCE OZ TCP Server STOP.");
			OZServer.sendStatusMail("Stoped");
		}

		// Takes effect at the next accept or timeout, within about 3 seconds.
		this.stopRequested = true;
	}
	
	public synchronized void
	restart() {
		restartRequested = true;
	}
	
	public synchronized void
	stopForNTService() {
		OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server").info("By NT Service Control Manager, OZ TCP Server wiil be forcibly stopped.");
		this.stopRequested = true;
	}	
	
	private void shutdown() {
		
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");
		
		logger.info("Stopping OZ Server ..... ");
		
		
		if (this.serverSocket != null) {
			try {
				this.serverSocket.close();
			} catch (IOException e) {
				logger.warn("Fail to close socket.", e);
			}
			logger.info("Closed socket.");
		}
		
		if (this.resourceManager != null) {
			this.resourceManager.release();
		}
		
		
		logger.info("Released all resources");
		
		logger.info("Fine.");
		logger.release();
		
		// Exits with status 1 on every shutdown, including a requested stop.
		System.exit(1);
	}
	
	private void restartServer(){
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");
		logger.info("Restarting OZ Server ..... ");
		if (this.serverSocket != null) {
			try {
				this.serverSocket.close();
			} catch (IOException e) {
				logger.warn("Fail to close socket.", e);
			}
			logger.info("Closed socket.");
		}
		
		if (this.resourceManager != null) {
			this.resourceManager.release();
		}


		logger.info("Released all resources");
		
		logger.info("Fine.");
		logger.release();
		
		// restartServer neither reopens the socket nor exits.
		Runtime.getRuntime().gc();
		
		System.gc();
		
	}
}
