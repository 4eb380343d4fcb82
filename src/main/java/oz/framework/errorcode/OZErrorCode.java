/*
 * Assigns a fixed integer to each error condition of the framework, so that failures can be raised
 * and compared by number; it also builds one reusable "not found" message string. Most codes are
 * built in three tiers. A module or manager base sits in the tens of millions, a group step of
 * 1000 times n is added to it, and a small hexadecimal offset picks the single condition. As a
 * result the thousands part of a code identifies its group. Later sections start from literal
 * group values instead of bases, and the class holds no state and needs no call order.
 */
package oz.framework.errorcode;

/**
 * Holds only static constants and one static helper, so nothing here needs an instance. The public
 * constants are compile-time constants, so Java copies their values into every class that reads
 * them. After changing a value, each such class must be recompiled, or it keeps the old number.
 */
public class OZErrorCode {
    /**
     * Base of the data module range, 10100000. Groups below are added in steps of 1000, up to 1000
     * * 70. The next base, 10200000, leaves room for at most 100 such groups before codes run into
     * the connection pool range.
     */
    static final int MDUL_DM = 10100000;
    
    /**
     * Manager bases sit 100000 apart from 10200000 upward, and each feeds a section further down
     * through steps of 1000 per group. Like the module base, these have no access modifier, so
     * only classes in this package can read them directly.
     */
    static final int MNGR_CONNPOOL = 10200000;
    static final int MNGR_CACHE = 10300000;
    static final int MNGR_MONITOR = 10400000;
    static final int MNGR_LOG = 10500000;
    static final int MNGR_REPOSITORY = 10600000;
    static final int MNGR_SECURITY = 10700000;
    static final int GEN_ETCETERA = 10800000;
    static final int COMMON_PROTOCOL = 10900000;
    static final int MDUL_LICENSE = 11000000;
    static final int MNGR_USL = 11100000;
    static final int REPOSITORY_AGENT = 11200000;

    // License file codes
    static final int MDUL_LICENSE_FILENOTFOUND = 0x601000;
    /**
     * Unlike the decimal bases, these license values are hexadecimal literals that are not derived
     * from MDUL_LICENSE. Within a family the second-level digit steps by 0x100. So XML is 0x602000
     * and its IP, DATE, OS and KEY entries are 0x602100 through 0x602400.
     */
    static final int MDUL_LICENSE_XML = 0x602000;
    static final int MDUL_LICENSE_XML_IP = 0x602100;
    static final int MDUL_LICENSE_XML_DATE = 0x602200;
    static final int MDUL_LICENSE_XML_OS = 0x602300;
    static final int MDUL_LICENSE_XML_KEY = 0x602400;

    /**
     * Mirrors the XML family one level higher: PROPS is 0x603000 and its four entries take the
     * same 0x100 steps. The same condition in the two families therefore differs by exactly
     * 0x1000, for example 0x603100 against 0x602100.
     */
    static final int MDUL_LICENSE_PROPS = 0x603000;
    static final int MDUL_LICENSE_PROPS_IP = 0x603100;
    static final int MDUL_LICENSE_PROPS_DATE = 0x603200;
    static final int MDUL_LICENSE_PROPS_OS = 0x603300;
    static final int MDUL_LICENSE_PROPS_KEY = 0x603400;

    // Data module
    public static final int MDUL_DM_GENERAL = MDUL_DM + 1000 * 1;
    /**
     * MDUL_DM_GENERAL is 10100000 + 1000 = 10101000, so this first offset gives 10101001. Offsets
     * in this group run from 0x01 to 0x13, that is 1 to 19. A new offset must stay below 1000,
     * because MDUL_DM_GENERAL + 1000 already equals MDUL_DM_RDB.
     */
    public static final int MDUL_DM_GENERAL_CREATE_MODULE = MDUL_DM_GENERAL + 0x01;
    public static final int MDUL_DM_GENERAL_SEND_MODULE = MDUL_DM_GENERAL + 0x02;
    public static final int MDUL_DM_GENERAL_NO_DATASET_NAME = MDUL_DM_GENERAL + 0x03;
    public static final int MDUL_DM_GENERAL_WRONG_PARAM_SYNTAX = MDUL_DM_GENERAL + 0x04;
    public static final int MDUL_DM_GENERAL_DYNAMIC_FIELDINFO = MDUL_DM_GENERAL + 0x05;
    public static final int MDUL_DM_GENERAL_READ_FROM_RESULTSET = MDUL_DM_GENERAL + 0x06;
    public static final int MDUL_DM_GENERAL_WRITE_IN_BUFFER = MDUL_DM_GENERAL + 0x07;
    public static final int MDUL_DM_GENERAL_SCRIPT_COMPLIE = MDUL_DM_GENERAL + 0x08;
    public static final int MDUL_DM_GENERAL_HTTP_URL_READ = MDUL_DM_GENERAL + 0x09;
    /**
     * 0x0a is decimal 10, giving 10101010. The offsets keep counting in hexadecimal, so 0x0f (15)
     * is followed by 0x10 (16) for the input stream entry further down, not by a jump.
     */
    public static final int MDUL_DM_GENERAL_HTTP_INVALID_URL = MDUL_DM_GENERAL + 0x0a;
    public static final int MDUL_DM_GENERAL_FILE_NOT_FOUND = MDUL_DM_GENERAL + 0x0b;
	public static final int MDUL_DM_GENERAL_FILE_IOERROR = MDUL_DM_GENERAL + 0x0c;
	public static final int MDUL_DM_GENERAL_NO_PARAM_VALUE = MDUL_DM_GENERAL + 0x0d;
	public static final int MDUL_DM_GENERAL_MESSAGE_SETTING = MDUL_DM_GENERAL + 0x0e;
    public static final int MDUL_DM_GENERAL_HTTP_SESSION_NOT_FOUND = MDUL_DM_GENERAL + 0x0f;
    public static final int MDUL_DM_GENERAL_INPUTSTREAM_IOERROR = MDUL_DM_GENERAL + 0x10;
    public static final int MDUL_DM_GENERAL_OUTPUTSTREAM_IOERROR = MDUL_DM_GENERAL + 0x11;
    public static final int MDUL_DM_GENERAL_READER_IOERROR = MDUL_DM_GENERAL + 0x12;
    public static final int MDUL_DM_GENERAL_WRITER_IOERROR = MDUL_DM_GENERAL + 0x13;

    /**
     * RDB is the second group: 10100000 + 2000 = 10102000. So CONNECTION_BY_ALIAS is 10102001 and
     * NO_CONNECTION is 10102008. Every group restarts its offsets at 0x01, so an offset alone does
     * not identify a condition; only the full sum is distinct.
     */
    public static final int MDUL_DM_RDB = MDUL_DM + 1000 * 2;
    public static final int MDUL_DM_RDB_CONNECTION_BY_ALIAS = MDUL_DM_RDB + 0x01;
    public static final int MDUL_DM_RDB_CONNECTION_NOR = MDUL_DM_RDB + 0x02;
    public static final int MDUL_DM_RDB_CONNECTION_ETC = MDUL_DM_RDB + 0x03;
    public static final int MDUL_DM_RDB_CREATE_PREPARE_STMT = MDUL_DM_RDB + 0x04;
    public static final int MDUL_DM_RDB_CREATE_STATEMENT = MDUL_DM_RDB + 0x05;
    public static final int MDUL_DM_RDB_CREATE_PREPARED_QUERY = MDUL_DM_RDB + 0x06;
    public static final int MDUL_DM_RDB_EXECUTE_QUERY = MDUL_DM_RDB + 0x07;
    public static final int MDUL_DM_RDB_NO_CONNECTION = MDUL_DM_RDB + 0x08;

