package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.dm.meta.DBConnectionManager;
import oz.framework.license.OZSpecialLicenseException;
import oz.framework.log.OZLogManager;
import oz.system2.LicenseChecker;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Hands out one shared connection per pool key or alias and counts how many callers hold it; the
 * connection returns to its pool when that count reaches zero.
 */
public class PooledConnectionManager implements DBConnectionManager {

	protected static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.StoredPool");

	/* pool manager */
	private PoolManager poolManager = null;
	/* created connection list */
	private Vector entries = null;
	/* current pool */
	private ConnectionPool currentPool;

	/**
	 * @method : PooledConnectionManager
	 * @description : CONSTRUCTOR.
	 */
	public PooledConnectionManager(DBConnectionManager manager) {
		this.poolManager = (PoolManager)manager;
		this.entries = new Vector();
	}

	/**
	 * @method : getConnection
	 * @description : connection refernce.
	 * @param key
	 * @return OZConnection
	 */
	public OZConnection getConnection(String key, String token)
			throws SQLException, OZSpecialLicenseException {
		if(LicenseChecker.hasSpecialLicense()){
			Hashtable hash = new Hashtable();
			hash.put("DB_PROPERTY",key);
			LicenseChecker.confirmConnection(hash);
		}


		log.debug("Request for connection has key '" + key + "'");


		OZConnection result = null;
		PoolEntry entry = null;

		/* 해당 key 가 존재하는지 조회한다. */
		entry = this.findByKey(key);
		if(entry == null) {
			/* 풀에서 커넥션을 얻는다. */
			this.currentPool = this.poolManager.getConnectionPoolByKey(key);
			if(this.currentPool == null) {
				throw new SQLException("There is no key name.");
			}
			// The first request for a key opens the entry with refCount 1; later requests for the
			// same key reuse its connection and only increase the count.
			entry = new PoolEntry(this, key, currentPool.alias, this.currentPool.getConnection2());
			this.entries.add(entry);
			result = entry.connection;
		} else {
			// A cached entry's connection is returned without consulting the pool manager again,
			// so currentPool still refers to whichever pool was looked up last.
			entry.acquire();
			/* connection 반환 */
			result = entry.connection;
			log.debug("use stored pool [ "+entry.refCount+" ]");
		}
		return result;
	}

	public OZConnection getConnectionByAlias(String poolAlias, String token) 
			throws SQLException, OZSpecialLicenseException {
		return this.getConnectionByAlias(poolAlias);
	}

	public OZConnection getConnectionByAlias(String poolAlias)
			throws SQLException, OZSpecialLicenseException {
		if(LicenseChecker.hasSpecialLicense()){
			Hashtable hash = new Hashtable();
			hash.put("DB_ALIAS",poolAlias);
			LicenseChecker.confirmConnection(hash);
		}

		log.debug("Request for connection has alias '" + poolAlias + "'");

		OZConnection result = null;
		PoolEntry entry = null;

		/* 해당 alias 가 존재하는지 조회한다. */
		entry = this.findByAlias(poolAlias);
		if(entry == null) {
			/* 풀에서 커넥션을 얻는다. */
			this.currentPool = this.poolManager.getConnectionPoolByAlias(poolAlias);
			if(this.currentPool == null) {
				throw new SQLException("There is no poolAlias name.");
			}
			entry = new PoolEntry(this, this.currentPool.getKey(), poolAlias, this.currentPool.getConnection2());
			this.entries.add(entry);
			result = entry.connection;
		} else {
			entry.acquire();
			/* connection 반환 */
			result = entry.connection;
			log.debug("use stored pool [ "+entry.refCount+" ]");
		}
		return result;
	}



	/**
	 * Returns info for the pool this manager most recently looked up, not for every pool it holds
	 * connections from; null until the first lookup.
	 */
	public ConnectionPoolInfo getConnectionPoolInfo(){
		if(currentPool!= null){
			return currentPool.info;
		}else{
			return null;
		}
	}

	/**
	 * Each call drops one reference; the connection goes back only after the last holder frees it.
	 * A key with no entry is only logged.
	 */
	public void freeConnection(String key, OZConnection connection) {
		ConnectionPool pool=null;
		PoolEntry item = null;

		item = this.findByKey(key);
		if(item != null) {
			item.release();

			/* pool 에서 대여한 connection 이 아닌경우는 connection 를 close 한다. */
			if(item.refCount == 0) {
				pool = this.poolManager.getConnectionPoolByKey(key);
				if(pool == null){
					closeConnection(connection);
				}else if(pool!=null && connection!=null){
					// Connections created at or after the pool's startTime go back for reuse;
					// older ones are closed through the pool instead.
					if(pool.startTime <= connection.getCreationTime()){
						pool.releaseConnection(connection);
					}else{
						// 갱신일자 이전에 생성된 커넥션 삭제
						returnConnection(pool,connection);
					}
				}

				/* pool 의 처리된 item 에 대해 삭제 처리 */
				removeEntry(item);

			}
		} else {
			log.debug("already released.. [ " + key + " ]");
		}
	}

