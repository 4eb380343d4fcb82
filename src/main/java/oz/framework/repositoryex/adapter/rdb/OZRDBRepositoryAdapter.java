/*
 * Configures and opens a relational-database repository and hands out the handler objects that
 * implement its category, item, history, user, group, permission and multi-login interfaces.
 * setProperty must run first: it fixes the static root path, connection alias and limits, and for
 * the BuiltIn type it registers an HSQLDB pool and mirrors its script into query.log.
 * openRepository then creates or upgrades the tables through the shared RdbRepository, seeds root
 * rows and default accounts, and only afterwards builds the handlers, each of which receives this
 * adapter. The remaining methods are helpers those handlers share: name and path checks,
 * permission byte and mask conversion, and building info lists from result sets.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;
import com.ralreto.log4oz.Log4jLogger;
import com.ralreto.log4oz.SingleWriterLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.CryptoHelper;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * <pre>
 * Repository adapter that keeps the repository data in a relational database.
 *
 * REPOSITORY_TYPE : RDB uses the connection pool named by REPOSITORY_DB_ALIAS,
 *                   BuiltIn uses an HSQLDB database under REPOSITORY_FILE_PATH.
 *
 * REPOSITORY_CHECK_USER_PERMISSION : only "false" turns it off.
 *                      default is true.
 *
 * REPOSITORY_RDB_BUILTIN_GUEST_ACCESS : guest account access switch (true/false).
 *                      default is true.
 *                      If the guest account already exists when the repository is opened,
 *                      guest access is turned off.
 *
 * REPOSITORY_QUERY_MAXBACKUPINDEX   : Number of maintained old logs for query.log.
 *                      default is 5.
 * REPOSITORY_QUERY_MAXFILESIZE : The maximum size of query.log .
 *                      default is 10MB.
 *                      if the size is exceeded, query.log is rolled.
 * REPOSITORY_QUERY_IMMEDIATEFLUSH : whether query.log is flushed after each line.
 *                      default is true.
 * </pre>
 */

public class OZRDBRepositoryAdapter implements IOZRepository,RdbTableSchema {

	/**
	 * Shared logger; setProperty and openRepository pass it into every helper and handler they
	 * create.
	 */
	static public final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRDBRepositoryAdapter");

	/**
	 * Written into oz_system by openRepository when that table is new or its stored version needs
	 * upgrading.
	 */
	static public final String RDB_REPOSITORY_VERSION	=	"5.1.0101 20101030 10:29";

	// root path
	static public String ROOT_PATH = "";

	// Buffer size when reading or writing file
	static public int BUFFER = 8192;

	// the number of files managed by one directory
	static public int ITEM_NUMBER_PER_DIRECTORY;

	/**
	 * Fallback used when REPOSITORY_ITEM_NUMBER_PER_DIRECTORY is missing or not an integer.
	 */
	static private int defaultITEM_NUMBER_PER_DIRECTORY	=	500;

	// valid number of days for history item
	static public int HISTORY_ITEM_VALID_DAYS;

	static private int defaultHISTORY_ITEM_VALID_DAYS		=	30;

	// property maxBackupIndex for query.log 
	static public int QUERY_MAXBACKUPINDEX;
	
	static public int defaultQUERY_MAXBACKUPINDEX = 5;

	// whether user permissions are checked
	static public boolean REPOSITORY_CHECK_USER_PERMISSION;
	
	static private boolean defaultREPOSITORY_CHECK_USER_PERMISSION = true;

	// alias of the connection pool used by the repository
	static private String ALIAS = "";

	// the type of RDBRepository configuration file (BuiltIn/RDB)
	private String repositoryType;
	
	// manager for DB connection 
	protected RdbRepository db;

	// manager for file data
	protected ItemFileStore fu;

	// manager for tree structure in repository
	protected RdbTreeRepository dbtree;

	// encryption for passwords
	protected static CryptoHelper crypto = new CryptoHelper();

	// implementation class ( Repository Category )

	private RdbCategoryHandler categoryImpl = null;

	// implementation class ( Repository Item Manager )

	private RdbItemManager itemImpl = null;

	// implementation class ( Repository ItemHistory )

	private RdbItemHistoryAdapter itemHistoryImpl = null;

	// implementation class ( Repository User )

	private RdbUserRepository userImpl = null;

	// implementation class ( Repository Group )

	private RDBGroupUserRepository groupImpl = null;

	// implementation class ( Authorization )
	protected RdbAuthorizationManager authImpl = null;

	// implementation class ( Multi-logged-in user )

	private RdbMultiLoginUser multiLoginUserImpl = null;

	// whether the built-in guest account may access the repository
	private static boolean _accessRDBGuest = true;

	/**
	 * The flag is static, so every adapter instance shares it; setProperty sets it from
	 * configuration and openRepository may turn it off.
	 */
	public static boolean isRDBGuestAccess(){
		return _accessRDBGuest;
	}
	
	public static void setRDBGuestAccess(boolean bRDBGuest){
		_accessRDBGuest = bRDBGuest;
	}


    // interface definition ( Repository Category )
    
	public IOZRepositoryCategory getRepositoryCategory()
		throws OZRepositoryException {

		// Every handler getter returns null until openRepository has finished, since the handler
		// fields are only assigned at its end.
		return categoryImpl;

	}

    // interface definition ( Repository Item Manager )
    
	public IOZRepositoryItem getRepositoryItem()
		throws OZRepositoryException {

			return itemImpl;
	}

    // interface definition ( Repository ItemHistory )
    
	public IOZRepositoryItemHistory getRepositoryItemHistory()
		throws OZRepositoryException {

			return itemHistoryImpl;
	}

	/**
	 * 
	 * get Interface of Group
	 */
	public IOZRepositoryGroup getRepositoryGroup()
		throws OZRepositoryException {

		return groupImpl;
	}
	
	/**
	 * get Interface of User
	 */
	public IOZRepositoryUser getRepositoryUser()
		throws OZRepositoryException {

		return userImpl;
	}
	
	/**
	 * get Interface of User with multiple logins
	 */
	public IOZRepositoryMultiLoginUser getRepositoryMultiLoginUser()
		throws OZRepositoryException {

		return multiLoginUserImpl;
	}

	/*
	* get Interface of sub class
	*/
      
