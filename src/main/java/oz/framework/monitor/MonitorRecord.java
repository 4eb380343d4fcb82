/*
 * Defines the view of one monitored service request: servlet, request, user, client address,
 * service code and parameters, status, timing, errors, thread and database details. Only two
 * methods change the record: the start-time setter and the recent-log-data setter.
 */
package oz.framework.monitor;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.log.RecentLogData;

public interface MonitorRecord {

    public HttpServlet getHttpServlet();

	public HttpServletRequest getHttpRequest();

	public String getUser();

	public void setStartTime(long startTime);

	public long getStartTime();

	public String getClientIP();

	public int getServiceCode();

	public String getServiceParameterString();

	/**
	 * DefaultMonitorRecord stores 9001 or 9002 here, or 0 if its status was never set.
	 */
	public int getServiceStatus();

	public String getDBSessionIDList();

	public void setRecentLogData(RecentLogData log_data);

	public RecentLogData getRecentLogData();

	public String getErrorMsg();

	public int getErrorCode();

	public String getErrorStackTrace();

	public String getThreadName();

	public String getDBConns();
}
