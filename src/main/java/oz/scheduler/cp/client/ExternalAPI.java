/*
 * Client calls that manage program directories and files on the scheduler server: list, create and
 * remove a directory, fetch and store a file, and remove files. Each method opens its own socket
 * through the channel and sends one request carrying a type code, the target ServerInfo and a
 * path. It then reads one reply and closes the socket in finally. Listings and file bytes are
 * returned to the caller. Other replies are read only so that a failure reply surfaces as
 * SchedulerException.
 */
package oz.scheduler.cp.client;

import java.net.Socket;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.message.OZSCHDRequestCreate;
import oz.scheduler.cp.message.OZSCHDRequestFile;
import oz.scheduler.cp.message.OZSCHDRequestFileInfo;
import oz.scheduler.cp.message.OZSCHDRequestRemove;
import oz.scheduler.cp.message.OZSCHDResponseCreate;
import oz.scheduler.cp.message.OZSCHDResponseFile;
import oz.scheduler.cp.message.OZSCHDResponseFileInfo;
import oz.scheduler.cp.message.OZSCHDResponseRemove;

/**
 * This class provides APIs of Scheduler for the devloper
 * who wants to make the component for scheduler directly. 
 */

public class ExternalAPI {

	private String        serverHost;
	private int           serverPort;
	/**
	 * Holds only the host and port, so every call below opens its own socket and no connection is
	 * kept between calls.
	 */
	private SCHDTCPChannel             channel ;


	/**
	 * ExternalAPI Constructor
	 * Create a instance for communicating TCP - Server.
	 * @param ServerHost Scheduler's ServerHost
	 * @param ServerPort Scheduler's ServerPort
	 */
	public ExternalAPI(String ServerHost, int ServerPort) {
		serverHost = ServerHost ; 
		serverPort = ServerPort ;
		// No connection is made here, so an unreachable server shows up only on the first call.
		channel    = new SCHDTCPChannel(serverHost, serverPort);
	}
	
	/**
		 * Return a list of files in a program directory. Ex. *.jar,*.class, *.java
		 */
		public FileInfo [] getProgramFileList(ServerInfo server,String programDirectory)
			throws SchedulerException  
		{
			Socket sock = null;
			try{
				// If connect throws SchedulerException, sock stays null, and releaseSocket in
				// finally skips a null socket.
				sock = channel.connect() ;
				FileInfo [] list ;
				OZSCHDRequestFileInfo request = new OZSCHDRequestFileInfo();
				// The server picks the operation by this type code; PublishAPI's directory listing
				// sends 11 with the same request class.
				request.setType(12);
				request.setServerInfo(server);
				request.setDirectory(programDirectory);
				channel.sendMessage(sock,request);
				// receiveMessage closes the stream and socket before returning and turns an error
				// reply into SchedulerException. A reply of another class makes this cast throw
				// ClassCastException, which is not caught here but still passes through finally.
				OZSCHDResponseFileInfo response =(OZSCHDResponseFileInfo)channel.receiveMessage(sock);
				list = response.getFileInfo();
				return list ;
			}catch(SchedulerException se)
			{
				throw se ;
			}finally{
				// receiveMessage has usually closed this socket already, and closing an already
				// closed socket has no effect.
				channel.releaseSocket(sock);
			}
		}

	/**
	 * Remove a program directory and files in there
	 */
	public void removeProgramDirectory(ServerInfo server,String programDirectory, boolean state)
		throws SchedulerException  
	{
		Socket sock = null;
		try
		{
			sock = channel.connect() ;
			OZSCHDResponseRemove response ;
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();
			request.setType(20);
			request.setServerInfo(server);
			request.setDirectory(programDirectory);
			// The boolean goes into the request unchanged as its force-remove flag; how it applies
			// is decided on the server.
			request.setForceRemove(state);
			channel.sendMessage(sock,request);
			// Reading the reply keeps the call blocked until the server answers and lets an error
			// reply reach the caller as SchedulerException.
			response = (OZSCHDResponseRemove)channel.receiveMessage(sock);
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}
	
	/**
	 * This method creates a new program directory
	 */
	public void createProgramDirectory(ServerInfo server,String programDirectory)
		throws SchedulerException  
	{
		Socket              sock = null;
		try{
			sock = channel.connect() ;
			OZSCHDResponseCreate response ;
			OZSCHDRequestCreate request = new OZSCHDRequestCreate();
			request.setType(26);
			request.setServerInfo(server);
			request.setDirectory(programDirectory);
			channel.sendMessage(sock,request);
			response = (OZSCHDResponseCreate)channel.receiveMessage(sock);
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}
	
	/**
	 * This method get a program file
	 */
	public byte[] getProgramFile(ServerInfo server,String filename)
		throws SchedulerException  
	{
		Socket sock = null;
		try{
			sock = channel.connect() ;
			OZSCHDResponseFile response ;
			OZSCHDRequestFile request = new OZSCHDRequestFile();
			byte[] fObj ;
			request.setType(15);
			request.setServerInfo(server);
			request.setFileName(filename);
			channel.sendMessage(sock,request);
			response = (OZSCHDResponseFile)channel.receiveMessage(sock);
			// The whole file arrives as one byte array in the reply, so its size is bounded by
			// available memory.
			fObj  = response.getBytes() ;
			return fObj ;
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}
	
	/**
	 * Remove files in a program Directory.
	 */
	public void removeProgramFiles(ServerInfo server,String programDirectory,String[] filelist)
		throws SchedulerException  
	{
		Socket sock = null;
		try
		{
			sock = channel.connect() ;
			OZSCHDResponseRemove response ;
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();
			request.setType(21);
			request.setServerInfo(server);
			request.setDirectory(programDirectory);
			request.setFiles(filelist);
			channel.sendMessage(sock,request);
			response = (OZSCHDResponseRemove)channel.receiveMessage(sock);
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}
	
	
	/**
	 * Write a file to a program directory
	 */
	public void putProgramFile(ServerInfo server,String filename,byte[] object)
		throws SchedulerException  
	{
		Socket sock = null;
		try{
			sock = channel.connect() ;
			OZSCHDResponseFile response ;
			OZSCHDRequestFile request = new OZSCHDRequestFile();
			request.setType(31);
			request.setServerInfo(server);
			request.setFileName(filename);
			// The entire content travels in this single request, and the reply uses the same class
			// as getProgramFile.
			request.setBytes(object);
			channel.sendMessage(sock,request);
			response = (OZSCHDResponseFile)channel.receiveMessage(sock);
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}


}
