/*
 * Integer and string constants shared by the message classes: protocol version numbers, the two
 * service outcome values used by OZCPRequestAbstract, and numbered codes grouped into blocks by
 * hundreds. Because these are interface fields, every constant is implicitly public, static and
 * final whether or not the modifiers are written, so the mixed declarations give identical access.
 */
package oz.framework.cp.message;

public interface OZFrameworkConst {
  // Server status check
  static final int IS_SERVER_ALIVE              = 0;

  /**
   * The 1000x and 2000x values sit well above every block code below, which tops out at 1801, so
   * they cannot collide with those codes.
   */
  static final int OZOLAP_CP_VERSION            = 10001;
  static final int OZOLAP_CP_VERSION_USL25      = 10002;
  static final int OZOLAP_CP_VERSION_USL30      = 10003;
  
  static final int OZ_IIS_CP_SERVERINFO         = 20000;
  static final int OZ_IIS_CP_VERSION            = 20001;
  
  public static final int CURRENT_VERSION = 2007;
  
  /**
   * Both values are nonzero, which lets OZCPRequestAbstract use 0 in serviceStatus to mean no
   * outcome yet. Setting either to 0 would let a later setServiceOK or setServiceFail overwrite a
   * recorded result.
   */
  static final int SERVICE_STATUS_OK           = 9001;
  static final int SERVICE_STATUS_FAIL         = 9002;


  // oz.data services
  static final int GET_DATAMODULE                = 380;
  static final int GET_DEFAULT_PARAMETER         = 381;
  static final int GET_USDM                      = 382;
  static final int GET_USDM2                     = 384;
  /**
   * GET_APPLICATION_DM (383) is declared after GET_USDM2 (384), so declaration order does not
   * follow numeric order; check the values, not the positions, before adding a code.
   */
  static final int GET_APPLICATION_DM            = 383;
  static final int GET_DATABIND_CONFIG           = 385;
  static final int SET_DATABIND_CONFIG           = 386;
  static final int GET_DEFAULT_PARAMETER_EX      = 387;
  static final int DATAMODULE_DAC                = 388;
  static final int GET_EMPTY_DATAMODULE          = 389;
  /**
   * 390 and 391 continue the 38x block after 389.
   */
  public static final int GET_FX_FRAMEWORKURL        = 390;
  public static final int GET_FX_FRAMEWORKURL_NONE   = 391;

  static final int GET_POOL_INFO                  = 400;
  static final int GET_POOL_STATUS_LIST           = 401;
  static final int GET_POOL_INFO_LIST             = 402;
  static final int ADD_POOL                       = 403;
  static final int REMOVE_POOL                    = 404;
  static final int SAVE                           = 405;
  static final int GET_CONFIG                     = 406;
  static final int CONFIGURE_PROPERTY             = 407;
  static final int CONFIGURE_STRING               = 408;
  static final int GET_FILE_APPENDER_FILE         = 409;
  static final int SET_PRIORITY                   = 410;
  static final int GET_VERSIONS                   = 411;
  public static final int GARBAGE_COLLECT             = 412;
  static final int GET_MEMORYINFO                 = 413;
  static final int GET_HANDLER_COUNT              = 414;
  public static final int GET_MEMORY_STATUS           = 415;
  static final int GET_CUMULATED_COUNT            = 416;
  static final int GET_CUMULATED_TIMER            = 417;
  static final int GET_DYNAMIC_INFOMATION         = 418;
  static final int DOWN_MONITOR_LOG               = 419;
  static final int GET_CACHE_CONFIG               = 420;
  static final int SET_CACHE_CONFIG               = 421;
  static final int LOGAGENT_TEST                  = 422;
  static final int GET_REALTIME_LOG               = 423;
  static final int GET_REALTIME_MONITOR_LOG       = 424;
  /**
   * The numbering jumps from 424 to 431, leaving 425 through 430 unassigned here.
   */
  static final int GET_LICENSE_INFO               = 431;
  static final int SYSTEM_PROPERTY                = 432;
  public static final int GET_THREAD_DUMP             = 433;

  /**
   * Server control takes 500 and 501. GET_DATAMODULE_APP stands alone at 520.
   */
  static final int SERVER_STOP                    = 500;
  static final int SERVER_RESTART                 = 501;
  
  public static final int GET_DATAMODULE_APP         = 520;
  
  /**
   * The 600 block runs from 600 to 603. SET_USDM sits here at 603, far from GET_USDM at 382.
   */
  static final int GET_SCHEDULED_RESULT_LIST      = 600;
  static final int REMOVE_SCHEDULED_RESULT        = 601;
  static final int REMOVE_SCHEDULED_RESULT_LIST   = 602;
  static final int SET_USDM                       = 603;

