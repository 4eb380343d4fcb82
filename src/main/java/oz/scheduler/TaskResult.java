/*
 * Records one finished task run as text fields and serializes it in a version-dependent order.
 * From version 6549 the group and task name are placed ahead of taskID. isSuccessfulCode is never
 * written; read derives it from the status text.
 */
package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class TaskResult implements Serializable {
	static final long serialVersionUID = 4353921262927783100L;

	public String taskID = "";
	public String completedTime = "";
	public String isSuccessful = "";
	/**
	 * This stays -1 until read maps the status text to a code.
	 */
	public int isSuccessfulCode = -1;
	public String formFileName = "";
	public String paramInfo = "";
	public String schedulingType = "";
	public String errorMsg = "";
	public String exportFileList = "";
	public String taskName = "";
	public String taskGroupName = "/";
	public String formCategoryName = "";

	public void read (OZDataInputStream in, int version) throws IOException {
		if (version >= 6549) {
			this.taskGroupName = in.readString();
			this.taskName = in.readString();
		}
		this.taskID = in.readString();
		this.completedTime = in.readString();
		this.isSuccessful = in.readString();
		// If the lookup throws, the exception is swallowed and isSuccessfulCode keeps its prior
		// value, which is -1 on a new object.
		try {
			this.isSuccessfulCode = StatusCodes.getCodeByMessage(this.isSuccessful.trim());
		}
		catch (Exception e) {}
		if (version >= 6549) {
			this.formCategoryName = in.readString();
		}
		this.formFileName = in.readString();
		this.paramInfo    = in.readString();
		this.schedulingType    = in.readString();
		// The export list appears from 6548, one step before the 6549 fields. So version 6548
		// carries exportFileList but no group, name or category.
		if (version >= 6548) {
			this.exportFileList = in.readString();
		}
		this.errorMsg = in.readString();
	}

	public void write (OZDataOutputStream out, int version) throws IOException {
		if (version >= 6549) {
			out.writeString(this.taskGroupName);
			out.writeString(this.taskName);
		}
		out.writeString(this.taskID);
		out.writeString(this.completedTime);
		out.writeString(this.isSuccessful);
		if (version >= 6549) {
			out.writeString(this.formCategoryName);
		}
		out.writeString(this.formFileName);
		out.writeString(this.paramInfo);
		out.writeString(this.schedulingType);
		if (version >= 6548) {
			out.writeString(this.exportFileList);
		}
		out.writeString(this.errorMsg);
	}
}
