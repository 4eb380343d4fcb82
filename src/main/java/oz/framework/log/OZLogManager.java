/*
 * Sets up and serves the server's logging. Construction reads the properties file at configPath,
 * replaces OZ home placeholders in its values, and hands it to LogConfigurator, whose result goes
 * into static builtinLogging; getLogger and getLogger2 check that flag on every call to choose
 * short-name or log4j wrappers. The same pass stores HTTP store and XML store log settings and
 * multi-instance settings in static fields that any caller can read. The singleton reference is
 * set only at the end of a successful constructor and cleared by release. Log files are found from
 * the active file appender's name and its directory, then read whole, gzipped, or from an offset
 * for real-time viewing.
 */
package oz.framework.log;

import com.ralreto.log4oz.OZLog;
import com.ralreto.log4oz.ShortNameLogger;
import com.ralreto.log4oz.BufferingShortNameLogger;
import com.ralreto.log4oz.BufferingLog4jLogger;
import com.ralreto.log4oz.Log4jLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.RollingFileAppender;

import oz.Helper;
import oz.framework.cp.SocketStreamUtil;
import oz.framework.mail.Mail;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZLog And Logger Manager
 *  
 */
public final class OZLogManager
{
    /**
     * For HttpStore Log File Type &amp; Location
     */
    private static int      httpStoreLogType      = OZLogManager.MANUAL;
    /**
     * Holds the "%OZ_HOME%" placeholder until configureHttpStore runs, which stores the configured
     * value after PathProperties.replaceOZHOME; read before configuration, the getter returns the
     * text with the placeholder.
     */
    private static String   httpStoreLogLocation  = "%OZ_HOME%/logs";
    
    /**
     * For XmlStore Log File Type &amp; Location
     */
    private static int      xmlStoreLogType       = OZLogManager.MANUAL;
    private static String   xmlStoreLogLocation   = "%OZ_HOME%/logs";
    /**
     * Parsed from XMLSTORE_LOG_FILE.MAXCOUNT by configureXmlStore; a missing or non-integer value
     * gives 0 (for example "ten" becomes 0), while a negative number such as "-5" is stored as it
     * is.
     */
    private static int	  xmlStoreLogMaxCount   = 0;

    /**
     * Codes for the two store log types; configureHttpStore and configureXmlStore map "AUTO" and
     * "NONE" (case ignored) to these codes and any other text to MANUAL.
     */
    public final static int AUTO                    = 1;
    public final static int MANUAL                  = 2;
    public final static int NONE                    = 3;

    
    
    /**
     * MultiInstance Logging Service.
     */
    private static boolean  builtinLogging        = false;
    /**
     * Holds the MultiInstance property as read ("true" in any case gives true), set by
     * resolveMultiInstance. It can stay true even when resolveMultiInstance returns false, for
     * example with no key and an empty WASVersion, and the constructor's error check reads this
     * field.
     */
    private static boolean  multiInstance         = false;

    /**
     * Holds the last LogConfigurator.configure result, so it is false before any configuration,
     * and getLogger hands out log4j wrappers until then.
     */
    public static boolean isBuiltinLogging() {
        return builtinLogging;
    }
    
    /**
     * Overrides which logger family getLogger creates from then on; the next applyProperties call
     * overwrites it with the configurator's result.
     */
    public static void setBuiltinLoggin(boolean builtinLogging) {
        OZLogManager.builtinLogging = builtinLogging;
    }
    
    /**
     * wasName, wasVersion and instanceNameKey are rewritten from WASName, WASVersion and
     * InstanceName_SystemPropertyKey on every resolveMultiInstance call; an empty string means the
     * setting is absent.
     */
    private static String   wasName               = "";
    private static String   wasVersion            = "";
    private static String   instanceNameKey       = "";
    public static boolean isMultiInstance() {
        return multiInstance;
    }
    public static void setWASName(String wasName) {
        OZLogManager.wasName = wasName;
    }
    public static String getWASName() {
        return wasName;
    }
    public static void setWASVersion(String wasVersion) {
        OZLogManager.wasVersion = wasVersion;
    }
    public static String getWASVersion() {
        return wasVersion;
    }
    public static void setInstanceNameKey(String instanceNameKey) {
        OZLogManager.instanceNameKey = instanceNameKey;
    }
    public static String getInstanceNameKey() {
        return instanceNameKey;
    }
    
