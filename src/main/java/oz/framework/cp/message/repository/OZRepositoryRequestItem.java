/*
 * Decodes one repository item request from the client protocol stream and then carries it out
 * against the repository adapter, answering with a response item. read() takes an int type code
 * from the stream after the environment. For each code it pulls names, ids, categories, modified
 * times, optional uploaded byte payloads and local cache lengths and times into fields, and
 * appends a readable summary to serviceParameter. fetchMessage() must run after read(): it
 * switches on the same code, calls the adapter manager to create, delete, fetch, check in or
 * rename items, fills a new OZRepositoryResponseItem and writes it out. Adapter, resource-manager,
 * IO and bind failures are rethrown as OZCPException, and deleteCacheBindingState runs in a
 * finally block.
 */
package oz.framework.cp.message.repository;

import com.ralreto.file.OZCommonFileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.OZBindException;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.odm.OdiList;
import oz.framework.odm.OdiListLoader;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.util.PathUtils;
import oz.util.StringUtil;

/**
 * Many of the fields used here (type, env, itemName, itemNames, modifiedTimes, serviceParameter,
 * sID and others) are not declared in this class, so read() and fetchMessage() talk to each other
 * through that shared state.
 */
public class OZRepositoryRequestItem extends OZRepositoryRequestItemCM {

	private byte[] cacheObject = null;
	/**
	 * Created by fetchMessage for each call; sendCachedData dereferences it, so calling that
	 * method before fetchMessage fails on a null response.
	 */
	private OZRepositoryResponseItem response = null;
	private String cacheKey = "";
	// local cache state sent by the client
	protected int nLoaclCacheLength = 0;
	/**
	 * Parallel to LoaclCacheModifiedTimes and indexed like itemNames in cases 401 and 402;
	 * fetchMessage overwrites entries with 0 when the matching cached copy is out of date, then
	 * sends this same array back.
	 */
	protected int nLoaclCacheLengths[];
	protected long LoaclCacheModifiedTime = 0;
	protected long LoaclCacheModifiedTimes[];

	/**
	 * Reads an int length, then exactly that many bytes in chunks of at most 1024, and stores them
	 * as the item's input stream. A declared length of 2500 is read as 1024, 1024 and 452 bytes,
	 * or in more pieces if the network returns short reads. The return value is the declared
	 * length, which callers log as the payload size.
	 */
	protected int readStream(OZDataInputStream input) throws IOException {
		int nStreamLen = readSize(input);
		ByteArrayOutputStream data = new ByteArrayOutputStream(initialCapacity(nStreamLen));
		byte[] buffer = new byte[1024];
		int nPos = 0;
		int nRead = 0;
		while(nPos < nStreamLen) {
			// Capping the request at the bytes still owed keeps the loop from consuming the fields
			// that follow this payload in the message.
			nRead = input.read(buffer, 0, Math.min(buffer.length, nStreamLen - nPos));
			// A negative count means the peer closed the stream before sending the promised bytes,
			// so the partial payload is rejected rather than stored.
			if(nRead < 0) {
				throw new EOFException("Unexpected end of stream after " + nPos + " of " + nStreamLen + " bytes");
			}
			data.write(buffer, 0, nRead);
			nPos += nRead;
		}
		// Copying into a memory stream lets the adapter read the payload later, after the network
		// stream has moved on to other fields.
		InputStream in = new ByteArrayInputStream(data.toByteArray());
		this.setInputStream(in);
		
		return nStreamLen;
	}

	/**
	 * A negative count is rejected with IOException; zero is accepted and produces empty arrays or
	 * an empty payload.
	 */
	private static int readSize(OZDataInputStream input) throws IOException {
		int nSize = input.readInt();
		if(nSize < 0) {
			throw new IOException("Invalid length: " + nSize);
		}
		return nSize;
	}

	/**
	 * Limits the first allocation to 1024 elements, so a large claimed count only costs memory as
	 * elements actually arrive.
	 */
	private static int initialCapacity(int nSize) {
		return Math.min(nSize, 1024);
	}

	/**
	 * Doubles the current length, uses at least 1, and never goes past nSize. For nSize 3000 the
	 * array grows 1024, 2048, then 3000, so every array the read helpers return has a length of
	 * exactly nSize, which callers rely on through .length.
	 */
	private static int grow(int nLength, int nSize) {
		return Math.min(nSize, Math.max(1, nLength * 2));
	}

	/**
	 * Reads nSize strings, one readString each, growing the array on demand through grow().
	 */
	private static String[] readStrings(OZDataInputStream input, int nSize) throws IOException {
		String[] values = new String[initialCapacity(nSize)];
		for(int i=0;i<nSize;i++) {
			if(i == values.length) {
				values = Arrays.copyOf(values, grow(i, nSize));
			}
			values[i] = input.readString();
		}
		return values;
	}

	/**
	 * Same growth scheme as readStrings, reading one int per element.
	 */
	private static int[] readInts(OZDataInputStream input, int nSize) throws IOException {
		int[] values = new int[initialCapacity(nSize)];
		for(int i=0;i<nSize;i++) {
			if(i == values.length) {
				values = Arrays.copyOf(values, grow(i, nSize));
			}
			values[i] = input.readInt();
		}
		return values;
	}

