/*
 * Collects shared constants for the scheduler. The strings are names of configuration settings for
 * directories, ports, mail, logging, viewers and limits. The char and int values are codes for
 * task status and task type. As interface fields they are all implicitly public, static and final
 * compile-time constants.
 */
package oz.scheduler;

public interface SchedulerConstants {
	/**
	 * These strings are key names for directory and port settings, not paths or port numbers
	 * themselves.
	 */
	public static final String TASK_INFO_DIR_NAME = "SchedulingInfoFilePath";
	public static final String RMI_PORT_NO_NAME = "SchedulerPort";
	public static final String TEMP_REPOSITORY_DIR_NAME = "TempRepositoryFilePath";
	public static final String REPOSITORY_ROOT_DIR_NAME = "RepositoryFileRootPath";
	public static final String EXP_REPOSITORY_DIR_NAME = "ExternalProgramFilePath";

	public static final String SMTP_SERVER_NAME = "SMTPServer";
	public static final String SMTP_SERVER_PORT_NAME = "SMTPServerPort";
	public static final String MAIL_FROM_NAME = "MailFrom";
	public static final String MAIL_CHARACTERSET = "MailCharacterSet";
	public static final String MAIL_ENABLE_SSL = "EnableSSL";
	public static final String MAIL_SUBJECT_PREFIX = "PrefixSubjectMessage";
	public static final String SMTP_CONNECTIONTIMEOUT = "SMTPConnectionTimeout";
	public static final String SMTP_SENDTIMEOUT = "SMTPSendTimeout";

	/**
	 * Keys for whether parameter files are removed and whether the data module is kept when a
	 * report is exported.
	 */
	public static final String KEY_REMOVE_PARAM_FILE="REMOVE_PARAM_FILE";
	public static final String KEY_LEAVE_DM_WHEN_EXPORT="LeaveDataModuleWhenExportingReport";

	public static final String KEY_HOME = "path.oz.scheduler.home";
	/**
	 * KEY_PORT holds the same string as RMI_PORT_NO_NAME, so both constants name one setting.
	 */
	public static final String KEY_PORT = "SchedulerPort";
	public static final String KEY_FILENAME = "path.scheduler.file";
	public static final String KEY_LICENSE = "path.scheduler.license";
	public static final String KEY_LOG_FILENAME = "path.scheduler_log.file";
	public static final String KEY_TASKHOLIDAY_FILENAME = "path.taskholiday.file";

	public static final String ERROR_NOTIFY_NAME = "ErrorNotifyToSender";

	/**
	 * RESULT_LOG is a file name, while the other four keys share the "ResultLog." prefix for size,
	 * backup count, rolling type and date pattern.
	 */
	public static final String RESULT_LOG = "result.log";
	public static final String MAX_FILE_SIZE_NAME = "ResultLog.MaxFileSize";
	public static final String MAX_BACKUP_INDEX_NAME = "ResultLog.MaxBackupIndex";
	public static final String RESULT_LOLLING_TYPE = "ResultLog.RollingType";
	public static final String RESULT_DATEPATTERN = "ResultLog.DatePattern";

	public static final String SERVER_USE_USL = "USL.useCheck";
	/**
	 * These status codes fit the char status field of ScheduledTask, whose default of a space
	 * matches none of them.
	 */
	public static final char STATUS_WAITING = 'W';
	public static final char STATUS_RUNNING = 'R';
	public static final char STATUS_SCHEDULING_PAUSE = 'P';

	public static final char DUMMY_TYPE = 'X';

	/**
	 * VIEWER_TYPE and VIEW_TYPE are key names; the four constants after them are values such a key
	 * can hold.
	 */
	public static final String VIEWER_TYPE = "ViewerType";
	public static final String VIEW_TYPE = "ViewType";
	public static final String ViewerType_APPLET = "Applet";
	public static final String ViewerType_ACTIVEX = "ActiveX";
	public static final String ViewerType_1_3 = "Sun1.3";
	public static final String ViewerType_NONE = "NONE";

	public static final String Viewer_Concurrent_Count = "ViewerConcurrentCount";
	public static final String View_Concurrent_Count = "ViewConcurrentCount";
	public static final String Viewer_Timeout = "ViewerTimeout";

	/**
	 * A key in log4j properties syntax naming the File setting of appender F1.
	 */
	public static final String LOG_APPENDER_FILE="log4j.appender.F1.File";
	/**
	 * Task type ints run from 0 to 6 and pair in order with the strings below, so TASK_PRINT 4
	 * goes with "PRINT".
	 */
	public static final int TASK_BASIC = 0;
	public static final int TASK_DIRECT = 1;
	public static final int TASK_OZU = 2;
	public static final int TASK_SDM = 3;
	public static final int TASK_PRINT = 4;
	public static final int TASK_BASIC_EX = 5;
	public static final int TASK_AVIEWERTAG = 6;

	public static final String TASK_BASIC_STR = "default";
	public static final String TASK_DIRECT_STR = "viewerTag";
	public static final String TASK_OZU_STR = "OZU";
	public static final String TASK_SMD_STR = "SDM";
	public static final String TASK_PRINT_STR = "PRINT";
	/**
	 * This value "NONE" is also the value of ViewerType_NONE, so the bare string alone cannot tell
	 * the two apart.
	 */
	public static final String TASK_BASIC_EX_STR = "NONE";
	public static final String TASK_AVIEWERTAG_STR = "AViewerTag";

	/**
	 * Plain and encrypted SMTP credentials are separate keys, so each form is its own setting.
	 */
	public static final String SMTP_ID = "SMTPUserID";
	public static final String SMTP_PW = "SMTPUserPassword";
	public static final String SMTP_ID_ENC = "SMTPUserID_encrypted";
	public static final String SMTP_PW_ENC = "SMTPUserPassword_encrypted";

	/**
	 * The retry count and the wait between mail send attempts are separate settings.
	 */
	public static final String MAILSEND_RETRY_COUNT = "MailSendRetryCount";
	public static final String MAILSEND_RETRY_PERIODTIME = "MailSendRetryPeriodTime";

	public static final String TASK_HOLIDAY = "TaskHoliday";
	public static final String IDLETIME_CLASSNAME = "IdleTime.Classname";
	public static final String IDLETIME_OVERTIME = "IdleTime.Overtime";

	public static final String Limited_ViewerCount_MemoryPercentage = "LimitedViewerCount_MemoryPercentage";

}
