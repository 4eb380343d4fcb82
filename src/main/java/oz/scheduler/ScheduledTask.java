/*
 * Summarizes one scheduled task for listing: its ID, category, report, scheduling type, run times
 * and a status char. It serializes in two forms. The one-argument read and write share a fixed
 * eight-field layout, while the versioned pair adds the task name and group from version 6549.
 * Each reader must be paired with its matching writer.
 */
package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class ScheduledTask implements Serializable {
	static final long serialVersionUID = 4353921262927783000L;

	public String taskID = "";
	public String reportName = "";
	public int schedulingType = 0;
	public String schedulingTypeStr = "";
	public String nextRunTimeStr = "";
	public String lastRunTimeStr = "";
	public char status = ' ';
	public String categoryName = "";
	public String taskName = "";
	public String taskGroupName = "/";

	/**
	 * Without a version, taskName and taskGroupName are not read and keep "" and "/".
	 */
	public void read (OZDataInputStream in) throws IOException {
		this.taskID = in.readString();
		// categoryName comes second on the stream although it is declared after the scheduling
		// fields; the order of these calls, not the declarations, defines the layout.
		this.categoryName = in.readString();
		this.reportName = in.readString();
		this.schedulingType = in.readInt();
		this.schedulingTypeStr = in.readString();
		this.nextRunTimeStr = in.readString();
		this.lastRunTimeStr = in.readString();
		this.status = in.readChar();
	}

	public void read (OZDataInputStream in, int version) throws IOException {
		this.taskID = in.readString();
		this.categoryName = in.readString();
		this.reportName = in.readString();
		this.schedulingType = in.readInt();
		this.schedulingTypeStr = in.readString();
		this.nextRunTimeStr = in.readString();
		this.lastRunTimeStr = in.readString();
		this.status = in.readChar();
		// From version 6549 the name and then the group follow the status char.
		if (version >= 6549) {
			this.taskName = in.readString();
			this.taskGroupName = in.readString();
		}
	}

	/**
	 * Writes the same eight fields in the same order as the one-argument read.
	 */
	public void write (OZDataOutputStream out) throws IOException {
		out.writeString(this.taskID);
		out.writeString(this.categoryName);
		out.writeString(this.reportName);
		out.writeInt(this.schedulingType);
		out.writeString(this.schedulingTypeStr);
		out.writeString(this.nextRunTimeStr);
		out.writeString(this.lastRunTimeStr);
		out.writeChar(this.status);
	}

	public void write (OZDataOutputStream out, int version) throws IOException {
		out.writeString(this.taskID);
		out.writeString(this.categoryName);
		out.writeString(this.reportName);
		out.writeInt(this.schedulingType);
		out.writeString(this.schedulingTypeStr);
		out.writeString(this.nextRunTimeStr);
		out.writeString(this.lastRunTimeStr);
		out.writeChar(this.status);
		if (version >= 6549) {
			out.writeString(this.taskName);
			out.writeString(this.taskGroupName);
		}
	}
}
