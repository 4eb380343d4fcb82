/*
 * Carries the result of a repository item request between peers and converts it to and from the
 * binary stream. A numeric type, written after the envelope, selects which fields make up the
 * payload. Read and write each switch on that type, and for each type they must handle the same
 * fields in the same order, or the stream falls out of step. Most list types send a non-negative
 * count followed by one record per item, filling parallel arrays that share an index. Setters fill
 * the fields before write, and read fills them for the getters afterwards.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Object to convey item-data via network
 *
 */
public class OZRepositoryResponseItem extends OZCPResponseAbstract {
	private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryResponseItem");
	
	/**
	 * Selects the payload layout in read and write; a value with no matching case carries only the
	 * envelope and the type.
	 */
	private int             type;
	private String          itemID;
	private boolean         successable;
	/**
	 * The per-item arrays are parallel: within one message every array in use is indexed by the
	 * same item position. Write therefore needs each of them to be at least as long as the array
	 * whose length it sends as the count.
	 */
	private boolean[]       isReplaces;
	private boolean[]       successables;
	private boolean         exists;
	private InputStream     itemStream;
	private InputStream[]   itemStreams;
	private String[]        itemIDs;
	private long[]          modifiedTimes;
	private OZItemInfoImpl  itemInfoImpl;
	private boolean[]       compress;
	private boolean[]       objStreams;
	private int[]           errorCode;
	private String[]        errorMsg;
	private boolean         isPartialItem;
	/**
	 * Filled only for a partial type 256 message: per item, a cache key and the length that write
	 * passes to writeStream for that item's bytes.
	 */
	protected String[]      strLoaclCacheKeys;
	protected int[]         nLoaclCacheLengths;
	private String[]        stackTrace;
	private String[]        checkOutCmts;
	private long[]          createdTimes;
    private long            dateTime;  
    private OZItemInfoListImpl itemInfoList;
	
	/**
	 * Registers the fully qualified class name, which write sends ahead of the envelope.
	 */
	public OZRepositoryResponseItem()
	{
		setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseItem");
	}

	public final void setType(int t)
	{
		type = t;
	}

	public final int getType()
	{
		return type;
	}

	public void setItemID(String id)
	{
		itemID = id;
	}

	public String getItemID()
	{
		return itemID;
	}
	
	public void setSuccessable(boolean flag)
	{
		successable = flag;
	}
	
	public boolean isSuccessable()
	{
		return successable;
	}
	
	/**
	 * The array setters keep the caller's array itself, so later changes to it show up in what
	 * write sends.
	 */
	public void setIsReplaces(boolean[] flags)
	{
		isReplaces = flags;
	}
	
	public boolean[] getIsReplaces()
	{
		return isReplaces;
	}
	
	public void setSuccessables(boolean[] flags)
	{
		successables = flags;
	}
	
	public boolean[] isSuccessables()
	{
		return successables;
	}
	
	public void setExists(boolean flag)
	{
		exists = flag;
	}
	
	public boolean isExists()
	{
		return exists;
	}	
	
	public void setItemStream(InputStream i)
	{
		itemStream = i;
	}
	
	public InputStream getItemStream()
	{
		return itemStream;
	}	
	
	public void setItemStreams(InputStream[] s)
	{
		itemStreams = s;
	}
	
	public InputStream[] getItemStreams()
	{
		return itemStreams;
	}
	
	public void setItemIDs(String[] ids)
	{
		itemIDs = ids;
	}
	
	public String[] getItemIDs()
	{
		return itemIDs;
	}
	
	public void setModifiedTimes(long[] t)
	{
		modifiedTimes = t;
	}
	
	public long[] getModifiedTimes()
	{
		return modifiedTimes;
	}
	
	public OZItemInfoImpl getItemInfoImpl()
	{
		return itemInfoImpl;
	}
	
	public void setItemInfoImpl(OZItemInfoImpl i)
	{
		itemInfoImpl = i;
	}
	
