/*
 * A checked scheduler exception carrying an optional int code and the exception that caused it.
 * When no cause is given, the exception records itself as the origin.
 */
package oz.scheduler;

import java.io.Serializable;

public class SchedulerException extends java.lang.Exception implements Serializable {
	static final long serialVersionUID = 4353921262927783300L;

	private String errorMsg;
	private Exception orgEx;
	private int code;

	public SchedulerException (String msg) {
		super(msg);
		this.orgEx = this;
	}
	public SchedulerException (int code, String msg) {
		super(msg);
		this.code = code;
		this.orgEx = this;
	}

	/**
	 * The cause's message is appended after a newline, so e must be non-null. The code stays 0 in
	 * this form.
	 */
	public SchedulerException (String msg, Exception e) {
		super(msg + "\n[Original Exception : " + e.getMessage() + "]");

		this.orgEx = e;
	}
	public SchedulerException (int code, String msg, Exception e) {
		super(msg + "\n[Original Exception : " + e.getMessage() + "]");

		this.code = code;
		this.orgEx = e;
	}

	/**
	 * Returns the cause passed in, or this exception when none was given.
	 */
	public Exception getOriginEx () {
		return this.orgEx;
	}
	public int getErrorCode() {
		return code;
	}
}
