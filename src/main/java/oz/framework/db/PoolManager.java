/*
 * Keeps a shared list of connection pools built from a properties file, hands out connections by
 * key or alias, and writes pool settings back to that file. getInstance lazily creates one
 * manager: a ConnMgr in bare standalone mode, otherwise a PoolManager that reads the file and
 * builds one pool for each key ending in "vendor", using the vendor table. Add, remove and list
 * calls read or change the pools vector under the instance lock, and save rewrites the file from
 * it. Connections come back through freeConnection or freeConnectionByAlias. release closes every
 * pool and clears the singleton, so the next getInstance builds a fresh manager.
 */
package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oz.Helper;
import oz.dm.ConnMgr;
import oz.dm.meta.DBConnectionManager;
import oz.framework.license.OZSpecialLicenseException;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.server.SortProperties;
import oz.system2.LicenseChecker;
import oz.version.OZSERVERFRAMEWORKVER;

public class PoolManager implements DBConnectionManager{
	protected final static OZLog logger=OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.ConnectionPool");
	private String configFileName;
	
	/** Connection Pool list */
	private Vector pools = new Vector();

	/**
	 * Single shared manager, set by getInstance and cleared by release.
	 */
	private static DBConnectionManager instance;

	/**
	 * Only the first call's arguments matter; later calls return the existing instance and ignore
	 * configFileName and vendorList.
	 */
	public static synchronized DBConnectionManager getInstance(String configFileName,HashMap vendorList) {
		if (instance == null) {
			if(OZServer.isBareStandAlone) instance = new ConnMgr();
			else{
				instance = new PoolManager(configFileName,vendorList);
			}
		}
		return instance;
	}

	/**
	 * ConnectionPoolManager Creator
	 * 
	 * @param configFileName
	 *            Connection Pool configuration file
	 * @param vendorList
	 *            Vendor definitions by vendor name
	 */
	private PoolManager(String configFileName,HashMap vendorList) {
		logger.info("Start initialize...");
		this.configFileName = configFileName;
		// A missing or unreadable file is only logged, so the manager still exists but holds no
		// pools, and no exception reaches the caller.
		try {
			SortProperties props = new SortProperties();
			if(!OZServer.isBareStandAlone) props.load(new FileInputStream(configFileName));
			loadPools(props,vendorList);
			logger.info("End initialize.");
		} catch (FileNotFoundException e) {
			String msg = "[File Name : " + configFileName
					+ "] Can't find this configuration file.";
			logger.error(msg, e);
		} catch (IOException e) {
			String msg = "[File Name : " + configFileName + "] Error in reading this configuration file.";
			logger.error(msg, e);
		}

	}

	public synchronized void save() throws ResourceManagerException {
		try {
			saveToFile(configFileName);
		} catch (IOException e) {
			logger.error("Fail to save configuration.",e);
			throw new ResourceManagerException(10201001, "CONPOOL", "Fail to save connection pool configuration");
		}
	}

	/**
	 * The file is rewritten from the in-memory pools, so any hand edits made to it since loading
	 * are lost.
	 */
	private synchronized void saveToFile(String configFileName) throws IOException{
			logger.info("Start save properties...");
			FileOutputStream fileOut = null;
			try{
				// Opened with append false, so the file is truncated and fully replaced.
				fileOut = new FileOutputStream(configFileName , false);
				PrintWriter out = new PrintWriter(new OutputStreamWriter(fileOut));
				
				// write header
				out.println("###");
				out.println("###    DataBase Connection Pool Properties");
				out.println("###    Last Modified : " + new Date());
				out.println("###");
				
				// write pool information
				Enumeration e = pools.elements();
				while (e.hasMoreElements()) {
					ConnectionPool pool = (ConnectionPool) e.nextElement();
					if ("@builtin_hssql".equals(pool.alias)) continue;	// 내장 HSDB 제외.
					pool.saveProperties(out);
				}
				
				// write tail
				out.println("###    End.");
				// The PrintWriter buffers output, and the finally block closes only the underlying
				// stream, so without this flush the pool lines could be lost.
				out.flush();
			logger.info("End save properties.");
		}finally{try{if(fileOut!=null)fileOut.close();}catch(Exception e){}}
	}

