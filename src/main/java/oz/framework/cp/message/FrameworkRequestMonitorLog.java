/*
 * Handles a monitor-log request on the server once the inherited read has filled in its type and
 * arguments. fetchMessage switches on the type, calls the MonitorLogManager singleton to read or
 * apply configuration, fetch recent log data, list log files or return one file's content, and
 * puts the result on a FrameworkResponseMonitorLog. Only types listed in the switch get a
 * response. Every other type fails with an OZCPException before anything is written.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.monitor.MonitorLogManager;
import oz.server.ResourceManagerException;

public class FrameworkRequestMonitorLog extends
        FrameworkRequestMonitorLogCM {

    public void fetchMessage(OZDataOutputStream out, HttpServlet servlet,
            HttpServletRequest req) throws OZCPException {
        try {
            cat.debug("Reading Message is successfully completed");
            MonitorLogManager logManager = MonitorLogManager.getInstance();
            FrameworkResponseMonitorLog response = new FrameworkResponseMonitorLog();
            cat
                    .debug("Function Type ["
                            + getTypeName(getType()) + "]");
            response.setType(getType());
            this.translateEnv(response.getEnvironment());

            // Each case uses fields that read filled in earlier. Types 407 and 1306 reach the
            // final write with only the type and environment set on the response.
            switch (getType()) {
            case 406:
                response.setConfigure(logManager.readConfigText());
                break;
            case 408:
                // Type 408 returns no payload. The property string decoded by read is handed to
                // the manager, and the response only confirms the type.
                logManager.applyConfig(getPropertyString());
                break;
            case 1300:
                // The client's last sent time and offset, both decoded by read for type 1300,
                // select which recent log data comes back.
                response.setRecentLogData(logManager.getMonitorLog(getLastSentTime(), getOffset(), true));
                break;
            case 1301:
                // Only a name exactly equal, case included, to one of the manager's listed log
                // file names is served, so getLogFileContent never receives an unlisted name.
                if (!isListedLogFile(getFileName(), logManager.getLogFileNames())) {
                    throw new OZCPException(
                            "Requested log file is not available :: " + getFileName());
                }
                response.setData(logManager.getLogFileContent(getFileName()));
                break;
            case 1302:
                response.setLogList(logManager.getLogFileNames());
                break;                
            case 407:
                break;
            case 1306:
                break;
            // 422 and 423 write the response here and return, so the stream
            // receives the response once for these types.
            case 422:
                response.write(out);
                this.setServiceOK();
                return;
            case 423:
                response.write(out);
                this.setServiceOK();
                return;
            // The unsupported-type error is thrown before any bytes go to the stream, so the
            // client gets no partial response.
            default:
                throw new OZCPException(10903000,
                        "Requested service is not supported in this version");
            }

            response.write(out);
        } catch (IOException ex) {
            cat.error("Exception occured during fetching", ex);
            throw new OZCPException(10901000, ex.getMessage());
        }
          catch (ResourceManagerException ex) {
             cat.error("Exception occured during fetching", ex);
             throw new OZCPException(ex.getErrorCode(), ex.getMessage());
        }
    }

    /**
     * Linear scan with String.equals. A null file name or a null list counts as not listed, so the
     * caller refuses the request instead of failing on null.
     */
    private static boolean isListedLogFile(String fileName, String[] logNames) {
        if (fileName == null || logNames == null) {
            return false;
        }
        for (int i = 0; i < logNames.length; i++) {
            if (fileName.equals(logNames[i])) {
                return true;
            }
        }
        return false;
    }
}
