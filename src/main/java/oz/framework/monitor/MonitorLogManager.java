/*
 * Writes one tab-separated line to a monitor log when each request starts and ends, passes the
 * same data to a user-defined logging manager, and mails recent server logs when a finished
 * request's status and service code pass a configured filter. The constructor calls configure,
 * which reads the properties file at configPath, replaces home-path tokens, picks an instance
 * subdirectory for multi-instance setups, and builds either a built-in dual-writer logger or a
 * log4j logger with a daily or size-based rolling file appender. recordStart and recordEnd are
 * called as a pair around each request. They share activeCount under lock, and they share the
 * timeFormat and currentTime pair under the timeFormat monitor. The other public methods list,
 * read, gzip or stream the log files beside logFilePath, and read or rewrite the configuration
 * text; applyConfig writes the file before it reconfigures.
 */
package oz.framework.monitor;

import com.ralreto.log4oz.OZLog;
import com.ralreto.log4oz.ShortNameLogger;
import com.ralreto.log4oz.Log4jLogger;
import com.ralreto.log4oz.DualWriterLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import oz.Helper;
import oz.framework.cp.SocketStreamUtil;
import oz.framework.log.OZLogManager;
import oz.framework.log.WasAgentFactory;
import oz.framework.log.WasAgent;
import oz.framework.log.RecentLogData;
import oz.framework.log.LogMailSender;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.udl.OZMonitorLogTargetImpl;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class MonitorLogManager {
    /**
     * Carries this class's own diagnostics; the request records go to monitorLog instead.
     */
    protected static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.monitor");
    String configPath;
    /**
     * Points to the most recently constructed manager. It is assigned only after configure returns
     * and is cleared by release.
     */
    private static MonitorLogManager instance = null;
    /**
     * Guards only activeCount; the time formatting uses the timeFormat monitor instead.
     */
    private final Object lock = new Object();
    protected OZLog monitorLog;
    /**
     * Counts requests that have passed recordStart but not yet recordEnd. Every change and read
     * happens under lock.
     */
    int activeCount = 0;
    /**
     * True only when the last full configure run found MONITOR.Active equal to true, ignoring
     * case. It controls writes to monitorLog but not user-defined logging.
     */
    boolean enabled = false;
    /**
     * Holds the active monitor log path. listLogFiles uses its directory and its file name as the
     * prefix for finding rolled files, and returns nothing while the value is empty.
     */
    public String logFilePath = "";
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside
     * synchronized (timeFormat). configure can replace its pattern through MONITOR.TimePattern.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * A single reused Date that receives each millisecond value before formatting, so it is
     * touched only under the same monitor as timeFormat.
     */
    private Date currentTime = new Date();
    // for user defined logging
    private UserDefinedLogManager udlManager;

    /**
     * These four static settings are filled by checkMultiInstanceSetup on each configure run and
     * read by resolveInstanceName.
     */
    private static boolean multiInstance = false;
    private static String wasName = "";
    private static String wasVersion = "";
    private static String instanceNameKey = "";

    public static void setWasName(String wasName) {
        MonitorLogManager.wasName = wasName;
    }

    public static void setWasVersion(String wasVersion) {
        MonitorLogManager.wasVersion = wasVersion;
    }

    public static void setInstanceNameKey(String instanceNameKey) {
        MonitorLogManager.instanceNameKey = instanceNameKey;
    }

    /**
     * Returns null, after logging an error, when no manager has been constructed yet or release
     * has cleared it.
     */
    public static MonitorLogManager getInstance() {
        if (instance != null) return instance;

        logger.error("[OZ Internal Error] Not instantiate yet");
        return null;
    }

    /**
     * After this call getInstance returns null until another manager is constructed.
     */
    public void release() {
        if (monitorLog != null)
            monitorLog.release();
        instance = null;
    }

    /**
     * configure runs before instance is assigned, so if it throws, the previously registered
     * manager stays in place.
     */
    public MonitorLogManager(String configPath) throws ResourceManagerException {
        this.configPath = configPath;

        configure();
        instance  = this;
    }

    /**
     * Marks the request active and takes memory and time readings only when some logging route is
     * on. It writes a start line whose end-only columns hold the text null, and stores the start
     * time that recordEnd uses for the execution time. When error mail is active, it also saves a
     * recent-log snapshot in the record for use later.
     */
    public void recordStart(MonitorRecord record) {
        synchronized (lock) { activeCount++; }

        // The user-defined logging manager is looked up on first use and then kept for both record
        // methods.
        if(udlManager == null) {
        	udlManager = ResourceManager.getInstance().getUDLManager();
        }		
        
        long totalMem = 0, freeMem = 0, time = 0;
        // When the monitor log and user-defined logging are both off, the memory and time values
        // stay 0 and Runtime is not queried.
        if(enabled||udlManager.monitorActive) {
            Runtime rt = Runtime.getRuntime();
            totalMem = rt.totalMemory();
            freeMem  = rt.freeMemory();
            time     = Calendar.getInstance().getTime().getTime();
        }        

        if (enabled) {
            // The start time is stored only when enabled; recordEnd subtracts it only in that case
            // too.
            record.setStartTime(time);
            // timeFormat and currentTime are shared instance fields, so they are used only while
            // holding the timeFormat monitor.
            String startTime;
            synchronized (timeFormat) {
                currentTime.setTime(time);
                startTime = timeFormat.format(currentTime);
            }

            // Memory values are in whole megabytes because of integer division. For example,
            // 536870912 free bytes gives 536870912/1024/1024 = 512, written as 512MB.
            monitorLog.info("start" + "\t"
                    + "[" + record.getThreadName() + "]" + "\t"
                    + startTime + "\t"
                    + freeMem/1024/1024 + "MB" + "\t"
                    + totalMem/1024/1024 + "MB" + "\t"
                    + "null" + "\t"
                    + "null" + "\t"
                    + "null" + "\t"
                    + "null" + "\t"
                    + "null" + "\t"
                    + "null" + "\t"
                    + record.getDBConns() + "" + "\t"
                    + "\n");
        }
        
        // user defined logging
        if(udlManager.monitorActive) {
        	// User-defined tracing receives the raw byte counts and epoch milliseconds rather than
        	// the formatted text.
        	udlManager.traceMonitorLog(new OZMonitorLogTargetImpl(record,"start",time,freeMem,totalMem));
        }	
        
        // remember the current log position for the error mail
        if ( OZLogManager.getInstance().getMailActive() ) {
        	try {			
    			// The snapshot's timestamp and size are passed back to getRecentLogs by
    			// sendMailWithRecentLogs, to fetch only what was logged after this point.
    			record.setRecentLogData(OZLogManager.getInstance().getRecentLogs(-1,-1, false));
			} catch (ResourceManagerException ex) {
			    // A failed snapshot is logged as a warning, and the request continues without a
			    // new snapshot in the record.
			    logger.warn(ex.getMessage(), ex);
			}
        }
    }

    /**
     * Decrements the active count, writes the end line with service results and execution time,
     * forwards to user-defined logging, and then applies the mail filter to the finished request.
     */
    public void recordEnd(MonitorRecord record) {
        synchronized (lock) { activeCount--; }
        
        if(udlManager == null) {
        	udlManager = ResourceManager.getInstance().getUDLManager();
        }		        
        
        long totalMem = 0, freeMem = 0;
        long time = 0;
        
        if(enabled||udlManager.monitorActive) {
            Runtime rt = Runtime.getRuntime();
            totalMem = rt.totalMemory();
            freeMem  = rt.freeMemory();
            time = Calendar.getInstance().getTime().getTime();
        }

        String description = "";

        String endTime;
        // Formatted on every call, under the same monitor that recordStart uses for the shared
        // formatter.
        synchronized (timeFormat) {
            currentTime.setTime(time);
            endTime = timeFormat.format(currentTime);
        }
        
        if (enabled) {
            // Execution time in milliseconds. For example, a start of 1000 and an end of 1250 give
            // "250".
            String runTime = (time - record.getStartTime()) + "";

            // This text only becomes part of the mail body. When the monitor log is disabled it
            // stays empty, so a mail then carries only the error message.
            description =
                    "Target ID      : " + record.getThreadName() + "\r\n" +

                    "End Time       : " + endTime + "\r\n" +

                    "Free Memory    : " + (freeMem/1024/1024) + " MB" + "\r\n" +
                    "Total Memory   : " + (totalMem/1024/1024) + " MB" + "\r\n" +

                    "Service Code   : " + record.getServiceCode() + "\r\n" +
                    "Service Status : " + record.getServiceStatus() + "\r\n" +
                    "Service Params : " + record.getServiceParameterString() + "\r\n" +

                    "Client IP      : " + record.getClientIP() + "\r\n" +
                    "DBSessionList  : " + record.getDBSessionIDList() + "\r\n" +

                    "Execute Time   : " + runTime + " msec" + "\r\n" +
                    "DBCONNS        : " + record.getDBConns() + "\t\n";


            // The columns follow the start line's order, with real values in the places where the
            // start line had null.
            monitorLog.info("end  " + "\t"
                    + "[" + record.getThreadName() + "]" + "\t"
                    + endTime + "\t"
                    + freeMem/1024/1024 + "MB" + "\t"
                    + totalMem/1024/1024 + "MB" + "\t"
                    + record.getServiceCode() + "\t"
                    + record.getServiceStatus() + "\t"
                    + record.getServiceParameterString() + "\t"
                    + record.getClientIP() + "\t"
                    + record.getDBSessionIDList() + "\t"
                    + runTime + "\t"
                    + record.getDBConns() +""+ "\t"
                    + "\n");
        }
        
        // user defined logging
        if(udlManager.monitorActive) {
        	udlManager.traceMonitorLog(new OZMonitorLogTargetImpl(record,"end",time,freeMem,totalMem));
        }	        

		if ( OZLogManager.getInstance().getMailActive() ) {
			try {
				// A request with status 9001 is never mailed, whatever the filter says.
				if ( 9001 != record.getServiceStatus()) {
					String confType = OZLogManager.getInstance().getMailFilterType();
					int[] confErrCode = OZLogManager.getInstance().getMailFilterServiceCode();
					// With the positive filter, mail goes out only for listed service codes. For
					// example, with the list {3,7}, code 7 is mailed and code 5 is not.
					if ("positive".equalsIgnoreCase(confType)) {
						if (confErrCode.length == 0) {
							// Returning here only skips the mail: an empty positive list sends
							// nothing, and nothing else in recordEnd follows.
							return;
						} else {
							// 설정된 에러일 경우만 발송.
							for (int i = 0; i < confErrCode.length; i++) {
								if (confErrCode[i] == record.getServiceCode()) {
									sendMailWithRecentLogs(record, description);
									break;
								}
							}
						}
					} else {
						// negative 이면서 설정된 에러만 발송 안하고 나머지는 발송.
						// negative 이고 설정된 에러코드가 0 일 경우 모두 발송
						if (confErrCode.length == 0) {
							// Any filter type other than positive acts as negative. An empty
							// negative list mails every ending whose status is not 9001.
							sendMailWithRecentLogs(record, description);
						} else {
							// With a negative list, mail goes out unless the code is listed. For
							// example, with {3,7}, code 5 is mailed and code 3 is not.
							boolean isContain = false;
							for (int i = 0; i < confErrCode.length; i++) {
								if (confErrCode[i] == record.getServiceCode()) {
									isContain = true;
									break;
								}
							}
							if (!isContain) {
								// 설정된 에러 코드가 검색되지 않을경우 발송.
								sendMailWithRecentLogs(record, description);
							}
						}
					}
				}
			} catch (Exception ex) {
			    // Errors from the filter lookup or the mail dispatch become warnings and are not
			    // thrown to the caller.
			    logger.warn(ex.getMessage(), ex);
			}
		}
    }

    /**
     * Does nothing when the record has no snapshot. Otherwise it uses the snapshot's timestamp and
     * size to fetch the logs written since recordStart. A new thread sends the mail, so recordEnd
     * does not wait for delivery; the sender gets the error message both on its own and followed
     * by the description.
     */
    private void sendMailWithRecentLogs(MonitorRecord record, String description)
			throws ResourceManagerException {
		RecentLogData recentLogs = record.getRecentLogData();
		if (recentLogs != null) {
			long tm = recentLogs.timestamp;
			int offset = recentLogs.size;
			recentLogs = OZLogManager.getInstance().getRecentLogs(tm, offset, false);
			Thread mailTransfer = new Thread(
					new LogMailSender(recentLogs.data, record
							.getErrorMsg(), record.getErrorMsg()
							+ "\r\n\r\n\r\n" + description, false));
			mailTransfer.start();
		}
	}

	/**
	 * Rebuilds the monitor logger from the properties file; applyConfig calls it again after
	 * writing new text. The time pattern changes only when TimePattern is non-empty, so an earlier
	 * pattern carries over into the next configuration.
	 */
	public void configure() throws ResourceManagerException {
        String prefix = "MONITOR";
        SortProperties props = loadProperties();
        props = replaceHomePaths(props);
        String strTemp;


        // Only the value false, in any case, stops here. monitorLog and logFilePath then keep
        // whatever an earlier configuration set, while enabled becomes false.
        if (props.getProperty(prefix + ".Active") != null && props.getProperty(prefix + ".Active").compareToIgnoreCase("false") == 0) {
            logger.info("" +
                "Disable logging service transaction monitor");
                enabled = false;
            return;
        }

        // The instance name is empty unless the multi-instance setup is usable. When it is set, it
        // becomes a directory between the log directory and the file name.
        boolean useInstanceName = checkMultiInstanceSetup(props);
        String instanceName = resolveInstanceName(useInstanceName);
        // The rolling type and date pattern come from OZLogManager, not from the monitor
        // properties.
        String rollingType = OZLogManager.getRollingType();
        String datePattern = OZLogManager.getDatePattern();

        if (OZLogManager.isBuiltinLogging()) {
            String strFile = props.getProperty(prefix + ".File");
            if ( strFile == null) {
                logger.debug("Error! " + prefix + ".File item is null!" + " please check the monitor.properties file");
                // The fallback path is monitor.log in the working directory, with the instance
                // subdirectory inserted when there is one.
                String logPath = new File("").getAbsolutePath() + "/monitor.log";
                logFilePath = resolveLogPath(instanceName, logPath);
                logger.debug("redirection monitor message to " + logFilePath);
                File parent = new File(logFilePath).getParentFile();
                if ( !parent.exists() ) parent.mkdirs();
            } else {
                strFile = resolveLogPath(instanceName, strFile);
                
            	File parent = new File(strFile).getParentFile();
            	
                // getParentFile is null when the path has no directory part, and then no directory
                // is created. If mkdirs fails, the path falls back to the working-directory
                // default without the instance subdirectory.
                if ( parent != null && !parent.exists()) {
                	if (parent.mkdirs() == false) {
	                	// the directory cannot be created, so the default location is used
	                	strFile = new File("").getAbsolutePath() + "/monitor.log";
	                	logger.debug("File path is illegal. Applying default value");
                	}
                }
                // The home-path token is replaced again here, so the fallback path and the
                // configured path both pass through replaceOZHOME.
                logFilePath = PathProperties.getInstance().replaceOZHOME(strFile);
            }
            
            // Defaults to five backups. A non-numeric value makes parseInt throw
            // NumberFormatException, which ends configure.
            int maxBackupIndex = 5;
            if (props.getProperty(prefix + ".MaxBackupIndex") != null) {
                strTemp = props.getProperty(prefix + ".MaxBackupIndex");
                maxBackupIndex = Integer.parseInt(strTemp);
            }

            // StringUtil.firstNonZeroSize receives the MaxFileSize text together with 10MB as the
            // fallback size.
            int maxFileSize = StringUtil.firstNonZeroSize(
                    props.getProperty(prefix + ".MaxFileSize"), "10MB"
            );

            // ImmediateFlush defaults to true and Append to false, and each is true only for the
            // text true, ignoring case.
            boolean immediateFlush = true;
            if (props.getProperty(prefix + ".ImmediateFlush") != null) {
                strTemp = props.getProperty(prefix + ".ImmediateFlush");
                immediateFlush = strTemp.equalsIgnoreCase("true");
            }

            boolean append = false;
            if (props.getProperty(prefix + ".Append") != null) {
                strTemp = props.getProperty(prefix + ".Append");
                append = strTemp.equalsIgnoreCase("true");
            }

            // Any Active value other than true leaves the writer configured below but with enabled
            // false, so nothing is written.
            if (props.getProperty(prefix + ".Active").equalsIgnoreCase("true")) {
                enabled = true;
            } else {
                enabled = false;
            }

            // The shared DualWriterLogger receives a primary writer chosen by rolling type:
            // date-based with datePattern, or size-based with the backup count and file size read
            // above.
            monitorLog = DualWriterLogger.getInstance();
            if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
            	try {
            		((DualWriterLogger)monitorLog).setPrimaryFileWriter(logFilePath, append, datePattern, immediateFlush);
            	} catch (UnsupportedEncodingException e) {
            		// An encoding failure ends configure with a ResourceManagerException; in the
            		// constructor that means instance is not registered.
            		throw new ResourceManagerException("UnsupportedEncodingException..."+ e.getMessage());
            	}
            } else {
                ((DualWriterLogger)monitorLog).setPrimaryRollingFile(logFilePath, append, maxBackupIndex, maxFileSize, immediateFlush);
            }

            // for User-Defined-Appender
            boolean user_appender = false;
            if (props.getProperty(prefix + ".USER_APPENDER") != null) {
                strTemp = props.getProperty(prefix + ".USER_APPENDER");
                user_appender = strTemp.equalsIgnoreCase("true");
            }
            // The secondary writer class comes from USER_CLASSNAME and receives all the
            // properties. A failure is only logged as a warning, and the primary writer stays in
            // use.
            if ( user_appender ) {
                String className = props.getProperty(prefix + ".USER_CLASSNAME");
                if ( className != null && !"".equals(className) ) {
                    try {
                        ((DualWriterLogger)monitorLog).setSecondaryWriter(className, props);
                        logger.debug("User Defined Monitor Logging Appender success.");
                    } catch ( Exception e ) {
                        logger.warn("User Defined Monitor Logging Appender error : " + e.getLocalizedMessage(), e);
                    }
                }
            }

        } else { // User configurable logging
            // Log4jLogger under the name "sfw_monitor" is used. Its appenders are removed
            // before a new one is added, so calling configure again does not stack appenders.
            monitorLog = new Log4jLogger("sfw_monitor");
            if ( monitorLog != null ) {
                monitorLog.removeAllAppenders();
            }

            // The appender type follows the rolling type. The %m layout writes only the message
            // text, which is why the record lines carry their own trailing newline.
            FileAppender appender = null;
            if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
            	appender = new DailyRollingFileAppender();
            	((DailyRollingFileAppender)appender).setDatePattern(datePattern);
            } else {
            	appender = new RollingFileAppender();
            }
            appender.setLayout(new PatternLayout("%m"));

            if (props.getProperty(prefix + ".File") == null) {
                logger.debug("Error! " + prefix + ".File item is null!" + " please check the monitor.properties file");
                String logPath = new File("").getAbsolutePath() + "/monitor.log";
                logPath = resolveLogPath(instanceName, logPath);
                logger.debug("redirection monitor message to " + logPath);
                File parent = new File(logPath).getParentFile();
                if ( !parent.exists() ) parent.mkdirs();
                if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                	((DailyRollingFileAppender)appender).setFile(logPath);
                } else {
                	((RollingFileAppender)appender).setFile(logPath);
                }
            } else {
                String logPath = props.getProperty(prefix + ".File");
                logPath = resolveLogPath(instanceName, logPath);
                
                File parent = new File(logPath).getParentFile();
                
                if ( parent != null && !parent.exists()) parent.mkdirs();
                
                // A null parent means the path has no directory, so the default location is used.
                if ( parent == null ) {
                	logPath = new File("").getAbsolutePath() + "/monitor.log";
                	logPath = resolveLogPath(instanceName, logPath);
                	logger.debug("File path is illegal. Applying default value");
                }
                if (rollingType.equalsIgnoreCase("DailyRollingFile")) {
                	((DailyRollingFileAppender)appender).setFile(logPath);
                } else {
                	((RollingFileAppender)appender).setFile(logPath);
                }
                logFilePath = PathProperties.getInstance().replaceOZHOME(logPath);
            }

            // A daily DatePattern is prefixed with the quoted literal '.', so yyyy-MM-dd becomes
            // '.'yyyy-MM-dd before OZLogManager.getDatePatternFlag adjusts it. The yyyy-MM-dd
            // default in getProperty is not reached, because the property is already known to be
            // present.
            if (appender instanceof DailyRollingFileAppender) {
                if (props.getProperty(prefix + ".DatePattern") != null) {
                    strTemp = props.getProperty(prefix + ".DatePattern", "yyyy-MM-dd");
                    if(!strTemp.startsWith("'.'")) {
                        strTemp = "'.'"+strTemp;
                    }
                    strTemp = OZLogManager.getDatePatternFlag(strTemp);
                    ((DailyRollingFileAppender)appender).setDatePattern(strTemp);
                }
                if (props.getProperty(prefix + ".Append") != null) {
                    strTemp = props.getProperty(prefix + ".Append");
                    boolean bTemp = strTemp.equalsIgnoreCase("true");
                    ((DailyRollingFileAppender)appender).setAppend(bTemp);
                }
            } else {
                // Size-based options are set only when present; otherwise the appender keeps
                // log4j's own defaults.
                if (props.getProperty(prefix + ".MaxBackupIndex") != null) {
                    strTemp = props.getProperty(prefix + ".MaxBackupIndex");
                    ((RollingFileAppender)appender).setMaxBackupIndex(Integer.parseInt(strTemp));
                }
                if (props.getProperty(prefix + ".MaxFileSize") != null) {
                    strTemp = props.getProperty(prefix + ".MaxFileSize");
                    int maxFileSize = StringUtil.firstNonZeroSize(strTemp, "10MB");
                    ((RollingFileAppender)appender).setMaxFileSize(String.valueOf(maxFileSize));
                }

                if (props.getProperty(prefix + ".ImmediateFlush") != null) {
                    strTemp = props.getProperty(prefix + ".ImmediateFlush");
                    boolean bTemp = strTemp.equalsIgnoreCase("true");
                    ((RollingFileAppender)appender).setImmediateFlush(bTemp);
                }

                if (props.getProperty(prefix + ".Append") != null) {
                    strTemp = props.getProperty(prefix + ".Append");
                    boolean bTemp = strTemp.equalsIgnoreCase("true");
                    ((RollingFileAppender)appender).setAppend(bTemp);
                }
            }

            // log4j opens the file using the settings applied so far, so this call has to come
            // after every setter above.
            appender.activateOptions();


            // The appender is attached only when Active is true. Otherwise the logger has no
            // appenders, because they were all removed earlier.
            if (props.getProperty(prefix + ".Active").equalsIgnoreCase("true")) {
                ((Log4jLogger) monitorLog).addAppender(appender);
                enabled = true;
            } else {
                enabled = false;
            }

        }

        // An empty pattern is ignored. An invalid one makes applyPattern throw
        // IllegalArgumentException at the end of configure.
        if ( (strTemp = props.getProperty(prefix + ".TimePattern")) != null ) {
            if ( !"".equals(strTemp) ) {
                timeFormat.applyPattern(strTemp);
                logger.debug("monitor log time pattern : " + strTemp);
            }
        }
    }

	/**
	 * Stores the WAS name, version, instance key and multi-instance flag in the static fields. It
	 * returns true only when MultiInstance is true and either the property key is set or both the
	 * WAS name and version are set. For example, MultiInstance=true with only WASName set returns
	 * false.
	 */
	private boolean checkMultiInstanceSetup(SortProperties props) {
		String multiInstance = props.getProperty("MultiInstance", "false");
		setWasName(props.getProperty("WASName", ""));
		setWasVersion(props.getProperty("WASVersion", ""));
		MonitorLogManager.multiInstance = multiInstance.equalsIgnoreCase("true");
		setInstanceNameKey(props.getProperty("InstanceName_SystemPropertyKey", ""));
		if (MonitorLogManager.multiInstance) {
		    if(!StringUtil.isEmpty(MonitorLogManager.instanceNameKey)) {
		    	return true;
		    } else {
		    	if(!MonitorLogManager.wasName.equals("") && !MonitorLogManager.wasVersion.equals("")) {
		    		return true;
		    	}
		    }
		} 
		return false;
	}

	/**
	 * Returns the subdirectory name, or an empty string when none applies. With a system-property
	 * key the value comes from that property; otherwise it comes from the WAS agent.
	 */
	private String resolveInstanceName(boolean useInstanceName) {
		
		if (multiInstance) {
			// The error is only logged, and the method goes on. Without a key, the WAS agent may
			// still supply the name.
			if (StringUtil.isEmpty(instanceNameKey) || "".equals(System.getProperty(instanceNameKey,""))) {
				logger.error("Multi instance monitor logging service failed : System Property value is null or empty.");
			}
		}
		
		// no instance sub directory unless the multi instance setup is usable;
		// without a system property key the WAS agent supplies the instance name
		if (useInstanceName == false) {
			// An empty result makes resolveLogPath leave the path unchanged.
			return "";
		}
		
		if (StringUtil.isEmpty(instanceNameKey)) {
		    WasAgent was = WasAgentFactory.create(wasName, wasVersion);
			logger.debug("Current system is MuiltInstance Monitoring System");
			if (was.getAgentName() == null) {
			    logger.debug("NOT " + "SUPPORT MultiInstance Monitor : " + wasName + "_"+ wasVersion);
			    logger.debug("This WAS Agent System does not support MuiltInstance Monitor.");
			    return "";
			}
			// Both null and empty server names give an empty result, so the log stays in the
			// configured directory.
			String value = was.getServerName();
			if (value == null) {
				logger.debug("This " + wasName + "_"+ wasVersion + " does not support MuiltInstance Monitor.");
				logger.debug("WARNING : " + wasName + "_"+ wasVersion + " INSTANCE PROPERTY SETTING.");
				return "";
			} else {
				if (value.equals("")) {
					logger.debug("This " + wasName + "_"+ wasVersion + " does not support MuiltInstance Monitor.");
					return "";
				} else {
					logger.debug("This " + wasName + "_"+ wasVersion + " does support MuiltInstance Monitor.");
					return value;
				}
			}
		} else {
			// The property may be empty, which also means no subdirectory.
			return System.getProperty(instanceNameKey,"");
		}
	}

	/**
	 * Inserts subDirectory before the file name, after the last slash of the normalized path. For
	 * example, /logs/monitor.log with node1 becomes /logs/node1/monitor.log.
	 */
	private String resolveLogPath(String subDirectory, String logPath) {
		String resolvedLogPath = FilePathUtil.normalizePath(logPath);
		if (!subDirectory.equals("")) {
			String fileName = resolvedLogPath.substring(resolvedLogPath.lastIndexOf("/") + 1);
			String directory = resolvedLogPath.substring(0, resolvedLogPath.lastIndexOf("/"));
			resolvedLogPath = directory + "/" + subDirectory + "/" + fileName;
		}
		return resolvedLogPath;
	}

	private SortProperties loadProperties() throws ResourceManagerException {
        SortProperties props = new SortProperties();
        FileInputStream fin = null;
        try {
        	// A bare standalone server without a config file gets a single Active=false entry,
        	// which makes configure return early.
        	if (OZServer.isBareStandAlone && !(new File(configPath).exists())) {
                props.load(new BufferedReader(new StringReader("MONITOR.Active=false\n")));
        	} else {
        		System.out.println(" use '" + configPath +'\'' + " as log.properites");
            	fin = new FileInputStream(configPath);
            	props.load(fin);                    
        	}
            
        } catch (IOException e) {
            File f = new File(".");
            String msg = "oz currnet path: " + f.getAbsolutePath() +" [File Name : " +  configPath + "] I/O Error. Fail to read this configuration file.";
            logger.error(msg, e);
            // A read failure is logged and rethrown with code 10401004. The finally block closes
            // the stream in both cases.
            throw new ResourceManagerException(10401004, "Monitor Log Manager", msg, e);
        } finally {
            try {
                if ( fin != null ) fin.close();
            } catch (IOException e) {
                logger.error("Can't close OZLogManager configure file");
            }
        }
        return props;
    }

    /**
     * Returns the names only, in the order listFiles gives them, which is not sorted.
     */
    public String[] getLogFileNames() {
        File[] resultList = listLogFiles(0);
        String[] response = new String[resultList.length];

        for (int i = 0; i < response.length; i++) {
            response[i] = resultList[i].getName();
        }
        logger.debug("Getting log file list.");
        return response;
    }

    /**
     * Looks in the directory of logFilePath, using the active file's name as the prefix for
     * MonitorLogFileFilter.
     */
    private File[] listLogFiles(long timestamp) {
        final String logPath = logFilePath;
        if ( logPath == null || logPath.length() == 0 ) {
            return new File[0];
        }
        final File current = new File(logPath);
        final String namePrefix = current.getName();

        // Files modified before this time are filtered out by the filter. Passing 0 keeps every
        // file that matches the active log file's name prefix.
        final long minLastModifiedTime = timestamp;

        File[] response = new File(current.getParent()).listFiles(
            new MonitorLogFileFilter(this, namePrefix, minLastModifiedTime)
        );
        // listFiles returns null when the directory is missing or cannot be read; an empty array
        // replaces it so callers can index the result.
        if ( null == response ) {
        	response = new File[0];
        }
        return response;
    }

	/**
	 * Bubble-sorts the given array in place by lastModified and returns that same array: oldest
	 * first when isOlderFirst is true, newest first otherwise. For example, times 30, 10, 20
	 * become 10, 20, 30 with isOlderFirst.
	 */
	private final File[] sortFilesByModified(File[] src, boolean isOlderFirst) {

        if( null == src ) {
            throw new IllegalArgumentException("argument must not be null");
        }

        if( src.length < 2) return src;

        for (int i = 0; i < src.length - 1; i++) {
        	for(int j = 0; j < src.length - 1 - i; j++) {
                File first = src[j];
                File second = src[j + 1];
                if(true == isOlderFirst) {
                    if( first.lastModified() > second.lastModified() ) {
                        src[j] = second;
                        src[j + 1] = first;
                    }
                }else{
                    if( first.lastModified() < second.lastModified() ) {
                        src[j] = second;
                        src[j + 1] = first;
                    }                    
                }
            }
        }
        return src;
    }

    /**
     * Only a file the log filter accepts can be returned, matched by name ignoring case. An
     * unknown name throws with code 10501005; otherwise the whole file comes back gzip-compressed.
     */
    public final byte[] getLogFileContent(String fileName) throws ResourceManagerException {
        File[] allFile = listLogFiles(0);
        File targetFile = null;

        for (int i = 0; i < allFile.length; i++) {
            if ( 0 == allFile[i].getName().compareToIgnoreCase(fileName) ) {
                targetFile = allFile[i];
                break;
            }
        }
        if ( null == targetFile ) {
            String errMsg = "Requested file is not log file. - " + fileName;
            logger.error(errMsg);
            throw new ResourceManagerException(10501005, "Monitor Log Manager", errMsg);
        }

        try {
            ByteArrayOutputStream bout = null;
            GZIPOutputStream gzip = null;

            bout = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bout);

            copyFileFrom(targetFile, gzip, 0);

            // Closing the gzip stream writes the GZIP trailer into bout, and toByteArray needs
            // that trailer to return a complete archive.
            gzip.close();
            logger.debug("Sending log file. - " + fileName);
            return bout.toByteArray();
        } catch ( Exception e) {
            String errMsg =
                "Error occurred during retreiving log file. - " + fileName;
            logger.error(errMsg);
            throw new ResourceManagerException(10501004, "Monitor Log Manager", errMsg, e);
        }
    }

    /**
     * Serves incremental tail reads. A pair of -1 values returns only the newest file's timestamp
     * and byte count as a starting point. Otherwise it returns every file the filter accepts for
     * lastModifiedTime, oldest first, skipping dataOffset bytes in the first file only.
     */
    public final RecentLogData getMonitorLog(long lastModifiedTime, int dataOffset, boolean isRealTime) throws ResourceManagerException {
    	OZLog errLogger = new ShortNameLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
    	if ( isRealTime ) {
    		errLogger.debug("Real-time Monitor log request[" + lastModifiedTime + "," + dataOffset +"]");
    	}
        RecentLogData response = new RecentLogData();
        File[] files = listLogFiles(lastModifiedTime);

        // An empty directory, or no file passing the filter, becomes an error with code 10501004,
        // including for the starting-point request.
        if ( 0 == files.length ) {
        	String errMsg = "There is no log file.";
        	errLogger.error(errMsg);
            throw new ResourceManagerException(10501004, "Monitor Log Manager", errMsg);
        }
        files = this.sortFilesByModified(files, true);

        if ( -1 == lastModifiedTime && -1 == dataOffset ) {
            File newest = files[files.length - 1];

            response.timestamp = newest.lastModified();
            response.size = countBytes(newest);
            response.data = "Starting real-time monitor log transfer.\n".getBytes();

            return response;
        }

        ByteArrayOutputStream bout =  new ByteArrayOutputStream();

        for(int i = 0; i < files.length; i++) {
            // The size ends up as the position reached in the last file read. For example, with
            // offset 100 and 50 new bytes in file A, size is 150; if file B follows with 80 bytes,
            // size becomes 80 and the timestamp becomes B's.
            response.size = copyFileFrom(files[i], bout, dataOffset) + dataOffset;
            response.timestamp = files[i].lastModified();
            // Later files are read from their beginning, so the offset applies only to the first
            // file.
            dataOffset = 0; // set zero as default for next loop
        }
        response.data = bout.toByteArray();
        if ( isRealTime ) {
        	errLogger.debug("Sending real-time monitor log.[time:" + response.timestamp + ", offset:" + response.size + ", size:"+response.data.length + "]");
        }

        return response;
    }

    /**
     * Reads the whole active log file into an array sized from File.length, cast to int. A missing
     * file gives code 10401001, and other read errors give 10401002.
     */
    public byte[] downloadLogFile() throws ResourceManagerException {
        logger.info("Receive request to download monitor log");
        if(logFilePath == null) {
            return "There isn't log file".getBytes();
        }

        File logFile = new File(logFilePath);
        byte[] result = null;
        InputStream in = null;
        try {
            int fileSize = (int)logFile.length();
            result = new byte[fileSize];

            in = new BufferedInputStream(new FileInputStream(logFile));
            SocketStreamUtil.readFully(in, result, 0, result.length);
        } catch (FileNotFoundException e) {
            throw new ResourceManagerException(10401001, "MONITOR", "Fail to find monitor log file. "+e.getMessage());
        } catch (IOException e) {
            throw new ResourceManagerException(10401002, "MONITOR", "Fail to read monitor log file. "+e.getMessage());            
        } finally {
            if(in != null) try { in.close(); } catch (IOException ignore) {}
        }
        return result;
    }

    /**
     * Copies each property into a new set with home-path tokens replaced in its value; keys whose
     * value is null are left out.
     */
    private SortProperties replaceHomePaths(SortProperties props) {
        SortProperties newProps = new SortProperties();
        Vector v = props.propertyNames();

        for (int i = 0; i < v.size(); i++) {
            String key = (String) v.get(i);
            String value = props.getProperty(key);

            if(null != value) {
                value = PathProperties.getInstance().replaceOZHOME(value);
                newProps.put(key, value);
            }
        }
        return newProps;
    }

    /**
     * Reading under lock gives the count as last written by recordStart or recordEnd.
     */
    public int getActiveCount() {
        synchronized (lock) {
            return activeCount;
        }
    }

    /**
     * Returns the raw configuration file text, read in 64-character chunks with FileReader's
     * platform default charset. A read failure throws with code 10501001.
     */
    public String readConfigText() throws ResourceManagerException {
        StringBuffer sb = new StringBuffer();
        char[] chs = new char[64];
        int readNum;
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new FileReader(configPath));
            while( (readNum = bReader.read(chs)) > 0 ) {
                sb.append(chs, 0, readNum);
            }
        } catch (IOException e) {
            File f = new File(".");
            String msg = "oz current path: " + f.getAbsolutePath() + "[File Name: " +  configPath + "] I/O Error. Fail to read this configuration file.";
            new ShortNameLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager")
                    .error(Helper.msg(10501001, msg), e);
            throw new ResourceManagerException(10501001, "Monotir Log manager", msg, e);
        } finally {
            try {
                if ( bReader != null ) bReader.close();
            } catch (IOException e) {
            	bReader = null;
            }
        }
        return sb.toString();
    }

    public void applyConfig(String configBody) throws ResourceManagerException {
        logger.info("Receive request to configure");
        // The file is written first and then reloaded by configure. If writing fails, configure
        // does not run; if configure fails, the file already holds the new text.
        writeConfig(configBody);
        configure();
        logger.info("End configure");
    }

    /**
     * Writes the OZMonitor configuration text into the configuration file.
     * @param configBody configuration text read from client.
     */
    private void writeConfig(String configBody) throws ResourceManagerException {
        // FileWriter truncates configPath. Only opening the file can raise the IOException caught
        // here, because PrintWriter records write errors instead of throwing them.
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(configPath)));
            writer.print(configBody);
        } catch (IOException e) {
            String msg =
                "Can't write configurations to '" + configPath + "' " +
                "and not saved. But input values were reflected.";
            logger.error(Helper.msg(10501003, msg), e);
            throw new ResourceManagerException(10501003, "Monitor Log Manager", msg, e);
        } finally {
             if(writer != null) writer.close();
        }
    }

    /**
     * Skips startPoint bytes and copies the rest of the file to the stream, returning the number
     * of bytes copied. A missing file gives 0, and a read error stops the copy and returns the
     * count so far.
     */
    private final int copyFileFrom(File target, OutputStream to, long startPoint) {
    	BufferedInputStream bis = null;
        byte[] buff = new byte[2048]; // 2Kb
        int read = -1;
        int size = 0;
        
        try {
            bis = new BufferedInputStream(
                    new LineNumberInputStream(new FileInputStream(target))
            );
        } catch (FileNotFoundException ignore) {
            return size;
        }
        
        try {
            // skip may pass over fewer bytes than requested; the copy then starts from wherever
            // skipping stopped.
            bis.skip(startPoint);
            
            while ( (read = bis.read(buff)) > 0 ) {
                to.write(buff, 0, read);
                size += read;
            }
        } catch (IOException e) {
            // do nothing on this Exception
            // not a business exception
        } finally {
            try { if( bis != null ) bis.close(); } catch (IOException ignore) {}
        }

        return size;
        
    }

    /**
     * Counts the file's bytes by reading it to the end. It returns 0 when the file cannot be
     * opened, and the partial count if a read fails.
     */
    private int countBytes(File target) {
    	BufferedInputStream bis = null;
        byte[] buff = new byte[2048]; // 2Kb
        int read = -1;
        int counter = 0;
        try {
            bis = new BufferedInputStream(
                    new LineNumberInputStream(new FileInputStream(target))
            );
        } catch (FileNotFoundException ignore) {
            return counter;
        }
        try {
            while ( (read = bis.read(buff)) > 0) {
                counter += read;
            }
        } catch (IOException e) {
        	// do nothing on this Exception because this is not a business exception
        } finally {
            try { if( bis != null ) bis.close(); } catch (IOException ignore) {}
        }
        return counter;
    }
}