	/**
	 * Case-sensitive exact match on alias; callers already hold the instance lock.
	 */
	private synchronized boolean hasAlias(String alias) {
		for (Iterator itr = pools.iterator(); itr.hasNext();) {
			ConnectionPool pool = (ConnectionPool) itr.next();
			if (pool.alias.equals(alias)) return true;
		}
		return false;
	}
	
	public synchronized void addPool(ConnectionPoolInfo info) throws ResourceManagerException {
		try {
			logger.info("Received the request to add a new pool.");
			// Duplicate aliases are rejected before any pool is created, so no connections are
			// opened for them.
			if (hasAlias(info.getAlias())) 
				throw new ResourceManagerException("Alias name '" + info.getAlias() + "' already exists.");
			ConnectionPool pool = ConnectionPool.create(info);
			pools.addElement(pool);
			logger.info("Success to add a new pool.");
		} catch (IllegalArgumentException e) {
			String msg = "Fail to register connection in pool";
			logger.error(Helper.msg(10201001, msg), e);
			throw new ResourceManagerException(10201001, "CONPOOL", msg);
		} catch (SQLException e) {
			String msg = "Fail to register connection in pool";
			logger.error(Helper.msg(10201001, msg), e);
			throw new ResourceManagerException(10201001, "CONPOOL", msg);
		} 
	}

	public synchronized void removePool(String alias) throws ResourceManagerException {
		logger.info("Received the request to remove a pool '" + alias + "'.");
		// Open connections are closed before the pool leaves the list.
		ConnectionPool pool = getConnectionPoolByAlias(alias);
		pool.closeAll();
		pools.removeElement(pool);
	}

	public synchronized ConnectionPoolInfo getPoolInfo(String alias) {
		logger.info("Received the request properties of a pool '" + alias + "'.");
		ConnectionPool pool = getConnectionPoolByAlias(alias);
		if (pool == null) return null;
		else return pool.info;
	}

	/**
	 * Filters into a temporary Vector, then copies into an array sized to the survivors; for
	 * example, three pools with one built-in give an array of length 2.
	 */
	public synchronized ConnectionPoolInfo[] getPoolInfoList() {
		int poolCount = pools.size();
		Vector lst = new Vector(poolCount);
		for (int i = 0; i < poolCount; i++) {
			ConnectionPool pool = (ConnectionPool) pools.elementAt(i);
			if ("@builtin_hssql".equals(pool.alias)) continue;	// 내장 HSDB 제외.
			lst.add(pool.info);
		}
		int size = lst.size();
		ConnectionPoolInfo[] infos = new ConnectionPoolInfo[size];
		for (int i = 0; i < size; i++) {
			infos[i] = (ConnectionPoolInfo) lst.elementAt(i);
		}
		return infos;
	}
	/**
	 * Same two-pass filtering as getPoolInfoList, but collects live status instead of
	 * configuration.
	 */
	public synchronized ConnectionPoolStatus[] getPoolStatusList(){
		int poolCount = pools.size();
		Vector lst = new Vector(poolCount);
		for (int i = 0; i < poolCount; i++) {
			ConnectionPool pool = (ConnectionPool) pools.elementAt(i);
			if ("@builtin_hssql".equals(pool.alias)) continue;	// 내장 HSDB 제외.
			lst.add(pool.getStatus());
		}
		int size = lst.size();
		ConnectionPoolStatus[] infos = new ConnectionPoolStatus[size];
		for (int i = 0; i < size; i++) {
			infos[i] = (ConnectionPoolStatus) lst.elementAt(i);
		}
		return infos;
	}