    /**
     * UDS group value is 10103000, so NO_CLASS is 10103001 and NOT_INIT_YET is 10103007.
     */
    public static final int MDUL_DM_UDS = MDUL_DM + 1000 * 3;
    public static final int MDUL_DM_UDS_NO_CLASS = MDUL_DM_UDS + 0x01;
    public static final int MDUL_DM_UDS_CLASS_ILACCESS = MDUL_DM_UDS + 0x02;
    public static final int MDUL_DM_UDS_STORE_CREATE = MDUL_DM_UDS + 0x03;
    public static final int MDUL_DM_UDS_STORE_INVOKE = MDUL_DM_UDS + 0x04;
    public static final int MDUL_DM_UDS_NO_RESULTSET = MDUL_DM_UDS + 0x05;
    public static final int MDUL_DM_UDS_CREATE_UDS_RESULTSET = MDUL_DM_UDS + 0x06;
    public static final int MDUL_DM_UDS_NOT_INIT_YET = MDUL_DM_UDS + 0x07;
     
    /**
     * MSI group value is 10104000. Its first four offsets carry the same suffixes as the UDS group
     * (NO_CLASS, CLASS_ILACCESS, STORE_CREATE, STORE_INVOKE) but are 1000 higher. A check must
     * therefore compare the full value, for example 10104001 against 10103001.
     */
    public static final int MDUL_DM_MSI = MDUL_DM + 1000 * 4;
    public static final int MDUL_DM_MSI_NO_CLASS = MDUL_DM_MSI + 0x01;
    public static final int MDUL_DM_MSI_CLASS_ILACCESS = MDUL_DM_MSI + 0x02;
    public static final int MDUL_DM_MSI_STORE_CREATE = MDUL_DM_MSI + 0x03;
    public static final int MDUL_DM_MSI_STORE_INVOKE = MDUL_DM_MSI + 0x04;
    public static final int MDUL_DM_MSI_NO_IMPL = MDUL_DM_MSI + 0x05;

    
    /**
     * SAP group value is 10105000, giving 10105001 for CONNECT through 10105004 for NULL_SID.
     */
    public static final int MDUL_DM_SAP = MDUL_DM + 1000 * 5;
    public static final int MDUL_DM_SAP_CONNECT = MDUL_DM_SAP + 0x01;
    public static final int MDUL_DM_SAP_FAIL_TO_CREATE_FUNCTION = MDUL_DM_SAP + 0x02;
    public static final int MDUL_DM_SAP_FAIL_TO_CREATE_REPOSITORY = MDUL_DM_SAP + 0x03;
    public static final int MDUL_DM_SAP_NULL_SID = MDUL_DM_SAP + 0x04;
    
    /**
     * GROUP group value is 10106000; its five entries are 10106001 to 10106005.
     */
    public static final int MDUL_DM_GROUP = MDUL_DM + 1000 * 6;
    public static final int MDUL_DM_GROUP_NO_SOURCESET = MDUL_DM_GROUP + 0x01;
    public static final int MDUL_DM_GROUP_READ_FROM_SOURCESET = MDUL_DM_GROUP + 0x02;
    public static final int MDUL_DM_GROUP_SAME_SOURCE_MASTER = MDUL_DM_GROUP + 0x03;
    public static final int MDUL_DM_GROUP_SOURCEFIELD_CALC = MDUL_DM_GROUP + 0x04;
    public static final int MDUL_DM_GROUP_SOURCESET_BIND = MDUL_DM_GROUP + 0x05;
    
    /**
     * CONVERT group value is 10107000 with a single entry at 10107001. The HC and CSV groups that
     * follow are 10108000 and 10109000.
     */
    public static final int MDUL_DM_CONVERT = MDUL_DM + 1000 * 7;
    public static final int MDUL_DM_CONVERT_I_HC_TRANCE = MDUL_DM_CONVERT + 0x01;
    
    public static final int MDUL_DM_HC = MDUL_DM + 1000 * 8;
    public static final int MDUL_DM_HC_READ_AGENT = MDUL_DM_HC + 0x01;
     
    public static final int MDUL_DM_CSV = MDUL_DM + 1000 * 9;
    public static final int MDUL_DM_CSV_UNSUPPORTED_ENCODE = MDUL_DM_CSV + 0x01;
    public static final int MDUL_DM_CSV_READ_DATA = MDUL_DM_CSV + 0x02;
    public static final int MDUL_DM_CSV_NO_FIELDINFO = MDUL_DM_CSV + 0x03;
    public static final int MDUL_DM_CSV_CHECK_ERROR = MDUL_DM_CSV + 0x04;
    public static final int MDUL_DM_CSV_FILE_IOERROR = MDUL_DM_CSV + 0x05;
     
    /**
     * XML uses step 10, so the group value is 10110000 and its entries are 10110001 to 10110006.
     * Mixed tab and space indentation has no effect on the values.
     */
    public static final int MDUL_DM_XML = MDUL_DM + 1000 * 10;
    public static final int MDUL_DM_XML_NO_ELEMENT_TO_SETNAME = MDUL_DM_XML + 0x01;
    public static final int MDUL_DM_XML_READ_DOC = MDUL_DM_XML + 0x02;
    public static final int MDUL_DM_XML_INVALID_FORMAT = MDUL_DM_XML + 0x03;
	public static final int MDUL_DM_XML_PARSE_ERROR = MDUL_DM_XML + 0x04;
    public static final int MDUL_DM_XML_MAKE_PARSER = MDUL_DM_XML + 0x05;
	public static final int MDUL_DM_XML_STORE_INIT_ERROR = MDUL_DM_XML + 0x06;

	/**
	 * The step jumps from 10 to 20, so no constant here uses group steps 11 to 19 under MDUL_DM.
	 * PARAMLOADER starts at 10120000, and its offsets 0x01 to 0x05 give 10120001 to 10120005.
	 */
	public static final int MDUL_DM_PARAMLOADER = MDUL_DM + 1000 * 20;
	public static final int MDUL_DM_PARAMLOADER_NOFILE = MDUL_DM_PARAMLOADER + 0x01;
	public static final int MDUL_DM_PARAMLOADER_READ = MDUL_DM_PARAMLOADER + 0x02;
	public static final int MDUL_DM_PARAMLOADER_INVALID_FORM = MDUL_DM_PARAMLOADER + 0x03;
	public static final int MDUL_DM_PARAMLOADER_PARSE_ERROR  = MDUL_DM_PARAMLOADER + 0x04;
	public static final int MDUL_DM_PARAMLOADER_MAKE_PARSER  = MDUL_DM_PARAMLOADER + 0x05;			
	
	/**
	 * From here on no group constant is declared; each entry writes its step inline, so this one
	 * is 10100000 + 30000 + 1 = 10130001. A new condition in this group must repeat the expression
	 * MDUL_DM + 1000 * 30 with an offset not yet used, here 0x06 or above.
	 */
	public static final int MODUL_DM_PARAMETER_NODATASET  = MDUL_DM + 1000 * 30 + 0x01;
	public static final int MODUL_DM_PARAMETER_STATEEMPTY  = MDUL_DM + 1000 * 30 + 0x02;
	public static final int MODUL_DM_PARAMETER_NOFIELD  = MDUL_DM + 1000 * 30 + 0x03;
	public static final int MODUL_DM_PARAMETER_INVALID_TYPE  = MDUL_DM + 1000 * 30 + 0x04;
	public static final int MODUL_DM_PARAMETER_NULL_VALUE  = MDUL_DM + 1000 * 30 + 0x05;
	
