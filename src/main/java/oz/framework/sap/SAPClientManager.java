package oz.framework.sap;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.ResourceManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * SAP 연결관리자
 *
 */
public abstract class SAPClientManager {

	/**
	 * 로그관련
	 */
	protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SAPClientManager");
	/**
	 * Holds the first instance loaded successfully; stays null until a load succeeds.
	 */
	private static SAPClientManager m_instance = null;

	/**
	 * DB정보를 properties로부터 로드한다.
	 * 
	 * @param props properties
	 * @param connectionPool connectionPool명칭
	 * @throws Exception
	 */
	public abstract void loadProperties(SortProperties props,
			String connectionPool) throws Exception;

	/**
	 * Connection을 추가한다.
	 * 
	 * @param connectionPool connectionPool명칭
	 * @param destination Destination
	 * @param aliasMap 접속 속성과 값
	 * @throws IOException
	 */
	public abstract void addClientPool(String connectionPool,
			String destination, OZAttributeList aliasMap) throws IOException;

	/**
	 * Connection을 수정한다.
	 * 
	 * @param connectionPool connectionPool명칭
	 * @param oldDestination 기존 Destination
	 * @param newDestination 신규 Destination
	 * @param newInfoMap 새 접속 속성과 값
	 * @throws IOException
	 */
	public abstract void modifyClientPool(String connectionPool,
			String oldDestination, String newDestination,
			OZAttributeList newInfoMap) throws IOException;

	/**
	 *  Connection을 삭제한다.
	 * 
	 * @param connectionPool connectionPool명칭
	 * @throws IOException
	 */
	public abstract void removeClientPool(String connectionPool)
			throws IOException;

	/**
	 * SAP Destination정보로부터 Destination Key를 구성한다.
	 * 
	 * @param connectionPool connectionPool명칭
	 * @param user 사용자 ID
	 * @param password 사용자 PW
	 * @param client Client 번호
	 * @param language 언어
	 * @param sysnr System 번호
	 * @param hostname 호스트 IP
	 * @param destination Destination
	 * @return Destination Key
	 */
	public abstract String getSID(String connectionPool, String user,
			String password, String client, String language, String sysnr,
			String hostname, String destination);

	/**
	 * properties내의 alias 정보를 map형태로 반환한다.
	 * 
	 * @return alias 목록
	 */
	public abstract Hashtable getAliasList();

	/**
	 * 현재 DB 연결정보를 해제한다.
	 */
	public abstract void release();

	/**
	 * 속성 목록을 반환한다.
	 * 
	 * @return 속성 목록
	 */
	public abstract Hashtable getPropertyList();

	/**
	 * SAPClientManager 구현 객체를 얻는다.
	 * 구현 클래스를 로드하지 못하면 null을 반환한다.
	 * 
	 * @return SAPClientManager 객체
	 * @throws ResourceManagerException
	 */
	public static synchronized SAPClientManager getInstance() throws ResourceManagerException {
		// The null check runs inside the synchronized method, so concurrent first calls create at
		// most one instance.
		if (m_instance == null)
			try {
				// The implementation is loaded by name through reflection, so this class compiles
				// and loads without the SAP implementation classes on the classpath.
				m_instance = (SAPClientManager) Class.forName(
						"oz.sap.jco.OZSAPClientManager").newInstance();
			} catch (Exception e) {
				cat.debug("oz.sap.jco.OZSAPClientManager class loading error : "
						+ e.getMessage());
				// A load failure is logged at debug level only and returns null without caching,
				// so every later call retries the load and callers must handle null.
				return null;
			}
		// Once set, the same instance is returned for the life of the class.
		return m_instance;
	}
}
