/*
 * Declares the server's numeric result codes. Success is zero and failures are negative, grouped
 * by thousands: -1xxx for Java, file and loading errors, -2xxx for connection and received-message
 * checks, -3xxx for query and data module errors, -40xx for configuration and logging, and -45xx
 * for scheduling. A class that implements the interface can use the names without qualification.
 */
package oz;

/**
 * Interface fields are implicitly public, static and final, so the repeated modifiers change
 * nothing.
 */
public interface OZServerErrConst {
	static public final int SUCESS	 										 = 0;
	/**
	 * Although written without modifiers, NONE is also a public constant; its value -1905 falls
	 * inside the -1xxx block, well past -1012.
	 */
	static int NONE 														 = -1905;
	static public final int GENERAL_JAVA_EXCEPTION			 				 = -1001;
	static public final int IO_EXCEPTION				    				 = -1002;
	static public final int FILE_NOT_FOUND					 				 = -1003;
	static public final int FILE_IO_EXCEPTION 			 					 = -1004;
	static public final int SOCKET_ERROR	 				 				 = -1005;
	static public final int FAIL_TO_LOAD_REPORT 							 = -1006;
	static public final int INVAILD_XML 									 = -1007;
	static public final int INVAILD_OZ_FORM									 = -1008;
	static public final int NO_JAXP_SAX_VALUE 								 = -1009;
	static public final int INVALID_LICENSE_FILE 							 = -1010;
	static public final int FAIL_TO_LOAD_DIRECTORY 							 = -1011;
	static public final int FAIL_TO_LOAD_PARAMETER 							 = -1012;
	
	/**
	 * Codes -2001 to -2003 cover the TCP server link and -2011 to -2013 the servlet link, in the
	 * same connect, send, receive order.
	 */
	static public final int FAIL_TO_CONNECT_WITH_SERVER 					 = -2001; 	 
	static public final int FAIL_TO_SEND_SERVER_MSG 						 = -2002;
	static public final int FAIL_TO_RECEIVE_MSG_FROM_SERVER 				 = -2003;
	static public final int FAIL_TO_CONNECT_WITH_SERVLET 					 = -2011; 	 
	static public final int FAIL_TO_SEND_SERVLET_MSG 						 = -2012;
	static public final int FAIL_TO_RECEIVE_MSG_FROM_SERVLET 				 = -2013;
	/**
	 * Codes -2021 to -2031 report checks made on a message already received.
	 */
	static public final int RECEIVED_UNEXPECT_MESSAGE 						 = -2021;
	static public final int RECEIVED_INVALID_VERSION 						 = -2022;
	static public final int RECEIVED_INVALID_COMMAND 						 = -2023;
	static public final int RECEIVED_INVALID_REPORT_NAME 					 = -2024;
	static public final int RECEIVED_NAGATIVE_PARAMETER_COUNT 				 = -2025;
	static public final int RECEIVED_INVALID_PARAMETER_NAME 				 = -2026;
	static public final int RECEIVED_INVALID_PARAMETER_VALUE 				 = -2027;
	static public final int RECEIVED_SAME_PARAMETER_TWICE 					 = -2028;
	static public final int RECEIVED_INVALID_DATAMODULE_NAME 				 = -2029;
	static public final int RECEIVED_INVALID_POST_COMMAND 					 = -2030;
	static public final int RECEIVED_INVALID_DIRECTORY_NAME 			 	 = -2031;
	
	static public final int FAIL_TO_EXECUTE_QUERY 							 = -3001;
	static public final int SQL_EXCEPTION 									 = -3002;
	static public final int INVALID_FIELD_TYPE 								 = -3003;
	static public final int EXCEPTION_GETTING_DB_CONNECTION 				 = -3004;
	static public final int INVALID_DB_KEY 									 = -3005;
	static public final int PARAMATER_PARSING_ERROR 						 = -3006;
	static public final int INVALID_BINDED_DATAMODULE 					 	 = -3007;
	static public final int INVALID_VERSION_BINDED_DATAMODULE 				 = -3008;
	static public final int CALCULATE_FIELD_ERROR 												= -3009;
	static public final int INVAID_SUBJECT_DATASET 												= -3010;
	static public final int SCRIPT_ERROR 																	= -3011;
	static public final int GENERAL_CONFIG_ERROR				 										 = -4001;
	static public final int FAIL_TO_CREATE_LOG_FILE						 				 = -4002;
	
	/**
	 * Scheduling codes start at -4501, kept apart from the -4001 configuration block.
	 */
	static public final int SCHEDULING_GENERAL_ERROR												= -4501;
	static public final int SCHEDULING_CONFIG_ERROR				 										= -4502;
	static public final int SCHEDULE_PARAMATER_PARSING_ERROR 							=-4504;
	static public final int SCHEDULING_EXCEL_ERROR	 										= -4505;   
}