	/**
	 * Step 40 holds the loader codes 10140001 to 10140003, again written inline without a group
	 * constant.
	 */
	public static final int MODUL_LOADER_NOFILE  = MDUL_DM + 1000 * 40 + 0x01;
	public static final int MODUL_LOADER_FILE_IOERROR  = MDUL_DM + 1000 * 40 + 0x02;
	public static final int MODUL_LOADER_INVALID_XML  = MDUL_DM + 1000 * 40 + 0x03;
	
	/**
	 * Step 50 holds 10150001 to 10150003. These entries share the MODUL_ prefix with the parameter
	 * and loader entries but form a separate group.
	 */
	public static final int MODUL_DM_NULL_DATASET  = MDUL_DM + 1000 * 50 + 0x01;
	public static final int MODUL_DM_DATASET_NULL_FIELD  = MDUL_DM + 1000 * 50 + 0x02;
	public static final int MODUL_DM_FIELD_VALUE_DOTPOINT  = MDUL_DM + 1000 * 50 + 0x03;
	
	/**
	 * Step 60 holds 10160001 to 10160003 here. The network and unknown entries below use the same
	 * step with offsets 0x04 and 0x05, so the next free offset in this group is 0x06.
	 */
	public static final int MODUL_GENERAL_WRITE_CONFFILE  = MDUL_DM + 1000 * 60 + 0x01;
	public static final int MODUL_GENERAL_ISDIRECTORY  = MDUL_DM + 1000 * 60 + 0x02;
	public static final int MODUL_GENERAL_DIRECTORY_CREATE  = MDUL_DM + 1000 * 60 + 0x03;
	
    public static final int MODUL_GENERAL_NETWORK_IOERROR  = MDUL_DM + 1000 * 60 + 0x04;
    public static final int MODUL_GENERAL_UNKNOWN_ERROR  = MDUL_DM + 1000 * 60 + 0x05;
    
    
    /**
     * Step 70 holds 10170001 to 10170003. This is the highest group step used under MDUL_DM, well
     * below the 100-group limit set by MNGR_CONNPOOL.
     */
    public static final int MODUL_XMLPARSER_CLASSNOTFOUND  = MDUL_DM + 1000 * 70 + 0x01;
	public static final int MODUL_XMLPARSER_SAXERROR  = MDUL_DM + 1000 * 70 + 0x02;
	public static final int MODUL_XMLPARSER_DOMERROR  = MDUL_DM + 1000 * 70 + 0x03;
    
	
    // Connection pool
    public static final int MNGR_CONNPOOL_CONFIG = MNGR_CONNPOOL + 1000 * 1;
    /**
     * MNGR_CONNPOOL_CONFIG is 10200000 + 1000 = 10201000, so SAVE is 10201001 and DBTMPL is
     * 10201004.
     */
    public static final int MNGR_CONNPOOL_CONFIG_SAVE = MNGR_CONNPOOL_CONFIG + 0x01;
    public static final int MNGR_CONNPOOL_CONFIG_ADDPOOL = MNGR_CONNPOOL_CONFIG + 0x02;
    public static final int MNGR_CONNPOOL_CONFIG_REMOVEPOOL = MNGR_CONNPOOL_CONFIG + 0x03;
	public static final int MNGR_CONNPOOL_CONFIG_DBTMPL = MNGR_CONNPOOL_CONFIG + 0x04;
    
	
	// Cache
    public static final int MNGR_CACHE_GENERAL = MNGR_CACHE + 1000 * 1;
    /**
     * MNGR_CACHE_GENERAL is 10301000. Offsets go 0x01, 0x02, then 0x04 to 0x07, so NOFILE is
     * 10301001, READ_CACHEFILE is 10301007, and no constant here takes 10301003.
     */
    public static final int MNGR_CACHE_GENERAL_NOFILE = MNGR_CACHE_GENERAL + 0x01;
    public static final int MNGR_CACHE_GENERAL_READ_CONFFILE = MNGR_CACHE_GENERAL + 0x02;
    public static final int MNGR_CACHE_GENERAL_CONFIGURE = MNGR_CACHE_GENERAL + 0x04;
    public static final int MNGR_CACHE_GENERAL_MAKE_CACHEFIlE = MNGR_CACHE_GENERAL + 0x05;
    public static final int MNGR_CACHE_GENERAL_NO_CACHEFILE = MNGR_CACHE_GENERAL + 0x06;
    public static final int MNGR_CACHE_GENERAL_READ_CACHEFILE = MNGR_CACHE_GENERAL + 0x07;
    
    // MNGR Monitor
    public static final int MNGR_MONITOR_GENERAL = MNGR_MONITOR + 1000 * 1;
    /**
     * MNGR_MONITOR_GENERAL is 10401000, giving 10401001 for NO_LOGFILE through 10401004 for
     * READ_CONFILE.
     */
    public static final int MNGR_MONITOR_GENERAL_NO_LOGFILE = MNGR_MONITOR_GENERAL + 0x01;
    public static final int MNGR_MONITOR_GENERAL_READ_LOGFILE = MNGR_MONITOR_GENERAL + 0x02;
    public static final int MNGR_MONITOR_GENERAL_NO_CONFILE = MNGR_MONITOR_GENERAL + 0x03;
    public static final int MNGR_MONITOR_GENERAL_READ_CONFILE = MNGR_MONITOR_GENERAL + 0x04;
    
    // MNGR Log
    public static final int MNGR_LOG_GENERAL = MNGR_LOG + 1000 * 1;
    /**
     * MNGR_LOG_GENERAL is 10501000, giving 10501001 to 10501005. Its NO_LOGFILE and READ_LOGFILE
     * (10501004, 10501005) are different numbers from the monitor entries with the same suffixes
     * (10401001, 10401002).
     */
    public static final int MNGR_LOG_GENERAL_READ_CONF_FILE = MNGR_LOG_GENERAL + 0x01;
    public static final int MNGR_LOG_GENERAL_READ_CONFIGRATION = MNGR_LOG_GENERAL + 0x02;
    public static final int MNGR_LOG_GENERAL_SAVE_CONF_FILE = MNGR_LOG_GENERAL + 0x03;
    public static final int MNGR_LOG_GENERAL_NO_LOGFILE = MNGR_LOG_GENERAL + 0x04;
    public static final int MNGR_LOG_GENERAL_READ_LOGFILE = MNGR_LOG_GENERAL + 0x05;
	

    // Repository
    
    public static final int MNGR_REPOSITORY_DATAHANDLE = MNGR_REPOSITORY + 1000 * 1;
    /**
     * Repository groups start from 10600000. DATAHANDLE is 10601000, so INT_VALUE is 10601001 and
     * CLOSE_STMT is 10601002.
     */
    public static final int MNGR_REPOSITORY_DATAHANDLE_INT_VALUE = MNGR_REPOSITORY_DATAHANDLE + 0x01;
    public static final int MNGR_REPOSITORY_DATAHANDLE_CLOSE_STMT = MNGR_REPOSITORY_DATAHANDLE + 0x02;

