/*
 * Carries one repository item request between client and server: write serializes the fields for
 * the request type, read parses them back in the same order, and fetchMessage runs the request on
 * the server and writes an OZRepositoryResponseItem. The integer type selects one of a fixed set
 * of operations, and each operation uses only its own subset of the parameter fields, many of them
 * parallel arrays indexed by item. read also builds a readable parameter trace in serviceParameter
 * and passes most item IDs and names through decryptIfEncrypted. fetchMessage first runs the USL
 * checks, then dispatches to the repository adapter, then folds the per-item error messages into
 * the service status.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import oz.framework.cp.OZCPException;
import oz.framework.cp.ParamKeyCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.ItemAdapter;
import oz.framework.repositoryex.adapter.CategoryAdapter;
import oz.server.ResourceManager;
import oz.usl.OZUSLServer;
import oz.util.StringUtil;

/**
 * Each request type code is a distinct power of two, and read, write and fetchMessage switch on
 * the same codes; for a type with no matching case, read reads nothing past the type, write sends
 * only class name, environment and type, and fetchMessage runs no operation and reports success.
 */
public class OZRepositoryRequestItem extends OZCPRequestAbstract
{
    /**
     * Logger for read, write and fetch failures and for debug traces; its name is the framework
     * log version prefix followed by this class name.
     */
    protected final static OZLog cat = OZLogManager.getLogger(oz.version.OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryRequestItem");

	//PARAMETER
	private String iID;
	/**
	 * New name, used only by the rename request.
	 */
	private String iName;
	/**
	 * New description, used only by the description change request.
	 */
	private String iDesc;
	/**
	 * Category ID for the category item-list request; checkUSL overwrites it with the category
	 * part of iID when it checks a single item.
	 */
	private String cID;
	/**
	 * Comment sent once per message with create, rename, delete, undelete and check-in requests.
	 */
	private String iComment;
	/**
	 * Item IDs for multi-item requests; for those types its length sets the count that write sends
	 * and the size of the error arrays in fetchMessage, so every parallel array used by the same
	 * type must be at least this long.
	 */
	private String[] iIDs;
	/**
	 * Names for the two create types; on those paths its length, not that of iIDs, sets the count.
	 */
	private String[] iNames;
	private String[] iDescs;
	/**
	 * Target category per created item; checkUSL uses its first element as the category when the
	 * array is set.
	 */
	private String[] cIDs;
	/**
	 * Item contents for create and check-in; each is sent gzip-compressed or raw according to the
	 * matching compress flag.
	 */
	private InputStream[] itemStreams;
	/**
	 * Per-item flag for delete, passed unchanged to deleteItem.
	 */
	private boolean[] destorys;
	/**
	 * Per-item flag for check-in, read and written after the item body.
	 */
	private boolean[] keepCheckOut;
	/**
	 * Per-item local folder for check-out, passed to checkOutItem with localFileTimes.
	 */
	private String[] localCheckOutFolders;
	private long[] localFileTimes;
	/**
	 * Per-item flag for undo check-out; fetchMessage passes it to undoCheckOutItem and echoes it
	 * in the response.
	 */
	private boolean[] replaces;
	/**
	 * Per-item modification times: for partial fetches the client sends them, and fetchMessage
	 * compares the values after getItems with the client's cached times; for full fetches
	 * fetchMessage replaces the array with zeros.
	 */
	private long[] modifiedTimes;
	/**
	 * Per-item flag choosing gzip or raw encoding; fetch, check-out and undo check-out echo it
	 * back in the response.
	 */
	private boolean[] compress;
	private boolean[] objStreams;
	/**
	 * Selects the longer per-item layout of the partial fetch, which adds local cache state to
	 * each item.
	 */
	private boolean isPartialItem;
	// local cache state sent by the client with partial item requests
	protected int[] nLoaclCacheLengths;
	/**
	 * The client's cached modification time per item; a mismatch with the fetched time invalidates
	 * that cache entry.
	 */
	protected long[] LoaclCacheModifiedTimes;
	/**
	 * Cache keys returned unchanged in the partial fetch response.
	 */
	protected String [] strLoaclCacheKeys;
	/**
	 * Per-item check-out comments, present on the wire only for peers at or above the protocol
	 * version that read and write check.
	 */
	private String[] checkOutCmts;
	/**
	 * Creation times for the create and check-in types that carry them; fetchMessage substitutes
	 * zeros when the create type has none.
	 */
	private long[] createdTimes;
	/**
	 * For partial fetch, a date limit in epoch milliseconds where 0 means no limit; for the item
	 * date time request, the raw value to store.
	 */
	private long dateTime;
	private boolean recursive;
	/**
	 * Parses the partial-fetch date limit in read; its pattern expects milliseconds, which read
	 * appends because write formats whole seconds only.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Registers the fully qualified class name; write sends this name ahead of the environment.
	 */
	public OZRepositoryRequestItem()
	{
		setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestItem");
	}

	public void setiID (String iID)
	{
		this.iID = iID;
	}

	public void setiName (String iName)
	{
		this.iName = iName;
	}

	public void setiDesc (String iDesc)
	{
		this.iDesc = iDesc;
	}

	public void setcID (String cID)
	{
		this.cID = cID;
	}

	public void setiComment (String iComment)
	{
		this.iComment = iComment;
	}

	public void setiIDs(String[] iIDs)
	{
		this.iIDs = iIDs;
	}

	public String[] getiIDs()
	{
		return this.iIDs;
	}

	public void setiNames(String[] iNames)
	{
		this.iNames = iNames;
	}

	public void setiDescs(String[] iDescs)
	{
		this.iDescs = iDescs;
	}

	public void setcIDs(String[] cIDs)
	{
		this.cIDs = cIDs;
	}

	public void setItemStreams(InputStream[] itemStreams)
	{
		this.itemStreams = itemStreams;
	}

	public void setDestorys(boolean[] destorys)
	{
		this.destorys = destorys;
	}

	public void setKeepCheckOut(boolean[] keepCheckOut)
	{
		this.keepCheckOut = keepCheckOut;
	}

	public void setLocalChekcOutFolders(String[] localCheckOutFolders)
	{
		this.localCheckOutFolders = localCheckOutFolders;
	}

	public void setLocalFiletimes(long[] localFileTimes)
	{
		this.localFileTimes = localFileTimes;
	}

	public void setReplaces(boolean[] replaces)
	{
		this.replaces = replaces;
	}

	public void setModifiedTimes(long[] modifiedTimes)
	{
		this.modifiedTimes = modifiedTimes;
	}

	public void setCompress(boolean[] compress)
	{
		this.compress = compress;
	}

	public void setObjStreams(boolean[] objStreams)
	{
		this.objStreams = objStreams;
	}

	public void setIsPartialItem(boolean isPartialItem)
	{
		this.isPartialItem = isPartialItem;
	}

	public boolean getIsPartialItem()
	{
		return isPartialItem;
	}

	public String[] getLoaclCacheKeys()
	{
		return this.strLoaclCacheKeys;
	}

	public void setLoaclCacheKeys(String[] strLoaclCacheKeys)
	{
		this.strLoaclCacheKeys = strLoaclCacheKeys;
	}
	
	public void setCheckOutCmts(String[] checkOutCmts)
	{
		this.checkOutCmts = checkOutCmts;
	}

	public void setCreatedTimes(long[] createdTimes)
	{
		this.createdTimes = createdTimes;
	}

	public void setDateTime(long dateTime)
	{
		this.dateTime = dateTime;
	}

	/**
	 * @param recursive The recursive to set.
	 */
	public void setRecursive(boolean recursive)
	{
		this.recursive = recursive;
	}

	/**
	 * write emits the class name before the environment, but this method starts at the
	 * environment, so the class name has to be consumed before this is called.
	 */
	public void read (OZDataInputStream odis)
		throws IOException
	{
		try
		{
			// The environment has to be read first because later cases branch on
			// env.getCPYourVersion() to decide which optional fields the peer sent.
			env.read(odis);
			//1. TYPE
			setType(odis.readInt());

			//2. PARAMETER
			int count = 0;
			// Each case must read the same fields in the same order as the matching case in write;
			// any difference shifts every later field of the message.
			switch (type)
			{
				case 1 : // create items
				// readCount rejects a negative count before it is used as an array size; a count
				// of 0 gives empty arrays and reads only the trailing comment.
				count = readCount(odis);
				this.iNames = new String[count];
				this.iDescs = new String[count];
				this.cIDs = new String[count];
				this.itemStreams = new InputStream[count];
				this.compress = new boolean[count];
				for (int i=0; i<count; i++)
				{
					// Only the name passes through decryptIfEncrypted; description and category ID
					// are kept as sent.
					iNames[i] = decryptIfEncrypted(odis.readString(), 1);
					iDescs[i] = odis.readString();
					cIDs[i] = odis.readString();
					compress[i] = odis.readBoolean();
					// The compress flag comes before the item body and picks the gzip or raw
					// reader, matching writeZipItem or writeItem on the sending side.
					if (compress[i])
					{
						itemStreams[i] = oz.util.StreamUtils.readGzipItem(odis);
					}
					else
					{
						itemStreams[i] = oz.util.StreamUtils.readItem(odis);
					}
					// The appended text is a readable trace of the parameters; nothing in this
					// class reads it back.
					serviceParameter.append("iNames["+i+"]="+iNames[i]+", iDescs["+i+"]="+iDescs[i]+", ");
					serviceParameter.append("cIDs["+i+"]="+cIDs[i]+", isCompress["+i+"]="+compress[i]+", ");
				}
				// The comment follows all items and appears once per message.
				iComment = odis.readString();
				serviceParameter.append("comment="+iComment);

				break;

				case 2 : // modify item name
				iID = decryptIfEncrypted(odis.readString(), 1);
				iName = odis.readString();
				iComment = odis.readString();
				serviceParameter.append("iID="+iID+", iName="+iName+", iComment="+iComment);
				break;

				case 16 : // modify item description
				iID = decryptIfEncrypted(odis.readString(), 1);
				iDesc = odis.readString();
				serviceParameter.append("iID="+iID+", iDesc="+iDesc);
				break;

				case 4 : // delete items
				count = readCount(odis);
				this.iIDs = new String[count];
				this.destorys = new boolean[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					destorys[i] = odis.readBoolean();
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", isDestorys["+i+"]="+destorys[i]+", ");
				}
				iComment = odis.readString();
				serviceParameter.append("comment="+iComment);
				break;

				case 8 : // undelete items
				count = readCount(odis);
				iIDs = new String[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", ");
				}
				iComment = odis.readString();
				serviceParameter.append("comment="+iComment);
				break;

				case 32 : // has item
				// Unlike the get item info case, this ID is stored as read, without
				// decryptIfEncrypted.
				iID = odis.readString();
				serviceParameter.append("iID="+iID);
				break;

				case 64 : // get item info
				iID = decryptIfEncrypted(odis.readString(), 1);
				serviceParameter.append("iID="+iID);
				break;

				case 256 : // get partial items
				// isPartialItem comes before the count because it decides which per-item layout
				// follows.
				isPartialItem = odis.readBoolean();
				serviceParameter.append("isPartialItem="+isPartialItem+";");
				// Peers below this protocol version send no date string, so for them the limit
				// stays 0.
				if(env.getCPYourVersion() >= 20140527){
					String sDateTime = odis.readString();
					// an empty or unparsable date means no date limit
					if (StringUtil.isEmpty(sDateTime))
					{
					    dateTime = 0;
					}
					else
					{
					    try
					    {
						// The sender writes whole seconds, so appending .999 makes the limit the
						// last millisecond of that second; for example a value ending 12:30:45
						// becomes 12:30:45.999, covering the whole second.
						dateTime = dateFormat.parse(sDateTime+".999").getTime();
					    }
					    catch (java.text.ParseException e)
					    {
						// A malformed date is treated like an absent one instead of failing the
						// read.
						dateTime = 0;
					    }
					}
				}
				else{
					dateTime = 0;
				}
				count = readCount(odis);
				iIDs = new String[count];
				modifiedTimes = new long[count];
				compress = new boolean[count];
				objStreams = new boolean[count];
				if (!this.isPartialItem)
				{
					for (int i=0; i<count; i++)
					{
						iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
						modifiedTimes[i] = odis.readLong();
						compress[i] = odis.readBoolean();
						objStreams[i] = odis.readBoolean();
						serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", modifiedTimes["+i+"]="+modifiedTimes[i]+", ");
						serviceParameter.append("isCompress["+i+"]="+compress[i]+", isObjStreams["+i+"]="+objStreams[i]+", ");
					}
				}
				else // partial items also carry the client's local cache state
				{
					// The cache arrays are allocated only on the partial path, and fetchMessage
					// reads them only when isPartialItem is true.
					strLoaclCacheKeys = new String[count];
					nLoaclCacheLengths = new int[count];
					LoaclCacheModifiedTimes = new long[count];
					
					for (int i=0; i<count; i++)
					{
						iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
						modifiedTimes[i] = odis.readLong();
						compress[i] = odis.readBoolean();
						objStreams[i] = odis.readBoolean();
						// Cache key, cached length and cached time follow the four fields shared
						// with the full layout.
						strLoaclCacheKeys[i] = odis.readString();
						nLoaclCacheLengths[i] = odis.readInt();
						LoaclCacheModifiedTimes[i] = odis.readLong();
						serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", modifiedTimes["+i+"]="+modifiedTimes[i]+", ");
						serviceParameter.append("isCompress["+i+"]="+compress[i]+", isObjStreams["+i+"]="+objStreams[i]+", ");
						serviceParameter.append("strLoaclCacheKeys["+i+"]="+strLoaclCacheKeys[i]+", nLoaclCacheLengths["+i+"]="+nLoaclCacheLengths[i]+", ");
						serviceParameter.append("LoaclCacheModifiedTimes["+i+"]="+LoaclCacheModifiedTimes[i]+", ");
					}
				}
				break;

