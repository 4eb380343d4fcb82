/*
 * Reads a properties-format security policy, turns it into flags, levels and session-key lists,
 * and applies them to client requests. The one shared instance comes from getInstance(String),
 * which builds a NoClientPolicy in bare stand-alone mode. The constructor calls loadConfig, which
 * calls applyConfig to derive the fields and push inheritance, password-length and auto-login
 * rules into the repository adapter manager. Per request, checkSession and checkClientPermission
 * decide whether to proceed. registerLogin, checkSession and unregisterLogin share the sessions
 * table to keep one login per user with an idle timeout. saveConfig rewrites the file and
 * reapplies it, and convertParameters passes bind parameters through an optional converter class
 * loaded by applyConfig.
 */
package oz.framework.policy;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.repository.OZRepositoryConst;
import oz.framework.db.OZConnection;
import oz.framework.db.ConnectionPool;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.server.OZServer;
import oz.server.OZServlet;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 클라이언트 메시지를 받아들일 권한이 있는 지 조사하고 로그인 성공 여부를 결정한다.
 */

public class SecurityPolicy implements OZFrameworkConst, OZRepositoryConst {
	/**
	 * Static, so the subclass built in bare stand-alone mode logs under the same name, which is
	 * the version string plus the ".securitypolicy" suffix.
	 */
	protected static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".securitypolicy");

	/**
	 * Set only by getInstance(String) and cleared by release(). After a release, the next
	 * getInstance(String) builds a new policy and reads the file again.
	 */
	static SecurityPolicy instance = null;

	final byte flagNone = 0x0;
	final byte flagOne = 0x1;
	final byte flagTwo = 0x2;
	final byte flagFour = 0x4;
	final byte flagSeven = 0x7;

	/**
	 * Maps ClientKey.toKeyString() to its ClientKey, whose createdTime is the last activity in
	 * milliseconds. Entries are added only by registerLogin while duplicateLoginBlocked is set;
	 * checkSession refreshes or removes them and unregisterLogin removes them.
	 */
	Hashtable sessions;
	/**
	 * These key strings are used both for reading in applyConfig and its helpers and for writing
	 * in saveConfig, so changing one changes the file format in both directions.
	 */
	private String multiLoginProperty = "user.multilogin";
	private String loginEnableProperty = "user.enablelogin";	
	private String sessionTimeoutProperty = "user.sessionTimeout";
	
	/***********************************************
	 * 클라이언트 메시지 보안 레벨과 브라우저에 보여줄 보안 레벨의 설정 키.
	 ***********************************************/
	private String clientSecureLevelProperty = "client_message_secure_level";
	/**
	 * When this key is absent, applySecureLevels copies the client message level into the browser
	 * level instead of using a fixed default.
	 */
	private String showBrowserSecureLevelProperty = "show_browser_secure_level";
	
	/**
	 * Levels are compared ignoring case. For the client level, anything that is not high or middle
	 * counts as low. For the browser level, anything that is not high or low counts as middle.
	 */
	private String highLevel = "high";
	private String middleLevel = "middle";
	private String lowLevel = "low";
	
	/**
	 * For each of these service keys, a missing entry means allowed. Once the entry is present,
	 * only "true" (any case) keeps the service allowed.
	 */
	private String allowServiceRdProperty = "allow_service_rd";
	private String allowServiceAdProperty = "allow_service_ad";
	private String allowServiceQdProperty = "allow_service_qd";
	private String enableServiceRepositoryProperty = "enable_service_repository";
	private String allowServiceEmProperty = "allow_service_em";
	private String allowServiceRmProperty = "allow_service_rm";
	private String allowServiceRvProperty = "allow_service_rv";
	private String allowServiceAvProperty = "allow_service_av";
	private String allowServiceApiProperty = "allow_service_api";
	private String allowServiceShProperty = "allow_service_sh";
	private String allowServicePsProperty = "allow_service_ps";
	/**
	 * Read in applyConfig with a default of "true". Any other text, such as "yes", turns the flag
	 * off.
	 */
	private boolean allowUserLink = true;
	private boolean allowItemLink = true;
	
	/********************************************
	 * STARTS Property Section
	 ********************************************/
	private boolean enableUserInheritsGroupPerm = true;
	/**
	 * applyConfig forces this flag to true whenever enableUserInheritsGroupPerm is true. In the
	 * same way it forces enableItemInheritsCategoryPerm to true whenever
	 * enableCategoryInheritsParentPerm is true.
	 */
	private boolean enableGroupInheritsParentGroupPerm = true;
	private boolean enableItemInheritsCategoryPerm = true;
	private boolean enableCategoryInheritsParentPerm = true;
	private boolean enableLoginWhenUserCreate = true;
	/**
	 * Parsed with Integer.parseInt in applyConfig and then handed to the repository adapter
	 * manager.
	 */
	private int minimumPasswordLength = 4;
	/********************************************
	 * ENDS Property Section
	 ********************************************/
	
	private String configFilePath;

	/**
	 * 현재 설정 내용이다.
	 */
	private SortProperties policyProperties;

	/**
	 * 동일한 계정을 여러대의 PC에서 사용하는 것을 금지시킬 수 있다. 그렇게 하려면 이 프로퍼티 값을 false 로 한다.
	 */
	public boolean duplicateLoginBlocked = false;

	/**
	 * 로그인 세션을 이 값(초) 이상으로 사용하지 않으면 세션을 강제로 소멸시킨다.
	 */
	private int sessionTimeoutSeconds = 10;

	/**
	 * <code>user.enablelogin</code> 설정 값.
	 */
	private boolean loginEnabled = false;

	/**
	 * 현재 설정된 클라이언트 메시지 보안 레벨.
	 */
	private static int currentSecureLevel = 1;
	/**
	 * Holds 1 (low), 2 (middle) or 3 (high). It is static like currentSecureLevel and is copied
	 * into PolicyExceptionFactory.modeAlt.
	 */
	private static int browserSecureLevel = 2;
	
	/**
	 * Obtained in the constructor before loadConfig, because applyConfig calls its setters.
	 * release() sets it to null.
	 */
	protected OZRepositoryAdapterManager repositoryAdapterManager = null;
	/**
	 * Cached copies of the service properties, filled by loadServicePermissions.
	 * checkClientPermission reads these fields, so a properties change takes effect only after
	 * applyConfig runs.
	 */
	private boolean allowReportDesigner = true;
	private boolean allowApplicationDesigner = true;
	private boolean allowQueryDesigner = true;
	private boolean repositoryServiceEnabled = true;
	private boolean allowEnterpriseManager = true;
	private boolean allowRepositoryManager = true;
	private boolean allowServiceRv = true;
	private boolean allowServiceAv = true;
	private boolean allowServiceApi = true;
	private boolean allowServiceSh = true;
	private boolean allowServicePs = true;

	/**
	 * exportBind 서비스 허용 여부의 설정 키.
	 */
	private String allowExportBindServiceProperty = "allow_exportbind_service";

	/**
	 * exportBind 시에 사용하는 세션 키 목록의 설정 키. 하나 이상을 사용하려면 콤마로 구분한다.
	 */
	private String exportBindSessionKeyProperty = "exportbind_sessionkey";

	/**
	 * exportBind 서비스 허용 여부.
	 */
	public boolean exportBindServiceAllowed = false;

	/**
	 * exportBind 시에 사용하는 세션 키 목록.
	 */
	public String[] exportBindSessionKeys = null;

	/**
	 * guest 계정의 http session 체크에 사용하는 세션 키 목록의 설정 키. 하나 이상을 사용하려면 콤마로 구분한다.
	 */
	private String guestSessionKeyProperty = "guest_account_sessionkey";
	/**
	 * Passed to OZServlet.guestSessionCheck by checkSession. An empty array, the value when the
	 * key is missing or blank, means the guest HTTP session is not checked.
	 */
	public String[] guestSessionKeys = null;

	/**
	 * guest 계정의 세션 사용을 지원할 경우에 접속을 허용할 IP 정보를 설정. '*' 문자열을 허용하며 '.'을 기준으로 나눈다.
	 * ex) 127.*.21.* 과 같이 설정하면 127.0.21.3, 127.2.21.10 등과 같은 클라이언트 IP를 허용한다. 여러 개는 ';'으로 나누어서 설정한다.
	 */
	private String guestAllowedIpProperty = "guest_account_session_allow_ip";
	/**
	 * Patterns split on ';' by applyConfig. When the array is empty, isIpAllowed accepts only
	 * loopback addresses.
	 */
	public String[] guestAllowedIps = null;

	/**
	 * OZ User Parameter Security Class : 메시지에 의해서 받은 파라미터 배열의 암호화 또는 위/변조에 대한 체크 부분을 확장한다.
	 */
	private boolean userSecurityParamEnabled = false;
	/**
	 * applyConfig sets userSecurityParam when the loaded class implements IUserSecurityParameter,
	 * and sets userSecurityParam31 otherwise. convertParameters uses userSecurityParam whenever it
	 * is non-null.
	 */
	private IUserSecurityParameter userSecurityParam = null;
	private IUserSecurityParameter31 userSecurityParam31 = null;
	
	private String webServiceSessionKeyProperty = "webservice_sessionKey";
	/**
	 * Follows the same rules as exportBindSessionKeys: a missing key gives {"user_id"} and a blank
	 * key gives an empty array.
	 */
	public String[] webServiceSessionKeys = null;
	
	/**
	 * 클라이언트 인증에 관련된 정책과에 대한 인스턴스를 생성한다.
	 */
	public SecurityPolicy(String configFilePath) throws ResourceManagerException {

		// Must come before loadConfig, because applyConfig pushes permission and password rules
		// into this manager.
		repositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();

		this.configFilePath = configFilePath;

		// A missing or unreadable file makes loadConfig throw ResourceManagerException, so
		// construction fails and sessions is never created.
		loadConfig();
		sessions = new Hashtable();
	}

	/**
	 * Only the first call builds the policy. Later calls return the existing instance and ignore
	 * the configFilePath argument.
	 */
	public static SecurityPolicy getInstance(String configFilePath) throws ResourceManagerException {
		if (instance == null) {
			// Bare stand-alone mode gets the NoClientPolicy subclass; every other mode gets this
			// class.
			if (OZServer.isBareStandAlone) {
				instance = new NoClientPolicy(configFilePath);
			} else {
				instance = new SecurityPolicy(configFilePath);
			}
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Same as requireInstance: throws OZCPException when getInstance(String) has not run yet.
	 */
	public static SecurityPolicy getInstance() throws OZCPException {
		return requireInstance();
	}

	public static SecurityPolicy requireInstance() throws OZCPException {
		if (instance == null) {
			throw new OZCPException("instance is not made yet");
		}
		return instance;
	}
	
	/**
	 * After this call the object has no sessions table and no adapter manager, so it should not be
	 * used again. Each converter's release() failure is only logged, so both converters still get
	 * released.
	 */
	public void release(){
		instance = null;
		repositoryAdapterManager = null;
		sessions.clear();
		sessions = null;
		if (userSecurityParam != null) {
			try {
				userSecurityParam.release();
			} catch (Exception e) {
				log.error("oz user parameter security calss releasing ", e);
			}
		}
		if (userSecurityParam31 != null){
			try {
				userSecurityParam31.release();
			} catch (Exception e) {
				log.error("oz user parameter security calss releasing ", e);
			}
		}
	}

	/**
	 * 설정 파일을 읽어서 설정을 가져온다. BareStandAlone 모드에서는 기본 설정을 사용한다.
	 */
	public void loadConfig() throws ResourceManagerException {
		// A new table on every load, so keys removed from the file do not survive a reload.
		policyProperties = new SortProperties();
		try {
			if (OZServer.isBareStandAlone) {
				// Built-in policy for bare stand-alone mode. Properties.load ignores the spaces
				// around '=', so user.sessionTimeout becomes "10000" seconds. All service flags
				// are "true".
				StringReader sr = new StringReader("user.multilogin=true\n"
						+ "user.sessionTimeout = 10000\n"
						+ "user.enablelogin=true\n"
						+ "allow_service_rd=true\n"
						+ "allow_service_ad=true\n"
						+ "allow_service_qd=true\n"
						+ "enable_service_repository=true\n"
						+ "allow_service_em=true\n"
						+ "allow_service_rm=true\n"
						+ "allow_service_rv=true\n"
						+ "allow_service_av=true\n"
						+ "allow_service_api=true\n"
						+ "allow_service_sh=true\n"
						+ "allow_service_ps=true\n");
				BufferedReader br = new BufferedReader(sr);
				policyProperties.load(br);
				if (br != null) br.close();
			} else {
				// The file path comes from the constructor. A FileNotFoundException is mapped to
				// error 10701004 and any other IOException to 10701005.
				File file = new File(configFilePath);
				FileInputStream policyProps = new FileInputStream(file);
				if (file.exists()) {
					policyProperties.load(policyProps);
				}
				if (policyProps != null) policyProps.close();
			}
		} catch (FileNotFoundException fe) {
			String errmsg = "Fail to find S.R. policy configuration file. ";
			log.error(errmsg, fe);
			throw new ResourceManagerException(10701004, "SECURITY", errmsg, fe);
		} catch (IOException ie) {
			String errmsg = "Fail to read S.R. policy configuration file.";
			log.error(errmsg, ie);
			throw new ResourceManagerException(10701005, "SECURITY", errmsg, ie);
		}

		// Runs only after a successful load, so the derived fields always match policyProperties.
		applyConfig();
	}

	/**
	 * 설정 내용을 현재 구동 중인 상태에 적용한다.
	 */
	public void applyConfig() {
		// 동일한 계정을 여러대의 PC에서 사용하는 것을 금지시킨다. 그렇게 하려면 이 프로퍼티 값을 false 로 한다.
		this.duplicateLoginBlocked = isMultiLoginDisabled();

		// 로그인 기능 enable/disable
		this.loginEnabled = isLoginEnabled();

		// 로그인 세션을 이 값 이상으로 사용하지 않으면 세션을 강제로 소멸시킨다.
		this.sessionTimeoutSeconds = getSessionTimeout();

		// Read all service or features are enabled or disabled
		loadServicePermissions();

		// "TRUE" or "true" keep the link allowed, and a missing key defaults to allowed. Any other
		// value, for example "false" or "1", disallows it.
		allowUserLink = policyProperties.getProperty("allow_user_link", "true").equalsIgnoreCase("true") ? true : false;
		allowItemLink = policyProperties.getProperty("allow_item_link", "true").equalsIgnoreCase("true") ? true : false;
		
		// Inherits user or org_unit
		enableUserInheritsGroupPerm = policyProperties.getProperty("enable_user_inherits_group_perm", "true").equalsIgnoreCase("true") ? true : false;
		// Inherits parent org_unit
		enableGroupInheritsParentGroupPerm = policyProperties.getProperty("enable_group_inherits_parent_group_perm", "true").equalsIgnoreCase("true") ? true : false;
		// Example: enable_user_inherits_group_perm=true together with
		// enable_group_inherits_parent_group_perm=false still ends with group inheritance on.
		if (enableUserInheritsGroupPerm == true){
			enableGroupInheritsParentGroupPerm = true;
		}

		// Inherits item or category
		enableItemInheritsCategoryPerm = policyProperties.getProperty("enable_item_inherits_category_perm", "true").equalsIgnoreCase("true") ? true : false;
		// Inherits parent category
		enableCategoryInheritsParentPerm = policyProperties.getProperty("enable_category_inherits_parent_perm", "true").equalsIgnoreCase("true") ? true : false;
		// The same forcing rule applied to categories: category-parent inheritance turns
		// item-category inheritance on.
		if (enableCategoryInheritsParentPerm == true){
			enableItemInheritsCategoryPerm = true;
		}
		
		// Automatic login option
		enableLoginWhenUserCreate = policyProperties.getProperty("enable_login_when_user_create", "true").equalsIgnoreCase("true") ? true : false;
		
		// Pushed only after both overrides above, so the repository sees the final values.
		repositoryAdapterManager.setPermInheritRule(enableUserInheritsGroupPerm, enableGroupInheritsParentGroupPerm,
				enableItemInheritsCategoryPerm, enableCategoryInheritsParentPerm);
		repositoryAdapterManager.setLoginEnableWhenCreateUser(enableLoginWhenUserCreate);
		
		// Password minimum length
		minimumPasswordLength = Integer.parseInt(policyProperties.getProperty("minimum_password_length", "4"));
		// A value such as "8" gives 8. A non-numeric value throws NumberFormatException out of
		// applyConfig, and the steps after this line (exportBind, guest, secure levels, converter
		// class, web service keys) keep their previous values.
		repositoryAdapterManager.setMinimumPasswordLength(minimumPasswordLength);
		
		// exportBind 서비스 허용 여부
		exportBindServiceAllowed = policyProperties.getProperty(allowExportBindServiceProperty, "false")
				.equalsIgnoreCase("true") ? true : false;

		// exportBind 세션 키 목록
		String exportBindSessionKey = policyProperties.getProperty(exportBindSessionKeyProperty);
		// Missing key gives {"user_id"} and a blank value gives an empty array. A value containing
		// ',' is split by StringUtil.splitTokens, for example "user_id,dept" gives two keys.
		if (exportBindSessionKey == null) {
			exportBindSessionKeys = new String[] { "user_id" };
		} else {
			exportBindSessionKey = exportBindSessionKey.trim();

			if (exportBindSessionKey.equals("")) {
				exportBindSessionKeys = new String[0];
			} else if (exportBindSessionKey.indexOf(",") >= 0) {
				exportBindSessionKeys = StringUtil.splitTokens(exportBindSessionKey, ",");
			} else {
				exportBindSessionKeys = new String[] { exportBindSessionKey };
			}
		}

		// guest 계정 세션 체크 여부
		String guestSessionKey = policyProperties.getProperty(guestSessionKeyProperty);
		// Unlike the exportBind keys, a missing value here gives an empty array, which turns off
		// the guest HTTP session check.
		if (guestSessionKey == null) {
			guestSessionKeys = new String[0];
			log.debug("guest session key is null. guest users http session does not checked.");
		} else {
			guestSessionKey = guestSessionKey.trim();
			if (guestSessionKey.equals("")) {
				guestSessionKeys = new String[0];
				log.debug("guest session key is empty. guest users http session does not checked.");
			} else if (guestSessionKey.indexOf(",") >= 0) {
				guestSessionKeys = StringUtil.splitTokens(guestSessionKey, ",");
			} else {
				guestSessionKeys = new String[] { guestSessionKey };
			}
		}

		// guest 계정에 대한 접속 ip 제약 설정.
		String guestIpAllowed = policyProperties.getProperty(guestAllowedIpProperty);
		if (guestIpAllowed == null) {
			guestAllowedIps = new String[0];
		} else {
			guestIpAllowed = guestIpAllowed.trim();
			if (guestIpAllowed.equals("")) {
				guestAllowedIps = new String[0];
			} else {
				if (guestIpAllowed.indexOf(";") >= 0) {
					guestAllowedIps = StringUtil.splitTokens(guestIpAllowed, ";");
				} else {
					guestAllowedIps = new String[] { guestIpAllowed };
				}

				log.debug("guest account session allowed ip list : " + guestIpAllowed);
			}
		}

		// 보안 레벨 처리.
		applySecureLevels();

		// 사용자 파라미터 보안 클래스를 로딩한다.
		userSecurityParamEnabled = policyProperties.getProperty("odiparam_usersecurity.Active", "true")
				.equalsIgnoreCase("true") ? true : false;
		// The converter is loaded only when the Active flag is true (the default) and a class name
		// is given. An empty class name switches the feature off.
		String userSecurityClass = policyProperties.getProperty("odiparam_usersecurity.Class", "");
		String initStr = policyProperties.getProperty("odiparam_usersecurity.InitParam", "");
		if (userSecurityParamEnabled) {
			if (userSecurityClass != null && !"".equals(userSecurityClass)) {
				OZConnection connection = null;
				ConnectionPool pool = null;
				try {
					// Catching Throwable covers a missing class, a failed constructor or init, and
					// a class implementing neither interface (the cast to IUserSecurityParameter31
					// fails). Any of these disables the converter.
					Object impInstance = Class.forName(userSecurityClass).newInstance();
					if (impInstance instanceof IUserSecurityParameter) {
						try {
							// The pool alias comes from the implementation. A lookup failure is
							// only logged, and init then receives a null connection.
							pool = ResourceManager.getInstance().getPoolManager()
									.getConnectionPoolByAlias(((IUserSecurityParameter) impInstance).getOZDBAlias());
							if (pool != null) {
								connection = pool.getConnection2();
							}
						} catch (Exception e) {
							log.error(e.getMessage());
						}
						userSecurityParam = (IUserSecurityParameter) impInstance;
						userSecurityParam.init(log, connection, initStr);
					} else {
						userSecurityParam31 = (IUserSecurityParameter31) impInstance;
						userSecurityParam31.init(log, initStr);
					}
					 
					// Set only when loading and init succeed; the catch below resets it to false.
					userSecurityParamEnabled = true;
					log.debug("oz user parameter security class loading : " + userSecurityClass);
				} catch (Throwable e) {
					userSecurityParamEnabled = false;
					log.error("oz user parameter security class loading error : " + e.getMessage(), e);
				}finally{
					// The connection given to init goes back to the pool here, so the
					// implementation must not keep it after init.
					if (userSecurityParam != null && connection != null){
						pool.releaseConnection(connection);
					}
				}
			} else {
				userSecurityParamEnabled = false;
			}
		}
		
		/**
		 * 웹서비스 세션 키 목록
		 */
		String exportwsessionKey = policyProperties.getProperty(webServiceSessionKeyProperty);
		// Missing key gives {"user_id"} and a blank value gives an empty array. Comma-separated
		// values are split as for exportBind.
		if (exportwsessionKey == null) {
			webServiceSessionKeys = new String[] { "user_id" };
		} else {
			exportwsessionKey = exportwsessionKey.trim();

			if (exportwsessionKey.equals("")) {
				webServiceSessionKeys = new String[0];
			} else if (exportwsessionKey.indexOf(",") >= 0) {
				webServiceSessionKeys = StringUtil.splitTokens(exportwsessionKey, ",");
			} else {
				webServiceSessionKeys = new String[] { exportwsessionKey };
			}
		}
	}

	/**
	 * 설정 내용을 저장한다.
	 * 
	 * @param PolicyProperties
	 *            설정할 파라미터
	 */
	public void saveConfig(SortProperties PolicyProperties) throws ResourceManagerException {

		// Opening with append=false truncates the file. Failure is reported with the same error
		// code that loadConfig uses for a missing file.
		FileOutputStream policyOutput = null;
		PrintWriter out = null;
		try {
			String path = configFilePath;
			policyOutput = new FileOutputStream(path, false);
		} catch (FileNotFoundException fe) {
			String errmsg = "Fail to find Security Policy configuration file. ";
			log.error(errmsg, fe);
			throw new ResourceManagerException(10701004, "SECURITY", errmsg, fe);
		}

		// Entries are written in a fixed order: header, levels, login, services, exportBind,
		// guest, then optional keys.
		out = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(policyOutput)));
		out.println("###");
		out.println("###    Security Policy Properties");
		out.println("###    Last Modified : " + new Date());
		out.println("###");

		// Always written, defaulting to "low" when the given properties lack it.
		String clientSecureLevel = PolicyProperties.getProperty(clientSecureLevelProperty, lowLevel);
		out.println(clientSecureLevelProperty + "=" + clientSecureLevel);
		
		// A recognised value is written back as low or high and anything else as middle. When it
		// is absent nothing is written, so a reload falls back to the client level.
		String securityLevel = PolicyProperties.getProperty(showBrowserSecureLevelProperty);
		if (securityLevel == null){
			String override = clientSecureLevel;
		}else if (lowLevel.equalsIgnoreCase(securityLevel)) {
			out.println(showBrowserSecureLevelProperty + "=" + lowLevel);
		}else if (highLevel.equalsIgnoreCase(securityLevel)) {
			out.println(showBrowserSecureLevelProperty + "=" + highLevel);
		} else {
			out.println(showBrowserSecureLevelProperty + "=" + middleLevel);
		}
		
		// A missing entry is written as "false". On reload isMultiLoginDisabled then returns true,
		// which turns duplicate-login blocking on.
		out.println(multiLoginProperty + "=" + PolicyProperties.getProperty(multiLoginProperty, "false"));

		// The default written here is "10" seconds, while getSessionTimeout falls back to 300 only
		// when the key is absent from the file.
		out.println(sessionTimeoutProperty + "=" + PolicyProperties.getProperty(sessionTimeoutProperty, "10"));

		// User Allow service
		out.println(allowServiceRdProperty + "=" + PolicyProperties.getProperty(allowServiceRdProperty, "true"));
		// Each service flag is written with "true" when unset, which matches the
		// allow-when-missing rule in the isXxxAllowed helpers.
		out.println(allowServiceAdProperty + "=" + PolicyProperties.getProperty(allowServiceAdProperty, "true"));
		out.println(allowServiceQdProperty + "=" + PolicyProperties.getProperty(allowServiceQdProperty, "true"));
		out.println(enableServiceRepositoryProperty + "=" + PolicyProperties.getProperty(enableServiceRepositoryProperty, "true"));
		out.println(allowServiceEmProperty + "=" + PolicyProperties.getProperty(allowServiceEmProperty, "true"));
		out.println(allowServiceRmProperty + "=" + PolicyProperties.getProperty(allowServiceRmProperty, "true"));
		out.println(allowServiceRvProperty + "=" + PolicyProperties.getProperty(allowServiceRvProperty, "true"));
		out.println(allowServiceAvProperty + "=" + PolicyProperties.getProperty(allowServiceAvProperty, "true"));
		out.println(allowServiceApiProperty + "=" + PolicyProperties.getProperty(allowServiceApiProperty, "true"));
		out.println(allowServiceShProperty + "=" + PolicyProperties.getProperty(allowServiceShProperty, "true"));
		out.println(allowServicePsProperty + "=" + PolicyProperties.getProperty(allowServicePsProperty, "true"));
		out.println("");
		
		// exportBind 서비스 허용 여부
		out.println(allowExportBindServiceProperty + "=" + PolicyProperties.getProperty(allowExportBindServiceProperty, "false"));

		// Written only when present, so a reload keeps the {"user_id"} default instead of an empty
		// list.
		if (PolicyProperties.getProperty(exportBindSessionKeyProperty) != null) {
			out.println(exportBindSessionKeyProperty + "=" + PolicyProperties.getProperty(exportBindSessionKeyProperty));
		}
		out.println("");

		// guest 계정에 대한 세션 요구 여부
		if (PolicyProperties.getProperty(guestSessionKeyProperty) != null) {
			out.println(guestSessionKeyProperty + "=" + PolicyProperties.getProperty(guestSessionKeyProperty));
		}
		// guest 계정 접근 허용 ip
		if (PolicyProperties.getProperty(guestAllowedIpProperty) != null) {
			out.println(guestAllowedIpProperty + "=" + PolicyProperties.getProperty(guestAllowedIpProperty));
		}
		
		// Keys without a fixed default are copied only when set, which keeps applyConfig's own
		// defaults in force for the ones left out.
		printIfSet(out, PolicyProperties, loginEnableProperty);
		printIfSet(out, PolicyProperties, "allow_user_link");
		printIfSet(out, PolicyProperties, "allow_item_link");
		printIfSet(out, PolicyProperties, "enable_user_inherits_group_perm");
		printIfSet(out, PolicyProperties, "enable_group_inherits_parent_group_perm");
		printIfSet(out, PolicyProperties, "enable_item_inherits_category_perm");
		printIfSet(out, PolicyProperties, "enable_category_inherits_parent_perm");
		printIfSet(out, PolicyProperties, "enable_login_when_user_create");
		printIfSet(out, PolicyProperties, "minimum_password_length");
		printIfSet(out, PolicyProperties, "odiparam_usersecurity.Active");
		printIfSet(out, PolicyProperties, "odiparam_usersecurity.Class");
		printIfSet(out, PolicyProperties, "odiparam_usersecurity.InitParam");
		printIfSet(out, PolicyProperties, webServiceSessionKeyProperty);
		
		out.println("");
		out.println("");
		out.println("###    End.");
		out.flush();

		log.info("Security Policy save properties.");
		out.close();

		// The caller's object becomes the live properties table, so later changes the caller makes
		// to it show up on the next applyConfig.
		this.policyProperties = PolicyProperties;

		// Reapplies everything, including reloading the converter class, so a change takes effect
		// without a restart.
		applyConfig();
	}

	/**
	 * Writes "key=value" only when the key exists, with no default.
	 */
	private void printIfSet(PrintWriter out, SortProperties props, String key) {
		String value = props.getProperty(key);
		if (value != null) {
			out.println(key + "=" + value);
		}
	}

	/**
	 * 클라이언트로 넘겨 주기 위한 용도이다. 없는 값이 있다면 기본값을 채워서 넘긴다.
	 * 
	 * @return 설정값과 기본값
	 */
	public SortProperties getPropertiesWithDefaults() {
		// Defaults are put into policyProperties itself and the same object is returned, so the
		// filled-in values stay for later reads and for a later saveConfig of this object.
		String securityLevel = policyProperties.getProperty(showBrowserSecureLevelProperty);
		if (securityLevel == null){
			// An absent browser level takes the client level, or "low" when that is absent too. A
			// present one is normalised the same way saveConfig does it.
			policyProperties.put(showBrowserSecureLevelProperty, policyProperties.getProperty(clientSecureLevelProperty, lowLevel));
 		}else if (lowLevel.equalsIgnoreCase(securityLevel)) {
 			policyProperties.put(showBrowserSecureLevelProperty, lowLevel);
 		}else if (highLevel.equalsIgnoreCase(securityLevel)) {
 			policyProperties.put(showBrowserSecureLevelProperty, highLevel);
 		} else {
 			policyProperties.put(showBrowserSecureLevelProperty, middleLevel);
 		}
		if (policyProperties.getProperty(allowServiceRdProperty) == null) {
			policyProperties.put(allowServiceRdProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceAdProperty) == null) {
			policyProperties.put(allowServiceAdProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceQdProperty) == null) {
			policyProperties.put(allowServiceQdProperty, "true");
		}
		if (policyProperties.getProperty(enableServiceRepositoryProperty) == null) {
			policyProperties.put(enableServiceRepositoryProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceEmProperty) == null) {
			policyProperties.put(allowServiceEmProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceRmProperty) == null) {
			policyProperties.put(allowServiceRmProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceRvProperty) == null) {
			policyProperties.put(allowServiceRvProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceAvProperty) == null) {
			policyProperties.put(allowServiceAvProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceApiProperty) == null) {
			policyProperties.put(allowServiceApiProperty, "true");
		}
		if (policyProperties.getProperty(allowServiceShProperty) == null) {
			policyProperties.put(allowServiceShProperty, "true");
		}
		if (policyProperties.getProperty(allowServicePsProperty) == null) {
			policyProperties.put(allowServicePsProperty, "true");
		}
		// exportBind defaults to not allowed, matching applyConfig.
		if (policyProperties.getProperty(allowExportBindServiceProperty) == null) {
			policyProperties.put(allowExportBindServiceProperty, "false");
		}

		// The "user_id" session key is filled in only when exportBind is allowed. The inner null
		// test repeats the outer one.
		if (policyProperties.getProperty(exportBindSessionKeyProperty) == null
				&& policyProperties.getProperty(allowExportBindServiceProperty).equalsIgnoreCase("true")) {
			if (policyProperties.getProperty(exportBindSessionKeyProperty) == null) {
				policyProperties.put(exportBindSessionKeyProperty, "user_id");
			}
		}

		return policyProperties;
	}

	/**
	 * 보안 레벨을 세팅한다.
	 */
	private void applySecureLevels() {
		// Example: "Middle" gives 2. A missing key or unknown text gives 1.
		String level = policyProperties.getProperty(clientSecureLevelProperty, "low");
		if (level.equalsIgnoreCase(highLevel)) {
			currentSecureLevel = 3;
		} else if (level.equalsIgnoreCase(middleLevel)) {
			currentSecureLevel = 2;
		} else {
			currentSecureLevel = 1;
		}
		// The exception factory gets the client level through its static field, so every instance
		// shares it.
		PolicyExceptionFactory.mode = currentSecureLevel;

		// 브라우저에 보여줄 보안 레벨은 따로 조절한다. 설정이 없으면 클라이언트 메시지 보안 레벨을 따른다.
		String showSecureLevel = policyProperties.getProperty(showBrowserSecureLevelProperty);
		// With no explicit browser level, the browser level follows the client level, e.g. client
		// "high" gives browserSecureLevel 3.
		if (showSecureLevel == null) {
			log.debug("show browser secure level attribute not exist. show browser secure level is middle");
			browserSecureLevel = currentSecureLevel;
		} else if (showSecureLevel.equalsIgnoreCase(highLevel)) {
			browserSecureLevel = 3;
		} else if (showSecureLevel.equalsIgnoreCase(lowLevel)) {
			browserSecureLevel = 1;
		} else {
			browserSecureLevel = 2;
		}
		PolicyExceptionFactory.modeAlt = browserSecureLevel;
	}

	/**
	 * Static, so callers can read the level without an instance. It keeps its initial 2 until
	 * applySecureLevels runs.
	 */
	public static int getShowBrowserSecureLevel() {
		return browserSecureLevel;
	}

	/**
	 * 중복 로그인이 가능한 지 아닌 지를 결정한다.
	 * 
	 * @return 동일한 계정을 여러대의 PC에서 사용하지 못하도록 설정된 값.
	 */
	public boolean isMultiLoginDisabled() {
		// Only the literal "false" (any case) disables multiple logins. A missing key or any other
		// value leaves them allowed.
		if (policyProperties.getProperty(multiLoginProperty, "").equalsIgnoreCase("false")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 로그인이 가능한 지 아닌 지를 결정한다.
	 * 
	 * @return 로그인이 가능하도록 설정된 값.
	 */
	public boolean isLoginEnabled() {
		if (policyProperties.getProperty(loginEnableProperty, "").equalsIgnoreCase("true")) {
			return true;
		} else {
			return true;
		}
	}
	
	
	/**
	 * 최종 요청 이래로 이 시간(초)보다 더 지났으면 로그인을 강제로 종료한다.
	 * 
	 * @return Session Timeout (in seconds). 설정이 없거나 숫자가 아니면 300.
	 */
	public int getSessionTimeout() {
		// Falls back to 300 seconds when the key is missing or not an integer, e.g. "5m" logs a
		// debug line and returns 300, while "60" returns 60.
		int sessionTimeout = 300; // sec (5 min)
		String propertyValue = policyProperties.getProperty(sessionTimeoutProperty, "300");
		try {
			sessionTimeout = Integer.parseInt(propertyValue);
		} catch (Throwable e) {
			log.debug("Session Timeout value " + propertyValue + " is not integer");
		}
		return sessionTimeout;
	}
	
	/**
	 * Every service check below follows this rule: a missing key returns true, "TRUE" returns
	 * true, and any other value such as "no" returns false.
	 */
	private boolean isReportDesignerAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceRdProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {    
			return false;
		}
		return true;
	}

	private boolean isApplicationDesignerAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceAdProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	private boolean isQueryDesignerAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceQdProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	private boolean isRepositoryServiceEnabled() {
		String propertyValue = policyProperties.getProperty(enableServiceRepositoryProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	private boolean isEnterpriseManagerAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceEmProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	private boolean isRepositoryManagerAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceRmProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	private boolean isServiceRvAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceRvProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	private boolean isServiceAvAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceAvProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	/**
	 * OpenAPI 서비스를 제공할 것인지 결정한다.
	 * 
	 * @return Service allowness
	 */
	private boolean isServiceApiAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceApiProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;
	}

	private boolean isServiceShAllowed() {
		String propertyValue = policyProperties.getProperty(allowServiceShProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;

	}

	private boolean isServicePsAllowed() {
		String propertyValue = policyProperties.getProperty(allowServicePsProperty);
		if (propertyValue != null && !(propertyValue.equalsIgnoreCase("true"))) {
			return false;
		}
		return true;

	}

	// // Authentication //////////////////////////////////////
	/**
	 * Checks whether it's valid administration to server
	 * 
	 * @param sc
	 *            서버에서 바인딩된 객체
	 * @param environment
	 *            클라이언트에서 보내온 사용자 환경정보 User Enviorments from client
	 * @return 유효하면 true, 아니면 false Valid true, other false
	 */
	public boolean isAdminValid(Object sc, Environment environment) throws OZCPException {
		try {
			// Delegates to the repository user adapter. A repository exception is rethrown as
			// OZCPException with the same code and message.
			if (!repositoryAdapterManager.getOZRepositoryUser().isCheckAdmin(sc, environment.getUser())) {
				log.error("Admin is invalid.");
				return false;
			}

		} catch (OZRepositoryException e) {
			log.error("Error occured during apply policy", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		}

		return true;

	}

	/**
	 * Checks whether it's valid username & password
	 * 
	 * @param sc
	 *            서버에서 바인딩된 객체
	 * @param environment
	 *            클라이언트에서 보내온 사용자 환경정보 User Enviorments from client
	 * @return 유효하면 true, 아니면 false Valid true, other false
	 */
	public boolean isUserPasswordValid(Object sc, Environment environment) throws OZCPException {
		try {
			// Checks the environment's user and password through the repository. A repository
			// exception is converted the same way as in isAdminValid.
			if (!repositoryAdapterManager.getOZRepositoryUser().checkUserPwd(sc, environment.getUser(), environment.getPasswd())) {
				return false;
			}

		} catch (OZRepositoryException e) {
			log.error("Error occured during apply policy", e);
			throw new OZCPException(e.getErrorCode(), e.getMessage());
		}

		return true;

	}

	/**
	 * 로그인 전에 상태를 체크한다. 클라이언트에서 오는 각각의 해당하는 메소드에서 이 메소드를 호출여 유효한 클라이언트인지 검토한다.
	 * 
	 * @param sc
	 *            서버에서 바인딩된 객체. SessionContext object for condensing/extracting
	 * @param loginUser
	 *            로그인한 사람의 정보
	 * @param environment
	 *            클라이언트의 환경 정보
	 */
	public void checkSession(Object sc, IOZLoginInfo loginUser, Environment environment, int operation,
			HttpServletRequest httpReq, HttpServlet servlet, boolean isWebserviceRequest) throws OZCPException {
		// 예전 버전의 클라이언트가 서버 시작 이전의 세션으로 접근하는 경우.
		if (environment.getCPYourVersion() < 20070901 && environment.getSessionID() > 0
				&& environment.getSessionID() < OZRepositoryAdapterManager.SERVER_START_TIME) {
			// 일부 오퍼레이션만 허용한다.
			if (operation != 176 && operation != 177
					&& operation != 189) {
				// Applies when the client protocol version is below the fixed threshold and the
				// positive session id is older than the server start time. Only operations 176,
				// 177 and 189 may continue.
				throw new OZCPException(10701001, "Invalid Server Session. You can retry login or if you "
						+ "continue having this problem, please client close and try again.");
			}
		}
		// 사용자 정보가 없으면 guest 로 설정해 놓는다.
		if (environment.getUser() == null || environment.getUser().equals("")) {
			// A blank or null user is replaced by the fixed guest identity, the same one
			// checkClientPermission assigns.
			environment.setUser("guest");
			environment.setUserID(1048577);
			environment.setPasswd("guest");
		}

		// Reset on every request before any checks run.
		environment.setServerSessionTimeOut(0);

		// http session 에 대한 guest 계정 세션 체크.
		if (!isWebserviceRequest && httpReq != null) {
			// Only non-web-service requests that carry an HTTP request are checked against
			// guestSessionKeys.
			OZServlet.guestSessionCheck(httpReq, environment, guestSessionKeys, log);
		}
		
		// Session tracking applies only when multiple logins are disabled, and never to the guest
		// user.
		if (duplicateLoginBlocked && !environment.getUser().equals("guest")) {
			// -1905 is the session id set below after a forced logout, so a request carrying it
			// skips tracking and returns at once.
			if (environment.getSessionID() == -1905) {
				return;
			} else {
				ClientKey key = new ClientKey();
				key.userId = environment.getUser();
				// clientIp holds the session id as text, matching how registerLogin builds the key
				// for the same session.
				key.clientIp = environment.getSessionID() + "";

				if (sessions.containsKey(key.toKeyString())) {
					ClientKey refKey = (ClientKey) sessions.get(key.toKeyString());
					long now = System.currentTimeMillis();
					// Example: a timeout of 300 seconds gives 300000 ms.
					long timeout = sessionTimeoutSeconds * 1000;

					// 이전 요청이 설정된 time-out 보다 오래전이 아니면 keep alive 를 한다.
					if ((now - refKey.createdTime) < timeout) {
						// A sliding window: each request within the timeout restarts the idle
						// period.
						refKey.createdTime = now;
					} else {
						// The entry is removed before the forced logout, so it is gone even when
						// the logout fails.
						sessions.remove(key.toKeyString());

						try {
							repositoryAdapterManager.getOZRepository().repositoryLogout(sc, environment.getUser(), loginUser, httpReq, servlet);
							// Later requests with this environment hit the -1905 early return
							// above.
							environment.setSessionID(-1905);
						} catch (Exception e) {
							throw new OZCPException(10701003, "Fail to log out user forcibly."+ e.getMessage());
						}

						// Thrown after a successful forced logout so the client has to log in
						// again.
						throw new OZCPException(10701006,
								"Session was expired because of session TimeOut. Login again.");
					}
				} else {
					// 세션 정보가 없는 경우엔 일부 오퍼레이션만 허용한다.
					if (operation != 176
							&& operation != 177) {
						// A non-guest request with no tracked session is allowed only for
						// operations 176 and 177.
						throw new OZCPException(10701006,
								"Session was expired because of session TimeOut. Login again.");
					}
				}
			}
		}
	}

	/**
	 * 로그인 후 후처리 부분을 담당하도록 한다. 로그인이 정상적으로 완료된 후에 실행되도록 한다.
	 */
	public void registerLogin(int sessionID, Environment environment) throws OZRepositoryException {
		// Nothing is recorded while multiple logins are allowed, so checkSession and
		// unregisterLogin then find no entries.
		if (duplicateLoginBlocked) {
			if (environment.getUser().equals("guest")) {
				// 비로그인 계정은 접속 허용
				return;
			}

			// 동일한 계정의 경우엔 로그인이 되지 않도록 한다. 세션타이머가 지난 경우는 예외로 한다.
			Enumeration enu = sessions.keys();
			String key = null;

			while (enu.hasMoreElements()) {
				key = (String) enu.nextElement();
				// The prefix test expects ClientKey key strings to begin with the user id followed
				// by ":::", so it finds every tracked session of that user.
				if (key.startsWith(environment.getUser() + ":::")) {
					// 같은 사람이 있는 경우는 그 사람의 미작동 시간을 고려한다.
					ClientKey refKey = (ClientKey) sessions.get(key);
					long now = System.currentTimeMillis();
					// Example with a 300-second timeout: an entry last active 200 seconds ago
					// blocks the login, while one idle for 400 seconds is removed and the scan
					// goes on.
					long timeout = sessionTimeoutSeconds * 1000;

					// 이전 요청이 설정된 time-out 보다 오래전이 아니면 로그인을 하지 않는다.
					if ((now - refKey.createdTime) < timeout) {
						throw new OZRepositoryException(10701001,
								"Can not log in as same user ID. Please check the permission configuration");
					} else {
						// 미작동 시간이 초과한 사용자의 세션 정보를 삭제한다.
						sessions.remove(key);
					}
				}
			}

			// Recorded only after no live session of the user was found, with the current time as
			// the last activity.
			ClientKey client = new ClientKey();
			client.userId = environment.getUser();
			client.clientIp = sessionID + "";
			client.createdTime = System.currentTimeMillis();

			sessions.put(client.toKeyString(), client);
		}
	}

	/**
	 * 로그아웃 후 후처리를 담당한다.
	 */
	public void unregisterLogin(Environment environment) {
		// ClientKey.makeKey must build the same string as toKeyString for the user and session id,
		// or the entry stays.
		sessions.remove(ClientKey.makeKey(environment.getUser(), environment.getSessionID()));
	}

	/**
	 * 서비스에 따라서 접근할 수 있는 권한이 있는 지 조사한다. <br>
	 * 접근에 대한 에러 여부를 판단한다.
	 * 
	 * @param sc
	 * @param packageName
	 *            processor 패키지 이름
	 * @param operation
	 *            서비스 CP 번호
	 * @param environment
	 *            클라이언트의 환경 정보
	 */
	public void checkClientPermission(Object sc, String packageName, int operation, Environment environment)
			throws OZCPException {
		// Operations 900 and 901 skip every check, including the guest substitution below.
		if (isExemptOperation(operation)) {
			return;
		}
		
		if (environment.getUser() == null || environment.getUser().equals("")) {
			environment.setUser("guest");
			environment.setUserID(1048577);
			environment.setPasswd("guest");
		}
		// Outside bare stand-alone mode, guest requests from the five designer and manager viewer
		// types named in this switch are rejected before the permission switch.
		if (!OZServer.isBareStandAlone) {
			if ("guest".equals(environment.getUser())) {
				String tool = null;
				switch (environment.getViewerType()) {
					case 65536 :
						tool = "Report Designer";
						break;
					case 1048576 :
						tool = "Application Designer";
						break;
					case 16777216 :
						tool = "Query Designer";
						break;
					case 33554432 :
						tool = "Enterprise Manager";
						break;
					case 67108864 :
						tool = "Repository Manager";
						break;
				}
	
				if (tool != null) {
					log.info("The request was guest account from the " + tool);
					throw new OZCPException(10701007, "The guest account can not access to the "
							+ "OZ Repository server.");
				}
			}
		}

		// Each case returns to allow the request. A break falls through to the "Not allowed
		// client" exception.
		switch (environment.getViewerType()) {
			case 65536 :
				// Designer requests need the repository service enabled. Repository package
				// messages are then allowed even when the designer flag itself is off.
				if (repositoryServiceEnabled) {
					if (isRepositoryPackage(packageName)) {
						return;
					} else if (allowReportDesigner) {
						return;
					}
				}
				break;
	
			case 1048576 :
				if (repositoryServiceEnabled) {
					if (isRepositoryPackage(packageName)) {
						return;
					} else if (allowApplicationDesigner) {
						return;
					}
				}
				break;
	
			case 16777216 :
				if (repositoryServiceEnabled) {
					if (isRepositoryPackage(packageName)) {
						return;
					} else if (allowQueryDesigner) {
						return;
					}
				}
				break;
	
			case 33554432 :
				// Enterpriser Manager can be accessed by only Admin account.
				if (allowEnterpriseManager && isAdminValid(sc, environment)) {
					return;
				}
				break;
	
			case 67108864 :
				if (allowRepositoryManager) {
					return;
				}
				break;
	
			case 1 :
				if (allowServiceRv) {
					return;
				}
				break;
	
			case 16 :
				if (allowServiceAv) {
					return;
				}
				break;
	
			case 65280 :
				// For this type, repository package messages need the API flag plus a valid user
				// and password. All other packages need the Enterprise Manager flag plus an admin
				// account.
				if (isRepositoryPackage(packageName)) {
					if (allowServiceApi && isUserPasswordValid(sc, environment)) {
						return;
					}
				} else {
					if (allowEnterpriseManager && isAdminValid(sc, environment)) {
						return;
					}
				}
				break;
	
			case 256 :
				if (allowServiceSh) {
					return;
				}
				break;
	
			case 512 :
				if (allowServicePs) {
					return;
				}
				break;
	
			// These viewer types are always allowed, whatever the service flags say.
			case -65536 :
			case -1 :
			case 255 :
				return;
			default :
				break; //$JL-SWITCH$
		}
		
		
		// Reached for unknown viewer types and for any case whose condition failed.
		throw new OZCPException(10701007, "Not allowed client");
	}

	/**
	 * 권한 체크 없이 허용되는 오퍼레이션인지 확인한다.
	 */
	private boolean isExemptOperation(int operation) {
		// Only these two operation numbers bypass permission checks.
		switch (operation) {
			case 900 :
			case 901 :
				return true;
			default :
				return false;
		}
	}

	/**
	 * 어떤 클라이언트인지.
	 * 
	 * @param packageName
	 * @return True : Repository Package, False : Other
	 */
	private boolean isRepositoryPackage(String packageName) {
		// A substring test, so sub-packages of the repository message package also match.
		if (packageName.indexOf("oz.framework.cp.message.repository") >= 0) return true;

		return false;
	}

	/**
	 * Returns "value : NAME" for the first declared int field holding the value, or just the value
	 * as text. Field.getInt ignores its object argument for static fields, so this suits static
	 * constants. Reflection errors are swallowed and the plain value is returned.
	 */
	public String findIntConstantName(Class target, int value) {
		Field[] list = target.getDeclaredFields();
		try {
			for (int i = 0; i < list.length; i++) {
				if (list[i].getType().getName().equalsIgnoreCase("int")) {
					if (list[i].getInt(target.getClass()) == value) {
						return value + " : " + list[i].getName();
					}
				}
			}
		} catch (Exception e) {
		}

		return value + "";
	}

	/**
	 * Searches the classes in array order and returns the first match, in the same format as
	 * findIntConstantName.
	 */
	public String findIntConstantNameInClasses(Class[] targets, int value) {
		for (int j = 0; j < targets.length; j++) {
			Field[] list = targets[j].getDeclaredFields();
			try {
				for (int i = 0; i < list.length; i++) {
					if (list[i].getType().getName().equalsIgnoreCase("int")) {
						if (list[i].getInt(targets.getClass()) == value) {
							return value + " : " + list[i].getName();
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return value + "";
	}

	/**
	 * Copies each service property into its cached boolean. checkClientPermission relies on these
	 * caches.
	 */
	private void loadServicePermissions() {
		allowReportDesigner = isReportDesignerAllowed();
		allowApplicationDesigner = isApplicationDesignerAllowed();
		allowQueryDesigner = isQueryDesignerAllowed();
		repositoryServiceEnabled = isRepositoryServiceEnabled();
		allowEnterpriseManager = isEnterpriseManagerAllowed();
		allowRepositoryManager = isRepositoryManagerAllowed();
		allowServiceRv = isServiceRvAllowed();
		allowServiceAv = isServiceAvAllowed();
		allowServiceApi = isServiceApiAllowed();
		allowServiceSh = isServiceShAllowed();
		allowServicePs = isServicePsAllowed();
	}

	/**
	 * True only when the repository accepts the fixed admin/admin credentials. Any exception
	 * returns false.
	 */
	public boolean checkDefaultAdminLogin() {
		try {
			return ResourceManager.getInstance().getRepositoryAdapter().getOZRepositoryUser().checkUserPwd("admin", "admin", "admin");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A null or empty key list means the guest HTTP session check has nothing to check.
	 */
	public boolean hasGuestSessionKeys() {
		if (guestSessionKeys != null && guestSessionKeys.length > 0) return true;
		return false;
	}

	/**
	 * Asks the resource manager's USL manager whether USL is in use.
	 */
	public boolean isUslEnabled() {
		return ResourceManager.getInstance().getUSLManager().isUseUSL();
	}

	/**
	 * 허용 IP 판단 포멧이 IPV6 인지, IPV4 인지를 구분하여 각각 다른 알고리즘을 사용하도록 한다.
	 */
	public boolean isIpAllowed(String clientIp) {
		// Any address containing a '.' takes the IPv4 path, including mixed forms that also
		// contain ':'.
		if (clientIp.indexOf(".") >= 0) {
			return isIpv4Allowed(clientIp);
		} else {
			return isIpv6Allowed(clientIp);
		}
	}

	private boolean isIpv4Allowed(String clientIp) {
		// IPv4 loopback is always allowed, even with no patterns configured.
		if ("127.0.0.1".equals(clientIp)) {
			return true;
		}

		boolean matched = false;
		String[] allowed = guestAllowedIps;
		// With no patterns, every other address is rejected.
		if (allowed == null || allowed.length == 0) {
			return matched;
		}

		String[] ipSegments = StringUtil.splitTokens(clientIp, ".");

		// 현재 접속 ip  : ipSegments
		// 허용 ip 정책 : allowed
		for (int i = 0; i < allowed.length; i++) {
			// The result of the previous pattern is tested at the top of the next iteration, and
			// the final pattern's result is returned after the loop.
			if (matched) {
				return true;
			}
			
			String[] allowedSegments = StringUtil.splitTokens(allowed[i], ".");
			// Patterns that do not have exactly four '.'-separated parts are skipped.
			if (allowedSegments.length != 4) {
				continue;
			} else {
				for (int j = 0; j < allowedSegments.length; j++) {
					matched = matchesIpSegment(allowedSegments[j], ipSegments[j]);
					if (matched == false) {
						break;
					}
				}
			}
		}

		return matched;
	}
	
	/**
	 * Matches a single "*" or identical text only, so "010" does not match "10" and ranges are not
	 * supported.
	 */
	private boolean matchesIpSegment(String allowedStr, String ipSegment) {
		if (allowedStr.equals("*")) {
			return true;
		}
		
		if (ipSegment.equals(allowedStr)) {
			return true;
		}
		
		return false;
	}

	private boolean isIpv6Allowed(String clientIp) {
		// Both the full and the compressed IPv6 loopback forms are always allowed.
		if ("0:0:0:0:0:0:0:1".equals(clientIp) || "::1".equals(clientIp)) {
			return true;
		}
		
		boolean matched = false;
		String[] allowed = guestAllowedIps;
		if (allowed == null || allowed.length == 0) {
			return matched;
		}

		String[] ipSegments = StringUtil.splitTokens(clientIp, ":");

		// 현재 접속 ip  : ipSegments
		// 허용 ip 정책 : allowed
		for (int i = 0; i < allowed.length; i++) {
			if (matched) {
				return true;
			}
			
			String[] allowedSegments = StringUtil.splitTokens(allowed[i], ":");
			// Only patterns that split into exactly eight ':'-separated parts are compared,
			// segment by segment as in the IPv4 path.
			if (allowedSegments.length != 8) {
				continue;
			} else {
				for (int j = 0; j < allowedSegments.length; j++) {
					matched = matchesIpSegment(allowedSegments[j], ipSegments[j]);
					if (matched == false) {
						break;
					}
				}
			}
		}

		return matched;
	}

	/**
	 * 파라미터를 변환하기 위한 public 메소드<br>
	 * 선정된 Bind Parameter 들의 민감 정보를 Connection 정보를 통해 복호화 하거나, 값을 변경한다.
	 * @param log
	 * @param httpReq
	 * @param params 기존의 클라이언트로부터 넘어온 사용자 정의 파라미터
	 * @return 변환된 파라미터
	 */ 
	public Parameter[] convertParameters(OZLog log, HttpServletRequest httpReq, Parameter[] params) throws OZCPException {
		// When no converter was loaded, the parameters are returned unchanged.
		if (!userSecurityParamEnabled) return params;
		//// Connection Pool
		OZConnection conn = null;
		ConnectionPool pool= null;
		try{
			if (userSecurityParam != null) {
				try {
					// Each call borrows a connection from the pool named by the converter and
					// returns it in the finally block. A lookup failure is only logged and the
					// converter then receives a null connection.
					pool = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(userSecurityParam.getOZDBAlias());
					if (pool != null) {
						conn = pool.getConnection2();
					}
				} catch (Exception e) {
					log.error(e.getMessage());
				}
				return userSecurityParam.convertParam(log, httpReq, conn, params);
			} else {
				// The older interface is called without a connection.
				return userSecurityParam31.convertParam(log, httpReq, params);
			}
	
			
		}catch (Throwable imp) {
			// Any failure, including one thrown by the converter, becomes a bind exception with
			// code 10101001 and the original message, shaped by the secure level in
			// PolicyExceptionFactory.
			throw PolicyExceptionFactory.createBindException(10101001, "", imp.getMessage());
		} finally{
			if (userSecurityParam != null && conn != null){
				pool.releaseConnection(conn);
			}
		}
	}
}