    public static final int MNGR_REPOSITORY_DB = MNGR_REPOSITORY + 1000 * 2;
    /**
     * DB group value is 10602000, giving INSERT 10602001 through FAIL_TO_CONN 10602005.
     */
    public static final int MNGR_REPOSITORY_DB_INSERT = MNGR_REPOSITORY_DB + 0x01;
    public static final int MNGR_REPOSITORY_DB_DELETE = MNGR_REPOSITORY_DB + 0x02;
    public static final int MNGR_REPOSITORY_DB_UPDATE = MNGR_REPOSITORY_DB + 0x03;
    public static final int MNGR_REPOSITORY_DB_EMPTY_ALIAS = MNGR_REPOSITORY_DB + 0x04;
    public static final int MNGR_REPOSITORY_DB_FAIL_TO_CONN = MNGR_REPOSITORY_DB + 0x05;

    /**
     * FILE group value is 10603000. No entry is offset from it, so the group value itself is the
     * only code in that slot.
     */
    public static final int MNGR_REPOSITORY_FILE = MNGR_REPOSITORY + 1000 * 3;
    
    public static final int MNGR_REPOSITORY_GROUP = MNGR_REPOSITORY + 1000 * 4;
    /**
     * GROUP group value is 10604000; offsets 0x01 to 0x0c give 10604001 to 10604012.
     */
    public static final int MNGR_REPOSITORY_GROUP_GETID = MNGR_REPOSITORY_GROUP + 0x01;
    public static final int MNGR_REPOSITORY_GROUP_CREATE = MNGR_REPOSITORY_GROUP + 0x02;
    public static final int MNGR_REPOSITORY_GROUP_DELETE = MNGR_REPOSITORY_GROUP + 0x03;
    public static final int MNGR_REPOSITORY_GROUP_UPDATENAME = MNGR_REPOSITORY_GROUP + 0x04;
    public static final int MNGR_REPOSITORY_GROUP_UPDATEADMIN = MNGR_REPOSITORY_GROUP + 0x05;
    public static final int MNGR_REPOSITORY_GROUP_UPDATE_PARENT = MNGR_REPOSITORY_GROUP + 0x06;
    public static final int MNGR_REPOSITORY_GROUP_REMOVE_ADMIN = MNGR_REPOSITORY_GROUP + 0x07;
    public static final int MNGR_REPOSITORY_GROUP_GET_INFO = MNGR_REPOSITORY_GROUP + 0x08;
    public static final int MNGR_REPOSITORY_GROUP_GET_CHILD_INFO = MNGR_REPOSITORY_GROUP + 0x09;
    public static final int MNGR_REPOSITORY_GROUP_GET_PARENT_INFO = MNGR_REPOSITORY_GROUP + 0x0a;
    public static final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_CATEGORY = MNGR_REPOSITORY_GROUP + 0x0b;
    public static final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_ITEM = MNGR_REPOSITORY_GROUP + 0x0c;

    public static final int MNGR_REPOSITORY_USER = MNGR_REPOSITORY + 1000 * 5;
    /**
     * USER group value is 10605000; offsets 0x01 to 0x26 (1 to 38) give 10605001 to 10605038.
     * Several entries drop USER from their names but are still offset from this group. For example
     * MNGR_REPOSITORY_DELETE is 10605007, and MNGR_REPOSITORY_MOVE_GROUP_EVERYBODY is 10605038.
     */
    public static final int MNGR_REPOSITORY_USER_CREATE = MNGR_REPOSITORY_USER + 0x01;
    public static final int MNGR_REPOSITORY_USER_NO_PWD = MNGR_REPOSITORY_USER + 0x02;
    public static final int MNGR_REPOSITORY_USER_PWD_SHORT = MNGR_REPOSITORY_USER + 0x03;
    public static final int MNGR_REPOSITORY_USER_NO_NAME = MNGR_REPOSITORY_USER + 0x04;
    public static final int MNGR_REPOSITORY_USER_EXIST_NAME = MNGR_REPOSITORY_USER + 0x05;
    public static final int MNGR_REPOSITORY_USER_FAIL_SAME = MNGR_REPOSITORY_USER + 0x06;
    public static final int MNGR_REPOSITORY_DELETE = MNGR_REPOSITORY_USER + 0x07;
    public static final int MNGR_REPOSITORY_DELETE_ADMIN = MNGR_REPOSITORY_USER + 0x08;
    public static final int MNGR_REPOSITORY_USER_SESSIONID = MNGR_REPOSITORY_USER + 0x09;
    public static final int MNGR_REPOSITORY_USER_UPDATENAME = MNGR_REPOSITORY_USER + 0x0a;
    public static final int MNGR_REPOSITORY_USER_UPDATEPWD = MNGR_REPOSITORY_USER + 0x0b;
    public static final int MNGR_REPOSITORY_USER_CHECKPWD = MNGR_REPOSITORY_USER + 0x0c;
    public static final int MNGR_REPOSITORY_USER_LOGOUT = MNGR_REPOSITORY_USER + 0x0d;
    public static final int MNGR_REPOSITORY_USER_LOGIN = MNGR_REPOSITORY_USER + 0x0e;
    public static final int MNGR_REPOSITORY_USER_CHECK_LOGIN = MNGR_REPOSITORY_USER + 0x0f;
    public static final int MNGR_REPOSITORY_USER_ENABLELOGIN = MNGR_REPOSITORY_USER + 0x10;
    public static final int MNGR_REPOSITORY_USER_DISABLELOGIN = MNGR_REPOSITORY_USER + 0x11;
    public static final int MNGR_REPOSITORY_USER_CHANG_DESC = MNGR_REPOSITORY_USER + 0x12;
    public static final int MNGR_REPOSITORY_USER_GET_DESC = MNGR_REPOSITORY_USER + 0x13;
    public static final int MNGR_REPOSITORY_USER_IS_CHECKOUT = MNGR_REPOSITORY_USER + 0x14;
    public static final int MNGR_REPOSITORY_DELETE_GUEST = MNGR_REPOSITORY_USER + 0x15;
    public static final int MNGR_REPOSITORY_MOVE_GROUP_GUEST = MNGR_REPOSITORY_USER + 0x16;
    public static final int MNGR_REPOSITORY_MOVE_GROUP_ADMIN = MNGR_REPOSITORY_USER + 0x17;
    public static final int MNGR_REPOSITORY_DST_GROUP_NOT_EXISTS = MNGR_REPOSITORY_USER + 0x18;
    public static final int MNGR_REPOSITORY_USER_NOT_EXISTS = MNGR_REPOSITORY_USER + 0x19;
    public static final int MNGR_REPOSITORY_USER_DELETE = MNGR_REPOSITORY_USER + 0x1a;
    public static final int MNGR_REPOSITORY_USER_ADD_GROUP = MNGR_REPOSITORY_USER + 0x1b;
    public static final int MNGR_REPOSITORY_USER_REMOVE_GROUP = MNGR_REPOSITORY_USER + 0x1c;
    public static final int MNGR_REPOSITORY_USER_GET_INFO = MNGR_REPOSITORY_USER + 0x1d;
    /**
     * CHECK_PWD here is 0x1e = 10605030, a different value from CHECKPWD above at 0x0c = 10605012.
     * Callers must use the exact constant name rather than rely on the similar spelling.
     */
    public static final int MNGR_REPOSITORY_USER_CHECK_PWD = MNGR_REPOSITORY_USER + 0x1e;
    public static final int MNGR_REPOSITORY_USER_LIST_IN_GROUP = MNGR_REPOSITORY_USER + 0x1f;
    public static final int MNGR_REPOSITORY_USER_GET_ID = MNGR_REPOSITORY_USER + 0x20;
    public static final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_CATEGORY = MNGR_REPOSITORY_USER + 0x21;
    public static final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_ITEM = MNGR_REPOSITORY_USER + 0x22;
    public static final int MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN = MNGR_REPOSITORY_USER + 0x23;
    public static final int MNGR_REPOSITORY_USER_GET_IS_CATEGORY_ADMIN = MNGR_REPOSITORY_USER + 0x24;
    public static final int MNGR_REPOSITORY_USER_GET_IS_ITEM_ADMIN = MNGR_REPOSITORY_USER + 0x25;
    public static final int MNGR_REPOSITORY_MOVE_GROUP_EVERYBODY = MNGR_REPOSITORY_USER + 0x26;
    
    
    /**
     * Set directly to 0 instead of being built from a repository base, so it lies outside every
     * range in this class. No other constant here is 0.
     */
    public static final int MNGR_REPOSITORY_XXX = 0;

