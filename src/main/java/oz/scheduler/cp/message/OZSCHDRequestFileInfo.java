/*
 * Requests a directory listing. read takes the shared header, a function type, a ServerInfo and a
 * directory string, and write emits the same fields in that order and flushes. fetchMessage asks
 * the ClientManager singleton for a plain file list on type 11 or a program file list on type 12.
 * It stores the list in an OZSCHDResponseFileInfo along with this request's version, then writes
 * and flushes it. Other types leave the file info unset but still send a reply. SchedulerException
 * is rethrown, and IOException is wrapped with code 20701000.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;

public class OZSCHDRequestFileInfo extends OZSCHDRequestAbstract implements IMessageConst
{
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestFileInfo");

	public OZSCHDRequestFileInfo()
	{
		setClassName("oz.scheduler.cp.message.OZSCHDRequestFileInfo");
	}
	
	private oz.scheduler.ServerInfo serverInfo;
	public oz.scheduler.ServerInfo getServerInfo(){
		return serverInfo;
	}
	public void setServerInfo(oz.scheduler.ServerInfo info){
		this.serverInfo = info;
	}
	
	private String directory = "";
	public String getDirectory(){
		return directory;
	}
	public void setDirectory(String dir){
		this.directory = dir;
	}
	
	/**
	 * The type picks which listing fetchMessage requests; it does not change the wire layout,
	 * which is the same for both types.
	 */
	private int type;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public void read(OZDataInputStream in) throws IOException
	{
		try {
			super.read(in);
			
			this.type = in.readInt();
			
			this.serverInfo = new ServerInfo();
			serverInfo.read(in);
			
			directory = in.readString();
		} catch (IOException ex) {
			logger.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}
	public void write(OZDataOutputStream out) throws IOException
	{
		super.write(out);

		out.writeInt(type);
		
		this.serverInfo.write(out);

		out.writeString(directory);		
		
		out.flush();
	}

	public void fetchMessage(OZDataOutputStream out)
		throws oz.scheduler.SchedulerException
	{
		try {
			logger.debug("Reading Message is successfully completed");
			OZSCHDResponseFileInfo fileInfoResponse = new OZSCHDResponseFileInfo();
			fileInfoResponse.setVersion(this.getVersion());
			
			ClientManager manager = ClientManager.getInstance();
			
			logger.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(this.getType()) + "]");
			switch (this.type) {
				case 11:
					fileInfoResponse.setFileInfo(manager.getFileList(this.serverInfo, directory));
					break;
				case 12:
					fileInfoResponse.setFileInfo(manager.getProgramFileList(this.serverInfo, directory));
					break;
			}
			
			// The response is written even when the type matched neither case.
			fileInfoResponse.write(out);
			out.flush();
		} catch (oz.scheduler.SchedulerException cpex) {
			logger.error("Exception occured during fetching", cpex);
			throw cpex;
		} catch (IOException ioex) {
			logger.error("Exception occured during fetching", ioex);
			throw new oz.scheduler.SchedulerException(20701000,ioex.getMessage());
		}
	}
}
