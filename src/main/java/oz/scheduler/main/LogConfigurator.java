/*
 * Sets up log4j from a SortProperties map in one configure call, which first strips the appenders
 * from the root logger and the "scheduler_monitor" logger. A log4j properties file, or failing
 * that a log4j XML file, takes over the whole setup when one is named. Otherwise the root priority
 * is set and an appender is built for each name that getAppenderNames derives from the keys.
 * addAppender sends MONITOR to a file appender on the monitor logger and OZ_UDL to
 * PropertiesManager flags. Every other name goes through createAppender to the root logger. The
 * loggers and monitor flags are static, so the last configure call decides them for the whole
 * process.
 */
package oz.scheduler.main;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.nt.NTEventLogAppender;
import org.apache.log4j.xml.DOMConfigurator;

import oz.util.SortProperties;
import oz.util.file.FilePathUtil;

public class LogConfigurator {

  /**
   * Becomes true once setupMonitor has attached its appender; nothing in this class sets it back
   * to false.
   */
  public static boolean monitorStarted = false;

  /**
   * Derived in setupMonitor from the monitor point key, e.g. "REQ,END" gives 1 + 4 = 5.
   */
  public static int monitorPoint = 0; // bit mask: 1 = REQ, 2 = EXE, 4 = END

  /**
   * Holds the map from the last configure call; every helper reads it, so the helpers only work
   * after configure has run.
   */
  private SortProperties properties;

  /**
   * Static, so it is shared by all instances; assigned in configure and used by
   * configureRootPriority and addAppender.
   */
  protected static Category rootLogger;

  /**
   * Static like rootLogger; it receives only the MONITOR appender and gets a fixed INFO priority.
   */
  protected static Category monitorLogger;

  public LogConfigurator() {
  }

  /**
   * Configures the loggers from the log properties.
   */
  public void configure(SortProperties _props) {
    // The map and both loggers must be set before anything below runs, because every helper reads
    // them.
    properties = _props;
    rootLogger = Category.getRoot();
    monitorLogger = Category.getInstance("scheduler_monitor");

    // reset all
    if (rootLogger != null)
      rootLogger.removeAllAppenders();

    if (monitorLogger != null)
      monitorLogger.removeAllAppenders();

    String fileName = null;

    // log4j property file
    fileName = getProperty("UseAdvancedPropertyFile");
    // This branch is taken only when the property value is not an empty string.
    if (fileName != null && !fileName.equals("")) {
      // The path goes straight to PropertyConfigurator, so none of the Type, File or Priority keys
      // below are read in this case.
      configurePropertyFile(fileName);

      return;
    }

    // log4j XML file
    fileName = getProperty("UseAdvancedXMLFile");
    if (fileName != null && !fileName.equals("")) {
      // Reached only when no property file is named; the XML file likewise replaces the key-based
      // setup.
      configureXmlFile(fileName);


      return;
    }

    // root priority
    configureRootPriority();

    // appender names
    String[] appenderNames = getAppenderNames();

    // Appenders are added in the order getAppenderNames returns. A missing Type key or an unknown
    // type throws IllegalArgumentException out of configure, and the remaining names are skipped.
    for (String appenderName : appenderNames) {
      addAppender(appenderName);
    }

  }

  /**
   * from PropertyConfigurator
   */
  private void configurePropertyFile(String _fileName) {
    PropertyConfigurator.configure(_fileName);
  }

  /**
   * from DOMConfigurator
   */
  private void configureXmlFile(String _fileName) {
    DOMConfigurator.configure(_fileName);
  }

  /**
   * Set root Priority
   */
  private void configureRootPriority() {
    String value = null;

    // In this mode the Priority key is mandatory; without it getRequiredProperty throws with
    // "configuration file" as the source.
    value = getRequiredProperty("configuration file", "Priority");
    rootLogger.setPriority(Priority.toPriority(value));
    // The monitor logger is fixed at INFO whatever Priority says, so the info lines that
    // setupMonitor writes are not filtered out.
    monitorLogger.setPriority(Priority.toPriority("INFO"));
  }