    /**
     * ITEM group value is 10606000; offsets 0x01 to 0x22 give 10606001 to 10606034.
     * FAIL_TO_DISTRIBUTE, at 0x1f = 10606031, belongs to this group even though ITEM is missing
     * from its name.
     */
    public static final int MNGR_REPOSITORY_ITEM = MNGR_REPOSITORY + 1000 * 6;
    public static final int MNGR_REPOSITORY_ITEM_CREATE = MNGR_REPOSITORY_ITEM + 0x01;
    public static final int MNGR_REPOSITORY_ITEM_DELETE = MNGR_REPOSITORY_ITEM + 0x02;
    public static final int MNGR_REPOSITORY_ITEM_DIRECT = MNGR_REPOSITORY_ITEM + 0x03;
    public static final int MNGR_REPOSITORY_ITEM_GET = MNGR_REPOSITORY_ITEM + 0x04;
    public static final int MNGR_REPOSITORY_ITEM_EXIST_CHECK = MNGR_REPOSITORY_ITEM + 0x05;
    public static final int MNGR_REPOSITORY_ITEM_UPDATE = MNGR_REPOSITORY_ITEM + 0x06;
    public static final int MNGR_REPOSITORY_ITEM_UPDATE_DIRECT = MNGR_REPOSITORY_ITEM + 0x07;
    public static final int MNGR_REPOSITORY_ITEM_UPDATENAME = MNGR_REPOSITORY_ITEM + 0x08;
    public static final int MNGR_REPOSITORY_ITEM_GETID = MNGR_REPOSITORY_ITEM + 0x09;
    public static final int MNGR_REPOSITORY_ITEM_CHANGE_CATEGORY = MNGR_REPOSITORY_ITEM + 0x0a;
    public static final int MNGR_REPOSITORY_ITEM_CHECKIN = MNGR_REPOSITORY_ITEM + 0x0b;
    public static final int MNGR_REPOSITORY_ITEM_CHECKOUT = MNGR_REPOSITORY_ITEM + 0x0c;
    public static final int MNGR_REPOSITORY_ITEM_UNDO_CHECKOUT = MNGR_REPOSITORY_ITEM + 0x0d;
    public static final int MNGR_REPOSITORY_ITEM_ROLLBACK = MNGR_REPOSITORY_ITEM + 0x0e;
    public static final int MNGR_REPOSITORY_ITEM_SPEC_VER = MNGR_REPOSITORY_ITEM + 0x0f;
    public static final int MNGR_REPOSITORY_ITEM_CLR_HISTORY = MNGR_REPOSITORY_ITEM + 0x10;
    public static final int MNGR_REPOSITORY_ITEM_HISTORY_LIST = MNGR_REPOSITORY_ITEM + 0x11;
    public static final int MNGR_REPOSITORY_ITEM_LINK_ALREADY_EXISTS = MNGR_REPOSITORY_ITEM + 0x12;
    public static final int MNGR_REPOSITORY_ITEM_MOVE_ORG_ITEM_NOT_EXISTS = MNGR_REPOSITORY_ITEM + 0x13;
    public static final int MNGR_REPOSITORY_ITEM_LINK_TO_CATEGORY = MNGR_REPOSITORY_ITEM + 0x14;
    public static final int MNGR_REPOSITORY_ITEM_REMOVE_FROM_CATEGORY = MNGR_REPOSITORY_ITEM + 0x15;
    public static final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_USER = MNGR_REPOSITORY_ITEM + 0x16;
    public static final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_GROUP = MNGR_REPOSITORY_ITEM + 0x17;
    public static final int MNGR_REPOSITORY_ITEM_ADD_ADMIN = MNGR_REPOSITORY_ITEM + 0x18;
    public static final int MNGR_REPOSITORY_ITEM_REMOVE_ADMIN = MNGR_REPOSITORY_ITEM + 0x19;
    public static final int MNGR_REPOSITORY_ITEM_UPDATE_DESCRIPTION = MNGR_REPOSITORY_ITEM + 0x1a;
    public static final int MNGR_REPOSITORY_ITEM_GET_BY_VERSION = MNGR_REPOSITORY_ITEM + 0x1b;
    public static final int MNGR_REPOSITORY_ITEM_GET_INFO = MNGR_REPOSITORY_ITEM + 0x1c;
    public static final int MNGR_REPOSITORY_ITEM_GET_ODI_OBJ = MNGR_REPOSITORY_ITEM + 0x1d;
    public static final int MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE = MNGR_REPOSITORY_ITEM + 0x1e;
    public static final int MNGR_REPOSITORY_FAIL_TO_DISTRIBUTE = MNGR_REPOSITORY_ITEM + 0x1f;
	/**
	 * 0x20 is decimal 32, so NOT_FOUND is 10606032; the two entries after it take 10606033 and
	 * 10606034.
	 */
	public static final int MNGR_REPOSITORY_ITEM_NOT_FOUND = MNGR_REPOSITORY_ITEM + 0x20;
    public static final int MNGR_REPOSITORY_ITEM_IO_ERROR = MNGR_REPOSITORY_ITEM + 0x21;
    public static final int MNGR_REPOSITORY_ITEMPATH_ERROR = MNGR_REPOSITORY_ITEM + 0x22;

    
    /**
     * CATEGORY group value is 10607000. Uppercase hex digits such as 0x0A equal 0x0a, so ADD_ADMIN
     * is 10607010, and the last entry, 0x11, is 10607017.
     */
    public static final int MNGR_REPOSITORY_CATEGORY = MNGR_REPOSITORY + 1000 * 7;
    public static final int MNGR_REPOSITORY_CATEGORY_CREATE = MNGR_REPOSITORY_CATEGORY + 0x01;
    public static final int MNGR_REPOSITORY_CATEGORY_DELETE = MNGR_REPOSITORY_CATEGORY + 0x02;
    public static final int MNGR_REPOSITORY_CATEGORY_GETID = MNGR_REPOSITORY_CATEGORY + 0x03;
    public static final int MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY = MNGR_REPOSITORY_CATEGORY + 0x04;
    public static final int MNGR_REPOSITORY_CATEGORY_EXIST_CHECK = MNGR_REPOSITORY_CATEGORY + 0x05;
    public static final int MNGR_REPOSITORY_CATEGORY_UPDATENAME = MNGR_REPOSITORY_CATEGORY + 0x06;
    public static final int MNGR_REPOSITORY_CATEGORY_OVER_VIEW = MNGR_REPOSITORY_CATEGORY + 0x07;
    public static final int MNGR_REPOSITORY_CATEGORY_PARENT_NOT_EXISTS = MNGR_REPOSITORY_CATEGORY + 0x08;
    public static final int MNGR_REPOSITORY_CATEGORY_ALREADY_EXISTS = MNGR_REPOSITORY_CATEGORY + 0x09;
    public static final int MNGR_REPOSITORY_CATEGORY_ADD_ADMIN = MNGR_REPOSITORY_CATEGORY + 0x0A;
    public static final int MNGR_REPOSITORY_CATEGORY_REMOVE_ADMIN = MNGR_REPOSITORY_CATEGORY + 0x0B;
    public static final int MNGR_REPOSITORY_CATEGORY_GET_CHILD = MNGR_REPOSITORY_CATEGORY + 0x0C;
    public static final int MNGR_REPOSITORY_CATEGORY_GET_INFO = MNGR_REPOSITORY_CATEGORY + 0x0D;
    public static final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_USER = MNGR_REPOSITORY_CATEGORY + 0x0E;
    public static final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_GROUP = MNGR_REPOSITORY_CATEGORY + 0x0F;
    public static final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_LIST = MNGR_REPOSITORY_CATEGORY + 0x10;
    public static final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_COUNT = MNGR_REPOSITORY_CATEGORY + 0x11;
    

