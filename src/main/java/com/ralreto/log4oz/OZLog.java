/*
 * Logging contract used across the package: five severities, each with a plain and a throwable
 * form, plus a debug check, a level change, appender removal and release.
 */
package com.ralreto.log4oz;

public interface OZLog {

	public void fatal(Object o);

	public void fatal(Object o, Throwable e);

	public void error(Object o);

	public void error(Object o, Throwable e);

	public void warn(Object o);

	public void warn(Object o, Throwable e);

	public void info(Object o);

	public void info(Object o, Throwable e);

	public void debug(Object o);

	public void debug(Object o, Throwable e);

	public boolean isDebugEnabled();

	public void setPriority(String name);

	public void removeAllAppenders();

	public void release();

}
