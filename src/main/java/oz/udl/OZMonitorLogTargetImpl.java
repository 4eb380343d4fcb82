/*
 * Adapts a MonitorRecord to the monitor log target contract. Apart from the values captured at
 * construction, each getter reads the record when it is called. Service code, status, parameter,
 * DB session IDs and execute time are taken from the record only when the mark equals "end",
 * ignoring case. For any other mark they return -1 or an empty string.
 */
package oz.udl;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.monitor.MonitorRecord;

/**
 * Wraps a MonitorRecord as a log target, fixing mark, time and memory values when it is built.
 */
public class OZMonitorLogTargetImpl implements OZMonitorLogTarget {
	
	/**
	 * Wrapped record, held by reference, so getters see its state at the moment they run.
	 */
	private MonitorRecord target;

	private String mark;
	
	/**
	 * Doubles as the end point when execute time is derived for an "end" mark.
	 */
	private long time;
	
	private long freeMemory;
	
	private long totalMemory;
	

	public OZMonitorLogTargetImpl(MonitorRecord sm, String mark, long currentTime, long freeMemory, long totalMemory) {
		this.target = sm;
		this.mark = mark;
		this.time = currentTime;
		this.freeMemory = freeMemory;
		this.totalMemory = totalMemory;
	}
	
	public String getMark() {
		return this.mark;
	}

	public int getThreadID() {
		// Returns the wrapped record's hashCode rather than reading any thread identifier.
		return target.hashCode();
	}

	public long getServiceTime() {
		return this.time;
	}

	public long getFreeMemory() {
		return this.freeMemory;
	}

	public long getTotalMemory() {
		return this.totalMemory;
	}

	public int getServiceCode() {
		// The comparison ignores case, so "END" or "End" also unlock the service results.
		if ("end".equalsIgnoreCase(this.mark)) {
			return target.getServiceCode();			
		}
		else {
			return -1;
		}
	}
	
	public int getServiceStatus() {
		if ("end".equalsIgnoreCase(this.mark)) {
			return target.getServiceStatus();			
		}
		else {
			return -1;
		}
	}

	public String getServiceParameter() {
		if ("end".equalsIgnoreCase(this.mark)) {
			return target.getServiceParameterString();			
		}
		else {
			return "";
		}
	}

	public String getDBSessionID() {
		if ("end".equalsIgnoreCase(this.mark)) {
			return target.getDBSessionIDList();
		}
		else {
			return "";
		}
	}

	public long getExecuteTime() {
		if ("end".equalsIgnoreCase(this.mark)) {
			// Example: a stored time of 5000 and a record start time of 4200 give 800, in whatever
			// unit both share.
			return this.time - target.getStartTime();
		}
		else {
			return -1;
		}
	}

	public String getIPAddress() {
		return target.getClientIP();
	}

	public HttpServletRequest getHttpRequest() {
		return target.getHttpRequest();
	}

	public HttpServlet getHttpServlet() {
		return target.getHttpServlet();
	}

	public String getUserID() {
		return target.getUser();
	}

	public String getErrorMsg() {
		return target.getErrorMsg();
	}

	public String getErrorStackTrace() {
		return target.getErrorStackTrace();
	}

	public int getErrorCode() {
		return target.getErrorCode();
	}

	public String getThreadName() {
		return target.getThreadName();
	}
	
	public String getDBConns(){
		return target.getDBConns();
	}
}
