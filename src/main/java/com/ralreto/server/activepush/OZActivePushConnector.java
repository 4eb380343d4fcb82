/*
 * A servlet that holds one long-lived POST response open per client address and pushes worker
 * output into it. Per-address state lives in the static connectors table: a list of service
 * parameter tables and the connector instance that runs that address's loop. Short POST requests
 * send a one-byte command to add or remove a parameter set, close the loop, or open it. Add and
 * remove only edit the shared list and flag the loop owner, which rebuilds its workers after its
 * next pass. The open command makes this instance the owner, builds workers, then stays in
 * runServiceLoop, which polls workers and streams their results.
 */
package com.ralreto.server.activepush;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

public class OZActivePushConnector extends HttpServlet implements OZActivePushConsts, SingleThreadModel
{
	static boolean enabled = false;

	/**
	 * Keys are client remote addresses. Each value is that client's state table, holding the
	 * parameter list under OZAP_SERVICE_SESSSION and the loop owner under OZAP_SERVICE_THREAD.
	 */
	static Hashtable connectors = new Hashtable();
	private String remoteAddress;
	/**
	 * Becomes null when the loop must stop, after a close command, a failed rebuild or destroy;
	 * runServiceLoop checks it at the start of every pass.
	 */
	private Vector workers = new Vector();
	
	private boolean servicesBusy = false;
	
	private OZDataInputStream inStream = null;
	private OZDataOutputStream outStream = null;
	
	private HttpSession session = null;
	private Hashtable clientState = null;
	
	/**
	 * A flag-based lock on this instance's monitor that guards workers between the loop thread and
	 * request threads reaching this instance through the table. It is not reentrant, so every path
	 * that takes it must call FreeServices once and must not call LockServices again while holding
	 * it.
	 */
	public synchronized void LockServices()
	{
		while(servicesBusy) {
			try{wait();}
			catch(Exception e) { e.printStackTrace(); }
		}
		servicesBusy = true;
	}
	public synchronized void FreeServices()
	{
		servicesBusy = false;
		notify();
	}
	
	public OZActivePushConnector()
	{
		super();
		System.out.println("create OZActivePushConnector");
	}

	/**
	 * Writes the error marker byte and the full stack trace text when a stream is given. It always
	 * prints the trace locally, and a failed write is only printed.
	 */
	private void reportError(OZDataOutputStream outStream, Exception e)
	{
		if(outStream != null) {
			try {
				outStream.writeByte(OZAP_SERVER_ERROR);
				StringWriter w = new StringWriter();
				PrintWriter pw = new PrintWriter(w);
				e.printStackTrace(pw);
				outStream.writeString(w.getBuffer().toString());
			} catch(Exception ex) { ex.printStackTrace(); }
		}
		e.printStackTrace();
	}
	
	/**
	 * Raised by the add, remove and close commands. The loop checks it between passes and then
	 * rebuilds.
	 */
	boolean stateChanged = false;
	public synchronized void setStateChange( boolean newState )
	{
		stateChanged = newState;
	}
	
	// Removes and returns the current worker that accepts the given service key.
	private OZActivePushWorker takeWorker(String servicekey)
	{
		if(workers == null)
			return null;
		for(int i=workers.size()-1; i>=0; --i) {
			OZActivePushWorker w = (OZActivePushWorker)workers.elementAt(i);
			// Removing a reused worker from the old list keeps it from being destroyed when
			// updateService discards the leftovers.
			if(w.acceptsServiceKey(servicekey)) {
				workers.removeElementAt(i);
				return w;
			}
		}
		return null;
	}

