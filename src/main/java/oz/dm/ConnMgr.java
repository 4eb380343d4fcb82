/*
 * Opens and closes JDBC connections described either by an alias section in a properties file or
 * by a '^'-separated connection key, wrapping each java.sql.Connection in an OZConnection. Both
 * paths build a ConnectionPoolInfo, store it in the single poolInfo field and pass it to
 * openConnection. That method loads the driver class reflectively, connects, applies auto-commit
 * and runs the init SQL. Freeing runs the close SQL from whatever poolInfo currently holds, closes
 * the underlying connection and clears poolInfo, so the field reflects only the latest connection
 * opened.
 */
package oz.dm;

import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZStringTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import oz.dm.meta.DBConnectionManager;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolInfoBuilder;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.db.VendorUtil;
import oz.framework.log.OZLogManager;
import oz.server.SortProperties;
import oz.server.ResourceManager;
import oz.util.StringUtil;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

public class ConnMgr implements DBConnectionManager {
	
	protected static final OZLog cat = OZLogManager.getLogger(
										OZSERVERFRAMEWORKVER.getLogVer()+".ConnMngr");
	
	/**
	 * Vendor definitions keyed by upper-case vendor name; null until the first lookup loads them
	 * from ResourceManager, after which the same map is reused.
	 */
	private HashMap vendors = null;
	/**
	 * Pool settings of the most recently opened connection; every open overwrites it, and a
	 * successful free resets it to null.
	 */
	private ConnectionPoolInfo poolInfo;
	
	
	public void freeConnection(String key, OZConnection con)
	{
	    try
	    {
	    	
			// The close SQL comes from the shared poolInfo, not from con, so it belongs to the
			// last connection opened; when poolInfo is null or the SQL is empty, nothing runs.
			String sql = poolInfo != null ? poolInfo.getCloseSqls() : null;
			if(null != sql && !"".equals(sql)) {
				cat.debug("Close sql : "+sql);
				Statement stmt = con.createStatement();				
				stmt.execute(sql);
				stmt.close();
			}
			
	    }
	    catch(SQLException e)
	    {	    	
	    	cat.warn("Fail to closeSqls",e);
	    }
	    finally
	    {	    	
			cat.info("free connection by key : '" + key + "'");
	        try
	        {
	            // Runs in finally, so the physical connection is closed even when the close SQL
	            // failed; poolInfo is cleared only if this close succeeds.
	            con.getConnection().close();	
	            poolInfo = null;         	        	   	                        
	        }
	        catch(SQLException e)
	        {
				cat.warn("Fail to free DBMS connection",e);
	        }	    				    			    	
	    }    			
	}

	/**
	 * Same steps as freeConnection; only the log text names an alias instead of a key.
	 */
	public void freeConnectionByAlias(String alias, OZConnection con)
	{
	    try
	    {
	    	
			String sql = poolInfo != null ? poolInfo.getCloseSqls() : null;
			if(null != sql && !"".equals(sql)) {
				cat.debug("Close sql : "+sql);
				Statement stmt = con.createStatement();				
				stmt.execute(sql);
				stmt.close();
			}
			
	    }
	    catch(SQLException e)
	    {	    	
	    	cat.warn("Fail to free DBMS connection",e);
	    }
	    finally
	    {	    	
			cat.info("free connection by alias : '" + alias + "'");
	        try
	        {
	            con.getConnection().close();	
	            poolInfo = null;         	        	   	                        
	        }
	        catch(SQLException e)
	        {
				cat.warn("Fail to free DBMS connection",e);
	        }	    				    			    	
	    }    			
	}

	public OZConnection getConnectionByAlias(String alias) throws IOException
	{
		// Reads db.properties, resolved against the process working directory.
		return getConnectionByAlias(alias, "db.properties");
	}
	
