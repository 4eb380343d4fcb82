/*
 * Exception with an optional wrapped cause, kept in its own field, and an integer code that
 * defaults to 0, the value OZErrorConst names SUCESS. toString lists the message and the cause on
 * labelled lines. getAllStackTrace renders the cause's trace followed by this exception's own
 * trace.
 */
package oz;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OZException extends Exception {
	protected Throwable lower_exception;
	protected int code=0;
		
	public OZException(String msg) {
		super(msg);				
	}
	public OZException(String msg,int code){
		super(msg);
		setCode(code);
	}
	/**
	 * The single-cause and message-plus-cause constructors print the cause's stack trace at once;
	 * those taking a code do not.
	 */
	public OZException(Throwable ex) {
		lower_exception = ex;
		if(null != lower_exception) {
			lower_exception.printStackTrace();
		} 
	}
	public OZException(Throwable ex,int code){
		super();
		setCode(code);
		lower_exception = ex;
	}
	public OZException(String msg, Throwable ex) {
		super(msg);
		lower_exception = ex;
		if(null != lower_exception) {
			lower_exception.printStackTrace();
		}
	}
	public OZException(String msg, Throwable ex,int code) {
		super(msg);
		setCode(code);
		lower_exception = ex;
		
	}
	public String toString() {
		StringBuffer buff = new StringBuffer();
		
		// The result is an empty string when there is neither a message nor a cause.
		if( (null != getMessage()) && (0 < getMessage().length())) {
			buff.append(" Message   : " + getMessage() + "\n");
		}
		if(null != lower_exception) {
			buff.append(" Error     : " + lower_exception.toString() + "\n");
		}
		
		return buff.toString();
	}
	public String getAllStackTrace() {
		StringWriter writer = new StringWriter();
		PrintWriter  print  = new PrintWriter(writer);
		
		if(null != lower_exception) {
			lower_exception.printStackTrace(print);
		}
		
		this.printStackTrace(print);
		
		return writer.toString();		
	}
	public void setCode(int code) {
		this.code=code;
	}
	public int getCode() {
		return code;
	}
}