    /**
     * AUTHO group value is 10608000. USER_TO_GROUP takes 0x0B (10608011) although it is declared
     * before 0x05. Only the values matter: 0x01 through 0x0B are each used once.
     */
    public static final int MNGR_REPOSITORY_AUTHO = MNGR_REPOSITORY + 1000 * 8;
    public static final int MNGR_REPOSITORY_AUTHO_USER_TO_ITEM = MNGR_REPOSITORY_AUTHO + 0x01;
    public static final int MNGR_REPOSITORY_AUTHO_GROUP_TO_ITEM = MNGR_REPOSITORY_AUTHO + 0x02;
    public static final int MNGR_REPOSITORY_AUTHO_USER_TO_CATEGORY = MNGR_REPOSITORY_AUTHO + 0x03;
    public static final int MNGR_REPOSITORY_AUTHO_GROUP_TO_CATEGORY = MNGR_REPOSITORY_AUTHO + 0x04;
    public static final int MNGR_REPOSITORY_AUTHO_USER_TO_GROUP = MNGR_REPOSITORY_AUTHO + 0x0B;
    public static final int MNGR_REPOSITORY_AUTHO_GET_USER_ITEM = MNGR_REPOSITORY_AUTHO + 0x05;
    public static final int MNGR_REPOSITORY_AUTHO_GET_GROUP_ITEM = MNGR_REPOSITORY_AUTHO + 0x06;
    public static final int MNGR_REPOSITORY_AUTHO_GET_USER_CATEGORY = MNGR_REPOSITORY_AUTHO + 0x07;
    public static final int MNGR_REPOSITORY_AUTHO_GET_GROUP_CATEGORY = MNGR_REPOSITORY_AUTHO + 0x08;
    public static final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_USER = MNGR_REPOSITORY_AUTHO + 0x09;
    public static final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_GROUP = MNGR_REPOSITORY_AUTHO + 0x0A;

    
    /**
     * CRYPTO group value is 10609000, giving NO_KEY_FILE 10609001 through FAILED_CODE 10609007.
     */
    public static final int MNGR_REPOSITORY_CRYPTO = MNGR_REPOSITORY + 1000 * 9;
    public static final int MNGR_REPOSITORY_CRYPTO_NO_KEY_FILE = MNGR_REPOSITORY_CRYPTO + 0x01;
    public static final int MNGR_REPOSITORY_CRYPTO_READ_KEY_FILE = MNGR_REPOSITORY_CRYPTO + 0x02;
    public static final int MNGR_REPOSITORY_CRYPTO_NO_ALGORITHM = MNGR_REPOSITORY_CRYPTO + 0x03;
    public static final int MNGR_REPOSITORY_CRYPTO_NO_PADDIN = MNGR_REPOSITORY_CRYPTO + 0x04;
    public static final int MNGR_REPOSITORY_CRYPTO_NO_PROVIDER = MNGR_REPOSITORY_CRYPTO + 0x05;
    public static final int MNGR_REPOSITORY_CRYPTO_INVALID_KEY = MNGR_REPOSITORY_CRYPTO + 0x06;
    public static final int MNGR_REPOSITORY_CRYPTO_FAILED_CODE = MNGR_REPOSITORY_CRYPTO + 0x07;
    
    /**
     * CONFIG uses step 10, so it is 10610000. FAIL_TO_INIT is offset 0x04 from it, giving
     * 10610004, although CONFIG is missing from its name.
     */
    public static final int MNGR_REPOSITORY_CONFIG = MNGR_REPOSITORY + 1000 * 10;
    public static final int MNGR_REPOSITORY_CONFIG_NO_CONFILE = MNGR_REPOSITORY_CONFIG + 0x01;
    public static final int MNGR_REPOSITORY_CONFIG_READ_CONFILE = MNGR_REPOSITORY_CONFIG + 0x02;
    public static final int MNGR_REPOSITORY_CONFIG_INVALID_SETTING = MNGR_REPOSITORY_CONFIG + 0x03;
    public static final int MNGR_REPOSITORY_FAIL_TO_INIT = MNGR_REPOSITORY_CONFIG + 0x04;


    /**
     * Step 11 has no group constant. Offset 0x00 makes LOCAL_NOT_SUPPORT equal to the bare group
     * value 10611000, and NOT_SUPPORT and GENERAL follow at 10611001 and 10611002.
     */
    public static final int MNGR_REPOSITORY_LOCAL_NOT_SUPPORT = MNGR_REPOSITORY + 1000 * 11 + 0x00;
    public static final int MNGR_REPOSITORY_NOT_SUPPORT = MNGR_REPOSITORY + 1000 * 11 + 0x01;     
    public static final int MNGR_REPOSITORY_GENERAL = MNGR_REPOSITORY + 1000 * 11 + 0x02;     
 
    

    
    // Security
    public static final int MNGR_SECURITY_GENERAL = MNGR_SECURITY + 1000 * 1;
    /**
     * MNGR_SECURITY_GENERAL is 10700000 + 1000 = 10701000, so INVALID_SESSION is 10701001 and
     * CIF_CREATE is 10701009.
     */
    public static final int MNGR_SECURITY_GENERAL_INVALID_SESSION = MNGR_SECURITY_GENERAL + 0x01;
    public static final int MNGR_SECURITY_GENERAL_TIME_CONTROL = MNGR_SECURITY_GENERAL + 0x02;
    public static final int MNGR_SECURITY_GENERAL_FORCE_LOGOUT = MNGR_SECURITY_GENERAL + 0x03;
    public static final int MNGR_SECURITY_GENERAL_NO_CONFILE = MNGR_SECURITY_GENERAL + 0x04;
    public static final int MNGR_SECURITY_GENERAL_READ_CONFILE = MNGR_SECURITY_GENERAL + 0x05;
    public static final int MNGR_SECURITY_GENERAL_SESSION_TIMEOUT = MNGR_SECURITY_GENERAL + 0x06;
    public static final int MNGR_SECURITY_GENERAL_DENY_CLIENT = MNGR_SECURITY_GENERAL + 0x07;
    public static final int MNGR_SECURITY_GENERAL_CIF_DIRECTORY = MNGR_SECURITY_GENERAL + 0x08;
    public static final int MNGR_SECURITY_GENERAL_CIF_CREATE = MNGR_SECURITY_GENERAL + 0x09;


