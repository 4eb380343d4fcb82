/*
 * Client calls for general directories and files on the scheduler server, following the same
 * one-socket-per-request pattern as ExternalAPI but with their own type codes. Each method
 * connects, sends a request holding a type code, the ServerInfo and a path, reads a single reply,
 * and closes the socket in finally. Listings and file bytes are returned. The small main fetches
 * one file from a local scheduler as a manual check.
 */
package oz.scheduler.cp.client;

import java.net.Socket;

import org.apache.log4j.BasicConfigurator;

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

public class PublishAPI {

	private String        serverHost;
	private int           serverPort;
	private SCHDTCPChannel             channel ;


	/**
	 * PublishAPI Constructor
	 * Create a instance for communicating TCP - Server.
	 * @param ServerHost Scheduler's ServerHost
	 * @param ServerPort Scheduler's ServerPort
	 */
	public PublishAPI(String ServerHost, int ServerPort) {
		serverHost = ServerHost ; 
		serverPort = ServerPort ;
		// The channel only stores host and port; nothing is contacted until a method runs.
		channel    = new SCHDTCPChannel(serverHost, serverPort);
	}



	/**
	 * Return a list of file object which are in a directory.
	 * @param server get file data of this server
	 * @param directory the directory path where get the file list
	 */
	public FileInfo [] getFileList(ServerInfo server,String directory)
		throws SchedulerException    
	{
		Socket sock = null;
		try
		{
			sock = channel.connect() ;
			FileInfo [] list ;
			OZSCHDRequestFileInfo request = new OZSCHDRequestFileInfo();
			request.setType(11);
			request.setServerInfo(server);
			request.setDirectory(directory);
			channel.sendMessage(sock,request);
			// A reply of another class makes this cast throw ClassCastException, which escapes
			// uncaught but still runs the finally below.
			OZSCHDResponseFileInfo response =(OZSCHDResponseFileInfo)channel.receiveMessage(sock);
			list = response.getFileInfo();
			return list ;
		}catch(SchedulerException se){
			throw se ;	
		}finally{
			// receiveMessage has normally closed the socket already, so this second close has no
			// effect. A null sock from a failed connect is skipped.
			channel.releaseSocket(sock);
		}
	}


	/**
	 * Remove a directory and files in there
	 */
	public void removeDirectory(ServerInfo server,String directory, boolean state)
		throws SchedulerException    
	{
		Socket sock = null;
		try {
			sock = channel.connect() ;
			OZSCHDResponseRemove response ;
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();
			request.setType(18);
			request.setServerInfo(server);
			request.setDirectory(directory);
			request.setForceRemove(state);
			channel.sendMessage(sock,request);
			// Read so that the call waits for the server and an error reply is raised as
			// SchedulerException inside receiveMessage.
			response = (OZSCHDResponseRemove)channel.receiveMessage(sock);
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}


	/**
	 * This method creates a new directory
	 */
	public void createDirectory(ServerInfo server,
				String		directory)
		throws SchedulerException    
	{
		Socket sock = null;
		try
		{
			sock = channel.connect() ;
			OZSCHDResponseCreate response ;
			OZSCHDRequestCreate request = 
					new OZSCHDRequestCreate();
			request.setType(25);
			request.setServerInfo(server);
			request.setDirectory(directory);
			channel.sendMessage(sock,request);
			response = (OZSCHDResponseCreate)channel.receiveMessage(sock);
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}

	/**
	 * This method get a file
	 */
	public byte[] getFile(ServerInfo server,
				String filename)
		throws SchedulerException    
	{
		Socket sock = null;
		try{
			sock = channel.connect() ;
			OZSCHDResponseFile response ;
			OZSCHDRequestFile request = new OZSCHDRequestFile();
			byte[] fObj ;
			request.setType(14);
			request.setServerInfo(server);
			request.setFileName(filename);
			channel.sendMessage(sock,request);
			response = (OZSCHDResponseFile)channel.receiveMessage(sock);
			// The whole file comes back as one byte array, so its size is limited by available
			// memory.
			fObj  = response.getBytes() ;
			return fObj ;
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}


    /**
	 * Remove files in a directory.
	 */
	public void removeFiles(ServerInfo server,String directory,String[] filelist)
		throws SchedulerException    
	{
		Socket sock = null;
		try
		{
			sock = channel.connect() ;
			OZSCHDResponseRemove response ;
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();
			request.setType(19);
			request.setServerInfo(server);
			request.setDirectory(directory);
			// The file names are sent as given, with no check for a null or empty array.
			request.setFiles(filelist);
			channel.sendMessage(sock,request);
			response = 
					(OZSCHDResponseRemove)channel.receiveMessage(sock);
		}catch(SchedulerException se){
			throw se ;
		}finally{
			channel.releaseSocket(sock);
		}
	}

    public static void main(String [] args)
	{
		// Sets up log4j console output so the channel's debug and error messages are printed.
		BasicConfigurator.configure();
		// This is the scheduler's address; the ServerInfo below separately describes the server
		// whose file is requested.
		PublishAPI api = new PublishAPI("127.0.0.1",9521);
		ServerInfo server = new ServerInfo();
		server.setID("admin");
		server.setPWD("admin");
		server.setIP("127.0.0.1");
		server.setPortNo(8004);
		server.setIsDaemon(true);
		try{
			api.getFile(server,"/pdf/test.pdf");
		}catch(SchedulerException se ){
			se.printStackTrace();
		}
	}
}
