/*
 * Describes one monitor log entry. It covers a mark, thread ID and name, service time, free and
 * total memory, and service code, status and parameters. It also gives DB session IDs and
 * connections, execution time, and error message, stack trace and code.
 */
package oz.udl;

public interface OZMonitorLogTarget extends OZUserDefinedLogTarget {

	public String getMark();

	public int getThreadID();

	public long getServiceTime();

	public long getFreeMemory();

	public long getTotalMemory();

	public int getServiceCode();

	public int getServiceStatus();

	public String getServiceParameter();

	public String getDBSessionID();

	public long getExecuteTime();

	public String getErrorMsg();

	public String getErrorStackTrace();

	public int getErrorCode();
	
	public String getThreadName();
	
	public String getDBConns();
}
