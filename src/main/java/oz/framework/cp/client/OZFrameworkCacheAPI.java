package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestCacheCM;
import oz.framework.cp.message.FrameworkResponseCache;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Client for the server's cache settings; each call opens a connection, sends one typed request
 * and releases the connection in finally.
 */
public class OZFrameworkCacheAPI extends OZAPIChannel implements OZFrameworkConst {
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Cache-API");

    /**
     * OZFrameworkCacheAPI Constructor 생성자 Socket Connection을 생성하고 user id를 검증하여 해당하는 사용자를 식별한다.
     *
     * @param address
     *            TCP/IP 연결로 사용할 주소를 입력한다.
     * @param port
     *            TCP/IP 연결로 사용할 포트를 입력한다.
     * @param id
     *            접속하는 사용자 Id
     * @param password
     *            접속하는 사용자의 Password
     * @param autoLogin
     *            true to log in to the server at once
     * @throws OZCPException
     *             사용자 식별에 실패
     */
    public OZFrameworkCacheAPI(String address, int port, String id, String password, boolean autoLogin)
            throws OZCPException {
        super(address, port, id, password, autoLogin);
    }

    /**
     *
     * <pre>
     *
     * OZFrameworkCacheAPI Constructor 생성자 Socket Connection을 생성하고 user id를 검증하여 해당하는 사용자를 식별한다.
     *
     * </pre>
     *
     * @param hostInfo
     * @param id
     * @param password
     * @param autoLogin
     * @throws OZCPException
     */
    public OZFrameworkCacheAPI(String hostInfo, String id, String password, boolean autoLogin) throws OZCPException {
        super(hostInfo, id, password, autoLogin);
    }

    /**
     * OZFrameworkCacheAPI Constructor 생성자와 http 데이터 전송 옵션. HTTP 프로토콜을 사용하고 Connection 옵션은
     * KEEP-ALIVE
     *
     * @param address
     *            HTTP 연결로 사용할 주소를 입력한다.
     * @param port
     *            HTTP 연결로 사용할 포트를 입력한다.
     * @param id
     *            접속하는 사용자 Id
     * @param password
     *            접속하는 사용자의 Password
     * @param autoLogin
     *            true to log in to the server at once
     * @param useUSL
     *            true to set up the USL channel first
     * @throws OZCPException
     *             사용자 식별에 실패
     */
    public OZFrameworkCacheAPI(String address, int port, String id, String password, boolean autoLogin, boolean useUSL)
            throws OZCPException {
        super(address, port, id, password, autoLogin, useUSL);
    }

    /**
     *
     * <pre>
     *
     * OZFrameworkCacheAPI Constructor 생성자와 http 데이터 전송 옵션. HTTP 프로토콜을 사용하고 Connection 옵션은
     * KEEP-ALIVE
     *
     * </pre>
     *
     * @param hostInfo
     * @param id
     * @param password
     * @param autoLogin
     * @param useUSL
     * @throws OZCPException
     */
    public OZFrameworkCacheAPI(String hostInfo, String id, String password, boolean autoLogin, boolean useUSL)
            throws OZCPException {
        super(hostInfo, id, password, autoLogin, useUSL);
    }

    /**
     * <pre>
     *
     * Cache와 관련한 설정을 추출한다.
     *
     * </pre>
     *
     * @return Cache Configuration Property
     * @throws OZCPException
     *             Cache 설정 추출시 Exception이 발생
     */
    public SortProperties getCacheConfiguration() throws OZCPException {
        OZCPRequestAbstract request = new FrameworkRequestCacheCM();
        FrameworkResponseCache response = null;
        try {
            super.connect();

            super.setUserInMessage(request);
            // 420 reads the cache configuration; the connection is released in finally even if the
            // response cast or read fails.
            request.setType(420);

            super.sendMessage(request);
            response = (FrameworkResponseCache) super.receiveMessage();

            return response.getProperty();
        } catch (IOException e) {
            throw new OZCPException(e.getMessage());
        } finally {
            try {
                // A failure during release is ignored so it cannot hide the result or the original
                // exception.
                super.release();
            } catch (IOException e) {
            }
        }
    }

    /**
     *
     * <pre>
     *
     * Cache와 관련한 설정을 변경한다.
     *
     * </pre>
     *
     * @param p
     *            변경할 Cache Configuration Property
     * @throws OZCPException
     *             Cache 설정 수정시 Exception이 발생
     */
    public void setCacheConfiguration(SortProperties p) throws OZCPException {
        FrameworkRequestCacheCM request = new FrameworkRequestCacheCM();
        FrameworkResponseCache response = null;
        try {
            super.connect();

            super.setUserInMessage(request);
            // 421 writes the given properties; the reply is read only to finish the exchange and
            // is not checked.
            request.setType(421);
            request.setProperty(p);

            super.sendMessage(request);
            response = (FrameworkResponseCache) super.receiveMessage();
        } catch (IOException e) {
            throw new OZCPException(e.getMessage());
        } finally {
            try {
                super.release();
            } catch (IOException e) {
            }
        }
    }

    /**
     * <pre>
     *
     * 지정한 키의 Cache 데이터를 삭제한다.
     *
     * </pre>
     *
     * @param cacheKey
     *            삭제할 Cache Key
     * @throws OZCPException
     *             Cache 데이터 삭제시 Exception이 발생
     */
    public void deleteCachedData(String cacheKey) throws OZCPException {
        FrameworkRequestCacheCM request = new FrameworkRequestCacheCM();
        FrameworkResponseCache response = null;
        try {
            super.connect();

            super.setUserInMessage(request);
            // 1100 removes the entry for cacheKey; the response is read but its contents are
            // ignored.
            request.setType(1100);
            request.setCacheKey(cacheKey);

            super.sendMessage(request);
            response = (FrameworkResponseCache) super.receiveMessage();
        } catch (IOException e) {
            throw new OZCPException(e.getMessage());
        } finally {
            try {
                super.release();
            } catch (IOException e) {
            }
        }
    }
}
