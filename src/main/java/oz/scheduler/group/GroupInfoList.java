/*
 * Keeps an ordered Vector of GroupInfo and serializes it as an int count followed by each entry's
 * attribute-list form, so read expects exactly the layout write produces.
 */
package oz.scheduler.group;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class GroupInfoList {
	private Vector	entries	= new Vector();

	public void addEntry(GroupInfo entry) {
		entries.add(entry);
	}

	/**
	 * Indexes follow insertion order, and Vector.elementAt throws ArrayIndexOutOfBoundsException
	 * outside 0 to getSize()-1.
	 */
	public GroupInfo getEntry(int idx){
	    return (GroupInfo) entries.elementAt(idx);
	}
	
	public int getSize(){
		return entries.size();
	}

	public void read(OZDataInputStream in) throws IOException {

		// Starts from a fresh Vector, so entries held before the read are dropped rather than
		// appended to.
		entries = new Vector();
		int size = in.readInt();
		GroupInfo entry = null;
		for (int i = 0; i < size; i++) {
			entry = new GroupInfo();
			entry.read(in);
			addEntry(entry);
		}
	}

	public void write(OZDataOutputStream out) throws IOException {

		out.writeInt(getSize());
		GroupInfo entry = null;
		for (int i = 0; i < getSize(); i++) {
			// each entry is written through a copy
			entry = new GroupInfo(getEntry(i));
			entry.write(out);
		}
	}
}
