package oz.framework.sap;

import oz.dm.meta.OZSAPDataStore;

/**
 * SAP Function(sid:sap데이터모델에 기재된 data store id,
 * destination:SAPClientManager에 기재된 destination) 실행 후 JCO.Table(결과 데이터)를 SAPResultSet객체에 매핑하여 반환
 * 
 */
public interface ISAPJCO {
	/**
	 * Function이름과 Parameter들 그리고 접속정보(sid,destination)를 이용하여 JCO.Function의 실행결과를 포함하는 
	 * SAPResultSet을 반환
	 * 
	 * @param dataStore 데이터스토어
	 * @param functionName Function이름
	 * @param destStr 접속 데이터베이스의 Destination
	 * @param functionParams Function들의 정보
	 * @param iTableCtrlCD Import Table의 제어를 위한 FieldName
	 * @param sTableCtrlCD Import Table의 제어를 위한 FieldValue
	 * @return Function실행후의 반환값(SAPResultSet형태)
	 */
	public SAPResultSet getResultSet(OZSAPDataStore dataStore, String functionName, String destStr,
			String[][] functionParams, String iTableCtrlCD, String sTableCtrlCD) throws Throwable;
}
