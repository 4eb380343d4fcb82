/*
 * Gives script code one JDBC connection, taken either from the server's connection pools or built
 * directly from vendor driver and URL templates filled with the key/value items set through
 * AddItemValue. Callers set vendor, alias and items, then call Connect, which also fixes the query
 * timeout applied to statements handed out afterwards. Plain statements are tracked in a list and
 * prepared statements in a cache keyed by SQL text, so Release can close them all before Close
 * returns the connection to where it came from or closes it. The transaction and statement methods
 * throw SQLException while no connection is held.
 */
package oz.script.js.builtin.db;

import com.ralreto.log4oz.OZLog;

import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.db.PoolManager;
import oz.framework.db.Vendor;
import oz.framework.db.VendorUtil;
import oz.framework.log.OZLogManager;
import oz.script.js.IBuiltInObject;
import oz.server.OZServer;
import oz.server.ResourceManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class DBConnection implements IBuiltInObject {
    private final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ScriptModule");

    /**
     * Upper-cased before every lookup in the DB configuration, so its case does not matter.
     */
    private String             m_vendor          = "";
    /**
     * A non-empty alias selects pools by alias in Connect and Close; null or empty falls back to
     * the pool key built by getKey.
     */
    private String             m_alias           = null;
    /**
     * Remembered from Connect so that Close releases the connection the same way it was obtained.
     */
    private boolean            m_fromServer      = false;
    private OZConnection       oz_conn;
    /**
     * Maps SQL text to its prepared statement; repeated PrepareStatement calls with the same text
     * return the same object.
     */
    private Hashtable          m_preparedHash    = new Hashtable();
    /**
     * Plain statements are kept here only so that Release can close them.
     */
    private Vector             m_stmtVector      = new Vector();
    /**
     * Values substituted into the vendor templates and used to build the pool key; the constructor
     * seeds empty user and password because createDBConnection and getKey call toString on them.
     */
    private HashMap            _items;
    
    /**
     * Stays zero until Connect reads a value from pool information or from the querytimeout item.
     */
    private int				   m_querytimeout    = 0;

    public DBConnection() {
        _items = new HashMap();
        _items.put("user", "");
        _items.put("password", "");
    }

    public void AddItemValue(String key, String value) {
        _items.put(key, value);
    }

    public void SetVendor(String vendor) {
        m_vendor = vendor;
    }

    public void SetAlias(String alias) {
        m_alias = alias;
    }

    /**
     * Server-side requests use the running server's pools unless OZServer.isBareStandAlone is set;
     * every other case goes through createDBConnection. Both branches return true, so whether a
     * connection was actually obtained shows only through IsClosed or the "Connection is null"
     * exceptions of later calls.
     */
    public boolean Connect(boolean fromServerSide) {
        boolean bRet = false;

        m_fromServer = fromServerSide;
        
        if (fromServerSide && !OZServer.isBareStandAlone) {
            oz_conn = lookupDBConnection();
            bRet = true;
        } else {
            oz_conn = createDBConnection();
            bRet = true;
        }

        return bRet;
    }
    
    /**
     * Reports true when no connection is held or when asking the driver throws SQLException.
     */
    public boolean IsClosed() {
        boolean isClosed = true;
        if (oz_conn == null) return isClosed;
        try {
        	isClosed = oz_conn.getConnection().isClosed();
        } catch (SQLException e) {}
        return isClosed;
    }

    public void Close() {
        if (oz_conn != null)
            try {
                // Pool-side connections go back by alias or by a key rebuilt from vendor and
                // items, so these must be unchanged since Connect for the key to match the pool
                // the connection came from.
                if (m_fromServer && !OZServer.isBareStandAlone) {
                    if (m_alias == null || m_alias.equals("")) {
                        ResourceManager.getInstance().getPoolManager()
                                .freeConnection(getKey(), oz_conn);
                    } else {
                        ResourceManager.getInstance().getPoolManager()
                            .freeConnectionByAlias(m_alias, oz_conn);
                    }
                } else {
                	// A standalone connection is released only while still open: a direct driver
                	// connection is closed, an aliased one is returned to PoolManager.
                	if (!this.IsClosed()) {
	                    if (m_alias == null || m_alias.equals("")) {
	                    	oz_conn.getConnection().close();
	                    } else {
	                        PoolManager.getInstance(null, null)
	                            .freeConnectionByAlias(m_alias, oz_conn);
	                    }
                	}
                }
                // Cleared only when the release succeeded; after an SQLException the connection
                // stays referenced and Close can be called again.
                oz_conn = null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }

    public boolean GetAutoCommit() throws SQLException {
        if (oz_conn != null)
            return oz_conn.getConnection().getAutoCommit();
        else
            throw new SQLException("Connection is null");
    }

    public void SetAutoCommit(boolean commit) throws SQLException {
        if (oz_conn != null)
            oz_conn.getConnection().setAutoCommit(commit);
        else
            throw new SQLException("Connection is null");
    }

    public void Commit() throws SQLException {
        if (oz_conn != null)
            oz_conn.commit();
        else
            throw new SQLException("Connection is null");
    }

    public void Rollback() throws SQLException {
        if (oz_conn != null)
            oz_conn.rollback();
        else
            throw new SQLException("Connection is null");
    }

    /**
     * Each new statement receives the current query timeout and is recorded for Release.
     */
    public OZJSStatement CreateStatement() throws SQLException {
        if (oz_conn != null) {
            OZJSStatement stmt = new OZJSStatement(oz_conn.createStatement());
            stmt.SetQueryTimeout(this.m_querytimeout);
            m_stmtVector.addElement(stmt);
            return stmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    public OZJSPreparedStatement PrepareStatement(String sql)
            throws SQLException {
        cat.debug("DBConnection query :" + sql);
        if (oz_conn != null) {
            // The lookup uses the SQL text alone, and the timeout is applied again on every call,
            // including cache hits.
            OZJSPreparedStatement pstmt = (OZJSPreparedStatement) m_preparedHash
                    .get(sql);

            if (pstmt == null) {
                PreparedStatement ps = oz_conn.prepareStatement(sql);
                pstmt = new OZJSPreparedStatement(ps);
                m_preparedHash.put(sql, pstmt);
            }
            pstmt.SetQueryTimeout(this.m_querytimeout);
            return pstmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    public OZJSStatement CreateStatement(int resultSetType,
            int resultSetConcurrency) throws SQLException {
        if (oz_conn != null) {
            OZJSStatement stmt = new OZJSStatement(oz_conn.createStatement(
                    resultSetType, resultSetConcurrency));
            stmt.SetQueryTimeout(this.m_querytimeout);
            m_stmtVector.addElement(stmt);
            return stmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    public OZJSStatement CreateStatement(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        if (oz_conn != null) {
            OZJSStatement stmt = new OZJSStatement(oz_conn.createStatement(
                    resultSetType, resultSetConcurrency, resultSetHoldability));
            stmt.SetQueryTimeout(this.m_querytimeout);
            m_stmtVector.addElement(stmt);
            return stmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    public OZJSPreparedStatement PrepareStatement(String sql,
            int resultSetType, int resultSetConcurrency) throws SQLException {
        cat.debug("DBConnection query :" + sql);

        if (oz_conn != null) {
            OZJSPreparedStatement pstmt = (OZJSPreparedStatement) m_preparedHash
                    .get(sql);

            // The cache key ignores the result-set arguments, so SQL already prepared with other
            // options returns that earlier statement unchanged.
            if (pstmt == null) {
                PreparedStatement ps = oz_conn.prepareStatement(sql,
                        resultSetType, resultSetConcurrency);
                pstmt = new OZJSPreparedStatement(ps);
                m_preparedHash.put(sql, pstmt);
            }
            pstmt.SetQueryTimeout(this.m_querytimeout);
            return pstmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    public OZJSPreparedStatement PrepareStatement(String sql,
            int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        cat.debug("DBConnection query :" + sql);

        if (oz_conn != null) {
            OZJSPreparedStatement pstmt = (OZJSPreparedStatement) m_preparedHash
                    .get(sql);

            if (pstmt == null) {
                PreparedStatement ps = oz_conn.prepareStatement(sql,
                        resultSetType, resultSetConcurrency, resultSetHoldability);
                pstmt = new OZJSPreparedStatement(ps);
                m_preparedHash.put(sql, pstmt);
            }
            pstmt.SetQueryTimeout(this.m_querytimeout);
            return pstmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * Closes every cached prepared statement and then every plain statement, ignoring close
     * failures, empties both collections, and only then releases the connection through Close.
     */
    public void Release() {
        OZJSPreparedStatement pstmt = null;
        OZJSStatement stmt = null;

        Enumeration e = m_preparedHash.elements();

        while (e.hasMoreElements()) {
            pstmt = (OZJSPreparedStatement) e.nextElement();

            try {
                pstmt.Close();
            } catch (SQLException ex) {
                // Do nothing..
            }
        }

        for (int i = 0; i < m_stmtVector.size(); i++) {
            stmt = (OZJSStatement) m_stmtVector.elementAt(i);

            try {
                stmt.Close();
            } catch (SQLException e1) {
                // Do nothing..
            }
        }

        m_preparedHash.clear();
        m_stmtVector.removeAllElements();

        Close();
    }

    /**
     * Takes a connection from the pool found by alias or by getKey, along with that pool's query
     * timeout; an SQLException is printed and leaves the result null.
     */
    private OZConnection lookupDBConnection() {
        OZConnection conn = null;

        try {
            if (m_alias != null && !m_alias.equals("")) {
                conn = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(m_alias).getConnection2();
                this.m_querytimeout = ResourceManager.getInstance().getPoolManager().getPoolInfo(m_alias).getQueryTimeout();
            } else {
                String key = getKey();
                conn = ResourceManager.getInstance().getPoolManager()
                        .getConnectionPoolByKey(key).getConnection2();
                this.m_querytimeout = ResourceManager.getInstance().getPoolManager()
									.getConnectionPoolByKey(key)
									.info.getQueryTimeout();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return conn;
    }

    /**
     * With an alias the connection comes from PoolManager; otherwise the vendor's driver class is
     * loaded and instantiated by name and connected with only user and password. Any exception is
     * printed and the result is null.
     */
    private OZConnection createDBConnection() {
        OZConnection conn = null;
        String url = "";
        String drv = "";

        if (m_alias != null && !m_alias.equals("")) {
            try {
                conn = PoolManager.getInstance(null, null)
                        .getConnectionByAlias(m_alias);
                this.m_querytimeout = PoolManager.getInstance(null, null).getConnectionPoolInfo().getQueryTimeout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            drv = getDriverName();
            url = getConnectionURL();

            // An empty driver name or URL, which the helpers return for an unknown vendor or any
            // error, skips the connection attempt.
            if (drv.length() != 0 && url.length() != 0) {
                try {
                    Class cls = Class.forName(drv);
                    Driver driver = (Driver) cls.newInstance();

                    // user와 password로 DB 커넥션을 연결해준다.
                    Properties props2 = new Properties();
                    props2.put("user", _items.get("user").toString());
                    props2.put("password", _items.get("password").toString());
                    
                    // A missing, empty or non-numeric querytimeout item yields 0; for example "30"
                    // gives 30 and "abc" gives 0.
                    String strQueryTimeout = (String)_items.get("querytimeout");
                    if (StringUtil.isEmpty(strQueryTimeout)) strQueryTimeout = "0";
                    
                    try {
                    	this.m_querytimeout = Integer.parseInt(strQueryTimeout);
                    } catch (Exception e) {
                    	this.m_querytimeout = 0;
                    }

                    conn = new OZConnection(driver.connect(url, props2), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return conn;
    }

    /**
     * Fills the vendor's driver template with the item values through VendorUtil.replaceKey; an
     * unknown vendor or any exception logs an error and returns an empty string.
     */
    private String getDriverName() {
        try {
            Vendor vendor;
            if ((vendor = ResourceManager.getInstance().getOZDBConfigManager().getVendor(m_vendor.toUpperCase())) != null) {
                return VendorUtil.replaceKey(vendor.getDriverFormat(), _items);
            } else {
                cat.error("Vendor is not set.");
                return "";
            }

        } catch (Exception e) {
            cat.error(e.getMessage());
            return "";
        }
    }

    /**
     * Same lookup as getDriverName, but fills the vendor's URL template.
     */
    private String getConnectionURL() {
        try {
            Vendor vendor;
            if ((vendor = ResourceManager.getInstance().getOZDBConfigManager()
                    .getVendor(m_vendor.toUpperCase())) != null) {
                return VendorUtil.replaceKey(vendor.getURLFormat(), _items);
            } else {
                cat.error("Vendor is not set.");
                return "";
            }

        } catch (Exception e) {
            cat.error(e.getMessage());
            return "";
        }
    }

    /**
     * Builds the pool key from the upper-cased vendor, then the user value, then "^" plus the
     * value of each key-format token that names an existing item after StringUtil.stripBraces, in
     * key-format order. For vendor "oracle", user "scott" and one token matching item "host" with
     * value "db1", the key is built as "ORACLEscott^db1" before replaceKey runs on it once more.
     */
    private String getKey() {
        try {
            Vendor vendor;
            if ((vendor = ResourceManager.getInstance().getOZDBConfigManager()
                    .getVendor(m_vendor.toUpperCase())) != null) {
                String[] sltArray = StringUtil.splitTokens(
                        vendor.getKeyFormat(), "^");
                StringBuffer sb = new StringBuffer();
                sb.append(m_vendor.toUpperCase());
                sb.append(_items.get("user").toString());
                String[] keyItems = GetItemKeys();
                for (int i = 0; i < sltArray.length; i++) {
                    sltArray[i] = StringUtil.stripBraces(sltArray[i]);
                    for (int j = 0; j < keyItems.length; j++) {
                        if (sltArray[i].equals(keyItems[j]))
                            sb.append("^" + GetItemValue(keyItems[j]));
                    }
                }

                return VendorUtil.replaceKey(sb.toString(), _items);
            } else {
                cat.error("Vendor is not set.");
                return "";
            }
        } catch (Exception e) {
            cat.error(e.getMessage());
            return "";
        }
    }

    /**
     * Keys come from a HashMap, so their order is not fixed.
     */
    public String[] GetItemKeys() {
        return (String[]) _items.keySet().toArray(new String[0]);
    }

    /**
     * Returns null for a key that was never set.
     */
    public String GetItemValue(String key) {
        return (String) _items.get(key);
    }

}
