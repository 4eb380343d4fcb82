/*
 * Configures server logging from a SortProperties set, using either the builtin LogWriterManager
 * engine or log4j appenders. configure stores the properties, reads the builtin flag and always
 * sets up mail delivery first. It then either builds builtin writers or clears the log4j logger
 * and applies an external properties or XML file, or builds one appender per key ending in "Type".
 * The properties field must be set by configure before any helper reads it, and the logger field
 * is filled only on the log4j path. The chosen rolling type and date pattern are recorded in
 * OZLogManager for use elsewhere.
 */
package oz.framework.log;

import com.ralreto.log4oz.LogWriterManager;
import com.ralreto.log4oz.Log4jLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.AsyncAppender;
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

import oz.framework.db.Auth;
import oz.framework.mail.Mail;
import oz.framework.mail.OZMailManager;
import oz.server.PathProperties;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZ 어플리케이션 서버의 로깅 모듈중 설정 및 로깅에 관련한 일반 기능을 제공하는 클래스
 * CONFIGURATION OZ 어플리케이션 서버만을 위한 로깅모듈의 대부분의 기능을 제공한다.
 */
public class LogConfigurator {

	/** BUILTIN 로거 사용여부 */
	private final String useBuiltinEngineKey = "USE_BUILTIN_LOGGING_ENGINE";

	/** BUILTIN 로깅시 콘솔 로거 설정 */
	private final String consoleKey = "BUILTIN_LOGGING_CONSOLE";

	/** BUILTIN 로깅시 파일 로거 설정 */
	private final String fileKey = "BUILTIN_LOGGING_FILE";

	/** BUILTIN 콘솔 로깅시 사용 캐릭터셋 설정 */
	private final String consoleCharsetKey = "BUILTIN_LOGGING_CONSOLE" + ".CharSet";

	/** BUILTIN 파일 로깅시 사용 캐릭터셋 설정 */
	private final String fileCharsetKey = "BUILTIN_LOGGING_FILE" + ".CharSet";

	/** BUILTIN 파일 로깅시 파일위치 설정 (로그경로는 PathProperties.getInstance().replaceOZHOME()에 의하여 경로가 대체 됨) */
	private final String fileLocationKey = "BUILTIN_LOGGING_FILE" + ".LOCATION";

	/** BUILTIN 파일 로깅시 서버 종료(재시작)시 기존의 파일이어 쓸것인지에대한 여부 */
	private final String fileAppendKey = "BUILTIN_LOGGING_FILE" + ".APPEND";

	/** BUILTIN 파일 로깅 RollingFileAppender 설정시 백업 파일 수 */
	private final String fileMaxBackupIndexKey = "BUILTIN_LOGGING_FILE" + ".MaxBackupIndex";

	/** BUILTIN 파일 로깅 RollingFileAppender 설정시 파일 사이즈 */
	private final String fileMaxFileSizeKey = "BUILTIN_LOGGING_FILE" + ".MaxFileSize";

	/** BUILTIN 파일 로깅시 ImmediateFlush 여부 */
	private final String fileImmediateFlushKey = "BUILTIN_LOGGING_FILE" + ".ImmediateFlush";

	/** BUILTIN 파일 로깅시 Appender 기준 형태(RollingFile, DailyRollingFile) */
	private final String fileTypeKey = "BUILTIN_LOGGING_FILE" + ".TYPE";

	/** BUILTIN 파일 로깅시 DailyRollingFileAppender 설정시의 패턴 */
	private final String fileDatePatternKey = "BUILTIN_LOGGING_FILE" + ".DatePattern";

	/** BUILTIN 사용자 정의 로거 사용 여부 */
	private final String userKey = "BUILTIN_LOGGING_USER";

	/** BUILTIN 사용자 정의 로거 클래스명 */
	private final String userClassNameKey = "BUILTIN_LOGGING_USER" + ".CLASSNAME";

	/**
	 * Assigned at the start of configure; every getter below reads it, so none of them may run
	 * before configure.
	 */
	private SortProperties properties;