    /**
     * PERM group value is 10702000. Its entries run from ADMINONLY at 10702001 to 0x0d at
     * 10702013.
     */
    public static final int MNGR_SECURITY_PERM = MNGR_SECURITY + 1000 * 2; 

    public static final int MNGR_SECURITY_PERM_ADMINONLY = MNGR_SECURITY_PERM + 0x01; 
    public static final int MNGR_SECURITY_PERM_GROUPADMIN = MNGR_SECURITY_PERM + 0x02; 
    public static final int MNGR_SECURITY_PERM_USER_SELF = MNGR_SECURITY_PERM + 0x03; 

    /**
     * Category and item permission codes form matching V, R, W triples. Each item code is exactly
     * 3 above its category code: CATEGORY_V is 10702004 and ITEM_V is 10702007.
     */
    public static final int MNGR_SECURITY_PERM_CATEGORY_V = MNGR_SECURITY_PERM + 0x04; 
    public static final int MNGR_SECURITY_PERM_CATEGORY_R = MNGR_SECURITY_PERM + 0x05; 
    public static final int MNGR_SECURITY_PERM_CATEGORY_W = MNGR_SECURITY_PERM + 0x06; 

    public static final int MNGR_SECURITY_PERM_ITEM_V = MNGR_SECURITY_PERM + 0x07; 
    public static final int MNGR_SECURITY_PERM_ITEM_R = MNGR_SECURITY_PERM + 0x08; 
    public static final int MNGR_SECURITY_PERM_ITEM_W = MNGR_SECURITY_PERM + 0x09; 

    /**
     * 0x0a gives 10702010. The two admin entries after it take 10702011 and 10702012.
     */
    public static final int MNGR_SECURITY_PERM_CATEGORY_MOVE = MNGR_SECURITY_PERM + 0x0a; 

    public static final int MNGR_SECURITY_PERM_CATEGORYADMIN = MNGR_SECURITY_PERM + 0x0b; 
    public static final int MNGR_SECURITY_PERM_ITEMADMIN = MNGR_SECURITY_PERM + 0x0c; 
    
    /**
     * PERM is missing from the name, but the value is offset from MNGR_SECURITY_PERM, giving
     * 10702013, the highest code in that group.
     */
    public static final int MNGR_SECURITY_ADMIN_GROUP_RESTRICTION = MNGR_SECURITY_PERM + 0x0d;
    
 
    // Protocol
    public static final int COMMON_PROTOCOL_SERVER = COMMON_PROTOCOL + 1000 * 1;
    /**
     * COMMON_PROTOCOL_SERVER is 10900000 + 1000 = 10901000, so FORCE_LOGOUT here is 10901001. This
     * is a separate number from the security group's FORCE_LOGOUT, 10701003.
     */
    public static final int COMMON_PROTOCOL_SERVER_FORCE_LOGOUT = COMMON_PROTOCOL_SERVER + 0x01;

    public static final int COMMON_PROTOCOL_CLIENT = COMMON_PROTOCOL + 1000 * 2;
    /**
     * CLIENT group value is 10902000, and READDATAINFO is 10902001.
     */
    public static final int COMMON_PROTOCOL_CLIENT_READDATAINFO = COMMON_PROTOCOL_CLIENT + 0x01;

    /**
     * Uses the step-3 group value 10903000 with no offset added.
     */
    public static final int COMMON_PROTOCOL_UNKNOWN_SERVICE = COMMON_PROTOCOL + 1000 * 3;


    /**
     * MNGR_USL_GENERAL is 11100000 + 1000 = 11101000. The decimal offsets 1, 2 and 3 give 11101001
     * to 11101003, the same values hex offsets would give.
     */
    public static final int MNGR_USL_GENERAL = MNGR_USL + 1000 * 1;
    public static final int MNGR_USL_CANT_USE_BOTH_VER25_VER30 = MNGR_USL_GENERAL + 1;
    public static final int MNGR_USL_CLIENT_VER25_BUT_SERVER_VER30 = MNGR_USL_GENERAL + 2;
    public static final int MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER = MNGR_USL_GENERAL + 3;
    
    /**
     * Written as the literal 12001000 instead of being derived from REPOSITORY_AGENT (11200000),
     * so the agent codes are 12001001 to 12001006. From here on each section starts from a literal
     * ending in 000 and adds small offsets.
     */
    public static final int REPOSITORY_AGENT_GENERAL = 12001000;
    public static final int REPOSITORY_AGENT_INVALID_OZURL = REPOSITORY_AGENT_GENERAL + 0x01;
    public static final int REPOSITORY_AGENT_LOCAL_ODI = REPOSITORY_AGENT_GENERAL + 0x02;
    public static final int REPOSITORY_AGENT_SRC_TYPE = REPOSITORY_AGENT_GENERAL + 0x03;
    public static final int REPOSITORY_AGENT_NO_FILE = REPOSITORY_AGENT_GENERAL + 0x04;
    public static final int REPOSITORY_AGENT_FAIL_CONNECTION = REPOSITORY_AGENT_GENERAL + 0x05;
    public static final int REPOSITORY_AGENT_READ_DATA = REPOSITORY_AGENT_GENERAL + 0x06;
   


    // License
    public static final int MNGR_LICENSE_GENERAL = 13001000;
    /**
     * MNGR_LICENSE_GENERAL is 13001000, so offsets 0x01 to 0x0a give 13001001 to 13001010. These
     * numbers share no arithmetic with the hexadecimal license file codes near the top.
     */
    public static final int MNGR_LICENSE_UNKNOWN_PRODUCT = MNGR_LICENSE_GENERAL  + 0x01;
    public static final int MNGR_LICENSE_RESOURCE_LOCATION_LOAD_FAIL = MNGR_LICENSE_GENERAL  + 0x02;
    public static final int MNGR_LICENSE_FAIL_TO_LOAD_COMMAND = MNGR_LICENSE_GENERAL  + 0x03;
    public static final int MNGR_LICENSE_NOT_SUPPORTED_SERVICE = MNGR_LICENSE_GENERAL  + 0x04;
    public static final int MNGR_LICENSE_FAIL_TO_CREATE_SERVICE = MNGR_LICENSE_GENERAL  + 0x05;
    public static final int MNGR_LICENSE_NOTFOUND = MNGR_LICENSE_GENERAL  + 0x06;
	public static final int MNGR_LICENSE_FILE_IOERROR = MNGR_LICENSE_GENERAL  + 0x07;
	public static final int MNGR_LICENSE_INVALID_XML = MNGR_LICENSE_GENERAL  + 0x08;
	public static final int MNGR_LICENSE_OZ_LICENSE = MNGR_LICENSE_GENERAL  + 0x09;
	public static final int MNGR_LICENSE_ATTRIBUTE = MNGR_LICENSE_GENERAL  + 0x0a;
	
