/*
 * Defines the scheduler's integer error codes in three levels. A module base steps by 100000, a
 * group base adds a multiple of 1000 to it, and a detail code adds a small offset to its group.
 * Every public code is derived from the package-private bases, so changing a base shifts every
 * code built on it. For example, MDUL_TASK_INFO_PERM = 20100000 + 1000 + 12 = 20101012.
 */
package oz;

public class OZSCHErrorCode 
{
	/**
	 * These module bases have no public modifier, so only classes in package oz can read them.
	 * Each base owns a block of 100000 codes, for example 20100000 to 20199999 for tasks.
	 */
	final static int MDUL_TASK						= 20100000;
	final static int MDUL_MAIL						= 20200000;
	final static int MDUL_LOG						= 20300000;
	final static int MDUL_PUBLISH					= 20400000;
	final static int MDUL_EXTERNAL					= 20500000;

	/**
	 * These two bases continue the same 100000 spacing, for general codes and for protocol codes.
	 */
	final static int GEN_ETCETERA					= 20600000;
	final static int COMMON_PROTOCOL				= 20700000;

	/**
	 * Group base 20101000; the detail codes below add 1 to 12 to it, so they run from 20101001 to
	 * 20101012.
	 */
	public final static int MDUL_TASK_INFO 				= MDUL_TASK + 1000;
	public final static int MDUL_TASK_INFO_TYPE_INVALID 	= MDUL_TASK_INFO + 1; // Type(Daily, Weekly, Monthly, Periodic)가 정확하지 않다.
	public final static int MDUL_TASK_INFO_NO_EXIST			= MDUL_TASK_INFO + 2; // 해당 정보(Holiday, Config 등)가 존재하지 않는다.
	public final static int MDUL_TASK_INFO_RUNNING			= MDUL_TASK_INFO + 3; // 해당 Task(Schedule)가 running 중이다.
	public final static int MDUL_TASK_INFO_OLD_REPORT_SAME	= MDUL_TASK_INFO + 4; // 해당 Report가 같은 날짜에 수행되었다.
	public final static int MDUL_TASK_INFO_IMEDIATE			= MDUL_TASK_INFO + 5; // 즉시실행 과정에서 문제가 발생했다.
	public final static int MDUL_TASK_INFO_LOAD_FILE		= MDUL_TASK_INFO + 6; // OZX 파일 Load part
	public final static int MDUL_TASK_INFO_INVALID_DATE		= MDUL_TASK_INFO + 7; // Task 의 실행을 위한 날짜정보가 올바르지 않다.
	public final static int MDUL_TASK_INFO_READ_RESULT_LOG	= MDUL_TASK_INFO + 8; // Task 수행 결과 Log을 읽는 과정에서 문제가 발생했다.
	public final static int MDUL_TASK_INFO_WRONG_PERIOD_TIME = MDUL_TASK_INFO + 9;
	/**
	 * Despite its different name prefix, this code is still offset from MDUL_TASK_INFO and equals
	 * 20101010.
	 */
	public final static int MDUL_TASK_HOLIDAY_FAIL			= MDUL_TASK_INFO + 10;
	public final static int MDUL_TASK_INFO_REMOVE			= MDUL_TASK_INFO + 11;
	public final static int MDUL_TASK_INFO_PERM				= MDUL_TASK_INFO + 12; // 권한오류
	
	
	/**
	 * Equals the mail base itself, 20200000; no other constant in this class is derived from it.
	 */
	public final static int MDUL_MAIL_			= MDUL_MAIL;

	/**
	 * Log group base 20301000, with five detail codes from 20301001 to 20301005.
	 */
	public final static int MDUL_LOG_GENERAL							= MDUL_LOG + 1000;
	public final static int MDUL_LOG_GENERAL_NO_CONF_FILE				= MDUL_LOG_GENERAL + 1;
	public final static int MDUL_LOG_GENERAL_READ_CONF_FILE 			= MDUL_LOG_GENERAL + 2;
	public final static int MDUL_LOG_GENERAL_READ_FILE_SIZE 			= MDUL_LOG_GENERAL + 3;
	public final static int MDUL_LOG_GENERAL_READ_LOG_FILE 				= MDUL_LOG_GENERAL + 4;
	public final static int MDUL_LOG_GENERAL_SAVE_LOG_CONF				= MDUL_LOG_GENERAL + 5;


	//*************************************************************
	// Publish manager 용 (20400000 ~ 20499999)
	public final static int MDUL_PUBLISH_PDF							= MDUL_PUBLISH + 1000;
	public final static int MDUL_PUBLISH_PDF_DIRECT						= MDUL_PUBLISH_PDF + 1;

	/**
	 * Each output format gets its own group 1000 apart, from RTF at 20402000 up to TIF at
	 * 20410000.
	 */
	public final static int MDUL_PUBLISH_RTF							= MDUL_PUBLISH + 2000;
	public final static int MDUL_PUBLISH_XLS							= MDUL_PUBLISH + 3000;
	public final static int MDUL_PUBLISH_HTM							= MDUL_PUBLISH + 4000;
	public final static int MDUL_PUBLISH_OZZ							= MDUL_PUBLISH + 5000;
	public final static int MDUL_PUBLISH_CSV							= MDUL_PUBLISH + 6000;
	public final static int MDUL_PUBLISH_JPG							= MDUL_PUBLISH + 7000;
	public final static int MDUL_PUBLISH_DOC							= MDUL_PUBLISH + 8000;
	public final static int MDUL_PUBLISH_PPT							= MDUL_PUBLISH + 9000;
	public final static int MDUL_PUBLISH_TIF							= MDUL_PUBLISH + 10000;