	// Rebuilds the worker list from the service parameters stored for this client.
	public void updateService()
	{
		LockServices();
		
		// With no parameter list stored, the current workers stay as they are.
		Vector vs = (Vector)clientState.get(OZAP_SERVICE_SESSSION);
		if(vs != null)
		{
			Vector newWorkers = new Vector();

			// Walking backwards fills newWorkers in reverse. With parameters [A,B,C], newWorkers
			// is [C,B,A], and the loop's own backward walk then polls A, B, C in the order they
			// were added.
			for( int i=vs.size()-1; i>=0; --i)
			{
				Hashtable paramLine = (Hashtable)vs.elementAt(i);
				String className = (String)paramLine.get(OZAP_CLASS_NAME);
				String servicekey = (String)paramLine.get(OZAP_SERVICE_KEY);
				
				// A worker already serving this key is reused with its state intact. If the key is
				// listed twice, only the first match reuses it and the second gets a new instance.
				OZActivePushWorker aservice = takeWorker(servicekey);

				if(aservice == null)
				{
					try {
						// The class is only initialized at newInstance. asSubclass rejects any
						// class that is not an OZActivePushWorker, and that failure goes to the
						// catch below.
						aservice = (OZActivePushWorker)Class.forName(className, false, OZActivePushConnector.class.getClassLoader()).asSubclass(OZActivePushWorker.class).newInstance();
						aservice.setServiceKey(servicekey);
					} catch(Exception e) {
						// The lock is released first because reportError and the loop's shutdown
						// need no lock. Nulling workers makes the running loop flush the error and
						// close.
						FreeServices();
						reportError(outStream, e);
						connectors.remove(remoteAddress);
						workers = null; // the service loop ends
						return;
					}
				}
				
				aservice.setServiceParam(paramLine);
				newWorkers.addElement( aservice );
			}
			
			// Workers still left here had no matching key among the parameters, so they are
			// destroyed.
			if(workers != null)
			{
				for( int i=workers.size()-1; i>=0; --i)
					((OZActivePushWorker)workers.elementAt(i)).destroy();

				workers.clear();
			}
			workers = newWorkers;
		}
		
		FreeServices();
	}

	private void runServiceLoop() throws Exception
	{
		while(true)
		{
			// Start time of this pass, used for the pacing at the end.
			long ts = new Date().getTime();

			LockServices();
			if(workers == null)
			{
				FreeServices();
				clientState.clear();
				connectors.remove(remoteAddress);
				System.out.println("["+ remoteAddress + "]: close service...");
				if(outStream != null) outStream.flush(); // an error of updateService reaches the client once its state is cleared
				return;
			}
			
			// The lock is held for the whole pass, so every exit path in the catches below frees
			// it before returning.
			for(int i=workers.size()-1; i>=0; --i)
			{
				OZActivePushWorker aservice = (OZActivePushWorker)workers.elementAt(i);

				try
				{
					if(aservice.newDataAvailable())
					{
						String ret = aservice.doOneTimeService(this, session);
						// Each frame is a start byte, the service key ("" when unset), and the
						// result ("" when null).
						outStream.writeByte( OZAP_DATA_START );
						if(aservice.getServiceKey() == null)
							outStream.writeString( "" );
						else
							outStream.writeString( aservice.getServiceKey() );

						if(ret == null)
							ret = "";
						outStream.writeString( ret );
						outStream.flush();
					}
				}
				catch(OZActivePushException e)
				{
					FreeServices();
					reportError( outStream, e);
					outStream.close();
					connectors.remove(remoteAddress);
					return; // EXIT
				}
				catch(SocketException se) {
					// for disappearing client like refresh etc.,
					FreeServices();
					clientState.clear();
					connectors.remove(remoteAddress);
					System.out.println("["+ remoteAddress + "]: client closed ActivePush connection. close service...");
					return; // EXIT
				}
				catch(Exception uknException) {
					// for disappearing client like refresh etc.,
					FreeServices();
					clientState.clear();
					connectors.remove(remoteAddress);
					System.out.println("["+ remoteAddress + "]: unknown error occured. close service...");
					return; // EXIT
				}
			}//forLoop
			FreeServices();
			
			// wait for connection status check...
			if(stateChanged)
			{
				// This runs after FreeServices because updateService takes the lock itself.
				updateService();
				setStateChange( false );
			}
			
			// The pacing keeps passes about 800 ms apart. For example, a pass that took 300 ms
			// sleeps 500 ms, and one that took 900 ms is followed at once by the next.
			long offs = new Date().getTime() - ts;
			if( offs < 800 )
				Thread.sleep(800 - offs);
		}//while
	}