	/**
	 * Set only on the log4j path of configure; the builtin path returns before it is assigned, and
	 * clearAppenders, configurePriority and configureAppender all depend on it.
	 */
	private Log4jLogger logger;

	/**
	 * Builds a Mail either from an alias registered in OZMailManager or from the individual Mail.*
	 * keys, then hands it and its filter settings to OZLogManager. An unknown alias returns early,
	 * so neither the sender nor the filter type and codes are registered in that case.
	 */
	private void configureMail() {

		String mailAlias = this.getProperty("Mail.alias");

		// A non-empty alias takes precedence, and the SMTP keys below are then ignored entirely.
		final boolean useAlias = !StringUtil.isEmpty(mailAlias);

		Mail mailSender = null;
		if (useAlias) {
			mailSender = OZMailManager.getInstance().getConfig(mailAlias);
			if (null == mailSender) {
				System.out.println("Failed to resolve mail configuration via alias; " + mailAlias);
				return;
			}
		} else {

			// The Mail.active value goes to the constructor, with "untitled" as the name for this
			// inline configuration.
			mailSender = new Mail(getProperty("Mail.active"), "untitled");

			try {
				// SMTP
				mailSender.ssl = "true".equalsIgnoreCase(getProperty("Mail.EnableSSL"));
				mailSender.host = getProperty("Mail.SMTPServer");
				mailSender.port = getProperty("Mail.SMTPServerPort");
				mailSender.username = getProperty("Mail.SMTPUserID");
				mailSender.password = getProperty("Mail.SMTPUserPassword");
				mailSender.setFrom(getProperty("Mail.fromSend"));
				mailSender.setRecipients(1, getProperty("Mail.toSend"));

				// The encrypted variants override the plain user ID and password read above; only
				// element 1 of the array returned by Auth.denc is used, and only when the key is
				// non-empty.
				String key = getProperty("Mail.SMTPUserID_encrypted");
				if (!StringUtil.isEmpty(key)) {
					mailSender.username = Auth.denc(key)[1];
				}

				key = getProperty("Mail.SMTPUserPassword_encrypted");
				if (!StringUtil.isEmpty(key)) {
					mailSender.password = Auth.denc(key)[1];
				}

				// Used when a key is missing or not a plain integer, e.g.
				// Mail.SendRetryCount="abc" gives 5 retries and a missing period gives 30.
				int def_retryCount = 5;
				int def_retryInterval = 30;
				mailSender.retryCount = getIntProperty("Mail.SendRetryCount", def_retryCount);
				mailSender.retryInterval = getIntProperty("Mail.SendRetryPeriodTime", def_retryInterval);
				mailSender.subjectPrefix = getProperty("Mail.PrefixSubjectMessage");

			} catch (Throwable e) {
				// Any failure, including one from Auth.denc, keeps the partly filled sender but
				// deactivates it; it is still registered with OZLogManager below.
				System.out.println("Failed to set up mail configuration; " + e.getLocalizedMessage());
				mailSender.setActive(false);
			}
		}

		// Mail Appender
		OZLogManager.setMailSender(mailSender);

		// An empty filter type is set when Mail.FilterType is absent.
		OZLogManager.setMailFilterType(getPropertyOrDefault("Mail.FilterType", ""));
		String code = getPropertyOrDefault("Mail.FilterServiceCode", "");
		// Service codes are a comma-separated list; if splitToInts throws anything, an empty array
		// is registered instead of aborting configuration.
		try {
			OZLogManager.setMailFilterServiceCode(StringUtil.splitToInts(code, ","));
		} catch (Throwable ignore) {
			OZLogManager.setMailFilterServiceCode(new int[0]);
		}
	}

