/*
 * Error codes shared across the program, all zero or negative and grouped by thousands: -1xxx
 * general Java and file problems, -2xxx communication with a server or servlet and bad client
 * input, -3xxx data and query failures, -4xxx configuration, and -45xx scheduling.
 */
package oz;

public interface OZErrorConst {
	// normal
	public static final int SUCESS=0;
	
	/**
	 * -1905 falls outside every group below, so NONE never equals any other code here.
	 */
	public static final int NONE=-1905;
	// general error
	public static final int GENERAL_JAVA_EXCEPTION=-1001;
	public static final int IO_EXCEPTION=-1002;
	public static final int FILE_NOT_FOUND=-1003;
	public static final int FILE_IO_EXCEPTION=-1004;
	public static final int SOCKET_ERROR=-1005;
	public static final int FAIL_TO_LOAD_REPORT=-1006;
	public static final int INVAILD_XML=-1007;
	public static final int INVAILD_OZ_FORM=-1008;
	public static final int NO_JAXP_SAX_VALUE=-1009;
	public static final int INVALID_LICENSE_FILE=-1010;
	public static final int FAIL_TO_LOAD_DIRECTORY=-1011;
	public static final int FAIL_TO_LOAD_PARAMETER=-1012;
	// referencing OZ Server
	public static final int FAIL_TO_CONNECT_WITH_SERVER=-2001;
	public static final int FAIL_TO_SEND_SERVER_MSG=-2002;
	public static final int FAIL_TO_RECEIVE_MSG_FROM_SERVER=-2003;
	//referencing servlet
	public static final int FAIL_TO_CONNECT_WITH_SERVLET=-2011;
	/**
	 * Within -2xxx the tens digit tells the channel: -200x server, -201x servlet, -202x and -203x
	 * client input.
	 */
	public static final int FAIL_TO_SEND_SERVLET_MSG=-2012;
	public static final int FAIL_TO_RECEIVE_MSG_FROM_SERVLET=-2013;
	// received invalid data from OZ Client
	public static final int RECEIVED_UNEXPECT_MESSAGE=-2021;
	/**
	 * Client-input codes run without gaps from -2021 to -2031, one per kind of bad request.
	 */
	public static final int RECEIVED_INVALID_VERSION=-2022;
	public static final int RECEIVED_INVALID_COMMAND=-2023;
	public static final int RECEIVED_INVALID_REPORT_NAME=-2024;
	public static final int RECEIVED_NAGATIVE_PARAMETER_COUNT=-2025;
	public static final int RECEIVED_INVALID_PARAMETER_NAME=-2026;
	public static final int RECEIVED_INVALID_PARAMETER_VALUE=-2027;
	public static final int RECEIVED_SAME_PARAMETER_TWICE=-2028;
	public static final int RECEIVED_INVALID_DATAMODULE_NAME=-2029;
	public static final int RECEIVED_INVALID_POST_COMMAND=-2030;
	public static final int RECEIVED_INVALID_DIRECTORY_NAME=-2031;
	// data 
	public static final int FAIL_TO_EXECUTE_QUERY=-3001;
	/**
	 * Data codes count down by one from -3001 to -3011.
	 */
	public static final int SQL_EXCEPTION=-3002;
	public static final int INVALID_FIELD_TYPE=-3003;
	public static final int EXCEPTION_GETTING_DB_CONNECTION=-3004;
	public static final int INVALID_DB_KEY=-3005;
	public static final int PARAMATER_PARSING_ERROR=-3006;
	public static final int INVALID_BINDED_DATAMODULE=-3007;
	public static final int INVALID_VERSION_BINDED_DATAMODULE=-3008;
	public static final int CALCULATE_FIELD_ERROR=-3009;
	public static final int INVAID_SUBJECT_DATASET=-3010;
	public static final int SCRIPT_ERROR=-3011;
	//config 
	public static final int GENERAL_CONFIG_ERROR=-4001;
	public static final int FAIL_TO_CREATE_LOG_FILE=-4002;
	//scheduling
	public static final int SCHEDULING_GENERAL_ERROR=-4501;
	/**
	 * Scheduling codes sit in the -4500s, so their value alone separates them from the -4001 and
	 * -4002 config codes.
	 */
	public static final int SCHEDULING_CONFIG_ERROR=-4502;
	public static final int SCHEDULE_PARAMATER_PARSING_ERROR=-4504;
	public static final int SCHEDULING_EXCEL_ERROR=-4505;
}
