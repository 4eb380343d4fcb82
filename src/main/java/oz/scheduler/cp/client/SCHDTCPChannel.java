/*
 * Transport for the scheduler protocol. Each exchange uses a fresh TCP socket: the request is
 * written in the framework's binary format, and the reply's class is named in the stream and
 * created by reflection. Callers must run connect, sendMessage, then receiveMessage, and finally
 * releaseSocket. receiveMessageWithoutCloseSocket serves a stream the caller keeps open. The
 * instance keeps only host and port, and I/O failures are logged and turned into
 * SchedulerException.
 */
package oz.scheduler.cp.client;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.cp.message.OZSCHDResponseAbstract;

public class SCHDTCPChannel
{
	private String        serverHost;
	private int           serverPort;
	private final static Category logger = 
			Category.getInstance("oz.TCP-Client");
	

	/**
	 * SCHDTCPChannel Constructor
	 * Create a instance for communicating TCP - Server.
	 * @param ServerHost Scheduler's ServerHost
	 * @param ServerPort Scheduler's ServerPort
	 */
	public SCHDTCPChannel(String ServerHost, int ServerPort) {
		serverHost = ServerHost ; 
		serverPort = ServerPort ;
	}

	/* 
	* Socket을 Open 하는 부분
	*/
	public final Socket connect()
		throws SchedulerException 
	{
		Socket socket = null;
		try{
			// Opens a new connection on each call. An unknown host or a refused connection arrives
			// as IOException and becomes SchedulerException with code 20702000.
			socket = new Socket(serverHost,serverPort);
			logger.debug("Opened connection to server.");
			return socket ;
		}catch(IOException ioe){
			String errMsg = "Fail to connect the TCP-Server(OZ Scheduler).  ";
			logger.error(errMsg,ioe);
			throw new SchedulerException(20702000,
					errMsg + ioe.getMessage());
		}
	}

	/**
	 * 1.  서버에 메시지 전송 
	 */
	public final void sendMessage(Socket socket,OZSCHDRequestAbstract request) 
		throws SchedulerException 
	{
		OZDataOutputStream out = null ;
		try{
			out = new OZDataOutputStream(
						new BufferedOutputStream(socket.getOutputStream()));
			logger.debug("Opened a outputstream");
			// Every request is stamped with version 6550 before writing, overwriting any value the
			// caller set.
			request.setVersion(6550);
			request.write(out);	
			// The buffered stream holds the bytes until this flush; without it the server could
			// wait while this side waits for the reply.
			out.flush();
			logger.debug("Send a message : "+request.toString());
			// The stream is not closed here, because closing a socket's output stream closes the
			// socket and the reply still has to be read from it.
			return ;
		}catch(IOException ioe){
			String errMsg = "I/O error occured. Fail to send a message to the scheduler. ";
			logger.error(errMsg,ioe);
			throw new SchedulerException(20702000,
					errMsg + ioe.getMessage());
		} 
	}

	public OZSCHDResponseAbstract 
			receiveMessage(Socket socket) 
			throws SchedulerException 
	{
		int clientVer = 0 , serverVer = 0 ;
		String className = "" ;
		OZDataInputStream in = null ;
		try
		{
			in = new OZDataInputStream(socket.getInputStream());
			logger.debug("Opened a input-stream.");
			clientVer = in.readInt();
			// Replies whose leading int is below 6547 are rejected: 6546 gives the invalid-version
			// error, while 6547 and above, including 6550, are decoded.
			if( clientVer >= 6547 )
			{
				className = in.readString() ;
				OZSCHDResponseAbstract response = newResponse(className);
				response.read(in);			
				if( response instanceof OZSCHDException ){
					// Thrown inside the try, so it lands in the generic Exception handler below
					// and is rethrown as a new SchedulerException built from its message alone.
					throw new SchedulerException(((OZSCHDException)response).getMessage());
				}
				logger.info("Received a message : "+ response);
				return response;
			}else{
				throw new SchedulerException(
							"Invalid protocol version   ["+clientVer+"]");
			}			
		}catch(IOException ioe){
			String errMsg = "I/O error occured. Fail to send a message to the scheduler. ";
			logger.error(errMsg,ioe);
			throw new SchedulerException(20702000,
					errMsg + ioe.getMessage());
		}catch(ClassNotFoundException ce){
			logger.error("Can't find Response message which is send from server in classpath ",ce);
			throw new SchedulerException(ce.getMessage());
		}catch(Exception e){
			logger.error(e.getMessage());
			throw new SchedulerException(e.getMessage());
		}finally{
			if( in != null )
			{
				try{
					in.close();
					logger.debug("Closed a input-stream.");
					// Runs only when the stream was opened; if getInputStream failed, in is null
					// and closing is left to the caller's releaseSocket.
					releaseSocket(socket);
				}catch(IOException ioe){					
					logger.warn("Fail to close a inpu-stream.",ioe);
				}
			}
		}
	}
	
	public OZSCHDResponseAbstract 
			receiveMessageWithoutCloseSocket(OZDataInputStream in) 
			throws SchedulerException 
	{
		int clientVer = 0 , serverVer = 0 ;
		String className = "" ;
		try
		{
			logger.debug("Opened a input-stream.");
			// Same decoding as receiveMessage, but the caller owns the stream and socket, so
			// nothing is closed and later messages can be read from the same stream.
			clientVer = in.readInt();
			if( clientVer >= 6547 )
			{
				className = in.readString() ;
				OZSCHDResponseAbstract response = newResponse(className);
				response.read(in);			
				if( response instanceof OZSCHDException ){
					throw new SchedulerException(((OZSCHDException)response).getMessage());
				}
				logger.info("Received a message : "+ response);
				return response;
			}else{
				throw new SchedulerException(
							"Invalid protocol version   ["+clientVer+"]");
			}			
		}catch(IOException ioe){
			String errMsg = "I/O error occured. Fail to send a message to the scheduler. ";
			logger.error(errMsg,ioe);
			throw new SchedulerException(20702000,
					errMsg + ioe.getMessage());
		}catch(ClassNotFoundException ce){
			logger.error("Can't find Response message which is send from server in classpath ",ce);
			throw new SchedulerException(ce.getMessage());
		}catch(SchedulerException se){
			throw se ;
		}catch(Exception e){
			logger.error(e.getMessage());
			throw new SchedulerException(e.getMessage());
		}
	}


	private static OZSCHDResponseAbstract newResponse(String className)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, SchedulerException
	{
		// Loads the class without running its static initialisers, so the type check comes before
		// any of its code runs. Instantiation then needs an accessible no-argument constructor.
		Class cls = Class.forName(className, false, SCHDTCPChannel.class.getClassLoader());
		if( !OZSCHDResponseAbstract.class.isAssignableFrom(cls) ){
			throw new SchedulerException(
						"Invalid response message   ["+className+"]");
		}
		return (OZSCHDResponseAbstract)cls.newInstance();
	}

	/**
	 * 2.  Socket 해제 
	 */
	public final void releaseSocket(Socket socket) 
	{
		if( socket != null ){
			try{
				socket.close();
				logger.debug("Released Socket");
			}catch(IOException ioe){
				logger.warn("Fail to close socket.",ioe);
			}	
		}
	}

}