	/**
	 * Returns true when the builtin engine was configured and false for any log4j route.
	 * rollingServerId is compared with equals on the file paths, so it must be non-null whenever a
	 * file writer or file appender is set up.
	 */
	public boolean configure(SortProperties pro, String rollingServerId) throws UnsupportedEncodingException {

		properties = pro;

		/* BUILTIN 로거 설정 사용 여부 */
		boolean useBuiltin = false;
		// The flag is matched case-insensitively against TRUE; a missing key leaves builtin
		// logging off.
		if ("TRUE".equalsIgnoreCase((String) properties.get(useBuiltinEngineKey))) {
			useBuiltin = true;
		}

		configureMail();

		// The builtin path returns here, before setBuiltinLoggin is reached, so OZLogManager's
		// flag is only ever set on the log4j path.
		if (useBuiltin) {
			configureBuiltin(rollingServerId);
			return useBuiltin;
		}

		// The log4j logger is fetched by the name from getLogVer and cast to Log4jLogger.
		OZLogManager.setBuiltinLoggin(useBuiltin);
		// log 4j
		logger = (Log4jLogger) OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());

		// Removing every existing appender first keeps repeated configure calls from stacking
		// duplicate outputs.
		clearAppenders();

		// Runs right after clearing, so it only reports appenders that remain after
		// removeAllAppenders.
		Enumeration enumAppenders = logger.getAllAppenders();
		for (int count = 0; enumAppenders.hasMoreElements(); count++) {
			logger.debug("index=" + count + "  value=" + enumAppenders.nextElement());
		}

		// A non-empty advanced properties file wins over an XML file, and either one skips the
		// Priority key and all appender keys below.
		String advanced = getProperty("UseAdvancedPropertyFile");
		if (advanced != null && !advanced.equals("")) {
			configurePropertyFile(advanced);
			return useBuiltin;
		}

		advanced = getProperty("UseAdvancedXMLFile");
		if (advanced != null && !advanced.equals("")) {
			configureXmlFile(advanced);
			return useBuiltin;
		}

		// Priority is required here; a missing key throws IllegalArgumentException after the
		// appenders were already removed.
		configurePriority();

		// Names come from keys ending in "Type"; Mail.FilterType yields "Mail", which the
		// case-insensitive MAIL check below skips, since mail is handled through
		// OZLogManager.setMailSender.
		String[] appenders = getAppenderNames();
		int size = appenders.length;

