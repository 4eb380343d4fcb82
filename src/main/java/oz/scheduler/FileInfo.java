/*
 * Describes one file or directory entry by name, directory flag, size and last-modified time, and
 * copies it field for field to or from the OZ data streams.
 */
package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class FileInfo implements Serializable {
	static final long serialVersionUID = 4353921262927782200L;

	public String name = "";
	public boolean isDirectory;
	public long size;
	public long lastModified;

	public void setLastModified (long l) {
		this.lastModified = l;
	}

	/**
	 * The order is string, boolean, long, long, matching write; there is no version check.
	 */
	public void read (OZDataInputStream in) throws IOException {
		this.name = in.readString();
		this.isDirectory = in.readBoolean();
		this.size = in.readLong();
		this.lastModified = in.readLong();
	}

	public void write (OZDataOutputStream out) throws IOException {
		out.writeString(this.name);
		out.writeBoolean(this.isDirectory);
		out.writeLong(this.size);
		out.writeLong(this.lastModified);
	}
}
