/*
 * Keeps an ordered list of set lists with unique data set names and streams them in one format: a
 * marker string, version 1910, a tag, the count of non-hidden lists, then each non-hidden list in
 * insertion order. read checks the marker and version before touching any list, then adds each
 * list it reads through addSetList, so a stream that repeats a name, or names a list already held,
 * raises a RuntimeException. Reading appends to the lists already held rather than replacing them.
 * The file-name overloads wrap the stream overloads in buffered file streams and close them in
 * finally, even when streaming fails.
 */
package oz.dm.binded;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public final class BCDataModule {

	private Vector setLists;

	private String prefix;

	private int version;

	private String tag;

	/**
	 * Counts set lists whose hidden flag was false when added; send counts the flags again when
	 * writing, so the header always agrees with the lists written.
	 */
	private int notHiddenCount;

	/**
	 * Adds getDataSize2 of every list, hidden ones included, into a long.
	 */
	public long getDataSize() {
		int count = setLists.size();
		long size = 0;
		for (int i = 0; i < count; i++) {
			size += ((BCSetList) setLists.elementAt(i)).getDataSize2();
		}
		return size;
	}

	public void setTag(String _tag) {
		this.tag = _tag;
	}

	public String getTag(){
		return this.tag;
	}

	public BCDataModule() {
		setLists = new Vector();
		tag = "";
	}

	/**
	 * Names are compared with equals through getSetList; hidden is sampled here, so a later
	 * setHidden call does not change notHiddenCount.
	 */
	public void addSetList(BCSetList setlist) {
		if (getSetList(setlist.getDataSetName()) != null) {
			throw new RuntimeException("[OZ Internal Error] Data set list is already added. : " + setlist.getDataSetName());
		}
		setLists.addElement(setlist);

		// checkHiddenCount
		if (setlist.hidden == false)
			notHiddenCount++;
	}

	public final void send(String fileName) throws IOException {
		OZDataOutputStream os = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			os = new OZDataOutputStream(new BufferedOutputStream(fos));
			send(os);
			os.flush();
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	public final void read(String fileName) throws IOException {
		OZDataInputStream is = null;
		try {
			FileInputStream fis = new FileInputStream(fileName);
			is = new OZDataInputStream(new BufferedInputStream(fis));
			read(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public void send(OZDataOutputStream os) throws IOException {
		// Header fields are written in exactly the order read consumes them.
		os.writeUTF2("OZBINDEDDATAMODULE");
		os.writeInt(1910);
		os.writeUTF2(tag);

		int count = setLists.size();
		int writtenCount = 0;
		for (int i = 0; i < count; i++) {
			if (((BCSetList) setLists.elementAt(i)).hidden == false)
				writtenCount++;
		}
		os.writeInt(writtenCount); // hidden set lists are not written
		for (int i = 0; i < count; i++) {
			BCSetList setList = (BCSetList) setLists.elementAt(i);
			if (setList.hidden == false) {
				setList.write(os);
			}
		}
	}

	public void read(OZDataInputStream is) throws IOException {
		// prefix and version are stored before being checked, so GetPrefix and GetVersion report
		// what was read even when reading stops with an error.
		prefix = is.readUTF2();
		if ("OZBINDEDDATAMODULE".equals(prefix) == false) {
			throw new IOException("[OZ Error Code : 150101] It's not SDM file.");
		}
		version = is.readInt();
		if (version != 1910) {
			String msg = "[OZ Error Code : 150102] Invalid version of OZ Data Module Streaming. Expected 1910, but read " + version;
			throw new IOException(msg);
		}
		this.tag = is.readUTF2();
		int count = is.readInt();
		for (int i = 0; i < count; i++) {
			BCSetList setlist = new BCSetList();
			setlist.read2(is);
			addSetList(setlist);
		}
	}

	/**
	 * Linear search that returns the first list whose name equals name, or null when none does.
	 */
	public BCSetList getSetList(String name) {
		int count = setLists.size();
		BCSetList setlist = null;
		for (int i = 0; i < count; i++) {
			setlist = (BCSetList) setLists.elementAt(i);
			if (name.equals(setlist.getDataSetName()))
				return setlist;
		}

		return null;
	}

	public int GetSetListCount() {
		return setLists.size();
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
	 * GetSetListCount() - 1.
	 */
	public BCSetList getSetList(int index) {
		return (BCSetList) setLists.elementAt(index);
	}

	public String GetPrefix() {
		return prefix;
	}

	public int GetVersion() {
		return version;
	}

	public String GetTag() {
		return tag;
	}

	public int GetNotHiddenListCount() {
		return notHiddenCount;
	}
}