		for (int i = 0; i < size; i++) {

			/* MAIL 어펜더는 여기서 설정하지 않음 */
			if (!appenders[i].equalsIgnoreCase("MAIL")) {
				// Appenders are built in the order getAppenderNames returns them, each added to
				// the logger.
				configureAppender(appenders[i], rollingServerId);
			}
		}
		return useBuiltin;
	}

	/**
	 * BUILTIN 로거 설정
	 */
	private void configureBuiltin(String rollingServerId) throws UnsupportedEncodingException {
		// Priority is required for the builtin engine too; the empty source string only appears in
		// the exception message.
		String priority = getRequiredProperty("", "Priority");

		// Writers
		boolean console = getBooleanProperty(consoleKey);
		// Console and file output default to off when their keys are missing.
		boolean writeFile = getBooleanProperty(fileKey);

		// File
		String logFile = getPathProperty(fileLocationKey, "%OZ_HOME%/logs/server_oz.log");
		// Append and ImmediateFlush also default to false when absent.
		boolean append = getBooleanProperty(fileAppendKey);
		// Negative backup counts are clamped later; a missing or non-integer value gives 5.
		int maxBackupIndex = getIntProperty(fileMaxBackupIndexKey, 5);
		// The configured size string is given to firstNonZeroSize with "10MB" as the second
		// candidate.
		long maxFileSize = StringUtil.firstNonZeroSize(properties.getProperty(fileMaxFileSizeKey), "10MB");
		boolean immediateFlush = getBooleanProperty(fileImmediateFlushKey);

		String consoleCharSet = getPropertyOrDefault(consoleCharsetKey, "");
		String fileCharSet = getPropertyOrDefault(fileCharsetKey, "");

		// Any type other than DailyRollingFile, compared case-insensitively, ends up as a
		// size-based writer below.
		String appenderType = getPropertyOrDefault(fileTypeKey, "RollingFile").trim();
		String datePattern = getPropertyOrDefault(fileDatePatternKey, "'.'yyyy-MM-dd").trim();
		// After trimming, a pattern without the literal-dot prefix gets one, e.g. "yyyy-MM-dd"
		// becomes "'.'yyyy-MM-dd"; an already prefixed value is unchanged.
		if (!datePattern.startsWith("'.'")) {
			datePattern = "'.'" + datePattern;
		}
		// The converted form is what both OZLogManager and the daily file writer receive.
		String supportedDatePattern = OZLogManager.getDatePatternFlag(datePattern);

		// Recorded before the writers are built; when file output is on, it is overwritten below
		// with the canonical spelling of the type actually used.
		OZLogManager.setRollingType(appenderType);
		OZLogManager.setDatePattern(supportedDatePattern);

		LogWriterManager writer = LogWriterManager.getInstance();

		// Existing writers are released and cleared before new ones are added, so reconfiguring
		// replaces rather than adds outputs.
		writer.releaseAll();
		writer.clearWriters();

		// set priority
		writer.setPriorityByName(priority);

		if (console) {
			writer.addConsoleWriter(consoleCharSet);
		}

		if (writeFile) {

			// e.g. -3 becomes 0.
			if (maxBackupIndex < 0) {
				maxBackupIndex = 0;
			}

			// The path gets OZ_HOME replaced and is normalized; the rolling-server split below
			// searches it for '/'.
			logFile = FilePathUtil.normalizePath(PathProperties.getInstance().replaceOZHOME(logFile));

			// a non-empty rollingServerId puts the log into its own sub directory
			if (!rollingServerId.equals("")) {
				// e.g. "/opt/oz/logs/server_oz.log" with id "s1" becomes
				// "/opt/oz/logs/s1/server_oz.log"; a path with no '/' makes substring(0, -1)
				// throw.
				String sTemp = logFile.substring(logFile.lastIndexOf("/") + 1);
				logFile = logFile.substring(0, logFile.lastIndexOf("/")) + "/" + rollingServerId + "/" + sTemp;
			}

			// Missing parent directories are created so the writer can open the file.
			File file = new File(logFile);
			File directory = file.getAbsoluteFile().getParentFile();

			if (!directory.exists()) {
				directory.mkdirs();
			}

			if (appenderType.equalsIgnoreCase("DailyRollingFile")) {
				writer.addFileWriter(logFile, append, supportedDatePattern, immediateFlush, fileCharSet);
				OZLogManager.setRollingType("DailyRollingFile");
			} else {
				writer.addSizeFileWriter(logFile, append, maxBackupIndex, maxFileSize, immediateFlush, fileCharSet);
				OZLogManager.setRollingType("RollingFile");
			}
		}

		/* 사용자 정의 Customizing Log Writer 적용 */
		boolean userWriter = getBooleanProperty(userKey);

		// A custom writer is added only when the flag is true and a class name is given; a failure
		// is printed, and the console and file writers already added stay in place.
		if (userWriter) {
			String userClassName = getPropertyOrDefault(userClassNameKey, "");
			if (userClassName != null && !"".equals(userClassName)) {
				try {
					writer.addCustomWriter(userClassName, properties);
					System.out.println("User Defined Logging Appender success.");
				} catch (Exception ex) {
					System.out.println("User Defined Logging Appender error : " + ex.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Called before any appender is built so reconfiguration starts from an empty logger.
	 */
	private void clearAppenders() {
		logger.removeAllAppenders();
	}

	/**
	 * Hands the path to log4j's PropertyConfigurator, which applies that file's own settings.
	 */
	private void configurePropertyFile(String para) {
		PropertyConfigurator.configure(para);
	}

	/**
	 * Hands the path to log4j's DOMConfigurator for XML configuration.
	 */
	private void configureXmlFile(String para) {
		DOMConfigurator.configure(para);
	}

	/**
	 * The source text is used only in the error message when Priority is missing.
	 */
	private void configurePriority() {
		String priority = getRequiredProperty("configuration file", "Priority");
		logger.setPriority(priority);
	}

	/**
	 * Each key ending in the case-sensitive suffix "Type" yields the text before its last dot,
	 * e.g. "A1.Type" gives "A1"; BUILTIN_LOGGING_FILE.TYPE does not match, and names are not
	 * deduplicated.
	 */
	private String[] getAppenderNames() {
		Vector vecAllKeys = properties.propertyNames();
		Vector vecAppenderNames = new Vector();

		for (int i = 0; i < vecAllKeys.size(); i++) {
			String key = (String) vecAllKeys.elementAt(i);

			if (key.endsWith("Type")) {
				// A matching key without any dot makes lastIndexOf return -1 and substring throw.
				vecAppenderNames.addElement(key.substring(0, key.lastIndexOf(".")));
			}
		}

		String[] appenderNames = new String[vecAppenderNames.size()];
		vecAppenderNames.copyInto(appenderNames);

		return appenderNames;
	}

	/**
	 * The order matters: create, set name, configure the file, apply the layout, activate, then
	 * wrap or set a threshold, and finally attach to the logger.
	 */
	private void configureAppender(String name, String rollingServerId) {
		// A missing name.Type throws here; an unknown value throws from createAppender.
		String appenderType = getRequiredProperty(name, name + "." + "Type");

		AppenderSkeleton appender = createAppender(appenderType);

		appender.setName(name);

		// Rolling and daily appenders are FileAppender subclasses, so they all take this branch.
		if (appender instanceof FileAppender) {
			// Without a .File key, output goes to "server.log" relative to the working directory.
			if (properties.getProperty(name + ".File") == null) {
				System.out.println("\n\nError! " + name + ".File item is null! please check the log.properties file");
				System.out.println("redirection log message to " + new File(".").getAbsolutePath() + "server.log");

				if (appender instanceof DailyRollingFileAppender) {
					((DailyRollingFileAppender) appender).setFile("server.log");
					OZLogManager.setRollingType("DailyRollingFile");
				} else if (appender instanceof RollingFileAppender) {
					((RollingFileAppender) appender).setFile("server.log");
					OZLogManager.setRollingType("RollingFile");
				} else {
					((FileAppender) appender).setFile("server.log");
				}
			} else {
				// The path goes through the same OZ_HOME replacement, normalization and
				// rolling-server subdirectory rule as the builtin file writer.
				String log_pth = properties.getProperty(name + ".File");

				String set_pth = FilePathUtil.normalizePath(PathProperties.getInstance().replaceOZHOME(log_pth));

				// a non-empty rollingServerId puts the log into its own sub directory
				if (!rollingServerId.equals("")) {
					String sTemp = set_pth.substring(set_pth.lastIndexOf("/") + 1);
					set_pth = set_pth.substring(0, set_pth.lastIndexOf("/")) + "/" + rollingServerId + "/" + sTemp;
				}

				File file = new File(set_pth);
				File directory = file.getAbsoluteFile().getParentFile();

				if (!directory.exists()) {
					directory.mkdirs();
				}

				if (appender instanceof DailyRollingFileAppender) {
					((DailyRollingFileAppender) appender).setFile(set_pth);
					OZLogManager.setRollingType("DailyRollingFile");
				} else if (appender instanceof RollingFileAppender) {
					((RollingFileAppender) appender).setFile(set_pth);
					OZLogManager.setRollingType("RollingFile");
				} else {
					((FileAppender) appender).setFile(set_pth);
				}

			}

			// DailyRollingFileAppender
			if (appender instanceof DailyRollingFileAppender) {

				// Only an explicit DatePattern replaces the "'.'yyyy-MM-dd" set in
				// createDailyRollingFileAppender, with the same prefix rule as the builtin path.
				if (properties.getProperty(name + ".DatePattern") != null) {
					String pDatePattern = properties.getProperty(name + ".DatePattern", "yyyy-MM-dd");
					if (!pDatePattern.startsWith("'.'")) {
						pDatePattern = "'.'" + pDatePattern;
					}
					((DailyRollingFileAppender) appender).setDatePattern(pDatePattern);
					OZLogManager.setDatePattern(OZLogManager.getDatePatternFlag(pDatePattern));
				}

				// Only "true", case-insensitive, enables flushing; any other present value
				// disables it.
				if (properties.getProperty(name + ".ImmediateFlush") != null) {
					((DailyRollingFileAppender) appender).setImmediateFlush(properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
				}

			} else {
				// RollingFileAppender

				if (appender instanceof RollingFileAppender && properties.getProperty(name + ".MaxBackupIndex") != null) {
					((RollingFileAppender) appender).setMaxBackupIndex(Integer.parseInt(properties.getProperty(name + ".MaxBackupIndex")));
				}

				// The size is converted to a number and passed as plain digits.
				if (appender instanceof RollingFileAppender && properties.getProperty(name + ".MaxFileSize") != null) {
					int fsize = StringUtil.firstNonZeroSize(properties.getProperty(name + ".MaxFileSize"), "10MB");
					((RollingFileAppender) appender).setMaxFileSize(String.valueOf(fsize));
				}

				// Append is read only in this branch, so daily appenders keep whatever append
				// setting log4j gives them.
				if (properties.getProperty(name + ".ImmediateFlush") != null) {
					((FileAppender) appender).setImmediateFlush(properties.getProperty(name + ".ImmediateFlush").equalsIgnoreCase("true"));
				}

				if (properties.getProperty(name + ".Append") != null) {
					((FileAppender) appender).setAppend(properties.getProperty(name + ".Append").equalsIgnoreCase("true"));
				}
			}
		}

		// A non-blank Layout replaces the default pattern set by the create method.
		String layout = properties.getProperty(name + "." + "Layout");

		if ((layout != null) && (!layout.trim().equals(""))) {
			appender.setLayout(new PatternLayout(layout));
		}

		// Called after every option is set so the appender opens its file with the final path and
		// settings; it must happen before the wrap below.
		appender.activateOptions();

		// Console appenders are wrapped in an AsyncAppender with a buffer of 1024 unless Async is
		// present and not "true"; a missing key means async.
		if ("Stdout".equals(appenderType)) {
			String isAsync = properties.getProperty(name + "." + "Async");
			if (isAsync == null) {
				isAsync = "true";
			}

			if ("true".equalsIgnoreCase(isAsync.trim())) {
				AsyncAppender asyncAppender = new AsyncAppender();
				asyncAppender.setBufferSize(1024);
				asyncAppender.addAppender(appender);
				appender = asyncAppender;
			}
		}

		// Only NTEvent appenders read a Threshold key.
		if ("NTEvent".equals(appenderType)) {
			appender.setThreshold(Priority.toPriority(properties.getProperty(name + "." + "Threshold")));
		}

		logger.addAppender(appender);
	}

	/**
	 * Type names must match exactly, case included; anything else throws IllegalArgumentException.
	 */
	private AppenderSkeleton createAppender(String sType) {
		if ("Stdout".equals(sType)) {
			return createConsoleAppender();
		}

		if ("RollingFile".equals(sType)) {
			return createRollingFileAppender();
		}

		if ("File".equals(sType)) {
			return createFileAppender();
		}

		if ("DailyRollingFile".equals(sType)) {
			return createDailyRollingFileAppender();
		}

		if ("NTEvent".equals(sType)) {
			return createNTEventLogAppender();
		}

		if ("Syslog".equals(sType)) {
			return createSyslogAppender();
		}

		throw new IllegalArgumentException("Illeagal Appender Type : " + sType);
	}

	/**
	 * The default console pattern starts with elapsed milliseconds (%r) rather than a date.
	 */
	private AppenderSkeleton createConsoleAppender() {
		final PatternLayout layout = new PatternLayout("%r [%t] %p %c %x - %m%n");
		return new ConsoleAppender(layout);
	}

	private RollingFileAppender createRollingFileAppender() {
		final PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
		final RollingFileAppender rollingfileAppender = new RollingFileAppender();
		rollingfileAppender.setLayout(layout);
		return rollingfileAppender;
	}

	private FileAppender createFileAppender() {
		final PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
		final FileAppender dailyRollingFileappender = new FileAppender();
		dailyRollingFileappender.setLayout(layout);
		return dailyRollingFileappender;
	}

	/**
	 * Daily appenders start with a per-day pattern that configureAppender may replace.
	 */
	private DailyRollingFileAppender createDailyRollingFileAppender() {
		final PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
		final DailyRollingFileAppender dailyRollingFileappender = new DailyRollingFileAppender();
		dailyRollingFileappender.setDatePattern("'.'yyyy-MM-dd");
		dailyRollingFileappender.setLayout(layout);
		return dailyRollingFileappender;
	}

	private NTEventLogAppender createNTEventLogAppender() {
		final PatternLayout layout = new PatternLayout("%r [%t] %p %c %x - %m%n");
		final NTEventLogAppender ntEventLogAppender = new NTEventLogAppender();
		ntEventLogAppender.setLayout(layout);
		return ntEventLogAppender;
	}

	private SyslogAppender createSyslogAppender() {
		// Syslog lines carry an "oz:" thread prefix; no host or facility is set here.
		final PatternLayout layout = new PatternLayout("[oz:%t] %r %p %c %x - %m%n");
		final SyslogAppender sysLogAppender = new SyslogAppender();
		sysLogAppender.setLayout(layout);
		return sysLogAppender;
	}

	private String getProperty(String key) {
		return properties.getProperty(key);
	}

	private String getPropertyOrDefault(String key, String defValue) {
		return properties.getProperty(key, defValue);
	}

	/**
	 * Throws IllegalArgumentException naming the key and source instead of returning null.
	 */
	private String getRequiredProperty(String source, String name) {

		final String property = properties.getProperty(name);

		if (property == null) {
			throw new IllegalArgumentException("Can't property '" + name + "' in '" + source + "'");
		}

		return property;
	}

	/**
	 * @param key Boolean Type이면어서 key에 값이 TRUE인가 FALSE인가
	 */
	private boolean getBooleanProperty(String key) {
		// A missing key is false; otherwise the trimmed value must equal TRUE, ignoring case.
		String value = properties.getProperty(key);
		if (value == null) {
			// default is false
			return false;
		}
		return "TRUE".equalsIgnoreCase(value.trim());
	}

	/**
	 * Returns the default value if the property can't be parsed as an int
	 * 
	 * @param key
	 * @param defValue
	 * @return value
	 */
	private int getIntProperty(String key, int defValue) {
		int value = defValue;
		String tVal = properties.getProperty(key);

		// try catch 로감싸야 에러날 경우 리턴값(value)이 지정된상태로 넘어감.
		try {
			// A null or non-numeric value, e.g. "abc" or " 5" with a space, makes parseInt throw,
			// so defValue is returned.
			value = Integer.parseInt(tVal);

		} catch (Exception e) {
			// default value is returned

		} catch (Throwable e) {
			// default value is returned
		}
		return value;
	}

	/**
	 * Looks up the trimmed property value for the given key and replaces OZ HOME in it prior to returning it.
	 * 
	 * @see #getPropertyOrDefault(String,String)
	 */
	private String getPathProperty(String key, String defValue) {
		// The default is also trimmed and goes through OZ_HOME replacement, e.g.
		// "%OZ_HOME%/logs/server_oz.log" when the key is absent.
		final String aVal = properties.getProperty(key, defValue).trim();
		return PathProperties.getInstance().replaceOZHOME(aVal);
	}

}
