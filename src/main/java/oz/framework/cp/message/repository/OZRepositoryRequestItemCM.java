/*
 * Serializes repository item requests into the wire format. Setters fill the item, category and
 * user fields. write then emits the class name, the environment and the type, followed by the
 * fields that the type selects. Item content comes from a caller-supplied InputStream, which
 * writeStream or writeStream2 buffer fully in memory, send with an int length prefix and then
 * close. The peer version reported by env decides whether content is gzipped and whether trailing
 * long values are sent, and read always throws, so this class only encodes.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import oz.framework.cp.ParamKeyCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Holds one request's parameters. Single-item types use the scalar fields, while types 187, 300
 * and 400 read the array fields instead.
 */
public class OZRepositoryRequestItemCM extends OZCPRequestAbstract implements OZRepositoryConst  {
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestItem");


	protected String itemName 		   = null;
	
	/**
	 * Ids and the item type start at -1 until set, and write sends whatever value they hold.
	 */
	protected int itemType 	   = -1;
	protected int categoryId   = -1;
	protected int itemId       = -1;
	
	
	/**
	 * Content to upload. writeStream and writeStream2 read it to the end and close it, so set a
	 * fresh stream before writing this message again.
	 */
	protected InputStream in;
	
	protected String categoryName;
	protected String itemDescription;
	
	protected String itemPath;
	
	/**
	 * Batch arrays for types 187 and 400. Each array is written with its own length prefix and
	 * must be non-null when its type is written.
	 */
	protected String[] categoryNames;
	protected String[] groupNames;
	
	protected int[] itemTypes;
	protected String[] itemNames;
	
	
	
	/**
	 * write sends the name set here before anything else, so the message goes out under the class
	 * name without the CM suffix.
	 */
	public OZRepositoryRequestItemCM() {
		this.setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItem");
	}
	
	
	
	public String getItemName()
	{
		return this.itemName;
	}
	/**
	 * A value starting with "[encryptedforserver]." in any letter case has that prefix stripped
	 * and the rest passed through ParamKeyCipher.encrypt. For example,
	 * "[EncryptedForServer].a.ozr" stores encrypt("a.ozr"). Any other value is stored unchanged,
	 * and a null value fails on toLowerCase.
	 */
	public void setItemName(String value)
	{
		if(value.toLowerCase().startsWith("[encryptedforserver].")){
			this.itemName = ParamKeyCipher.encrypt(value.substring("[encryptedforserver].".length()));
		}else{
			this.itemName = value;
		}
	}

	
	
	public int getCategoryId()
	{
		return this.categoryId;
	}
	public void setCategoryId(int value)
	{
		this.categoryId = value;
	}
	
	public int getItemId()
	{
		return this.itemId;
	}
	public void setItemId(int value)
	{
		this.itemId = value;
	}
	
	public int getItemType() {
		return this.itemType;
	}
	
	public void setItemType(int it) {
		this.itemType = it;
	}

	public InputStream getInputStream() {
		return this.in;
	}
	
	public void setInputStream(InputStream in) {
		this.in = in;
	}
	
	public String getCategoryName() {
		return this.categoryName;
	}
	
	
	/**
	 * Applies the same prefix rule as setItemName, so category names can also arrive pre-marked
	 * for encryption.
	 */
	public void setCategoryName(String categoryName) {
		if(categoryName.toLowerCase().startsWith("[encryptedforserver].")){
			this.categoryName = ParamKeyCipher.encrypt(categoryName.substring("[encryptedforserver].".length()));
		}else{
			this.categoryName = categoryName;
		}
	}
	