	public void setCompress(boolean[] flags)
	{
		compress = flags;
	}
	
	public boolean[] getCompress()
	{
		return compress;
	}
	
	public void setObjStreams(boolean[] flags)
	{
		objStreams = flags;
	}
	
	public void setErrorCode(int[] code)
	{
		errorCode = code;
	}
	
	public int[] getErrorCode()
	{
		return errorCode;
	}
	
	public void setErrorMsg(String[] s)
	{
		errorMsg = s;
	}
	
	public String[] getErrorMsg()
	{
		return errorMsg;
	}	
	
	public void setIsPartialItem(boolean flag)
	{
		isPartialItem = flag;
	}
	
	public boolean getIsPartialItem()
	{
		return isPartialItem;
	}

	public String[] getLoaclCacheKeys() {
		return strLoaclCacheKeys;
	}

	public void setLoaclCacheKeys(String[] strLoaclCacheKeys) {
		this.strLoaclCacheKeys = strLoaclCacheKeys;
	}

	public int[] getLoaclCacheLengths() {
		return nLoaclCacheLengths;
	}

	public void setLoaclCacheLengths(int[] nLoaclCacheLengths) {
		this.nLoaclCacheLengths = nLoaclCacheLengths;
	}

	public void setStackTrace(String[] t) {
		stackTrace = t;
	}

	public String[] getStackTrace() {
		return stackTrace;
	}

	public void setCheckOutCmts(String[] checkOutCmts) {
		this.checkOutCmts = checkOutCmts;
	}
	
	public void setCreatedTimes(long[] t)
	{
		createdTimes = t;
	}
	
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	
	public void setItemInfoList(OZItemInfoListImpl itemInfoList) {
		this.itemInfoList = itemInfoList;
	}
	
	public IOZItemInfoList getItemInfoList() {
		return itemInfoList;
	}	
	
	/**
	 * Reads a four-byte count and rejects negatives with an IOException, so a damaged count fails
	 * here rather than as a NegativeArraySizeException during allocation. Zero is allowed and
	 * yields empty arrays with no records read.
	 */
	private static int readCount(OZDataInputStream in) throws IOException
	{
		int count = in.readInt();
		if (count < 0)
			throw new IOException("Invalid item count: " + count);
		return count;
	}
	
