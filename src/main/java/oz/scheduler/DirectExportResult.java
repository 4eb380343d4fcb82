/*
 * Extends the direct task result with the exported file list and page count. Both follow the base
 * fields on the stream, so read and write must keep the same order for a given version.
 */
package oz.scheduler;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class DirectExportResult extends DirectTaskResult {
	public String exportFileList = "";
	public int pageCount = 0;

	/**
	 * The base fields are read first, then the file list string and the page count int, mirroring
	 * write.
	 */
	public void read (OZDataInputStream in, int version) throws IOException {
		super.read(in, version);

		this.exportFileList = in.readString();
		this.pageCount = in.readInt();
	}

	public void write (OZDataOutputStream out, int version) throws IOException {
		super.write(out, version);

		out.writeString(this.exportFileList);
		out.writeInt(this.pageCount);
	}
}