    /**
     * TimeBased Rolling for DailyRollingFileAppender
     */
    private static String rollingType            = "RollingFile";
    /**
     * Default daily pattern; rollingType defaults to "RollingFile" and both can only be changed
     * through their setters.
     */
    private static String datePattern            = "'.'yyyy-MM-dd";
    public static void setRollingType(String rollingType) {
        OZLogManager.rollingType = rollingType;
    }
    public static String getRollingType() {
        return rollingType;
    }
    public static void setDatePattern(String datePattern) {
        OZLogManager.datePattern = datePattern;
    }
    public static String getDatePattern() {
        return datePattern;
    }
    public static String getDatePatternFlag(String string)
    {
        // Returns the trimmed input only when it is one of four accepted patterns (monthly,
        // weekly, daily, hourly) and otherwise falls back to daily; for example " '.'yyyy-MM "
        // gives "'.'yyyy-MM" and "'.'yyyy" gives "'.'yyyy-MM-dd". A null argument throws
        // NullPointerException at trim.
        String datePattern = string.trim();
        if(datePattern.equals("'.'yyyy-MM")) return datePattern;
        if(datePattern.equals("'.'yyyy-ww")) return datePattern;
        if(datePattern.equals("'.'yyyy-MM-dd")) return datePattern;
        if(datePattern.equals("'.'yyyy-MM-dd-HH")) return datePattern;
        return "'.'yyyy-MM-dd";
    }
    
    
    /**
     * 메일로 전송될 Log의 필터링 타입 
     */
    private static String              mailFilterType        = "";
    /**
     * Stays null until setMailFilterServiceCode is called; the getter returns the same array
     * reference.
     */
    private static int[]               mailFilterServiceCode = null;
    private static Mail          mailSender            = null;

    public static void setMailFilterType(String mailFilterType) {
        OZLogManager.mailFilterType = mailFilterType;
    }
    public static String getMailFilterType() {
        return mailFilterType;
    }
    public static void setMailFilterServiceCode(int[] mailFilterServiceCode) {
        OZLogManager.mailFilterServiceCode = mailFilterServiceCode;
    }
    public static int[] getMailFilterServiceCode() {
        return mailFilterServiceCode;
    }
    public static void setMailSender(Mail mailSender) {
        OZLogManager.mailSender = mailSender;
    }
    public static Mail getMailSender() {
        // Returns a clone instead of the shared sender, so a caller that changes its copy leaves
        // the stored Mail object unchanged; returns null when no sender is set.
        return null != mailSender ? (Mail)mailSender.clone() : null;
    }
    public static void deactivateMailSender( ) {
        // Only the shared sender is switched off; getMailActive then reports false.
        if(null != mailSender) {
            mailSender.setActive(false);
        }
    }
    public static boolean getMailActive() {
        // Reads the active field directly and gives false when no sender has been set.
        return null == mailSender ? false : mailSender.active;
    }

    /**
     * OZLogManager instance
     */
    private static OZLogManager instance;
    
    
    /** Whether a manager has been constructed; unlike getInstance, it logs nothing. */
    public static synchronized boolean hasInstance()
    {
        return instance != null;
    }

    public static synchronized OZLogManager getInstance()
    {
        // Before construction or after release, logs an error through a freshly created logger and
        // returns null, so callers must check for null.
        if (instance != null) return instance;
        
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        logger.error("[OZ Internal Error] Not instantiate yet");
        return null;
    }
    
    
    
    /**
     * 클라이언트에 의해서 최종 수정된 configure file 의 path
     */
    private String             configPath;
    
    private ResourceManager     resourceManager;
    