	/**
	 * Rebuilds the message starting at the envelope, so the class name that write puts first must
	 * already be consumed before this is called. Arrays are allocated fresh from each count,
	 * replacing earlier contents, and a type with no case reads nothing after the type.
	 */
	public void read(OZDataInputStream in) throws IOException
	{
		try
		{
			int i, n;
			
			// Envelope then type, the same order write uses.
			env.read(in);
			setType(in.readInt());
											
			// the message type selects the layout of the payload
			switch (type)
			{
				// One record per item: id, error code, error message.
				case 1 :
					n = readCount(in);
					itemIDs = new String[n];
					errorCode = new int[n];
					errorMsg = new String[n];
					
					for (i = 0; i < n; i++)
					{
						itemIDs[i]   = in.readString();
						errorCode[i] = in.readInt();
						errorMsg[i]  = in.readString();
					}			
					break;

				case 2 :
					itemID = in.readString();
					break;

				// Types 4 and 8 share one layout: success flag, error code and message per item.
				case 4 :
				case 8 : 
					n = readCount(in);
					successables = new boolean[n];
					errorCode = new int[n];
					errorMsg = new String[n];
					
					for (i = 0; i < n; i++)
					{
						successables[i] = in.readBoolean();
						errorCode[i]    = in.readInt();
						errorMsg[i]     = in.readString();
					}
					break;
									
				case 16 :
					successable = in.readBoolean();
					break;
			
				case 32 :
					exists = in.readBoolean();
					break;
					
				case 64 :
					itemInfoImpl = new OZItemInfoImpl();
					itemInfoImpl.read(in);
					break;
					
				// Per item, the two flags precede the body and choose its reader. Compressed but
				// not an object stream uses readZippedItem with true, and any object stream uses
				// readItem, so compress=true with objStreams=true takes the readItem branch. Both
				// flags clear use readGzipItem.
				case 128 :					
					n = readCount(in);
					compress = new boolean[n];
					objStreams = new boolean[n];
					itemStreams = new InputStream[n];
					errorCode = new int[n];
					errorMsg = new String[n];
					
					for (i = 0; i < n; i++)
					{
						compress[i]  = in.readBoolean();
						objStreams[i] = in.readBoolean();
						
						if (compress[i] && !objStreams[i])
							itemStreams[i] = StreamUtils.readZippedItem(in, true);
						else if (objStreams[i])
							itemStreams[i] = StreamUtils.readItem(in);
						else
							itemStreams[i] = StreamUtils.readGzipItem(in);
						errorCode[i] = in.readInt();
						errorMsg[i] = in.readString();
					}		
					break;
					
				// The partial flag comes before the count and picks one of two record layouts.
				// itemIDs is sized to the count, but no ids travel in this payload, so its entries
				// stay null after read.
				case 256 :					
					isPartialItem = in.readBoolean();
					n = readCount(in);
					itemIDs = new String[n];
					modifiedTimes = new long[n];
					compress = new boolean[n];
					objStreams = new boolean[n];
					itemStreams = new InputStream[n];
					errorCode = new int[n];
					errorMsg = new String[n];
					
					// In the full layout objStreams is tested before compress: object streams use
					// readZippedItem with false, compressed items readZippedItem with true, and
					// the rest readGzipItem.
					if (!isPartialItem ) {
						for (i = 0; i < n; i++)
						{
							modifiedTimes[i] = in.readLong(); 
							compress[i]  = in.readBoolean();
							objStreams[i] = in.readBoolean();
							if (objStreams[i])
								itemStreams[i] = StreamUtils.readZippedItem(in, false);
							else if (compress[i])
								itemStreams[i] = StreamUtils.readZippedItem(in, true);
							else
								itemStreams[i] = StreamUtils.readGzipItem(in);
							errorCode[i] = in.readInt();
							errorMsg[i] = in.readString();
						}
					} else {
						// The partial layout adds a cache key and a length after the flags, and
						// the body always goes through readItem whatever the flags say. With n = 2
						// this is two runs of long, boolean, boolean, string, int, body, int,
						// string.
						strLoaclCacheKeys = new String[n];
						nLoaclCacheLengths = new int[n];
						for (i = 0; i < n; i++)
						{
							modifiedTimes[i] = in.readLong(); 
							compress[i]  = in.readBoolean();
							objStreams[i] = in.readBoolean();
							strLoaclCacheKeys[i] = in.readString();
							nLoaclCacheLengths[i] = in.readInt();							
							itemStreams[i] = StreamUtils.readItem(in);
							errorCode[i] = in.readInt();
							errorMsg[i] = in.readString();
						}
					}					
					break;

				case 512 :				
					n = readCount(in);
					compress = new boolean[n];
					itemStreams = new InputStream[n];
					errorCode = new int[n];
					errorMsg = new String[n];
					checkOutCmts = new String[n];
					
					for (i = 0; i < n; i++)
					{
						compress[i]  = in.readBoolean();						
						if (compress[i])
							itemStreams[i] = StreamUtils.readGzipItem(in);
						else
							itemStreams[i] = StreamUtils.readItem(in);
						errorCode[i] = in.readInt();
						errorMsg[i] = in.readString();
						// The check-out comment is on the wire only when the peer's reported CP
						// version reaches the threshold. Otherwise it is set to an empty string,
						// so the array holds no nulls.
						if (this.env.getCPYourVersion() >= 20101030)
							checkOutCmts[i] = in.readString();
						else
							checkOutCmts[i] = "";
					}
					break;

				case 1024 : 
					n = readCount(in);
					successables = new boolean[n];
					errorCode = new int[n];
					errorMsg = new String[n];
					
					for (i = 0; i < n; i++)
					{
						successables[i] = in.readBoolean();
						errorCode[i]    = in.readInt();
						errorMsg[i]     = in.readString();
					}
					break;

				// Each record starts with a replace flag, then the compress flag that picks
				// readGzipItem or readItem for the body.
				case 2048 :
					int nLength = readCount(in);
					isReplaces = new boolean[nLength];
					compress = new boolean[nLength];
					itemStreams = new InputStream[nLength];
					errorCode = new int[nLength];
					errorMsg = new String[nLength];
					
					for (i = 0; i < nLength; i++) {
						isReplaces[i] = in.readBoolean();
						compress[i] = in.readBoolean();			
						if (compress[i]) {
							itemStreams[i] = StreamUtils.readGzipItem(in);						
						} else {
							itemStreams[i] = StreamUtils.readItem(in);						
						}
						errorCode[i] = in.readInt();
						errorMsg[i] = in.readString();		
					}
					break;
				// Only success flags are sent here, with no error code or message.
				case 4096 :
					nLength = readCount(in);
					successables = new boolean[nLength];
					
					for (i = 0; i < nLength; i++) {
						successables[i] = in.readBoolean();
					}
					break;
				case 8192 :
					nLength = readCount(in);
					itemIDs = new String[nLength];
					errorCode = new int[nLength];
					errorMsg = new String[nLength];
					
					for (i = 0; i < nLength; i++) {
						itemIDs[i] = in.readString();
						errorCode[i] = in.readInt();
						errorMsg[i] = in.readString();		
					}
					break;
				case 16384 :
					successable = in.readBoolean();
					break;
				case 32768 : 
					nLength = readCount(in);
					successables = new boolean[nLength];
					errorCode = new int[nLength];
					errorMsg = new String[nLength];
					
					for (i = 0; i < nLength; i++) {
						successables[i] = in.readBoolean();
						errorCode[i] = in.readInt();
						errorMsg[i] = in.readString();		
					}
					break;
				// Hands the whole payload to a fresh list object's own read.
				case 65536 :
					itemInfoList = new OZItemInfoListImpl();
					itemInfoList.read(in);
					break;

			}
		}
		catch (IOException e)
		{
			// Logs, then rethrows the same exception so the caller still sees the failure.
			logger.error("Error occured during reading Message via network", e);
			throw e;
		}
	}
	