	/**
	 * Same growth scheme, reading one long per element; cases 187, 400, 401 and 402 use it for the
	 * modified times.
	 */
	private static long[] readLongs(OZDataInputStream input, int nSize) throws IOException {
		long[] values = new long[initialCapacity(nSize)];
		for(int i=0;i<nSize;i++) {
			if(i == values.length) {
				values = Arrays.copyOf(values, grow(i, nSize));
			}
			values[i] = input.readLong();
		}
		return values;
	}

	/**
	 * Same growth scheme, reading one boolean per element, used for the per-item compressed flags.
	 */
	private static boolean[] readBooleans(OZDataInputStream input, int nSize) throws IOException {
		boolean[] values = new boolean[initialCapacity(nSize)];
		for(int i=0;i<nSize;i++) {
			if(i == values.length) {
				values = Arrays.copyOf(values, grow(i, nSize));
			}
			values[i] = input.readBoolean();
		}
		return values;
	}

	/**
	 * The wire format is one count followed by interleaved pairs: an int length, then a long time,
	 * per item. For a count of 2 the order is int, long, int, long. Both arrays are grown together
	 * so they always have the same length.
	 */
	private void readLocalCacheStates(OZDataInputStream input) throws IOException {
		int nSize = readSize(input);
		nLoaclCacheLengths = new int[initialCapacity(nSize)];
		LoaclCacheModifiedTimes = new long[initialCapacity(nSize)];
		for(int i=0;i<nSize;i++) {
			if(i == nLoaclCacheLengths.length) {
				nLoaclCacheLengths = Arrays.copyOf(nLoaclCacheLengths, grow(i, nSize));
				LoaclCacheModifiedTimes = Arrays.copyOf(LoaclCacheModifiedTimes, grow(i, nSize));
			}
			nLoaclCacheLengths[i] = input.readInt();
			LoaclCacheModifiedTimes[i] = input.readLong();
		}
	}
	
	// reads a gzip-compressed item stream
	protected int readStream2(OZDataInputStream input) throws IOException {
		// The returned value is the compressed byte count from readStream, not the inflated size.
		// A zero-length payload leaves the input stream null rather than handing an empty buffer
		// to GZIPInputStream, which fails on input with no gzip header.
		int nStreamLen = readStream(input);
		InputStream in = null;
		if(nStreamLen != 0) {
			in = unzip(getInputStream());
		}
		setInputStream(in);
		
		return nStreamLen;
	}
	
	/**
	 * Inflates the whole gzip stream into memory and returns a new stream over the inflated bytes.
	 * A malformed or truncated payload surfaces as an IOException from the GZIP reader.
	 */
	public InputStream unzip(InputStream in) throws IOException {
	  ByteArrayOutputStream out = null;
	  try {
		  out = new ByteArrayOutputStream();
		  GZIPInputStream zin = new GZIPInputStream(in);
		  byte[] buffer = new byte[1024];
		  // Reads until the inflater reports end of data with a negative count; a zero count just
		  // loops again.
		  do { 
			  int count = zin.read(buffer);
			  if (count < 0) { 
				  break; 
			  } 
			  out.write(buffer, 0, count); 
		  } while(true); 
		  out.flush();

		  return new ByteArrayInputStream(out.toByteArray(),0,out.size());
	  } catch(IOException e) {
		  throw e;
	  } finally {
		  try{out.close();}catch(Exception ee){};
	  }
	}

	public String getCacheKey() {
		return cacheKey;
	}
	
	public byte[] getCacheObject(){
		return cacheObject;
	}
	
	/**
	 * Replaces whatever stream the response already held with the given bytes; the response comes
	 * from the last fetchMessage call.
	 */
	public void sendCachedData(byte[] data) {
		response.setInputStream(new ByteArrayInputStream(data));
	}
	