	/**
	 * Create pool objects as much as configuration file has.
	 * 
	 * @param props
	 *            DataSource configuration properties
	 * @param vendorList
	 *            Vendor definitions by vendor name
	 */
	private void loadPools(SortProperties props, HashMap vendorList) {
		// Keys ending in "vendor" each start one pool, whose key is the text before the last dot:
		// "sales.vendor" gives pool key "sales". The reverse sort fixes the order of pools in the
		// vector.
		int i=0;
		List sl = new ArrayList();
		Enumeration en = props.keys.elements();
		while(en.hasMoreElements()) sl.add(en.nextElement());
		Collections.sort(sl,Collections.reverseOrder());
		Object[] oA =sl.toArray();
		int nElementCount = sl.size();
		for(i=0;i < nElementCount ;i++){
			String poolKey = (String)oA[i];
			if(poolKey.endsWith("vendor")){
				String key = poolKey.substring(0,poolKey.lastIndexOf("."));
				String vendor = props.get(poolKey);
				if(vendor ==null){
					logger.error("<"+key+"> " + "No vendor specified.");
					continue;
				}
				// Trimmed and upper-cased so " oracle " matches a vendorList entry named "ORACLE".
				vendor = vendor.trim().toUpperCase();
				try {
					Vendor vd = (Vendor)vendorList.get(vendor);
					if(vd ==null){
						logger.error("dbconfig.xml not spcified. : ["+ vendor +"]");
						continue;
					}
					ConnectionPool pool =	ConnectionPool.create(ConnectionPoolInfoBuilder.createConnectionPoolInfo(vendor, key, props, vd));
					pools.addElement(pool);
				} catch (Exception e) {
					logger.info(e.toString(),e);
				}
			}
		}
	}

	/**
	 * Last pool looked up by getConnection or getConnectionByAlias from any thread; volatile so
	 * getConnectionPoolInfo sees the latest write.
	 */
	private volatile ConnectionPool currentPool;
	public OZConnection getConnection(String key, String user)
			throws SQLException, OZSpecialLicenseException {

		if (logger.isDebugEnabled()) logger.debug("Request for connection has key '" + key + "'");
		// The license check runs only under a special license and is given the requested key; this
		// method declares OZSpecialLicenseException.
		if (LicenseChecker.hasSpecialLicense()) {
			Hashtable params = new Hashtable();
			params.put("DB_PROPERTY", key);
			LicenseChecker.confirmConnection(params);
		}
		ConnectionPool pool = getConnectionPoolByKey(key);
		// Set even when no pool matches, which clears the previous value to null.
		currentPool = pool;
		if (pool == null) return null;
		else return pool.getConnection2();
	}

	public OZConnection getConnection(ConnectionPoolInfo info) throws Exception {
		// The user argument is passed as an empty string; the two-argument getConnection does not
		// read it.
		return getConnection(info.getKey(),"");
	}
	
	/**
	 * Unknown key closes the raw JDBC connection. For a known key, a connection created at or
	 * after the pool's startTime goes back to the pool. An older one, for example created at 900
	 * for a pool started at 1000, is closed through the pool instead.
	 */
	public void freeConnection(String key, OZConnection con) {
		ConnectionPool pool = getConnectionPoolByKey(key);
		if (pool == null) closeConnection(con);
		else if (pool != null && con != null) {
			if (pool.startTime <= con.getCreationTime()) pool.releaseConnection(con);
			else returnConnection(pool,con);
		}
	}

	/**
	 * Because instance is cleared, a later getInstance call builds a new manager and reads the
	 * file again.
	 */
	public synchronized void release() {
		logger.info("Start release pool...");
		Enumeration enumPool = pools.elements();
		while (enumPool.hasMoreElements()) {
			ConnectionPool pool = (ConnectionPool) enumPool.nextElement();
			pool.closeAll();
		}
		logger.info("End release pool.");

		currentPool = null;
		instance = null;
	}

