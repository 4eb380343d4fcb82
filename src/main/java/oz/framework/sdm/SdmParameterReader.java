package oz.framework.sdm;

import com.ralreto.util.OZSemaphore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import oz.dm.Parameter;
import oz.dm.VersionInfo;
import oz.framework.cp.io.OZDataInputStream;

/**
 * Reads the parameter values stored at the end of an SDM file; every section before them is read
 * only to move the stream past it.
 */
public class SdmParameterReader {

	/**
	 * Returns one Parameter per top-level string and number key, in file order, with an empty
	 * value where the stored null flag is true. Any I/O failure becomes SdmException 15001003.
	 */
	public synchronized Parameter[] loadParameters(String home, String name)
			throws SdmException {

		// Normalising to a leading slash makes "a.sdm" and "/a.sdm" share one semaphore and one
		// path under home.
		if (!name.startsWith("/"))
			name = "/" + name;

		// The semaphore is keyed by file name, so readers of different files do not block each
		// other; the method lock still serialises calls on this instance.
		OZSemaphore semaphore = OZSemaphore.getInstance(name);

		semaphore.acquire();
		
		String path = home + name;
		OZDataInputStream dis = null;

		try {

			// Only top-level key names are collected; keys of deeper levels are skipped.
			Vector keyNames = new Vector();
			Parameter[] params = null;

			dis = new OZDataInputStream(new BufferedInputStream(new FileInputStream(path)));
			
			// read file header
			readHeader(dis); 

			// read level count
			int level = dis.readInt(); 

			// read size of unit in each level
			int[] size = new int[level]; 
			// size[i] keeps only the value from the last index entry of level i, and
			// skipIndexEntries uses it for every entry of that level.
			int[] units = new int[level];

			// read parameter header
			dis.readUTF2();  // group			
			dis.readUTF2();  // type
			dis.readUTF2();  // language

			// read string key list
			int strKeySize = dis.readInt();
			String strValue = "";
			for (int n = 0; n < strKeySize; n++) { 
				int attrType = dis.readInt();
				int strCount = dis.readInt();
				strValue = dis.readUTF2();
				keyNames.add(strValue);
				boolean autonum = dis.readBoolean();
				// Type 2 keys carry an extra string that must be consumed to stay aligned.
				if (attrType == 2) {
					strValue = dis.readUTF2();
				}
			}

			// read number key list
			int numKeySize = dis.readInt(); 
			for (int n = 0; n < numKeySize; n++) { 
				int attrType = dis.readInt();
				int numCount = dis.readInt();
				strValue = dis.readUTF2();
				keyNames.add(strValue);
				boolean autonum = dis.readBoolean();
				if (attrType == 2) {
					strValue = dis.readUTF2();
				}
			}

			// read top level index
			units[0] = dis.readInt(); 
			for (int n = 0; n < units[0]; n++) { 
				int docID = dis.readInt();
				size[0] = dis.readInt();
				strValue = dis.readUTF2(); 
			}

			// read other level index
			for (int i = 1; i < level; i++) { 

				// read parameter header
				dis.readUTF2();
				dis.readUTF2();
				dis.readUTF2();

				// read string key list
				strKeySize = dis.readInt();
				for (int n = 0; n < strKeySize; n++) {
					int attrType = dis.readInt();
					int strCount = dis.readInt();
					strValue = dis.readUTF2();
					boolean autonum = dis.readBoolean();
					if (attrType == 2) {
						strValue = dis.readUTF2();
					}
				}

				// read number key list
				numKeySize = dis.readInt();
				for (int n = 0; n < numKeySize; n++) {
					int attrType = dis.readInt();
					int numCount = dis.readInt();
					strValue = dis.readUTF2();
					boolean autonum = dis.readBoolean();
					if (attrType == 2) {
						strValue = dis.readUTF2();
					}
				}

				// index key
				units[i] = dis.readInt();
				for (int n = 0; n < units[i]; n++) { 
					int docID = dis.readInt();
					size[i] = dis.readInt();
					strValue = dis.readUTF2();
				}
			}
			
			// read metadata	
			int recSize = dis.readInt();
			
			// skip an index entry.
			skipIndexEntries(dis, level, units, size);
			
			// Values follow the index in the same order as the keys, so keyNames order must match how
			// they were written: string keys first, then number keys.
			params = new Parameter[keyNames.size()];
			for (int i=0; i < params.length; i++) {
				String key =  (String) keyNames.elementAt(i);
				String val  = "";
				// A true flag means there is no stored value and no string follows it.
				if (!dis.readBoolean()){
					val = dis.readUTF2();             
				} 
				params[i] = new Parameter(key, val);  
			}

			return params;
		}
		catch (IOException ex) {
			throw new SdmException(15001003, ex.getMessage());
		}
		finally {
			// The semaphore is released before the stream closes; close errors are ignored so they
			// cannot hide the result or the original exception.
			semaphore.release();

			if (dis != null) try {dis.close();} catch (Exception ex) {}
		}
	}
	
	/**
	 * Only VersionInfo.STREAMING files are accepted; the other header fields are read and
	 * discarded.
	 */
	private void readHeader(OZDataInputStream dis) throws IOException, SdmException 
	{
		// read sdm version info
		dis.readUTF2();

		int version = dis.readInt();
		if (version != VersionInfo.STREAMING) {
			throw new SdmException(15001003, "unknown SDM file format.");
		}
		dis.readUTF2(); // encoding info
		dis.readInt();  //size of index header
	}
	
	/**
	 * Skips level × units[i] × size[i] pairs of ints. For example, level 1, 3 units and size 2
	 * skip 6 pairs, which is 48 bytes.
	 */
	private void skipIndexEntries(OZDataInputStream dis, 
			int level, int[] units, int[] size) throws IOException 
	{	
		for(int i = 0; i < level; i++) {
			for(int j = 0; j < units[i]; j++) {
				for(int k = 0; k < size[i]; k++) {
					dis.readInt();  //file offset
					dis.readInt();  //doc offset
				}
			}
		}
	}
	
}
