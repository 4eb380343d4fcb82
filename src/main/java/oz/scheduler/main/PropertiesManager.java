/*
 * Loads the scheduler's configuration into static fields and writes it back to disk. startLoader
 * makes the single instance, which sets the logger, finds the main properties file through a
 * system property or the classpath, and resolves the home directory and file paths. It then calls
 * reloadConfiguration, which reads the log settings file and then the server settings file, and
 * passes the server settings to applyProperties. applyProperties parses, defaults and checks each
 * setting, creates the working directories and loads the optional plug-in classes, and other code
 * reads the results through static getters. setProperties applies changed values, saves both
 * files, and reloads from disk if saving fails.
 */
package oz.scheduler.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PropertyConfigurator;

import oz.framework.db.Auth;
import oz.scheduler.SchedulerException;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.idletime.OZSchedulerIdleTime;
import oz.scheduler.idletime.OZSchedulerIdleTimeException;
import oz.scheduler.run.MailAuthenticator;
import oz.scheduler.udl.OZSchedulerUDLException;
import oz.scheduler.udl.OZSchedulerUDLTarget;
import oz.scheduler.udl.OZSchedulerUserDefinedLogger;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.SystemInfoUtil;
import oz.util.file.FilePathUtil;

/**
 * Only startLoader creates an instance, and only to set the logger and run initialize; all
 * settings are static and shared by every caller.
 */
public class PropertiesManager {

    /**
     * Assigned only in the private constructor, so every static method that logs relies on
     * startLoader having run first.
     */
    private static Category logger = null;

    /**
     * Values returned by isRemoveParamFile, parsed from REMOVE_PARAM_FILE in the log settings
     * file: "false" gives 0, "none" gives 2, and any other text, including a missing or blank
     * value, gives 1.
     */
    public static final int REMOVE_PARAM_FILE_FALSE = 0;
    public static final int REMOVE_PARAM_FILE_TRUE = 1;
    public static final int REMOVE_PARAM_FILE_NONE = 2;
    /**
     * Defaults that applyProperties passes to getIntValue for MailSendRetryCount and
     * MailSendRetryPeriodTime.
     */
    public static final int DEFAULT_MAILSENDRETRYCOUNT = 0;
    public static final int DEFAULT_MAILSENDRETRYPERIODTIME = 30;
    private static int mailSendRetryCount = DEFAULT_MAILSENDRETRYCOUNT;
    private static int mailSendRetryPeriodTime = DEFAULT_MAILSENDRETRYPERIODTIME;

    /**
     * Stays 0 unless ViewerConcurrentCount is unlimited and the viewer type is Applet;
     * applyProperties sets it on each load, and it is saved as
     * LimitedViewerCount_MemoryPercentage.
     */
    private static int memoryPercentage = 0;

    public static void setMemoryPercentage(int memoryUseage) {
        memoryPercentage = memoryUseage;
    }

    /**
     * Applet 뷰어이고 ViewerConcurrentCount 가 무제한(n)일 때만 설정 파일에서 읽어오는 메모리 사용 비율.
     * 그 외에는 0.
     * 
     * @return LimitedViewerCount_MemoryPercentage 값
     */
    public static int getMemoryPercentage() {
        return memoryPercentage;
    }

    /**
     * Mail전송 실패시 재전송할 건수를 설정한다.
     */
    public static void setMailSendRetryCount(int cnt) {
        mailSendRetryCount = cnt;
    }

    /**
     * @return Mail전송 실패시 재전송할 건수
     */
    public static int getMailSendRetryCount() {
        return mailSendRetryCount;
    }

    /**
     * Mail전송 실패시 재시도 간격을 설정한다.
     */
    public static void setMailSendRetryPeriodTime(int cnt) {
        mailSendRetryPeriodTime = cnt;
    }

    /**
     * @return Mail전송 실패시 재시도 간격
     */
    public static int getMailSendRetryPeriodTime() {
        return mailSendRetryPeriodTime;
    }

    private static boolean taskHoliday = false;

    public static boolean isTaskHoliday() {
        return taskHoliday;
    }

    /**
     * Only "true", in any letter case, turns holidays on; null or any other text turns them off.
     */
    public static void setTaskHoliday(String taskHoliday) {
        PropertiesManager.taskHoliday = "true".equalsIgnoreCase(taskHoliday); // true
                                                                                // 외엔
                                                                                // false로
    }

    // ActiveX viewer concurrent check
    private static int viewerConcurrentCount = Integer.MAX_VALUE; // 동시
                                                                    // view
                                                                    // 가능한
                                                                    // 최대
                                                                    // 보고서
                                                                    // 건수

    public static void setViewerConcurrentCount(int viewerConcurrentCount) {
        PropertiesManager.viewerConcurrentCount = viewerConcurrentCount;
    }

    /**
     * Integer.MAX_VALUE means unlimited; saveAllProperties and getProperties write it as "n", and
     * getIntValue turns "n" back into Integer.MAX_VALUE.
     */
    public static int getViewerConcurrentcount() {
        return PropertiesManager.viewerConcurrentCount;
    }

    // ActiveX viewer timeout
    private static int viewerTimeout = 0;

    public static void setViewerTimeout(int milliSecond) {
        viewerTimeout = milliSecond;
    }

    public static int getViewerTimeout() {
        return viewerTimeout;
    }

    // UDL service
    private static boolean udlActive = false;
    /**
     * udlClassName is set only when a user-defined logger class is being loaded; the instance and
     * udlLogger stay in place until releaseUDL clears the instance.
     */
    private static String udlClassName = "";
    private static OZSchedulerUserDefinedLogger userDefinedLogger = null;
    private static Category udlLogger = null;

    public static void setUDLActive(boolean active) {
        udlActive = active;
    }

    /**
     * Loads the named class only while no instance exists, so later calls are ignored until
     * releaseUDL clears it. The class is built through its no-argument constructor and cast to
     * OZSchedulerUserDefinedLogger. initUDL does nothing unless setUDLActive(true) was called
     * first, so that call must come before this one. Any failure, including a failed cast, logs
     * the error, turns the service off and drops the instance.
     */
    public static void setUDLClassInstance(String className) {
        try {
            if (userDefinedLogger == null) {
                udlClassName = className;
                userDefinedLogger = (OZSchedulerUserDefinedLogger) Class.forName(className)
                        .newInstance();
                initUDL();
            }
        } catch (Exception e) {
            logger.error("oz scheduler user defined logger service class loading error : "
                    + e.getMessage(), e);
            udlActive = false;
            userDefinedLogger = null;
        }
    }

    /**
     * @return the udlClassName
     */
    public static String getUDLClassName() {
        return udlClassName;
    }