	/**
	 * Field order inside each case must match the client's write order exactly, and some fields
	 * exist only for newer clients, so a skipped or extra read shifts every later value. Unknown
	 * type codes consume nothing past the environment and type. An IOException is passed to
	 * cat.error and then rethrown unchanged.
	 */
	public void read(OZDataInputStream input) throws IOException {
		try {
			// The environment must be read first because the version checks below call
			// env.getCPYourVersion().
			env.read(input);
			setType(input.readInt());
			int nStreamLen = 0;
			switch (type) {
				case 120 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setItemDescription(input.readString());
					setCategoryId(input.readInt());
					// Clients at or above this version send the file gzip-compressed and get
					// readStream2; older clients send raw bytes, read by readStream.
					if(env.getCPYourVersion() >= 20060526) {
						nStreamLen = readStream2(input);
					} else {
						nStreamLen = readStream(input);
					}
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",item description;");
					serviceParameter.append(itemDescription);
					serviceParameter.append(",category id ;");
					serviceParameter.append(categoryId);
					serviceParameter.append(",item file;byte::");
					serviceParameter.append(nStreamLen);
					break;
	
				case 121 :
					setItemId(input.readInt());
					serviceParameter.append("item id;");
					serviceParameter.append(itemId);
					break;
	
				case 122 :
					setItemId(input.readInt());
					setCategoryId(input.readInt());
					// Older clients do not send the modified time, so for them the field is not
					// read and keeps whatever value it already had.
					if(env.getCPYourVersion() >= 20040715) {
						setModifiedTime(input.readLong());
					}
					serviceParameter.append("item id;");
					serviceParameter.append(itemId);
					break;
	
				case 141 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryId(input.readInt());
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category id ;");
					serviceParameter.append(categoryId);
					break;
	
				case 142 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					if(env.getCPYourVersion() >= 20040909) {
						setModifiedTime(input.readLong());
					}
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					break;
	
				case 145 :
					setItemId(input.readInt());
					setItemName(input.readString());
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item id;");
					serviceParameter.append(itemId);
					break;
	
				case 146 :
					setItemId(input.readInt());
					serviceParameter.append("item id;");
					serviceParameter.append(itemId);
					break;
	
				case 147 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					if(env.getCPYourVersion() >= 20040715) {
						setModifiedTime(input.readLong());
					}
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					break;
	
				case 162 :
					setItemId(input.readInt());
					nStreamLen = 0;
					if(env.getCPYourVersion() >= 20060526) {
						nStreamLen = readStream2(input);
					} else {
						nStreamLen = readStream(input);
					}
					serviceParameter.append("item id;");
					serviceParameter.append(itemId);
					serviceParameter.append(",item file;byte::");
					serviceParameter.append(nStreamLen);
					break;
	
				case 174 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					break;
	
				case 178 :
					setItemName(input.readString());
					setCategoryName(input.readString());
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					break;
	
				case 180 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",categoryName;");
					serviceParameter.append(categoryName);
					break;
	
				case 181 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					nStreamLen = 0;
					if(env.getCPYourVersion() >= 20060526) {
						nStreamLen = readStream2(input);
					} else {
						nStreamLen = readStream(input);
					}
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					serviceParameter.append(",item file;byte::");
					serviceParameter.append(nStreamLen);
					break;
	
				case 183 :
					setItemId(input.readInt());
					setItemDescription(input.readString());
					serviceParameter.append("item id;");
					serviceParameter.append(itemId);
					serviceParameter.append(",item description;");
					serviceParameter.append(itemDescription);
					break;
	
				case 186 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setItemDescription(input.readString());
					setCategoryName(input.readString());
					if(env.getCPYourVersion() >= 20060526) {
						nStreamLen = readStream2(input);
					} else {
						nStreamLen = readStream(input);
					}
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(",item description;");
					serviceParameter.append(itemDescription);
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					serviceParameter.append(",item file;byte::");
					serviceParameter.append(nStreamLen);
					break;

				case 187 :
					// For older clients this case reads nothing, leaving the array fields
					// untouched. Each array on the wire carries its own count.
					if ( env.getCPYourVersion() >= 20041025) {
						int nSize = 0;
						
						nSize = readSize(input);
						itemNames = readStrings(input, nSize);
						
						nSize = readSize(input);
						itemTypes = readInts(input, nSize);
						
						nSize = readSize(input);
						categoryNames = readStrings(input, nSize);
						
						// Group names are not sent in this layout and are set to an empty array.
						groupNames = new String[0];
					
						nSize = readSize(input);
						compressedItems = readBooleans(input, nSize);
						
						nSize = readSize(input);
						if(env.getCPYourVersion() >= 20040715) {
							modifiedTimes = readLongs(input, nSize);
						} else {
							modifiedTimes = new long[nSize];
						}
						
						serviceParameter.append("item names;");
						serviceParameter.append(itemNames.length);
						serviceParameter.append(",item types;");
						serviceParameter.append(itemTypes.length);
						serviceParameter.append(",category names ;");
						serviceParameter.append(categoryNames.length);
						serviceParameter.append(",compressed Items;");
						serviceParameter.append(compressedItems.length);
						
					}
					break;

				case 196 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					setCompressedItem(input.readBoolean());
					if(env.getCPYourVersion() >= 20040715) {
						setModifiedTime(input.readLong());
					}
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					serviceParameter.append(",compressed item ;");
					serviceParameter.append(compressedItem);
					break;

				// The braces scope nSize to this case; the item id list is followed by a user id
				// and a category id.
				case 300 :
				{
					int nSize = readSize(input);
					itemIds = readInts(input, nSize);
					
					setUserId(input.readInt());
					setCategoryId(input.readInt());
					serviceParameter.append("item ids;");
					serviceParameter.append(itemIds.length);
					serviceParameter.append(",user id ;");
					serviceParameter.append(userId);
				}
				break;
	
				case 301 :
				{
					setCategoryId(input.readInt());
					setItemId(input.readInt());
					serviceParameter.append("item id;");
					serviceParameter.append(itemId);
					serviceParameter.append(",category id ;");
					serviceParameter.append(categoryId);
				}
				break;
	
				// Types 309 and 310 share one layout: item id, then user id.
				case 309 :
				case 310 :
				{
					setItemId(input.readInt());
					setUserId(input.readInt());
					serviceParameter.append("item id;");
					serviceParameter.append(itemId);
					serviceParameter.append(",user id ;");
					serviceParameter.append(userId);
				}
				break;
					
				case 400 :
					if ( env.getCPYourVersion() >= 20041026) {
						int nSize = 0;
						
						nSize = readSize(input);
						itemNames = readStrings(input, nSize);
						
						nSize = readSize(input);
						itemTypes = readInts(input, nSize);
						
						nSize = readSize(input);
						categoryNames = readStrings(input, nSize);
						
						nSize = readSize(input);
						modifiedTimes = readLongs(input, nSize);
						
						serviceParameter.append("item names;");
						serviceParameter.append(itemNames.length);
						serviceParameter.append(",item types;");
						serviceParameter.append(itemTypes.length);
						serviceParameter.append(",category names ;");
						serviceParameter.append(categoryNames.length);
					}
					break;
					
				// Layout: names, types, categories, compressed flags, modified times, local cache
				// keys, then the interleaved local cache lengths and times. No version gate
				// applies here, unlike cases 187 and 400.
				case 401 :
					{
						int nSize = 0;
						
						nSize = readSize(input);
						itemNames = readStrings(input, nSize);
						
						nSize = readSize(input);
						itemTypes = readInts(input, nSize);
						
						nSize = readSize(input);
						categoryNames = readStrings(input, nSize);
						
						groupNames = new String[0];
					
						nSize = readSize(input);
						compressedItems = readBooleans(input, nSize);
						
						nSize = readSize(input);
						modifiedTimes = readLongs(input, nSize);
						
						nSize = readSize(input);
						strLoaclCacheKeys = readStrings(input, nSize);
						
						// Fills nLoaclCacheLengths and LoaclCacheModifiedTimes, which fetchMessage
						// indexes in step with itemNames.
						readLocalCacheStates(input);
						
						serviceParameter.append("item names;");
						serviceParameter.append(itemNames.length);
						serviceParameter.append(",item types;");
						serviceParameter.append(itemTypes.length);
						serviceParameter.append(",category names ;");
						serviceParameter.append(categoryNames.length);
						serviceParameter.append(",compressed Items;");
						serviceParameter.append(compressedItems.length);
						
					}
					break;
				
				// Same layout as 401 but without the compressed flags array.
				case 402 :
					{
						int nSize = 0;
						
						nSize = readSize(input);
						itemNames = readStrings(input, nSize);
						
						nSize = readSize(input);
						itemTypes = readInts(input, nSize);
						
						nSize = readSize(input);
						categoryNames = readStrings(input, nSize);
						
						nSize = readSize(input);
						modifiedTimes = readLongs(input, nSize);
						
						nSize = readSize(input);
						strLoaclCacheKeys = readStrings(input, nSize);
						
						readLocalCacheStates(input);
						
						serviceParameter.append("item names;");
						serviceParameter.append(itemNames.length);
						serviceParameter.append(",item types;");
						serviceParameter.append(itemTypes.length);
						serviceParameter.append(",category names ;");
						serviceParameter.append(categoryNames.length);
					}
					break;
				
				// A single item, with compressed flag, modified time, cache key and the client's
				// cache length and time, all read without any version gate.
				case 403 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					setCompressedItem(input.readBoolean());
					setModifiedTime(input.readLong());
					setLoaclCacheKey(input.readString());
					nLoaclCacheLength = input.readInt();
					LoaclCacheModifiedTime = input.readLong();
					
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					serviceParameter.append(",compressed item ;");
					serviceParameter.append(compressedItem);
					break;

				// 404 and 405 share the 403 layout minus the compressed flag.
				case 404 :
				case 405 :
					setItemName(input.readString());
					setItemType(input.readInt());
					setCategoryName(input.readString());
					setModifiedTime(input.readLong());
					setLoaclCacheKey(input.readString());
					nLoaclCacheLength = input.readInt();
					LoaclCacheModifiedTime = input.readLong();
					
					serviceParameter.append("item name;");
					serviceParameter.append(itemName);
					serviceParameter.append(",item type;");
					serviceParameter.append(itemType);
					serviceParameter.append(",category name ;");
					serviceParameter.append(categoryName);
					break;

				// This type always reads its payload raw through readStream, whatever the client
				// version.
				case 19061906 :
					setCategoryName(input.readString());
					nStreamLen = readStream(input);
					serviceParameter.append("categroy Name;");
					serviceParameter.append(getCategoryName());
					break;
					
				// The switch has no error for an unknown type; fetchMessage later sends a response
				// carrying only type and environment.
				default :
					break;
			}
		} catch (IOException ex) {
			// Logs the read failure and rethrows it as is, so the caller sees the original
			// IOException.
			cat.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}
	
	/**
	 * Wraps the stream in an OZCommonFileHeader for the given format and returns the stream
	 * FetchHeader yields. Any exception becomes an OZCPException whose text includes the format
	 * and the original message.
	 */
	private InputStream fetchFileHeader(InputStream input, String format) throws OZCPException {
		try {
			OZCommonFileHeader header = new OZCommonFileHeader(format);
			return header.FetchHeader(input);
		}catch(Exception e) {
			throw new OZCPException("Error occured during file header fatching " + format + " :: " + e.getMessage());
		}
	}

	/**
	 * Requires read() to have filled the fields first. Each type code builds its adapter call from
	 * those fields, copies results into a fresh response, and writes it to output only if nothing
	 * threw.
	 */
	public void fetchMessage(
				OZDataOutputStream output, 
				HttpServlet servlet, 
				HttpServletRequest req) throws OZCPException{
				
		try {
			cat.debug("Reading Message is successfully completed");
			
			// When USL is on and both names are set, an item that has a non-empty server USL may
			// only be served through a USL request; otherwise the call fails before any response
			// is built.
			if(ResourceManager.getInstance().getUSLManager().isUseUSL() 
				&& (getItemName() != null) && (getCategoryName() != null)) {
				
				String src_name = ResourceManager.getInstance().getUSLManager().getServerUSL(getItemName(), getCategoryName());
				if((src_name != null) && !src_name.equals("") &&  !isUSLRequest()) {
					throw new OZCPException(
						11101003, 
						"Security violation: category [" + getCategoryName() + "] " + 
						"and item [" + getItemName() + "]" + 
						" has been enabled USL. " + 
						"But Client does not do USL enabled request."
					);
				}
			}

			// A fresh response per call; type, environment and the compressed flag are copied in
			// before the switch so every branch sends them.
			response = new OZRepositoryResponseItem();
			cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(getType()) + "]");
			response.setType(getType());
			translateEnv(response.getEnvironment());
			response.setCompressedItem( compressedItem );
			
			OZRepositoryAdapterManager ozrepositoryadaptermanager = OZRepositoryAdapterFactory.getInstance(); 									
			
			// One-element arrays serve as out-parameters that the adapter fills with a result code
			// and message; batch cases replace them with arrays sized to the item count.
			int[] nResult = new int[1];
			String[] strMessage = new String[1];
						
			int nSize = 0;
			
			InputStream input = null;

			boolean[] loadCompressItem = null;
			boolean[] forceLoad = null;
						
			switch (getType()) {
				// Creates one item through the batch API with one-element arrays; an empty
				// returned id marks failure. A good id is registered through OZCompatiblizer to
				// get the int id sent back.
				case 120 :
				{
					String[] newItemIDs = ozrepositoryadaptermanager.createItems(sID, new String[]{getItemName()} , new String[]{getItemDescription()},new String[]{OZCompatiblizer.getCategoryID(getCategoryId())},new InputStream[]{getInputStream()},"", nResult, strMessage);
					if(StringUtil.isEmpty(newItemIDs[0]))
						throw new OZRepositoryException(nResult[0], strMessage[0]);
						
					response.setItemId(OZCompatiblizer.registerItemID(newItemIDs[0]));
				}
				break;
	
				// 121 and 301 delete the item mapped from the int id; a false first result raises
				// the adapter's code and message.
				case 121 :
				case 301 :
					if (!ozrepositoryadaptermanager.getOZRepositoryItem().deleteItem(sID, new String[]{OZCompatiblizer.getItemID(getItemId())} , new boolean[]{true},  "", nResult, strMessage)[0]) {
						throw new OZRepositoryException(nResult[0], strMessage[0]);
					}
					break;
	
				// The modified time is passed in a one-element array and read back after the call,
				// so whatever value the adapter leaves there is what the client receives. A null
				// stream only counts as an error when a message was set.
				case 122 :
					modifiedTimes = new long[1];
					modifiedTimes[0] = getModifiedTime();
					input = ozrepositoryadaptermanager.getItems(sID, new String[]{OZCompatiblizer.getItemID(getItemId())} , new boolean[]{false},  new boolean[]{false},modifiedTimes, nResult, strMessage)[0];
					response.setInputStream(input);
					if(null == response.getInputStream() && strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
					
					response.setModifiedTime(modifiedTimes[0]);
					cat.info("GetItem[N]: " + OZCompatiblizer.getItemID(getItemId()));
					break;

				// Only registers the joined category and item path as an id; the repository itself
				// is not queried.
				case 141 :
					response.setItemId(OZCompatiblizer.registerItemID(PathUtils.join(OZCompatiblizer.getCategoryID(getCategoryId()), getItemName())));
					break;
	
				// The compressed flag passed to the adapter depends on the client version, and
				// force load is set to true.
				case 142 :
					modifiedTimes = new long[1];
					modifiedTimes[0] = getModifiedTime();					
					input = ozrepositoryadaptermanager.getItems(sID, new String[]{PathUtils.join(getCategoryName(), getItemName())} , new boolean[]{env.getCPYourVersion() >= 20040630},  new boolean[]{true}, modifiedTimes, nResult, strMessage)[0];
					response.setInputStream(input);
					if(null == response.getInputStream() && strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);

					response.setModifiedTime(modifiedTimes[0]);
					cat.info("GetODI: " + PathUtils.join(getCategoryName(), getItemName()));
					break;
	
				// Renames the item, then records the value modifyItemName returns against the old
				// id so later int lookups still resolve.
				case 145 :
				{
					String itemID = OZCompatiblizer.getItemID(getItemId());
					OZCompatiblizer.updateItemID(itemID, ozrepositoryadaptermanager.getOZRepositoryItem().modifyItemName(sID, itemID, getItemName(), ""));
				}
				break;

				// Sends back the path the int id maps to, without calling the adapter.
				case 146 :
					response.setItemPath(OZCompatiblizer.getItemID(getItemId()));
					break;
	
				case 147 :
				{
					long[] lmodifiedTime = new long[1];
					lmodifiedTime[0] = getModifiedTime();
					input = ozrepositoryadaptermanager.getItems(sID, new String[]{PathUtils.join(getCategoryName(), getItemName())} , new boolean[]{false},  new boolean[]{false}, lmodifiedTime, nResult, strMessage)[0];
					response.setInputStream(input);
					if(null == response.getInputStream() && strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
						
					response.setModifiedTime(lmodifiedTime[0]);
					cat.debug("GetItem[D]: " + PathUtils.join(getCategoryName(), getItemName()));
				}
				break;

				// Check-in failure is detected only by a non-null message, since this call returns
				// no stream.
				case 162 :
					ozrepositoryadaptermanager.getOZRepositoryItem().checkInItem(sID, new String[]{OZCompatiblizer.getItemID(getItemId())} , new InputStream[]{getInputStream()}, "", new boolean[]{false},  nResult, strMessage);
					if(strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
					break;
	
				// Answers whether the joined path exists in its category; nothing is read or
				// written.
				case 174 :
					response.setHasItem(ozrepositoryadaptermanager.getOZRepositoryCategory().hasTheItemInCategory(sID, PathUtils.join(getCategoryName(), getItemName())));
					break;

				// The raw item stream goes through fetchFileHeader with the "OZR" format before
				// OdiListLoader parses it into the ODI list.
				case 178 :
				{
					input = fetchFileHeader(ozrepositoryadaptermanager.getItem(sID, PathUtils.join(getCategoryName(), getItemName())), "OZR");
					
					OdiList odiList = new OdiListLoader(getCategoryName(), getItemName()).loadReport(input, true);
					response.setODIList(odiList.getItems());
				}
				break;

				// Same as 141, but the path is built from the category name instead of a mapped
				// category id.
				case 180 :
					response.setItemId(OZCompatiblizer.registerItemID(PathUtils.join(getCategoryName(), getItemName())));
					break;
	
				case 181 :
					ozrepositoryadaptermanager.getOZRepositoryItem().checkInItem(sID, new String[]{PathUtils.join(getCategoryName(), getItemName())} , new InputStream[]{getInputStream()}, "", new boolean[]{false}, nResult, strMessage);
					if(strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
					break;

				case 183 :
					ozrepositoryadaptermanager.getOZRepositoryItem().modifyItemDesc(sID, OZCompatiblizer.getItemID(getItemId()), getItemDescription());
					break;
	
				case 186 :
				{
					String[] newIDs = ozrepositoryadaptermanager.createItems(sID, new String[]{getItemName()} , new String[]{getItemDescription()},new String[]{getCategoryName()},new InputStream[]{getInputStream()},"", nResult, strMessage);
					if(StringUtil.isEmpty(newIDs[0]))
						throw new OZRepositoryException(nResult[0], strMessage[0]);
						
					response.setItemId(OZCompatiblizer.registerItemID(newIDs[0]));
				}
				break;	
				
				// The item count comes from compressedItems, so itemNames and categoryNames must
				// be at least that long. The compressed flags and modified-time arrays are both
				// passed to the adapter and then sent, so any values it writes into them reach the
				// client.
				case 187 :
					if ( env.getCPYourVersion() >= 20041025) {
						nSize = compressedItems.length;
						loadCompressItem = new boolean[nSize];
						String[] itemPaths = new String[nSize];
						forceLoad = new boolean[nSize];
						nResult = new int[nSize];
						strMessage = new String[nSize];
						
						for(int i=0;i<nSize;i++) {
							loadCompressItem[i] = compressedItems[i];
							forceLoad[i] = false;
							itemPaths[i] = PathUtils.join(getCategoryNames()[i], getItemNames()[i]);
						}
						
						InputStream[] inarrays = ozrepositoryadaptermanager.getItems(sID, itemPaths , loadCompressItem,  forceLoad, getModifiedTimes(), nResult, strMessage);
						
						response.setInputStreams(inarrays);
						response.setCompressedItems(loadCompressItem);
						response.setModifiedTimes(getModifiedTimes());
						// The first item that has no stream but does have a message aborts the
						// whole batch, and nothing is written.
						for (int i=0; i < nSize; i++) {
							if (((null == response.getInputStreams()[i]) && (strMessage[i] != null))) {
								throw new OZRepositoryException(nResult[i], strMessage[i]);
							}
							cat.info("GetItem[" + i + "]: " + itemPaths[i]);
						}
					}
					break;

				case 196 :
				{
					long[] lmodifiedTime = new long[1];
					lmodifiedTime[0] = getModifiedTime();
					boolean[] loadIT = new boolean[1];
					loadIT[0] = getCompressedItem();
					
					input = ozrepositoryadaptermanager.getItems(sID, new String[]{PathUtils.join(getCategoryName(), getItemName())} , loadIT,  new boolean[]{false}, lmodifiedTime, nResult, strMessage)[0];
					response.setInputStream(input);
					if(null == response.getInputStream() && strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
						
					response.setCompressedItem(loadIT[0]);
					response.setModifiedTime(lmodifiedTime[0]);
				}
				break;

				// These types are decoded by read() but always rejected here.
				case 300 :
				case 309 :
				case 310 :
					throw new OZRepositoryException(10611001, "Not supported.");
	
				// Every item is requested compressed and force-loaded, and the streams and
				// modified times are sent as the adapter returns them.
				case 400 :
					if ( env.getCPYourVersion() >= 20041026) {
						nSize = getItemNames().length;
						String[] itemPaths = new String[nSize];	
						loadCompressItem = new boolean[nSize];
						forceLoad = new boolean[nSize];
						nResult = new int[nSize];
						strMessage = new String[nSize];
						
						for(int i=0;i<nSize;i++) {
							itemPaths[i] = PathUtils.join(getCategoryNames()[i], getItemNames()[i]);
							loadCompressItem[i] = true;
							forceLoad[i] = true;
						}
						InputStream[] inarrays = ozrepositoryadaptermanager.getItems(sID, itemPaths , loadCompressItem,  forceLoad, getModifiedTimes(), nResult, strMessage);
						response.setInputStreams(inarrays);
						response.setModifiedTimes(getModifiedTimes());
						
						for (int i=0; i < nSize; i++) {
							cat.info("GetODI[" + i + "]: " + itemPaths[i]);
						}
					}
					break;

				// Example for item 0 with a cache length of 500 and a cached time of 7000:
				// modifiedTimes[0] is set to 0 before the call; if the array holds 7000 after it,
				// the 500 is kept so the client may reuse its copy, and any other value sets the
				// length to 0.
				case 401 :
				{
					nSize = getItemNames().length;
					String[] itemPaths = new String[nSize];
					loadCompressItem = new boolean[nSize];
					forceLoad = new boolean[nSize];
					nResult = new int[nSize];
					strMessage = new String[nSize];
					
					for(int i=0;i<nSize;i++) {
						// ignore the client's modified time when it holds a local cache copy
						if(nLoaclCacheLengths[i] != 0) {
							modifiedTimes[i] = 0;
						}
						itemPaths[i] = PathUtils.join(getCategoryNames()[i], getItemNames()[i]);
						loadCompressItem[i] = compressedItems[i];
						forceLoad[i] = false;
					}
					
					InputStream[] inarrays = ozrepositoryadaptermanager.getItems(sID, itemPaths , loadCompressItem,  forceLoad, getModifiedTimes(), nResult, strMessage);
					response.setInputStreams(inarrays);
					response.setCompressedItems(loadCompressItem);
					response.setModifiedTimes(getModifiedTimes());
					response.setLoaclCacheKeys(getLoaclCacheKeys());
					for (int i=0; i < nSize; i++) {
						// the client's cached copy is outdated
						if((nLoaclCacheLengths[i] != 0) && (modifiedTimes[i] != LoaclCacheModifiedTimes[i])) {
							nLoaclCacheLengths[i] = 0;
						}
						cat.info("GetItem[" + i + "]: " + itemPaths[i]);
					}
					response.setLoaclCacheLengths(nLoaclCacheLengths);
				}
				break;

				// Like 401 but sized by categoryNames and with force load on; a failed item aborts
				// the batch before any cache length is sent.
				case 402 :
				{
					nSize = getCategoryNames().length;
					String[] itemPaths = new String[nSize];
					forceLoad = new boolean[nSize];
					nResult = new int[nSize];
					strMessage = new String[nSize];
					
					for(int i=0;i<nSize;i++) {
						itemPaths[i] = PathUtils.join(getCategoryNames()[i], getItemNames()[i]);
						forceLoad[i] = true;
						// ignore the client's modified time when it holds a local cache copy
						if(nLoaclCacheLengths[i] != 0) {
							modifiedTimes[i] = 0;
						}
					}
					
					InputStream[] inarrays = ozrepositoryadaptermanager.getItems(sID, itemPaths , loadCompressItem,  forceLoad, getModifiedTimes(), nResult, strMessage);
					response.setInputStreams(inarrays);
					response.setModifiedTimes(getModifiedTimes());
					response.setLoaclCacheKeys(getLoaclCacheKeys());
					for (int i=0; i < nSize; i++) {
						if (((null == response.getInputStreams()[i]) && (strMessage[i] != null))) {
							throw new OZRepositoryException(nResult[i], strMessage[i]);
						}
						// the client's cached copy is outdated
						if((nLoaclCacheLengths[i] != 0) && (modifiedTimes[i] != LoaclCacheModifiedTimes[i])) {
							nLoaclCacheLengths[i] = 0;
						}
					}
					response.setLoaclCacheLengths(nLoaclCacheLengths);
					for (int i=0; i < nSize; i++) {
						cat.info("GetODI[" + i + "]: " + itemPaths[i]);
					}
				}
				break;
				
				// Sends 0 as the modified time when the client holds a cached copy. Afterwards the
				// cache length is kept only if the returned time equals the client's cached time.
				// For example, a length of 800 and a cached time of 5000 stay 800 only when
				// lmodifiedTime[0] comes back as 5000.
				case 403 :
				{
					long[] lmodifiedTime = null;
					if(nLoaclCacheLength == 0) {
						lmodifiedTime = new long[1];
						lmodifiedTime[0] = getModifiedTime();
					} else {
						lmodifiedTime = new long[1];
						lmodifiedTime[0] = 0;
					}
					boolean[] loadIT = new boolean[1];
					loadIT[0] = getCompressedItem();
					
					input = ozrepositoryadaptermanager.getItems(sID, new String[]{PathUtils.join(getCategoryName(), getItemName())} , loadIT,  new boolean[]{false}, lmodifiedTime, nResult, strMessage)[0];
					response.setInputStream(input);
					if(null == response.getInputStream() && strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
						
					response.setCompressedItem(loadIT[0]);
					response.setModifiedTime(lmodifiedTime[0]);
					
					response.setLoaclCacheKey(getLoaclCacheKey());
					response.setLoaclCacheLength(nLoaclCacheLength);
					// Overrides the length set just above, telling the client its cached copy no
					// longer matches.
					if((nLoaclCacheLength != 0) && (lmodifiedTime[0] != LoaclCacheModifiedTime)) {
						response.setLoaclCacheLength(0);
					}
				}
				break;
				
				// Same cache handshake as 403, but always asks for the uncompressed form.
				case 404 :
				{
					long[] lmodifiedTime = null;
					if(nLoaclCacheLength == 0) {
						lmodifiedTime = new long[1];
						lmodifiedTime[0] = getModifiedTime();
					} else {
						lmodifiedTime = new long[1];
						lmodifiedTime[0] = 0;
					}
					
					input = ozrepositoryadaptermanager.getItems(sID, new String[]{PathUtils.join(getCategoryName(), getItemName())} , new boolean[]{false},  new boolean[]{false}, lmodifiedTime, nResult, strMessage)[0];
					response.setInputStream(input);
					if(null == response.getInputStream() && strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
						
					response.setModifiedTime(lmodifiedTime[0]);
					
					response.setLoaclCacheKey(getLoaclCacheKey());
					response.setLoaclCacheLength(nLoaclCacheLength);
					if((nLoaclCacheLength != 0) && (lmodifiedTime[0] != LoaclCacheModifiedTime)) {
						response.setLoaclCacheLength(0);
					}
					cat.debug("GetItem[D]: " + PathUtils.join(getCategoryName(), getItemName()));
				}
				break;
				
				// Same handshake, but it reuses the modifiedTimes field and asks for a compressed,
				// force-loaded result.
				case 405 :
					if(nLoaclCacheLength == 0) {
						modifiedTimes = new long[1];
						modifiedTimes[0] = getModifiedTime();
					} else {
						modifiedTimes = new long[1];
						modifiedTimes[0] = 0;
					}
					
					input = ozrepositoryadaptermanager.getItems(sID, new String[]{PathUtils.join(getCategoryName(), getItemName())} , new boolean[]{true},  new boolean[]{true}, modifiedTimes, nResult, strMessage)[0];
					response.setInputStream(input);
					if(null == response.getInputStream() && strMessage[0] != null)
						throw new OZRepositoryException(nResult[0], strMessage[0]);
						
					response.setModifiedTime(modifiedTimes[0]);
					
					response.setLoaclCacheKey(getLoaclCacheKey());
					response.setLoaclCacheLength(nLoaclCacheLength);
					if((nLoaclCacheLength != 0) && (modifiedTimes[0] != LoaclCacheModifiedTime)) {
						response.setLoaclCacheLength(0);
					}
					cat.info("GetODI: " + PathUtils.join(getCategoryName(), getItemName()));
					break;
	
				// Passes the raw payload stored by read() to upLoadZipItem for the named category.
				case 19061906 :
					ozrepositoryadaptermanager.upLoadZipItem(sID, getCategoryName(), getInputStream());
					break;
				
				// Unknown types fall through to writing a response that carries only type,
				// environment and the compressed flag.
				default :
					break;	
			}
		
			// Reached only when no branch threw, so a failed request never produces a partial
			// response.
			response.write( output );
			
		}catch(OZRepositoryException re){
			// Repository and bind errors keep their own codes, IO errors map to a fixed code, and
			// resource manager errors pass on only their message.
			cat.error("Exception occured during fetching", re); 
			throw new OZCPException( re.getErrorCode(), re.getMessage());
		}catch(ResourceManagerException serverExp){
			cat.error("Exception occured during fetching", serverExp);
			throw new OZCPException(serverExp.getMessage());
		}catch(IOException re){
			cat.error("Exception occured during fetching", re); 
			throw new OZCPException(10901000, re.getMessage());
		} catch (OZBindException ex) {
			cat.error("Exception occured during fetching", ex);
			throw new OZCPException(ex.getErrorCode( ), ex.getMessage( ));
		}
		finally {
			// Runs on success and on failure alike, clearing the binding state stored under the
			// current cache key.
			deleteCacheBindingState(getCacheKey());
		}
	}
}