	public OZConnection getConnectionByAlias(String alias, String filePath) throws IOException
	{
		SortProperties property = new SortProperties();
		
		InputStream is = null;
		
		try{
			File file = new File(filePath);
			is = new FileInputStream(file.getAbsolutePath());
			// If loading fails, the stream is closed and the original IOException is rethrown.
			property.load(is);
			if(is != null) is.close();
		}catch(IOException e){
			if(is != null) is.close();
			throw e;
		}
	
		try {
			// Any failure while fetching the vendor table surfaces as an IOException that carries
			// only its message.
			if(vendors == null) vendors = ResourceManager.getInstance().getOZDBConfigManager().getVendors();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		
		OZAttributeList list = new OZAttributeList();
		OZAttributeList item = null;
		
		Vector keys = property.keys;
		for(int i=0;i<keys.size();i++){
			String key = keys.elementAt(i).toString();
			list.put(key, property.get(key));
		}
		
		// Properties are copied in the key order SortProperties keeps, then grouped by
		// OZAttributeList.split; each group's namespace is compared with alias, and the first
		// match wins.
		OZAttributeList[] itemList = list.split();
		
		try {
			int len = itemList.length;
			for (int i = 0; i < len; i++) {
				item = itemList[i];
				if (alias.equals(item.getNamespace())) {
					String vendor = item.get("vendor");
					String pass = item.get("password");
					// The vendor value is upper-cased before lookup, so 'abc' and 'ABC' name the
					// same entry; the matched section must define vendor.
					Vendor vd = (Vendor)vendors.get(vendor.toUpperCase());
					if(vd == null) throw new IOException("Not supported vendor name : " + vendor);
					
					poolInfo = ConnectionPoolInfoBuilder.createConnectionPoolInfo(vendor, alias, property, vd);					
					return openConnection(poolInfo);
				}
			}
		}catch (SQLException e) {
			throw new IOException("Failed to get connection; " + e.getMessage());
		}
		
		// Reached when no section's namespace equals alias.
		throw new IOException("There's no such an alias in the file; "+filePath);
	}

	public ConnectionPoolInfo getConnectionPoolInfo()
	{
		return poolInfo;
	}	
	
	private OZConnection openConnection(ConnectionPoolInfo poolInfo) throws SQLException {
		
	    cat.info(" get connection by key : '" + poolInfo.getKey() + "'");		
		Object[] retValue = new Object[2];
		retValue[0] = null;
		retValue[1] = new String("");
		
		Connection con = null;
		try
		{
			// A fresh driver instance is created on each open; any failure from here on is
			// rethrown as a SQLException that keeps only the message.
			Driver d = loadDriver(poolInfo.getDriver());
			con = d.connect(poolInfo.getURL(), poolInfo.getProperties());
			
			if(con == null) {
				throw new SQLException("conneciton is null.");
			}
			
			// Auto-commit changes only for "true" or "false" in any letter case; any other value
			// leaves the driver's default.
			if (poolInfo.getAutoCommit().equalsIgnoreCase("true")) {
				con.setAutoCommit(true);
			} else if (poolInfo.getAutoCommit().equalsIgnoreCase("false")) {
				con.setAutoCommit(false);
			}
			
			// The init SQL runs once, as a single statement, right after connecting and before the
			// connection is returned.
			String sql = poolInfo.getInitSqls();
			if(null != sql && !"".equals(sql)) {
				cat.debug("Init sql : "+sql);
				Statement stmt = con.createStatement();				
				stmt.execute(sql);
				stmt.close();
			}									
			
			retValue[0] = con;
			return new OZConnection(con, "");
		}
		catch(Exception e)
		{
			// A connection that opened but then failed during setup is closed here; errors on that
			// close are only logged.
			if(con != null) {
				try {
					con.close();
				} catch(SQLException ce) {
					cat.warn("Fail to free DBMS connection",ce);
				}
			}
		    throw new SQLException(e.getMessage());
		}							
	}
	
	/**
	 * The key's first '^' token is the vendor name and its second is the user; the remaining
	 * tokens are values paired by position with the vendor's key-format tokens.
	 */
	public OZConnection getConnection(String conKey, String pass)
										throws SQLException{
		OZStringTokenizer tok = new OZStringTokenizer (conKey, "^");
		final String vendor = tok.nextToken();
		
		try {
			if(vendors == null) vendors = ResourceManager.getInstance().getOZDBConfigManager().getVendors();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		Vendor vd = (Vendor)vendors.get(vendor.toUpperCase());
		if(vd == null) throw new SQLException("Not supported vendor name : " + vendor);
		
		String keyFormat = vd.getKeyFormat();
		OZStringTokenizer keyTok = new OZStringTokenizer(keyFormat, "^");
		
		// The first two key-format tokens are skipped so that keyTok stays aligned with tok once
		// vendor and user are consumed.
		keyTok.nextToken();
		final String user = tok.nextToken();
		keyTok.nextToken();
		
		Object key;
		Object value;
		HashMap hm = new HashMap();
		// For example, key "V^u^a^b" gives vendor V and user u, and stores a and b under the third
		// and fourth key-format tokens after StringUtil.stripBraces; a null token value is stored
		// as an empty string.
		for (;tok.hasMoreTokens();)
		{
			key = StringUtil.stripBraces(keyTok.nextToken());
			value = tok.nextToken();
			if (value == null) value = "";
			hm.put (key, value);
		}
		
		poolInfo = new ConnectionPoolInfo();
		poolInfo.setVendor(vendor);
		
		// user and password are put after the loop, so they replace any entries of the same name
		// taken from the key.
		hm.put("user", user);
		hm.put("password", pass);
	
		poolInfo.setItems(hm);
		poolInfo.setProperties(VendorUtil.makeProperties(vd.getItems(), hm));
		String driverName = vd.getDriverFormat();
		String url = vd.getURLFormat();
		// The driver class and URL templates are filled from the same map that built the
		// connection properties.
		driverName = VendorUtil.replaceKey(driverName, hm);
		url = VendorUtil.replaceKey(url, hm);
		poolInfo.setDriver(driverName);
		poolInfo.setURL(url);		
		// The whole key, not only the vendor, becomes the pool key that openConnection logs.
		poolInfo.setKey(conKey);
		
		return openConnection(poolInfo);		
	}
	
	private final Driver loadDriver(String driver) 
		  throws ClassNotFoundException, IllegalAccessException
		         ,InstantiationException{ // alloc driver

		return (Driver)Class.forName(driver).newInstance();
	}
	
	
	/**
	 * Command-line entry that opens one connection from a fixed key and password and prints the
	 * stack trace of any failure.
	 */
	public static void main (String args[])
	{
		try {
			ConnMgr cm = new ConnMgr();
			cm.getConnection("User-Defined:scott:oracle.jdbc.driver.OracleDriver:jdbc:oracle:thin:@203.0.113.10:1521", "password");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