  // Repository
  public static final int GET_REPOSITORY_CONFIG       = 700;
  /**
   * Repository codes take 700–705, and the file encryption codes continue the same block at
   * 706–709.
   */
  public static final int SET_REPOSITORY_CONFIG       = 701;
  public static final int RELOAD_REPOSITORY           = 702;
  public static final int GET_REPOSITORY_TYPE         = 703;
  public static final int GET_AVAILABLE_SEARCH_OPTIONS= 704;
  public static final int SET_RESOURCES_SYNC          = 705;
  //security file
  public static final int ENCRYPT_FIlE_ITEM           = 706;
  public static final int ENCRYPT_FIlE_CATEGORY       = 707;
  public static final int DECRYPT_FILE_ITEM           = 708;
  public static final int DECRYPT_FILE_CATEGORY       = 709;

  /**
   * GET_DM_VERSION is alone at 800. The USL codes that follow take 900 and 901.
   */
  public static final int GET_DM_VERSION              = 800;

  //OZ-USL
  public static final int GET_USL                    = 900;

  public static final int USE_USL                    = 901;
  
  // dynamic edit
  public static final int INSERT_ROW                      = 1000;
  /**
   * Row edits use 1000–1002, and DELETE_CACHE_DATA moves to 1100.
   */
  public static final int DELETE_ROW                      = 1001;
  public static final int UPDATE_ROW                      = 1002;
  public static final int DELETE_CACHE_DATA                     = 1100;  //cache key 삭제(dynamic edit후)
  
  /**
   * The script checks start at 1201, and no 1200 code is defined.
   */
  public static final int SCRIPT_CHECK_RCOMP             = 1201;
  public static final int SCRIPT_CHECK_CALFIELD          = 1202;

  //recent log report
  public static final int GET_RECENT_LOG                  = 1300;
  /**
   * Log codes fill 1300–1306. GET_RECENT_LOG_EX comes last at 1306, after the monitor-log group.
   */
  public static final int GET_LOG_FILE                    = 1301;
  public static final int GET_LOG_LIST                    = 1302;
  public static final int GET_MONRECENT_LOG               = 1303;
  public static final int GET_MONLOG_FILE                 = 1304;
  public static final int GET_MONLOG_LIST                 = 1305;
  public static final int GET_RECENT_LOG_EX               = 1306;

  // WebService
  public static final int WS_DATAMODULE              = 1400;
  /**
   * WebService codes run consecutively from 1400 to 1403.
   */
  public static final int WS_DAC                     = 1401;
  public static final int WS_DACEX                   = 1402;
  public static final int WS_DATASERVICE             = 1403;

  // UDL
  public static final int GET_UDL_PROPERTY              = 1501;
  /**
   * Within the 1500s, the tens digit separates the subgroups: 150x–151x for UDL and data sources,
   * 152x for USL, 153x for external modules and 154x for SAP.
   */
  public static final int SET_UDL_PROPERTY              = 1502;
  public static final int GET_DATASOURCE_ALIAS_LIST     = 1511;
  public static final int GET_DATASOURCE_PROPERTY_LIST  = 1512;
  public static final int ADD_DATASOURCE                = 1513;
  public static final int MODIFY_DATASOURCE             = 1514;
  public static final int REMOVE_DATASOURCE             = 1515;
  public static final int GET_DATASOURCE_ALIAS_VIEW     = 1516;
  public static final int SECURE_POLICY_LOAD            = 1517;
  public static final int SECURE_POLICY_SAVE            = 1518;

  // USL
  public static final int GET_USL_PROPERTY              = 1521;
  public static final int SET_USL_PROPERTY              = 1522;

  // External module
  public static final int GET_EXTERNAL_MODULE_LIST     = 1531;
  public static final int ADD_EXTERNAL_MODULE          = 1532;
  public static final int MODIFY_EXTERNAL_MODULE       = 1533;
  public static final int REMOVE_EXTERNAL_MODULE       = 1534;
  public static final int GET_EXTERNAL_PROPERTY_LIST   = 1535;
  public static final int ISHIDDEN_EXTERNAL_MODULE     = 1536;

  // SAP
  public static final int GET_SAP_ALIAS_LIST     = 1541;
  public static final int GET_SAP_PROPERTY_LIST  = 1542;
  public static final int ADD_SAP_ALIAS          = 1543;
  public static final int MODIFY_SAP_ALIAS       = 1544;
  public static final int REMOVE_SAP_ALIAS       = 1545;

  // MAIL
  public static final int GET_MAIL_ALIAS_LIST     = 1601;
  /**
   * Mail codes run consecutively from 1601 to 1604.
   */
  public static final int ADD_MAIL                = 1602;
  public static final int MODIFY_MAIL             = 1603;
  public static final int REMOVE_MAIL             = 1604;

  // UDR
  public static final int GET_UDR_PROPERTY              = 1701;
  
  // Transaction
  public static final int GET_TRANSACTION               = 1801;
  
  // Defalt Password 정의
  public static final String DEFAULT_PASSWORD = "PARAMKEY";

  // Protocol string for encrypting
  public static final String PROTOCOL_FOR_ENCTYPT = "[encryptedforserver].";

}
