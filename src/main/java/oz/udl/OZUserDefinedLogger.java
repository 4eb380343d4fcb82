/*
 * Plug-in logger contract. init receives a connection and a log. traceLog receives a log target
 * together with a connection and a log. getOZDBAlias reports a DB alias.
 */
package oz.udl;

import com.ralreto.log4oz.OZLog;

import oz.framework.db.OZConnection;

public interface OZUserDefinedLogger {
	
	public void init(OZConnection ozConnection, OZLog ozLog) throws OZUserDefinedLogException;
	
	public void traceLog(OZUserDefinedLogTarget target, OZConnection ozConnection, OZLog ozLog) throws OZUserDefinedLogException;
	
	public String getOZDBAlias();
	
}