    /**
     * ctor
     * @param _configPath
     * @throws ResourceManagerException
     */
    public OZLogManager(String _configPath) throws ResourceManagerException
    {
        // When a manager already exists, the warning is logged first so it still reaches the old
        // appenders. Then appenders are removed from the Log-Manager logger and the root version
        // logger, so the old output targets stop receiving messages before the new configuration
        // is applied.
        if(instance != null)
        {
            OZLog logger;
            logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
            logger.warn("Alread instantiated. Changed with thie new instance.");
            logger.removeAllAppenders();
            logger     = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
            if( null != logger ) {
                logger.removeAllAppenders();
            }
        }
        
        // configPath must be set before initialize, because loadProperties reads it. instance is
        // set only after initialize succeeds, so a ResourceManagerException leaves the previous
        // instance in place with its appenders already removed.
        configPath = _configPath;
        initialize();
        instance = this;
        
        OZLog logger  = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        // Multi-instance mode with an empty key or an empty system-property value is reported as
        // an error, but construction still finishes and logging starts.
        if( multiInstance 
                && (StringUtil.isEmpty(instanceNameKey) 
                || "".equals(System.getProperty(instanceNameKey, ""))) ) {
            logger.error("" +
            		"Multi instance logging service failed : System Property value is null or empty.");
        }        
        
        logger.info("- Loging START ----------------------------------");
    }

    public void release()
    {
        // After release clears instance, getInstance returns null until a new manager is
        // constructed.
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        logger.release();
        instance = null;
    }
    public void setResourceManager(ResourceManager resourceManager)
    {
        this.resourceManager = resourceManager;
    }
    public String getFileAppenderFileName() {
        String fileName = null;
        
        // With log4j, scans the root version logger's appenders; with built-in logging, the cast
        // in the else branch relies on getLogger producing only Log4jLogger or ShortNameLogger.
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
        if(logger instanceof Log4jLogger) {
            final Log4jLogger   cl    = (Log4jLogger)logger;
            Enumeration enu = cl.getAllAppenders();
            Appender appender;
            while(enu.hasMoreElements()) {
                appender = (Appender)enu.nextElement();
                
                // The loop stops at the first daily or size-based rolling file appender, so when
                // there are several file appenders only the earliest in enumeration order is used;
                // null is returned when there is none.
                if(appender instanceof DailyRollingFileAppender) {
                    DailyRollingFileAppender a = (DailyRollingFileAppender)appender;
                    fileName = a.getFile();
                    break;
                }
                if(appender instanceof RollingFileAppender) {
                    RollingFileAppender a = (RollingFileAppender)appender;
                    fileName =a.getFile();
                    break;
                }
            }
        }else {
            final ShortNameLogger sl = (ShortNameLogger)logger;
            fileName = sl.getLogFileName();
        }
        return fileName;
    }
    
    public byte[] getFileAppenderFile() throws ResourceManagerException
    {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        logger.info("Receive request to download log");
        
        String fileName = getFileAppenderFileName();
        // When there is no file appender, the text "There isn't log file" is returned as the
        // content instead of throwing, so callers get bytes either way.
        if( null == fileName ) {
            return "There isn't log file".getBytes();
        }
        File file = new File(fileName);
        // The length is measured before the file is opened, so bytes appended while reading are
        // not included; the buffer holds the whole file in memory.
        int length = (int)file.length();
        byte [] buffer = new byte[length];
        InputStream fis = null;
        try
        {
            fis = new BufferedInputStream(new FileInputStream(file));
            // readFully fills exactly length bytes; read failures are logged and rethrown as
            // ResourceManagerException with the 10501005 code, and a missing file with 10501004.
            SocketStreamUtil.readFully(fis, buffer, 0, length);
            return buffer;
        } catch (FileNotFoundException fne) {
            String msg = "Fail to find log file [" + fileName+"]";
            logger.error( Helper.msg( 10501004, msg), fne);
            throw new ResourceManagerException( 10501004, "Log Manager", msg, fne);
        } catch (IOException ioe) {
            String msg = "Fail to read log file  [" + fileName+"]";
            logger.error( Helper.msg( 10501005, msg), ioe);
            throw new ResourceManagerException( 10501005, "Log Manager", msg, ioe);
        } finally {
            if(null != fis) {
                try{ fis.close(); } catch(IOException ioe1){ /*igonre*/}
            }
        }
    }   
    public InputStream getLogFileStream() throws ResourceManagerException
    {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        logger.info("Receive request to download log");
        
        // Returns an open FileInputStream that the caller must close, or the same placeholder text
        // as a stream when there is no file appender.
        String fileName = getFileAppenderFileName();
        if( null == fileName ) {
            return new ByteArrayInputStream("There isn't log file".getBytes());
        }
        File file = new File(fileName);
        
        InputStream fis = null;
        try
        {
            return new FileInputStream(file);
        } catch (IOException ioe) {
            if(null != fis) {
                try{ fis.close(); } catch(IOException ioe1){ /*igonre*/}
            }
            String msg = "Fail to read log file  [" + fileName+"]";
            logger.error( Helper.msg( 10501005, msg), ioe);
            throw new ResourceManagerException( 10501005, "Log Manager", msg, ioe);
        } 
    }
    public String[] getAppenderOptions(String appenderID) {
        if(null == appenderID) {
            return null;
        }
        AppenderSkeleton appender = (AppenderSkeleton) Category.getInstance(OZSERVERFRAMEWORKVER.getLogVer()).getAppender(appenderID);
        
        return null;
    }