	/**
	 * Writes the class name, envelope and type, then the payload for that type, mirroring read
	 * field by field. The fields the chosen type uses must be set: a null array or object there
	 * ends in a NullPointerException.
	 */
	public void write(OZDataOutputStream out) throws IOException
	{
		try
		{
			out.writeString (getClassName());
			env.write(out);
			out.writeInt(getType());
			
			switch (type)
			{				
				// The count comes from itemIDs, so errorCode and errorMsg need at least that many
				// entries.
				case 1 :
					int length = itemIDs.length;
					out.writeInt(length);
					for (int i = 0; i < length; i++)
					{
						out.writeString(getItemIDs()[i]);
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);
					}	
					break;
					
				case 2 :				
					out.writeString(itemID);
					break;
					
				case 4 :
				case 8 : 
					length = successables.length;					
					out.writeInt(length);
					for (int i = 0; i < length; i++)
					{
						out.writeBoolean(successables[i]);
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);
					}
					break;
								
				case 16 :
					out.writeBoolean(isSuccessable());
					break;
			
				case 32 :
					out.writeBoolean(isExists());
					break;
	
				case 64 :
					itemInfoImpl.write(out);				
					break;
					
				// The count comes from itemStreams. Either flag set sends the body through
				// writeItem, and both clear send it through writeZipItem.
				case 128 :					
					length = itemStreams.length;
					out.writeInt(length);
					for (int i = 0; i < length; i++)
					{
						out.writeBoolean(compress[i]);
						out.writeBoolean(objStreams[i]);
						
						if (compress[i] || objStreams[i])						
							StreamUtils.writeItem(out, itemStreams[i]);
						else
							StreamUtils.writeZipItem(out, itemStreams[i]);
						
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);
					}		
					break;
					
