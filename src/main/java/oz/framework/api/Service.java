package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMainServiceAPI;

/**
 * Management facade for a running OZServerFramework. Every call is passed to a single
 * OZFrameworkMainServiceAPI that is built in the constructor.
 */
public class Service
{
	OZFrameworkMainServiceAPI frameworkMainServiceAPI = null;

	public Service(String serverAddress, int serverPort, String userID, String password, boolean autoLogin)
			throws OZCPException
	{
		frameworkMainServiceAPI = new OZFrameworkMainServiceAPI(serverAddress, serverPort, userID, password, autoLogin);
	}

	/**
	 * Same as the five-argument constructor with autoLogin set to false.
	 */
	public Service(String serverAddress, int serverPort, String userID, String password)
			throws OZCPException
	{
		this(serverAddress, serverPort, userID, password, false);
	}

	public Service(String serverAddress, int serverPort, String userID, String password, boolean autoLogin,
			boolean useUSL)
			throws OZCPException
	{
		frameworkMainServiceAPI = new OZFrameworkMainServiceAPI(serverAddress, serverPort, userID, password, autoLogin,
				useUSL);
	}

	public Service(String serverUrl, String userID, String password, boolean autoLogin)
			throws OZCPException
	{
		frameworkMainServiceAPI = new OZFrameworkMainServiceAPI(serverUrl, userID, password, autoLogin);
	}

	public Service(String serverUrl, String userID, String password)
			throws OZCPException
	{
		// Same as the four-argument constructor with autoLogin set to false.
		this(serverUrl, userID, password, false);
	}

	public Service(String serverUrl, String userID, String password, boolean autoLogin, boolean useUSL)
			throws OZCPException
	{
		frameworkMainServiceAPI = new OZFrameworkMainServiceAPI(serverUrl, userID, password, autoLogin, useUSL);
	}

	/**
	 * 실행 중인 OZServerFramework 에 대해 가비지 콜렉션을 수행한다.
	 */
	public void garbageCollect() throws OZCPException
	{
		frameworkMainServiceAPI.garbageCollect();
	}

	/**
	 * 실행 중인 OZServerFramework 를 종료시킨다.
	 * 
	 * @param forceDisconToOZServerSession
	 *            연결된 OZServer 세션을 강제 종료시킬지 여부를 지정한다.
	 */
	public void stop(boolean forceDisconToOZServerSession) throws OZCPException
	{
		frameworkMainServiceAPI.stop(forceDisconToOZServerSession);
	}

	/**
	 * 실행 중인 OZServerFramework 를 종료시킨다.
	 */
	public void stop() throws OZCPException
	{
		// Same as stop(true): connected OZServer sessions are force-disconnected.
		frameworkMainServiceAPI.stop(true);
	}

	/**
	 * 실행 중인 OZServerFramework를 재시작 시킨다.
	 */
	public void restart() throws OZCPException
	{
		frameworkMainServiceAPI.restart();
	}

	/**
	 * OZServerFramework에 접속되어 있는 OZServer 세션의 수를 가져온다.
	 */
	public int getHandlerCount() throws OZCPException
	{
		return frameworkMainServiceAPI.getHandlerCount();
	}
	
	/**
	 * OZServerFramework Service가 수행 중인지 확인한다.
	 * 
	 * @return OZServerFramework Service가 수행 중이면 true, 아니면 false.
	 */
	public boolean ping()
    {
        return frameworkMainServiceAPI.ping();
    }
}