	/**
	 * File operations start a separate group at 20420000, above all format groups;
	 * MDUL_PUBLISH_FILE_NO_FILE works out to 20420004.
	 */
	public final static int MDUL_PUBLISH_FILE							= MDUL_PUBLISH + 20000;
	public final static int MDUL_PUBLISH_FILE_LIST						= MDUL_PUBLISH_FILE + 1;
	public final static int MDUL_PUBLISH_FILE_GET						= MDUL_PUBLISH_FILE + 2;
	public final static int MDUL_PUBLISH_FILE_REMOVE					= MDUL_PUBLISH_FILE + 3;
	public final static int MDUL_PUBLISH_FILE_NO_FILE					= MDUL_PUBLISH_FILE + 4;

	/**
	 * At 20421000 this group sits 1000 above the file group, so the file group must stay below
	 * 1000 detail codes or the two would overlap.
	 */
	public final static int MDUL_PUBLISH_DIR							= MDUL_PUBLISH + 21000;
	public final static int MDUL_PUBLISH_DIR_CREATE						= MDUL_PUBLISH_DIR + 1;
	public final static int MDUL_PUBLISH_DIR_REMOVE						= MDUL_PUBLISH_DIR + 2;

	//*************************************************************
	// External manager 용 (20500000 ~ 20599999)
	public final static int MDUL_EXTERNAL_FILE							= MDUL_EXTERNAL + 1000;
	/**
	 * External file codes run from 20501001 to 20501007, with separate no-file codes for reading
	 * (+4) and writing (+6).
	 */
	public final static int MDUL_EXTERNAL_FILE_LIST						= MDUL_EXTERNAL_FILE + 1;
	public final static int MDUL_EXTERNAL_FILE_READ						= MDUL_EXTERNAL_FILE + 2;
	public final static int MDUL_EXTERNAL_FILE_REMOVE					= MDUL_EXTERNAL_FILE + 3;
	public final static int MDUL_EXTERNAL_FILE_READ_NO_FILE				= MDUL_EXTERNAL_FILE + 4;
	public final static int MDUL_EXTERNAL_FILE_WRITE					= MDUL_EXTERNAL_FILE + 5;
	public final static int MDUL_EXTERNAL_FILE_WRITE_NO_FILE			= MDUL_EXTERNAL_FILE + 6;
	public final static int MDUL_EXTERNAL_FILE_IOERROR			= MDUL_EXTERNAL_FILE + 7;

	public final static int MDUL_EXTERNAL_DIR							= MDUL_EXTERNAL + 2000;
	public final static int MDUL_EXTERNAL_DIR_CREATE					= MDUL_EXTERNAL_DIR + 1;
	public final static int MDUL_EXTERNAL_DIR_REMOVE					= MDUL_EXTERNAL_DIR + 2;


	//*************************************************************
	// 일반적인 에러코드 (20600000 ~ 20699999)

	public final static int GEN_ETCETERA_DIRECTORY						= GEN_ETCETERA + 1000;
	public final static int GEN_ETCETERA_DIRECTORY_FAIL_CREATE			= GEN_ETCETERA_DIRECTORY + 1;
	public final static int GEN_ETCETERA_DIRECTORY_NOT_DIRECTORY		= GEN_ETCETERA_DIRECTORY + 2;


	/**
	 * Configuration group 20602000, with detail codes 20602001 and 20602002.
	 */
	public final static int GEN_ETCETERA_CONF							= GEN_ETCETERA + 2000;
	public final static int GEN_ETCETERA_CONF_NOFILE					= GEN_ETCETERA_CONF + 1;
	public final static int GEN_ETCETERA_CONF_READ_FILE					= GEN_ETCETERA_CONF + 2;

	public final static int GEN_ETCETERA_SERVER							= GEN_ETCETERA + 3000;
	public final static int GEN_ETCETERA_SERVER_LOGIN					= GEN_ETCETERA_SERVER + 1;
	public final static int GEN_ETCETERA_SERVER_GET_ODI					= GEN_ETCETERA_SERVER + 2;

	//*************************************************************
	// 서버, 클라이언트용 통신 프로토콜 (20700000 ~ 20799999)

	public final static int COMMON_PROTOCOL_SERVER						= COMMON_PROTOCOL + 1000;
	/**
	 * Client protocol group 20702000 sits beside the server group at 20701000; neither has detail
	 * codes here.
	 */
	public final static int COMMON_PROTOCOL_CLIENT						= COMMON_PROTOCOL + 2000;
	
	/**
	 * Built from COMMON_PROTOCOL rather than MDUL_TASK, so its value is 20703000.
	 */
	public final static int MDUL_TASK_HOLIDAY_GENERAL						= COMMON_PROTOCOL + 3000;

	public final static int MDUL_TASK_CONVERT							= COMMON_PROTOCOL + 4000;
	
	
}
