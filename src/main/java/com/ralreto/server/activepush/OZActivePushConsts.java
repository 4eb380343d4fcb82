/*
 * Integer message codes and string keys shared by the active push classes, grouped into service
 * management, loop control, data start and error codes.
 */
package com.ralreto.server.activepush;

public interface OZActivePushConsts
{
	public static final int OZAP_ADD_NEW_SERVICE = 16;
	public static final int OZAP_DO_SERVICE_WITH_NEW_PARAM = 17;
	public static final int OZAP_REMOVE_A_SERVICE = 18;
	
	public static final int OZAP_CLOSE_SERVICE_LOOP = 20;
	public static final int OZAP_OPEN_SERVICE_LOOP = 21;

	public static final int OZAP_DATA_START = 32;
	public static final int OZAP_SERVER_ERROR = 48;
	public static final int OZAP_CLIENT_ERROR = 49;

	/**
	 * These string constants serve as keys in lookups rather than as message codes.
	 */
	public static final String OZAP_SERVICE_SESSSION = "OZAPC_SERVICE";
	public static final String OZAP_SERVICE_THREAD = "OZAPC_THREAD";
	//OZActivePushConnector
	
	public static final String OZAP_SERVICE_KEY = "ozapc_service_key";
	public static final String OZAP_CLASS_NAME = "ozapc_class_name";
}