	/**
	 * Besides the servlet lifecycle, this is called on an older owner when a new open command
	 * arrives for the same address. Nulling workers makes that older loop exit.
	 */
	public void destroy() {
		LockServices();
		if(workers != null)
		{
			for( int i=workers.size()-1; i>=0; --i)
				((OZActivePushWorker)workers.elementAt(i)).destroy();
			
			workers.clear();
			workers = null;
		}
		FreeServices();
		try { if(outStream != null) outStream.close();}
		catch(Exception e) { e.printStackTrace(); }
		outStream = null;

		connectors.remove(remoteAddress);
	}

	
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		// A plain text reply that lets a GET check that the servlet responds.
		resp.getWriter().print( "OZActivePushConnector activated.");
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException, ServletException 
	{
		System.out.println( "OZActivePushConnector:[" + req.getRemoteAddr() + "]: service connected... ");
		
		OZDataInputStream inStream = null;
		remoteAddress = req.getRemoteAddr();
		session = req.getSession();
		try {inStream = new OZDataInputStream(req.getInputStream());}
		catch(Exception e){
			System.out.println("OZActivePushConnector: Error: "+e.toString());
			e.printStackTrace();
		}
		resp.setContentType("application/octet-stream");
 
		try{
			// Flushing commits the response, so the client sees it start before any data is
			// pushed.
			resp.getOutputStream().flush();

			outStream = new OZDataOutputStream( new BufferedOutputStream(resp.getOutputStream()));
			// Every request from the same address shares this one state table.
			clientState = (Hashtable)connectors.get(req.getRemoteAddr());
			if(clientState == null)
			{
				clientState = new Hashtable();
				connectors.put(remoteAddress, clientState);
			}

			// The first byte of the body selects the command.
			int msg = inStream.read();
			switch(msg)
			{
			case OZAP_ADD_NEW_SERVICE:	//----------------------------
				Hashtable paramLine = new Hashtable();
				OZAttributeList attrs = new OZAttributeList();
				attrs.read(inStream);
				for(int i=attrs.length()-1; i>=0; --i)
					paramLine.put(attrs.getName(i), attrs.getValue(i));

				Vector vs = (Vector)clientState.get(OZAP_SERVICE_SESSSION);
				if(vs == null) vs = new Vector();
				vs.addElement(paramLine);
				clientState.put(OZAP_SERVICE_SESSSION, vs);
				
				OZActivePushConnector runThread = (OZActivePushConnector)clientState.get(OZAP_SERVICE_THREAD);
				// An add request ends at once. The new parameters reach the workers only when the
				// loop owner rebuilds.
				outStream.close();
				outStream = null;
				if(runThread != null)
					runThread.setStateChange( true );
				break;
				
			case OZAP_REMOVE_A_SERVICE:	//----------------------------
				String servicekey = inStream.readString();
				
				vs = (Vector)clientState.get(OZAP_SERVICE_SESSSION);
				// Only the first entry with the key is removed, and an unknown key leaves the list
				// unchanged.
				for(int i=vs.size()-1; i>=0; --i)
					if(((Hashtable)vs.elementAt(i)).get(OZAP_SERVICE_KEY).equals(servicekey))
						{vs.removeElementAt(i); break;}
				clientState.put(OZAP_SERVICE_SESSSION, vs);
				
				runThread = (OZActivePushConnector)clientState.get(OZAP_SERVICE_THREAD);
				if(runThread != null)
					runThread.setStateChange( true );
				break;
				
			case OZAP_CLOSE_SERVICE_LOOP:	//----------------------------
				// close
				runThread = (OZActivePushConnector)clientState.get(OZAP_SERVICE_THREAD);
				if(runThread != null)
				{
					// The workers are shut down under the owner's lock, so its loop sees null on
					// its next pass and exits.
					runThread.LockServices();
					if(runThread.workers != null)
					{
						for( int i=runThread.workers.size()-1; i>=0; --i)
							((OZActivePushWorker)runThread.workers.elementAt(i)).destroy();
						
						runThread.workers.clear();
						runThread.workers = null;
						clientState.clear();
					}
					runThread.FreeServices();
					runThread.setStateChange( true );
				}
				break;
				
			case OZAP_OPEN_SERVICE_LOOP:	//----------------------------
				// start
				runThread = (OZActivePushConnector)clientState.get(OZAP_SERVICE_THREAD);
				// Only one loop may run per address, so an older owner is shut down before this
				// instance takes over.
				if(runThread != this && runThread != null)
				{
					runThread.destroy();
				}
				
				clientState.put(OZAP_SERVICE_THREAD, this);
				if(workers == null) workers = new Vector(); // a closed loop starts again
				updateService(); // LockServices(); ==> FreeServices();
				// This call blocks the request thread, keeping the response open until the loop
				// exits.
				runServiceLoop(); // LockServices(); ==> FreeService();
				break;
			}
		} catch(Exception e) {
			connectors.remove(req.getRemoteAddr());
			// FreeServices only clears the flag, so calling it here is harmless even when this
			// thread does not hold the lock.
			FreeServices();
			reportError( null, e);
		}
	}

}
