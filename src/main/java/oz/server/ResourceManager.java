package oz.server;

import com.ralreto.log4oz.OZLog;

import oz.Helper;
import oz.dm.meta.DBConnectionManager;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cache.CacheManager;
import oz.framework.cp.message.OZFrameworkFactory;
import oz.framework.db.OZDBConfigManager;
import oz.framework.db.PoolManager;
import oz.framework.ds.DataSourceManager;
import oz.framework.external.ExternalModuleManager;
import oz.framework.log.OZLogManager;
import oz.framework.mail.OZMailManager;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.policy.NoClientPolicy;
import oz.framework.policy.SecurityPolicy;
import oz.framework.policy.clientinfo.ClientInfoManager;
import oz.framework.repository.OZItemEncryptionManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.sap.SAPClientManager;
import oz.framework.sdm.ScheduledDataManager;
import oz.framework.udl.UserDefinedLogManager;
import oz.framework.udr.UdrResourceManager;
import oz.framework.ws.WebServiceManager;
import oz.script.js.ObjectCreator;
import oz.server.user.USLManager;
import oz.system2.LicenseBindException;
import oz.version.OZSERVERFRAMEWORKVER;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.ScriptableObject;

public final class ResourceManager
{
    //for OZ Logging system
    protected final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".resource");

	/**
	 * a reference to User Secutiry List file manager.
	 */
	private USLManager uslManager;

	/**
	 * the log manager instance.
	 */
	private OZLogManager logManager;

	/**
	 * the DB database connection pool manager.
	 */
	private DBConnectionManager poolManager;

	/**
	 * a reference to Outserver Path Module
	 */
	private PathProperties pathProperties;

	/**
	 * the Server service controller instance.
	 */
	private ServerControl service;

	/**
	 * the Monitor manager instance.
	 */
	private MonitorLogManager monitor;

	/**
	 * the Repository Commponent Adpater Manager instance.
	 */
	private OZRepositoryAdapterManager repositoryAdapter;

	/**
	 * the Cache Framework Manager instance.
	 */
	private CacheManager cacheFrameworkManager;

	/**
	 * the Scheduled data manager instance.
	 */
	private ScheduledDataManager sdmManager;

	/**
	 * the Security Policy Manager instance.
	 */
	private SecurityPolicy securityPolicyManagerEx;

	/**
	 * the SAP Client Manager instance.
	 */
	private SAPClientManager sapClientManager;

	/**
	 * the Data Bind Information Manager instance.
	 */
	private DataBindConfigManager dataBindInfoManager;

	/**
	 * The Client Information Manager instance
	 */
	private ClientInfoManager clientInfoManager;

	/**
	 * The Web Service Manager instance
	 */
	private WebServiceManager webServiceManager;

	/**
	 * the user defined manager instance
	 */
	private UserDefinedLogManager udlManager;

	/**
	 * DBHandler default Config manager.
	 */
	private OZDBConfigManager dbConfigManager;
	
	/**
	 * the data source manager instance.
	 */
	private DataSourceManager dataSourceManager;
	
	/**
	 * the external module manager instance.
	 */
	private ExternalModuleManager externalModuleManager;
	
	/**
	 * The OZE Mail Manager instance
	 */
	private OZMailManager ozMailManager;
	
	/**
	 * The UDR Resource Mnager instance
	 */
	private UdrResourceManager udrManager;
	
    /** the group of monitor threads. */
    public ThreadGroup tgrpMonitor;
    /** the group of Cache thread. */
    public ThreadGroup tgrpCache;

	/**
	 * the singleon instance.
	 */
	private static ResourceManager instance = null;

	/**
	 * the function returns the singleton ResourceManager instance.
	 *
	 * @return the ResourceManager.
	 */
	public static synchronized ResourceManager getInstance()
	{
		// Returns null with an error log, rather than creating one, until the constructor has run;
		// callers must construct ResourceManager first.
		if (instance != null)
		{
			return instance;
		}

		logger.error("[OZ Internal Error] Not instantiated yet");
		return null;
	}

	public static boolean m_isREPORT           = false;
	public static boolean m_isAPPLICATION      = false;
	private static String productName          = null;

	public static boolean m_isREPORT_WEBSERVICE = false;
	public static boolean m_isAPPLICATION_WEBSERVICE = false;


	/**
	 * Type 0 enables both products, 1 only report, 2 only application; any other value changes no
	 * flag. Flags are only ever set to true here, so a later call cannot clear an earlier one.
	 */
	public static void setLicenseType(int typeNum, String product)
	{
		switch (typeNum)
		{
			case 0:
				m_isREPORT = true;
				m_isAPPLICATION = true;
				// The web service flags follow LicenseChecker.useClearQuest as it stands at this
				// call, so that field must be set before this runs.
				m_isREPORT_WEBSERVICE = LicenseChecker.useClearQuest;
				m_isAPPLICATION_WEBSERVICE = LicenseChecker.useClearQuest;
				break;

			case 1:
				m_isREPORT = true;
				m_isREPORT_WEBSERVICE = LicenseChecker.useClearQuest;
				productName = product;
				break;

			case 2:
				m_isAPPLICATION = true;
				m_isAPPLICATION_WEBSERVICE = LicenseChecker.useClearQuest;
				productName = product;
				break;
		}

		// Once both flags are true, the product name is overwritten, so a name passed with type 1
		// or 2 is lost if the other flag was already set.
		if (m_isAPPLICATION && m_isREPORT)
		{
			productName = "ALL-PRODUCTS";
		}
	}

	/**
	 * Constructor
	 */
	public ResourceManager() throws ResourceManagerException
	{
		// Only one instance may exist; constructing a second one throws until release() clears the
		// static reference.
		if (instance != null)
		{
			throw new ResourceManagerException("[OZ Internal Error] Alread instantiated");
		}

		// The instance is published before initialize() runs, so getInstance() can return an
		// object whose managers are still null.
		instance = this;
	}

	/**
	 * the function initiates the instance of classes which should initiate in advance.
	 */
	public void initialize() throws ResourceManagerException
	{
	    logger.info("Start initialize OZ");
	    
	    // This assigns the field to itself and changes nothing; the service is only set through
	    // setService().
	    this.service = service;
		
	    //Load PathProperties
		pathProperties = PathProperties.getInstance();
		
		//Init Log Manager.
		logManager = OZLogManager.getInstance();
		if (OZLogManager.getMailActive())
			logger.debug("Send mail function is activated.");
		else
			logger.debug("Send mail function is not activated.");
		
		//Check Product Key
		OZItemEncryptionManager.loadProductKeys();
		
		// The DB config must load first because the pool manager is built from its vendor list.
		dbConfigManager = OZDBConfigManager.getInstance(pathProperties.getOZDBConfigFileName());

		poolManager = PoolManager.getInstance(pathProperties.getConnectionPoolConfigureFileName(), dbConfigManager.getVendors()); // need reset
		
		//Init User Security Manager UserSecurityList
		uslManager = USLManager.getReference(pathProperties.getUSLConfigureFileName()); // need reset
		
		//Init Repository Adapter
		repositoryAdapter = OZRepositoryAdapterFactory.getInstance(); // need reset
		// Stored in whole seconds since the epoch, truncated to int.
		OZRepositoryAdapterManager.SERVER_START_TIME = (int)(System.currentTimeMillis() / 1000); // need reset

		//Init Cache Framework Manager
		cacheFrameworkManager = CacheManager.getInstance();
		
		//INIT DM MANAGER.
		sdmManager = ScheduledDataManager.getInstance();
		
		//INT DB MANAGER.
		dataBindInfoManager = DataBindConfigManager.getInstance(pathProperties.getDataBindConfigureFileName());
														// need reset
		//Init SAP JCO instances
		try
		{
			// Throwable is caught because a missing native SAP library surfaces as an Error, not
			// an Exception; the server then starts without SAP and the getter returns null.
			sapClientManager = SAPClientManager.getInstance(); // need reset
		}
		catch (Throwable ule) //jco library err
		{
			logger.debug("SAP JCO library loading fail." + ule.getMessage());
			sapClientManager = null;
		}

		//INT Monitoring manager.
		monitor = new MonitorLogManager(pathProperties.getMonitorConfigureFileName());
		
		// INIT Security
		if (OZServer.isBareStandAlone)
			securityPolicyManagerEx = NoClientPolicy.getInstance(pathProperties.getSecurityPolicyConfigureFileName());
		else
			securityPolicyManagerEx = SecurityPolicy.getInstance(pathProperties.getSecurityPolicyConfigureFileName());
		
		//Init Client Information Manager
		clientInfoManager = ClientInfoManager.getInstance(pathProperties.getClientInfoConfigureFileName()); // need reset
		
		//Init Web Service Manager
		webServiceManager = WebServiceManager.getInstance(pathProperties.getOZServiceConfigFileName()); // need reset
		
		//Init User Defined Log Manager
		udlManager = new UserDefinedLogManager(pathProperties.getOZUDLConfigFileName());
		
		udrManager = new UdrResourceManager(pathProperties.getOZUDRConfigFileName());
		
		//Init dataSource Manager
		dataSourceManager = new DataSourceManager(pathProperties.getDataSourceConfigFileName());
		
		//Init external module Manager
		externalModuleManager = new ExternalModuleManager(pathProperties.getExternalModuleConfigFileName());
		
		//Init External Mail Mnager
		ozMailManager = OZMailManager.getInstance();
		
		//Init Java Script Creator
		logger.debug("java script init loading.");
	    // A script context is entered once so the standard objects and the OZCreator binding get
	    // built, then exited again; failures here are only logged and do not stop startup.
	    Context cx = null;
		ScriptableObject scope = null;
	    ObjectCreator creator = null;
		try
		{
			cx = Context.enter();
			scope = cx.initStandardObjects();	    
		    creator = new ObjectCreator(scope);
		    ScriptableObject.putProperty(scope, "OZCreator", Context.javaToJS(creator, scope));		    
			// Context.exit() is skipped if any earlier step in this block throws, because the exit
			// sits inside the try instead of a finally block.
			if (cx != null) 
			{ 
				Context.exit();			
			} 
			if (creator != null)
			{
				creator.Release();
			}
		} 
		catch (Throwable e) 
		{
			logger.warn("Java Script init loading fail : " + e.getMessage(), e);
		} 
	}
	
	/**
	 * Must run after setLicenseType(); with neither flag set the factory receives -1.
	 */
	public void loadingFramework() throws ResourceManagerException
	{
		try
		{
			logger.info("Loading " + productName + " frameworks ....");
			int licenseType = -1;

			// Rebuilds the same 0/1/2 code that setLicenseType() took, from the flags.
			if ( m_isREPORT && m_isAPPLICATION )
			{
				licenseType = 0;
			}
			else if ( m_isREPORT )
			{
				licenseType = 1;
			}
			else if ( m_isAPPLICATION )
			{
				licenseType = 2;
			}

			int frameworkCount = OZFrameworkFactory.init(licenseType);
			logger.debug("Registered " + frameworkCount +" frameworks for " + productName);
		}
		catch (LicenseBindException le)
		{
			logger.error(Helper.msg(le.getErrorCode(), le.getMessage()));
			throw new ResourceManagerException(le.getErrorCode(), "FrameworkFactory", le.getMessage(), le);
		}
	}

	public void setService(ServerControl service)
	{
		this.service = service;
	}

	public ServerControl getService()
	{
		return this.service;
	}

	/**
	 * Releases every manager, then clears the singleton so a new ResourceManager can be
	 * constructed. dataSourceManager, externalModuleManager, clientInfoManager and
	 * repositoryAdapter are not released here.
	 */
	public void release()
	{
		//Release DB pool
		/*----- the pool manager is not released in bare stand-alone mode. -----*/
		if (!OZServer.isBareStandAlone)
			((PoolManager) poolManager).release();
		/*----- END if -----*/

		//close repository
		try
		{
			// Errors from closing the repository are logged so the remaining managers are still
			// released.
			this.repositoryAdapter.getOZRepository().closeRepository();
		}
		catch(Exception e)
		{
			logger.error("Resource releasing ", e);
		}

		//Release Log system
		if (logManager != null)
			logManager.release();
		
		//Release Repository Adapter
		OZRepositoryAdapterFactory.release();

		//Release User Security Manager
		if (this.uslManager != null)
			this.uslManager.release();

		//Release Cache Manager
		if( this.cacheFrameworkManager != null )
			this.cacheFrameworkManager.shutdown();
		
		//Release Scheduled Manager.
		if( this.sdmManager != null )
			this.sdmManager.reset();
		
		//Release DB Manager
		if( this.dataBindInfoManager != null )
			this.dataBindInfoManager.reset();

		//Release Web Service Manager Instance
		if( this.webServiceManager != null )
			this.webServiceManager.resetInstance();

		if( this.monitor != null )
			this.monitor.release();

		if (this.securityPolicyManagerEx != null)
			this.securityPolicyManagerEx.release();
		
		if( this.ozMailManager != null)
			this.ozMailManager.reset();
			

		if (this.sapClientManager != null)
			this.sapClientManager.release();

		//Release DB Config Manager
		if( this.dbConfigManager != null )
			this.dbConfigManager.release();

		if (udlManager != null)
			udlManager.clearInstance();
		
		if (udrManager != null)
			udrManager.clearInstance();

		logManager = null;
		poolManager = null;
		this.uslManager = null;
		this.cacheFrameworkManager = null;
		this.sdmManager = null;
		this.monitor = null;
		// Clearing the static reference allows the constructor to succeed again.
		instance = null;
		this.securityPolicyManagerEx = null;
		this.sapClientManager = null;
		this.dataBindInfoManager = null;
		this.clientInfoManager = null;
		this.webServiceManager = null;
		this.dbConfigManager = null;
		this.udlManager = null;
		ozMailManager = null;
		udrManager = null;

		System.gc();
	}

	/**
	 * @return the DB connection pool manager.
	 */
	public PoolManager getPoolManager()
	{
		return poolManager instanceof PoolManager ? (PoolManager) poolManager : null;
	}

	/**
	 * the function returns the User Security List file manager.
	 *
	 * @return the UserSecurityList.
	 */
	public USLManager getUSLManager()
	{
		return uslManager;
	}

	/**
	 * @return the path properties.
	 */
	public PathProperties getPathProperties()
	{
		return pathProperties;
	}

	/**
	 * @return the monitor manager instance.
	 */
	public MonitorLogManager getMonitor()
	{
		return monitor;
	}

	/**
	 * @return the user defined manager
	 */
	public UserDefinedLogManager getUDLManager()
	{
		return udlManager;
	}

	/**
	 * @return the repository adapter manager
	 */
	public OZRepositoryAdapterManager getRepositoryAdapter()
	{
		return repositoryAdapter;
	}

	/**
	 * @return cache framework mnager
	 */
	public CacheManager getCacheFramworkManager()
	{
		return this.cacheFrameworkManager;
	}
	
	/**
	 * @return SDM mnager
	 */
	public ScheduledDataManager getSDMManager()
	{
		return this.sdmManager;
	}

	/**
	 * @ Security Policy Manager
	 */
	public SecurityPolicy getSecurityPolicyManagerEx()
	{
		return securityPolicyManagerEx;
	}

	/**
	 * @ SAP Client Manager
	 */
	public SAPClientManager getSAPClientManager()
	{
		return sapClientManager;
	}

	/**
	 * @return the data bind information manager
	 */
	public DataBindConfigManager getDataBindInfoManager()
	{
		return dataBindInfoManager;
	}

	/**
	 * @ Web Service Manager
	 */
	public WebServiceManager getWebServiceManager()
	{
		return webServiceManager;
	}

	/**
	 * @ Client Information Manager
	 */
	public ClientInfoManager getClientInfoManager()
	{
		return clientInfoManager;
	}


	public OZDBConfigManager getOZDBConfigManager()
	{
		return dbConfigManager;
	}
	
	public DataSourceManager getDataSourceManager()
	{
		return dataSourceManager;
	}
	
	public ExternalModuleManager getExternalModuleManager()
	{
		return externalModuleManager;
	}
	
	public OZMailManager getOZMailManager()
	{
		return ozMailManager;
	}
	
	public UdrResourceManager getUDRManager()
	{
		return udrManager;
	}

	/**
	 * the function stops the OZServer service.
	 *
	 * @param force flag to do stop forecefully
	 */
	public void stop(boolean force)
	{
		logger.info("Received the request for stopping the service." );

		// A null service is only logged; the call below then throws NullPointerException.
		if (service == null)
		{
			logger.error("[OZ Internal error. service is null");
		}

		// The stop request is passed on to the service controller set through setService().
		service.stop(force);
	}

	/**
	 * the function stops the OZServer service by NT Service Manager.
	 * It's not forceful stopping
	 *
	 */
	public void stopForNTService()
	{
		logger.info("Received the request for stopping the service by NT Service Control Manager." );

		if (service == null)
		{
			logger.error("[OZ Internal error. service is null");
		}

		service.stopForNTService();
	}

	/**
	 * find the manager class instance
	 *
	 * @param business manager id
	 * @return the manager instance
	 */
	public Object findManager(int business)
	{
		// Only these manager ids resolve; any other id gives null.
		if(203 == business)
			return this.poolManager;

		if(206 == business)
			return this.logManager;
		
		if(201 == business)
			return this;
		
		if(210 == business)
			return this.monitor;
		
		if(212 == business)
			return this.uslManager;
		
		if(213 == business)
			return this.udlManager;

		return null;
	}
	
	
	/**
	 * the function restarts the OZServer service.
	 */
	public void restart()
	{
		logger.info("Received the request for restart the service." );

		if (service == null)
		{
			logger.error("[OZ Internal error. service is null");
		}

		service.restart();
		
		System.gc();
	}
}
