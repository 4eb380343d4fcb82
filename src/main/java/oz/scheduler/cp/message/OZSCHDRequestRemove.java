/*
 * Carries a client's request to delete a whole directory or chosen files on a scheduler server,
 * and carries it out. The type code read after the base header selects the payload. Types 18 and
 * 20 carry server info, a directory and a force flag. Types 19 and 21 carry server info, a
 * directory and a file list. read and write lay these out in the same order. fetchMessage maps
 * each code to a ClientManager removal call, then writes an OZSCHDResponseRemove on which only the
 * version is set.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;

/**
  * Make the remove Message which was needed in order to monitor the status of the Scheduler server into OZDataInputStream format and then it makes it to be read.
  * This class is created in order to process the Client Connection's message which requests the information that is necessary in order to monitor the Scheduler.
*/
public class OZSCHDRequestRemove extends OZSCHDRequestAbstract implements IMessageConst  {
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestRemove");

	/** Constructor */
	public OZSCHDRequestRemove() {
		setClassName(OZSCHDRequestRemove.class.getName());
	}
	
	private ServerInfo serverInfo;
	public ServerInfo getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(ServerInfo value) {
		serverInfo = value;
	}
	
	/**
	 * Starts empty rather than null, so a request without a directory still writes a string.
	 */
	private String directory = "";
	private int type;
	private boolean forceRemove;
	/**
	 * Filled only when decoding types 19 and 21. For other types it stays at whatever was set
	 * before.
	 */
	private String[] files;
	
	public String getDirectory() {
		return directory;
	}
	public void setDirectory(String value) {
		directory = value;
	}
	public int getType() {
		return type;
	}
	public void setType(int value) {
		type = value;
	}
	public boolean getForceRemove() {
		return forceRemove;
	}
	public void setForceRemove(boolean value) {
		forceRemove = value;
	}
	public String[] getFiles() {
		return files;
	}
	public void setFiles(String[] value) {
		files = value;
	}
	
	public void read(OZDataInputStream in) throws IOException {
		try {
			super.read(in);
			type = in.readInt();
			
			// For any type other than 18–21 nothing past the type code is read, and serverInfo
			// keeps its previous value.
			switch(type) {
				case 18 :
				case 20 :
					serverInfo = new ServerInfo();
					serverInfo.read(in);
					directory = in.readString();
					this.forceRemove = in.readBoolean();
					break;
				case 19 :
				case 21 :
					serverInfo = new ServerInfo();
					serverInfo.read(in);
					directory = in.readString();
					// A count prefix sizes the array. For example, a count of 2 followed by
					// "a.log" and "b.log" gives files = {"a.log", "b.log"}.
					int fcount = in.readInt();
					files = new String[fcount];
					for(int i =0; i<fcount; i++)
						files[i] = in.readString();
					break;
			}
		} catch (IOException ioe) {
			logger.error("Error occured during reading Message via network", ioe);
			throw ioe;
		}
	}

	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.type);
		switch(type) {
			case 18 :
			case 20 :
				serverInfo.write(out);
				out.writeString(directory);
				out.writeBoolean(forceRemove);
				break;
			case 19 :
			case 21 :
				serverInfo.write(out);
				out.writeString(directory);
				out.writeInt(files.length);
				for(int i =0; i<files.length; i++)
					out.writeString(files[i]==null?"":files[i]);
				break;
		}
		out.flush();
	}

	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			logger.debug("Reading Message is successfully completed");
			OZSCHDResponseRemove res = new OZSCHDResponseRemove();
			res.setVersion(getVersion());
			
			ClientManager manager = ClientManager.getInstance();
			logger.debug("Function Type ["+getTypeName(getType())+"]");
			// Types 18 and 19 go to the plain directory calls, and 20 and 21 go to the
			// program-directory calls. Any other type removes nothing but still gets a response.
			switch(type) {
				case 18 :
					manager.removeDirectory(serverInfo, directory, this.forceRemove);
					break;
				case 19 :
					manager.removeFiles(serverInfo, directory, files);
					break;
				
				case 20 :
					manager.removeProgramDirectory(serverInfo, directory, this.forceRemove);
					break;
				case 21 :
					manager.removeProgramFiles(serverInfo, directory, files);
					break;
			}
			
			res.write(out);
			out.flush();
		} catch (SchedulerException oe) {
			logger.error("Exception occured during fetching", oe);
			throw oe;
		} catch(IOException e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(20701000, e.getMessage());
		}	
	}
}