	/**
	 * Create HTML
	 * 
	 * @param out
	 *            HTML Stream
	 */
	public final void writeHTML(PrintWriter out) {
		// Unlike the list and save methods, this includes the built-in pool too.
		Enumeration enumPool = pools.elements();
		while (enumPool.hasMoreElements()) {
			ConnectionPool pool = (ConnectionPool) enumPool.nextElement();
			pool.writeHtml(out);
		}

	}

	/**
	 * Find ConnectionPool By Key (case-insensitive)
	 * 
	 * @param key
	 */
	public ConnectionPool getConnectionPoolByKey(String key) {
		// Scans in vector order and returns the first match; key must be non-null.
		for (int i = 0; i < pools.size(); i++) {
			ConnectionPool pool = (ConnectionPool) pools.elementAt(i);
			if (key.equalsIgnoreCase(pool.getKey())) return pool;
		}
		return null;
	}
	//**************************** oz.dm.meta.DBConnectionManager Method Override 
	/**
	 * ConnectionPool Alias Name으로 OZConnection을 돌려준다.
	 * @param alias Alias Name
	 * @return OZConnection
	 * @throws SQLException
	 * @throws OZSpecialLicenseException
	 */
	public OZConnection getConnectionByAlias(String alias) throws SQLException, OZSpecialLicenseException {
		// 라이센스를 체크한다.
		if (LicenseChecker.hasSpecialLicense()) {
			Hashtable params = new Hashtable();
			params.put("DB_ALIAS", alias);
			LicenseChecker.confirmConnection(params);
		}
		ConnectionPool pool = getConnectionPoolByAlias(alias);
		currentPool = pool;
		if (pool == null) return null;
		else return pool.getConnection2();
	}
	/**
	 * Reflects the most recent lookup by any caller, not necessarily the caller's own.
	 */
	public ConnectionPoolInfo getConnectionPoolInfo(){
		ConnectionPool pool = currentPool;
		if(pool != null) return pool.info;
		else return null;
	}
	/**
	 * The user argument is not read.
	 */
	public OZConnection getConnectionByAlias(String alias,String user) throws Exception {
	return getConnectionByAlias(alias);
	}

	/**
	 * Same release rule as freeConnection, but the pool is looked up by exact alias.
	 */
	public void freeConnectionByAlias(String alias, OZConnection con) {
		ConnectionPool pool = getConnectionPoolByAlias(alias);
		if (pool == null) closeConnection(con);
		else if (pool != null && con != null) {
			if (pool.startTime <= con.getCreationTime()) pool.releaseConnection(con);
			else returnConnection(pool,con);
		}
	}
	/**
	 * Find ConnectionPool By Alias
	 */
	public ConnectionPool getConnectionPoolByAlias(String alias) {
		// Case-sensitive; alias must be non-null.
		for (int i = 0; i < pools.size(); i++) {
			ConnectionPool pool = (ConnectionPool) pools.elementAt(i);
			if (alias.equals(pool.alias)) return pool;
		}
		return null;
	}
	/**
	 * Closes the JDBC connection directly without involving any pool; failures are only logged.
	 */
	private void closeConnection(OZConnection con) {
		try {
			con.getConnection().close();
			logger.debug("Closed connection");
		}
		catch (SQLException e) {
			logger.warn("Couldn't close connection", e);
		}catch (Throwable e) {
			logger.warn("Couldn't close connection", e);
			e.printStackTrace();
		}
	}
	/**
	 * Hands the JDBC connection to the pool's closeJdbcConnection rather than closing it directly,
	 * then logs the pool status at debug level.
	 */
	private void returnConnection(ConnectionPool pool,OZConnection con) {
		try {
			pool.closeJdbcConnection(con.getConnection());
			logger.debug("Closed connection");
		} catch (SQLException e) {
			logger.warn("Couldn't close connection", e);
		}catch (Throwable e) {
			logger.warn("Couldn't close connection", e);
			e.printStackTrace();
		}
		
		if(logger.isDebugEnabled())
			logger.debug(pool.describeStatus());
	}
}
