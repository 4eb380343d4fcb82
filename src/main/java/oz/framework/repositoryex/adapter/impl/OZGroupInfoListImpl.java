/*
 * An ordered, Vector-backed list of group entries whose stream form is an int count followed by
 * that many OZGroupInfoImpl records. Entries from another IOZGroupInfoList are shared as
 * references, while each GroupList entry is wrapped in a new OZGroupInfoImpl.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.GroupList;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;

public class OZGroupInfoListImpl implements IOZGroupInfoList, IOZCPable {

	public OZGroupInfoListImpl() {
	}
	
	public OZGroupInfoListImpl(IOZGroupInfoList grpInfosi) {
		for( int i=0; i<grpInfosi.getSize(); i++){
			vec.add(grpInfosi.getGroupInfo(i));			
		}
	}
	
	public OZGroupInfoListImpl(GroupList grpListi) {
		for( int i=0; i<grpListi.count; i++){
			vec.add(new OZGroupInfoImpl(grpListi.getGroup(i)));			
		}
	}
	
	public void addGroupInfo( IOZGroupInfo grpInfo ) {
		vec.add(grpInfo);
	}

	public IOZGroupInfo getGroupInfo( int idx ) {
		return (IOZGroupInfo) vec.elementAt(idx);
	}

	public int getSize() {
		return vec.size();
	}

	public IOZGroupInfo[] getGroupInfos() {
		IOZGroupInfo[] results = new IOZGroupInfo[getSize()];
		vec.copyInto(results);
		return results;
	}
	
	private Vector vec = new Vector();
	
	/**
	 * Replaces the current contents, then reads exactly the number of records given by the count
	 * that precedes them.
	 */
	public void read( OZDataInputStream ois ) throws IOException {
		vec = new Vector();
		IOZCPable obj = null;
		for(int i=0, s=ois.readInt(); i<s; i++){
			obj = new OZGroupInfoImpl();
			obj.read(ois);
			addGroupInfo((IOZGroupInfo)obj);
		}
	}
	
	public void write( OZDataOutputStream oos ) throws IOException {
		oos.writeInt(getSize());
		IOZCPable obj = null;
		for( int i=0; i<getSize(); i++) {
			// Each entry is copied into OZGroupInfoImpl so that all implementations share one
			// record layout; that copy keeps the entry's admin map by reference.
			obj = new OZGroupInfoImpl(getGroupInfo(i));
			obj.write(oos);
		}
	}

}
