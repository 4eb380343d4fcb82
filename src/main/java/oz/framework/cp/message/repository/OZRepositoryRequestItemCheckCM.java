/*
 * Encodes and decodes the wire format for item check-out, check-in and history requests. read and
 * write handle the same per-type field sequence in the same order, so a change to one must be
 * mirrored in the other. read also appends a "name;value" trace of the fields it decoded to
 * serviceParameter. For check-in (type 164), the item content is gzipped or sent raw depending on
 * the peer version, and both directions use the same version threshold.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestItemCheckCM extends OZCPRequestAbstract implements OZRepositoryConst {
	

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestItemCheck");

	protected int userId = -1;
	public int getUserId() {
		return this.userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

	protected int itemId = -1;
	public int getItemId() {
		return this.itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	protected int itemVersion = -1;
	/**
	 * Sent and read only for check-in, where it is the first field, ahead of the item id.
	 */
	protected boolean keepCheckOut;
	
	protected InputStream itemInput;
	
	public int getItemVersion() {
		return this.itemVersion;	
	}
		
	public void setItemVersion(int itemVersion) {
		this.itemVersion = itemVersion;
	}
	
	
	public boolean getKeepCheckOut() {
		return this.keepCheckOut;
	}
	
	public void setKeepCheckOut(boolean keepCheckOut) {
		this.keepCheckOut = keepCheckOut;
	}
		
		
	public InputStream getInputStream() {
		return this.itemInput;
	}
	
	public void setInputStream(InputStream itemInput) {
		this.itemInput = itemInput;
	}	
	
	protected int itemSize = -1;
	
	public int getItemSize() {
		return this.itemSize;
	}
	public void setItemSize(int itemSize) {
		this.itemSize = itemSize;
	}
	

	/**
	 * Defaults to "" so that type 163 still has a string to send when no folder was set.
	 */
	protected String checkoutFolder      = "";
	
	public void setCheckoutFolder(String folder) {
		this.checkoutFolder = folder;
	}
	
	public String getCheckoutFolder() {
		return this.checkoutFolder;
	}

	public OZRepositoryRequestItemCheckCM() {
		this.setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemCheck");
	}



	/************************************************************************
	 * IO
	 ************************************************************************/
	public void read(OZDataInputStream in) throws IOException {
		try {
			// Decoding starts with the environment and the type, matching what write emits after
			// the class name.
			this.env.read(in);
			this.setType(in.readInt());
			

			switch (type) {

			case 163:
				this.setItemId(in.readInt()); 
				this.setUserId(in.readInt());
				
				this.setCheckoutFolder(in.readString());
				
				// For example, item 12, user 3 and folder "/tmp" append "item id;12,user
				// id;3,check out folder;/tmp".
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",user id;");
				this.serviceParameter.append(this.userId);
				this.serviceParameter.append(",check out folder;");
				this.serviceParameter.append(this.checkoutFolder);
				
				break;				
			case 166:
			case 170:				
				this.setItemId(in.readInt());
				this.setUserId(in.readInt());
				
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",user id;");
				this.serviceParameter.append(this.userId);
				
				break;
				
			case 164:
				this.setKeepCheckOut(in.readBoolean());
				this.setItemId(in.readInt()); 
				this.setUserId(in.readInt());  
						
				// This threshold must match the one in write; otherwise one side would expect gzip
				// while the other sends raw bytes.
				if (env.getCPYourVersion() >= 20060526) {
					this.setInputStream(StreamUtils.readGzipItem(in));
				}
				else {
					this.setInputStream(StreamUtils.readItem(in));
				}
				
				
				this.serviceParameter.append("keep check out;");
				this.serviceParameter.append(this.keepCheckOut);
				this.serviceParameter.append(",item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",user id;");
				this.serviceParameter.append(this.userId);
				this.serviceParameter.append(",item file;");
				// The content itself is not logged; only the fixed marker "byte::;" stands in for
				// it.
				this.serviceParameter.append("byte" + ":" + ":" + ";");
				
				break;
				
			case 167:				
			case 169:
			case 165:
				this.setItemId(in.readInt());
				this.setItemVersion(in.readInt());	
				
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",item version;");
				this.serviceParameter.append(this.itemVersion);
				
				break;
				
			case 168:
				this.setItemId(in.readInt());
				
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				
				break;
			}
		} catch (IOException ex) {
			cat.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}


	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(this.getClassName());
			this.env.write(out);

			out.writeInt(this.getType());
			
			// Types with no case write only the header, and on read their fields keep their
			// defaults.
			switch (type) {
			
			case 163:				
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());	
				
				out.writeString(this.getCheckoutFolder());
				
				break;
				
			case 166:				
			case 170:
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());
				break;
				
			case 164:
				out.writeBoolean(this.getKeepCheckOut());
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());
						
				if (env.getCPYourVersion() >= 20060526) {
					// The peer version chooses the encoding: compressed content for newer peers,
					// raw content for older ones.
					StreamUtils.writeZipItem(out, this.getInputStream());
				}
				else {
					StreamUtils.writeItem(out, this.getInputStream());
				}

				
				break;
				
			case 167:				
			case 169:
			case 165:
				out.writeInt(this.getItemId());
				out.writeInt(this.getItemVersion());		
				break;
				
			case 168:
				out.writeInt(this.getItemId());
				break;
			}
			
			out.flush();
		} catch (IOException ex) {
			cat.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
