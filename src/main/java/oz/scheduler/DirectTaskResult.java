/*
 * Holds the outcome of one direct task run and serializes it with a layout that grows with the
 * protocol version; subclasses append their own fields after these. Read and write must be given
 * the same version, or later fields are misread.
 */
package oz.scheduler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class DirectTaskResult {
	public String taskID = "";
	public String completedTime ="";
	public String executeTime = "";
	public boolean isSuccessful;
	public String formName = "";
	public String taskName = "";
	public String taskGroupName = "/";
	public String formCategoryName = "";
	public String errorMessage = "";

	/**
	 * Formats milliseconds since the epoch in the JVM default time zone, so 0 gives 1970-01-01
	 * 00:00:00.000 under UTC.
	 */
	public void setCompletedTimeConvert (long time) {
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
		this.completedTime = sdf.format(new Date(time));
	}

	public void read (OZDataInputStream in, int version) throws IOException {
		this.taskID = in.readString();
		this.completedTime = in.readString();
		this.executeTime = in.readString();
		this.isSuccessful = in.readBoolean();
		this.formName = in.readString();

		// From 6549 three more strings follow, and from 6550 the error message; on older streams
		// the defaults remain, so taskGroupName stays "/".
		if (version >= 6549) {
			this.formCategoryName = in.readString();
			this.taskName = in.readString();
			this.taskGroupName = in.readString();
		}
		if (version >= 6550) {
			this.errorMessage = in.readString();
		}
	}

	public void write (OZDataOutputStream out, int version) throws IOException {
		out.writeString(this.taskID);
		out.writeString(this.completedTime);
		out.writeString(this.executeTime);
		out.writeBoolean(this.isSuccessful);
		out.writeString(this.formName);

		if (version >= 6549) {
			out.writeString(this.formCategoryName);
			out.writeString(this.taskName);
			out.writeString(this.taskGroupName);
		}
		if (version >= 6550) {
			out.writeString(this.errorMessage);
		}
	}
}
