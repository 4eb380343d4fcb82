package oz.framework.sap;

import oz.dm.meta.OZSAPDataStore;

/**
 * SAP Function(sid:sap데이터모델에 기재된 data store id, destination:SAPClientManager에 기재된
 * destination) 실행 관련 추상 클래스
 * 
 */
public abstract class SAPJCO implements ISAPJCO {

	/**
	 * Overload that adds functionRTables; the interface form takes only iTableCtrlCD and
	 * sTableCtrlCD.
	 */
	public abstract SAPResultSet getResultSet(OZSAPDataStore dataStore, String functionName, String strDestination, String[][] functionParams, 
			String[][] functionRTables, String iTableCtrlCD, String sTableCtrlCD) throws Throwable;
	
	/**
	 * Takes a single tableName instead of iTableCtrlCD.
	 */
	public abstract SAPResultSet getResultSet(OZSAPDataStore dataStore, String functionName, String strDestination, String[][] functionParams,
			String tableName, String sTableCtrlCD) throws Throwable;
}