				case 128 : // get items
				count = readCount(odis);
				iIDs = new String[count];
				compress = new boolean[count];
				objStreams = new boolean[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					compress[i] = odis.readBoolean();
					objStreams[i] = odis.readBoolean();
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", isCompress["+i+"]="+compress[i]+", ");
					serviceParameter.append("isObjStreams["+i+"]="+objStreams[i]+", ");
				}
				break;



				case 512 : // check out items
				count = readCount(odis);
				iIDs = new String[count];
				localCheckOutFolders = new String[count];
				localFileTimes = new long[count];
				compress = new boolean[count];
				checkOutCmts = new String[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					localCheckOutFolders[i] = odis.readString();
					localFileTimes[i] = odis.readLong();
					compress[i] = odis.readBoolean();
					// Peers from this protocol version on send a comment per item; for older peers
					// an empty string is stored, so the array holds no null entries after read.
					if(env.getCPYourVersion() >= 20101030) 
					{
						checkOutCmts[i] = odis.readString();
					}
					else
					{
						checkOutCmts[i] = "";
					}
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", localCheckOutFolders["+i+"]="+localCheckOutFolders[i]+", ");
					serviceParameter.append("localFileTimes["+i+"]="+localFileTimes[i]+", isCompress["+i+"]="+compress[i]+", checkOutCmt["+i+"]="+checkOutCmts[i]+", ");
				}
				break;

				case 1024 : // check in items
				count = readCount(odis);
				iIDs = new String[count];
				compress = new boolean[count];
				itemStreams = new InputStream[count];
				keepCheckOut = new boolean[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					compress[i] = odis.readBoolean();
					if (compress[i])
					{
						itemStreams[i] = oz.util.StreamUtils.readGzipItem(odis);
					}
					else itemStreams[i] = oz.util.StreamUtils.readItem(odis);
					// keepCheckOut follows the item body, so the body has to be read completely
					// first.
					keepCheckOut[i] = odis.readBoolean();
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", isCompress["+i+"]="+compress[i]+", ");
					serviceParameter.append("keepCheckOut["+i+"]="+keepCheckOut[i]+", ");
				}
				iComment = odis.readString();
				serviceParameter.append("comment="+iComment);

				break;

				case 2048 : // undo check out
				count = readCount(odis);
				iIDs = new String[count];
				replaces = new boolean[count];
				compress = new boolean[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					replaces[i] = odis.readBoolean();
					compress[i] = odis.readBoolean();
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", isReplaces["+i+"]="+replaces[i]+", ");
					serviceParameter.append("isCompress["+i+"]="+compress[i]+", ");
				}
				break;

				case 4096 : // is check out user
				count = readCount(odis);
				iIDs = new String[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", ");
				}
				break;

				// Same layout as create items, with a creation time after each item body.
				case 8192 : // create items with created times
				count = readCount(odis);
				this.iNames = new String[count];
				this.iDescs = new String[count];
				this.cIDs = new String[count];
				this.itemStreams = new InputStream[count];
				this.compress = new boolean[count];
				this.createdTimes = new long[count];
				for (int i=0; i<count; i++)
				{
					iNames[i] = decryptIfEncrypted(odis.readString(), 1);
					iDescs[i] = odis.readString();
					cIDs[i] = odis.readString();
					compress[i] = odis.readBoolean();
					if (compress[i])
					{
						itemStreams[i] = oz.util.StreamUtils.readGzipItem(odis);
					}
					else
					{
						itemStreams[i] = oz.util.StreamUtils.readItem(odis);
					}
					createdTimes[i] = odis.readLong();
					serviceParameter.append("iNames["+i+"]="+iNames[i]+", iDescs["+i+"]="+iDescs[i]+", ");
					serviceParameter.append("cIDs["+i+"]="+cIDs[i]+", isCompress["+i+"]="+compress[i]+", ");
					serviceParameter.append("createdTimes["+i+"]="+createdTimes[i]+",");
				}

				iComment = odis.readString();
				serviceParameter.append("comment="+iComment);

				break;

				// Same layout as check in items, with a creation time after keepCheckOut.
				case 32768 : // check in items with created times
				count = readCount(odis);
				iIDs = new String[count];
				compress = new boolean[count];
				itemStreams = new InputStream[count];
				keepCheckOut = new boolean[count];
				createdTimes = new long[count];
				for (int i=0; i<count; i++)
				{
					iIDs[i] = decryptIfEncrypted(odis.readString(), 1);
					compress[i] = odis.readBoolean();
					if (compress[i])
					{
						itemStreams[i] = oz.util.StreamUtils.readGzipItem(odis);
					}
					else itemStreams[i] = oz.util.StreamUtils.readItem(odis);
					keepCheckOut[i] = odis.readBoolean();
					createdTimes[i] = odis.readLong();
					serviceParameter.append("iIDs["+i+"]="+iIDs[i]+", isCompress["+i+"]="+compress[i]+", ");
					serviceParameter.append("keepCheckOut["+i+"]="+keepCheckOut[i]+", createdTimes["+i+"]="+createdTimes[i]+",");
				}
				
				iComment = odis.readString();
				serviceParameter.append("comment="+iComment);

				break;
				// Here dateTime is a raw long from the stream, not the date string used by partial
				// fetch.
				case 16384 : // item date time
					iID = decryptIfEncrypted(odis.readString(), 1);
				dateTime = odis.readLong();
					serviceParameter.append("iID="+iID+", datetime="+dateTime);
				break;
				case 65536 : // item info list of a category
					// The category ID is stored as read, without decryptIfEncrypted.
					cID = odis.readString();
					recursive = odis.readBoolean();
					serviceParameter.append("cID="+cID+", "+"isRecursive="+recursive);
					break;
			}
		}
		catch (IOException e)
		{
			// The error is logged and rethrown unchanged, so the caller still gets the original
			// IOException.
			cat.error("Error occured during reading Message via network",e);
			throw e;
		}
	}

	/**
	 * Serializes class name, environment, type and then the fields for that type; every array used
	 * by the chosen type must be non-null and at least as long as the array that sets the count.
	 */
	public void write (OZDataOutputStream odos)
		throws IOException
	{
		try
		{
			odos.writeString(this.getClassName());
			env.write(odos);
			//ODOS - 1. TYPE
			odos.writeInt(getType());

			//ODOS - 2. PARAMETER
			int count = 0;
			// These cases mirror read case for case; a field added or moved on one side has to
			// change on the other.
			switch (type)
			{
				case 1 : // create items
				// The count comes from iNames here, while most other types take it from iIDs.
				count = iNames.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iNames[i]);
					odos.writeString(iDescs[i]);
					odos.writeString(cIDs[i]);
					odos.writeBoolean(compress[i]);
					if (compress[i])
					{
						// Compressed items go through writeZipItem, and read decodes them with
						// readGzipItem.
						oz.util.StreamUtils.writeZipItem(odos, itemStreams[i]);
					}
					else
					{
						oz.util.StreamUtils.writeItem(odos, itemStreams[i]);
					}
				}
				odos.writeString(iComment);
				break;

				case 2 : // modify item name
				odos.writeString(iID);
				odos.writeString(iName);
				odos.writeString(iComment);
				break;

				case 16 : // modify item description
				odos.writeString(iID);
				odos.writeString(iDesc);
				break;

				case 4 : // delete items
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iIDs[i]);
					odos.writeBoolean(destorys[i]);
				}
				odos.writeString(iComment);
				break;

				case 8 : // undelete items
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++) odos.writeString(iIDs[i]);
				odos.writeString(iComment);
				break;

				case 32 : // has item
				odos.writeString(iID);
				break;

				case 64 : // get item info
				odos.writeString(iID);
				break;

				case 256 : // get partial items
				odos.writeBoolean(isPartialItem);
				// The date string is written only for peers at or above the same version read
				// checks, keeping both sides in step.
				if(env.getCPYourVersion() >= 20140527){
					// an empty date means no date limit
					odos.writeString(dateTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(dateTime)));
				}
				count = iIDs.length;
				odos.writeInt(count);
				if (!this.isPartialItem)
				{
					for (int i=0; i<count; i++)
					{
						odos.writeString(iIDs[i]);
						odos.writeLong(modifiedTimes[i]);
						odos.writeBoolean(compress[i]);
						odos.writeBoolean(objStreams[i]);
					}
				}
				else // partial items also carry the local cache state
				{
					for (int i=0; i<count; i++)
					{
						odos.writeString(iIDs[i]);
						odos.writeLong(modifiedTimes[i]);
						odos.writeBoolean(compress[i]);
						odos.writeBoolean(objStreams[i]);
						odos.writeString(strLoaclCacheKeys[i]);
						odos.writeInt(nLoaclCacheLengths[i]);
						odos.writeLong(LoaclCacheModifiedTimes[i]);
					}
				}
				break;

				case 128 : // get items
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iIDs[i]);
					odos.writeBoolean(compress[i]);
					odos.writeBoolean(objStreams[i]);
				}
				break;


				case 512 : // check out items
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iIDs[i]);
					odos.writeString(localCheckOutFolders[i]);
					odos.writeLong(localFileTimes[i]);
					odos.writeBoolean(compress[i]);
					// The comment is sent under the same version condition read uses, so older
					// peers never receive it.
					if(env.getCPYourVersion() >= 20101030)
					{
						// a missing comment is sent as an empty string
						if(checkOutCmts != null && checkOutCmts[i] != null)
							odos.writeString(checkOutCmts[i]);
						else
							odos.writeString("");
					}
				}
				break;

				case 1024 : // check in items
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iIDs[i]);
					odos.writeBoolean(compress[i]);
					if (compress[i])
					{
						oz.util.StreamUtils.writeZipItem(odos, itemStreams[i]);
					}
					else oz.util.StreamUtils.writeItem(odos, itemStreams[i]);
					odos.writeBoolean(keepCheckOut[i]);
				}
				odos.writeString(iComment);
				break;

				case 2048 : // undo check out
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iIDs[i]);
					odos.writeBoolean(replaces[i]);
					odos.writeBoolean(compress[i]);
				}
				break;

				case 4096 : // is check out user
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++) odos.writeString(iIDs[i]);
				break;

				case 8192 : // create items with created times
				count = iNames.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iNames[i]);
					odos.writeString(iDescs[i]);
					odos.writeString(cIDs[i]);
					odos.writeBoolean(compress[i]);
					if (compress[i])
					{
						oz.util.StreamUtils.writeZipItem(odos, itemStreams[i]);
					}
					else
					{
						oz.util.StreamUtils.writeItem(odos, itemStreams[i]);
					}
					odos.writeLong(createdTimes[i]);
				}

				odos.writeString(iComment);

				break;

				case 32768 : // check in items with created times
				count = iIDs.length;
				odos.writeInt(count);
				for (int i=0; i<count; i++)
				{
					odos.writeString(iIDs[i]);
					odos.writeBoolean(compress[i]);
					if (compress[i])
					{
						oz.util.StreamUtils.writeZipItem(odos, itemStreams[i]);
					}
					else oz.util.StreamUtils.writeItem(odos, itemStreams[i]);
					odos.writeBoolean(keepCheckOut[i]);
					odos.writeLong(createdTimes[i]);
				}
				
				odos.writeString(iComment);

				break;
				case 16384 : // item date time
					odos.writeString(iID);
					odos.writeLong(dateTime);
					break;
				case 65536 : // item info list of a category
					odos.writeString(cID);
					odos.writeBoolean(recursive);
					break;

			}
			// The flush sends the whole message out before control returns to the caller.
			odos.flush();
		}
		catch (IOException e)
		{
			cat.error("Error occured in writing Message on network",e);
			throw e;
		}
	}

	/**
	 * Does nothing unless USL is enabled; otherwise it first refuses non-USL requests for items
	 * that have a server USL setting, then runs the USL check on the first category and item, and
	 * every refusal surfaces as OZCPException 11101003.
	 */
	private void checkUSL() throws OZCPException {
		if (ResourceManager.getInstance().getUSLManager().isUseUSL())
		{
			// With multiple IDs only the first element is examined in this step.
			if ( iIDs != null )
			{
				// Element 0 of the split is taken as the category and element 1 as the item,
				// matching the message below; an empty category becomes the root path "/".
				String[] sarr = oz.util.PathUtils.split( iIDs[0] );
				if (oz.util.StringUtil.isEmpty(sarr[0]))
				{
					sarr[0] = "/";
				}
				String strServerUSL = ResourceManager.getInstance().getUSLManager().getServerUSL(sarr[1],sarr[0]);
				// A non-empty server USL setting marks the item as USL-protected, so a request
				// made without USL is refused before any repository work.
				if ( (strServerUSL!=null&&!strServerUSL.equals(""))
					&& !isUSLRequest() )
				{
					throw new OZCPException(11101003 
						, "Security violation: category [" + sarr[0] + "] and item " + "[" + sarr[1] + "]" + " has been enabled USL. But Client does not do USL enabled request."
							);
				}
			}
			else if ( this.iID != null )
			{
				// Assigning the category field here is a side effect that the USL check further
				// down then uses as the category.
				cID = oz.util.PathUtils.split(this.iID)[0];
				String strServerUSL = ResourceManager.getInstance().getUSLManager().getServerUSL(this.iID,cID);
				if ( (strServerUSL!=null&&!strServerUSL.equals(""))
					&& !isUSLRequest() )
				{
					throw new OZCPException(11101003 
						, "Security violation: category [" + cID + "] and item " + "[" + this.iID + "]" + " has been enabled USL. But Client does not do USL enabled request."
							);
				}
			}
				
			// Declared outside the try so the catch can name them in its message; they stay empty
			// if the failure comes before they are set.
			String id = "";
			String icid = "";
			// Everything in this try, including the OZCPException thrown for a non-empty check
			// result, is caught below and rethrown as a new OZCPException with the caught message
			// appended.
			try
			{
				// A checker is created only when none is set yet: the server USL setting for the
				// first item ID is used as a class name, instantiated by reflection and bound to
				// this request's HTTP request.
				if (getUSL() == null)
				{
					OZUSLServer usl = (OZUSLServer)Class.forName(
							ResourceManager.getInstance().getUSLManager().getServerUSL(iIDs[0] , ""))
										.newInstance();

					usl.setHttpRequest(this.getHttpRequest());
					usl.setClientIP("");
					setUSL( usl );
				}
				// Single-ID requests use the scalar fields with empty-string fallbacks; otherwise
				// the first array elements are used, each falling back to an empty string when its
				// array is null.
				if ( iIDs == null && cIDs == null )
				{
					icid = (cID == null)? "":cID;
					id = (this.iID == null)? "":this.iID;
				}
				else
				{
					icid = (cIDs==null)? "":cIDs[0];
					id = (iIDs==null)? "":iIDs[0];
				}
				
				// A non-empty result from check is the denial reason and is added to the exception
				// message.
				String usl = getUSL().check(icid, id);
				if ( !oz.util.StringUtil.isEmpty(usl) )
				{
					throw new OZCPException( 11101003 
						, "Security violation: category [" + icid + "] and item [" + id + "] has been enabled USL. " + usl
					);
				}
			}
			catch ( Exception ex )
			{
				// any failure during the check is reported as a violation
				throw new OZCPException(
						11101003
						, "Security violation: category [" + icid + "] and item [" + id + "] has been enabled USL. "+ ex.getMessage()
				);
			}
		}
	}

	/**
	 * Runs the decoded request on the server: USL check, dispatch on type, service status from
	 * per-item errors, then the response is written to odos; it relies on read having filled the
	 * fields for the same type.
	 */
	public void fetchMessage (OZDataOutputStream odos,
		javax.servlet.http.HttpServlet httpServlet
		, javax.servlet.http.HttpServletRequest httpServletRequest
		)
		throws OZCPException
	{
		try
		{
			cat.debug("Reading Message is successfully completed");
			// checkUSL runs before any repository call, so a refused request reaches no repository
			// method.
			checkUSL();

			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
			IOZRepositoryItem ri =
				manager.getOZRepository().getRepositoryItem();
			// Type and environment are set on the response before the switch, so each case only
			// adds its own results.
			OZRepositoryResponseItem repositoryResponseItem = new OZRepositoryResponseItem();
if(cat.isDebugEnabled())cat.debug("Function Type ["+ SecurityPolicy.requireInstance().findIntConstantName(IOZRepositoryItem.class, getType()) + "]");
			repositoryResponseItem.setType(getType());
			translateEnv(repositoryResponseItem.getEnvironment());
			// Stays null for types that report no per-item messages; the status block after the
			// switch treats null as success.
			String[] errorMsgs = null; 

			switch (getType())
			{
				case 1 : // create items
				// Error code and message arrays sized to the item count are passed in for the
				// repository to fill, one slot per item.
				int[] errorCode1 = new int[iNames.length];
				errorMsgs = new String[iNames.length]; 
				IOZRepositoryCategory category;
				// When the manager cannot supply a category interface, the item API is used
				// instead, and that call takes no category IDs.
				try { category = manager.getOZRepositoryCategory(); } catch (Exception e) { category= null; }
				if(category != null )
				{
					repositoryResponseItem.setItemIDs(category.createItemInCategory(sID, iNames, iDescs, cIDs, itemStreams, iComment, errorCode1, errorMsgs));
				}
				else
				{
					repositoryResponseItem.setItemIDs(ri.createItem(sID, iNames, iDescs, itemStreams, iComment, errorCode1, errorMsgs));
				}
				repositoryResponseItem.setErrorCode( errorCode1 );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				break;

				case 8192 : // create items with created times
				int[] errorCode_all = new int[iNames.length];
				errorMsgs = new String[iNames.length]; 
				// A request without creation times gets an all-zero array of the matching length.
				if(createdTimes == null)
				{
					createdTimes = new long[iNames.length];
				}
				try { category = manager.getOZRepositoryCategory(); } catch (Exception e) { category= null; }
				if(category != null )
				{
					// The category must advertise bit 0x8000 in its access type; for example
					// 0x8000 passes, while 0x2000 alone throws MNGR_REPOSITORY_NOT_SUPPORT.
					if ((category.getAccessTypeCategory() & 0x8000) != 32768)
						throw new OZCPException(10611001, "MNGR_REPOSITORY_NOT_SUPPORT");
					repositoryResponseItem.setItemIDs(((CategoryAdapter)category).addCategories(sID, iNames, iDescs, cIDs, itemStreams, iComment, createdTimes, errorCode_all, errorMsgs));
				}
				else
				{
					// Without a category, the item adapter must advertise bit 0x2000 before the
					// cast to ItemAdapter is attempted.
					if ((ri.getAccessTypeItem() & 0x2000) != 8192)
						throw new OZCPException(10611001, "MNGR_REPOSITORY_NOT_SUPPORT");
					repositoryResponseItem.setItemIDs(((ItemAdapter)ri).addItems(sID, iNames, iDescs, itemStreams, iComment, createdTimes, errorCode_all, errorMsgs));
				}
				repositoryResponseItem.setErrorCode( errorCode_all );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				break;

				case 2 : // modify item name
				repositoryResponseItem.setItemID(
					ri.modifyItemName(sID, iID, iName, iComment));
				break;

				case 16 : // modify item description
				repositoryResponseItem.setSuccessable(ri.modifyItemDesc(sID, iID, iDesc));
				break;

				case 4 : // delete items
				int[] errorCode = new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				repositoryResponseItem.setSuccessables(
					ri.deleteItem(sID, iIDs, destorys, iComment, errorCode, errorMsgs));	
				repositoryResponseItem.setErrorCode( errorCode );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				break;

				case 8 : // undelete items
				int[] errorCode2 = new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				repositoryResponseItem.setSuccessables(
					ri.unDeleteItem(sID, iIDs, iComment, errorCode2, errorMsgs));
				repositoryResponseItem.setErrorCode( errorCode2 );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				break;

				case 32 : // has item
				// Same fallback as create: the category lookup is tried first and the item API is
				// used if it fails or returns null.
				try { category = manager.getOZRepositoryCategory(); } catch (Exception e) { category= null; }
				if(category != null )
				{
					repositoryResponseItem.setExists(category.hasTheItemInCategory(sID, iID));
				}
				else
				{
					repositoryResponseItem.setExists(ri.hasTheItem(sID, iID));
				}
				break;

				case 64 : // get item info
				repositoryResponseItem.setItemInfoImpl(new oz.framework.repositoryex.adapter.impl.OZItemInfoImpl(ri.getItemInfo(sID, iID)));
				break;

				case 128 : // get items
				int[] errorCode3 = new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				// A fresh zeroed times array is passed to getItems; the full fetch response does
				// not include it.
				modifiedTimes = new long[iIDs.length];
				Arrays.fill(modifiedTimes, 0);
				repositoryResponseItem.setItemStreams(
					manager.getItems(sID, iIDs, compress, objStreams, modifiedTimes, errorCode3, errorMsgs));
				repositoryResponseItem.setErrorCode( errorCode3 );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				// The client's compress and object-stream flags are returned alongside the
				// streams.
				repositoryResponseItem.setCompress( compress );
				repositoryResponseItem.setObjStreams( objStreams );
				break;
				case 256 : // get partial items
				int[] errorCode4 = new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				// Partial fetch passes the client's modifiedTimes and the date limit, and the same
				// array is then put in the response.
				repositoryResponseItem.setItemStreams(
					manager.getItems(sID, iIDs, compress, objStreams, modifiedTimes, errorCode4, errorMsgs, dateTime ));
				repositoryResponseItem.setItemIDs(iIDs);
				repositoryResponseItem.setErrorCode( errorCode4 );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				repositoryResponseItem.setModifiedTimes( modifiedTimes );
				repositoryResponseItem.setCompress( compress );
				repositoryResponseItem.setObjStreams( objStreams );
					repositoryResponseItem.setIsPartialItem(isPartialItem);
					if (isPartialItem)
					{
						// Example: cached length 500, cached time 1000 and fetched time 2000
						// resets the length to 0; equal times, or a length already 0, leave the
						// entry as it is.
						for(int i = 0 ; i < iIDs.length; i++){
							// a local cache entry that is not up to date gets length 0 so the client drops it
							if(nLoaclCacheLengths[i] == 0  || modifiedTimes[i] == LoaclCacheModifiedTimes[i]){
								continue;
							}
							nLoaclCacheLengths[i] = 0;
						}
						// Keys go back unchanged; only the lengths carry the validity result.
						repositoryResponseItem.setLoaclCacheKeys(strLoaclCacheKeys);
						repositoryResponseItem.setLoaclCacheLengths(nLoaclCacheLengths);
					}

					// keep the item infos for the server-side item cache
					if(oz.server.ResourceManager.getInstance().getCacheFramworkManager().serverBindActive && getCacheItemIDs() != null)
					{
						// The item infos are inserted at the front of the first cache vector and
						// the array is stored back.
						Vector[] cacheItem = getCacheItemIDs();
						cacheItem[0].add(0, manager.getItemInfos(sID, iIDs));
						setCacheItemIDs(cacheItem);
					}
				break;

				case 512 : // check out items
				int[] errorCode_checkout = new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				repositoryResponseItem.setItemStreams(
					ri.checkOutItem(sID, iIDs, localCheckOutFolders, localFileTimes, checkOutCmts, errorCode_checkout,errorMsgs));
				repositoryResponseItem.setErrorCode( errorCode_checkout );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				// The client's compress flags are returned with the checked-out streams.
				repositoryResponseItem.setCompress( compress );
				break;

				case 1024 : // check in items
				int[] errorCode_checkin= new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				repositoryResponseItem.setSuccessables(
					ri.checkInItem(sID, iIDs, itemStreams, iComment, keepCheckOut, errorCode_checkin, errorMsgs));
				repositoryResponseItem.setErrorCode( errorCode_checkin );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				break;
				case 32768 : // check in items with created times
				int[] errorCode_checkin_all= new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				// Checking in with creation times needs access type bit 0x8000 before the cast to
				// ItemAdapter.
				if ((ri.getAccessTypeItem() & 0x8000) != 32768)
					throw new OZCPException(10611001, "MNGR_REPOSITORY_NOT_SUPPORT");

				repositoryResponseItem.setSuccessables(
					((ItemAdapter)ri).updateItems(sID, iIDs, itemStreams, iComment, keepCheckOut, createdTimes, errorCode_checkin_all, errorMsgs));
				repositoryResponseItem.setErrorCode( errorCode_checkin_all );
				repositoryResponseItem.setErrorMsg( errorMsgs );
				break;

				case 2048 : // undo check out
				int[] errorCode_undocheckout = new int[iIDs.length];
				errorMsgs = new String[iIDs.length]; 
				repositoryResponseItem.setItemStreams(
					ri.undoCheckOutItem(sID, iIDs, replaces, errorCode_undocheckout, errorMsgs));
				repositoryResponseItem.setIsReplaces(replaces);
				repositoryResponseItem.setCompress( compress );
				repositoryResponseItem.setErrorCode( errorCode_undocheckout );
				repositoryResponseItem.setErrorMsg( errorMsgs );
					break;
				case 16384 : // item date time
					// The date update is allowed only when bit 0x4000 is set; otherwise the
					// request fails with MNGR_REPOSITORY_NOT_SUPPORT.
					if ((ri.getAccessTypeItem() & 0x4000 ) == 16384 )
					{
						repositoryResponseItem.setSuccessable(((ItemAdapter)ri).updateItemDate(sID, iID, dateTime));
					}
					else
					{
						throw new OZCPException(10611001, "MNGR_REPOSITORY_NOT_SUPPORT");
					}
				break;
				case 4096 : // is check out user
				
				repositoryResponseItem.setSuccessables(
					ri.isCheckOutUser(sID, iIDs));
				break;
				case 65536 : // item info list of a category
				// Listing a category needs bit 0x10000; recursive is passed straight through to
				// getItemList.
				if ((ri.getAccessTypeItem() & 0x10000) == 65536)
					repositoryResponseItem.setItemInfoList(new oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl(((ItemAdapter)ri).getItemList(sID, cID, recursive)));
				else
					throw new OZCPException(10611001, "MNGR_REPOSITORY_NOT_SUPPORT");
				break;
			}

			// error 정보가 있는 경우 setServiceFail 처리
			if(errorMsgs != null)
			{
				StringBuffer failMsgs = new StringBuffer();
				StringBuffer failDetails = new StringBuffer();
				int commaIndex;
				for(int i=0; i<errorMsgs.length; i++)
				{
					// A null entry means that item had no error and is skipped.
					if(errorMsgs[i] == null) continue;
					// text after "//" is the detail part of the message
					commaIndex = errorMsgs[i].indexOf("//");
					String failMsg;
					// An index of -1 (no separator) or 0 (separator at the start) keeps the whole
					// message as the summary and adds no detail; for example "Locked//held by
					// another session" gives summary "Locked" and detail "held by another
					// session".
					if(commaIndex <= 0) failMsg = errorMsgs[i];
					else
					{
						failMsg = errorMsgs[i].substring(0, commaIndex);
						// Each detail part goes into failDetails followed by a blank line, in item
						// order.
						failDetails.append(errorMsgs[i].substring(commaIndex+2,errorMsgs[i].length()));
						failDetails.append("\n\n");
					}
					failMsgs.append(failMsg);
					failMsgs.append("\n\n");
					// The entry is overwritten with its summary before the response is written
					// below.
					errorMsgs[i] = failMsg;
				}
				// Any non-null message fails the whole request with 10601000, even if other items
				// succeeded; only all-null messages count as success.
				if(failMsgs.length() > 0)
					setServiceFail(10601000, failMsgs.toString(), failDetails.toString());
				else
					setServiceOK();
			}
			else setServiceOK();

			// Written last, after the service status has been updated.
			repositoryResponseItem.write(odos);
		}
		catch (IOException e)
		{
			cat.error("IOException occured during fetching", e);
			// I/O failures map to error code 10901000 with the original message; an OZCPException
			// from the cases above is not caught here and reaches the caller unchanged.
			throw new OZCPException(10901000, e.getMessage());
		}
		catch (OZRepositoryException e)
		{
			cat.error("OZRepositoryException occured during fetching", e);
			// Repository errors keep their own error code and message.
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		}
	}
	
	// reads an item count from the stream; a negative count is a malformed message
	private static int readCount(OZDataInputStream odis) throws IOException {
		// Only negative values are rejected; zero is valid and gives empty arrays with no per-item
		// reads.
		int count = odis.readInt();
		if (count < 0) {
			throw new IOException("Invalid item count: " + count);
		}
		return count;
	}

	// decrypts the value if it carries the server encryption marker at the given offset
	private String decryptIfEncrypted(String aResult, int aOffset) {
		// The marker test is case-insensitive and starts at aOffset, so with offset 1 the first
		// character is skipped; the substring comes from the original string past the 21-character
		// marker plus the offset, so "x[encryptedforserver].abc" yields "abc", which is passed to
		// ParamKeyCipher.encrypt and that result is returned.
		if(aResult.toLowerCase().startsWith("[encryptedforserver].", aOffset)) {
			aResult = aResult.substring("[encryptedforserver].".length() + aOffset);
			return ParamKeyCipher.encrypt(aResult);
        }
		// Values without the marker at aOffset, including those with the marker at index 0, are
		// returned unchanged.
		return aResult;
	}
}