	/**
	 * Same reference counting as freeConnection, but the entry and pool are looked up by alias.
	 */
	public void freeConnectionByAlias(String poolAlias, OZConnection connection) {
		ConnectionPool pool=null;
		PoolEntry item = null;

		item = this.findByAlias(poolAlias);
		if(item != null) {
			item.release();

			/* pool 에서 대여한 connection 이 아닌경우는 connection 를 close 한다. */
			if(item.refCount == 0) {
				pool = this.poolManager.getConnectionPoolByAlias(poolAlias);
				if(pool == null){
					closeConnection(connection);
				}else if(pool!=null && connection!=null){
					if(pool.startTime <= connection.getCreationTime()){
						pool.releaseConnection(connection);
					}else{
						// 갱신일자 이전에 생성된 커넥션 삭제
						returnConnection(pool,connection);
					}
				}

				/* pool 의 처리된 item 에 대해 삭제 처리 */
				removeEntry(item);

			}
		} else {
			log.debug("no identical Pool alias '" + poolAlias + "'");
		}
	}

	/* 보관된 모든 connection 을 pool 에 반환한다. */
	public void releaseAll() {
		OZConnection connection  = null;
		ConnectionPool pool = null;
		PoolEntry entry   = null;

		while(this.entries.size() > 0) {
			entry = (PoolEntry)this.entries.remove(0);
			connection = entry.connection;
			// Pools are looked up by alias here even for entries created through getConnection.
			pool = this.poolManager.getConnectionPoolByAlias(entry.alias);
			if(pool != null && connection != null) {
				pool.releaseConnection(connection);
			}
			connection = null;
		}
		this.poolManager = null;
	}

	/**
	 * @method : findByKey
	 * @description :
	 * @param key
	 * @return PoolEntry
	 */
	private PoolEntry findByKey(String key) {
		PoolEntry result = null;
		PoolEntry entry  = null;
		Enumeration entryEnum = this.entries.elements();

		while(entryEnum.hasMoreElements()) {
			entry = (PoolEntry)entryEnum.nextElement();
				/* key 와 일치하는 connection 이 있는경우는 해당 connection 을 반환한다. */
			if(key.equals(entry.key)) {
				result = entry;
				break;
			}
			entry = null;
		}
		return result;
	}


	/**
	 * @method : findByAlias
	 * @description :
	 * @param alias
	 * @return PoolEntry
	 */
	private PoolEntry findByAlias(String alias) {
		PoolEntry result = null;
		PoolEntry entry  = null;
		Enumeration entryEnum = this.entries.elements();

		while(entryEnum.hasMoreElements()) {
			entry = (PoolEntry)entryEnum.nextElement();
			/* alias 와 일치하는 connection 이 있는경우는 해당 connection 을 반환한다. */
			if(alias.equals(entry.alias)) {
				result = entry;
				break;
			}
			entry = null;
		}
		return result;
	}


	/**
	 * @method : removeEntry
	 * @description : 처리된 항목을 목록에서 제거한다.
	 * @param entry
	 * @return void
	 */
	private void removeEntry(PoolEntry entry) {
		this.entries.remove(entry);
		log.debug("removed item from pool [ size : " + this.entries.size() + " ]");
	}

	/**
	 * DB Connection을 닫는다.
	 * @param conn
	 */
	private void closeConnection(OZConnection conn) {
		try {

			conn.getConnection().close();
			log.debug("Closed connection");
		} catch (SQLException e) {
			log.warn("Couldn't close connection", e);
		} catch (Throwable e) {
			log.warn("Couldn't close connection", e);
			e.printStackTrace();
		}
	}

	private void returnConnection(ConnectionPool pool, OZConnection conn){
		try {
			pool.closeJdbcConnection(conn.getConnection());
			log.debug("Closed connection");
		} catch (SQLException e) {
			log.warn("Couldn't close connection", e);
		} catch (Throwable e) {
			log.warn("Couldn't close connection", e);
			e.printStackTrace();
		}

		if(log.isDebugEnabled()==true) log.debug(pool.describeStatus());
	}
}
