/*
 * An ordered list of category entries backed by a Vector, whose stream form is an int count
 * followed by that many OZCategoryInfoImpl records. It can be built by sharing the entries of
 * another list or by wrapping each entry of a CategoryList.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.CategoryList;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;

public class OZCategoryInfoListImpl implements IOZCategoryInfoList, IOZCPable {

	public OZCategoryInfoListImpl() {
	}
	
	/**
	 * Adds the source's element references directly; the entries are not copied.
	 */
	public OZCategoryInfoListImpl(IOZCategoryInfoList categoryInfosi) {
		for( int i=0; i<categoryInfosi.getSize(); i++){
			vec.add(categoryInfosi.getCategoryInfo(i));			
		}
	}
	
	public OZCategoryInfoListImpl(CategoryList categoryListi) {
		for( int i=0; i<categoryListi.count; i++){
			vec.add(new OZCategoryInfoImpl(categoryListi.getCategory(i)));			
		}
	}
	
	public void addCategoryInfo( IOZCategoryInfo categoryInfo ) {
		vec.add(categoryInfo);
	}

	public IOZCategoryInfo getCategoryInfo( int idx ) {
		return (IOZCategoryInfo) vec.elementAt(idx);
	}

	public int getSize() {
		return vec.size();
	}

	public IOZCategoryInfo[] getCategoryInfos() {
		IOZCategoryInfo[] results = new IOZCategoryInfo[getSize()];
		vec.copyInto(results);
		return results;
	}
	
	private Vector vec = new Vector();
	
	/**
	 * Discards the current entries first, so reading into a filled list replaces its contents
	 * rather than appending. The count read first drives the loop, and a count of 0 leaves the
	 * list empty.
	 */
	public void read( OZDataInputStream ois ) throws IOException {
		vec = new Vector();
		IOZCPable obj = null;
		for(int i=0, s=ois.readInt(); i<s; i++){
			obj = new OZCategoryInfoImpl();
			obj.read(ois);
			addCategoryInfo((IOZCategoryInfo)obj);
		}
	}
	
	public void write( OZDataOutputStream oos ) throws IOException {
		oos.writeInt(getSize());
		IOZCPable obj = null;
		for( int i=0; i<getSize(); i++) {
			// Copying into OZCategoryInfoImpl lets any IOZCategoryInfo implementation be written
			// with the same record layout.
			obj = new OZCategoryInfoImpl(getCategoryInfo(i));
			obj.write(oos);
		}
	}

	
}