				// Both the count and the loop bounds come from itemIDs, but only its length is
				// used; the ids themselves are not sent.
				case 256 :							
					out.writeBoolean(isPartialItem);				
					length = itemIDs.length;
					out.writeInt(itemIDs.length);
					if (!isPartialItem) {
						for (int i = 0; i < itemIDs.length; i++)
						{
							out.writeLong(modifiedTimes[i]);
							out.writeBoolean(compress[i]);
							out.writeBoolean(objStreams[i]);
							if (compress[i] || objStreams[i])
								StreamUtils.writeItem(out, itemStreams[i]);
							else
								StreamUtils.writeZipItem(out, itemStreams[i]);
							out.writeInt(errorCode[i]);
							out.writeString(errorMsg[i]);
						}
					} else {
						// Partial records send each cache key and length, and that length is
						// passed with the item's stream to writeStream for the body.
						for (int i = 0; i < itemIDs.length; i++)
						{
							out.writeLong(modifiedTimes[i]);
							out.writeBoolean(compress[i]);
							out.writeBoolean(objStreams[i]);
							out.writeString(strLoaclCacheKeys[i]);
							out.writeInt(nLoaclCacheLengths[i]);
							writeStream(out, itemStreams[i], nLoaclCacheLengths[i]);
							out.writeInt(errorCode[i]);
							out.writeString(errorMsg[i]);
						}
					}		
					break;

				case 512 :							
					length = itemStreams.length;
					out.writeInt(length);
					for (int i = 0; i < length; i++)
					{
						out.writeBoolean(compress[i]);						
						if (compress[i])
							StreamUtils.writeZipItem(out, itemStreams[i]);
						else
							StreamUtils.writeItem(out, itemStreams[i]);
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);
						// Uses the same version test as read. A null array or entry is sent as an
						// empty string, so the reader always finds a string here.
						if (this.env.getCPYourVersion() >= 20101030) {
							if (checkOutCmts!=null && checkOutCmts[i]!=null)
								out.writeString(checkOutCmts[i]);
							else
								out.writeString("");
						}
					}
					break;

				case 1024 : 
					length = successables.length;
					out.writeInt(length);
					for (int i = 0; i < length && length>0; i++)
					{
						out.writeBoolean(successables[i]);
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);
					}
					break;
			
				case 2048 :
					length = itemStreams.length;
					out.writeInt(length);
					for (int i = 0; i < length; i++) {
						out.writeBoolean(isReplaces[i]);
						out.writeBoolean(compress[i]);			
						if (compress[i]) {
							StreamUtils.writeZipItem(out, itemStreams[i]);
						} else {
							StreamUtils.writeItem(out, itemStreams[i]);						
						}
						
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);	
					}
					break;
				case 4096 :
					length = successables.length;
					out.writeInt(length);
					for (int i = 0; i < length; i++) {
						out.writeBoolean(successables[i]);
					}
					break;
				case 8192 :
					length = itemIDs.length;
					out.writeInt(length);
					for (int i = 0; i < length; i++) {
						out.writeString(getItemIDs()[i]);
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);		
					}
					break;
				case 16384 :
					out.writeBoolean(isSuccessable());
					break;
				case 32768 : 
					length = successables.length;
					out.writeInt(length);
					for (int i = 0; i < length; i++) {
						out.writeBoolean(successables[i]);
						out.writeInt(errorCode[i]);
						out.writeString(errorMsg[i]);		
					}
					break;
				// Requires itemInfoList to be set; the list writes its own payload.
				case 65536 :
					itemInfoList.write(out);
					break;

			
				// Unknown types end after the type with no payload, matching read, which reads
				// nothing for them.
				default :
					break;
			}
			// Flushes once, after the whole message has been written.
			out.flush();
		}
		catch (IOException e)
		{
			logger.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