    /**
     * Creates the "oz.scheduler.UDL" category and hands it to the plug-in's init; a failure in
     * init is only logged and leaves the service active.
     */
    public static void initUDL() {
        if (udlActive && userDefinedLogger != null) {
            udlLogger = Category.getInstance("oz.scheduler.UDL");
            try {
                userDefinedLogger.init(udlLogger);
                udlLogger.debug("oz scheduler user defined logger service init.");
            } catch (OZSchedulerUDLException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Passes a trace target to the plug-in together with udlLogger; does nothing while the service
     * is off or not loaded, and plug-in errors are only logged.
     */
    public static void setTraceUDL(OZSchedulerUDLTarget udlTarget) {
        try {
            if (udlActive && userDefinedLogger != null) {
                userDefinedLogger.traceLog(udlTarget, udlLogger);
            }
        } catch (OZSchedulerUDLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * release receives the main logger, not udlLogger. The instance is cleared only after release
     * returns without an exception, which lets setUDLClassInstance load a class again.
     */
    public static void releaseUDL() {
        try {
            if (udlActive && userDefinedLogger != null) {
                userDefinedLogger.release(logger);
                udlLogger.debug("oz scheduler user defined logger service release.");
                userDefinedLogger = null;
            }
        } catch (OZSchedulerUDLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    // idle time service
    public static void releaseIdleTime() {
        // Releases the idle-time plug-in created in applyProperties; the reference is not cleared,
        // so getOZSchedulerIdleTime still returns it afterwards.
        try {
            if (getOZSchedulerIdleTime() != null) {
                logger.debug("oz scheduler ideltime service release.");
                getOZSchedulerIdleTime().release(logger);
            }
        } catch (OZSchedulerIdleTimeException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * homePath is the resolved scheduler home that replaceSCHHOME puts in place of %SCH_HOME%;
     * ozSchedulerPropertiesFile is homePath plus "/conf/ozscheduler.properties", the first file
     * saveAllProperties rewrites.
     */
    private static String homePath = ""; // oz scheduler Home
    private static String ozSchedulerPropertiesFile = ""; // oz scheduler
                                                            // properties file
    private static String unusedString = "";
    /**
     * logCfgFileName holds the expanded path of the log settings file, while schedulerLogFileSpec
     * and licenseFileSpec keep the raw text from ozscheduler.properties, so saving writes
     * %SCH_HOME% back unchanged. taskHolidayFileSpec is stored already expanded.
     */
    private static String logCfgFileName = "";
    private static String schedulerLogFileSpec = "";
    private static String licenseFileSpec = "";
    private static String taskHolidayFileSpec = "";

    // *.properties file load
    private static String schedulerServerFilePath = ""; // oz scheduler server
                                                        // properties file
    private static String schedulerServerFileSpec = "";
    /**
     * Each directory below has a matching spec: applyProperties sets both from the same value, the
     * directory through replaceSCHHOME and the spec as written, so saving keeps %SCH_HOME% while
     * run-time code gets real paths.
     */
    private static String taskInfoDir; // default : %SCH_HOME%/ScheduledTask
    private static String schedulingInfoFileSpec = "";
    private static String tempRepositoryDir; // default : %SCH_HOME%/TempRepository
    private static String tempRepositoryFileSpec = "";
    private static String repositoryRootDir; // default : %SCH_HOME%/Repository
    private static String repositoryRootSpec = "";
    private static String externalProgramDir; // default : %SCH_HOME%/External
    private static String externalProgramSpec = "";
    private static boolean errorNotifyToSender; // default : false
    /**
     * Integer.MIN_VALUE marks the port as not yet read. applyProperties reads SchedulerPort only
     * while the field holds this value, so a port found in ozscheduler.properties during
     * initialize takes precedence over the server file.
     */
    private static int schedulerPort = Integer.MIN_VALUE; // default : 9521
    private static String smtpServer = ""; // default : ""
    private static String mailFrom = ""; // default : ""
    private static int smtpServerPort; // default : 25
    private static long maxResultFileSize; // default : 500KB
    private static int maxResultBackupIndex; // default : 3
    private static String logAppenderFileName;
    /**
     * Holds the log settings file while loadLogConfiguration runs, then the server settings file
     * once reloadConfiguration has read it. The SMTP credential lookups in saveAllProperties and
     * getProperties read this object, not the values passed to setProperties.
     */
    private static SortProperties configProperties;
    /**
     * Set by startLoader; when true, loadLogConfiguration still reads the result-log settings but
     * returns before configuring log4j or LogConfigurator.
     */
    private static boolean skipLogSetup;

    // check viewer type (applet or activex)
    private static String viewerType;
    /**
     * Read from ViewerDebug on every load and written to the server file only when true.
     */
    private static boolean debugMode = false;
    private static boolean leaveDataModuleWhenExport = false;

    // REMOVE_PARAM_FILE 설정 (false: 0, true: 1, none: 2)
    private static int removeParamFile = 1;

    /**
     * Returns one of the REMOVE_PARAM_FILE_ constants; the starting value 1 is replaced each time
     * loadLogConfiguration runs.
     */
    public static int isRemoveParamFile() {
        return removeParamFile;
    }

    // SSL속성
    private static boolean enableSSL;

    public static boolean enableSSL() {
        return enableSSL;
    }

    // Subject prefix
    private static String subjectPrefix;

    public static String getSubjectPrefix() {
        return subjectPrefix;
    }

    // Execute시 debugging 여부
    private static boolean executeDebug = false;

    public static boolean isExecuteDebug() {
        return executeDebug;
    }

    // 로그 파일 저장 type, Result File Logger
    private static String resultAppenderType;
    private static String resultDatePattern;
    /**
     * Default for ResultLog.RollingType when the log settings file does not set it.
     */
    private static String defaultRollingType = "RollingFile";

    // SMTP 전송시 timeout
    private static int smtpConnectionTimeout = 0;
    /**
     * Both timeouts fall back to 0 when a key is missing or not a number, because applyProperties
     * maps the Integer.MIN_VALUE result of getIntValue back to 0.
     */
    private static int smtpSendTimeout = 0;

    public static int getSmtpConnectionTimeout() {
        return smtpConnectionTimeout;
    }

    public static int getSmtpSendTimeout() {
        return smtpSendTimeout;
    }

    /**
     * idle time service
     */
    private static OZSchedulerIdleTime idleTimeService = null;
    private static String idleTimeClassName = "";

    /**
     * idleTime is set to the current time in applyProperties when a service is loaded and
     * idleTimeOvertime is positive; other code moves it on through setIdleTime.
     */
    private static int idleTimeOvertime = 0;
    private static long idleTime = 0;
    private static boolean idleTimeActive = false;

    public static OZSchedulerIdleTime getOZSchedulerIdleTime() {
        return idleTimeService;
    }

    public static int getIdleTimeOvertime() {
        return idleTimeOvertime;
    }

    public static long getIdleTime() {
        return idleTime;
    }

    public static void setIdleTime(long idleTime) {
        PropertiesManager.idleTime = idleTime;
    }

    public static boolean getIdleTimeActive() {
        return idleTimeActive;
    }

    public static void setIdleTimeActive(boolean idleTimeActive) {
        PropertiesManager.idleTimeActive = idleTimeActive;
    }

    // result log
    public static String getResultAppenderType() {
        return resultAppenderType;
    }

    public static String getResultDatePattern() {
        return resultDatePattern;
    }

    public static String getDefaultRollingType() {
        return defaultRollingType;
    }

    /**
     * Starts as "." and is replaced by homePath in initialize.
     */
    private static String ozSchedulerHomePath = ".";

    public static String getOZSchedulerHomePath() {
        return ozSchedulerHomePath;
    }

    // SMTP 인증 사용시 인증 계정
    private static String smtpUser = null;
    private static String smtpPassword = null;

    /**
     * Returns an authenticator only when a non-empty SMTP user was resolved by applyProperties;
     * the password may be "" because applyProperties replaces a missing password with "" whenever
     * a user is set. Otherwise null is returned.
     */
    public static Authenticator getSMTPAuthenticator() {
        if (null != smtpUser && !"".equals(smtpUser)) {
            return new MailAuthenticator(smtpUser, smtpPassword);
        }
        return null;
    }

    /**
     * Maps the id taken from each OZ_UDE.<id>.classname key to a class name that Class.forName
     * could load. applyProperties clears and refills it on every load, and getUDEClass returns
     * this same map, so callers see later changes.
     */
    private static HashMap udeClasses = new HashMap();

    public static HashMap getUDEClass() {
        return udeClasses;
    }

    /**
     * Synchronized so that two updates cannot interleave their apply and save steps. Resetting
     * schedulerPort to the sentinel makes applyProperties read SchedulerPort from prop again.
     */
    public static synchronized void setProperties(SortProperties prop) throws SchedulerException {
        schedulerPort = Integer.MIN_VALUE;
        // With isMandatory false, most string and path settings absent from prop keep their
        // current values. SchedulerPort must be present, because after the reset above a missing
        // port makes applyProperties throw.
        applyProperties(prop, false);

        try {
            saveAllProperties();
        } catch (SchedulerException e) {
            // Reads the files on disk back into memory before rethrowing, so in-memory settings
            // follow what is stored.
            reloadConfiguration();
            throw e;
        }
    }

    /**
     * 현재 설정 값을 {@link #ozSchedulerPropertiesFile}와 {@link #schedulerServerFilePath}에
     * 저장한다.
     * 
     * @throws SchedulerException
     */
    private static synchronized void saveAllProperties() throws SchedulerException {
        // Rewrites both files from scratch (append is false): first ozscheduler.properties, then
        // the server file. Each block has its own catch, so a failure in the second block leaves
        // the first file already rewritten.
        PrintWriter out = null;
        FileOutputStream fos = null;

        logger.info("Start save properties...");
        Date today = new Date();
        try {
            fos = new FileOutputStream(ozSchedulerPropertiesFile, false);
            out = new PrintWriter(new OutputStreamWriter(fos));

            out.println("###");
            out.println("###    ozschedluer.Properties Infomation");
            out.println("###    Last Modified : " + today);
            out.println("###");
            out.println();
            out.println("path.oz.scheduler.home=" + homePath);
            out.println("SchedulerPort=" + schedulerPort);
            out.println();
            out.println("path.scheduler.file=" + schedulerServerFileSpec);
            out.println("path.scheduler.license=" + licenseFileSpec);
            out.println("path.scheduler_log.file=" + schedulerLogFileSpec);
            out.println();
            out.println("###    End.");
            out.flush();
        } catch (IOException e) {
            throw new SchedulerException("Can't save File ozschedluer.Properties");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignore) {
            }
        }

        try {
            try {
                // checkViewerType runs before the server file is opened. Its failure is turned
                // into an IOException so the shared catch reports it as error 20301005, and the
                // server file is left as it was.
                OZScheduler.checkViewerType();
            } catch (SchedulerException e1) {
                throw new IOException(e1.getMessage());
            }

            fos = new FileOutputStream(PropertiesManager.schedulerServerFilePath, false);
            out = new PrintWriter(new OutputStreamWriter(fos));

            out.println("###");
            out.println("###    ozschedluer_server.Properties Infomation");
            out.println("###    Last Modified : " + new Date());
            out.println("###");
            out.println();
            out.println("ErrorNotifyToSender=" + errorNotifyToSender);
            out.println("ExternalProgramFilePath=" + externalProgramSpec);
            out.println("MailFrom=" + mailFrom);
            out.println("RepositoryFileRootPath=" + repositoryRootSpec);
            out.println("SMTPServer=" + smtpServer);
            out.println("SMTPServerPort=" + smtpServerPort);

            // Credentials are copied from configProperties as last loaded, not from smtpUser and
            // smtpPassword. The _encrypted form is written in preference to the plain one, and an
            // empty _encrypted password is still written as an empty entry.
            String user = getStringValue(configProperties, "SMTPUserID", null, false);
            String password = getStringValue(configProperties, "SMTPUserPassword", null, false);
            String encryptedUser = getStringValue(configProperties, "SMTPUserID_encrypted", null,
                    false);
            String encryptedPassword = getStringValue(configProperties, "SMTPUserPassword_encrypted",
                    null, false);
            if (null != encryptedUser && !"".equals(encryptedUser)) {
                out.println("SMTPUserID_encrypted=" + encryptedUser);
            } else {
                if (null != user) {
                    out.println("SMTPUserID=" + user);
                }
            }
            if (null != encryptedPassword) {
                if (encryptedPassword.equals("")) {
                    out.println("SMTPUserPassword_encrypted=");
                } else {
                    out.println("SMTPUserPassword_encrypted=" + encryptedPassword);
                }
            } else {
                if (null != password) {
                    out.println("SMTPUserPassword=" + password);
                }
            }
            out.println("SchedulingInfoFilePath=" + schedulingInfoFileSpec);
            out.println("TempRepositoryFilePath=" + tempRepositoryFileSpec);
            out.println("ViewerType=" + viewerType);
            // Writing "n" for Integer.MAX_VALUE lets getIntValue turn the value back into
            // unlimited on the next load.
            if (viewerConcurrentCount == Integer.MAX_VALUE) {
                out.println("ViewerConcurrentCount=n");
            } else {
                out.println("ViewerConcurrentCount=" + viewerConcurrentCount);
            }
            out.println("ViewerTimeout=" + viewerTimeout);

            out.println("MailSendRetryCount=" + mailSendRetryCount);
            out.println("MailSendRetryPeriodTime=" + mailSendRetryPeriodTime);
            out.println("SMTPConnectionTimeout=" + smtpConnectionTimeout);
            out.println("SMTPSendTimeout=" + smtpSendTimeout);
            out.println("TaskHoliday=" + taskHoliday);
            out.println("PrefixSubjectMessage=" + subjectPrefix);
            out.println("EnableSSL=" + enableSSL);
            if (debugMode) {
                out.println("ViewerDebug=" + debugMode);
            }

            // Writes each entry in its key form again; for example id "pdf" with class name X
            // becomes "OZ_UDE.pdf.classname=X", which applyProperties parses back to the same
            // pair.
            for (Iterator i = udeClasses.keySet().iterator(); i.hasNext();) {
                String key = (String) i.next();
                String val = (String) udeClasses.get(key);
                out.println("OZ_UDE." + key + ".classname=" + val);
            }

            out.println("IdleTime.Classname=" + idleTimeClassName);
            out.println("IdleTime.Overtime=" + idleTimeOvertime);
            out.println("LimitedViewerCount_MemoryPercentage=" + memoryPercentage);
            out.println();
            out.println("###    End.");
            out.flush();
        } catch (IOException e) {
            throw new SchedulerException(20301005, "Can't save File ozschedluer_server.Properties : "
                    + e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignore) {
            }
        }
        logger.info("End save properties.");
    }

    /**
     * Builds a name of the form TP_<yyMMddHHmmss>_<index>_.ogg from the current time and
     * getSerialIndex, so names made within the same second carry different index parts.
     */
    public static String getTemporaryDMName() {
        String name = "";
        int inumber = getSerialIndex();
        String INDEX = "" + inumber;
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        String tmpName = formatter.format(new Date());
        name = "TP_" + tmpName + "_" + INDEX + "_" + ".ogg"; // TP_ + datetime + index + .ogg
        return name;
    }

    private static int serialCounter = 0;

    /**
     * Adds a counter that runs from 0 to 1000 and then restarts to the current time in
     * milliseconds, then drops the first four digits. Example: time 1234567890123 with counter 5
     * gives 1234567890128, and substring(4) leaves "567890128", returned as 567890128.
     * Synchronized so that concurrent callers never read the same counter value.
     */
    public static synchronized int getSerialIndex() {
        if (serialCounter > 1000) {
            serialCounter = 0;
        }
        long curTime = System.currentTimeMillis();
        curTime = curTime + serialCounter++;
        return Integer.parseInt(new Long(curTime).toString().substring(4));
    }

    /**
     * 현재 설정 값을 Properties 객체로 제공한다.({@link SortProperties})
     * 
     * @return {@link SortProperties}
     */
    public static SortProperties getProperties() {
        // Returns a new snapshot that setProperties can take back. The viewer type is stored under
        // ViewType, which applyProperties reads when ViewerType is empty. ViewerDebug and the
        // result-log settings are not included.
        SortProperties prop = new SortProperties();
        prop.setProperty("ErrorNotifyToSender", "" + errorNotifyToSender);
        prop.setProperty("ExternalProgramFilePath", externalProgramSpec);
        prop.setProperty("MailFrom", mailFrom);
        prop.setProperty("RepositoryFileRootPath", repositoryRootSpec);
        prop.setProperty("SMTPServer", smtpServer);
        prop.setProperty("SMTPServerPort", "" + smtpServerPort);
        prop.setProperty("SchedulerPort", "" + schedulerPort);
        prop.setProperty("SchedulingInfoFilePath", schedulingInfoFileSpec);
        prop.setProperty("TempRepositoryFilePath", tempRepositoryFileSpec);
        prop.setProperty("ViewType", viewerType);

        if (viewerConcurrentCount == Integer.MAX_VALUE)
            prop.setProperty("ViewerConcurrentCount", "n");
        else
            prop.setProperty("ViewerConcurrentCount", viewerConcurrentCount + "");
        prop.setProperty("ViewerTimeout", viewerTimeout + "");

        prop.setProperty("MailSendRetryCount", mailSendRetryCount + "");
        prop.setProperty("MailSendRetryPeriodTime", mailSendRetryPeriodTime + "");
        prop.setProperty("TaskHoliday", taskHoliday + "");
        String user = getStringValue(configProperties, "SMTPUserID", null, false);
        String password = getStringValue(configProperties, "SMTPUserPassword", null, false);
        String encryptedUser = getStringValue(configProperties, "SMTPUserID_encrypted", null, false);
        String encryptedPassword = getStringValue(configProperties,
                "SMTPUserPassword_encrypted", null, false);
        if (null != encryptedUser && !"".equals(encryptedUser)) {
            prop.setProperty("SMTPUserID_encrypted", encryptedUser);
        } else {
            if (null != user) {
                prop.setProperty("SMTPUserID", smtpUser);
            }
        }
        if (null != encryptedPassword) {
            if (encryptedPassword.equals("")) {
                prop.setProperty("SMTPUserPassword_encrypted", "");
            } else {
                prop.setProperty("SMTPUserPassword_encrypted", encryptedPassword);
            }
        } else {
            if (null != password) {
                prop.setProperty("SMTPUserPassword", password);
            }
        }
        prop.setProperty("EnableSSL", "" + enableSSL);
        prop.setProperty("PrefixSubjectMessage", subjectPrefix);
        for (Iterator i = udeClasses.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String val = (String) udeClasses.get(key);
            prop.setProperty("OZ_UDE." + key + ".classname", "" + val);
        }

        prop.setProperty("SMTPConnectionTimeout", smtpConnectionTimeout + "");
        prop.setProperty("SMTPSendTimeout", smtpSendTimeout + "");
        prop.setProperty("IdleTime.Classname", idleTimeClassName + "");
        prop.setProperty("IdleTime.Overtime", idleTimeOvertime + "");
        prop.setProperty("LimitedViewerCount_MemoryPercentage", memoryPercentage + "");
        return prop;
    }

    /**
     * A missing optional key returns null, which callers treat as "leave the current value". A
     * missing mandatory key logs a warning, writes the default into prop itself, and returns the
     * default. A value that is present is returned as is, even when empty.
     */
    private static String getStringValue(SortProperties prop, String key, String defaultValue,
            boolean isMandatory) {
        String val = prop.getProperty(key);

        if (val == null && !isMandatory) {
            return null;
        } else if (val == null) {
            logger.warn("[Key : " + key + "] Configuration value doesn't exist. Default value("
                    + defaultValue + ") will be used.");
            prop.put(key, defaultValue);
            return defaultValue;
        } else {
            return val;
        }
    }

    /**
     * 현재 설정된 Mail정보를 가져온다.
     * 
     * @return String[] { smtpServer, String.valueOf(smtpServerPort), mailFrom }
     */
    public static synchronized String[] getMailInfo() {
        // Element order is fixed: index 0 is the SMTP server, 1 is the port as text, 2 is the
        // sender address.
        String[] mailInfo = new String[3];
        mailInfo[0] = smtpServer;
        mailInfo[1] = String.valueOf(smtpServerPort);
        mailInfo[2] = mailFrom;

        return mailInfo;
    }

    /**
     * 로깅에 필요한 환경설정 정보를 {@link SortProperties}형태로 제공한다.
     * 
     * @return SortProperties
     * @throws SchedulerException
     */
    public static SortProperties getLogConfiguration() throws SchedulerException {
        // Reads the log settings file again on every call and returns its entries with %SCH_HOME%
        // expanded; the stored settings are not changed.
        try {
            SortProperties props = new SortProperties();
            props.load(new FileInputStream(logCfgFileName));

            SortProperties returnProps = new SortProperties();

            Vector keys = props.propertyNames();
            for (int i = 0; i < keys.size(); i++) {
                String key = (String) keys.elementAt(i);
                returnProps.put(key, replaceSCHHOME(props.getProperty(key)));
            }

            return returnProps;
        } catch (FileNotFoundException fe) {
            throw new SchedulerException(20301001, "[Log-Info File : " + logCfgFileName + "] "
                    + "Logging information file not found.");
        } catch (IOException ie) {
            throw new SchedulerException(20301002, "[Log-Info File : " + logCfgFileName + "] "
                    + "In reading data from logging information file, " + "IOException occured.");
        }
    }

    /**
     * log4j와 별도의 result file logger등과 같은 log처리를 위한 Properties를 읽어 설정한다.
     * 
     * @throws SchedulerException
     */
    private static void loadLogConfiguration() throws SchedulerException {
        // log 파일에 대한 properties
        try {
            // Replaces configProperties with the log file contents; reloadConfiguration replaces
            // it again with the server file right after this method returns.
            configProperties = new SortProperties();
            configProperties.load(new FileInputStream(logCfgFileName));
        } catch (FileNotFoundException fe) {
            throw new SchedulerException(20301001, "[Log-Info File : " + logCfgFileName + "] "
                    + "Logging information file not found.");
        } catch (IOException ie) {
            throw new SchedulerException(20301002, "[Log-Info File : " + logCfgFileName + "] "
                    + "In reading data from logging information file, " + "IOException occured.");
        }

        // Example: "None" gives REMOVE_PARAM_FILE_NONE because the match ignores case, while "yes"
        // or "" both give REMOVE_PARAM_FILE_TRUE.
        String str = configProperties.getProperty("REMOVE_PARAM_FILE");
        if (str == null || str.trim().length() == 0) {
            // default
            removeParamFile = REMOVE_PARAM_FILE_TRUE;
        } else if (str.equalsIgnoreCase("false")) {
            removeParamFile = REMOVE_PARAM_FILE_FALSE;
        } else if (str.equalsIgnoreCase("none")) {
            removeParamFile = REMOVE_PARAM_FILE_NONE;
        } else {
            // true
            removeParamFile = REMOVE_PARAM_FILE_TRUE;
        }

        // Any key that starts with "log4j" makes the whole file go to log4j's PropertyConfigurator
        // instead of LogConfigurator.
        boolean log4jExists = false;

        Vector keys = configProperties.propertyNames();
        SortProperties returnProps = new SortProperties();

        Properties logProps = new Properties();
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            if (key.startsWith("log4j")) {
                log4jExists = true;
            }
            returnProps.put(key, replaceSCHHOME(configProperties.getProperty(key)));

            logProps.put(key, replaceSCHHOME(configProperties.getProperty(key)));

            // to get rolling file info
            if (key.endsWith("ROLLING_FILE.File")) {
                logAppenderFileName = replaceSCHHOME(configProperties.getProperty(key));
            }
        }
        // Result-log settings are read as mandatory, so missing keys get defaults that are also
        // put into returnProps; for example, the default "500KB" becomes 512000 bytes.
        maxResultFileSize = parseFileSize(getStringValue(returnProps,
                "ResultLog.MaxFileSize", "500KB", true));
        maxResultBackupIndex = getIntValue(returnProps, "ResultLog.MaxBackupIndex", 3, true);
        resultAppenderType = getStringValue(returnProps, "ResultLog.RollingType", defaultRollingType,
                true);
        resultDatePattern = getStringValue(returnProps, "ResultLog.DatePattern", "yyyy-MM-dd", true);

        // Returning here skips only the logging setup; the result-log values above are already
        // set.
        if (skipLogSetup) {
            return;
        }
        // initialize log4j
        if (log4jExists) {
            // Configures log4j from the expanded properties, then wraps every console appender on
            // the root category in an AsyncAppender so that console writes go through its buffer.
            PropertyConfigurator.configure(logProps);

            // Check and replace console-appender to async-console-appender
            Category cat = Category.getRoot();
            for (Enumeration enumAppenders = cat.getAllAppenders(); enumAppenders
                    .hasMoreElements();) {
                Object nextApp = enumAppenders.nextElement();
                if (nextApp instanceof ConsoleAppender) {
                    ConsoleAppender consuleAppender = (ConsoleAppender) nextApp;

                    // The buffer holds up to 1024 logging events before the wrapped console
                    // appender writes them out.
                    AsyncAppender asyncAppender = new AsyncAppender(); // Creating async
                                                                        // appender
                    asyncAppender.setBufferSize(1024); // Setting buffer size ...
                    asyncAppender.addAppender(consuleAppender); // associating
                    logger.info("ConsoleAppender(" + consuleAppender.getName()
                            + ") is wrapped in AsyncAppender");

                    cat.removeAppender(consuleAppender);
                    cat.addAppender(asyncAppender);
                }
            }

            // Returning here keeps LogConfigurator from configuring logging a second time.
            return;
        }

        // Without log4j keys, LogConfigurator gets the expanded properties; a file with no keys
        // configures nothing.
        if (keys.size() > 0) {
            LogConfigurator logger2 = new LogConfigurator();
            logger2.configure(returnProps);
        }
    }

    /**
     * 대소문자를 구별하지 않고 KB, MB, GB 같은 문자열로 표현된 size를 숫자로 환산해준다.
     * 
     * @throws SchedulerException
     */
    private static long parseFileSize(String value) throws SchedulerException {
        // Upper-cases the text, so "2mb" works: "2MB" gives 2 × 1048576 = 2097152. Text with no
        // unit is taken as bytes ("1024" gives 1024). KB is checked before MB and GB. A
        // non-integer such as "1.5MB" leaves "1.5", which fails to parse and raises a
        // SchedulerException.
        String sizeValue = value.trim().toUpperCase();
        long sizeInt = 1;

        int indexOfPattern;
        if ((indexOfPattern = sizeValue.indexOf("KB")) != -1) {
            sizeInt = 1024;
            sizeValue = sizeValue.substring(0, indexOfPattern);
        } else if ((indexOfPattern = sizeValue.indexOf("MB")) != -1) {
            sizeInt = 1024 * 1024;
            sizeValue = sizeValue.substring(0, indexOfPattern);
        } else if ((indexOfPattern = sizeValue.indexOf("GB")) != -1) {
            sizeInt = 1024 * 1024 * 1024;
            sizeValue = sizeValue.substring(0, indexOfPattern);
        }
        try {
            return Long.parseLong(sizeValue) * sizeInt;
        } catch (NumberFormatException nfe) {
            throw new SchedulerException("Result log file size(" + sizeValue + ") is invalid.");
        }
    }

    /**
     * Creates missing directories together with any missing parent directories. The code throws
     * 20601001 if creation fails and 20601002 if the path exists but is a file.
     */
    private static void ensureDirectory(String pathName) throws SchedulerException {
        File dir = new File(FilePathUtil.normalizePath(pathName));
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new SchedulerException(20601001, "can't make a directory '" + dir + "'..");
            } else {
                logger.info(dir + " directory is newly created.");
            }
        } else if (!dir.isDirectory()) {
            throw new SchedulerException(20601002, "'" + dir + "' is not a directory");
        }
    }

    /**
     * A missing optional key returns Integer.MIN_VALUE, which callers treat as "not set". A
     * missing mandatory key writes the default into prop and returns it. Text that is not a number
     * is handled in the catch.
     */
    private static int getIntValue(SortProperties prop, String key, int defaultValue,
            boolean isMandatory) {
        String val = prop.getProperty(key);

        if (val == null && !isMandatory) {
            return Integer.MIN_VALUE;
        } else if (val == null) {
            logger.warn("[Key : " + key + "] Configuration value doesn't exist. Default value("
                    + defaultValue + ") will be used.");
            prop.put(key, String.valueOf(defaultValue));
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(val);
            } catch (NumberFormatException ne) {
                // For ViewerConcurrentCount, any text that is not a number, "n" or otherwise,
                // gives Integer.MAX_VALUE, which means unlimited.
                if ("ViewerConcurrentCount".equals(key)) {
                    if ("n".equalsIgnoreCase(val)) {
                        return Integer.MAX_VALUE;
                    } else {
                        logger.error("[Key : " + key + ", Value : " + val + "] Configuration value"
                                + " is not valid number format.");
                        return Integer.MAX_VALUE;
                    }
                } else {
                    logger.error("[Key : " + key + ", Value : " + val + "] Configuration value"
                            + " is not valid number format. Default value(" + defaultValue
                            + ") will be used.");
                }
            }
        }

        // Reached only when a key other than ViewerConcurrentCount holds text that is not a
        // number; the result is Integer.MIN_VALUE, the same as a missing optional key, whatever
        // the log message says.
        return Integer.MIN_VALUE;
    }

    /**
     * skipLogSetup must be set before initialize, because initialize reaches loadLogConfiguration
     * through reloadConfiguration.
     */
    public static void startLoader(String confName, boolean skipLogSetup)
            throws SchedulerException {
        PropertiesManager.skipLogSetup = skipLogSetup;
        new PropertiesManager().initialize(confName);
    }

    /**
     * The order matters: homePath is set first because replaceSCHHOME uses it to expand every path
     * below, and reloadConfiguration runs only after the log and server file paths are known.
     */
    private void initialize(String confName) throws SchedulerException {
        SortProperties prop = null;
        // If the home directory is given as a system property, ozscheduler.properties is read from
        // its conf folder. Otherwise the file is looked up on the classpath, and its
        // path.oz.scheduler.home entry, or ".", becomes the home directory.
        String userHomeDir = System.getProperty("path.oz.scheduler.home");
        if (userHomeDir != null) {
            logger.info("The path of OZScheduler home directory is set by System Property.");
            homePath = new File(userHomeDir).getPath();

            String propertiesFileName = new File(homePath + "/conf", confName).getPath();
            prop = loadPropertiesFromFile(propertiesFileName);
            // Read as optional: a missing port stays Integer.MIN_VALUE, so applyProperties later
            // reads it from the server file, with 9521 as the default.
            schedulerPort = getIntValue(prop, "SchedulerPort", 0, false);
        } else {
            prop = loadPropertiesFromClasspath(confName);
            userHomeDir = prop.getProperty("path.oz.scheduler.home");
            if (userHomeDir == null) {
                userHomeDir = ".";
                logger.warn("Can't find 'path.oz.scheduler.home' in any where. "
                        + "Default value '.' will be used.");
            }

            schedulerPort = getIntValue(prop, "SchedulerPort", 0, false);

            // oz scheduler home 경로를 Canonical Path로 변환
            try {
                // Turns the home directory into a canonical path; if that fails, the absolute form
                // of "." is used instead.
                homePath = new File(userHomeDir).getCanonicalPath();
            } catch (IOException e) {
                logger.warn("Can't find '" + userHomeDir + "' in any where. "
                        + "Default value '.' will be used.");
                homePath = new File(".").getAbsolutePath();
            }
        }

        ozSchedulerHomePath = homePath;
        ozSchedulerPropertiesFile = homePath + "/conf/ozscheduler.properties";

        // Each path is kept twice, once expanded for use and once raw for saving. For example,
        // with homePath "/opt/sch", the default server file becomes
        // "/opt/sch/conf/scheduler_server.properties".
        PropertiesManager.schedulerServerFilePath = replaceSCHHOME(prop.getProperty(
                "path.scheduler.file", "%SCH_HOME%/conf/scheduler_server.properties"));
        PropertiesManager.schedulerServerFileSpec = prop.getProperty("path.scheduler.file",
                "%SCH_HOME%/conf/scheduler_server.properties");
        logCfgFileName = replaceSCHHOME(prop.getProperty("path.scheduler_log.file",
                "%SCH_HOME%/conf/scheduler_server_log.properties"));
        schedulerLogFileSpec = prop.getProperty("path.scheduler_log.file",
                "%SCH_HOME%/conf/scheduler_server_log.properties");
        taskHolidayFileSpec = replaceSCHHOME(prop.getProperty("path.taskholiday.file",
                "%SCH_HOME%/conf/TaskHoliday.xml"));

        SystemInfoUtil.saveSystemInfo(logger, ozSchedulerHomePath,
                PropertiesManager.schedulerServerFilePath);

        // Must run after the paths above are set, because it reads logCfgFileName,
        // schedulerServerFilePath and, through applyProperties, taskHolidayFileSpec.
        reloadConfiguration();

        // 라이센스 파일 경로
        licenseFileSpec = prop.getProperty("path.scheduler.license");
        // The expanded license path from ozscheduler.properties is handed to OZScheduler.lalala
        // after the configuration has been loaded.
        OZScheduler.lalala(replaceSCHHOME(prop.getProperty("path.scheduler.license")));
    }

    /**
     * @return 라이센스 파일 경로
     */
    public static String getLicenseFilePath() {
        // The raw spec is expanded at call time, so the result uses the current homePath.
        return replaceSCHHOME(licenseFileSpec);
    }

    /**
     * Called by initialize, and by setProperties after a failed save, to rebuild every setting
     * from the two files on disk.
     */
    private static void reloadConfiguration() throws SchedulerException {
        // log 설정 관련 부분 Set
        loadLogConfiguration();

        try {
            configProperties = new SortProperties();
            // configProperties is replaced before load, so if the server file cannot be read it
            // stays empty and applyProperties fills in every default, putting each one into it.
            configProperties.load(new FileInputStream(schedulerServerFilePath));
        } catch (IOException ie) {
            logger.warn("[Configuration File : " + schedulerServerFilePath + "] "
                    + "In reading data from configuration file, " + "IOException occured. "
                    + "Default values will be setted.", ie);
        }
        applyProperties(configProperties, true);
    }

    /*
     * isMandatory : 값이 없는 항목에 대해서는 default 값을 사용하고 warn log를 출력한다.
     */
    private static void applyProperties(SortProperties prop, boolean isMandatory)
            throws SchedulerException {
        // Lists every key before parsing; the value of USL.useCheck and of any key starting with
        // SMTPUserPassword is replaced in the log.
        logger.info("--- Contents in Configuration Properties ---");
        Vector keys = prop.propertyNames();
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            // usl license key 노출방지
            if (key.equalsIgnoreCase("USL.useCheck")) {
                logger.info(key + "=true");
            } else if (key.startsWith("SMTPUserPassword")) {
                // SMTP 비밀번호 노출방지
                logger.info(key + "=****");
            } else {
                logger.info(key + "=" + prop.getProperty(key));
            }
        }
        logger.info("--------------------------------------------");

        // Scheduler가 생성한 Task Info 정보를 저장할 디렉토리 위치
        String chkSch = getStringValue(prop, "SchedulingInfoFilePath", "%SCH_HOME%/ScheduledTask",
                isMandatory);
        if (chkSch != null) {
            taskInfoDir = replaceSCHHOME(chkSch); // default : %SCH_HOME%/ScheduledTask
            schedulingInfoFileSpec = chkSch;
        }

        // 임시로 생성되는 리포지토리 디렉토리 위치
        chkSch = getStringValue(prop, "TempRepositoryFilePath", "%SCH_HOME%/TempRepository",
                isMandatory);
        if (chkSch != null) {
            tempRepositoryDir = replaceSCHHOME(chkSch); // default : %SCH_HOME%/TempRepository
            tempRepositoryFileSpec = chkSch;
        }

        // Read only while the port still holds the sentinel. When the key is missing and
        // isMandatory is false, getIntValue returns Integer.MIN_VALUE and the SchedulerException
        // is thrown.
        if (PropertiesManager.schedulerPort == Integer.MIN_VALUE) {
            // Scheduler 포트 번호
            int number = getIntValue(prop, "SchedulerPort", 9521, isMandatory);
            if (number == Integer.MIN_VALUE && Integer.toString(number) != null) {
                throw new SchedulerException("Can't find Port to all *.properties");
            } else {
                schedulerPort = number;
            }

        }

        // MailServer 정보
        chkSch = getStringValue(prop, "SMTPServer", "", isMandatory);
        if (chkSch != null) {
            smtpServer = chkSch;
        }

        int iChkSch = getIntValue(prop, "SMTPServerPort", 25, isMandatory);
        if (iChkSch != Integer.MIN_VALUE) {
            smtpServerPort = iChkSch;
        }

        chkSch = getStringValue(prop, "MailFrom", "", isMandatory);
        if (chkSch != null) {
            mailFrom = chkSch;
        }

        // Repository 파일이 위치할 Root 디렉토리
        chkSch = getStringValue(prop, "RepositoryFileRootPath", "%SCH_HOME%/Repository", isMandatory);
        if (chkSch != null) {
            repositoryRootDir = replaceSCHHOME(chkSch); // default : %SCH_HOME%/Repository
            repositoryRootSpec = chkSch;
        }

        // External Program 저장 위치
        chkSch = getStringValue(prop, "ExternalProgramFilePath", "%SCH_HOME%/External", isMandatory);
        if (chkSch != null) {
            externalProgramDir = replaceSCHHOME(chkSch); // default : %SCH_HOME%/External
            externalProgramSpec = chkSch;
        }

        // ViewerType 이 없으면 ViewType 값을 사용
        chkSch = getStringValue(prop, "ViewerType", "ActiveX", false);
        if (!StringUtil.isEmpty(chkSch)) {
            viewerType = chkSch;
        } else {
            chkSch = getStringValue(prop, "ViewType", "ActiveX", isMandatory);
            if (chkSch != null) {
                viewerType = chkSch;
            }
        }
        // Applet 뷰어는 JRE 1.5 이상에서만 사용 가능
        if ("Applet".equalsIgnoreCase(chkSch)) {
            double jdkVersion = SystemInfoUtil.getJavaVersion();
            if (jdkVersion < 1.5) {
                logger
                        .error("Applet Viewer is available in more than JRE1.5. your jre version is "
                                + jdkVersion + ". Therefore ActiveX is set.");
                chkSch = "ActiveX";
            }
        }

        // Error Notify - Error 발생시 사용자에게 Mail을 보낼지 결정(default : false)
        chkSch = getStringValue(prop, "ErrorNotifyToSender", "false", isMandatory);
        if (chkSch != null) {
            errorNotifyToSender = chkSch.equalsIgnoreCase("true");
        }

        // ozViewer의 Debug Mode 설정 여부
        chkSch = getStringValue(prop, "ViewerDebug", "false", true);
        if (chkSch != null) {
            debugMode = chkSch.equalsIgnoreCase("true");
        }

        // default false
        leaveDataModuleWhenExport = prop.getProperty("LeaveDataModuleWhenExportingReport", "false")
                .equals("true");
        // default false
        executeDebug = prop.getProperty("ExecuteDebug", "false").equals("true");

        // SMTP Server 사용자 인증을 위한 SMTP 사용자 계정과 비밀번호
        smtpUser = null;
        smtpPassword = null;
        String user = getStringValue(prop, "SMTPUserID", null, isMandatory);
        String password = getStringValue(prop, "SMTPUserPassword", null, isMandatory);
        String encryptedUser = getStringValue(prop, "SMTPUserID_encrypted", null, isMandatory);
        String encryptedPassword = getStringValue(prop, "SMTPUserPassword_encrypted", null,
                isMandatory);
        if (null != user && !"".equals(user)) {
            smtpUser = user;
        }
        if (null != password) {
            smtpPassword = password;
        }
        if (null != encryptedUser && !"".equals(encryptedUser)) {
            smtpUser = Auth.denc(encryptedUser)[1];
        }
        if (null != encryptedPassword) {
            if (encryptedPassword.equals("")) {
                smtpPassword = "";
            } else {
                smtpPassword = Auth.denc(encryptedPassword)[1];
            }
        }
        if (null != smtpUser && null == smtpPassword) {
            smtpPassword = "";
        }

        // 동시에 실행 가능한 Viewer 보고서 건수 설정
        int chkSch2 = getIntValue(prop, "ViewerConcurrentCount", Integer.MAX_VALUE, false);
        if (chkSch2 != Integer.MIN_VALUE) {
            viewerConcurrentCount = chkSch2;
        }
        else {
            chkSch2 = getIntValue(prop, "ViewConcurrentCount", Integer.MAX_VALUE, isMandatory);
            if (chkSch2 != Integer.MIN_VALUE) {
                viewerConcurrentCount = chkSch2;
            }
        }
        // Viewer Timeout 설정 (default : 0)
        viewerTimeout = getIntValue(prop, "ViewerTimeout", 0, isMandatory);
        if (viewerTimeout == Integer.MIN_VALUE) {
            viewerTimeout = 0;
        }

        // Mail 발송 오류시 재전송 설정
        mailSendRetryCount = getIntValue( 
                prop, "MailSendRetryCount", DEFAULT_MAILSENDRETRYCOUNT, isMandatory);
        
        mailSendRetryPeriodTime = getIntValue(
                prop, "MailSendRetryPeriodTime", DEFAULT_MAILSENDRETRYPERIODTIME, isMandatory);

        // Holidays are loaded from the file at taskHolidayFileSpec only when TaskHoliday is true;
        // that path is fixed in initialize, not read from the server file.
        taskHoliday = "true".equalsIgnoreCase(getStringValue(prop, "TaskHoliday", "false", true));
        if (taskHoliday) {
            TaskHolidayManager thm = new TaskHolidayManager(taskHolidayFileSpec);
            thm.load(); // holiday list read
        }

        
        // Runs after the three directories are resolved. If any of them cannot be created or is a
        // file, the exception ends applyProperties, so EnableSSL, the subject prefix, the OZ_UDE
        // classes, the timeouts and idle time are not updated.
        ensureDirectory(taskInfoDir); 				//schedule work info를 저장할 디렉터리 생성
        ensureDirectory(tempRepositoryDir);			//intermediate file이 저장될 디렉터리 생성
        ensureDirectory(externalProgramDir);		//external program이 저장될 디렉터리 생성

        // SSL 속성 - true|false, default false
        enableSSL = "true".equalsIgnoreCase(getStringValue(prop, "EnableSSL", "false", true));

        // Subject Prefix
        subjectPrefix = getStringValue(prop, "PrefixSubjectMessage", "", true);

        // configurations for OZ_UDE
        Vector v = prop.propertyNames();
        // Cleared so that entries removed from the file do not survive a reload.
        udeClasses.clear();

        for (int i = 0; i < v.size(); i++) {
            String key = (String) v.get(i);
            if (key.startsWith("OZ_UDE")) {
                String val = prop.getProperty(key);
                if (!StringUtil.isEmpty(val)) {
                    // Takes the text between "OZ_UDE." and the last dot; for
                    // "OZ_UDE.pdf.classname", substring(7, 10) gives "pdf". Class.forName only
                    // checks that the class can be loaded, and a class that fails to load is
                    // logged and skipped.
                    String classID = key.substring(7, key.lastIndexOf("."));
                    try {
                        Class.forName(val);
                        udeClasses.put(classID, val);
                    } catch (Exception ie) {
                        logger.warn("UDE Class [" + classID + "=" + val
                                + "] is not classpath error.", ie);
                    }
                }
            }
        }

        // SMTPConnectionTime, SmtpSendTimeout 값 할당
        smtpConnectionTimeout = getIntValue(prop, "SMTPConnectionTimeout", 0, isMandatory);
        if (smtpConnectionTimeout == Integer.MIN_VALUE) {
            smtpConnectionTimeout = 0;
        }
        smtpSendTimeout = getIntValue(prop, "SMTPSendTimeout", 0, isMandatory);
        if (smtpSendTimeout == Integer.MIN_VALUE) {
            smtpSendTimeout = 0;
        }

        // idleTime classname get
        idleTimeClassName = getStringValue(prop, "IdleTime.Classname", "", true);
        try {
            if (idleTimeClassName.length() > 0) {
                idleTimeService = (OZSchedulerIdleTime) Class.forName(idleTimeClassName)
                        .newInstance();
                logger.debug("oz scheduler ideltime service init.");
                idleTimeService.init(logger);
            }
        } catch (Throwable ie) {
            logger.warn("IdleTime Class [" + idleTimeClassName + "] is not classpath error.", ie);
            idleTimeService = null;
        }
        // idletime overtime
        idleTimeOvertime = getIntValue(prop, "IdleTime.Overtime", 0, isMandatory);
        if (idleTimeOvertime == Integer.MIN_VALUE) {
            idleTimeOvertime = 0;
        }
        // The idle clock is started only when both a service exists and a positive overtime is
        // configured.
        if (idleTimeService != null && idleTimeOvertime > 0) {
            idleTime = System.currentTimeMillis();
        }

        // applet인 경우만 체크한다.
        if (viewerConcurrentCount == Integer.MAX_VALUE
                && viewerType.equalsIgnoreCase("Applet")) {

            memoryPercentage = getIntValue(prop, "LimitedViewerCount_MemoryPercentage", 0,
                    isMandatory);
            if (memoryPercentage == Integer.MIN_VALUE) {
                memoryPercentage = 0;
            }

        } else {
            memoryPercentage = 0;
        }

    }

    /**
     * 지정한 경로의 Properties파일을 읽어온다.
     * 
     * @param propFile
     * @return
     * @throws SchedulerException
     */
    private SortProperties loadPropertiesFromFile(String propFile) throws SchedulerException {
        // Any read failure, including a missing file, is reported as error 20602002.
        try {
            InputStream is = new FileInputStream(propFile);
            logger.info("Found '" + propFile + "' in %SCH_HOME%/conf.");

            SortProperties prop = new SortProperties();
            prop.load(is);
            return prop;
        } catch (java.io.IOException ie2) {
            throw new SchedulerException(20602002, "Fail to read a Properties file '" + propFile
                    + "'.");
        }
    }

    private SortProperties loadPropertiesFromClasspath(String propFile) throws SchedulerException {
        // Looks for the file at the classpath root first, then under /conf/; if neither is found,
        // error 20602001 is thrown.
        InputStream is = getClass().getResourceAsStream("/" + propFile);
        if (is == null) {
            is = getClass().getResourceAsStream("/conf/" + propFile);
        }
        if (is == null) {
            throw new SchedulerException(20602001, "Can't find '" + propFile
                    + "'. Check CLASS_PATH.");
        } else {
            logger.info("Found '" + propFile + "' in CLASS_PATH.");
        }

        SortProperties prop = new SortProperties();
        try {
            prop.load(is);
        } catch (java.io.IOException ie) {
            throw new SchedulerException(20602002, "Can't read '" + propFile
                    + "'. in your CLASS_PATH");
        }
        return prop;
    }

    /**
     * Replaces only the first %SCH_HOME% with homePath. For example, with homePath "/opt/sch",
     * "%SCH_HOME%/Repository" becomes "/opt/sch/Repository", and a value without the marker is
     * returned unchanged. Null in gives null out.
     */
    public static String replaceSCHHOME(String origin) {
        if (origin == null) {
            return null;
        }
        String SCH_HOME_STRING = "%SCH_HOME%";
        int pos = origin.indexOf(SCH_HOME_STRING);
        if (pos != -1) {
            return origin.substring(0, pos) + homePath
                    + origin.substring(pos + SCH_HOME_STRING.length());
        } else {
            return origin;
        }
    }

    public static String getTaskInfoDir() {
        return taskInfoDir;
    }

    public static String getTempRepositoryDir() {
        return tempRepositoryDir;
    }

    public static int getSchedulerPortNo() {
        return schedulerPort;
    }

    public static String getRepositoryRootDir() {
        return repositoryRootDir;
    }

    public static String getExternalProgramDir() {
        return externalProgramDir;
    }

    public static String getViewerType() {
        return viewerType;
    }

    public static boolean isErrorNotify() {
        return errorNotifyToSender;
    }

    public static long getMaxResultFileSize() {
        return maxResultFileSize;
    }

    public static int getMaxResultBackupIndex() {
        return maxResultBackupIndex;
    }

    public static String getLogAppenderFileName() {
        return logAppenderFileName;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Built from homePath at call time, as "<home>/viewer".
     */
    public static String getViewerDir() {

        return homePath + "/viewer";
    }

    public static String getAViewerDir() {
        return homePath + "/aviewer";
    }

    /**
     * Sets the shared logger for the whole class; startLoader is the only caller.
     */
    private PropertiesManager() {
        PropertiesManager.logger = Category.getInstance("PropertiesManager");
    }

    /**
     * @return the LogCfgFileName
     */
    public static String getLogCfgFileName() {
        return logCfgFileName;
    }

    public static boolean getLeaveDMWhenExport() {
        return leaveDataModuleWhenExport;
    }

    private static boolean useUSL = true;

    public static boolean getUseUSL() {
        return useUSL;
    }
}
