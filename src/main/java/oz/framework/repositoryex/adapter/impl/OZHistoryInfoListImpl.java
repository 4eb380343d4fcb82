/*
 * An ordered, Vector-backed list of history records whose stream form is an int count followed by
 * that many OZHistoryInfoImpl records. Entries from another IOZHistoryInfoList are shared as
 * references, while each HistoryList entry is converted through OZHistoryInfoImpl's HistoryData
 * constructor.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.HistoryList;
import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZHistoryInfoList;

/**
 * This is Adapter Implementation Class of IOZHistoryInfoList interface.
 * 
 * @see IOZHistoryInfoList
 */
public class OZHistoryInfoListImpl implements IOZHistoryInfoList, IOZCPable {

	public OZHistoryInfoListImpl(){
		
	}
	
	public OZHistoryInfoListImpl(IOZHistoryInfoList historyInfosi) {
		for( int i=0; i<historyInfosi.getSize(); i++){
			vec.add(historyInfosi.getHistoryInfo(i));			
		}
	}
	
	public OZHistoryInfoListImpl(HistoryList historyListi) {
		for( int i=0; i<historyListi.count; i++){
			vec.add(new OZHistoryInfoImpl(historyListi.getHistory(i)));			
		}
	}
	
	public void addHistoryInfo( IOZHistoryInfo historyInfo ) {
		vec.add(historyInfo);
	}

	/**
	 * The index must run from 0 to getSize()-1; otherwise elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public IOZHistoryInfo getHistoryInfo( int idx ) {
		return (IOZHistoryInfo) vec.elementAt(idx);
	}

	public int getSize() {
		return vec.size();
	}

	public IOZHistoryInfo[] getHistoryInfos() {
		IOZHistoryInfo[] results = new IOZHistoryInfo[getSize()];
		vec.copyInto(results);
		return results;
	}
	
	private Vector vec = new Vector();
	
	/**
	 * Starts from a fresh Vector so the stream's contents replace any earlier entries; a count of
	 * 0 yields an empty list.
	 */
	public void read( OZDataInputStream ois ) throws IOException {
		vec = new Vector();
		IOZCPable obj = null;
		for(int i=0, s=ois.readInt(); i<s; i++){
			obj = new OZHistoryInfoImpl();
			obj.read(ois);
			addHistoryInfo((IOZHistoryInfo)obj);
		}
	}
	
	public void write( OZDataOutputStream oos ) throws IOException {
		oos.writeInt(getSize());
		IOZCPable obj = null;
		for( int i=0; i<getSize(); i++) {
			// Copying into OZHistoryInfoImpl fixes the record layout but drops the item and
			// comment paths, which that class never writes.
			obj = new OZHistoryInfoImpl(getHistoryInfo(i));
			obj.write(oos);
		}
	}

}