  /**
   * get names of appenders
   */
  private String[] getAppenderNames() {
    // Iteration follows the order of the Vector that SortProperties.propertyNames returns.
    Vector properties_vec = properties.propertyNames();

    Vector appendNames = new Vector();

    for (int i = 0; i < properties_vec.size(); i++) {
      String token = (String) properties_vec.elementAt(i);

      // keys ending with ".Type" define an appender
      if (token.endsWith(".Type")) {
        // The name is everything before the last dot, e.g. "ROLLING_FILE.Type" gives
        // "ROLLING_FILE"; each matching key adds one entry.
        appendNames.addElement(token.substring(0, token.lastIndexOf(".")));
      }
      // monitor appender only when it is active
      else if (token.trim().equalsIgnoreCase("MONITOR.Active")) {
        // MONITOR is included only when MONITOR.Active is "true" in any case; any other value, or
        // no value, leaves it out.
        if (properties.getProperty("MONITOR.Active", "false").equalsIgnoreCase("true")) {
          appendNames.addElement(token.substring(0, token.lastIndexOf(".")));
        }
      } else if (token.trim().equalsIgnoreCase("OZ_UDL.Active")) {
        // The same rule applies to OZ_UDL, which setupUdl turns into PropertiesManager flags and
        // not into an appender.
        if (properties.getProperty("OZ_UDL.Active", "false").equalsIgnoreCase("true")) {
          appendNames.addElement(token.substring(0, token.lastIndexOf(".")));
        }
      }
    }

    // Return array
    String[] names = new String[appendNames.size()];
    appendNames.copyInto(names);

    return names;
  }

  /**
   * add appender
   */
  private void addAppender(String appenderName) {
    // These two names are matched case-insensitively and return before the Type lookup, so they
    // need no Type key.
    if (appenderName.equalsIgnoreCase("MONITOR")) {
      setupMonitor(appenderName);

      return;
    }

    if(appenderName.equalsIgnoreCase("OZ_UDL")) {
      setupUdl(appenderName);
      return;
    }
    
    // Throws IllegalArgumentException, naming the appender, when its Type key is absent.
    String type = getRequiredProperty(appenderName, appenderName + "." + "Type");

    // console output can be switched off with the type "none"
    if (appenderName.equalsIgnoreCase("CONSOLE") && type.equalsIgnoreCase("none"))
      return;

    // createAppender matches the type case-sensitively and throws for unknown types, while the
    // "none" check above ignores case and applies only to CONSOLE.
    AppenderSkeleton appender = createAppender(type);

    appender.setName(appenderName);

    // In log4j both RollingFileAppender and DailyRollingFileAppender extend FileAppender, so both
    // take this branch.
    if (appender instanceof FileAppender) {
      // Without a File key the appender writes to OZSchedulerMainLog.log, resolved against the
      // working directory.
      if (properties.getProperty(appenderName + ".File") == null) {
        System.out.println("\n\nError! " + appenderName + ".File item is null! "
            + "please check the log.properties file");
        System.out.println("redirection log message to " + (new File(".")).getAbsolutePath() + "server.log");

        ((FileAppender) appender).setFile("OZSchedulerMainLog.log");
      } else {
        // The path goes through PropertiesManager.replaceSCHHOME and FilePathUtil.normalizePath,
        // and missing parent directories are created so the file can be opened later.
        String fileName = FilePathUtil.normalizePath(PropertiesManager.replaceSCHHOME(properties.getProperty(appenderName
            + ".File")));

        // create the log directory if it does not exist
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
          dir.mkdirs();
        }

        ((FileAppender) appender).setFile(fileName);
      }

      // Append defaults to true, and only "false" in any case turns it off, so any other value
      // keeps appending.
      String append = properties.getProperty(appenderName + ".Append", "true");

      if (append != null) {
        if (append.equalsIgnoreCase("false")) {
          ((FileAppender) appender).setAppend(false);
        } else {
          ((FileAppender) appender).setAppend(true);
        }
      }

      if (appender instanceof RollingFileAppender) {
        // The value goes through Integer.parseInt, so a non-numeric MaxBackupIndex throws
        // NumberFormatException out of configure.
        if (properties.getProperty(appenderName + ".MaxBackupIndex") != null) {
          ((RollingFileAppender) appender).setMaxBackupIndex(Integer.parseInt(properties.getProperty(appenderName + ".MaxBackupIndex")));
        }

        // The size is passed as text, and log4j parses forms such as "10MB".
        if (properties.getProperty(appenderName + ".MaxFileSize") != null) {
          ((RollingFileAppender) appender).setMaxFileSize(properties.getProperty(appenderName + ".MaxFileSize"));
        }
      }

      // ImmediateFlush configure
      if (properties.getProperty(appenderName + ".ImmediateFlush") != null) {
        ((FileAppender) appender).setImmediateFlush(
            properties.getProperty(appenderName + ".ImmediateFlush").equalsIgnoreCase("true"));
      }

      if (appender instanceof DailyRollingFileAppender) {
        // Example: the default "yyyy-MM-dd" becomes "'.'yyyy-MM-dd", so the rolled file name gets
        // a dot and then the date, not the date run straight into the name.
        String datePattern = properties.getProperty(appenderName + ".DatePattern", "yyyy-MM-dd");

        // the rolled file name gets a '.' before the date
        if (!datePattern.startsWith("'.'"))
          datePattern = "'.'" + datePattern;
        ((DailyRollingFileAppender) appender).setDatePattern(datePattern);
      }

    }

