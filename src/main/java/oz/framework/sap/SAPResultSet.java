package oz.framework.sap;

import oz.uds.OZMSIResultSet;

/**
 * 
 * SAP Function 실행 결과 데이터를 담는 ResultSet
 * 
 */
public class SAPResultSet extends OZMSIResultSet {
}