	public IOZRepositoryAuthGroupCategory getRepositoryAuthGroupCategory()
		throws OZRepositoryException {

		// The one authorization manager answers all four permission interfaces, so group and user
		// rights on categories and items share its state.
		return authImpl;
	}

	/*
	* get Interface of sub class
	*/
      
	public IOZRepositoryAuthGroupItem getRepositoryAuthGroupItem()
		throws OZRepositoryException {

		return authImpl;
	}

	/*
	* get Interface of sub class
	*/

	public IOZRepositoryAuthUserCategory getRepositoryAuthUserCategory()
		throws OZRepositoryException {

		return authImpl;
	}

	/*
	* get Interface of sub class
	*/
    
	public IOZRepositoryAuthUserItem getRepositoryAuthUserItem()
		throws OZRepositoryException {

		return authImpl;
	}

	/**
	get Interface of Authorization
	*/
	public RdbAuthorizationManager getAuth() {

		return authImpl;
	}
	/**
	 * Reads configuration into static fields and creates the database, tree and file-store
	 * helpers; it must run before openRepository, which uses db and ALIAS. Any failure inside the
	 * try is logged and rethrown with code 10601000.
	 */
	public void setProperty(SortProperties prop) throws OZRepositoryException {

    	// root path
		ROOT_PATH = PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_FILE_PATH", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH));

		cat.debug("Repository Root path is " + ROOT_PATH);
		
		// In bare stand-alone mode the temp directory is the repository root itself and
		// REPOSITORY_TEMP_DIRECTORY is not read.
		if (OZServer.isBareStandAlone) {
			
			OZRepositoryAdapterManager.setTempDirectory(ROOT_PATH);
			
		} else {
		
		OZRepositoryAdapterManager.setTempDirectory(PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_TEMP_DIRECTORY", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_TEMP_DIRECTORY)));
					}
		cat.debug("Repository Temp directory: '" + OZRepositoryAdapterManager.getTempDirectory() + "' ");
    	// The trailing slash lets later code append file names directly: '/data/repo' becomes
    	// '/data/repo/', so query.log lands at '/data/repo/query.log'.
    	if (!ROOT_PATH.endsWith("/")) {
    		ROOT_PATH += "/";
    	}
    	if (!ROOT_PATH.endsWith("/")) {
    		ROOT_PATH += "/";
    	}


        try {

    		// The type of RDBRepository configuration file   
			repositoryType = prop.getProperty("REPOSITORY_TYPE");
			
			// Type matching ignores case. Any type other than RDB or BuiltIn leaves ALIAS
			// unchanged, so on a first call it is still empty and the alias check below throws.
			if ("RDB".equalsIgnoreCase(repositoryType)) {

	    		// DB alias name
				ALIAS = prop.getProperty("REPOSITORY_DB_ALIAS");

			} else if ("BuiltIn".equalsIgnoreCase(repositoryType)) {
				// Runs before the pool is added, so query.log is rebuilt from db_file.script as it
				// stands on disk.
				prepareQueryLog(prop);
				
				// HsqlDB connection pool information
				String url = "jdbc:hsqldb:" + ROOT_PATH + "db_file";
				// The URL points HSQLDB at files named db_file in the root path; root
				// '/data/repo/' gives 'jdbc:hsqldb:/data/repo/db_file'.
				ConnectionPoolInfo poolInfo = new ConnectionPoolInfo();
				poolInfo.setAlias("@builtin_hssql");
				poolInfo.setVendor("user");
				poolInfo.setDoConnectionCheck(false);
				poolInfo.setDriver("org.hsqldb.jdbcDriver");
				poolInfo.setURL(url);
				Properties properties =new Properties();
				properties.put("user", "sa");
				properties.put("passwd", "");
				poolInfo.setProperties(properties);
				poolInfo.setInitConns(20);
				poolInfo.setMaxConns(1000);
				// Autocommit is off for this pool, so writes on its connections need an explicit
				// commit or rollback.
				poolInfo.setAutoCommit("false");
				
				// A vendor of HSSQLDB.
				Vendor vendor = new Vendor();
            	vendor.setName("HSSQL");
            	vendor.setDriverFormat("org.hsqldb.jdbcDriver");
            	vendor.setURLFormat(url);
            	vendor.setKeyFormat("user^sa^");
            	ResourceManager.getInstance().getOZDBConfigManager().addVendor("HSSQL", vendor);

            	try {
        			// The pool is added only when no pool with this alias exists yet, so repeated
        			// calls reuse the first one; a failure here becomes an OZRepositoryException.
        			if (ResourceManager.getInstance().getPoolManager().getPoolInfo("@builtin_hssql") == null) {
        				ResourceManager.getInstance().getPoolManager().addPool(poolInfo);
        			}
            	} catch (Exception e) {
                    cat.error("fail to make connection pool for 'built-in DB repository':", e );
                    throw new OZRepositoryException("fail to make connection pool for 'built-in DB repository':" + e.getMessage());
            	}
            	ALIAS = "@builtin_hssql";
			}

    		// Guards both types: an RDB configuration without REPOSITORY_DB_ALIAS reaches here
    		// with a null alias and stops with code 10610003.
    		if (ALIAS == null || "".equals(ALIAS)) {

                throw new OZRepositoryException(10610003, 
                		"fatal: repository type is 'RDB' but db alias name is not set.\nplease check 'REPOSITORY_DB_ALIAS' in repository.properites");

    		}

    		// the number of files managed by one directory
			String str = prop.getProperty("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY", defaultITEM_NUMBER_PER_DIRECTORY + "");

	
            try {
				// A value that is not an integer, such as 'abc', falls back to 500 with a warning.
				ITEM_NUMBER_PER_DIRECTORY = Integer.parseInt(str);
				
            } catch (Exception e) {
				ITEM_NUMBER_PER_DIRECTORY = defaultITEM_NUMBER_PER_DIRECTORY;
				cat.warn("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY can't parse Integer, so setting default value 500.");
            }

    		// valid number of days for history item
			str = prop.getProperty("REPOSITORY_HISTORY_ITEM_VALID_DAYS", defaultHISTORY_ITEM_VALID_DAYS + "");
            
            try {
				// A value that is not an integer falls back to 30 days with a warning.
				HISTORY_ITEM_VALID_DAYS = Integer.parseInt(str);
				
            } catch (Exception e) {
				HISTORY_ITEM_VALID_DAYS = defaultHISTORY_ITEM_VALID_DAYS;
            	cat.warn("REPOSITORY_HISTORY_ITEM_VALID_DAYS can't parse Integer, so setting default value 30.");

            }
			
    		// only 'false' turns the permission check off
			str = prop.getProperty("REPOSITORY_CHECK_USER_PERMISSION", defaultREPOSITORY_CHECK_USER_PERMISSION + "");
            // Only 'false', in any case, turns checking off; any other text, such as 'no', keeps
            // the default of true.
            if (str.equalsIgnoreCase("false")) {
				REPOSITORY_CHECK_USER_PERMISSION = false;
            } else {
				REPOSITORY_CHECK_USER_PERMISSION = defaultREPOSITORY_CHECK_USER_PERMISSION;
            }

            db = new RdbRepository(cat, ALIAS);
            dbtree = new RdbTreeRepository(cat, db);
            // ItemFileStore receives the per-directory count parsed above, so that parse must come
            // first.
            fu = new ItemFileStore(cat, ROOT_PATH, ITEM_NUMBER_PER_DIRECTORY, BUFFER);
            (new File(ROOT_PATH)).mkdirs();
	

            // REPOSITORY_RDB_BUILTIN_GUEST_ACCESS defaults to true
            if( null == prop.getProperty( "REPOSITORY_RDB_BUILTIN_GUEST_ACCESS" ) )
            	prop.setProperty( "REPOSITORY_RDB_BUILTIN_GUEST_ACCESS", "true" );

            
            // only 'false' turns guest access off

	     if("false".equalsIgnoreCase(prop.getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS"))) {
	    	// The property is written back as a canonical 'true' or 'false', so later readers of
	    	// prop see only those two values: 'TRUE' becomes 'true', and a missing key becomes
	    	// 'true'.
	    	_accessRDBGuest = false;
		 	prop.setProperty( "REPOSITORY_RDB_BUILTIN_GUEST_ACCESS", "false" );
	     } else {
	    	_accessRDBGuest = true; 
		 	prop.setProperty( "REPOSITORY_RDB_BUILTIN_GUEST_ACCESS", "true" );
	     }
        } catch (Exception e) {

             cat.error(e.getMessage(), e);
             throw new OZRepositoryException(10601000, e.getMessage());

        }

    }

	/**
	 * Prepares query.log and copies the built-in database script into it.
	 */
	private static void prepareQueryLog(SortProperties prop) throws OZRepositoryException {

		BufferedReader reader = null;

		try {
			// Old query.log files are deleted first, so the mirror is rebuilt from scratch on each
			// call.
			removeOldQueryLog();
			
			// A blank or non-integer REPOSITORY_QUERY_MAXBACKUPINDEX falls back to 5 backups.
			int maxBackupIndex = 5;
			String maxBackupIndexStr = "";

			try {
				maxBackupIndexStr = prop.getProperty("REPOSITORY_QUERY_MAXBACKUPINDEX", "5").trim();

				if (maxBackupIndexStr.length() != 0) {

					maxBackupIndex = Integer.parseInt(maxBackupIndexStr);
				}
			} catch (Exception e) {
				maxBackupIndex = 5;
			}

			String maxFileSize = "";
			// A blank value falls back to '10MB'; getFileSizeValue later turns the text into
			// bytes.
			String str = prop.getProperty("REPOSITORY_QUERY_MAXFILESIZE", "10MB").trim();

			if (str.length() != 0) {
				maxFileSize = str;
			} else {
				maxFileSize = "10MB";
			}

			boolean immediateFlush = true;
			str = prop.getProperty("REPOSITORY_QUERY_IMMEDIATEFLUSH", "true").trim();

			if (str.length() != 0) {

				// Only 'true', in any case, keeps immediate flush on; other non-blank text turns
				// it off, and a blank value keeps true.
				immediateFlush = str.equalsIgnoreCase("true");
			}

			OZLog lg = null;
			
			// built-in logging writes query.log itself, otherwise a log4j rolling appender is used
			if(OZLogManager.isBuiltinLogging()) {

				// The single-writer logger gets its rolling file set directly, with the size
				// already converted to bytes.
				lg = SingleWriterLogger.getInstance();
				((SingleWriterLogger) lg).setRollingFileWriter(ROOT_PATH + "query.log", false, maxBackupIndex, getFileSizeValue(maxFileSize), immediateFlush);

			} else {
				lg = new Log4jLogger ("query_mirror" );

				if (lg != null) {
					lg.removeAllAppenders();
				}
           		// The layout writes the bare message followed by CRLF, so query.log holds only the
           		// statements, one per line.
           		PatternLayout patternLayout = new PatternLayout("%m\r\n");
				RollingFileAppender rollingFileAppender = new RollingFileAppender();

				rollingFileAppender.setLayout(patternLayout);
				rollingFileAppender.setFile(ROOT_PATH + "query.log");
				rollingFileAppender.setMaxBackupIndex(maxBackupIndex);
				rollingFileAppender.setMaxFileSize(getFileSizeValue(maxFileSize) + "");
				rollingFileAppender.setImmediateFlush(immediateFlush);
				// activateOptions must follow the setters; it is the log4j call that applies them
				// and opens the file.
				rollingFileAppender.activateOptions();

				((Log4jLogger) lg).addAppender(rollingFileAppender);
			}

			// db_file.script is the HSQLDB script that sits beside the database files named in the
			// pool URL.
			String fileName = ROOT_PATH + "db_file" +  ".script";

			File file = new File(fileName);

			// Without a script, as for a new database, query.log gets just the statement that
			// creates the SA user.
			if (!file.exists()) {
				lg.info("CREATE USER SA PASSWORD \"\" ADMIN");

				return;
			}
			reader = new BufferedReader(new FileReader(file));

			String line = null;

			// Every script line is copied unchanged into query.log through the chosen logger.
			while ((line = reader.readLine()) != null) {

				lg.info(line);
			}
		} catch (Exception e) {
			// Any failure, including an I/O error while copying, surfaces as an
			// OZRepositoryException.
			cat.error("FAILURE TO CREATE mirror file for db_file.script", e);
			throw new OZRepositoryException("Failure to create query.log file");
		} finally {

			try {

				if (reader != null) {

					reader.close();
					reader = null;
				}
			} catch (Exception e) {
				// ignored while closing the file
			}
		}
	}

	/**
	 * Deletes the query.log files left in the root path.
	 */
	private static void removeOldQueryLog() {

		File dir = new File(ROOT_PATH);

		// mkdirs makes sure the root exists, so listFiles has a directory to list.
		dir.mkdirs();

		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {

			// The prefix match also removes rolled files such as query.log.1 and query.log.2.
			if (files[i].getName().startsWith("query.log")) {
				files[i].delete();
			}
		}
	}

	/**
	 * Converts a size such as '20MB' into bytes: the last two characters are the unit and the rest
	 * is the number, so '20MB' gives 20 * 1024 * 1024 = 20971520 and '512KB' gives 524288.
	 */
	private static long getFileSizeValue(String fileSize) {

		fileSize = fileSize.trim();

		long result = 10;

		try {
			// When the number can't be parsed, as with 'big' or a one-character string, result
			// stays 10 and the unit is forced to MB, giving 10485760.
			result = Long.parseLong(fileSize.substring(0, fileSize.length() - 2));
		} catch (Exception e) { 
			cat.error("file size : " + e.getMessage() + ", so default file size 10MB.", e);
			fileSize = "10MB";
		}
		// Units other than KB and MB are not scaled: '1GB' yields 1.
		String str = fileSize.substring(fileSize.length() - 2);

		if ("KB".equalsIgnoreCase(str)) {
			result= result * 1024;
		} else if ("MB".equalsIgnoreCase(str)) {

			result = result * 1024 * 1024;
		}
		return result;
	}
	
	/**
	 * Fixed number reported as this adapter's repository version, separate from the
	 * RDB_REPOSITORY_VERSION text stored in oz_system.
	 */
	public int getRepositoryVersion() {
		return 20070901;
	}

    /**
     * Creates missing tables, upgrades older schemas and seeds root rows and accounts on one
     * connection, then builds the handler objects; setProperty must have run so that db and ALIAS
     * are set. The handlers are only created when table setup succeeds.
     */
    public void openRepository()
		throws OZRepositoryException {

    	Statement stmt = null;
		OZConnection con = null;

		try {

			// names of the existing tables
			Vector tables = null;

			try {

				// The table list is read once and passed to every checkTable call below; the code
				// treats a true result as a table that was missing and has just been created, and
				// seeds its rows at that point.
				tables = db.getTableNames();
			} catch (Exception e) {

				cat.error("fail to get repository table list", e);
				throw new OZRepositoryException(10610004, "fail to get repository table list:" + e.getMessage());	
			}

			con = db.getConnection();
			stmt = con.createStatement();
			String sql = "";
			String version = null;
			boolean isLegacy = false;
			boolean isV5 = false;
			// A new system table gets the current version, otherwise an older version is updated.
			if (db.checkTable(stmt, RdbTableSchema.systemTable, tables)) {
				sql = "INSERT INTO oz_system VALUES('" + RDB_REPOSITORY_VERSION + "')";
				db.executeUpdate(stmt, sql);
			} else {
				// The stored version decides the upgrade path: an empty value or a first digit
				// below 5 (such as '4...') means legacy, a first three characters below 5.1 (such
				// as '5.0') means V5, and '5.1' or later needs nothing.
				Vector version_data = db.queryStringColumn(stmt, "SELECT version FROM oz_system");
				version = null;
				if(version_data.size() > 0) {
					version = (String) version_data.elementAt(0);
				}
				if(StringUtil.isEmpty(version)) {
					isLegacy = true;
				} else if (StringUtil.parseInt(version.substring(0,1)) < 5) {
					isLegacy = true;
				} else if (Double.parseDouble(version.substring(0,3)) < 5.1) {
					isV5 = true;
				}
				// Both upgrade paths stamp the current version, so the next open finds nothing to
				// upgrade.
				if (isLegacy || isV5) {
					sql = "UPDATE oz_system SET version = '" + RDB_REPOSITORY_VERSION + "'";
					db.executeUpdate(stmt, sql);
				}
			}

			// Add 'chkout_cmt' column for checkout Comment when upgrading from a version before 5.1
			if (!db.checkTable(stmt, RdbTableSchema.itemTable, tables)) {
				// The column is only added to an item table that already existed in a V5
				// repository; a table created just now skips this step.
				if (isV5) {
					// HSQLDB takes ADD COLUMN, while other databases get the plain ADD form.
					if ("BuiltIn".equalsIgnoreCase(repositoryType)) {
						sql = "ALTER TABLE oz_item ADD COLUMN chkout_cmt VARCHAR(1000)";
					} else {
						sql = "ALTER TABLE oz_item ADD chkout_cmt VARCHAR(1000)";
					}
					db.executeUpdate(stmt, sql);
					cat.info("Success to oz_item table added 'chkout_cmt' column.");
				}
			}
			
			// extended item history table
			if (db.checkTable(stmt, RdbTableSchema.itemHistoryExTable, tables)) {
			}

			// copy the history of a legacy repository into the extended history table
			if (isLegacy && !db.checkAndFixTable(stmt, RdbTableSchema.itemHistoryTable, tables, false)) {
				// Runs only for legacy repositories whose old history table is present; a failed
				// copy is logged and does not stop the open.
				cat.info("Copying legacy history information. ");
				try {
					sql = "INSERT INTO " +RdbTableSchema.itemHistoryExTable[0] +
					" (id, version, chkin_user_name, chkin_time, chkin_folder) " +
					" SELECT * FROM " +RdbTableSchema.itemHistoryTable[0];
					db.executeUpdate(stmt, sql);
					cat.info("Success to copy legacy history informations. ");
				} catch (OZRepositoryException e) {
					cat.error("Failed to copy legacy history informations. ", e);
				}
			}
				


			// Generate root category.
			if (db.checkTable(stmt, RdbTableSchema.categoryTable, tables)) {
			// The root category has id 0 and parent -1; makeCategoryInfoList treats a parent of -1
			// as no parent.
			sql = "INSERT INTO oz_category VALUES(0,-1,'/','/','base category', "
		     + db.formatDate(new Date()) + ",".toString()
		     + "1,".toString()
		     + "-1,".toString()
		     + "1,".toString()
		     + "2 )".toString();

			db.executeUpdate(stmt, sql);
		}

			// Generate root group.
		if (db.checkTable(stmt, RdbTableSchema.groupTable, tables)) {


			// The root group is seeded with id 0 and parent -1, like the root category.
			sql =
		     "  INSERT INTO oz_group VALUES(0,-1,'/','/', 'root group',"
		     + db.formatDate(new Date()) + ",".toString()
		     + "1,".toString()
		     + "-1,".toString()
		     + "1,".toString()
		     + "4)".toString();


			db.executeUpdate(stmt, sql);
		} else {
			// give an unnamed root group the name '/'
			db.executeUpdate(stmt, "update oz_group " +
					"set name = '/' " +
					"where full_path = '/' " +
					"and name = ''"
			);
		}

			// Generate Administrator.
		if (db.checkTable(stmt, RdbTableSchema.userTable, tables)) {

			// User id -1 is a placeholder row with an empty name and path, inserted only when the
			// user table is new.
			sql =
		     "INSERT INTO oz_user VALUES(-1,-1,'','','dummy user',"
		     + db.formatDate(new Date()) + ", ".toString() 
		     + "1,".toString()
		     + "'',".toString()
		     + "0,".toString()
		     + "0,".toString()
		     + "'',".toString()
		     + "0,".toString()
             + db.formatDate(new Date(0))
        	     + ")".toString();
		
					
		db.executeUpdate(stmt, sql);

			// The administrator row, id 1048576, is seeded with an initial password passed through
			// crypto.encrypt.
			sql =
		     "INSERT INTO oz_user VALUES(1048576,0, 'admin','/admin', 'the administrator of OZServer',"
		     + db.formatDate(new Date()) + ", ".toString()
		     + "1,".toString()
		     + "'" + crypto.encrypt("admin") + "',".toString()
		     + "0,".toString()
		     + "0,".toString()
		     + "'',".toString()
		     + "1,".toString()
             + db.formatDate(new Date(0))
        	     + ")".toString();

		db.executeUpdate(stmt, sql);
		
			sql =
		     "INSERT INTO oz_user VALUES(1048577,0,'guest','/guest',".toString() 
		     + "'the anonymous account',".toString()
		     + db.formatDate(new Date()) + ",".toString()
		     + "1,".toString()
		     + "'" + crypto.encrypt("guest") + "',".toString()
		     + "0,".toString()
		     + "0,".toString()
		     + "'',".toString()
		     + "1,".toString()
             + db.formatDate(new Date(0))
        	     + ")".toString();

		// the guest account is only registered when built-in guest access is off
		if (! _accessRDBGuest)
			db.executeUpdate(stmt, sql);
		
            	sql =
            		  "  INSERT INTO oz_user VALUES(1048578,0".toString()
		     + ",'everybody',".toString()
		     + "'/everybody',".toString()
		     + "'representative account of all users',".toString()
		     + db.formatDate(new Date()) + ",".toString()
		     + "1,".toString()
		     + "'" + crypto.encrypt("everybody") + "',".toString()
		     + "0,".toString()
		     + "0,".toString()
		     + "'',".toString()
		     + "1,".toString()
             + db.formatDate(new Date(0))
        	     + ")".toString();
			
		} else if (_accessRDBGuest) {

			// an existing guest account turns guest access off
			ResultSet rs = db.executeQuery(stmt, "select * from oz_user where ID = 1048577");
			// An existing guest row, id 1048577, turns guest access off for the whole process,
			// since the flag is static.
			if (rs.next()) {

				cat.warn("Because the guest account already exists, REPOSITORY_RDB_BUILTIN_GUEST_ACCESS has been operating the property to false.");
					_accessRDBGuest = false;
			}
			
			rs.close();
		}

		// create the permission tables

		RdbTableSchema.permTable[0] = "oz_perm_item";
		// permTable is one shared schema array whose name slot is rewritten before each call, so
		// the four permission tables share one layout; afterwards it is left holding
		// 'oz_perm_group'.
		db.checkTable(stmt, RdbTableSchema.permTable, tables);
		
		RdbTableSchema.permTable[0] = "oz_perm_category";
		db.checkTable(stmt, RdbTableSchema.permTable, tables);
		
		RdbTableSchema.permTable[0] = "oz_perm_user";
		db.checkTable(stmt, RdbTableSchema.permTable, tables);
		
		RdbTableSchema.permTable[0] = "oz_perm_group";
		db.checkTable(stmt, RdbTableSchema.permTable, tables);

		

		} catch (OZRepositoryException e0) {

			// Both catch paths roll back the connection and rethrow with code 10610004 and the
			// alias in the message.
			if (con != null) {
				con.rollback();
			}

			String msg = "fail to init repository tables '" + ALIAS + "':";
			cat.error(msg, e0);
			throw new OZRepositoryException(10610004, msg + e0.getMessage());	
		} catch (Exception e0) {

			if (con != null) {
				con.rollback();
			}
			String msg = "fail to init repository tables '" + ALIAS + "':";
			cat.error(msg, e0);
			throw new OZRepositoryException(10610004, msg + e0.getMessage());	
		} finally {
			try {
				if (stmt != null) {

					stmt.close();
					stmt = null;
				}
			} catch (SQLException e0){
                // ignored while closing the statement
			}
			// The connection is released in every case, after the statement is closed.
			db.releaseConnection(con);
		}

		// generate an implementation class ( Repository Category )
			
  		categoryImpl= new RdbCategoryHandler(this, cat, ROOT_PATH , BUFFER);

		// generate an implementation class ( Repository Item Manager )
			
  		itemImpl= new RdbItemManager(this, cat, ROOT_PATH , BUFFER);

		// generate an implementation class ( Repository ItemHistory )
			
  		itemHistoryImpl= new RdbItemHistoryAdapter(this, cat, ROOT_PATH , BUFFER);

		// generate an implementation class ( Repository User )
			
		userImpl = new RdbUserRepository( this, cat );

		// generate an implementation class ( Repository Group )
			
		groupImpl = new RDBGroupUserRepository( this, cat );

		// generate an implementation class ( Authorization )
    		
		authImpl = new RdbAuthorizationManager(this, cat);

		// generate an implementation class ( multiple logged-in users events )
			
		multiLoginUserImpl = new RdbMultiLoginUser( this, cat );

	}


	/**
	 * Has no body, so closing leaves the handlers and helpers in place.
	 */
	public void closeRepository() throws OZRepositoryException {
	}

	/**
	 * Keys are the session ID plus '$OZ$' plus the user ID, for example 'S1$OZ$admin'.
	 */
	HashMap userMap = new HashMap();
	
	/**
	 * Allows a login when the user has multi-login enabled or passes the admin check, then
	 * verifies the password; both kinds of denial use code 10605014. Returns the ID itself as the
	 * session object that is later passed to repositoryLogout.
	 */
	public Object checkRepositoryLogin(String id, String pwd, IOZLoginInfo loginInfo, HttpServletRequest request, HttpServlet servlet)
					throws OZRepositoryException {

		boolean multi_login = multiLoginUserImpl.isLoginEnabled(id);

		if (multi_login || userImpl.isCheckAdmin("", id)) {
			if (!userImpl.checkUserPwd(id, id, pwd) ) {
				throw new OZRepositoryException(10605014, "Invalid ID or Password. ");
			}
				
			// the login is recorded only once per session and user
			if( userMap.get( loginInfo.getSessionID() + "$OZ$" + id ) == null ){
				// loginUser is called only the first time a session and user pair is seen, so
				// repeated checks within one session don't record the login again.
				userImpl.loginUser(id, loginInfo.getSessionID(), loginInfo.getClientIP());
				userMap.put( loginInfo.getSessionID() + "$OZ$" + id, id );
			}

		} else {

			throw new OZRepositoryException(10605014, "ID, the login is denied.Please contact the administrator. ");
		}
		
		return id;
	}

	public void updateSesssionState(Object sessionInfo, int sessState)
					throws OZRepositoryException {}

	public boolean repositoryLogout(Object sessionInfo, String userId, IOZLoginInfo loginInfo, HttpServletRequest request, HttpServlet servlet)
					throws OZRepositoryException {

		// Only userId is used; the session object and login info are not read.
		return userImpl.logoutUser(userId);
	}




	////////////////////////////////////////////////////////////
	// encoding of key and data into a string of letters
	////////////////////////////////////////////////////////////
	private static final int ENCODE_XORMASK = 0x5C;
	/**
	 * enc and denc share these constants: each byte is XORed with 0x5C plus its position and then
	 * written as two letters, the low nibble counted from 'D' and the high nibble from 'a'.
	 */
	private static final char ENCODE_DELIMETER = '\t';
	private static final char ENCODE_CHAR_OFFSET1 = 'D';
	private static final char ENCODE_CHAR_OFFSET2 = 'a';

	/**
	 * Joins key and data with a tab, then encodes the platform-default bytes; the output is twice
	 * as long as the byte count. A byte 0x41 at position 0 gives 0x41 ^ 0x5C = 0x1D, written as
	 * 'D'+13 = 'Q' and 'a'+1 = 'b'.
	 */
	private static String enc(String key, String data)
	{
		StringBuffer vecstr = new StringBuffer("");
		StringBuffer text = new StringBuffer();
		StringBuffer sb = text.append(key).append(ENCODE_DELIMETER).append(data);
		byte[] bs = sb.toString().getBytes();
		for(int i=0;i<bs.length;i++ )
		{
			int temp1 = bs[i];
			// The position grows past 255 for long input; the two nibble masks keep only the low
			// eight bits of the XOR.
			int temp2 = ENCODE_XORMASK + i;
			temp1 = temp1 ^ temp2;
			char ch1 = (char)(ENCODE_CHAR_OFFSET1 + ((temp1) & 0x0f));
			char ch2 = (char)(ENCODE_CHAR_OFFSET2 + ((temp1>>4)& 0x0f));
			vecstr.append( ch1 );
			vecstr.append( ch2 );
		}
		return vecstr.toString();
	}

	private String[] denc(String data)
	{
		String[] result = new String[2];
		char[] cs = data.toCharArray();
		// Reverses enc: each pair of letters rebuilds one byte, and the same position-based XOR
		// removes the mask; an odd trailing letter is dropped because the length is halved.
		byte[] bs = new byte[cs.length/2];

		for(int i = 0, k = 0; k<bs.length; k++){
			bs[k] = (byte)( ((cs[i++] - ENCODE_CHAR_OFFSET1) | ((cs[i++] - ENCODE_CHAR_OFFSET2) << 4)) ^ (ENCODE_XORMASK + k) );
		}
		String temp = new String(bs);
		int idx = temp.indexOf(ENCODE_DELIMETER);
		// Without a tab there is no key: result[0] is null and result[1] is the input as given,
		// not the decoded text.
		if(idx < 0){
			result[0] = null;
			result[1] = data;
		} else {
			result[0] = temp.substring(0, idx);
			result[1] = temp.substring(idx+1);
		}
		return result;
	}

	/**
	 * Returns the trimmed name when it is non-empty and holds none of the reserved characters
	 * listed in the message; otherwise it throws with category and str in the message.
	 */
	public String trimAndSanityCheck(String name, String category, String str)
		throws OZRepositoryException {

		name = name.trim();

		if (name == null) {

			throw new OZRepositoryException(category + ": " +  str + " name is null");
		} else if (name.length() == 0) {

			throw new OZRepositoryException(category + ": " +  str + " name is empty");
		} else {

			// Scanning from the end reports the rightmost reserved character, so 'a/b?c' fails on
			// '?' with code 10605001.
			for (int i = name.length() - 1; i >= 0; i--) {

				switch(name.charAt(i)) {

					case '\\':
				
					case '/':
				
					case '\"':
				
					case '*':
				
					case ';':
					
					case ':':
					
					case '>':
					
					case '<':
					
					case '|':
					
					case '?':
					
					case '@':
					
					case '\t':
					
						throw new OZRepositoryException(

							10605001,
							"Reserved character is used: '" + name.charAt(i) + "'\n" +
							"following characters are reserved characters: \n" + 
							"   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'");

				}

			}

		}

		return name;
		 
	}

	/**
	 * Applies the same checks as trimAndSanityCheck but to paths: '/' separators are accepted, and
	 * the bare root '/' is rejected because openRepository seeds that root.
	 */
	public String trimAndSanityCheckPath(String path, String category, String str)
		throws OZRepositoryException {

		path = path.trim();

		if (path == null) {

			throw new OZRepositoryException(category + ": " +  str + " path is null");
		} else if (path.length() == 0) {

			throw new OZRepositoryException(category + ": " +  str + " path is empty");
		} else if (path.equals("/")) {

			throw new OZRepositoryException(category + ": " + "root '/' " +  str + " is already exists");
		} else {
			// separators are allowed in a path
			String checkPath = path.replace('/', '_');
			// Slashes were replaced with '_', so '/a/b' passes while '/a:b' fails on ':'; this
			// exception carries no error code.
			for (int i = checkPath.length() - 1; i >= 0; i--) {

				switch(checkPath.charAt(i)) {

					case '\\':
				
					case '/':
				
					case '\"':
				
					case '*':
				
					case ';':
					
					case ':':
					
					case '>':
					
					case '<':
					
					case '|':
					
					case '?':
					
					case '@':
					
					case '\t':
						throw new OZRepositoryException(

								"Reserved character is used: '" + checkPath.charAt(i) + "'\n" +

								"following characters are reserved characters: \n" + 
								"   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'");

				}

			}

		}

		return path;
		 
	}

	/**
	 * path/name is changed into the full_path format.
	 */
	public String makeFullPath(String path, String name) {

		// Path 'reports' and name 'q1' give '/reports/q1' before normalizePath; a leading slash is
		// added even when path already starts with one.
		return FilePathUtil.normalizePath("/" + path + "/" + name);


	}

	/**
	 * Indexed as [base][right][slot]: right 0 is view (bit 1), right 1 is read (bit 2) and right 2
	 * is write (bit 4), each across five slots. All four bases hold identical values.
	 */
	public static int[][][] base_perm_mask = {
		{
			{1,1,1,1,1}, // view
			{2,2,2,2,2}, // read
			{4,4,4,4,4}  // write
		},
		{
			{1,1,1,1,1}, // view
			{2,2,2,2,2}, // read
			{4,4,4,4,4}  // write
		},
		{
			{1,1,1,1,1}, // view
			{2,2,2,2,2}, // read
			{4,4,4,4,4}  // write
		},
		{
			{1,1,1,1,1}, // view
			{2,2,2,2,2}, // read
			{4,4,4,4,4}  // write
		}
	};

	// change mask to byte
	public byte makePermByte(int[] mask, int base) {

		// Each sum collects one bit from the five slots, so v is non-zero when any slot has bit 1.
		// Mask {3,0,0,0,4} gives v=1, r=2, w=4 and a result of 7.
		int v = (mask[0] & base_perm_mask[base][0][0]) 
			+ (mask[1] & base_perm_mask[base][0][1])
			+ (mask[2] & base_perm_mask[base][0][2])
			+ (mask[3] & base_perm_mask[base][0][3])
			+ (mask[4] & base_perm_mask[base][0][4]);
		int r = (mask[0] & base_perm_mask[base][1][0]) 
			+ (mask[1] & base_perm_mask[base][1][1])
			+ (mask[2] & base_perm_mask[base][1][2])
			+ (mask[3] & base_perm_mask[base][1][3])
			+ (mask[4] & base_perm_mask[base][1][4]);
		int w = (mask[0] & base_perm_mask[base][2][0]) 
			+ (mask[1] & base_perm_mask[base][2][1])
			+ (mask[2] & base_perm_mask[base][2][2])
			+ (mask[3] & base_perm_mask[base][2][3])
			+ (mask[4] & base_perm_mask[base][2][4]);
		// Result bits are 1 for view, 2 for read and 4 for write, each set when any slot carried
		// it.
		byte result = 0;
		if (v != 0) {

			result |= 1;
		}
		if (r != 0) {

			result |= 2;
		}
		if (w != 0){

			result |= 4;
		}

		return result;
	}


	// change int value to mask
	public int[] makePermMask(int[] rights) {

		// Each right packs a slot and a value as slot * 256 + value, so 258 sets mask[1] = 2; a
		// later right for the same slot overwrites the earlier one.
		int[] mask = new int[5];
		for (int i = 0; i < rights.length; i++) {

			// A right of 1280 or more gives group 5 and throws ArrayIndexOutOfBoundsException.
			int group = rights[i] / 256;
			mask[group] = rights[i] % 256;

		}


		return mask;
	}

	// change int to mask by byte
	public int[] makePermMask(byte value, int base) {

		// Works as the inverse of makePermByte: each set bit ORs its row of base_perm_mask into
		// all five slots, so value 5 gives every slot 1 | 4 = 5.
		int[] mask = new int[5];
		if ((value & 0) != 0) {

			mask[0] = 0;
			mask[1] = 0;
			mask[2] = 0;
			mask[3] = 0;
			mask[4] = 0;
		}
		if ((value & 1) != 0) {

			mask[0] |= base_perm_mask[base][0][0];
			mask[1] |= base_perm_mask[base][0][1];
			mask[2] |= base_perm_mask[base][0][2];
			mask[3] |= base_perm_mask[base][0][3];
			mask[4] |= base_perm_mask[base][0][4];
		}
		if ((value & 2) != 0) {

			mask[0] |= base_perm_mask[base][1][0];
			mask[1] |= base_perm_mask[base][1][1];
			mask[2] |= base_perm_mask[base][1][2];
			mask[3] |= base_perm_mask[base][1][3];
			mask[4] |= base_perm_mask[base][1][4];
		}
		if ((value & 4) != 0){

			mask[0] |= base_perm_mask[base][2][0];
			mask[1] |= base_perm_mask[base][2][1];
			mask[2] |= base_perm_mask[base][2][2];
			mask[3] |= base_perm_mask[base][2][3];
			mask[4] |= base_perm_mask[base][2][4];
		}


		return mask;
	}

	/**
	 * Value 5 gives 'V-W' and 0 gives '---'; bits above 4 are ignored.
	 */
	public static String makePermString(byte value) {

		char[] chars = new char[3];
		chars[0] = '-';
		chars[1] = '-';
		chars[2] = '-';
		// Each set bit 1, 2 or 4 sets its letter. Combined values such as 3 or 7 set several
		// letters.
		if ((value & 1) != 0) {

			chars[0] = 'V';
		}
		if ((value & 2) != 0) {

			chars[1] = 'R';
		}
		if ((value & 4) != 0) {

			chars[2] = 'W';
		}

		return  new String(chars);
	}

	/**
	 * Builds one OZItemInfoImpl per distinct id in column 1, in first-seen order; later rows for
	 * the same id only refresh the file details and the category. The permission comes from the
	 * user's own mask, otherwise from the highest group mask, and is finally raised to perm; the
	 * larger number wins and bits are not merged, so a computed 3 with perm 4 ends as 4.
	 */
	public OZItemInfoListImpl makeItemInfoList(OZItemInfoListImpl list, ResultSet rs, byte perm, String ownuser, Vector useringroup, Hashtable htable_perm)
		throws SQLException
	{
		Hashtable items = new Hashtable();
		while ( rs.next())
		{
			OZItemInfoImpl info = (OZItemInfoImpl)items.get("" + rs.getInt(1));

			if (info == null) {

				info = new OZItemInfoImpl();
				items.put("" + rs.getInt(1), info);
				list.addItemInfo(info);

				int[] mask_user = null;
				// htable_perm keys are a principal plus '-' plus the item id, for example
				// 'admin-12'.
				mask_user = (int[])htable_perm.get(ownuser + "-" + rs.getInt(1));

				// Without a user permission, take the max value of the group permissions
				int perm_group = 0;
				// When the user has no mask and useringroup is null, no computed permission is
				// applied before the perm floor.
				if (mask_user == null && useringroup != null) {

					for (int i = 0; i < useringroup.size(); i++) {

						int[] mask = (int[])htable_perm.get(useringroup.elementAt(i) + "-" + rs.getInt(1));

						if (mask != null) {

							// Groups are merged by the larger byte value, not by OR: masks giving
							// 3 and 4 end as 4.
							perm_group = Math.max(perm_group, makePermByte(mask, 0));
						}
					}
					info.setPerm(perm_group);
				} else if (mask_user != null) {

					info.setPerm(makePermByte(mask_user, 0));
				}

				//If the value of perm is less than the given permission, 
				//the given permission is used. 
				info.setPerm(perm > info.getPerm() ? perm : info.getPerm());
				// Column 4 is the item ID and column 3 its name; both are set once, from the first
				// row of each id.
				info.setItemID(rs.getString(4));
				info.setItemName(rs.getString(3));
				String temp = rs.getString(14);
				if (temp != null) {

					info.setComment(temp);
						
				} else {

					info.setComment("");
				}
				// When column 10 is 0, column 18 replaces the comment read from column 14, even if
				// that value is null.
				if (rs.getInt(10) == 0) {

					info.setComment(rs.getString(18));
				}

                info.setCreateUserID("");
                info.setCreateUserName("");
			}

			
			// file details are only set for rows with a non-zero HAS_SUBDIR column
			if (rs.getInt(7) != 0) {

				info.setDesc(rs.getString(5));
				info.setCheckOutLocalPath(rs.getString(11));
				info.setCheckOutUser(rs.getString(15));
				if (info.getCheckOutUser() == null) {

					info.setCheckOutUser("");
				}
				// Column 6 must be non-null on these rows, or getTime throws.
				info.setUpdateTime(rs.getTimestamp(6).getTime());		
				// Column 12 equal to -1 means not checked out; any other value marks the item as
				// checked out.
				info.setCheckOut(-1 == rs.getInt(12) ? false : true);
			}

			//set category
			// IC_ID = -1 means there is no category
			if( rs.getInt(2) != -1 ) {

				// Column 17 is the category ID and column 16 its name; rows with column 2 equal to
				// -1 leave both unset.
				info.setCategoryID(rs.getString(17));
				info.setCategoryName(rs.getString(16));
			}
		}
		return list;
	}

	/**
	 * Adds one OZCategoryInfoImpl per row except for the ids listed in removecategory; useringroup
	 * must be non-null because its size is read for every row. Each row with a parent costs one
	 * extra query through db.getPathAndName on stmt.
	 */
	public OZCategoryInfoListImpl makeCategoryInfoList(Statement stmt,   OZCategoryInfoListImpl list, ResultSet rs, Vector removecategory, byte perm, Vector useringroup, Hashtable htable_perm)
		throws SQLException, OZRepositoryException
	{
		// A null result set returns the list unchanged.
		if (rs == null) {

			return list;
		}
		Hashtable categories = new Hashtable();
		while ( rs.next())
		{
			OZCategoryInfoImpl category = (OZCategoryInfoImpl)categories.get(rs.getString(4));
			// The skip happens before anything is built, so removed categories never reach the
			// list.
			if (getIsContainInt(removecategory, rs.getInt(1))) {

				continue;
			}


			category = new OZCategoryInfoImpl();
			category.setCategoryID(rs.getString("full_path"));
			category.setCategoryName(rs.getString(3));
			category.setComment("");
			category.setCreateUserID("");
			category.setCreateUserName("");
			
			category.setDesc(rs.getString("description"));
			
			//set parent tree to category

			int p_id = rs.getInt("p_id");
			// A p_id of -1 marks the root, which gets an empty parent ID and name.
			if (p_id != -1){
				String[] path_name = db.getPathAndName(stmt, p_id, "oz_category");
				category.setParentCategoryID(path_name[0]);
				category.setParentCategoryName(path_name[1]);

			} else {

				category.setParentCategoryID("");
				category.setParentCategoryName("");
			}

			//set category permission
			{
				// The permission is the highest byte among the group masks for this category id,
				// then raised to perm: groups giving 1 and 2 end as 2, and a perm of 4 lifts it to
				// 4.
				for (int i = useringroup.size() - 1; i >= 0; i--) { 

					int[] mask_user = null;
					mask_user = (int[])htable_perm.get(useringroup.elementAt(i) + "-" + rs.getInt(1));
					if (mask_user != null) { 

						byte v = makePermByte(mask_user, 0);
						category.setPerm(v > category.getPerm() ? v : category.getPerm());

					}
				}
				//If the value of perm is less than the given permission, 
				//the given permission is used. 
				category.setPerm(perm > category.getPerm() ? perm : category.getPerm());
			}
			categories.put(rs.getString(4), category);
			list.addCategoryInfo(category);
		}

		return list;
	}

	/**
	 * Runs a linear search of a Vector whose elements must be Integer; a null vector means nothing
	 * is removed.
	 */
	protected boolean getIsContainInt(Vector tables, int id) {

		if (tables == null) {

			return false;
		}

		for (int i = tables.size() - 1; i >= 0; i--) {

			if (((Integer)tables.elementAt(i)).intValue() == id) {

				return true;
			}
		}

		return false;
	}



	/**
	 * Returns a fixed constant as the set of search options this adapter reports.
	 */
	public int getAvailableSearchOptions() {

		return 8063;
	}

}
