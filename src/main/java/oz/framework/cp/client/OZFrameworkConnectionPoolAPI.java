package oz.framework.cp.client;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestConnectionPoolCM;
import oz.framework.cp.message.FrameworkResponseConnectionPool;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;

/**
 * Administers the server's database connection pools; every method connects, sends one request
 * with a type code, and releases the connection afterwards.
 */
public class OZFrameworkConnectionPoolAPI extends OZAPIChannel implements
		OZFrameworkConst {

	/**
	 * OZFrameworkConnectionPoolAPI Constructor 생성자 Socket Connection을 생성하고 user id를
	 * 검증하여 해당하는 사용자를 식별한다.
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
	public OZFrameworkConnectionPoolAPI(String address, int port, String id,
			String password, boolean autoLogin) throws OZCPException {
		super(address, port, id, password, autoLogin);
	}

	/**
	 * <pre>
	 *
	 * OZFrameworkConnectionPoolAPI Constructor 생성자 Socket Connection을 생성하고 user id를
	 * 검증하여 해당하는 사용자를 식별한다.
	 *
	 * </pre>
	 *
	 * @param hostInfo
	 *            TCP/IP 연결로 사용할 주소를 입력한다.
	 * @param id
	 *            접속하는 사용자 Id
	 * @param password
	 *            접속하는 사용자의 Password
	 * @param autoLogin
	 *            true to log in to the server at once
	 * @throws OZCPException
	 *             사용자 식별에 실패
	 */
	public OZFrameworkConnectionPoolAPI(String hostInfo, String id,
			String password, boolean autoLogin) throws OZCPException {
		super(hostInfo, id, password, autoLogin);
	}

	/**
	 * OZFrameworkConnectionPoolAPI Constructor 생성자와 http 데이터 전송 옵션. HTTP
	 * 프로토콜을 사용하고 Connection 옵션은 KEEP-ALIVE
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
	 *             OZCPException 사용자 식별에 실패
	 */
	public OZFrameworkConnectionPoolAPI(String address, int port, String id,
			String password, boolean autoLogin, boolean useUSL)
			throws OZCPException {
		super(address, port, id, password, autoLogin, useUSL);
	}

	/**
	 * <pre>
	 *
	 * OZFrameworkConnectionPoolAPI Constructor 생성자와 http 데이터 전송 옵션. HTTP 프로토콜을 사용하고 Connection 옵션은 KEEP-ALIVE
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
	public OZFrameworkConnectionPoolAPI(String hostInfo, String id,
			String password, boolean autoLogin, boolean useUSL)
			throws OZCPException {
		super(hostInfo, id, password, autoLogin, useUSL);
	}

	/**
	 * <pre>
	 *
	 * 연결설정 정보를 추출한다.
	 *
	 * </pre>
	 *
	 * @param alias
	 *            정보를 추출할 Database Alias
	 * @return 추출한 정보
	 * @throws OZCPException
	 *             연결 설정 정보 추출 중 오류 발생
	 */
	public ConnectionPoolInfo getPoolInfo(String alias) throws OZCPException {
		FrameworkRequestConnectionPoolCM request = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool response = null;
		try {
			super.connect();

			super.setUserInMessage(request);
			// 400 asks for the settings of the single pool named by alias.
			request.setType(400);
			request.setAlias(alias);

			super.sendMessage(request);
			response = (FrameworkResponseConnectionPool) super.receiveMessage();

			return response.getPoolInfo();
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
	 * 연결풀의 상태 정보를 추출해낸다.
	 *
	 * </pre>
	 *
	 * @return 연결풀의 상태 정보
	 * @throws OZCPException
	 *             연결풀 상태 정보 추출 중 오류 발생
	 */
	public ConnectionPoolStatus[] getPoolStatusList() throws OZCPException {
		OZCPRequestAbstract request = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool response = null;
		try {
			super.connect();

			super.setUserInMessage(request);
			// 401 returns status for all pools; no alias is sent.
			request.setType(401);

			super.sendMessage(request);
			response = (FrameworkResponseConnectionPool) super.receiveMessage();

			return response.getPoolStatusList();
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
	 * 연결풀의 설정 정보를 모두 추출해낸다.
	 *
	 * </pre>
	 *
	 * @return 연결풀의 설정 정보
	 * @throws OZCPException
	 *             연결풀의 설정 정보 추출 중 오류 발생
	 */
	public ConnectionPoolInfo[] getPoolInfoList() throws OZCPException {
		OZCPRequestAbstract request = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool response = null;
		try {
			super.connect();

			super.setUserInMessage(request);
			// 402 returns settings for all pools.
			request.setType(402);

			super.sendMessage(request);
			response = (FrameworkResponseConnectionPool) super.receiveMessage();

			return response.getPoolInfoList();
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
	 * 연결풀을 생성한다.
	 *
	 * </pre>
	 *
	 * @param p
	 *            생성할 연결풀의 설정 정보
	 * @throws OZCPException
	 *             연결풀 생성 중 오류 발생
	 */
	public void addPool(ConnectionPoolInfo p) throws OZCPException {
		FrameworkRequestConnectionPoolCM request = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool response = null;
		try {
			super.connect();

			super.setUserInMessage(request);
			// 403 creates a pool from p; the reply is not inspected, so a refusal from the server
			// shows only if it comes back as an IOException.
			request.setType(403);
			request.setPoolInfo(p);

			super.sendMessage(request);
			response = (FrameworkResponseConnectionPool) super.receiveMessage();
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
	 * 지정한 ALIAS 명의 연결풀을 삭제한다.
	 *
	 * </pre>
	 *
	 * @param alias
	 *            삭제할 연결풀의 ALIAS 명
	 * @throws OZCPException
	 *             연결풀의 삭제 중 오류 발생
	 */
	public void removePool(String alias) throws OZCPException {
		FrameworkRequestConnectionPoolCM request = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool response = null;
		try {
			super.connect();

			super.setUserInMessage(request);
			// 404 removes the pool with this alias.
			request.setType(404);
			request.setAlias(alias);

			super.sendMessage(request);
			response = (FrameworkResponseConnectionPool) super.receiveMessage();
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
	 * 클라이언트 측에서 변경한 데이터베이스 풀 정보를 일괄적용하고 변경된 정보로 리로드한다.
	 *
	 * </pre>
	 *
	 * @throws OZCPException
	 *             데이터베이스 풀 정보의 일괄적용과 리로드 중 오류 발생
	 */
	public void save() throws OZCPException {
		OZCPRequestAbstract request = new FrameworkRequestConnectionPoolCM();
		FrameworkResponseConnectionPool response = null;
		try {
			super.connect();

			super.setUserInMessage(request);
			// 405 applies the pending pool changes and reloads them on the server.
			request.setType(405);

			super.sendMessage(request);
			response = (FrameworkResponseConnectionPool) super.receiveMessage();
			// release runs here and again in finally, so a second release on an already released
			// channel must be harmless.
			super.release();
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
