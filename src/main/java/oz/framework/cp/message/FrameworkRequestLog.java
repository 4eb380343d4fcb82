/*
 * Runs log requests on the server once the request has been read. fetchMessage performs the
 * operation on the shared OZLogManager and writes a FrameworkResponseLog of the same type to zos.
 * Types 406 and 409 return the configuration and the file appender's file. Types 408 and 410 apply
 * a configuration string and a priority, and 407 answers with an empty response. Types 422 and 423
 * turn the connection into a live log feed. Unknown types, I/O failures and resource failures all
 * reach the caller as OZCPException.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.server.ResourceManagerException;

public class FrameworkRequestLog extends FrameworkRequestLogCM {
	public FrameworkRequestLog() {}

	public void fetchMessage(OZDataOutputStream zos, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
		try {
			cat.debug("Reading Message is successfully completed");
		    OZLogManager m = OZLogManager.getInstance();
			FrameworkResponseLog res = new FrameworkResponseLog();
			cat.debug("Function Type [" + OZCPMessageAbstract.getTypeName(getType()) + "]");
			res.setType(getType());
			// Copies this request's environment into the response before the response is written.
			translateEnv(res.getEnvironment());

			switch (getType()) {
				case  406 :
					res.setConfigure(m.getConfigure());
					break;
				case  407 :
					break;
				case  408 :
					m.configure(getPropertyString());
					break;
				case  409 :
					res.setBytes(m.getFileAppenderFile());
					break;
				case  410 :
					m.setPriority(getPriority());
					break;
				case  422 :
				case  423 :
					// acknowledged, then what the log gets from now on goes to the client's log
					// receiver on the same connection, until the client is gone
					res.write(zos);
					zos.flush();
					setServiceOK();
					// The first call passes -1 markers to get the current position. Each later
					// call passes the timestamp and size of the previous result, so only log data
					// newer than that is sent, about every 350 ms.
					RecentLogData sent = m.getRecentLogs(-1, -1, false);
					try {
						while (true) {
							Thread.sleep(350);
							sent = m.getRecentLogs(sent.timestamp, sent.size, false);
							zos.write(sent.data);
							zos.flush();
						}
					} catch (IOException gone) {
					} catch (InterruptedException stopped) {
					}
					// Returns directly because the response went out before the streaming began,
					// which keeps the common write below from sending it a second time.
					return;
				default:
					throw new OZCPException(10903000, "Requested service is not supported in this version");
			}

			res.write(zos);
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(10901000, e.getMessage());
		} catch (ResourceManagerException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		}
	}

}
