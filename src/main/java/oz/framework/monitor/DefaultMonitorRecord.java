/*
 * Holds the monitoring data for one service request behind MonitorRecord: servlet, request, client
 * address, service code and parameters, start time, status, recent log data and error details.
 * Callers assign the public fields directly, and the getters return what is stored. getThreadName
 * reads the calling thread each time it is called, so it names whichever thread asks and not the
 * thread that filled the record.
 */
package oz.framework.monitor;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.log.RecentLogData;

public final class DefaultMonitorRecord implements MonitorRecord{

	private long startTime;
	public String clientIP;
	public String serviceParameterString;

	private String user;
    public int serviceCode;
    private int serviceStatus;
	public HttpServlet httpServlet;
	public HttpServletRequest httpRequest;

    private RecentLogData recentLogData;

    public String errorMsg;

    public HttpServlet getHttpServlet(){
        return httpServlet;
    }

    public HttpServletRequest getHttpRequest()
	{
		return httpRequest;
	}

	public String getUser()
	{
		return user;
	}

    public void setStartTime(long startTime)  {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getClientIP() {
		return clientIP;
	}

	public int getServiceCode() {
		return serviceCode;
	}

	public String getServiceParameterString() {
		return serviceParameterString;
	}

    public void setServiceStatus(boolean flag){
        // true stores 9001 and false stores 9002; until this is called the status keeps the int
        // default 0.
        serviceStatus =  flag ? 9001 : 9002;
    }

    public int getServiceStatus() {
		return serviceStatus;
	}

    public String getDBSessionIDList(){
        return null;
    }


	public void setRecentLogData(RecentLogData log_data) {
		this.recentLogData = log_data;
	}

	public RecentLogData getRecentLogData() {
		return this.recentLogData;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

    /**
     * No method shown assigns errorCode, so getErrorCode returns this initial value.
     */
    private int errorCode = -1905;
    private String errorStackTrace;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorStackTrace() {
		return errorStackTrace;
	}

	public String getThreadName() {
		return Thread.currentThread().getName();
	}

    /**
     * Starts empty rather than null, so getDBConns never returns null.
     */
    private String dbConns = "";

    public String getDBConns() {
        return dbConns;
    }

}
