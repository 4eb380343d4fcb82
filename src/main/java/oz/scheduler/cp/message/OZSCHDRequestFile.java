/*
 * Moves files between client and scheduler. After the shared header and a ServerInfo, types 13, 14
 * and 15 carry a file name to fetch, while type 31 carries a file name plus a length-prefixed byte
 * block to store. fetchMessage sends each fetch type to the matching ClientManager getter and puts
 * the returned bytes in an OZSCHDResponseFile. For type 31 it hands the received bytes to
 * putProgramFile instead. The response copies version and type and is written for every type.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;

public class OZSCHDRequestFile extends OZSCHDRequestAbstract implements IMessageConst
{
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestFile");
	public OZSCHDRequestFile(){
		setClassName("oz.scheduler.cp.message.OZSCHDRequestFile");
	}
	/**
	 * The type selects both the payload layout in read and write and the action in fetchMessage.
	 */
	private int type;
	public int getType(){
		return type;
	}
	public void setType(int type){
		this.type = type;
	}
	
	private oz.scheduler.ServerInfo serverInfo;
	public oz.scheduler.ServerInfo getServerInfo(){
		return serverInfo;
	}
	public void setServerInfo(oz.scheduler.ServerInfo info){
		this.serverInfo = info;
	}
	
	private String fileName = "";
	public String getFileName(){
		return fileName;
	}
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	private byte[] bytes;	
	public byte[] getBytes(){
		return bytes;
	}
	public void setBytes(byte[] param){
		this.bytes = param;
	}
	
	public void read(OZDataInputStream in) throws IOException{
		try {
			super.read(in);
			this.type = in.readInt();
			this.serverInfo = new ServerInfo();
			serverInfo.read(in);
			
			switch (this.type) {
				case 13:
				case 14:
				case 15:
					this.fileName = in.readString();
					break;
				case 31:
					this.fileName = in.readString();
					int len = in.readInt();
					this.bytes = new byte[len];
					// A single read may return fewer bytes than asked, so the loop keeps reading
					// at the advancing offset. For example, with len 10 and a first read of 6, the
					// next call asks for 4 bytes at offset 6. A negative result means the stream
					// ended before len bytes arrived and throws EOFException.
					for (int offset = 0; offset < len;) {
						int n = in.read(this.bytes,offset,len - offset);
						if (n < 0)
							throw new java.io.EOFException();
						offset = offset + n;
					}
					break;	
			}
		} catch (IOException ex) {
			logger.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}
	public void write(OZDataOutputStream out) throws IOException{
		super.write(out);
		
		out.writeInt(type);
		this.serverInfo.write(out);
		
		switch (this.type) {
			case 13:
			case 14:
			case 15:
				out.writeString(fileName);
				break;
			case 31:
				out.writeString(fileName);
				// bytes must be non-null for type 31. The length is written before the raw bytes
				// so that read can size its buffer.
				out.writeInt(this.bytes.length);
				out.write(this.bytes,0,this.bytes.length);				
				break;
		}
		out.flush();
	}

	public void fetchMessage(OZDataOutputStream out)
		throws oz.scheduler.SchedulerException
	{
		try {
			logger.debug("Reading Message is successfully completed");
			OZSCHDResponseFile schdResponse = new OZSCHDResponseFile();
			schdResponse.setVersion(this.getVersion());
			schdResponse.setType(this.getType());
			ClientManager manager = ClientManager.getInstance();
			logger.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(this.getType()) + "]");
			switch (this.type) {
				case 13:
					schdResponse.setBytes(manager.getTaskInfoFile(this.serverInfo,fileName));
					break;
				case 14:
					schdResponse.setBytes(manager.getFile(this.serverInfo,fileName));
					break;
				case 15:
					schdResponse.setBytes(manager.getProgramFile(this.serverInfo,fileName));
					break;
				case 31:
					manager.putProgramFile(this.serverInfo,fileName,this.bytes);
					break;
			}
			schdResponse.write(out);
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
