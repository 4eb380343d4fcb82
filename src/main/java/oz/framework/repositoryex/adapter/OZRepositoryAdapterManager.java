/*
 * Fronts a pluggable repository back end and adds caching, packaging and file-rewriting services
 * on top of it. init reads the properties, picks and instantiates the adapter class from
 * REPOSITORY_TYPE and REPOSITORY_CLASS, and sets the static temp directory and HTTP-GET flags;
 * setClassName must follow so the sub-adapter getters, and the services built on them, have
 * something to return. Reads of ODI items are turned into serialized object streams cached as zip
 * files under the temp directory, and compressed reads into .czo cache files, with file
 * modification times compared against item update times to decide reuse. Other services zip items
 * for distribution, export group users, search items, sync report resources, and encrypt or
 * decrypt item files in place.
 */
package oz.framework.repositoryex.adapter;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.file.VERSION_INFO;
import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipOutputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;

import oz.dm.MemoryOutputStream;
import oz.dm.meta.DataModuleLoader;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZDataStore;
import oz.dm.meta.OZField;
import oz.dm.meta.OZIncludeField;
import oz.dm.meta.OZIncludeSet;
import oz.dm.meta.OZParameterStore;
import oz.dm.meta.OZRSDataSet;
import oz.dm.meta.OZWSDAC;
import oz.dm.meta.OZWSInputField;
import oz.dm.meta.OZWSSet;
import oz.dm.meta.OZWSStore;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.io.EncryptingOutputStream;
import oz.framework.db.OZConnection;
import oz.framework.db.ConnectionPool;
import oz.framework.db.PoolManager;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZSearchResult;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.framework.repositoryex.adapter.local.RepositoryPathUtil;
import oz.framework.repositoryex.adapter.local.RepositoryDataFileFilter;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.RdbItemManager;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.framework.repositoryex.info.ISearchResult;
import oz.framework.udr.UdrResourceManager;
import oz.framework.udr.UdrResourceService;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.udr.IOZUserDefinedResource;
import oz.udr.OZUDRInfo;
import oz.udr.OZUDRResult;
import oz.udr.Resource;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.util.PathUtils;
import oz.util.StringSplitter;
import oz.util.file.FilePathUtil;
import oz.util.file.ZipExtractor;
import oz.util.regex.RegexFilter;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Each manager object holds its own adapter and sub-adapters, but the repository type, ROOT_PATH,
 * the temp directory and the HTTP flags are static, so they are shared by every instance and set
 * by whichever instance last ran init or setClassName.
 */
public class OZRepositoryAdapterManager {
	
	public static final int DEFAULT = 0;
	public static final int BARE_SERVER = 1;
	public static final int FROM_SERVER = 2;
	
	/** OZ Repository Directory */
	public static String DEFAULT_REPOSITORY_FILE_PATH = "%OZ_HOME%/repository_files/";
	/**
	 * Used by init only when REPOSITORY_TEMP_DIRECTORY is absent; the %OZ_HOME% token is replaced
	 * through PathProperties.replaceOZHOME before the result is stored in _temp, which roots every
	 * cache path built below.
	 */
	public static String DEFAULT_REPOSITORY_TEMP_DIRECTORY = "%OZ_HOME%/temp/";
	/** OZ Repository ClassName */
	public static final String DEFAULT_NONE_CLASS = "oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter";
	/**
	 * Also serves as the default for the BUILTIN type, so NONE, RDB and BUILTIN all work without
	 * REPOSITORY_CLASS, while USER depends on it being set.
	 */
	public static final String DEFAULT_RDB_CLASS = "oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter";
	public static final String OZNONE_TYPE = "NONE";
	public static final String OZRDB_TYPE = "RDB";
	public static final String OZBUILTIN_TYPE = "BUILTIN";
	public static final String OZUSER_TYPE = "USER";
	/**
	 * init stores REPOSITORY_TYPE here before validating it, so an unsupported or missing value
	 * stays in place even though init then throws; getRepositoryTypeAsInt and the NONE checks in
	 * upLoadZipItem and distributeGroupUser read this shared value.
	 */
	static private String repositoryType = OZNONE_TYPE;
	
	
	public String getRepositoryType(){return repositoryType;}

