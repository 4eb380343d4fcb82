/*
 * Runs extended log requests on the server. It calls OZLogManager and writes a
 * FrameworkResponseLogEx of the same type. Type 433 returns a thread dump, 1301 the contents of
 * one named log file and 1302 the list of log file names. Type 1300 returns the log data recorded
 * since the client's last position, and 1306 returns an empty response. I/O, resource and runtime
 * failures become OZCPException with the codes shown.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.server.ResourceManagerException;
import oz.util.StringUtil;

public class FrameworkRequestLogEx extends FrameworkRequestLogExCM {
	public FrameworkRequestLogEx() {}

	public void fetchMessage(OZDataOutputStream zos, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
		try {
			cat.debug("Reading Message is successfully completed");
		    OZLogManager m = OZLogManager.getInstance();
			FrameworkResponseLogEx res = new FrameworkResponseLogEx();
			cat.debug("Function Type [" + OZCPMessageAbstract.getTypeName(getType()) + "]");
			res.setType(getType());
			translateEnv(res.getEnvironment());

			switch (getType()) {
				case  433 :
				    String dump;
				    try {
				        dump = StringUtil.dumpThreads();
				    } catch (java.lang.Throwable e) {
				    	throw new OZCPException(18000000, "Thread Dump is available in more than JRE1.5. your jre version is "+System.getProperty("java.version")+".");
				    }
				    res.setThreadDump(dump);
				    break ;
				case  1301:
					String[] logNames = m.getLogFileNames();
					boolean listed = false;
					// The requested name must exactly equal one of the names the manager lists. A
					// null name or a null list leaves listed false, so the request is refused
					// before any file is read.
					if (logNames != null && getFileName() != null) {
						for (int i = 0; i < logNames.length; i++) {
							if (getFileName().equals(logNames[i])) {
								listed = true;
								break;
							}
						}
					}
					if (!listed) {
						throw new OZCPException(18000000, "Requested log file is not available");
					}
					res.setData(m.getLogFile(getFileName()));
					break;
				case  1302:
					res.setLogList(m.getLogFileNames());
					break;
				case  1300:
					// No break here, so control falls into the 1306 case, whose break leads to the
					// shared response write.
					res.setRecentLogData(m.getRecentLogs(getLastSentTime(), getOffset(), true));
                case 1306:
					break;
				default:
					throw new OZCPException(18000000, "Requested service is not supported in this version");
			}

			res.write(zos);
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(10901000, e.getMessage());
		} catch (ResourceManagerException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		} catch (RuntimeException e) {
			cat.error("RuntimeException occured during fetching", e);
			throw new OZCPException(18000000, e.getMessage());
		}
	}

}
