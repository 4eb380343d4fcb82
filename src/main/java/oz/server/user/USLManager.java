package oz.server.user;

import com.ralreto.log4oz.OZLog;

import java.util.Properties;

import oz.framework.log.OZLogManager;
import oz.server.ResourceManagerException;
import oz.server.ConfigHolder;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 사용자정의 User Security Logic(USL)의 사용 여부와 버전을 관리하는 클래스.
 */
public class USLManager extends ConfigHolder
{	
	protected static final OZLog logger = OZLogManager.getLogger(
			OZSERVERFRAMEWORKVER.getLogVer() + ".server.USL-Manager");
	
	UslLogic logic = null;
	private static USLManager instance;
	
	private UslConfigFile configuration = null;
	private boolean useUSL = false;
	private int uslVersion = 25;
	
	
	/**
	 * Loads the USL configuration and selects the USL logic of the configured version.
	 * @throws ResourceManagerException if the old version USL and the ver30 USL are both enabled
	 */
	private USLManager(String path) throws ResourceManagerException
	{
		/*
		 * 1. 확장configuration파일을 읽는다.
		 * 2. UsingUSL 옵션 설정여부를 확인.
		 * 3. Get the USL version in use.
		 */
		configuration = UslConfigFile.getInstance(path, this); // get config file
		super.config = this.configuration;

		// Only the exact string "true" enables USL; a missing key or any other value leaves the
		// old version off.
		if (super.config.getProperty("UseUserSecurityLogic") != null &&
			super.config.getProperty("UseUserSecurityLogic").equals("true"))
		{
			useUSL = true;
			uslVersion = 25;
			
			// create logic instance. 
			logic = new LegacyUslLogic(super.config);
		}
		// Checked after the old version flag, so if both are "true" construction fails with the
		// exception below instead of silently picking one.
		if (super.config.getProperty("UseUserSecurityLogicVer30") != null &&
				super.config.getProperty("UseUserSecurityLogicVer30").equals("true"))
		{
			if (useUSL)
			{
				throw new ResourceManagerException(
						11101001, "USLManger", "can't use old version USL & ver30 usl simultaneously");
			}
			useUSL = true;
			uslVersion = 30;
			
			// create logic instance. 
			logic = new CategoryUslLogic(super.config);
		}
	}
	
	/**
	 * Drops the instance and its configuration. <br>
	 */
	public void release()
	{
		// Both singletons are cleared together, otherwise the next getReference would build a
		// manager around the old config file instance.
		instance = null;
		UslConfigFile.reset();
	}

	/**
	 * Constructs a new USLManager instance or returns the reference of instance
	 * that was created. <br>
	 * 
	 * @return USLManager
	 * @throws ResourceManagerException
	 */
	public static final USLManager getReference(String path) throws ResourceManagerException
	{
		// Once an instance exists the path argument is ignored; calling release() is the only way
		// to load a different file.
		if (instance == null)
		{
			instance = new USLManager(path);
		}
		return instance;
	}

	/**
	 * @return Current configuration
	 */
	public final Properties getConfiguration()
	{
		return this.config.properties;
	}

	/**
	 * Set the configuration.
	 * 
	 * @param properties
	 * @throws ResourceManagerException
	 */
	public final void setConfiguration(Properties properties) throws ResourceManagerException
	{
		this.config.applyProperties(properties);
	}	
	
	/**
	 * @return boolean
	 */
	public final boolean isUseUSL()
	{
		return this.useUSL;
	}
	
	/**
	 * @return uslVersion.
	 */
	public final int getUSLVersion()
	{
		return this.uslVersion;
	}
	
	/**
	 * logic is set only when a USL flag is "true"; with both flags off this call throws
	 * NullPointerException, so callers should check isUseUSL() first.
	 */
	public final String getClientUSL(String reportName, String path)
	{
		// Resolves only once in either branch; the debug branch keeps the result so it can log it.
		if (logger.isDebugEnabled())
		{
			String ret = this.logic.getClientUSL2(reportName, path);
			logger.debug("getClientUSL(" + reportName + ", " + path + "): " + ret);
			return ret;
		}
		else
		{
			return this.logic.getClientUSL2(reportName, path);
		}
	}
	
	public final String getServerUSL(String reportName, String path)
	{
		if (logger.isDebugEnabled())
		{
			String ret = this.logic.getServerUSL2(reportName, path);
			logger.debug("getServerUSL(" + reportName + ", " + path + "): " + ret);
			return ret;
		}
		else
		{
			return this.logic.getServerUSL2(reportName, path);
		}
	}
}
