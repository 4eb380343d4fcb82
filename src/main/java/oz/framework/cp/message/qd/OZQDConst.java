/*
 * Defines the integer service codes that select which Query Designer operation is performed.
 * OZQDRequest.read, OZQDRequest.fetchMessage and OZQDResponse.write each switch on these codes, so
 * a code's value fixes both which request fields are read and how the response body is laid out.
 */
package oz.framework.cp.message.qd;

public interface OZQDConst
{
  public final static int CHECK_CONNECTION 		= 2010; 
  public final static int GET_ALL_TABLE_INFO 	= 2020;
  
  public final static int GET_PARTIAL_TABLE_INFO 	= 2021;
  
  public final static int GET_PROCEDURE_INFO  	= 2022;
  public final static int GET_PREVIEW_DATA	  	= 2030;
  public final static int GET_MULTISET_META	  	= 2031;
  public final static int GET_PREVIEW_MULTIDATA	= 2032;
  public final static int GET_TABLE_INFO 		= 2040;    
  public final static int GET_FIELD_INFO 		= 2050;
  public final static int GET_XML_NODE_ENTRIES	= 2060;
  public final static int GET_XML_PREVIEW       = 2070;
  
  
  /**
   * These values are used as case labels in those switches, so each must stay unique across the
   * interface or the switches stop compiling; the SAP codes sit in 1390–1410, apart from the
   * 2000s.
   */
  public final static int GET_SAP_FUNCTIONS    = 1390; //   SAP Function 
  public final static int GET_SAP_PARAMS       = 1400;   
  public final static int GET_SAP_PARAMS_EX    = 1401;  
  public final static int GET_SAP_TABLE_PARAMS = 1410;   
  
  public final static int ANALYZE_LIBRARY      = 1430;

  public final static int GET_DATAMODULE = 3010;
  public final static int GET_ADODATASET_META = 2033;
  public final static int GET_ADODATASET = 2034;
  public final static int GET_MULTIDATA_EX = 2035;    
  public final static int GET_PROCEDURE_INFOEX = 2023;
    
  public final static int GET_MULTIDATA_OUTPUT = 2036;
  public final static int GET_PROCEDURE_OUTPUT = 2037;

  public final static int GET_DAMO_META_INFO = 2038;
  public final static int GET_DAMO_FUNCTIONS = 2039;

  public final static int GET_TRANSACTION_QUERY = 2080;
    
}
