/*
 * Names a holiday group and keeps the names it references as a duplicate-free list in insertion
 * order, and the constructor refuses names containing ';'. On the stream it is the name, an int
 * count, then each reference. read rebuilds the list through addReference, so repeated names in
 * the stream collapse to one.
 */
package oz.scheduler.holiday;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;

public class TaskHolidayGroupInfo {
	private String	name	= null;
	private List	refs	= null;

	public TaskHolidayGroupInfo(String name) throws SchedulerException {
		if (name == null || name.indexOf(";") != -1) {
			throw new SchedulerException("name must not be null and consist ';' character");
		}
		this.name = name;
		this.refs = new ArrayList();
	}
	
	public String getName() {
		return name;
	}

	public void addReference(String refName) {
		if (!refs.contains(refName))
			refs.add(refName);
	}
	
	/**
	 * Because addReference never stores a name twice, List.remove drops its only copy, and a name
	 * that is not present is ignored.
	 */
	public void removeReference(String refName) {
		refs.remove(refName);
	}
	
	public String[] getReferences() {
		return (String[]) refs.toArray((new String[0]));
	}

	public void removeAllRef() {
		if (refs != null)
			refs.clear();
		refs = new ArrayList();
	}
	
	public void addReference(String[] refNames) {
		for (int i = 0; i < refNames.length; i++) {
			if (!refs.contains(refNames[i]))
				refs.add(refNames[i]);
		}
	}
	
	public void removeReference(String[] refNames) {
		for (int i = 0; i < refNames.length; i++) {
			refs.remove(refNames[i]);
		}
	}

	public void read(OZDataInputStream in) throws IOException {

		this.name = in.readString();
		this.refs = new ArrayList();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			addReference(in.readString());
		}
	}

	/**
	 * The count goes out before the strings, and read depends on that order to know how many
	 * strings follow.
	 */
	public void write(OZDataOutputStream out) throws IOException {

		out.writeString(this.name);
		out.writeInt(this.refs.size());
		String[] refsAry = this.getReferences();
		for (int i = 0; i < this.refs.size(); i++) {
			out.writeString(refsAry[i]);
		}
	}

	/**
	 * Joins references with commas and no trailing comma. For example, name "G" with refs x and y
	 * gives "[Name=G][refSize=2][x,y]", and an empty list gives "[Name=G][refSize=0][]".
	 */
	public String toString() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("[Name=" + name + "]");
		buffer.append("[refSize=" + refs.size() + "]");
		buffer.append("[");
		String[] refsAry = this.getReferences();
		if ( refs.size() > 0 ) {
		    buffer.append(refsAry[0]);
		    for (int i = 1; i < refs.size(); i++) {
		        buffer.append("," + refsAry[i]);
		    }
		}
		buffer.append("]");

		return buffer.toString();
	}

}
