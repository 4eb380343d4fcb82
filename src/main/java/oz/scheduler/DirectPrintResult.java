/*
 * Extends the direct task result with print details: page count, copies, page range and printer
 * and driver names, all stored after the base fields.
 */
package oz.scheduler;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class DirectPrintResult extends DirectTaskResult {
	public int pageCount = 0;
	public int pageCopy = 0;
	public String pageRange = "";
	public String printerName = "";
	public String printerDriverName = "";

	/**
	 * Reads two ints and then three strings in the order write emits them. None of these fields
	 * depends on the version, unlike some base fields.
	 */
	public void read (OZDataInputStream in, int version) throws IOException {
		super.read(in, version);

		this.pageCount = in.readInt();
		this.pageCopy = in.readInt();
		this.pageRange = in.readString();
		this.printerName = in.readString();
		this.printerDriverName = in.readString();
	}

	public void write (OZDataOutputStream out, int version) throws IOException {
		super.write(out, version);

		out.writeInt(this.pageCount);
		out.writeInt(this.pageCopy);
		out.writeString(this.pageRange);
		out.writeString(this.printerName);
		out.writeString(this.printerDriverName);
	}
}