    /**
     * Builds the text by plain concatenation and quotes only the value. For example, target
     * "item", attribute "id" and value "42" give "Can not find item which has id '42'". No
     * argument is checked or trimmed, and a null argument appears as the word null, as Java string
     * concatenation renders it.
     */
    public static String makeMsgCannotFindAhasB(String target, String attribute, String value) {
        return "Can not find " + target + " which has " + attribute + " '" + value + "'";
    }

   
    public static final int RESOURCE_GENERAL = 14001000;
    /**
     * RESOURCE_GENERAL is 14001000, and INCORRECT_TYPE adds 0x02 to give 14001002. No constant
     * here takes 14001001.
     */
    public static final int RESOURCE_INCORRECT_TYPE = RESOURCE_GENERAL + 0x02;

    public static final int MNGR_DATAMODULE_GENERAL = 15001000;
    /**
     * MNGR_DATAMODULE_GENERAL is 15001000, giving 15001001 to 15001007. The two SDM entries spell
     * the prefix without the final E but are still offsets 0x06 and 0x07 of this group.
     */
    public static final int MNGR_DATAMODULE_GENERAL_NOFILE = MNGR_DATAMODULE_GENERAL + 0x01;
    public static final int MNGR_DATAMODULE_GENERAL_READ_CONFFILE = MNGR_DATAMODULE_GENERAL + 0x02;
    public static final int MNGR_DATAMODULE_NOT_SUPPORT = MNGR_DATAMODULE_GENERAL + 0x03;
    public static final int MNGR_DATAMODULE_NOT_FOUND = MNGR_DATAMODULE_GENERAL + 0x04;
    public static final int MNGR_DATAMODULE_IO_ERROR = MNGR_DATAMODULE_GENERAL + 0x05;
    public static final int MNGR_DATAMODUL_SDM_NULL_DATASET = MNGR_DATAMODULE_GENERAL + 0x06;
    public static final int MNGR_DATAMODUL_SDM_INVALID_INDEX = MNGR_DATAMODULE_GENERAL + 0x07;
    


    // MNGR_SAP
    public static final int MNGR_SAP_GENERAL = 16001000;
    /**
     * MNGR_SAP_GENERAL is 16001000, giving 16001001 to 16001005 for the file and alias conditions.
     */
    public static final int MNGR_SAP_GENERAL_NOFILE = MNGR_SAP_GENERAL + 0x01;
    public static final int MNGR_SAP_GENERAL_READ_CONFFILE = MNGR_SAP_GENERAL + 0x02;
    public static final int MNGR_SAP_ALIAS_ADD_ERROR = MNGR_SAP_GENERAL + 0x03;
    public static final int MNGR_SAP_ALIAS_MODIFY_ERROR = MNGR_SAP_GENERAL + 0x04;
    public static final int MNGR_SAP_ALIAS_REMOVE_ERROR = MNGR_SAP_GENERAL + 0x05;
      
    public static final int MNGR_DBIM_GENERAL = 17001000;
    /**
     * MNGR_DBIM_GENERAL is 17001000, with a single entry at 17001001.
     */
    public static final int MNGR_DBIM_GENERAL_NOFILE = MNGR_DBIM_GENERAL + 0x01;

   
    /**
     * A single code, 18000000, with no group step or offset.
     */
    public static final int COMMON_RUNTIME_ERROR = 18000000;
    
    /**
     * Two group values 1000 apart, 19001000 and 19002000, each used as a code by itself.
     */
    public static final int MNGR_CIM_GENERAL = 19001000;
    public static final int MNGR_CIM_ADDRESS_GENERAL = 19002000;

    // modul_spl : service provide library 
    public static final int MDUL_SPL_FAIL_TO_INIT = 20001000;
    /**
     * The SPL sub-families are spaced 10 apart. Confirm service is 20001010, and its offsets 1 to
     * 3 give 20001011 to 20001013. An offset of 10 or more would reach CONFIRM_CONNECTION at
     * 20001020.
     */
    public static final int MDUL_SPL_FAIL_TO_CONFIRM_SERVICE = 20001010;
    public static final int MDUL_SPL_FAIL_TO_CS_DISALLOWED_IP  = MDUL_SPL_FAIL_TO_CONFIRM_SERVICE + 1;
    public static final int MDUL_SPL_FAIL_TO_CS_NOT_SUPPORTED_SERVICE = MDUL_SPL_FAIL_TO_CONFIRM_SERVICE + 2;
    public static final int MDUL_SPL_FAIL_TO_CS_MAX_CONCURRENT_SERVICE_EXEED = MDUL_SPL_FAIL_TO_CONFIRM_SERVICE + 3;
    public static final int MDUL_SPL_FAIL_TO_CONFIRM_CONNECTION = 20001020;
    /**
     * Confirm UDS is 20001030, and its three sub-entries are 20001031 to 20001033, following the
     * same 10-wide spacing.
     */
    public static final int MDUL_SPL_FAIL_TO_CONFIRM_UDS = 20001030;
    public static final int MDUL_SPL_FAIL_TO_CU_DISALLOWED_CLASS  = MDUL_SPL_FAIL_TO_CONFIRM_UDS + 1;
    public static final int MDUL_SPL_FAIL_TO_CU_TEMPORARILY_DISABLED = MDUL_SPL_FAIL_TO_CONFIRM_UDS + 2;
    public static final int MDUL_SPL_FAIL_TO_CU_EXPIRED = MDUL_SPL_FAIL_TO_CONFIRM_UDS + 3;
    
    
    // item_encoder  
    public static final int MDUL_ITEMENC_INVALID_PASSWORD = 21001001;


    // web service
    public static final int WEBSERVICE_GENERAL_ERROR = 22001000;
    /**
     * Web service codes step by 10 from 22001000: PARSER is 22001010, NOT_SERVICE is 22001020 and
     * USER is 22001030.
     */
    public static final int WEBSERVICE_PARSER_ERROR = 22001010;
    public static final int WEBSERVICE_NOT_SERVICE = 22001020;
    public static final int WEBSERVICE_USER_ERROR = 22001030;
    
    /**
     * These JavaScript codes, 25001000 and 25001001, are declared before the 24001000 datasource
     * range. Declaration order does not follow numeric order, and nothing in this class depends on
     * it.
     */
    public static final int MDUL_DM_JAVASCRIPT_RUNTIME_ERROR = 25001000;
    public static final int MDUL_DM_JAVASCRIPT_INVALID_ERROR = 25001001;
    
    /**
     * Datasource codes are consecutive literals, 24001000 to 24001004, with no offset expression.
     */
    public static final int MNGR_DATASOURCE_RESOLVE_FAILURE = 24001000;
    public static final int MNGR_DATASOURCE_INVALID_VENDOR_TYPE = 24001001;
    public static final int MNGR_DATASOURCE_ALIAS_DUPLICATED = 24001002;
    public static final int MNGR_DATASOURCE_ALIAS_NOT_EXIST = 24001003;
    public static final int MNGR_DATASOURCE_FILE_IO_ERROR = 24001004;

    /**
     * OZTRANSACTION_GENERAL is 26000000, and offsets are added to it directly with no step of
     * 1000. The codes are therefore 26000001 to 26000004.
     */
    public static final int OZTRANSACTION_GENERAL = 26000000;     
    public static final int OZTRANSACTION_ITEM_NOT_FOUND = OZTRANSACTION_GENERAL + 0x01;
    public static final int OZTRANSACTION_ITEM_ERROR = OZTRANSACTION_GENERAL + 0x02;
    public static final int OZTRANSACTION_EXEC_ERROR = OZTRANSACTION_GENERAL + 0x03;
    public static final int OZTRANSACTION_LICENSE_FAIL = OZTRANSACTION_GENERAL + 0x04;

}