    public String getConfigure() throws ResourceManagerException
    {
        // Reads the whole configuration file at configPath as text in 64-character chunks and
        // returns it unparsed; read errors are logged and rethrown with the current directory in
        // the message.
        StringBuffer sb = new StringBuffer();
        char []buff     = new char[64];
        BufferedReader br = null;
        int readSize;
        try {
            br = new BufferedReader(new FileReader(configPath));
            while((readSize=br.read(buff))>0) {
                sb.append(buff, 0, readSize);
            }
            return sb.toString();
        } catch(IOException ioe) {
            File f = new File(".");
            String msg = "oz currnet path: "+f.getAbsolutePath()+" [File Name : " + configPath + "] I/O Error. Fail to read this configuration file.";
            OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
            logger.error( Helper.msg( 10501001, msg), ioe);
            throw new ResourceManagerException(10501001, "Log Manager", msg, ioe);
        } finally {
            try { if(br != null) br.close(); } catch (IOException ioe1){}
        }
    }   
    public void configure(String config) throws ResourceManagerException
    {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        logger.info("Receive request to configure");
        
        // Parse, apply, then save: if parsing or applying throws, the file is not overwritten; if
        // saving fails, the new settings are already live, as the error message states. Unlike
        // initialize, values are applied here without replaceHomePaths.
        SortProperties mapProperty = parseProperties(config);

        applyProperties(mapProperty);
        
        saveConfigure(config);
        
        logger.info("End configure");
    }
    public void setPriority(String priority) 
    {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        logger.info("Receive request to set priority as '" + priority + "'");
        
        // The priority string is passed unchanged to the root version logger, which decides how to
        // interpret it.
        OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()).setPriority(priority);
        
    }
    private void initialize() throws ResourceManagerException
    {    
        // Order: load the file (or standalone defaults), replace OZ home in every value, then
        // apply; the banner names the logging system that LogConfigurator chose.
        applyProperties(replaceHomePaths(loadProperties()));
        System.out.println("\n\n");
        System.out.println("The OZ Log System is ready up [ " + (builtinLogging ?"Log4OZ":"Log4J") + " ]");
        System.out.println("following messages will be logged via the OZ Log System\n");
    }
    
    private void applyProperties(SortProperties mapProperty) throws ResourceManagerException
    {
        try {
            /**
             * MultiInstance Logging Service.
             */
            boolean multiInstance = resolveMultiInstance(mapProperty);
            
            LogConfigurator configurer = new LogConfigurator();
            if ( !multiInstance) {
                // Single instance: configure with an empty instance name.
                builtinLogging =  configurer.configure(mapProperty, "");
            } else {
                System.out.println("Current Log system is MuiltInstance Logging System");
                // Without a system-property key, the instance name comes from the WAS agent for
                // the configured WAS name and version; with a key, it is that system property's
                // value, or "" when the property is unset.
                if(StringUtil.isEmpty(instanceNameKey)) {
                    String instanceName = WasAgentFactory.create(wasName, wasVersion).getServerName();
                    builtinLogging =  configurer.configure(mapProperty, instanceName);
                    
                    // An empty server name is only reported on the console; configuration has
                    // already run with it.
                    if("".equals( instanceName )) {
                        System.out.println("This "+wasName +"_"+ wasVersion +" does support MuiltInstance.");
                    }
                } else {
                    builtinLogging =  configurer.configure(mapProperty, System.getProperty( instanceNameKey, ""));
                }
            }
            
            // Store settings are applied after the logging system; either can throw
            // ResourceManagerException if its directory cannot be created.
            configureHttpStore(mapProperty);
           
            configureXmlStore(mapProperty);
            
        } catch (UnsupportedEncodingException e) {
            // The encoding failure is wrapped with only its text, without an error code or the
            // original cause.
            throw new ResourceManagerException(e.toString());
        } 
    }
    
    private boolean resolveMultiInstance(SortProperties mapProperty)
    {
        // Every call rewrites the static WAS fields and key, so a setting removed from the
        // configuration resets to "".
        String multiInstanceStr = mapProperty.getProperty("MultiInstance", "false");
        setWASName(mapProperty.getProperty("WASName", ""));
        setWASVersion(mapProperty.getProperty("WASVersion", ""));
        multiInstance = multiInstanceStr.equalsIgnoreCase("true") ? true : false;
        
        setInstanceNameKey(mapProperty.getProperty("InstanceName_SystemPropertyKey", ""));
        
        // Returns true only when MultiInstance is true and either the key is set or both WAS name
        // and version are set; for example MultiInstance=true, WASName set, WASVersion empty and
        // no key gives false and a single-instance setup.
        if(multiInstance) {
            if(!StringUtil.isEmpty(instanceNameKey)) {
                return true;
            } else {
                if( wasName.equals("") || wasVersion.equals("") ) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }
    
    private final String httpStoreLogKey = "HTTPSTORE_LOG_FILE";
    private final String httpStoreLocationKey = "HTTPSTORE_LOG_FILE.LOCATION";
    private void configureHttpStore(SortProperties mapProperty) throws ResourceManagerException {
        String ty = "";
        String lo = "";
        
        // The type field is updated before the directory check, so it keeps the new value even if
        // the method then throws.
        ty = mapProperty.getProperty(httpStoreLogKey, "MANUAL");
        if(ty.equalsIgnoreCase("AUTO")) {
            httpStoreLogType = AUTO;
        } else if(ty.equalsIgnoreCase("NONE")) {
            httpStoreLogType = NONE;
        } else {
            httpStoreLogType = MANUAL;
        }
            
        lo = mapProperty.getProperty(httpStoreLocationKey, "%OZ_HOME%/logs");
        // The location is stored after OZ home replacement; StringUtil.resolvePath is applied only
        // for the directory check, not to the stored value.
        httpStoreLogLocation = PathProperties.getInstance().replaceOZHOME(lo);
        
        // In bare standalone mode the directory is not created or checked; otherwise a missing
        // directory that mkdirs cannot create aborts configuration with the 10501004 code.
        if(!OZServer.isBareStandAlone) {
            File f = new File(StringUtil.resolvePath(httpStoreLogLocation));
            if(!f.exists() && !f.mkdirs()) {
                String msg = "Can't make directory : " + f.getAbsolutePath();
                throw new ResourceManagerException(10501004, "Log Manager", msg );
            }
        }       
    }
    public static int getHttpStoreLogType() {
        return httpStoreLogType;
    }
    public static String getHttpStoreLogLocation() {
        return httpStoreLogLocation;
    }
    
    
    private final String xmlStoreLogKey = "XMLSTORE_LOG_FILE";
    private final String xmlStoreLocationKey = "XMLSTORE_LOG_FILE.LOCATION";
    private final String xmlStoreMaxCountKey = "XMLSTORE_LOG_FILE.MAXCOUNT";
    private void configureXmlStore(SortProperties mapProperty) throws ResourceManagerException {
        String ty = "";
        String lo = "";
        
        ty = mapProperty.getProperty(xmlStoreLogKey, "MANUAL");
        if(ty.equalsIgnoreCase("AUTO")) {
            xmlStoreLogType = AUTO;
        } else if(ty.equalsIgnoreCase("NONE")) {
            xmlStoreLogType = NONE;
        } else {
            xmlStoreLogType = MANUAL;
        }
            
        lo = mapProperty.getProperty(xmlStoreLocationKey, "%OZ_HOME%/logs");
        // Same handling as the HTTP store: OZ home is replaced in the stored location, and the
        // directory is created unless the server runs bare standalone.
        xmlStoreLogLocation = PathProperties.getInstance().replaceOZHOME(lo);
        
        if(!OZServer.isBareStandAlone) {
            File f = new File(StringUtil.resolvePath(xmlStoreLogLocation));
            if(!f.exists() && !f.mkdirs()) {
                String msg = "Can't make directory : " + f.getAbsolutePath();
                throw new ResourceManagerException(10501004, "Log Manager", msg );
            }
        }
        // Read after the directory check, so a directory failure leaves the previous max count in
        // place.
        String cnt = mapProperty.getProperty(xmlStoreMaxCountKey, "0");
        try {
        	xmlStoreLogMaxCount = Integer.parseInt(cnt);
        } catch (Exception e) {
        	xmlStoreLogMaxCount = 0;
        }
    }
    public static int getXMLStoreLogType() {
        return xmlStoreLogType;
    }
    public static String getXMLStoreLogLocation() {
        return xmlStoreLogLocation;
    }
    public static int getXMLStoreLogMaxCount() {
        return xmlStoreLogMaxCount;
    }
    
    /**
     * Creates a new wrapper on every call, with its type fixed by builtinLogging at that moment; a
     * wrapper created before a reconfiguration keeps the old family.
     */
    public static OZLog getLogger(String loggerName) {
        if(builtinLogging) {
            return new ShortNameLogger(loggerName);   
        } else {
            return new Log4jLogger(loggerName);
        }
    }
    /**
     * Same selection as getLogger, but returns the buffering variants of each family.
     */
    public static OZLog getLogger2(String loggerName) {
        if(builtinLogging) {
            return new BufferingShortNameLogger(loggerName);   
        } else {
            return new BufferingLog4jLogger(loggerName);
        }
    }
    
    private SortProperties parseProperties(final String config) throws ResourceManagerException {
        try {
            // The text is encoded with the platform default charset before being loaded; an
            // IOException is logged and rethrown with the 10501002 code.
            ByteArrayInputStream bais = new ByteArrayInputStream(config.getBytes());
            SortProperties mapProperty = new SortProperties();
            mapProperty.load( bais );
       
            return mapProperty;
        } catch (IOException ioe) {
            String msg = "Fail to read configuration";
            getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager").error( Helper.msg( 10501002, msg), ioe);
            throw new ResourceManagerException(10501002, "Log Manager", msg, ioe);
        }
    }
    /**
     * 최종저장된 로그 옵션 파일을 읽어서 Properties객체로 생성하여 리턴한다.
     * @return 읽어들인 로그 설정정보  
     * @throws ResourceManagerException
     */
    private SortProperties loadProperties() throws ResourceManagerException
    {
        FileInputStream fis    = null;
        SortProperties     properties = null;
        
        try
        {
            System.out.println(" use '" + configPath + "' as log.properites");
                
            properties = new SortProperties();
            // In bare standalone mode with no file at configPath, built-in defaults are loaded:
            // DEBUG priority, synchronous stdout console, MANUAL HTTP store logging and the
            // current directory for both store locations. Otherwise a missing file raises
            // FileNotFoundException, which is handled as an IOException.
            if(OZServer.isBareStandAlone && !new File(configPath).exists()) {
                String dftStr = "" +
                "Priority=DEBUG\n" +
                "CONSOLE.Type=Stdout\n" +
                "CONSOLE.Async=false\n" +
                "HTTPSTORE_LOG_FILE=MANUAL\n" +
                "HTTPSTORE_LOG_FILE.LOCATION=./\n" +
                "XMLSTORE_LOG_FILE.LOCATION=./"; 
                BufferedReader br = new BufferedReader(new StringReader(dftStr));
                properties.load( br );
            } else {
                fis = new FileInputStream(configPath);
                properties.load( fis );
            }
            return properties;
        } catch (IOException ioe) {
            File f = new File(".");
            String msg = "oz currnet path: "+f.getAbsolutePath()+" [File Name : " + configPath + "] I/O Error. Fail to read this configuration file.";
            OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
            logger.error( Helper.msg( 10501001, msg), ioe);
            throw new ResourceManagerException(10501001, "Log Manager", msg, ioe);
        } finally {
            // A close failure is only printed; the properties already loaded are still returned.
            try { if(null != fis) fis.close(); } catch (IOException ioe1) {
                System.out.println("Fail to close OZLogManager configure file");
                ioe1.printStackTrace();
            }
        }
    }
    
    /**
     * 입력받은 문자열을 configure file의 경로(configPath)에 덮어쓴다.
     * @param configureText
     * @throws ResourceManagerException
     */
    private void saveConfigure(String configureText) throws ResourceManagerException
    {
        PrintWriter pw = null;
        try {
            // FileWriter truncates the file at configPath and replaces it with the given text;
            // failure to open it is logged and rethrown with the 10501003 code.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(configPath)));
            pw.print(configureText);
        } catch (IOException ioe) {
            String msg = "Can't write configurations to '" + configPath + "' and not saved. But input values were reflected.";
            getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager").error(Helper.msg(10501003, msg ), ioe);
            throw new ResourceManagerException(10501003, "Log Manager", msg, ioe);
        } finally {
            if(null != pw) pw.close();
        }
    }

    private SortProperties replaceHomePaths( SortProperties prop ) {
        // Builds a new SortProperties in which every value goes through replaceOZHOME; keys with a
        // null value are skipped, and the input object is left as it was.
        SortProperties retn = new SortProperties();
        Vector keys = prop.propertyNames();
        String key = null;
        String value = null;
        for(int i=0; i < keys.size(); i++) {
            key = (String)keys.elementAt(i);
            value = prop.getProperty( key );
            if( null == value ) continue;
            
            retn.put(key, PathProperties.getInstance().replaceOZHOME( value ) );
        }
        return retn;
    }
    
    
    public final RecentLogData getRecentLogs(long since, int offset, boolean clientDemand) throws ResourceManagerException
    {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        
        // Only client requests are logged, so internal polling does not add its own lines to the
        // log being read.
        if ( clientDemand == true ) {
            logger.debug("Real-time log request[" + since + "," + offset + "]");
        }
        
        RecentLogData ret = new RecentLogData();
        
        File[] logFiles = listLogFiles(since);
        // An empty list throws instead of returning empty data, for example when the appender's
        // directory cannot be listed.
        if ( 0 == logFiles.length ) {
            String err = "There is no log file.";
            
            logger.error(err);        
            throw new ResourceManagerException(10501004, "Log Manager", err);
        }
        
        // sort file
        sortFiles(logFiles, true);
        
        // since and offset both -1 means no content is sent: only the newest file's size and
        // modification time, which the ascending sort puts last, are returned, with a start
        // message for clients and empty data otherwise.
        if ( -1l == since && -1 == offset ) {
            // do not transfer log contents
            File file = logFiles[logFiles.length-1];
            
            ret.timestamp = file.lastModified();
            ret.size = (int)file.length();
            
            if ( clientDemand == true ) {
            String firstReq = "Starting real-time log transfer.\n";
            ret.data = firstReq.getBytes();

                logger.debug("First real time log request.");
            }
            else {
                ret.data = "".getBytes();
            }
            return ret;
        }
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Files are appended oldest first; only the first file is read from offset and the rest
        // from the start. ret.size ends as the end position in the last file read: one file,
        // offset 100 and 50 new bytes gives 150; two files, with the second holding 30 bytes,
        // gives 30.
        for ( int i=0; i < logFiles.length; i++ ) {    
            ret.size = writeFileFrom(logFiles[i], bos, offset) + offset;
            // The timestamp also comes from the last file in the loop, so it pairs with ret.size.
            ret.timestamp = logFiles[i].lastModified();
            // reset offset
            offset = 0;
        }
        
        ret.data = bos.toByteArray();
        
        if ( clientDemand == true ) {
            logger.debug("Sending real-time log.[time:" + ret.timestamp + ",offset:" + ret.size + ",size:" + ret.data.length+ "]");
        }
        return ret;
    }
    
    /**
    * Returns a log file list.
    */
    private File[] listLogFiles(long modifiedAfter)
    {
        String fileName = getFileAppenderFileName();
        // Without a file appender name, an empty array is returned, and the callers then report
        // that no log file exists.
        if ( null == fileName || fileName.length() == 0 ) return new File[0];
        
        File file = new File(fileName);
        File logDir = file.getAbsoluteFile().getParentFile();
        // LogFileFilter receives this manager, the active file's base name and the time cutoff,
        // and decides which entries in the directory count as log files.
        File logFiles[] = logDir.listFiles( new LogFileFilter(this, file.getName(), modifiedAfter) );
                
        // listFiles returns null when the directory cannot be read or is not a directory; this
        // becomes an empty array so callers can loop without a null check.
        if ( null == logFiles ) {
            logFiles = new File[0];
        }
        
        return logFiles;
    }
    
    /**
    * Order with file's modified time.
    */
    private final File[] sortFiles(File[] files, boolean asc) {
        
        // A bubble sort on lastModified, done in place and returning the same array; swaps happen
        // only on strictly greater or smaller times, so files with equal times keep their listed
        // order.
        if ( null == files ) {
            throw new IllegalArgumentException("argument must not be null");
        }
        
        if ( files.length < 2 ) {
        return files;
        }
        
        for ( int i=0; i < files.length-1; i++ ) {
            for ( int j=0; j < (files.length-1)-i; j++ ) {
                File first  = files[j];
                File second = files[j+1];
                // With asc true, times 300, 100, 200 end as 100, 200, 300; with asc false they end
                // as 300, 200, 100.
                if ( true == asc ) {
                    //오래된(older->latest)값이 앞으로.
                    if ( first.lastModified()  > second.lastModified() ) {
                        files[j]     = second;
                        files[j+1]   = first;
                    }
                }
                else {
                    // 최신(latest->older)값이 앞으로
                    if ( first.lastModified() < second.lastModified() ) {
                        files[j]     = second;
                        files[j+1]   = first;                       
                    }
                }
            }
        }
        return files;
    }
    
    // get log file's name
    public final String[] getLogFileNames()
    {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        
        // Names come unsorted, in the order the directory listing gives them; the cutoff 0 is
        // passed to LogFileFilter.
        File[] files = listLogFiles(0l);
        String fileNames[] = new String[files.length];
        for ( int i=0; i < fileNames.length; i++ ) {
            fileNames[i] = files[i].getName();
        }
        
        logger.debug("Getting log file list.");
        
        return fileNames;
    }
    
    /**
    * Returns a log file
    * @param fileName log file name.
    */
    public final byte[] getLogFile(String fileName) throws ResourceManagerException {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
        
        // The requested name is compared case-insensitively only against files the filter accepts
        // in the log directory, so a name outside that list is rejected.
        File[] files = listLogFiles(0l);
        
        File targetFile = null;
        for ( int i=0; i < files.length; i++ ) {
            if ( 0 == files[i].getName().compareToIgnoreCase(fileName) ) {
                targetFile = files[i];
                break;
            }
        }
        
        if ( null == targetFile ) {
            String err = "Requested file is not log file. - " + fileName;
            
            logger.error(err);
            throw new ResourceManagerException(10501005, "Log Manager", err);
        }
        
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole file is gzip-compressed into memory; gzout.close() finishes the gzip
            // trailer and must come before toByteArray, or the data would be incomplete.
            GZIPOutputStream gzout = new GZIPOutputStream(bos);
            writeFileFrom(targetFile, gzout, 0l);
            gzout.close();
            
            logger.debug("Sending log file. - " + fileName);
            
            return bos.toByteArray();
        }
        catch (Exception e) {
            String err = "Error occurred during retreiving log file. - " + fileName;
            
            logger.error(err);        
            throw new ResourceManagerException(10501004, "Log Manager", err, e);
        }
    }
    
    /**
    * Read the file and write contents to os
    */
    private final int writeFileFrom(File file, OutputStream os, long fileOffset) {
        // Returns the number of bytes copied: 0 when the file cannot be opened or the offset is at
        // or past its end. A read error ends the copy quietly and returns the count so far, so
        // callers cannot tell a short read from the end of the file.
        int byteWritten = 0;
        
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
        }
        catch (FileNotFoundException e1) {
            return byteWritten;
        }
        
        byte[] buff = new byte[2048];
        int    readCount = -1;
        try {
            bis.skip(fileOffset);
            while((readCount = bis.read(buff)) > 0) {
                os.write(buff, 0, readCount);
                byteWritten += readCount;
            }
        } catch (IOException e) {
        } finally {
            try {
                if ( bis != null ) bis.close();
            } catch ( IOException e2 ) {
            }
        }
        
        return byteWritten;
    }
}