    // A non-blank Layout replaces the default pattern that createAppender set.
    String layoutStr = properties.getProperty(appenderName + "." + "Layout");
    if (layoutStr != null && !layoutStr.trim().equals("")) {
      appender.setLayout(new PatternLayout(layoutStr));
    }

    // This call applies the options set above, and for file appenders it opens the file, so every
    // setter has to run before it.
    appender.activateOptions();

    // wrap the console appender in an AsyncAppender unless disabled
    if ("Stdout".equals(type)) {
      // Async defaults to true. The already activated console appender is wrapped in an
      // AsyncAppender with a buffer of 1024 events, and the root logger receives the wrapper.
      String async = properties.getProperty(appenderName + "." + "Async");

      if (async == null)
        async = "true";

      if ("true".equalsIgnoreCase(async.trim())) {
        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setBufferSize(1024);
        asyncAppender.addAppender(appender);

        appender = asyncAppender;
      }
    }

    // Windows Event Log
    if ("NTEvent".equals(type)) {
      // The Threshold key is read only for NTEvent appenders.
      appender.setThreshold(Priority.toPriority(properties.getProperty(
          appenderName + "." + "Threshold")));
    }

    // add appender
    rootLogger.addAppender(appender);
  }

  /**
   * Adds no appender. It records in PropertiesManager whether OZ_UDL is active and, only when it
   * is, passes the OZ_UDL.Class name, or "" when that key is absent.
   */
  private void setupUdl(String appenderName) {
    String active = properties.getProperty("OZ_UDL.Active", "false");
    boolean isActive = false;

    if ("true".equalsIgnoreCase(active))
      isActive = true;
    else
      isActive = false;

    PropertiesManager.setUDLActive(isActive);

    if (isActive) {
      String className = properties.getProperty("OZ_UDL.Class", "");
      PropertiesManager.setUDLClassInstance(className);
    }
  }

  /**
   * Takes the file settings from the monitor name's own keys, but its kind comes from
   * ROLLING_FILE.Type: DailyRollingFile when that key says so, RollingFile for any other value or
   * for none.
   */
  private void setupMonitor(String appenderName) {
    String type = "RollingFile"; // default RollingFileAppender
    String temp = properties.getProperty("ROLLING_FILE.Type");

    if (temp != null && temp.equalsIgnoreCase("DailyRollingFile"))
      type = temp;

    AppenderSkeleton appender = createAppender(type);
    appender.setName(appenderName);

    // Without the File key, the output goes to monitor.log in the working directory.
    if (properties.getProperty(appenderName + ".File") == null) {
      System.out.println("\n\nError! " + appenderName + ".File item is null! "
          + "please check the log.properties file");
      System.out.println("redirection log message to " + (new File(".")).getAbsolutePath() + "monitor.log");

      ((FileAppender) appender).setFile("monitor.log");
    } else {
      String fileName = FilePathUtil.normalizePath(PropertiesManager.replaceSCHHOME(properties.getProperty(appenderName
          + ".File")));

      // create the log directory if it does not exist
      File file = new File(fileName);
      File dir = file.getParentFile();

      if (dir != null && !dir.exists()) {
        dir.mkdirs();
      }

      ((FileAppender) appender).setFile(fileName);
    }

    String append = properties.getProperty(appenderName + ".Append", "true");

    if (append != null) {
      if (append.equalsIgnoreCase("false")) {
        ((FileAppender) appender).setAppend(false);
      } else {
        ((FileAppender) appender).setAppend(true);
      }
    }

    if (appender instanceof RollingFileAppender) {
      if (properties.getProperty(appenderName + ".MaxBackupIndex") != null) {
        ((RollingFileAppender) appender).setMaxBackupIndex(Integer.parseInt(properties.getProperty(appenderName
            + ".MaxBackupIndex")));
      }

      if (properties.getProperty(appenderName + ".MaxFileSize") != null) {
        ((RollingFileAppender) appender).setMaxFileSize(properties.getProperty(appenderName + ".MaxFileSize"));
      }
    }

    // ImmediateFlush configure
    if (properties.getProperty(appenderName + ".ImmediateFlush") != null) {
      ((FileAppender) appender).setImmediateFlush(
          properties.getProperty(appenderName + ".ImmediateFlush").equalsIgnoreCase("true"));
    }

    if (appender instanceof DailyRollingFileAppender) {
      // The date pattern comes from ROLLING_FILE.DatePattern, not from the monitor's keys, and
      // gets the same dot prefix as in addAppender.
      String datePattern = properties.getProperty("ROLLING_FILE.DatePattern", "yyyy-MM-dd");

      // the rolled file name gets a '.' before the date
      if (!datePattern.startsWith("'.'"))
        datePattern = "'.'" + datePattern;

      ((DailyRollingFileAppender) appender).setDatePattern(datePattern);
    }

    // monitor point
    if (properties.getProperty(appenderName + ".point") != null || properties.getProperty(appenderName + ".Point") != null) {
      // The lowercase key wins when both exist. Each of REQ, EXE and END found anywhere in the
      // value, in any case, adds its bit: "req exe" gives 1 + 2 = 3. A value with none of them, or
      // any exception, falls back to 1. With neither key present, monitorPoint keeps its previous
      // value.
      try {
        String point = properties.getProperty(appenderName + ".point");

        if (point == null) {
          point = properties.getProperty(appenderName + ".Point");
        }

        monitorPoint = (point.toUpperCase().trim().indexOf("REQ") >= 0) ? 1 : 0;

        monitorPoint += (point.toUpperCase().trim().indexOf("EXE") >= 0) ? 2 : 0;

        monitorPoint += (point.toUpperCase().trim().indexOf("END") >= 0) ? 4 : 0;

        if (monitorPoint == 0)
          monitorPoint = 1;
      } catch (Exception e) {
        monitorPoint = 1;
      }
    }

    // The layout is fixed here, and no Layout key is read for the monitor appender.
    appender.setLayout(new PatternLayout("%d{ISO8601} %x - %m%n"));

    appender.activateOptions();

    // add appender
    monitorLogger.addAppender(appender);
    // With additivity off, monitor lines stay out of the root logger's appenders.
    monitorLogger.setAdditivity(false);
    // The flag is set before the start line below is written.
    monitorStarted = true;

    monitorLogger.info("Monitor Log Start--------------------------------");
  }

  /**
   * Maps a type name, case-sensitively, to a new appender that carries a default PatternLayout;
   * any other name throws IllegalArgumentException.
   */
  private AppenderSkeleton createAppender(String type) {
    if ("Stdout".equals(type))
      return createConsoleAppender();

    if ("RollingFile".equals(type))
      return createRollingFileAppender();

    if ("File".equals(type))
      return createFileAppender();

    if ("NTEvent".equals(type))
      return createNTEventLogAppender();

    if ("Syslog".equals(type))
      return createSyslogAppender();

    if ("DailyRollingFile".equals(type))
      return createDailyRollingFileAppender();

    throw new IllegalArgumentException("Illeagal Appender Type : " + type);
  }

  /**
   * ConsoleAppender
   */
  private AppenderSkeleton createConsoleAppender() {
    PatternLayout layout = new PatternLayout("%r [%t] %p %c %x - %m%n");
    return new ConsoleAppender(layout);
  }

  /**
   * RollingFileAppender
   */
  private RollingFileAppender createRollingFileAppender() {
    PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
    RollingFileAppender appender = new RollingFileAppender();
    appender.setLayout(layout);
    return appender;
  }

  /**
   * FileAppender
   */
  private FileAppender createFileAppender() {
    PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
    FileAppender appender = new FileAppender();
    appender.setLayout(layout);
    return appender;
  }

  /**
   * NTEventLogAppender
   */
  private NTEventLogAppender createNTEventLogAppender() {
    PatternLayout layout = new PatternLayout("%r [%t] %p %c %x - %m%n");
    NTEventLogAppender appender = new NTEventLogAppender();
    appender.setLayout(layout);
    return appender;
  }

  /**
   * SyslogAppender
   */
  private SyslogAppender createSyslogAppender() {
    PatternLayout layout = new PatternLayout("[oz:%t] %r %p %c %x - %m%n");
    SyslogAppender appender = new SyslogAppender();
    appender.setLayout(layout);
    return appender;
  }

  /**
   * DailyRollingFileAppender
   */
  private DailyRollingFileAppender createDailyRollingFileAppender() {
    PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
    // The plain pattern set here is overwritten by addAppender or setupMonitor with the
    // dot-prefixed form.
    String datePattern = "yyyy-MM-dd";
    DailyRollingFileAppender appender = new DailyRollingFileAppender();
    appender.setLayout(layout);
    appender.setDatePattern(datePattern);
    return appender;
  }

  /****************************************************************************
   * Returns the property value for the key.
   * 
   * @return String
   *****************************************************************************/
  private String getProperty(String key) {
    return properties.getProperty(key);
  }

  /****************************************************************************
   * Returns the property value for the key.
   * 
   * @param path
   *          Config File path
   * @param key
   *          Property Key
   * 
   * @return String
   * 
   * @throws IllegalArgumentException
   *           if the key is not set
   *****************************************************************************/
  private String getRequiredProperty(final String path, final String key) {
    // The path argument only appears in the error message; the lookup uses the key alone.
    String value = properties.getProperty(key);

    if (value == null) {
      throw new IllegalArgumentException("Can't property '" + key + "' in '" + path + "'");
    }

    return value;
  }
}
