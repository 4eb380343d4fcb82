/*
 * Holds one lazily built OZRepositoryAdapterManager for the process. getInstance loads the
 * repository properties, initialises the manager, hands it the same properties, opens the
 * repository and then sets its class name. release closes the repository and clears the instance,
 * so the next getInstance reads the properties again; reloadRepository does both in turn.
 */
package oz.framework.repositoryex.adapter;

import com.ralreto.log4oz.OZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ServerDefaults;
import oz.server.ResourceManagerException;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * repository ex를 생성하는 factory페이지 관리자.
 */
public class OZRepositoryAdapterFactory {
	/** 설정 파일의 경로 */
	private static String mPath;
	/** repository factory adapter */
	private static OZRepositoryAdapterManager instance = null;


	/** Log관리 */
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Repository.factory");


	/**
	 * repository adapter factory를 화일에서 로드한다.
	 *
	 * @return repository manager
	 * @throws oz.server.ResourceManagerException
	 */
	public static synchronized  OZRepositoryAdapterManager getInstance() throws ResourceManagerException {
		try
		{
			// Later calls return the cached manager without rereading the properties.
			if ( instance != null ) return instance;
			instance = new OZRepositoryAdapterManager();
			SortProperties properties = getProperties();
			instance.init(properties);
			instance.getOZRepository().setProperty(properties);
			instance.getOZRepository().openRepository();
			instance.setClassName();
			return instance;
		}
		catch (Exception e)
		{
			// Clearing the half-built manager makes the next call start over instead of returning
			// it.
			instance = null;
			// Only the message of the cause is carried into the ResourceManagerException.
			throw new ResourceManagerException(10601000, null, "Repository Manager Loading error : " + e.getMessage(), null);
		}
	}


	/**
	 * repository connection을 닫아준다.
	 */
	private static void shutDown(){
		try {
			if (null != instance)
				instance.getOZRepository().closeRepository();
		}
		catch (Exception e) {
			// Close failures are only logged, so release still clears the instance.
			cat.error("Failed to close pository during restarting.", e);
		}
	}


	/**
	 * repository adapter factory를 닫아준다. 다시 사용할려면 파일을 다시 로드해야 한다.
	 */
	public static void release() {
		shutDown();
		instance = null;
	}


	/**
	 * repository connection을 다시 붙인다.
	 */
	public static OZRepositoryAdapterManager reloadRepository() throws ResourceManagerException {
		OZRepositoryAdapterFactory.release();
		return OZRepositoryAdapterFactory.getInstance();
	}

	private static SortProperties getProperties() throws OZRepositoryException	{
		mPath = PathProperties.getInstance().getRepositoryConfiguerFileName();
		SortProperties properties = new SortProperties();
		try {
			// In bare stand-alone mode the built-in ServerDefaults are used and no file is read.
			// Otherwise a missing file maps to code 10610001 and a read error to 10610002, and
			// getInstance wraps both into code 10601000.
			if ( OZServer.isBareStandAlone ) properties = ServerDefaults.defaults;
			else properties.load(new FileInputStream(mPath));
		} catch (FileNotFoundException e) {
			throw new OZRepositoryException(10610001, "Failed find the properties file; " + e.getMessage());
		} catch (IOException e) {
			throw new OZRepositoryException(10610002, "Failed read the properties file; " + e.getMessage());
		}
		return properties;
	}

}