	/**
	 * Normalizes the live props object in place and returns that same object, so callers read and
	 * can change the running settings. Missing keys get defaults, integer keys are reparsed
	 * through getDefaultValue so non-numbers fall back to the default, and flag keys become
	 * exactly "true" or "false". props must already have been set by init or
	 * setRepositoryProperties.
	 */
	public SortProperties getRepositoryProperties() {
		if (props.getProperty("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY") == null) {
			props
					.setProperty("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY",
							"500");
		} else {
			// A present value is reparsed rather than kept: "abc" fails Integer.parseInt and
			// becomes "500", while "0600" becomes "600" because the parsed int is turned back into
			// text.
			props
					.setProperty(
							"REPOSITORY_ITEM_NUMBER_PER_DIRECTORY",
							getDefaultValue(
									"REPOSITORY_ITEM_NUMBER_PER_DIRECTORY",
									"500"));
		}

		if (props.getProperty("REPOSITORY_HISTORY_ITEM_VALID_DAYS") == null) {
			props
					.setProperty("REPOSITORY_HISTORY_ITEM_VALID_DAYS",
							"30");
		} else {
			props
					.setProperty(
							"REPOSITORY_HISTORY_ITEM_VALID_DAYS",
							getDefaultValue(
									"REPOSITORY_HISTORY_ITEM_VALID_DAYS",
									"30"));
		}

		if (props.getProperty("REPOSITORY_QUERY_MAXBACKUPINDEX") == null) {
			props.setProperty("REPOSITORY_QUERY_MAXBACKUPINDEX", "5");
		} else {
			props.setProperty(
					"REPOSITORY_QUERY_MAXBACKUPINDEX",
					getDefaultValue("REPOSITORY_QUERY_MAXBACKUPINDEX",
							"5"));
		}

		// The size key is only defaulted and never reparsed, since a value like "10MB" is not an
		// integer and getDefaultValue would replace it.
		if (props.getProperty("REPOSITORY_QUERY_MAXFILESIZE") == null) {
			props.setProperty("REPOSITORY_QUERY_MAXFILESIZE", "10MB");
		}

		if (props.getProperty("REPOSITORY_QUERY_IMMEDIATEFLUSH") == null) {
			props.setProperty("REPOSITORY_QUERY_IMMEDIATEFLUSH", "true");
		} else {
			// An empty value keeps true; any other text counts only if it is "true" in some letter
			// case, so "yes" is stored as "false".
			String immediateFlush = props
					.getProperty("REPOSITORY_QUERY_IMMEDIATEFLUSH", "true")
					.trim();
			boolean immediateFlushFlg = true;
			if (immediateFlush.length() != 0) {
				immediateFlushFlg = immediateFlush
						.equalsIgnoreCase("true");
			}
			props.setProperty("REPOSITORY_QUERY_IMMEDIATEFLUSH",
					immediateFlushFlg + "");
		}

		if (props.getProperty("REPOSITORY_DB_ALIAS") == null) {
			props.setProperty("REPOSITORY_DB_ALIAS", "");
		}

		if (props.getProperty("REPOSITORY_NONE_BACKUP") == null) {
			props.setProperty("REPOSITORY_NONE_BACKUP", "false");
		} else {
			// Unlike the flush flag, here an empty value gives false, and only a case-insensitive
			// "true" turns backup on.
			String backup = props.getProperty("REPOSITORY_NONE_BACKUP",
					"false").trim();
			boolean backupFlg = false;
			if (backup.length() != 0) {
				backupFlg = backup.equalsIgnoreCase("true");
			}
			props.setProperty("REPOSITORY_NONE_BACKUP", backupFlg + "");
		}

		if (props.getProperty("REPOSITORY_NONE_BACKUP_PATH") == null) {
			props.setProperty("REPOSITORY_NONE_BACKUP_PATH", "");
		}

		if (props.getProperty("REPOSITORY_NONE_BACKUP_ITEM_COUNT") == null) {
			props.setProperty("REPOSITORY_NONE_BACKUP_ITEM_COUNT",
					"10");
		} else {
			props.setProperty(
					"REPOSITORY_NONE_BACKUP_ITEM_COUNT",
					getDefaultValue(
							"REPOSITORY_NONE_BACKUP_ITEM_COUNT",
							"10"));
		}

		if (props.getProperty("REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS") == null) {
			props.setProperty("REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS",
					"0");
		} else {
			props.setProperty(
					"REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS",
					getDefaultValue(
							"REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS",
							"0"));
		}

		// When the key is missing it defaults to "true"; when present, its text is not parsed but
		// replaced by the adapter's current static guest-access flag, so the runtime state wins
		// over what was loaded.
		if (props.getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS") == null) {
			props.setProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS",
					"true");
		} else {
			props.setProperty(
					"REPOSITORY_RDB_BUILTIN_GUEST_ACCESS",
					OZRDBRepositoryAdapter.isRDBGuestAccess() + "");
		}
		return props;
	}

	/**
	 * Keeps the replaced set in old_props so saveRepositoryProperty can roll back to it when a
	 * save is refused or the file cannot be opened; only one level is kept, so a second call
	 * overwrites the rollback target.
	 */
	public void setRepositoryProperties(SortProperties props) {
		old_props = this.props;
		this.props = props;
	}

	/**
	 * Falls back to def both when the key is missing and when its value is not an integer; a valid
	 * value is normalized by the round trip through int, so "007" becomes "7". Values outside int
	 * range, such as "3000000000", also fall back to def.
	 */
	public String getDefaultValue(String key, String def) {
		String tmp = props.getProperty(key, def);
		String value;
		try {
			value = Integer.parseInt(tmp) + "";
		} catch (Exception e) {
			value = def;
		}
		return value;
	}
	

	/*****************
	 * Repository Instances
	 *****************/
	private IOZRepository repository = null;

	/**
	 * The sub-adapter references stay null until setClassName copies them from the loaded adapter;
	 * a null reference makes its getter throw the "Not supported." exception, so an adapter can
	 * leave an area out by returning null for it.
	 */
	private IOZRepositoryAuthGroupCategory authGroupCategory = null;

	private IOZRepositoryAuthGroupItem authGroupItem = null;

	private IOZRepositoryAuthUserCategory authUserCategory = null;

	private IOZRepositoryAuthUserItem authUserItem = null;

	private IOZRepositoryCategory category = null;

	private IOZRepositoryItem item = null;

	private IOZRepositoryItemHistory itemHistory = null;

	private IOZRepositoryGroup group = null;

	private IOZRepositoryUser user = null;

	private IOZRepositoryMultiLoginUser multiLoginUser = null;

	/*****************
	 * Repository Properties
	 *****************/
	public static String ROOT_PATH = "";

	/**
	 * Live configuration: set by init, swapped by setRepositoryProperties and normalized in place
	 * by getRepositoryProperties; saveRepositoryProperty writes its keys to the properties file.
	 */
	private SortProperties props;

	public static final OZLog cat = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".RepositoryAdapter");

	public static int SERVER_START_TIME = 0;

	/**
	 * Rollback target for saveRepositoryProperty; it stays null until setRepositoryProperties has
	 * been called at least once.
	 */
	private SortProperties old_props;

	/**
	 * These public settings are written by the setters below without any range or consistency
	 * check, so for example a minimum password length above the maximum is accepted as given.
	 */
	public boolean enable_login_when_user_create = true;

	public boolean with_G = true;

	public boolean with_GIPG = true;

	public boolean with_C = true;

	public boolean with_CIPC = true;

	public int min_passwd_length = 4;

	public int max_passwd_length = 16;

	private static final String OBJ_STREAM_EXT = ".obj_stream";

	/**
	 * Cached object streams live at the item ID plus this suffix joined under _temp, so item
	 * /a/b.odi is cached as a/b.odi.obj_stream.zip in the temp directory; distribution zips name
	 * ODI entries with the same suffix.
	 */
	private static final String OBJ_STREAM_ZIP_EXT = OBJ_STREAM_EXT + ".zip";

	/**
	 * Suffix of the compressed cache files built for non-ODI items read with compression;
	 * findAllItem also leaves out items whose names end in CZO.
	 */
	private static final String COMPRESS_EXT = ".czo";

	/**
	 * Items whose IDs already end in this suffix skip compression in determineRebuild and are
	 * returned as stored.
	 */
	private static final String ZIP_EXT = ".zip";

	/**
	 * Static cache root shared by all instances; init and setTempDirectory set it, and every
	 * object-stream and .czo path is joined under it.
	 */
	private static String _temp;

	/**
	 * Both flags are parsed by init through StringUtil.parseBoolean and only exposed through the
	 * static getters below.
	 */
	private static boolean _allowHttpGet;

	private static boolean _checkHttpSession;

	/**
	 * Replaces the shared cache root for every instance; a later init overwrites it again from the
	 * properties.
	 */
	public static void setTempDirectory(String aTempDir) {
	    _temp = aTempDir;
	}

	public static String getTempDirectory() {
	    return _temp;
	}

	public static boolean isAllowedAccessByHttpGet() {
	    return _allowHttpGet;
	}

	public static boolean checkHttpSession() {
	    return _checkHttpSession;
	}

	public void setPermInheritRule(boolean g, boolean gipg, boolean c,
			boolean cipc) {
		with_G = g;

		with_GIPG = gipg;

		with_C = c;

		with_CIPC = cipc;
	}

	public void setLoginEnableWhenCreateUser(boolean flg) {
		enable_login_when_user_create = flg;
	}

	public void setMinimumPasswordLength(int min) {
		min_passwd_length = min;
	}

	/**
	 * OZ RepositoryManager init
	 * 
	 * @param sp
	 * @throws OZRepositoryException
	 */
	public void init(SortProperties sp) throws OZRepositoryException {
		cat.debug("Repository Manager init...");
		props = sp;
		// REPOSITORY_CLASS may override the default class for NONE, RDB and BUILTIN; for USER it
		// is the only source, so a missing value reaches the null check below and makes init fail.
		String className = props.getProperty("REPOSITORY_CLASS");

		repositoryType = props.getProperty("REPOSITORY_TYPE");
		// Default Repository
		if (OZNONE_TYPE.equalsIgnoreCase(repositoryType)) {
			if (className == null || "".equals(className)) {
				className = DEFAULT_NONE_CLASS;
			}
		} else if (OZRDB_TYPE.equalsIgnoreCase(repositoryType)) {
			if (className == null || "".equals(className)) {
				className = DEFAULT_RDB_CLASS;
			}
		} else if (OZBUILTIN_TYPE.equalsIgnoreCase(repositoryType)) {
			if (className == null || "".equals(className)) {
				className = DEFAULT_RDB_CLASS;
			}
		} else if (OZUSER_TYPE.equalsIgnoreCase(repositoryType)) {
			// USER: REPOSITORY_CLASS is used as given
		} else {
			throw new OZRepositoryException("Repository type is unsupported :"
					+ repositoryType);
		}
		// Loading is by reflection, so the class needs a public no-argument constructor and must
		// implement IOZRepository; any failure in lookup, instantiation or the cast is logged and
		// rethrown as OZRepositoryException carrying the cause message.
		if (className != null && !"".equals(className)) {
			try {
				repository = (IOZRepository) Class.forName(className)
						.newInstance();

			} catch (Exception e) {
				cat.error("OZ Repository class loading error : "
						+ e.getMessage(), e);
				throw new OZRepositoryException(
						"OZ Repository class loading error : " + e.getMessage());
			}
			// The temp directory and HTTP flags are refreshed only after the class loads, so a
			// failed init leaves the previous static values in place.
			_temp = PathProperties.getInstance().replaceOZHOME(
					props.getProperty("REPOSITORY_TEMP_DIRECTORY",
							DEFAULT_REPOSITORY_TEMP_DIRECTORY));

			_allowHttpGet = StringUtil.parseBoolean(props.getProperty("REPOSITORY_ACCESS_BY_HTTP_GET"));
			_checkHttpSession = StringUtil.parseBoolean(props.getProperty("REPOSITORY_HTTP_GET_CHECK_SESSION"));
		} else {
			cat.error("OZ Repository class name is null.");
			throw new OZRepositoryException("oz repository class name is null.");
		}
	}

	/**
	 * Must run after init: without a loaded adapter it throws, otherwise it copies every
	 * sub-adapter reference for the getters. ROOT_PATH is taken only from the local and RDB
	 * adapter types; a USER class leaves ROOT_PATH as it was, and encryptFile and decryptFile
	 * prepend that value to item IDs when writing files.
	 */
	public void setClassName() throws OZRepositoryException {
		if(repository==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		authGroupCategory = repository.getRepositoryAuthGroupCategory();
		authGroupItem = repository.getRepositoryAuthGroupItem();
		authUserCategory = repository.getRepositoryAuthUserCategory();
		authUserItem = repository.getRepositoryAuthUserItem();
		category = repository.getRepositoryCategory();
		item = repository.getRepositoryItem();
		itemHistory = repository.getRepositoryItemHistory();
		group = repository.getRepositoryGroup();
		user = repository.getRepositoryUser();
		multiLoginUser = repository.getRepositoryMultiLoginUser();

		if (repository instanceof OZLocalRepositoryAdapter) {
			OZLocalRepositoryAdapter adapter = (OZLocalRepositoryAdapter) repository;
			ROOT_PATH = adapter.ROOT_PATH;
		} else if (repository instanceof OZRDBRepositoryAdapter) {
			OZRDBRepositoryAdapter adapter = (OZRDBRepositoryAdapter) repository;
			ROOT_PATH = adapter.ROOT_PATH;
		}
	}

	/*****************
	 * OZ RepositoryAdapter
	 *****************/
	public IOZRepository getOZRepository() throws OZRepositoryException {
		// Every getter throws rather than returning null, so callers can use the result without
		// their own null check; the error code is the same for all of them.
		if(repository==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return repository;
	}

	/*****************
	 * OZ RepositoryAuthGroup Category Adapter
	 *****************/
	public IOZRepositoryAuthGroupCategory getOZRepositoryAuthGroupCategory()
			throws OZRepositoryException {
		if(authGroupCategory==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return authGroupCategory;
	}

	/*****************
	 * OZ RepositoryAuthGroup Item Adapter
	 *****************/
	public IOZRepositoryAuthGroupItem getOZRepositoryAuthGroupItem()
			throws OZRepositoryException {
		if(authGroupItem==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return authGroupItem;
	}

	/*****************
	 * OZ RepositoryAuthUser Category Adapter
	 *****************/
	public IOZRepositoryAuthUserCategory getOZRepositoryAuthUserCategory()
			throws OZRepositoryException {
		if(authUserCategory==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return authUserCategory;
	}

	/*****************
	 * OZ RepositoryUserAuth Item Adapter
	 *****************/
	public IOZRepositoryAuthUserItem getOZRepositoryAuthUserItem()
			throws OZRepositoryException {
		if(authUserItem==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return authUserItem;
	}

	/*****************
	 * OZ Repository Category Adapter
	 *****************/
	public IOZRepositoryCategory getOZRepositoryCategory()
			throws OZRepositoryException {
		if(category==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return category;
	}

	/*****************
	 * OZ Repository Item Adapter
	 *****************/
	public IOZRepositoryItem getOZRepositoryItem() throws OZRepositoryException {
		if(item == null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return item;
	}

	/*****************
	 * OZ RepositoryItemHistory Adapter
	 *****************/
	public IOZRepositoryItemHistory getOZRepositoryItemHistory()
			throws OZRepositoryException {
		if(itemHistory==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return itemHistory;
	}

	/*****************
	 * OZ RepositoryGroup Adapter
	 *****************/
	public IOZRepositoryGroup getOZRepositoryGroup()
			throws OZRepositoryException {
		if(group==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return group;
	}

	/*****************
	 * OZ RepositoryUser Adapter
	 *****************/
	public IOZRepositoryUser getOZRepositoryUser() throws OZRepositoryException {
		if(user==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return user;
	}
	
	/*****************
	 * OZ RepositoryMultiLoginUser Adapter
	 *****************/
	public IOZRepositoryMultiLoginUser getOZRepositoryMultiLoginUser() throws OZRepositoryException{
		if(multiLoginUser==null){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		return multiLoginUser;
	}

	/*****************
	 * Repository DMD support method
	 *****************/
	public String[] createItems(Object session, String[] itemNames,
			String[] descriptions, String[] categoryIDs, InputStream[] inputStreams,
			String comment, int[] errorcode, String[] errormsg)
			throws OZRepositoryException {
		// Prefers the category sub-adapter, which receives the categoryIDs; only when it is absent
		// does creation fall back to the item sub-adapter, where categoryIDs is not passed on.
		// errorcode and errormsg are handed through as per-item output arrays.
		if(null != category){
			return category.createItemInCategory(session, itemNames,
					descriptions, categoryIDs, inputStreams, comment, errorcode,
					errormsg);
		}else if(null != item){
			return item.createItem(session, itemNames,
					descriptions, inputStreams, comment, errorcode,
					errormsg);
		}
		throw new OZRepositoryException("There's no implementation for item creation. ");
	}

	public InputStream getItem(Object session, String itemID)
			throws OZRepositoryException {
		return getItem(session, itemID, 0);
	}
	
	/**
	 * time 0 asks for current content; a nonzero time is only passed on when the item adapter is
	 * an ItemAdapter, while any other adapter gets the plain getItems call and time has no effect.
	 */
	public InputStream getItem(Object session, String itemID, long time)
			throws OZRepositoryException {
		// The ID is normalized before lookup and appears in that form in the error message and the
		// log.
		itemID = FilePathUtil.normalizePath(itemID);
		InputStream[] res = null;
		int[] ei = new int[1];
		String[] em = new String[1];
		
		if (item instanceof ItemAdapter) {
			res = ((ItemAdapter) item).getItemStreamsByVersion(session,
					new String[]{itemID}, ei, em, time);
		} else {
			res = item.getItems(session, new String[]{itemID}, 
					ei, em);
		}
	
		// A null stream is the failure signal: the one-element ei and em arrays carry the
		// adapter's error code and message, and the code becomes the exception's error code.
		if (null == res[0]) {
			String msg = "Failed to get item : [" + itemID + "] "
					+ em[0];

			// get error message; delete version information if there is server
			// version
			int index = em[0].indexOf("//");
			// A message may carry a prefix ending in "//"; only the text after it is logged, so
			// "x//not found" logs "Failed to get item : [id] not found", while the thrown
			// exception keeps the whole message. A message starting with "//" (index 0) is logged
			// unchanged.
			if (index > 0) {
				String version = em[0].substring(0, index);
				cat.error("Failed to get item : [" + itemID
						+ "] " + em[0].substring(index + 2));
			} else {
				cat.error(em[0]);
			}
			throw new OZRepositoryException(ei[0], msg);
		} else {
			return res[0];
		}
	}

	/**
	 * One adapter call per ID, results kept in input order; the first lookup that throws ends the
	 * loop and the earlier results are dropped.
	 */
	public IOZItemInfo[] getItemInfos(Object session, String[] itemID)
			throws OZRepositoryException {
		IOZItemInfo[] iii = new IOZItemInfo[itemID.length];
		for (int i = 0; i < itemID.length; i++) {
			iii[i] = item.getItemInfo(session, itemID[i]);
		}
		return iii;
	}

	/**
	 * Current-content form of getItems, delegating with time 0.
	 */
	public InputStream[] getItems(Object session, String itemID[],
			boolean compress[], boolean isOdi[], long timestamps[],
			int errorIndex[], String errorMessage[])
			throws OZRepositoryException {
		return getItems(session, itemID, compress, isOdi, timestamps, errorIndex,
				errorMessage, 0);
	}

	public InputStream[] getItems(Object session, String itemID[],
			boolean compress[], boolean isOdi[], long timestamps[],
			int errorIndex[], String errorMessage[], long time)
			throws OZRepositoryException {
		// A null timestamps array is treated as all zeros, meaning the caller holds no copy;
		// otherwise each entry is the timestamp of the copy the caller already has, and the array
		// is updated in place for the reply.
		if (null == timestamps) {
			timestamps = new long[itemID.length];
		}
			
	    // Historical reads need the history sub-adapter, so any positive time is refused up front
	    // when it is missing.
	    if (itemHistory == null && time > 0) {
            throw new OZRepositoryException(10611001, "Not supported.");
        }
	    
		int cnt = itemID.length;
		// temp keeps the caller's original timestamps because determineRebuild and the adapter
		// call overwrite timestamps; getObjStream and getCompressedItem compare cache files
		// against these originals to decide whether the caller's copy is still current.
		long temp[] = new long[timestamps.length];
		System.arraycopy(timestamps, 0, temp, 0, timestamps.length);
		IOZItemInfo itemInfos[] = new IOZItemInfo[cnt];

		InputStream[] res = null;

		// Runs before the adapter read so that timestamps already holds 0 for every item whose
		// cache must be rebuilt, and so itemInfos is filled for the ODI and compressed items that
		// the loop below needs.
		determineRebuild(session, itemID, compress, isOdi, timestamps,
				itemInfos, time);
		
		if (item instanceof ItemAdapter) {
			res = ((ItemAdapter) item).getItemStreams(session, itemID,
					isOdi, timestamps, errorIndex, errorMessage, time);
		} else {
			res = item.getItems(session, itemID, isOdi, timestamps, errorIndex,
					errorMessage);
		}

		// Items with an error message are left as the adapter returned them. ODI items are
		// replaced by their object-stream zip (unzipped when compress is false) and other
		// compressed items by their .czo file; compress was already cleared for .zip items in
		// determineRebuild, so those pass through unchanged.
		for (int i = 0; i < cnt; i++) {
		    if (errorMessage[i] != null) {
		        continue;
		    }

		    if (isOdi[i]) {
				res[i] = getObjStream(session, itemInfos, compress[i], res[i],
						temp, timestamps, i, false);
			} else if (compress[i]) {
				res[i] = getCompressedItem(itemInfos, res[i], temp, timestamps, i);
			}
		}
		return res;
	}
	
	// judge whether or not create the buffer for object stream
	private void determineRebuild(Object session, String itemID[],
			boolean compress[], boolean isOdi[], long timestamps[],
			IOZItemInfo itemInfos[], long time) throws OZRepositoryException {
		int cnt = itemID.length;
		long objStreamTimestamp;
		for (int i = 0; i < cnt; i++) {

		    // For ODI items the cache path is built from the info's item ID, not the requested
		    // string. On a bare stand-alone server or for a historical read the cache file is
		    // deleted first, so the missing-file branch zeroes the timestamp and a rebuild
		    // follows.
		    if (isOdi[i]) { // Odi or Obj_stream file
                itemInfos[i] = item.getItemInfo(session, itemID[i]);
                if (time > 0 && itemHistory instanceof ItemHistoryAdapter) {
                    ((ItemHistoryAdapter) itemHistory).updateItem(session, itemID[i], itemInfos[i], time);
                }

                String objStreamPath = PathUtils.join(_temp, itemInfos[i]
                        .getItemID()
                        + OBJ_STREAM_ZIP_EXT);
                if (itemInfos[i] != null){
                    cat.debug("obj stream itemID : "+itemInfos[i].getItemID());
                }
                
                if (OZServer.isBareStandAlone || time > 0) {
                    new File(objStreamPath).delete();
                }
                if (!new File(objStreamPath).exists()) {
                    timestamps[i] = 0L;
                    
                } else {
                    objStreamTimestamp = new File(objStreamPath).lastModified();
                    boolean needRebuild = false;
                    // The cache is reused only when its modification time equals the item's update
                    // time exactly and the read is not historical; any difference, even a
                    // millisecond, sets needRebuild.
                    if (itemInfos[i].getUpdateTime() == objStreamTimestamp && time <= 0) {
                        // inspect obj stream file whether or
                        // not include odi file.
                        // if its	included file was modified,
                        // rebuild that obj stream file.
                        String[] ii = getIncludedInfo(itemInfos[i].getItemID());
                        if (null == ii) {
                            ii = getIncludeInfoFromObjstream(itemInfos[i]
                                    .getItemID(), ZipUtil.decompressFile(objStreamPath));
                            putIncludedInfo(itemInfos[i].getItemID(), ii);
                        }

                        // An included ODI whose own cache file is missing or older than its item
                        // is rebuilt by a recursive getItems call with both flags set and
                        // timestamp 0, and the parent's cache file is deleted. Example: A.odi
                        // includes B.odi and B changed, so B's zip is rewritten and A's zip is
                        // removed, making A rebuild in this same request.
                        for (int j = 0; j < ii.length; j++) {
                            IOZItemInfo iii = item.getItemInfo(session, ii[j]);

                            String s = PathUtils.join(_temp, iii.getItemID()
                                    + OBJ_STREAM_ZIP_EXT);
                            File ff = new File(s);
                            boolean rebuild = false;
                            if (ff.exists()) {
                                long tmpL = ff.lastModified();
                                if ((iii.getUpdateTime() != tmpL) ||
                                    time > 0) {
                                    cat.debug("Included odi was modified; " + ii[j]);
                                    rebuild = true;
                                }
                            } else {
                                rebuild = true;
                            }

                            if (rebuild) {
                                int refErrorIndex[] = new int[1];
                                String refErrorMessage[] = new String[1];

                                getItems(session, new String[] {ii[j]},
                                        new boolean[] { true },
                                        new boolean[] { true },
                                        new long[] { 0L }, refErrorIndex,
                                        refErrorMessage, time);
                                needRebuild = true;
                                File ff1 = new File(objStreamPath);
                                if (ff1.exists()) {
                                    ff1.delete();
                                }
                            }

                        }
                    } else {
                        needRebuild = true;
                    }

                    if (needRebuild) {
                        timestamps[i] = 0L;
                    } else if (timestamps[i] == 0L) {
                        // A zero caller timestamp is replaced by the cache time cut to whole
                        // seconds, so 12345 becomes 12000; a nonzero caller value is kept so the
                        // later comparison can detect an unchanged copy.
                        timestamps[i] = (objStreamTimestamp / 1000) * 1000;
                    }
                    
                    if (needRebuild == false && cat.isDebugEnabled()) {  
                        cat.debug("Cached obj stream is valid; " + itemInfos[i].getItemID());
                    }
                }

			} else if (compress[i]) { // Compressed file (.czo)
			    // Clearing compress here also keeps the post-processing loop in getItems from
			    // wrapping these items a second time.
			    if (itemID[i].endsWith(ZIP_EXT)) {
			        // .zip items are sent as they are
			        compress[i] = false;
			        
				} else {
				    // When the info lookup throws, only the timestamp is zeroed and the cache
				    // checks for this item are skipped; itemInfos[i] then stays null.
				    try {
                        itemInfos[i] = item.getItemInfo(session, itemID[i]);
                        if (time > 0 && itemHistory instanceof ItemHistoryAdapter) {
                            ((ItemHistoryAdapter) itemHistory).updateItem(session, itemID[i], itemInfos[i], time);
                        }
                        
                    } catch (Exception anyEx) {
                        timestamps[i] = 0L;
                        
                        continue;
                    }
                    
                    if (itemInfos[i] != null){
                        cat.debug("compress itemID : "+itemInfos[i].getItemID());
                    }
                    
                    String compressPath = PathUtils.join(_temp, itemInfos[i]
                            .getItemID()
                            + COMPRESS_EXT);
                    File compressFile = new File(compressPath);
                    
					// Normal servers reuse the .czo file only when its time equals the item's
					// update time; bare stand-alone servers and historical reads delete it so it
					// is regenerated from fresh content.
					if (!OZServer.isBareStandAlone && time <= 0) {
						if (compressFile.exists()) {
							objStreamTimestamp = compressFile.lastModified();
							if (itemInfos[i].getUpdateTime() != objStreamTimestamp) {
								timestamps[i] = 0L;
							} else if (timestamps[i] == 0L) {
								timestamps[i] = (objStreamTimestamp / 1000) * 1000;
							}
						} else {
							timestamps[i] = 0L;
						}
					} else {
						if (compressFile.exists()) {
							compressFile.delete();
						}
						timestamps[i] = 0L;
					}
				}
			}
		}
	}

	private InputStream getCompressedObjStream(Object session,
			IOZItemInfo ii, InputStream inputStream, boolean isOdi)
			throws OZRepositoryException {
		// Single-item wrapper with compression on and zero fixtimes, so the cache-hit branch of
		// getObjStream, which needs a nonzero original time, never applies and a stream or an
		// exception is always the outcome; the boolean is forwarded as createObjstream's useOdi
		// flag.
		return getObjStream(session, new IOZItemInfo[] { ii }, true,
				inputStream, new long[] { 0 }, new long[] { 0 }, 0, isOdi);
	}

	// Compress object stream file.(.odi )
	private InputStream getObjStream(Object session, IOZItemInfo itemInfos[],
			boolean compress, InputStream inputStream, long fixtimes[],
			long timestamps[], int index, boolean isOdi)
			throws OZRepositoryException {
		
		// check objstream file was existed, when server was restarted.
		String rrr = PathUtils.join(_temp, itemInfos[index].getItemID()
				+ OBJ_STREAM_ZIP_EXT);

		// Without fresh content the existing cache file is used as is. With content, the cache is
		// rewritten when missing, when its time differs from the item's update time, or always on
		// a bare stand-alone server, and the content stream is closed after the rebuild attempt.
		if (null != inputStream) {
			boolean recreate = false;
			File f12 = new File(rrr);
			if (f12.exists()) {
				long lm = f12.lastModified();
				if ((lm != itemInfos[index].getUpdateTime())
						|| OZServer.isBareStandAlone) {
					recreate = true;
				}
			} else {
				recreate = true;
			}
			if (recreate) {
				cat.debug("Rebuilding obj stream; " + 
						itemInfos[index].getItemID());
				try {
					// The object stream is built fully in memory, then written as a single-entry
					// zip whose entry is the item name plus the obj-stream suffix; parent
					// directories are created first.
					InputStream tii = new ByteArrayInputStream(
							createObjstream(session, inputStream,
									itemInfos[index].getItemID(), isOdi));
					try {
						new File(PathUtils.getParent(rrr)).mkdirs();
						
						// write obj_stream zip file
						ZipUtil.writeZipFile(tii, rrr, itemInfos[index]
		                           .getItemName()+OBJ_STREAM_ZIP_EXT, true, itemInfos[index]
								.getUpdateTime());

					} catch (Exception e) {
						if (OZServer.isBareStandAlone) {
							// bare stand-alone server: serve the stream without the cache file
							if (compress) {
								return ZipUtil.compressStream(tii,
										itemInfos[index].getItemName()+OBJ_STREAM_ZIP_EXT);
							} else {
								return tii;
							}
						}
						// Outside bare stand-alone mode a write failure is rethrown, and the outer
						// catch wraps it with the item ID.
						throw e;
					}
					cat.debug("New objstream file was created");
				} catch (Exception e) {
					String msg = "Fail to create obj stream: "
							+ itemInfos[index].getItemID();
					cat.error(msg, e);
					throw new OZRepositoryException(msg + " "
							+ e.getMessage());
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}

		// Cache-hit test: the file time must equal the caller's original value and that value must
		// be nonzero, in which case the timestamp is reset to 0 and null is returned. Otherwise
		// the timestamp carries the file time back, and the zip is streamed as stored when
		// compress is true or unzipped on the fly when false.
		long tmpL_c = RepositoryPathUtil.getFileTimestamp(new File(rrr));
		if ((tmpL_c == fixtimes[index]) && (0 != fixtimes[index])) {// use cached file
			timestamps[index] = 0L;
			cat.debug("Cached objstream file is valid; " + 
					itemInfos[index].getItemID());
			return (null);
		} else {
			timestamps[index] = tmpL_c;
			try {
				if (compress) {
					return (new BufferedInputStream(new FileInputStream(rrr)));
				} else {
					return (new BufferedInputStream(ZipUtil
							.decompressStream(new FileInputStream(rrr))));
				}
			} catch (Exception e) {
				cat.error(e.getMessage(), e);
				throw new OZRepositoryException(e.getMessage());
			}
		}
	}

	// file compress.(.czo)
	private InputStream getCompressedItem(IOZItemInfo itemInfos[],
			InputStream inputStream, long fixtimes[], long timestamps[],
			int index) {
		String tempFilePath = PathUtils.join(_temp, itemInfos[index]
				.getItemID()
				+ COMPRESS_EXT);
		// With content, the .czo file is rewritten only when missing or when its time differs from
		// the item's update time, otherwise the content is just closed; the cache file is then
		// served with its timestamp, so this branch never returns the cache-hit null. Any failure
		// is logged and yields null instead of throwing.
		if (null != inputStream) {
			try {
				File f12 = new File(tempFilePath);
				if (f12.exists()) {

					long lm = f12.lastModified();

					if (lm != itemInfos[index].getUpdateTime()) {
						cat.debug("Rebuilding obj stream; " + itemInfos[index].getItemID());
						ZipUtil.writeZipFile(inputStream, tempFilePath,
								itemInfos[index].getItemName(), true,
								itemInfos[index].getUpdateTime());
					} else {
						if (inputStream != null) {
							inputStream.close();
						}
					}
				} else {

					cat.debug("Rebuilding obj stream; " + itemInfos[index].getItemID());
					ZipUtil.writeZipFile(inputStream, tempFilePath,
							itemInfos[index].getItemName(), true,
							itemInfos[index].getUpdateTime());
				}
				timestamps[index] = RepositoryPathUtil.getFileTimestamp(new File(
						tempFilePath));

				return (new BufferedInputStream(new FileInputStream(
						tempFilePath)));
			} catch (Exception e) {
				cat.error(e.getMessage(), e);
				return null;
			}// other error.

		} else {

			// Without content the cache file alone decides: an equal, nonzero original timestamp
			// gives null with timestamp 0, otherwise the file is streamed with its time. If
			// getFileTimestamp throws, the path is logged and null is returned.
			long tmpL_c;
			try {
				tmpL_c = RepositoryPathUtil.getFileTimestamp(new File(tempFilePath));
			} catch (OZRepositoryException e) {
				String msg = e.getMessage() + ":" + tempFilePath;
				cat.error(msg, e);

				return null;
			}
			if ((tmpL_c == fixtimes[index]) && (0 != fixtimes[index])) {
				timestamps[index] = 0L;
				cat.debug("Cached item file is valid; " + 
						itemInfos[index].getItemID());
				return (null);
			} else {
				try {
					timestamps[index] = tmpL_c;
					return (new BufferedInputStream(new FileInputStream(
							tempFilePath)));
				} catch (Exception e) {
					cat.error(e.getMessage(), e);
					return null;
				}
			}
		}
	}

	/**
	 * IncludedOdi infomation The purpose of this procedure is to make integrity
	 * of the information between source object stream and included ODIs.
	 */
	private Hashtable m_includedInfo = new Hashtable();
	
	/**
	 * Null or empty lists are not stored, so an ODI without includes is looked up again from its
	 * stream on every reuse check; entries are only ever added or replaced, and the Hashtable
	 * synchronizes each call for concurrent requests.
	 */
	protected void putIncludedInfo(String itemID, String[] ii) {
		if (ii == null || ii.length == 0) {
			return;
		}
		m_includedInfo.put(itemID, ii);
	}

	protected String[] getIncludedInfo(String itemID) {
		if (m_includedInfo.containsKey(itemID)) {
			return (String[]) m_includedInfo.get(itemID);
		}
		return (null);
	}

	protected final String[] getIncludeInfoFromObjstream(String itemID,
			InputStream autoClose) throws OZRepositoryException {
		// Reads the layout written by createObjstream up to and including the include fields,
		// discarding the values in front of them; a change in the field order of createObjstream
		// must be mirrored here, or the include records are read from the wrong offsets.
		String[] urls = null;
		try {
			OZDataInputStream oin = new OZDataInputStream(autoClose);
			OZAttributeList attrs = new OZAttributeList();

			// Extract ODC Module
			boolean compress = oin.readBoolean();
			int moduleClassId = oin.readInt();
			attrs.read(oin);

			// Skip parameter fields
			int fieldCount = oin.readInt();

			for (int i = 0; i < fieldCount; i++) {
				int componentClassID = oin.readInt();
				attrs.read(oin);
			}

			// Load include set
			int p = oin.readInt();
			attrs.read(oin);

			// Load include fields
			int count = oin.readInt();
			OZAttributeList include_field_odt_attrs[] = new OZAttributeList[count];
			OZIncludeField fs[] = new OZIncludeField[count];
			urls = new String[count];
			for (int j = 0; j < count; j++) {
				include_field_odt_attrs[j] = new OZAttributeList();

				p = oin.readInt();

				include_field_odt_attrs[j].read(oin);
				fs[j] = new OZIncludeField();
				fs[j].setAttr(include_field_odt_attrs[j]);
				urls[j] = fs[j].getOZURL();
				// The first six characters of each OZURL are dropped and a leading slash is added
				// if missing, so "abcdefcat/b.odi" yields "/cat/b.odi", the form of an item ID
				// that determineRebuild can look up.
				urls[j] = urls[j].substring(6);
				if (!urls[j].startsWith("/")) {
					urls[j] = "/" + urls[j];
				}
			}

			oin.close();
			autoClose.close();

			putIncludedInfo(itemID, urls);
			if (urls != null && urls.length > 0) {
				cat.debug("Include ODI information has inserted [" + itemID + "="
						+ makeString(urls)
						+ "]"
						+ " through obj_stream file");
			}

		} catch (Exception e) {
			String msg = "Failed to get ODI object stream; " + e.getMessage();
			throw new OZRepositoryException(msg);
		}

		return (urls);
	}
	
	
	public byte[] createObjstream(Object session, InputStream is, String sourceItemID,
			boolean useOdi) throws OZRepositoryException {
		// Parses the module with the session's loader and then writes, in order: a true flag, the
		// module class id, the parameter-set attributes and fields, the include-set class id, its
		// attributes and include fields, each non-parameter data store with its data sets, the
		// module attributes and a closing false flag. getIncludeInfoFromObjstream reads the front
		// part of this layout.
		try {
			DataModuleLoader lf = DataModuleLoaderFactory
					.getLoader(session);
			OZDataModule odm = lf.getDataModule(is, true);

			ByteArrayOutputStream memoryOutputStream = new MemoryOutputStream();
			OZDataOutputStream oot = new OZDataOutputStream(
					memoryOutputStream);

			//compressed flag
			oot.writeBoolean(true);
			
			//odm class id
			oot.writeInt(400);
			// parameter set attribute
			attributeWrite(oot, odm.getParameterSet().getAttr());

			// odmParameter
			writeFields(oot, odm.getParameterSet());

			//OZIncludeSet class id
			oot.writeInt(208);

			//OZIncludeSet attribute
			OZIncludeSet odmIncludeSet = odm.getIncludeSet();
			if(odmIncludeSet != null) {
			    attributeWrite(oot, odmIncludeSet.getAttr());
			} else {
			    // A module without an include set still writes a zero attribute count and, through
			    // writeIncludeFields, a zero field count, so the layout keeps the same sequence of
			    // fields.
			    attributeWrite(oot, null);
			}

			//odmIncludeFields
			writeIncludeFields(oot, odmIncludeSet, sourceItemID);
			
			
			// odmDataStores , DataStore but not Parameters
			Vector odmDataStores = odm.getDataStores();
			Vector odmDataSets = odm.getDataSets();

			// The written count is one less than the number of stores, and the loop skips
			// parameter stores, so the two agree when the module holds exactly one
			// OZParameterStore; for example, three stores including one parameter store write a
			// count of 2 followed by two store records.
			oot.writeInt(odmDataStores.size() - 1);
			for (int z1 = 0; z1 < odmDataStores.size(); z1++) {
				OZComponent _ds = (OZDataStore) odmDataStores.elementAt(z1);
				if (_ds instanceof OZParameterStore)
					continue;// param was processed

				// Data sets are attached to a store by equal store names, in the module's data-set
				// order.
				ArrayList alst_tgt_def = new ArrayList();// data sets of this store
				for (int z2 = 0; z2 < odmDataSets.size(); z2++) {
					OZDataSet _sz2_tmp = (OZDataSet) odmDataSets.elementAt(z2);
					if (!(_ds.getName().equals(_sz2_tmp
							.getDataStore().getName())))
						continue;// relation
					else
						alst_tgt_def.add(_sz2_tmp);
				}

				//OZDataStore class id
				oot.writeInt(_ds.getODI_ClassID());
				// OZDataStore attribute
				attributeWrite(oot, _ds.getAttr());
				// OZDataStore include
				oot.writeInt(alst_tgt_def.size());
				for (int z3 = 0; z3 < alst_tgt_def.size(); z3++) {
					OZDataSet _sz3_tmp = (OZDataSet) alst_tgt_def.get(z3);

					//OZDataSet class id
					oot.writeInt(_sz3_tmp.getODI_ClassID());

					//OZDataSet attribute
					if ( _sz3_tmp instanceof OZRSDataSet ) {
						attributeWrite(oot, (( OZRSDataSet ) _sz3_tmp ).getAttr(useOdi));
					} else {
						attributeWrite(oot, _sz3_tmp.getAttr());
					}

					// Web-service stores write a -1 placeholder, the fields, then each DAC with
					// its class id, attributes and input fields; the cast requires every data set
					// under such a store to be an OZWSSet.
					if (_ds instanceof OZWSStore) {
						//OZDAC class id
						oot.writeInt(-1);

						writeFields(oot, _sz3_tmp);

						OZWSDAC[] _wsdac = ((OZWSSet) _sz3_tmp).getWSDAC();
						int dac_cnt = _wsdac.length;

						oot.writeInt(dac_cnt);
						for (int dac_i = 0; dac_i < dac_cnt; dac_i++) {
							oot.writeInt(_wsdac[dac_i].getODI_ClassID());
							attributeWrite(oot, _wsdac[dac_i].getAttr());

							OZWSInputField[] _wsfld_tmp = _wsdac[dac_i]
									.getInputField();
							int ifld_cnt = _wsfld_tmp.length;
							oot.writeInt(ifld_cnt);

							for (int ifld_i = 0; ifld_i < ifld_cnt; ifld_i++) {
								oot
										.writeInt(_wsfld_tmp[ifld_i]
												.getODI_ClassID());
								attributeWrite(oot, _wsfld_tmp[ifld_i]
										.getAttr());
							}
						}

					} else {
						writeFields(oot, _sz3_tmp);
					}

				}
				// A 0 after each store's data sets closes that store's record.
				oot.writeInt(0);// delimiter

			}

			// odm attribute
			attributeWrite(oot, odm.getAttr());

			oot.writeBoolean(false);
			oot.flush();

			byte[] m_objStream = memoryOutputStream.toByteArray();
			return m_objStream;
		} catch (OZCPException e) {
			throw new OZRepositoryException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			String msg = "create odi object stream error : " + e;
			cat.error(msg);
			throw new OZRepositoryException(msg);
		}
	}

	private void writeFields(OZDataOutputStream oot, OZDataSet dataset)
			throws Exception {
		
		// A null data set writes a single 0 count so the reader still finds a count at this
		// position.
		if(null == dataset){
		    oot.writeInt(0);
			return;
		}

		OZField fields[] = dataset.getDataFields();
		OZField calcFields[] = dataset.getCalcFields();

		int count = 0;

		// The count covers data and calculated fields together; data fields are tagged 301 and
		// calculated fields 303 before their attributes, so two data fields and one calculated
		// field write 3, 301, attributes, 301, attributes, 303, attributes.
		oot.writeInt((null == fields ? 0 : fields.length) + (null== calcFields? 0: calcFields.length));
		for (int j = 0; j < fields.length; j++) {
			oot.writeInt(301);
			attributeWrite(oot, fields[j].getAttr());
		}
		for (int j = 0; j < calcFields.length; j++) {
			oot.writeInt(303);
			attributeWrite(oot, calcFields[j].getAttr());
		}
		
	}
	
	private void writeIncludeFields(OZDataOutputStream oot, OZDataSet dataset, String sourceItemID)
			throws Exception {
		
		if(null == dataset){
		    oot.writeInt(0);
			return;
		}

		// The data set must be an OZIncludeSet. Each include field is written with tag 301 and its
		// attributes, and the URLs with their first six characters dropped are recorded as the
		// source item's includes, which lets determineRebuild check them without reading the
		// stream back.
		OZIncludeField fields[] = ((OZIncludeSet)dataset).getIncludeFields();

		int count = 0;

		oot.writeInt(null==fields? 0: fields.length);
		
		String[] tmpUrls = new String[ fields.length ];
		
		for (int j = 0; j < fields.length; j++) {
			tmpUrls[j] = fields[j].getOZURL();
			tmpUrls[j] = tmpUrls[j].substring(6);

			oot.writeInt(301);
			attributeWrite(oot, fields[j].getAttr());
		}
		
		if ( sourceItemID != null && tmpUrls.length > 0 ) {
			putIncludedInfo(sourceItemID, tmpUrls);
			cat.debug("Include ODI information has inserted ["+
					sourceItemID+"="+
					makeString(tmpUrls)+
					"]");
		}
		
	}

	private void attributeWrite(OZDataOutputStream oot, AttributeList attrs)
			throws Exception {
		// Writes a count followed by name and value string pairs; a null list writes count 0, the
		// same bytes as an empty list.
		if(null == attrs){
		    oot.writeInt(0);
		    return;
		}
		int attrsCount = attrs.getLength();
		oot.writeInt(attrsCount);
		for (int i = 0; i < attrsCount; i++) {
			String name = attrs.getName(i);
			String value = attrs.getValue(i);
			oot.writeString(name);
			oot.writeString(value);
		}
	}

	/**
	 * Comma-joins values for log lines, so {"/a","/b"} gives "/a,/b"; null gives null and an empty
	 * array gives "".
	 */
	private final String makeString(String[] args) {
		if (args == null) {
			return (null);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < args.length; i++) {
			if (i != 0) {
				sb.append(",");
			}
			sb.append(args[i]);
		}
		return (sb.toString());
	}

	/**
	 * upload zip item
	 * 
	 * @param uri
	 * @param in
	 * @return result of the extraction
	 */
	public boolean upLoadZipItem(Object session, String uri, InputStream in)
			throws OZRepositoryException {
		// Only the NONE type supports this: the zip is extracted under the adapter's ROOT_PATH
		// plus uri, going around the item and history sub-adapters. The cast requires the NONE
		// type to be backed by OZLocalRepositoryAdapter, as it is when REPOSITORY_CLASS is left at
		// the default.
		if (OZNONE_TYPE.equalsIgnoreCase(repositoryType)) {
			ZipExtractor ex = new ZipExtractor();
			OZLocalRepositoryAdapter ozAdapter = (OZLocalRepositoryAdapter) repository;
			uri = FilePathUtil.normalizePath(
					ozAdapter.ROOT_PATH + "/" + uri);
			try {
				return ex.unzip(uri, in);
			} catch (IOException ioe) {
				throw new OZRepositoryException(
						10603000,
						"IO Exception : " + ioe.getMessage());
			}
		} else {
			throw new OZRepositoryException(10611001, "Not supported.");
		}
	}

	private void findAllItem(Object session, String rootCategoryID,
			Hashtable categoryList, Hashtable itemList, boolean subCategory)
			throws OZRepositoryException {

		OZCategoryInfoListImpl qci = new OZCategoryInfoListImpl();
		// For "/" the root category itself is listed before its direct children; for any other
		// start category only its children are listed, so its own items are collected only from
		// the children onward.
		if(rootCategoryID.equals("/")){
			qci.addCategoryInfo(category.getCategoryInfo(session, rootCategoryID));
			IOZCategoryInfoList qciX = category
					.getCategoryListInCategory(session, rootCategoryID, false);
			for (int i = 0; i < qciX.getSize(); i++) {
				qci.addCategoryInfo(qciX.getCategoryInfo(i));
			}
		}else{
			IOZCategoryInfoList qciX = category
					.getCategoryListInCategory(session, rootCategoryID, false);
			for (int i = 0; i < qciX.getSize(); i++) {
				qci.addCategoryInfo(qciX.getCategoryInfo(i));
			}
		}
		
		IOZItemInfoList qi = null;
		for (int i = 0; i < qci.getSize(); i++) {
			// categoryList guards against visiting a category twice, but it is filled only when
			// subCategory is true; without it the items of each listed category are collected once
			// and no recursion happens.
			if (categoryList.get(qci.getCategoryInfo(i).getCategoryID()) == null) {
				qi = category
						.getItemListInCategory(session, qci
								.getCategoryInfo(i).getCategoryID());
				for (int j = 0; j < qi.getSize(); j++) {
					String itemName = qi.getItemInfo(j).getItemName()
							.toUpperCase();

					// compressed, executable, library and obj_stream items are not distributed
					if(itemName.endsWith("CZO")||
						itemName.endsWith("EXE")||
						itemName.endsWith("DLL")||
						itemName.endsWith("OCX")||
						itemName.endsWith("OBJ_STREAM.ZIP")){
						continue;
					}else{
						itemList.put(qi.getItemInfo(j).getItemID(), qi
							.getItemInfo(j));
					}

					// The ODI's update time is set to now on the info object stored in itemList;
					// the cast requires the adapter to return OZItemInfoImpl. Because a cache
					// file's time then differs from the update time, getObjStream rebuilds the
					// object stream from the fetched content.
					if (itemName.endsWith("ODI")) {
						((OZItemInfoImpl) itemList.get(qi.getItemInfo(j).getItemID())).setUpdateTime(System.currentTimeMillis());
					}
				}
				if (subCategory) {
					categoryList.put(qci.getCategoryInfo(i).getCategoryID(), qci
						.getCategoryInfo(i).getCategoryID());
					findAllItem(session, qci.getCategoryInfo(i).getCategoryID(),
						categoryList, itemList, subCategory);
				}
			}
		}
		
	}

	/*****************
	 * OZRepository hot deploy method
	 *****************/
	/**
	 * distribute repository for hot deploy
	 * 
	 * @return
	 */
	public InputStream distributeRepository(Object session, String itemIDs[])
			throws OZRepositoryException {

		// Only IDs accepted by RepositoryDataFileFilter are packed, and duplicate IDs collapse
		// into one Hashtable entry. Every accepted info gets now as its update time, which makes
		// getObjStream rebuild each ODI from fetched content rather than reuse its cache file.
		RepositoryDataFileFilter rdff = new RepositoryDataFileFilter();
		Hashtable itemList = new Hashtable();
		for (int j = 0; j < itemIDs.length; j++) {
			boolean include = rdff.accept(null, itemIDs[j]);
			if (!include) {
				continue;
			}

			itemList.put(itemIDs[j], getOZRepositoryItem().getItemInfo(session,
					itemIDs[j]));

			((OZItemInfoImpl) itemList.get(itemIDs[j])).setUpdateTime(System
					.currentTimeMillis());

		}

		return makeDistributableFile(session, itemList, true);
	}

	private InputStream makeDistributableFile(Object session,
			Hashtable itemList, boolean autoClose) throws OZRepositoryException {

		// Entry order follows the Hashtable's key order, not the request order; all items are
		// fetched in one adapter call, and an item whose stream comes back null is left out of the
		// zip.
		String itemID[] = (String[]) itemList.keySet().toArray(new String[0]);
		int errorIndex[] = new int[itemList.size()];
		String errorMessage[] = new String[itemList.size()];

		// An empty selection is refused before any fetch.
		if (itemID.length == 0) {
			throw new OZRepositoryException(
					10606031, "Not exist items");
		}
		InputStream[] in = item.getItems(session, itemID, errorIndex,
				errorMessage);

		ZipOutputStream zo = null;
		MemoryOutputStream mos = null;
		try {
			mos = new MemoryOutputStream();
			zo = new ZipOutputStream(mos);
			for (int i = 0; i < in.length; i++) {
				if (in[i] != null) {
					try {
						// ODI items are replaced by their freshly built object-stream zip and
						// stored under the ID plus the obj-stream suffix, and a leading slash is
						// dropped from every entry name, so /rep/a.odi becomes
						// rep/a.odi.obj_stream.zip; since compress is on, that entry's content is
						// itself a zip.
						if (itemID[i].toUpperCase().endsWith(".ODI")) {
							in[i] = getCompressedObjStream(session, (IOZItemInfo) itemList
									.get(itemID[i]), in[i], autoClose);
							if (itemID[i].startsWith("/")) {
								zo
										.putNextEntry(new ZipEntry(itemID[i]
												.substring(1)
												+ OBJ_STREAM_ZIP_EXT));
							} else {
								zo.putNextEntry(new ZipEntry(itemID[i]
										+ OBJ_STREAM_ZIP_EXT));
							}
						} else {
							if (itemID[i].startsWith("/")) {
								zo.putNextEntry(new ZipEntry(itemID[i]
										.substring(1)));
							} else {
								zo.putNextEntry(new ZipEntry(itemID[i]));
							}
						}
						byte[] buff = new byte[1024];
						int len;
						while ((len = in[i].read(buff)) > 0) {
							zo.write(buff, 0, len);
						}
					} catch (Exception e) {
						cat.error(e.getMessage(), e);
						throw new OZRepositoryException(
								10606031,
								"Fail to compress : " + e.getMessage());
					} finally {
						// inputStream close
						try {
							in[i].close();
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (Exception e) {
			throw new OZRepositoryException(
					10606031,
					"Fail to compress : " + e.getMessage());
		} finally {
			// inputStream close
			try {
				zo.closeEntry();
				zo.close();
				mos.close();
			} catch (Exception e) {
			}
		}
		// Only the first size() bytes of the memory buffer are exposed to the caller.
		return new ByteArrayInputStream( mos.getBuffer(), 0, mos.size( ) );
	}

	/**
	 * distribute repository for hot deploy
	 * 
	 * @param categoryID
	 * @return
	 */
	public InputStream distributeRepository(Object session, String categoryID,
			boolean subCategory) throws OZRepositoryException {

		Hashtable itemList = new Hashtable();
		Hashtable categoryList = new Hashtable();

		// findAllItem both gathers the items and stamps ODI infos with the current time, then
		// packing proceeds as in the item-list variant.
		findAllItem(session, categoryID, categoryList, itemList, subCategory);

		return makeDistributableFile(session, itemList, true);
	}

	public InputStream distributeGroupUser(Object session, String groupID,
			boolean isAdmin) throws OZRepositoryException, IOException {

		// The session's toString value serves as the user ID: it must be a repository admin, or an
		// admin of the group or of a parent group; a NONE repository is refused after that check.
		if(!(repository.getRepositoryUser().isCheckAdmin(session, session.toString())||isUserGroupAdmin(session,groupID,0))){
			throw new OZRepositoryException(10611001, "Not supported.");
		}
		
		if(getRepositoryType().equals(OZNONE_TYPE)){

			throw new OZRepositoryException(10611001, "Not supported.");
		}
		MemoryOutputStream os;
		MemoryOutputStream _os = os = new MemoryOutputStream();
		StringBuffer userInfosBuf = new StringBuffer( );
		// The group's own users are written first with isAdmin true, so an empty top group adds no
		// line; subgroups follow depth-first. An entirely empty result becomes a single CRLF so
		// the stream is never empty, and the text is encoded with the platform default charset.
		getUserInfoListInGroup(session, groupID, userInfosBuf, true);
		getSubGroupInfoList(session, groupID, userInfosBuf );
		if ( userInfosBuf.length( ) == 0 )
		    userInfosBuf.append( "\r\n" );

		_os.write( userInfosBuf.toString( ).getBytes( ) );
		_os.close( );
		return new ByteArrayInputStream( _os.getBuffer( ), 0, _os.size( ) );
	}
	
	// checks the group and its parent groups for group admin rights
	private boolean isUserGroupAdmin(Object session,String groupID,int i) throws OZRepositoryException{
		
		if( groupID.lastIndexOf("/") > 0){
			groupID = groupID.substring(0, groupID.length());
		}
		// The first call checks groupID itself; each recursive call strips the last segment before
		// checking, so /a/b is checked, then /a, then "", where recursion stops.
		if((i++) > 0){
			if(!groupID.equals("/")){
				groupID = groupID.substring(0, groupID.lastIndexOf("/"));
			}
		}
		
		boolean retVal = repository.getRepositoryGroup().isUserGroupAdmin(session, session.toString(), groupID);
		if((!retVal) && (!groupID.equals("")) && (!groupID.equals("/"))){
			retVal = isUserGroupAdmin( session, groupID, i );
		}
		return retVal;
	}

	public void getSubGroupInfoList(Object session, String groupID, StringBuffer userInfoBuffer)
			throws OZRepositoryException, IOException {
		// Depth-first: each subgroup's users are written before that subgroup's own subgroups,
		// with isAdmin false, so an empty subgroup still appears as a placeholder line.
		IOZGroupInfoList qg = getOZRepositoryGroup().getSubGroupInfoList(
				session, groupID);
		for (int i = 0; i < qg.getSize(); i++) {
			IOZGroupInfo gi = qg.getGroupInfo(i);
			getUserInfoListInGroup(session, gi.getGroupID(), userInfoBuffer, false);
			getSubGroupInfoList(session, gi.getGroupID(), userInfoBuffer );
		}

	}

	public void getUserInfoListInGroup(Object session, String groupID, StringBuffer userInfoBuffer, boolean isAdmin)
			throws OZRepositoryException, IOException {
		IOZUserInfoList qu = getOZRepositoryGroup().getUserInfoListInGroup(
				session, groupID);

		// Each exported line is the user ID, ",encripted_" plus the Base64 form of the password, a
		// comma, the description, then the group ID with slashes turned into commas, so user u1
		// with description D in /g/h gives "u1,encripted_<b64>,D,g,h". Admins and guest are left
		// out. An empty group with isAdmin false writes ",," plus its converted path, giving
		// ",,,g,h".
		if ( qu.getSize( ) != 0 || isAdmin )
		{
		    for (int i = 0; i < qu.getSize(); i++) {
				IOZUserInfo ui = qu.getUserInfo(i);
	            if ( !getOZRepositoryUser( ).isCheckAdmin(session, ui.getUserID( )) &&
	                    !ui.getUserID( ).equalsIgnoreCase("guest")) {
	                userInfoBuffer.append(ui.getUserID());
	                userInfoBuffer.append(",encripted_");
	                userInfoBuffer.append(Base64.encode(ui.getPassword()));
	                userInfoBuffer.append(",");
	                userInfoBuffer.append(ui.getDesc());
	                userInfoBuffer.append(ui.getGroupID().replace('/', ','));
	                userInfoBuffer.append("\r\n");
	            }
			}
		}
		else
		{
		    userInfoBuffer.append(",,");
		    userInfoBuffer.append(groupID.replace('/', ','));
            userInfoBuffer.append("\r\n");
		}
	}
	
	/**
     * save from GUI. 
     * @throws OZRepositoryException
     */
    public void saveRepositoryProperty() throws OZRepositoryException {
        cat.info("Start save properties...");

        boolean isCheckBefore = false;
        // For non-NONE repositories a guest-access change is vetted before writing. When guest
        // access is currently off and the new value is anything but "false", a successful guest
        // lookup restores old_props and throws 10610003 without writing, while a failed lookup
        // lets the save go on and marks the flag for update. When guest access is currently on, a
        // new value of "false" is marked for update.
        if (!repositoryType.equalsIgnoreCase("none")) {
            if (!OZRDBRepositoryAdapter.isRDBGuestAccess()) {
                boolean isCheckAfter = true;
                if ("false".equalsIgnoreCase(props
                        .getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS"))) {
                    isCheckAfter = false;
                }
                if (isCheckAfter) {
                    try {
                        IOZUserInfo info = user.getUserInfo("guest", "guest");
                        this.setRepositoryProperties(old_props); // reset!!!
                    } catch (Exception e) {
                        isCheckBefore = true;
                    }
                    if (isCheckBefore == false) {
                        throw new OZRepositoryException(10610003,
                                "Because the guest account already exists, "
                                        + "REPOSITORY_RDB_BUILTIN_GUEST_ACCESS does not change the property to false.");
                    }
                }
            } else {
                if ("false".equalsIgnoreCase(props
                        .getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS"))) {
                    isCheckBefore = true;
                }
            }
        }
        
        // The file is truncated and rewritten from props in propertyNames order between header and
        // trailer comment lines, so keys or comments in the file that props lacks are not kept;
        // failing to open it rolls props back to old_props.
        String propertyFile = PathProperties.getInstance()
                .getRepositoryConfiguerFileName();
        PrintWriter out = null;
        try {
            out = new PrintWriter(new OutputStreamWriter(
                    new BufferedOutputStream(new FileOutputStream(
                            propertyFile, false))));
        } catch (FileNotFoundException e) {
            this.setRepositoryProperties(old_props);// reset properties 
            throw new OZRepositoryException(10610001,
                    "Failed find the properties file; " + e.getMessage());
        }
        out.println("###");
        out.println("###    Repository Properties");
        out.println("###    Last Modified : " + new Date());
        out.println("###");
        out.println();
        Vector keys = props.propertyNames();
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            out.println(key + "=" + props.getProperty(key));
        }
        out.println();
        out.println("###    End.");
        out.flush();
        cat.info("End save properties.");

        out.close();

        // The static guest-access flag changes only after the write succeeded and only in the two
        // cases that set isCheckBefore; a key missing by then is first stored as "true".
        if (isCheckBefore) {
            if (props.getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS") == null) {
                props.setProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS",
                        "true");
            }
            if ("false".equalsIgnoreCase(props
                    .getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS"))) {
                OZRDBRepositoryAdapter.setRDBGuestAccess(false);
            } else {
                OZRDBRepositoryAdapter.setRDBGuestAccess(true);
            }
        }
    }
	
	/**
	 * Turns a wildcard pattern into a regex: * becomes .*, ? becomes ., and regex metacharacters
	 * are escaped with a backslash, so "a*.o?i" becomes "a.*\.o.i"; null stays null.
	 */
	private String convertToRegex(String s) {
		if (s == null) {
			return null;
		}
		int length = s.length();
		StringBuffer buff = new StringBuffer();
		char[] in = s.toCharArray();
		char c;
		for (int i = 0; i < length; i++) {
			c = in[i];
			if (c == '*') {
				buff.append(".*");
			} else if (c == '?') {
				buff.append(".");
			} else if ("+()^$.{}[]|\\".indexOf(c) != -1) {
				buff.append('\\');
				buff.append(c);
			} else {
				buff.append(in[i]);
			}
		}

		return buff.toString();
	}

    public ISearchResult[] searchItem(Object session, String userID, String categoryID,
			String checkOutUser, String startDate, String endDate, int option, String namePattern,
			String textPattern) throws OZRepositoryException {
		// Option bits select the criteria: 0x10 name, 0x20 description, 0x40 comment, 0x800 date
		// range, 0x100 checked out, 0x200 checked out by checkOutUser, 0x400 history, 0x80 one
		// result per item, 0x1000 sub-categories. Bit 0x2 set gives patternFlags 0 and clear gives
		// 1; 0x8 and 0x1 shape the patterns below.
		boolean byName = (option & 0x10) != 0;
		boolean byDate = (option & 0x800) != 0;
		boolean byDesc = (option & 0x20) != 0;
		boolean checkedOutByUser = (option & 0x200) != 0;
		boolean checkedOut = (option & 0x100) != 0;
		boolean withHistory = (option & 0x400) != 0;
		boolean byComment = (option & 0x40) != 0;
		boolean subCategory = (option & 0x1000) != 0;
		int patternFlags = (option & 2) != 0 ? 0 : 1;
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		boolean itemOnce = (option & 0x80) != 0;
		long startTime;
		long endTime;
		boolean historySearch;
		boolean hasItemCondition;
		try {
			// Dates are parsed as yyyy-MM-dd with the default time zone; 86399999 ms moves the end
			// to the last millisecond of that day, so equal start and end dates cover one full
			// day. An empty date gives 0, so with byDate set and no endDate only times at or
			// before 0 pass.
			startTime = StringUtil.isEmpty(startDate) ? 0L : format.parse(startDate).getTime();
			endTime = StringUtil.isEmpty(endDate) ? 0L : format.parse(endDate).getTime() + 86399999L;
			historySearch = withHistory && (byDate || byComment);
			hasItemCondition = checkedOut || checkedOutByUser || byName || byDesc;
		} catch (ParseException e) {
			throw new OZRepositoryException("Invalid request, date value doesn't have valid format. ");
		}
		// Without 0x8 both patterns go through convertToRegex; 0x1 then wraps them in word
		// boundaries, so the name "rep*" with 0x1 becomes "\brep.*\b".
		if ((option & 8) == 0) {
			namePattern = convertToRegex(namePattern);
			textPattern = convertToRegex(textPattern);
		}
		if ((option & 1) != 0) {
			namePattern = "\\b" + namePattern + "\\b";
			textPattern = "\\b" + textPattern + "\\b";
		}
		RegexFilter nameFilter = new RegexFilter(namePattern, patternFlags);
		// Comment search adds bit 2 to the text filter's flags; the same filter also matches
		// descriptions.
		RegexFilter textFilter = new RegexFilter(textPattern, byComment ? patternFlags | 2 : patternFlags);
		Vector results = new Vector();
		IOZCategoryInfo[] categoryInfos;
		if (subCategory) {
			categoryInfos = getOZRepositoryCategory().getCategoryListInCategory(session, categoryID, subCategory)
					.getCategoryInfos();
		} else {
			categoryInfos = new IOZCategoryInfo[] { getOZRepositoryCategory().getCategoryInfo(session, categoryID) };
		}
		for (int i = 0; i < categoryInfos.length; i++) {
			IOZCategoryInfo info = categoryInfos[i];
			// Only items the given user is authorized for are examined, fetched per category with
			// the literal argument 1.
			IOZItemInfoList itemList = getOZRepositoryAuthUserCategory()
					.getItemListAuthToUserInCategory(session, userID, info.getCategoryID(), 1);
			for (int j = 0; j < itemList.getSize(); j++) {
				IOZItemInfo itemInfo = itemList.getItemInfo(j);
				boolean matched = false;
				// Each criterion evaluates to true when it is not enabled. stateOk fails the
				// checked-out filter for items not checked out, and the by-user filter when the
				// item is not checked out or its checkout user differs from checkOutUser.
				boolean stateOk = !(checkedOut && !itemInfo.isCheckOut()
						|| checkedOutByUser && (!itemInfo.isCheckOut()
								|| !StringUtil.equalsSafe(checkOutUser, itemInfo.getCheckOutUser())));
				boolean nameOk = !(byName && !nameFilter.matches(itemInfo.getItemName()));
				boolean dateOk = !(byDate
						&& (startTime > itemInfo.getUpdateTime() || itemInfo.getUpdateTime() > endTime));
				boolean commentOk = !(byComment && !textFilter.matches(itemInfo.getComment()));
				boolean descOk = !(byDesc && (null == itemInfo.getDesc() || !textFilter.matches(itemInfo.getDesc())));
				// Without history search an item matches when every enabled check passes, except
				// that with both comment and description enabled one of the two is enough, so a
				// description hit with a comment miss still counts if the date fits. In history
				// search only state, name and description decide the item-level match, and results
				// come from the history step.
				if (stateOk && nameOk) {
					if (historySearch) {
						matched = descOk;
					} else {
						if (byComment && byDesc) {
							matched = (commentOk || descOk) && dateOk;
						} else {
							matched = commentOk && descOk && dateOk;
						}
						if (matched) {
							results.add(new OZSearchResult(itemInfo));
						}
					}
				}
				// History search runs for matching items, or for every item when no item-level
				// criterion (state, name, description) is set. The item is reported first if its
				// current date and comment fit; then each history entry whose check-in time and
				// comment fit is reported, as the item when itemOnce is set (stopping at the first
				// hit) or as the history entry otherwise.
				if (historySearch && (matched || !hasItemCondition)) {
					boolean found = dateOk && commentOk;
					if (found) {
						results.add(new OZSearchResult(itemInfo));
					}
					IOZHistoryInfoList historyList = getOZRepositoryItemHistory()
							.getHistoryItemList(session, itemInfo.getItemID());
					for (int k = 0; k < historyList.getSize() && (!found || !itemOnce); k++) {
						IOZHistoryInfo historyInfo = historyList.getHistoryInfo(k);
						if ((!byDate || startTime <= historyInfo.getHistoryCheckInTime()
								&& historyInfo.getHistoryCheckInTime() <= endTime)
								&& (!byComment || null != historyInfo.getHistoryCheckInComment()
										&& textFilter.matches(historyInfo.getHistoryCheckInComment()))) {
							found = true;
							if (itemOnce) {
								results.add(new OZSearchResult(itemInfo));
							} else {
								results.add(new OZSearchResult(historyInfo));
							}
						}
					}
				}
			}
		}
		cat.info("Search hit item count : " + results.size());
		ISearchResult[] searchResults = new ISearchResult[results.size()];
		results.copyInto(searchResults);
		return searchResults;
	}

	/**
	 * Returns 0 for a local adapter without history, 1 for a local adapter with history and 2 for
	 * an RDB adapter; if the history lookup throws, or the adapter is of another class or missing,
	 * the type string decides: NONE gives 0, RDB or BUILTIN 2, and USER or anything else -1.
	 */
	public int getRepositoryTypeAsInt() {
		try {
			if (repository instanceof OZLocalRepositoryAdapter) {
				if (null != ((OZLocalRepositoryAdapter) repository).getRepositoryItemHistory()) {
					return 1;
				}
				return 0;
			}
			if (repository instanceof OZRDBRepositoryAdapter) {
				return 2;
			}
		} catch (OZRepositoryException e) {
		}
		if (OZNONE_TYPE.equalsIgnoreCase(getRepositoryType())) {
			return 0;
		}
		if (OZRDB_TYPE.equalsIgnoreCase(getRepositoryType().trim())) {
			return 2;
		}
		if (OZBUILTIN_TYPE.equalsIgnoreCase(getRepositoryType())) {
			return 2;
		}
		return -1;
	}

	/**
	 * Synchronizes the resources of report items with a user defined resource.
	 * 
	 * @return 3 when every item failed, 1 when none failed, 2 otherwise
	 */
	public int setResourcesSync(Object session, String udrName, String[] itemIDs, String comment,
			String[] errorMessages) throws OZRepositoryException {
		if (itemIDs == null) {
			throw new OZRepositoryException("Resource Item is null.");
		}
		// errorMessages must be at least as long as itemIDs; each slot is reset to "" and an empty
		// slot at the end means success. Items not ending in .ozr are reported as errors without
		// being read.
		int count = itemIDs.length;
		for (int i = 0; i < count; i++) {
			errorMessages[i] = "";
			String itemID = itemIDs[i];
			if (!itemID.toLowerCase().endsWith(".ozr")) {
				errorMessages[i] = itemID + " is not Report Item";
				continue;
			}
			// getItem is outside the per-item try, so an unreadable item throws and ends the whole
			// batch instead of filling its error slot.
			InputStream itemStream = getItem(session, itemID);
			String fileType = "OZR";
			OZCommonFileHeader reportHeader = null;
			try {
				OZCommonFileHeader header = new OZCommonFileHeader(fileType);
				String headerType = header.ParseHeader(itemStream);
				byte[] odiBytes = null;
				int reportInfo = 0;
				if ("ozR".equals(headerType)) {
					// report bundled with its ODI: two ints, the report part, then the ODI part
					header.SetFileType("ozR");
					ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
					StreamUtils.copy(itemStream, bodyOut);
					byte[] bs = bodyOut.toByteArray();
					bodyOut.close();
					itemStream.close();
					// Body layout after the outer header: a 4-byte big-endian reportInfo, a 4-byte
					// report length n, n report bytes, then the ODI bytes to the end; a 100-byte
					// body with n = 60 gives 60 report bytes and 32 ODI bytes. The report part
					// carries its own header, parsed into reportHeader.
					if (bs.length < 8) {
						throw new OZCPException("Error occurred during fetching file header; ozr");
					}
					reportInfo = (bs[0] & 0xff) << 24 | (bs[1] & 0xff) << 16 | (bs[2] & 0xff) << 8
							| bs[3] & 0xff;
					int reportLength = (bs[4] & 0xff) << 24 | (bs[5] & 0xff) << 16
							| (bs[6] & 0xff) << 8 | bs[7] & 0xff;
					// A negative or overlong length is rejected before any copy, so arraycopy
					// never runs past the body.
					if (reportLength < 0 || reportLength > bs.length - 8) {
						throw new OZCPException("Error occurred during fetching file header; ozr");
					}
					byte[] reportBytes = new byte[reportLength];
					System.arraycopy(bs, 8, reportBytes, 0, reportLength);
					odiBytes = new byte[bs.length - 8 - reportLength];
					System.arraycopy(bs, 8 + reportLength, odiBytes, 0, odiBytes.length);
					reportHeader = new OZCommonFileHeader(fileType);
					itemStream = new ByteArrayInputStream(reportBytes);
					headerType = reportHeader.ParseHeader(itemStream);
				}
				// The header type parsed from the plain item, or from the report part of a bundle,
				// must equal "OZR" ignoring case; a mismatch only records an error for this item.
				if (!fileType.equalsIgnoreCase(headerType)) {
					errorMessages[i] = "[" + itemID + "] Error occurred during fetching file header; " + fileType;
					if (itemStream != null) {
						itemStream.close();
					}
				} else {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// external entities are not resolved
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					factory.setExpandEntityReferences(false);
					Document document = factory.newDocumentBuilder().parse(itemStream);
					// Only the first OZRESOURCES element is used. LANG and every child's VALUE are
					// lists joined by the "#%$oz*&^" separator, and in VALUE the markers ~OZ#CRLF
					// and ~OZ#TAB are turned back into newline and tab before splitting.
					Element resourcesElement = (Element) document.getElementsByTagName("OZRESOURCES").item(0);
					if (resourcesElement == null) {
						errorMessages[i] = "There is no synchronization resources.";
					} else {
						String[] languages = StringSplitter.split(resourcesElement.getAttribute("LANG"), "#%$oz*&^");
						// The item ID is split with PathUtils.split, and its first two parts go
						// into OZUDRInfo; an empty first part is replaced by "/".
						String[] path = PathUtils.split(itemIDs[i]);
						if (path[0].equals("")) {
							path[0] = "/";
						}
						NodeList childNodes = resourcesElement.getChildNodes();
						ArrayList list = new ArrayList();
						for (int j = 0; j < childNodes.getLength(); j++) {
							if (childNodes.item(j) instanceof Element) {
								Element resourceElement = (Element) childNodes.item(j);
								String fieldName = resourceElement.getAttribute("FIELDNAME");
								String[] values = StringSplitter.split(StringUtil.replaceAllOccurrences(StringUtil.replaceAllOccurrences(
										resourceElement.getAttribute("VALUE"), "~OZ#CRLF", "\n"), "~OZ#TAB", "\t"),
										"#%$oz*&^");
								String description = resourceElement.getAttribute("DESCRIPTION");
								list.add(new Resource(fieldName, description, values));
							}
						}
						// The labeled block lets every failure leave with break sync while the
						// outer finally still closes itemStream.
						sync: {
							Resource[] resources = (Resource[]) list.toArray(new Resource[0]);
							OZUDRInfo info = new OZUDRInfo(path[0], path[1], languages, resources);
							// The UDR service named udrName supplies the class, loaded by
							// reflection, and a DB alias; a pooled connection is borrowed only
							// when a pool exists for that alias, otherwise syncResource receives
							// null, and a borrowed connection goes back to the pool in finally
							// even when the sync throws.
							UdrResourceManager udrManager = ResourceManager.getInstance().getUDRManager();
							UdrResourceService serviceInfo = udrManager.getService(udrName);
							IOZUserDefinedResource resource = (IOZUserDefinedResource) Class
									.forName(serviceInfo.className).newInstance();
							PoolManager poolManager = ResourceManager.getInstance().getPoolManager();
							ConnectionPool pool = poolManager == null ? null
									: poolManager.getConnectionPoolByAlias(serviceInfo.dbAliasName);
							OZConnection connection = null;
							OZUDRResult result;
							try {
								if (pool == null) {
									connection = null;
								} else {
									connection = pool.getConnection2();
								}
								result = resource.syncResource(connection, udrManager.getLogger(), info);
							} catch (Exception e) {
								errorMessages[i] = "Resource Item sync error : " + e.getMessage();
								if (itemStream != null) {
									itemStream.close();
								}
								break sync;
							} finally {
								if (connection != null) {
									pool.releaseConnection(connection);
								}
							}
							// When the sync reports no update nothing is written back and no
							// message is set, so the item counts as a success.
							if (!result.isUpdate()) {
								if (itemStream != null) {
									itemStream.close();
								}
								break sync;
							}
							// When isCheckOutUser reports true, the rebuilt item is checked in
							// directly with flag true. Otherwise the method checks the item out
							// itself, rebuilds it, and checks it in with flag false; the finally
							// block attempts that check-in even when rebuilding failed, in which
							// case the content passed is null.
							boolean checkedOut = repository.getRepositoryItem().isCheckOutUser(session,
									new String[] { itemIDs[i] })[0];
							int[] errorCodes = new int[1];
							String[] checkMessages = new String[1];
							if (checkedOut) {
								ByteArrayInputStream modified;
								try {
									modified = rebuildReportItem(document, result, reportHeader, header, odiBytes,
											reportInfo);
								} catch (Throwable e) {
									errorMessages[i] = "Error : " + e.getMessage();
									cat.error(e.getMessage(), e);
									break sync;
								}
								try {
									repository.getRepositoryItem().checkInItem(session, new String[] { itemIDs[i] },
											new InputStream[] { modified }, comment, new boolean[] { true },
											errorCodes, checkMessages);
								} catch (OZRepositoryException e) {
									errorMessages[i] = e.getMessage();
									break sync;
								}
								// A non-empty check-in message becomes the item's error even
								// though no exception was thrown.
								if (checkMessages[0] != null && !"".equals(checkMessages[0])) {
									errorMessages[i] = checkMessages[0];
								}
								break sync;
							}
							try {
								repository.getRepositoryItem().checkOutItem(session, new String[] { itemIDs[i] },
										new String[] { "" }, new long[] { System.currentTimeMillis() },
										new String[] { "" }, errorCodes, checkMessages);
							} catch (OZRepositoryException e) {
								errorMessages[i] = e.getMessage();
								break sync;
							}
							if (checkMessages[0] != null && !"".equals(checkMessages[0])) {
								errorMessages[i] = checkMessages[0];
								break sync;
							}
							ByteArrayInputStream modified = null;
							try {
								modified = rebuildReportItem(document, result, reportHeader, header, odiBytes,
										reportInfo);
							} catch (Throwable e) {
								errorMessages[i] = "Error : " + e.getMessage();
								cat.error(errorMessages[i], e);
							} finally {
								// the item checked out above is always checked in again
								int[] checkInErrors = new int[1];
								String[] checkInMessages = new String[1];
								try {
									repository.getRepositoryItem().checkInItem(session, new String[] { itemIDs[i] },
											new InputStream[] { modified }, comment, new boolean[] { false },
											checkInErrors, checkInMessages);
								} catch (OZRepositoryException e) {
									errorMessages[i] = e.getMessage();
								}
								// A message from the final check-in is appended to an earlier
								// rebuild error rather than replacing it.
								if (checkInMessages[0] != null && !"".equals(checkInMessages[0])) {
									if (errorMessages[i] != null && !"".equals(errorMessages[i])) {
										errorMessages[i] = errorMessages[i] + checkInMessages[0];
									} else {
										errorMessages[i] = checkInMessages[0];
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				errorMessages[i] = "Resource Item parsing error : " + e.getMessage();
				cat.error(errorMessages[i], e);
			} finally {
				if (itemStream != null) {
					try {
						itemStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// Three items with one failure return 2; an empty itemIDs array returns 3, because zero
		// errors equal the count of zero.
		int errorCount = 0;
		for (int i = 0; i < count; i++) {
			if (errorMessages[i] != null && !"".equals(errorMessages[i])) {
				errorCount++;
			}
		}
		if (errorCount == count) {
			return 3;
		} else if (errorCount == 0) {
			return 1;
		}
		return 2;
	}

	// writes the file header, then the modified report (and the bundled ODI if any)
	private ByteArrayInputStream rebuildReportItem(Document document, OZUDRResult result,
			OZCommonFileHeader reportHeader, OZCommonFileHeader header, byte[] odiBytes, int reportInfo)
			throws Exception {
		// For a bundle the outer header is followed by the original reportInfo, the new report
		// length, the modified report and the untouched ODI bytes, the same layout
		// setResourcesSync parsed; the report's own header is written inside resourceModify.
		byte[] reportBytes = resourceModify(document, result, reportHeader);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		header.WriteHeader(out);
		if (odiBytes != null) {
			DataOutputStream dataOut = new OZDataOutputStream(out);
			dataOut.writeInt(reportInfo);
			dataOut.writeInt(reportBytes.length);
			out.write(reportBytes);
			out.write(odiBytes);
		} else {
			out.write(reportBytes);
		}
		out.flush();
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		out.close();
		return in;
	}

	private byte[] resourceModify(Document document, OZUDRResult result, OZCommonFileHeader header)
			throws Exception {
		// Replaces every child of OZRESOURCES with one OZRESOURCE element per resource, joining
		// values with the separator and escaping newline and tab again, and sets LANG from the
		// sync result. Whitespace text nodes keep the indentation: one before the first element,
		// one between elements and a shorter one after the last; with no resources only the
		// leading node remains.
		OZUDRInfo udrInfo = result.getUDRInfo();
		String languages = StringSplitter.join("#%$oz*&^", udrInfo.getLanguage());
		Element resourcesElement = (Element) document.getElementsByTagName("OZRESOURCES").item(0);
		resourcesElement.setAttribute("LANG", languages);
		while (true) {
			Node firstChild = resourcesElement.getFirstChild();
			if (firstChild == null) {
				break;
			}
			resourcesElement.removeChild(firstChild);
		}
		Resource[] resources = udrInfo.getResource();
		int count = 0;
		if (resources != null) {
			count = resources.length;
		}
		resourcesElement.appendChild(document.createTextNode("\n\t\t\t"));
		for (int i = 0; i < count; i++) {
			Element resourceElement = document.createElement("OZRESOURCE");
			resourceElement.setAttribute("FIELDNAME", resources[i].getName());
			resourceElement.setAttribute("VALUE", StringUtil.replaceAllOccurrences(StringUtil.replaceAllOccurrences(
					StringSplitter.join("#%$oz*&^", resources[i].getValue()), "\n", "~OZ#CRLF"), "\t", "~OZ#TAB"));
			resourceElement.setAttribute("DESCRIPTION", resources[i].getDesc());
			resourcesElement.appendChild(resourceElement);
			if (i != count - 1) {
				resourcesElement.appendChild(document.createTextNode("\n\t\t\t"));
			} else {
				resourcesElement.appendChild(document.createTextNode("\n\t\t"));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null header (a plain report item) writes only the serialized XML.
		if (header != null) {
			header.WriteHeader(out);
		}
		OutputFormat format = new OutputFormat(document);
		new XMLSerializer(out, format).serialize(document);
		return out.toByteArray();
	}

	/**
	 * Matches ozf, oza, ozc, ozs and ozr ignoring case; callers pass the last three characters of
	 * the item ID, so "a.OZR" qualifies.
	 */
	private boolean isCryptExt(String ext) {
		if (ext.compareToIgnoreCase("ozf") != 0 && ext.compareToIgnoreCase("oza") != 0
				&& ext.compareToIgnoreCase("ozc") != 0 && ext.compareToIgnoreCase("ozs") != 0
				&& ext.compareToIgnoreCase("ozr") != 0) {
			return false;
		}
		return true;
	}

	/**
	 * @return item ids that were not encrypted
	 */
	public Vector encryptFile(Object session, String[] itemIDs) throws OZRepositoryException {
		// Items without a matching extension are skipped and not reported; only items that could
		// not be encrypted end up in the returned vector.
		Vector failed = new Vector();
		for (int i = 0; i < itemIDs.length; i++) {
			String ext = itemIDs[i].substring(itemIDs[i].length() - 3);
			if (isCryptExt(ext)) {
				encryptFile(session, itemIDs[i], ext, failed);
			}
		}
		return failed;
	}

	private void encryptFile(Object session, String itemID, String ext, Vector failed)
			throws OZRepositoryException {
		try {
			InputStream itemStream = getItem(session, itemID);
			String fileType;
			// Report files use the upper-case type "OZR" and the others lower case when the header
			// object is built.
			if (ext.equalsIgnoreCase("ozr")) {
				fileType = ext.toUpperCase();
			} else {
				fileType = ext.toLowerCase();
			}
			OZCommonFileHeader header = new OZCommonFileHeader(fileType);
			InputStream body = header.FetchHeader(itemStream, true);
			IOZItemInfo itemInfo = this.item.getItemInfo(session, itemID);
			String filePath;
			// The item file is overwritten directly: the RDB item manager supplies the path,
			// otherwise ROOT_PATH from setClassName is prepended to the item ID, and no check-in
			// is made through the adapter.
			if (this.item instanceof RdbItemManager) {
				filePath = ((RdbItemManager) this.item).getItemPath(itemID);
			} else {
				filePath = ROOT_PATH + itemInfo.getItemID();
			}
			// For an ozR bundle the report and ODI parts are encrypted separately and reassembled
			// with the same header, the original reportInfo and the new report length. The item
			// fails only when neither part could be encrypted, so an already marked report with a
			// plain ODI still gets its ODI encrypted.
			if ("ozR".equals(header.GetHeader())) {
				ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
				StreamUtils.copy(body, bodyOut);
				byte[] bs = bodyOut.toByteArray();
				bodyOut.close();
				body.close();
				int pos = 0;
				int reportInfo = (bs[pos] & 0xff) << 24 | (bs[pos + 1] & 0xff) << 16 | (bs[pos + 2] & 0xff) << 8
						| bs[pos + 3] & 0xff;
				int reportLength = (bs[pos + 4] & 0xff) << 24 | (bs[pos + 5] & 0xff) << 16
						| (bs[pos + 6] & 0xff) << 8 | bs[pos + 7] & 0xff;
				pos += 8;
				if (reportLength < 0 || reportLength > bs.length - pos) {
					throw new OZCPException("Error occurred during fetching file header; ozr");
				}
				byte[] reportBytes = new byte[reportLength];
				System.arraycopy(bs, pos, reportBytes, 0, reportLength);
				ByteArrayOutputStream reportOut = new ByteArrayOutputStream();
				boolean reportEncrypted = encryptFile(new ByteArrayInputStream(reportBytes), reportOut, "ozr");
				byte[] newReportBytes;
				if (reportEncrypted) {
					newReportBytes = reportOut.toByteArray();
				} else {
					newReportBytes = reportBytes;
				}
				byte[] odiBytes = new byte[bs.length - pos - reportLength];
				System.arraycopy(bs, pos + reportLength, odiBytes, 0, bs.length - pos - reportLength);
				ByteArrayOutputStream odiOut = new ByteArrayOutputStream();
				boolean odiEncrypted = encryptFile(new ByteArrayInputStream(odiBytes), odiOut, "odi");
				byte[] newOdiBytes;
				if (odiEncrypted) {
					newOdiBytes = odiOut.toByteArray();
				} else {
					newOdiBytes = odiBytes;
				}
				if (!reportEncrypted && !odiEncrypted) {
					failed.add(itemID);
					return;
				}
				FileOutputStream fileOut = new FileOutputStream(filePath);
				DataOutputStream dataOut = new DataOutputStream(fileOut);
				header.WriteHeader(dataOut);
				dataOut.writeInt(reportInfo);
				dataOut.writeInt(newReportBytes.length);
				dataOut.write(newReportBytes);
				dataOut.write(newOdiBytes);
				dataOut.flush();
				fileOut.close();
			} else {
				ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
				// A single file is encrypted whole and written in place; a false result leaves the
				// file untouched and records its ID.
				if (!encryptFile(body, encrypted, fileType)) {
					failed.add(itemID);
					return;
				}
				FileOutputStream fileOut = new FileOutputStream(filePath);
				fileOut.write(encrypted.toByteArray());
				fileOut.flush();
				fileOut.close();
			}
		} catch (Exception e) {
			cat.error("Item Encrypt error : " + e.getMessage(), e);
			failed.add(itemID);
		}
	}

	private boolean encryptFile(InputStream in, OutputStream out, String ext) throws OZRepositoryException {
		try {
			String fileType;
			if (ext.equalsIgnoreCase("ozr")) {
				fileType = ext.toUpperCase();
			} else {
				fileType = ext.toLowerCase();
			}
			OZCommonFileHeader header = new OZCommonFileHeader(fileType);
			ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
			StreamUtils.copy(in, plainOut);
			in.close();
			byte[] bs = plainOut.toByteArray();
			// a description starting with '@' marks an already encrypted file
			if (header.GetDescription() != null && header.GetDescription().length > 1
					&& header.GetDescription()[0] == 64) {
				return false;
			}
			// The pass key comes from the header with argument 11; without one nothing is written
			// and false is returned.
			String passKey = header.GetUserPassKey(11);
			if (passKey == null) {
				cat.warn("Encrypt the license file could not be found.");
				return false;
			}
			ByteArrayOutputStream headerOut = new ByteArrayOutputStream();
			header.SetDescriptionText(header.GetDescription(passKey));
			if (header.GetVersion().v1 == 0 && header.GetVersion().v2 == 0 && header.GetVersion().v3 == 0
					&& header.GetVersion().v4 == 0) {
				header.SetVersion(new VERSION_INFO(3, 0, 0, 0));
			}
			// The output is the rewritten header followed by the body, gzipped first and then
			// encrypted with the pass key; out is closed here, so callers must not write to it
			// afterwards.
			header.WriteHeader(headerOut);
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(zipped);
			gzipOut.write(bs, 0, bs.length);
			gzipOut.flush();
			gzipOut.close();
			byte[] zippedBytes = zipped.toByteArray();
			ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
			EncryptingOutputStream encryptOut = new EncryptingOutputStream(encrypted, passKey, true);
			encryptOut.write(zippedBytes, 0, zippedBytes.length);
			encryptOut.flush();
			encryptOut.close();
			out.write(headerOut.toByteArray());
			out.write(encrypted.toByteArray());
			out.flush();
			out.close();
			headerOut.close();
			zipped.close();
			encrypted.close();
			return true;
		} catch (Exception e) {
			cat.error("Item Encrypt error : " + e.getMessage(), e);
			return false;
		}
	}

	public Vector encryptFile(Object session, String categoryID, boolean subCategory)
			throws OZRepositoryException {
		// Handles the category's own items, then with subCategory every category from the
		// recursive listing except the start category, compared ignoring case.
		Vector failed = new Vector();
		IOZItemInfoList itemList = category.getItemListInCategory(session, categoryID);
		for (int i = 0; i < itemList.getSize(); i++) {
			IOZItemInfo itemInfo = itemList.getItemInfo(i);
			String ext = itemInfo.getItemID().substring(itemInfo.getItemID().length() - 3);
			if (isCryptExt(ext)) {
				encryptFile(session, itemInfo.getItemID(), ext, failed);
			}
		}
		if (subCategory) {
			IOZCategoryInfoList categoryList = category.getCategoryListInCategory(session, categoryID, true);
			for (int i = 0; i < categoryList.getSize(); i++) {
				IOZCategoryInfo categoryInfo = categoryList.getCategoryInfo(i);
				if (!categoryID.equalsIgnoreCase(categoryInfo.getCategoryID())) {
					IOZItemInfoList subItemList = category.getItemListInCategory(session,
							categoryInfo.getCategoryID());
					for (int j = 0; j < subItemList.getSize(); j++) {
						IOZItemInfo itemInfo = subItemList.getItemInfo(j);
						String ext = itemInfo.getItemID().substring(itemInfo.getItemID().length() - 3);
						if (isCryptExt(ext)) {
							encryptFile(session, itemInfo.getItemID(), ext, failed);
						}
					}
				}
			}
			return failed;
		}
		return failed;
	}

	/**
	 * @return item ids that were not decrypted
	 */
	public Vector decryptFile(Object session, String[] itemIDs) throws OZRepositoryException {
		Vector failed = new Vector();
		for (int i = 0; i < itemIDs.length; i++) {
			String ext = itemIDs[i].substring(itemIDs[i].length() - 3);
			if (isCryptExt(ext)) {
				decryptFile(session, itemIDs[i], ext, failed);
			} else {
				// Unlike encryptFile, IDs without a matching extension are reported as failed
				// here.
				failed.add(itemIDs[i]);
			}
		}
		return failed;
	}

	private void decryptFile(Object session, String itemID, String ext, Vector failed)
			throws OZRepositoryException {
		try {
			InputStream itemStream = getItem(session, itemID);
			String fileType;
			if (ext.equalsIgnoreCase("ozr")) {
				fileType = ext.toUpperCase();
			} else {
				fileType = ext.toLowerCase();
			}
			OZCommonFileHeader header = new OZCommonFileHeader(fileType);
			// The body after the header is buffered entirely, then the file is overwritten in
			// place at the same path that encryption uses.
			InputStream body = header.FetchHeader(itemStream, true);
			ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
			StreamUtils.copy(body, bodyOut);
			byte[] bs = bodyOut.toByteArray();
			bodyOut.close();
			body.close();
			IOZItemInfo itemInfo = this.item.getItemInfo(session, itemID);
			String filePath;
			if (this.item instanceof RdbItemManager) {
				filePath = ((RdbItemManager) this.item).getItemPath(itemID);
			} else {
				filePath = ROOT_PATH + itemInfo.getItemID();
			}
			FileOutputStream fileOut = new FileOutputStream(filePath);
			// no header is written for a plain "<?xml" body whose header type differs
			if (fileType.equalsIgnoreCase(header.GetHeader()) || bs.length <= 5 || bs[0] != 60 || bs[1] != 63
					|| bs[2] != 120 || bs[3] != 109 || bs[4] != 108) {
				// The new header always gets the description "OZ file"; a body of five bytes or
				// fewer also receives it.
				header.SetDescriptionText("OZ file");
				header.WriteHeader(fileOut);
			}
			fileOut.write(bs);
			fileOut.flush();
			fileOut.close();
		} catch (Exception e) {
			cat.error("Item Decrypt error : " + e.getMessage(), e);
			failed.add(itemID);
		}
	}

	public Vector decryptFile(Object session, String categoryID, boolean subCategory)
			throws OZRepositoryException {
		Vector failed = new Vector();
		// Same traversal as the category form of encryptFile; items with other extensions are
		// skipped and not reported.
		IOZItemInfoList itemList = category.getItemListInCategory(session, categoryID);
		for (int i = 0; i < itemList.getSize(); i++) {
			IOZItemInfo itemInfo = itemList.getItemInfo(i);
			String ext = itemInfo.getItemID().substring(itemInfo.getItemID().length() - 3);
			if (isCryptExt(ext)) {
				decryptFile(session, itemInfo.getItemID(), ext, failed);
			}
		}
		if (subCategory) {
			IOZCategoryInfoList categoryList = category.getCategoryListInCategory(session, categoryID, true);
			for (int i = 0; i < categoryList.getSize(); i++) {
				IOZCategoryInfo categoryInfo = categoryList.getCategoryInfo(i);
				if (!categoryID.equalsIgnoreCase(categoryInfo.getCategoryID())) {
					IOZItemInfoList subItemList = category.getItemListInCategory(session,
							categoryInfo.getCategoryID());
					for (int j = 0; j < subItemList.getSize(); j++) {
						IOZItemInfo itemInfo = subItemList.getItemInfo(j);
						String ext = itemInfo.getItemID().substring(itemInfo.getItemID().length() - 3);
						if (isCryptExt(ext)) {
							decryptFile(session, itemInfo.getItemID(), ext, failed);
						}
					}
				}
			}
			return failed;
		}
		return failed;
	}

	public InputStream getHistoryItemByDatetime(IOZRepositoryItemHistory history, Object session, String itemID,
			long time, boolean compress, boolean useObjStream) throws OZRepositoryException {
		// The history argument must be an ItemHistoryAdapter. The stream for time is fetched from
		// it, and for items ending in odi (any case) or exactly "ozR" with useObjStream set, the
		// content is turned into an in-memory object stream.
		InputStream in = ((ItemHistoryAdapter) history).getItemStream(session, itemID, time);
		long[] fixtimes = new long[1];
		long[] timestamps = new long[1];
		System.arraycopy(timestamps, 0, fixtimes, 0, timestamps.length);
		IOZItemInfo[] itemInfos = new IOZItemInfo[1];
		itemInfos[0] = item.getItemInfo(session, itemID);
		String ext = itemID.substring(itemID.length() - 3);
		if (useObjStream && (ext.equalsIgnoreCase("odi") || ext.equals("ozR"))) {
			in = getObjStream(session, itemInfos, compress, in, fixtimes, timestamps);
		}
		return in;
	}

	// builds the object stream in memory without a cache file
	private InputStream getObjStream(Object session, IOZItemInfo itemInfos[], boolean compress,
			InputStream inputStream, long fixtimes[], long timestamps[]) throws OZRepositoryException {
		// Always works on the first entry with useOdi true; the input is closed whether or not
		// building succeeds, a null input yields null, and neither array is changed.
		boolean useOdi = true;
		int index = 0;
		if (null != inputStream) {
			cat.debug("Rebuilding obj stream; " + itemInfos[index].getItemID());
			ByteArrayInputStream objStream;
			try {
				objStream = new ByteArrayInputStream(createObjstream(session, inputStream,
						itemInfos[index].getItemID(), useOdi));
				cat.debug("New objstream file was created");
			} catch (Exception e) {
				String msg = "Fail to create obj stream: " + itemInfos[index].getItemID();
				cat.error(msg, e);
				throw new OZRepositoryException(msg + " " + e.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
			}
			return objStream;
		}
		return null;
	}

	public InputStream distributeRepositoryByDatetime(Object session, String itemIDs[])
			throws OZRepositoryException {
		// Like distributeRepository, but infos stay in request order, duplicates are kept, and the
		// item adapter must be an ItemAdapter.
		RepositoryDataFileFilter rdff = new RepositoryDataFileFilter();
		Vector itemList = new Vector();
		for (int j = 0; j < itemIDs.length; j++) {
			if (rdff.accept(null, itemIDs[j])) {
				itemList.add(((ItemAdapter) getOZRepositoryItem()).getItemInfo(session, itemIDs[j]));
			}
		}
		IOZItemInfo[] itemInfos = new IOZItemInfo[itemList.size()];
		for (int j = 0; j < itemList.size(); j++) {
			itemInfos[j] = (IOZItemInfo) itemList.get(j);
		}
		return makeDistributableVersion(session, itemInfos, true);
	}

	private InputStream makeDistributableVersion(Object session, IOZItemInfo[] itemInfos, boolean autoClose)
			throws OZRepositoryException {
		String itemID[] = new String[itemInfos.length];
		int errorIndex[] = new int[itemInfos.length];
		String errorMessage[] = new String[itemInfos.length];
		int versions[] = new int[itemInfos.length];
		long fixtimes[] = new long[itemInfos.length];
		long timestamps[] = new long[itemInfos.length];
		if (itemInfos.length == 0) {
			throw new OZRepositoryException(10606031, "Not exist items");
		}
		InputStream[] in = new InputStream[itemID.length];
		for (int i = 0; i < itemInfos.length; i++) {
			// The version fetched is the number getItemCount reports, so a count of 4 fetches
			// version 4; itemHistory must be an ItemHistoryAdapter.
			versions[i] = ((ItemAdapter) getOZRepositoryItem()).getItemCount(session,
					itemInfos[i].getItemID());
			fixtimes[i] = 0L;
			timestamps[i] = 0L;
			itemID[i] = itemInfos[i].getItemID();
			in[i] = ((ItemHistoryAdapter) itemHistory).getItemByVersion(session, itemID[i], versions[i]);
		}
		ZipOutputStream zo = null;
		MemoryOutputStream mos = null;
		try {
			mos = new MemoryOutputStream();
			zo = new ZipOutputStream(mos);
			for (int i = 0; i < in.length; i++) {
				if (in[i] != null) {
					try {
						// Entries are named as in makeDistributableFile, but ODI content is
						// rebuilt in memory and zipped, so no temp cache file is read or written.
						if (itemInfos[i].getItemID().toUpperCase().endsWith(".ODI")) {
							in[i] = getCompressedObjStream(session, itemInfos[i], true, in[i]);
							if (itemID[i].startsWith("/")) {
								zo.putNextEntry(new ZipEntry(itemID[i].substring(1) + OBJ_STREAM_ZIP_EXT));
							} else {
								zo.putNextEntry(new ZipEntry(itemID[i] + OBJ_STREAM_ZIP_EXT));
							}
						} else {
							if (itemID[i].startsWith("/")) {
								zo.putNextEntry(new ZipEntry(itemID[i].substring(1)));
							} else {
								zo.putNextEntry(new ZipEntry(itemID[i]));
							}
						}
						byte[] buff = new byte[1024];
						int len;
						while ((len = in[i].read(buff)) > 0) {
							zo.write(buff, 0, len);
						}
					} catch (Exception e) {
						cat.error(e.getMessage(), e);
						throw new OZRepositoryException(10606031, "Fail to compress : " + e.getMessage());
					} finally {
						// inputStream close
						try {
							in[i].close();
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (Exception e) {
			throw new OZRepositoryException(10606031, "Fail to compress : " + e.getMessage());
		} finally {
			try {
				zo.closeEntry();
				zo.close();
				mos.close();
			} catch (Exception e) {
			}
		}
		return new ByteArrayInputStream(mos.getBuffer(), 0, mos.size());
	}

	private InputStream getCompressedObjStream(Object session, IOZItemInfo ii, boolean compress,
			InputStream inputStream) throws OZRepositoryException {
		// entryName names the single zip entry when compress is true, so /r/a.odi becomes
		// r/a.odi.obj_stream.zip; the content stream is closed in finally whether or not building
		// succeeds.
		boolean useOdi = true;
		String entryName;
		if (ii.getItemID().startsWith("/")) {
			entryName = ii.getItemID().substring(1) + OBJ_STREAM_ZIP_EXT;
		} else {
			entryName = ii.getItemID() + OBJ_STREAM_ZIP_EXT;
		}
		if (null != inputStream) {
			cat.debug("Rebuilding obj stream; " + ii.getItemID());
			InputStream objStream;
			try {
				if (compress) {
					objStream = ZipUtil.compressStream(new ByteArrayInputStream(createObjstream(session,
							inputStream, ii.getItemID(), useOdi)), entryName);
				} else {
					objStream = new ByteArrayInputStream(createObjstream(session, inputStream, ii.getItemID(),
							useOdi));
				}
				cat.debug("New objstream file was created");
			} catch (Exception e) {
				String msg = "Fail to create obj stream: " + ii.getItemID();
				cat.error(msg, e);
				throw new OZRepositoryException(msg + " " + e.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
			}
			return objStream;
		}
		return null;
	}
}