	public String getItemDescription() {
		return this.itemDescription;
	}
	
	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}
	
	/**
	 * Builds the path from the category and item names rather than from a stored value. For
	 * example, category "reports" and item "sales.ozr" give normalizePath("reports/sales.ozr").
	 */
	public String getItemPath() {
		return FilePathUtil.normalizePath(this.categoryName + "/" + this.itemName);
	}
	
	public void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}
	
	public String[] getCategoryNames() {
		return this.categoryNames;
	}
	public void setCategoryNames(String[] categoryNames) {
		this.categoryNames = categoryNames;
	}
	
	public String[] getGroupNames() {
		return this.groupNames;
	}
	
	public void setGroupNames(String[] groupNames) {
		this.groupNames = groupNames;
	}
	
	public int[] getItemTypes() {
		return this.itemTypes;
	}
	public void setItemTypes(int[] itemTypes) {
		this.itemTypes = itemTypes;
	}
	
	public String[] getItemNames() {
		return this.itemNames;
	}
	
	
	public void setItemNames(String[] itemNames) {
		this.itemNames = itemNames;
	}
	
	
	/**
	 * Sent as a single boolean only by type 196.
	 */
	protected boolean compressedItem = false;
	public boolean getCompressedItem() {
		return this.compressedItem;
	}
	public void setCompressedItem(boolean b) {
		this.compressedItem = b;
	}

	protected boolean[] compressedItems;
	
	public boolean[] getCompressedItems() {
		return this.compressedItems;
	}
	public void setCompressedItems(boolean[] b) {
		this.compressedItems = b;
	}	
	
	protected long modifiedTime = 0L;
	public final long getModifiedTime(){
		return this.modifiedTime;
	}
	
	public final void setModifiedTime(long modifiedTime){
		this.modifiedTime = modifiedTime;
	}

	protected long[] modifiedTimes;
	public final long[] getModifiedTimes(){		
		return this.modifiedTimes;
	}
	
	public final void setModifiedTimes(long[] modifiedTimes){
		this.modifiedTimes = modifiedTimes;
	}
	
	
	/**
	 * Sent by types 309, 310 and 300.
	 */
	protected int userId = -1;
	protected int[] itemIds;
	
	protected String strLoaclCacheKey;
	protected String[] strLoaclCacheKeys;
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public int[] getItemIds() {
		return itemIds;
	}
	
	public void setItemIds(int[] itemIds) {
		this.itemIds = itemIds;
	}

	
	public String getLoaclCacheKey() {
		return strLoaclCacheKey;
	}
	public void setLoaclCacheKey(String _LoaclCacheKey) {
		this.strLoaclCacheKey = _LoaclCacheKey;
	}
	
	public String[] getLoaclCacheKeys() {
		return strLoaclCacheKeys;
	}
	
	public void setLoaclCacheKeys(String[] _LoaclCacheKeys) {
		this.strLoaclCacheKeys = _LoaclCacheKeys;
	}
	


	
	
	/************************************************************************
	 * IO
	 ************************************************************************/
	
	public void read(OZDataInputStream in) throws IOException {
		// Decoding this message is not supported, and any call fails with this IOException.
		throw new IOException("fatal interal error: OZRepositoryRequestItemCM.read(...);");			
	}
	

	/**
	 * Sends content uncompressed: an int byte count, then the bytes. A 2500-byte stream is read as
	 * 1024, 1024 and 452 bytes, then writes 2500 followed by the data. With no stream set, only a
	 * 0 count is written.
	 */
	protected void writeStream(OZDataOutputStream out) throws IOException {
		InputStream itemIn = this.getInputStream();

		if (itemIn != null) {			
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			
			byte[] buf = new byte[1024 * 1];
			int n;
			// The loop ends only when read returns -1. A 0-byte read simply repeats.
			while ((n = itemIn.read(buf)) >= 0) {
				bout.write(buf, 0, n);
			}
			
			// The count must come before the payload, which is why the whole stream is buffered
			// first.
			out.writeInt(bout.size());
			bout.writeTo(out);		
			
			itemIn.close();
			
			
		} 
		else {
			out.writeInt(0);
			
			cat.debug("Item is null.");
		}

	}

	/**
	 * Same framing as writeStream, but the count and payload are the gzip-compressed bytes, not
	 * the raw ones.
	 */
	protected void writeStream2(OZDataOutputStream out) throws IOException {
		InputStream itemIn = this.getInputStream();
		if(itemIn!=null){
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// compressStream closes the GZIP stream before returning, which flushes its trailer,
			// so bout.size() afterwards covers the complete compressed data.
			this.compressStream(itemIn, bout);
			
			cat.debug("Item GZip Byte size: "+bout.size());

			out.writeInt(bout.size());
			bout.writeTo(out);
		}
		else{
			out.writeInt(0);
			cat.debug("Item is null.");			
		}
	}
	
	/**
	 * Copies the input through a GZIPOutputStream into out in 1 KB chunks. The finally block
	 * closes both the input and the gzip stream; closing gzip also closes out. Read and write
	 * errors propagate, while errors raised during close are ignored.
	 */
	private void compressStream(InputStream in, OutputStream out)throws IOException
	{
			GZIPOutputStream gzip = null;
			byte[] buf = null;
			int n;

			try {
				gzip = new GZIPOutputStream(out);
				buf = new byte[1024 * 1];
				while ((n = in.read(buf)) >= 0) {
					gzip.write(buf, 0, n);
				}
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (gzip != null) {
						gzip.close();
					}
				} catch (IOException e) {					
					
				}
			}		
	}	
	

	/**
	 * The field order for each type must match what the receiving side reads. Types with no case
	 * here send only the class name, environment and type.
	 */
	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(this.getClassName());
			this.env.write(out);

			out.writeInt(this.getType());
	
			
			switch(this.type)
			{
			
			case 120:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeString(this.getItemDescription());
				out.writeInt(this.getCategoryId());
				
				// Peers at or above this version receive gzip content; older peers receive raw
				// bytes. Both use the same int-length framing.
				if (env.getCPYourVersion() >= 20060526) {
					writeStream2(out);
				}
				else {
					writeStream(out);
				}
				break;
				
			case 121:
				out.writeInt(this.getItemId());
				break;
				
			case 122:
				out.writeInt(this.getItemId());
				out.writeInt(this.getCategoryId());				
								
				// Peers at or above this version expect an extra long after the ids, and a fixed
				// 0L is sent.
				if(env.getCPYourVersion()>= 20040715)
				{
					out.writeLong(0L);
				}
				break;
				
			case 141:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeInt(this.getCategoryId());
				break;
				
			case 145:
				out.writeInt(this.getItemId());
				out.writeString(this.getItemName());
				break;
				
			case 147:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeString(this.getCategoryName());
				
				if(env.getCPYourVersion()>= 20040715)
				{
					out.writeLong(0L);
				}
					
				break;
				
			case 162:
				out.writeInt(this.getItemId());
				
				if (env.getCPYourVersion() >= 20060526) {
					writeStream2(out);
				}
				else {
					writeStream(out);
				}
				break;
				
			case 174:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeString(this.getCategoryName());
				break;
				
			case 178:
				out.writeString(this.getItemName());
				out.writeString(this.getCategoryName());
				break;
				
			case 180:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeString(this.getCategoryName());
				break;
				
			case 186:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeString(this.getItemDescription());
										
				out.writeString(this.getCategoryName());
				
				if (env.getCPYourVersion() >= 20060526) {
					writeStream2(out);
				}
				else {
					writeStream(out);
				}
				break;
				



			case 181:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				
				out.writeString(this.getCategoryName());				
				
				
				if (env.getCPYourVersion() >= 20060526) {
					writeStream2(out);
				}
				else {
					writeStream(out);
				}				
				break;
				
			
				
			case 196:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				
				out.writeString(this.getCategoryName());
				out.writeBoolean(this.getCompressedItem());
				
				if(env.getCPYourVersion()>= 20040715)
				{
					out.writeLong(0L);
				}
				
				break;
				
			case 142:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				
				out.writeString(this.getCategoryName());
				
				if(env.getCPYourVersion()>= 20040909)
				{
					out.writeLong(0L);
				}
				
				break;
				
			case 146:
				out.writeInt(this.getItemId());
				break;
							
				
			case 187:
				if (env.getCPYourVersion() >= 20041025) {
					// Preconditions: itemNames, itemTypes, categoryNames and compressedItems must
					// be non-null. For peers at the second threshold, modifiedTimes also needs at
					// least compressedItems.length entries, because that loop indexes it by
					// compressedItems' length. Below the outer threshold nothing follows the
					// header.
					out.writeInt(itemNames.length);
					for(int i=0; i<this.itemNames.length; i++) {
						out.writeString(this.itemNames[i]);
					}

					out.writeInt(itemTypes.length);
					for(int i=0; i<itemTypes.length; i++){
						out.writeInt(itemTypes[i]);
					}
					out.writeInt(categoryNames.length);
					for(int i=0; i<this.categoryNames.length; i++) {
						out.writeString(this.categoryNames[i]);
					}
					
					out.writeInt(this.compressedItems.length);
					for (int i=0; i<this.compressedItems.length; i++) {
						out.writeBoolean(this.compressedItems[i]);
					}
					
					// A count is sent here for every qualifying peer, but the times themselves
					// follow only for the newer ones.
					out.writeInt(this.compressedItems.length);
					if (env.getCPYourVersion() >= 20040715)
					{
						for (int i=0; i<this.compressedItems.length; i++) 
						{
							out.writeLong(this.modifiedTimes[i]);
						}					
					}
				}
				break;
				
			case 400:
				// For peers below this version, type 400 carries no body after the header.
				if (env.getCPYourVersion() >= 20041026) {
					out.writeInt(itemNames.length);
					for(int i=0; i<this.itemNames.length; i++) {
						out.writeString(this.itemNames[i]);
					}

					out.writeInt(itemTypes.length);
					for(int i=0; i<itemTypes.length; i++){
						out.writeInt(itemTypes[i]);
					}
					out.writeInt(categoryNames.length);
					for(int i=0; i<this.categoryNames.length; i++) {
						out.writeString(this.categoryNames[i]);
					}					
					
					// The count sent is modifiedTimes.length, and the loop runs over the same
					// array, so the count matches the data.
					out.writeInt(this.modifiedTimes.length);
					for (int i=0; i<this.modifiedTimes.length; i++) 
					{
						out.writeLong(this.modifiedTimes[i]);
					}						
				}
				
				break;
				
			// Types 309 and 310 share one layout: item id, then user id.
			case 309:
			case 310:
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());
				
				break;
				
			case 300:
				// itemIds must be non-null. For example, [5, 9] is written as 2, 5, 9, then the
				// user id and category id.
				out.writeInt(this.itemIds.length);
				for(int i=0; i< this.itemIds.length; i++)
					out.writeInt(this.itemIds[i]);
				
				out.writeInt(this.getUserId());
				out.writeInt(this.getCategoryId());
				
				break;
				
			case 301:
				out.writeInt(this.getCategoryId());
				out.writeInt(this.getItemId());
				
				break;
				
			case 183:
				out.writeInt(this.getItemId());
				out.writeString(this.getItemDescription());
				
				break;
				
			case 19061906:
				/**
				 * Server Status Query
				 */				
				out.writeString(getCategoryName());	
				// Unlike the other content-carrying types, this one always sends uncompressed
				// content regardless of peer version.
				writeStream(out);
				break;
			}
			
			// Flushes so that buffered bytes reach the peer before write returns.
			out.flush();
		}
		catch (IOException ex) {
			// The error is logged here and then rethrown unchanged for the caller to handle.
			cat.error("Error occured in writing Message on network", ex);
			throw ex;
		}
		

		
	}


}
