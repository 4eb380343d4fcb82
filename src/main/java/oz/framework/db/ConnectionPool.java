/*
 * Keeps a pool of JDBC connections for one configured database alias, opening them through a
 * registered or directly instantiated driver, running configured init and session SQL on each, and
 * handing them out wrapped as OZConnection. Callers borrow with getConnection2 and give back with
 * releaseConnection; a borrowed connection sits in checkedOutConnections and an idle one in
 * availableConnections. Those two vectors, plus creatingCount and closingCount changed under the
 * pool's monitor, bound the total against maxConns, while idle connections beyond initConns are
 * closed on return. Construction loads the driver and pre-opens the initial connections, recording
 * failures in the status object instead of throwing.
 */
package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * <p>
 * Title: OZSW Framework
 * </p>
 * <p>
 * Description: 주어진 enviroment를 바탕으로 Database에 접속할 수 있는 Conection Pool객체를 생성한다.
 * </p>
 */

public class ConnectionPool {
	/**
	 * Name of the configured database; used as the key prefix in saveProperties and in every
	 * logger name built here.
	 */
	public final String alias;

	/**
	 * Connection failures during construction are recorded in the status object by initialize
	 * rather than thrown.
	 */
	public static ConnectionPool create(ConnectionPoolInfo info)
			throws SQLException {
		return new ConnectionPool(info);
	}

	/**
	 * initialize must run after alias, info and properties are set, because driver loading and
	 * connecting read all three.
	 */
	public ConnectionPool(ConnectionPoolInfo info) {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
				.getLogVer()
				+ ".server.ConnectionPool-"
				+ info.getAlias());
		this.alias = info.getAlias();
		this.info = info;
		this.info.setKey(this.getKey());
		this.properties = info.getProperties();

		initialize();
	}

	private Driver driver = null;

	private Properties properties = new Properties();
	
	public ConnectionPoolInfo info;
	
	/**
	 * Shared status object: initialize stores -1 for a driver load failure or -2 for a connection
	 * failure, and getStatus refreshes its counts before returning this same instance.
	 */
	private ConnectionPoolStatus status = new ConnectionPoolStatus();

	/**
	 * Idle connections used as a stack: pollConnection takes the last element and returnToPool
	 * appends.
	 */
	private Vector availableConnections = new Vector(); // Vector of OZConnection

	/**
	 * Connections handed out or just created; an entry leaves on return, on a failed health check,
	 * or when closeAll clears the list.
	 */
	private Vector checkedOutConnections = new Vector(); // Vector of OZConnection

	/**
	 * Connections being opened right now; counted against maxConns so concurrent callers cannot
	 * overshoot while a connect is in progress.
	 */
	private int creatingCount = 0;

	/**
	 * Connections returnToPool has chosen to close that freeConnection has not finished closing;
	 * they still take a slot in the maxConns check.
	 */
	private int closingCount = 0;

	public long startTime;

	public String getKey() {
		return info.getKey();
	}

	// This explains the current status of this pooled connection.
	protected String describeStatus() {
		// Connections being created or closed are not counted; with 3 idle and 2 out this gives
		// "Total connections: 5 Available: 3 Checked-out: 2".
		StringBuffer buf = new StringBuffer();

		buf.append("Total connections: "
				+ (availableConnections.size() + getCheckedOutCount()));
		buf.append(" Available: " + availableConnections.size());
		buf.append(" Checked-out: " + getCheckedOutCount());
		return buf.toString();

	}

	// Initialization of this pooled connection.
	private void initialize() {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		// Load Driver
		try {
			loadDriver();
		} catch (Exception e) {
			// A driver that cannot be loaded leaves status at -1 and no connections are opened.
			status.setError(e);
			status.status = -1;
			logger.error("Error in Loading  & Resistering JDBC driver. " +
					"Fail to create this connection pool." , e);
			return;
		} catch (Throwable e) {
			status.setError(e);
			status.status = -1;
			logger
					.error(
							"Error in Loading  & Resistering JDBC driver. Fail to create this connection pool.",
							e);
			return;
		}

		// Ensure that mini-number is available
		try {
			startTime = System.currentTimeMillis();
			// The initial count is capped by maxConns: initConns 5 with maxConns 3 opens 3
			// connections.
			int numConnections = Math.min(this.info.getInitConns(), info.getMaxConns());
			for (int i = 0; i < numConnections; i++) {
				OZConnection con = createConnection();
				// Moves the new connection from checked-out to available; numConnections never
				// exceeds initConns, so returnToPool keeps each one instead of closing it.
				freeConnection(con, false);
			}
			// If there are zero connections in the pool currently, then try to
			// connect
			// once to ensure that the information provided is good.
			if (this.info.getInitConns() == 0) {
				// With no initial connections a probe connection is opened and closed at once, so
				// an unreachable database still shows up as status -2 at startup.
				OZConnection con = createConnection();
				Connection c = con.getConnection();
				checkedOutConnections.remove(con);
				if (c != null) {
					// Closed directly, so close SQLs are not run for the probe.
					c.close();
				}
				logger.debug(describeStatus());
			}

		} catch (SQLException e) {
			status.setError(e);
			status.status = -2;
			logger.error("Fail to connect. error", e);
		} catch (Exception e) {
			status.setError(e);
			status.status = -2;
			logger.error("Fail to connect. error.", e);

		} catch (Throwable e) {
			logger.error("Fail to connect. error.", e);
		}
	}

	private final void loadDriver() throws ClassNotFoundException,IllegalAccessException, InstantiationException {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		String dName = this.info.getDriver();
		// Class.forName initializes the driver class, which by JDBC convention registers it with
		// DriverManager so openConnection's search can find it.
		Class.forName(dName);
		logger.debug("loading driver: '" + dName + "'");
	}

	private final OZConnection createConnection() throws SQLException {
		synchronized (this) {
			// creatingCount is kept under the lock so pollConnection can count connections
			// still being opened. The finally block in createCountedConnection lowers it on
			// both success and failure.
			creatingCount++;
		}
		return createCountedConnection();
	}

	// Opens a connection whose creatingCount slot is already taken and releases that slot at the end.
	private OZConnection createCountedConnection() throws SQLException {
		try {
			OZConnection con = null;
			// Fails before any connect attempt; the finally block still releases the creatingCount
			// slot.
			if (info.getDriver().length() == 0) {
				throw new SQLException("driver name is null.");
			}
			// Create the pooled connection
			Connection newCon = openConnection();
			// Matched case-insensitively; any value other than true or false leaves the driver's
			// default auto-commit.
			if (info.getAutoCommit().equalsIgnoreCase("true")) {
				newCon.setAutoCommit(true);
			} else if (info.getAutoCommit().equalsIgnoreCase("false")) {
				newCon.setAutoCommit(false);
			}
			// Init SQL runs before the session query, and both before the connection is registered
			// as checked out.
			runInitSqls(newCon);
			String sessionId = runSessionQuery(newCon);
			con = new OZConnection(newCon, sessionId);
			// A new connection always starts as checked out: pollConnection hands it straight out,
			// while initialize moves it to available via freeConnection.
			checkedOutConnections.add(con);
			return con;
		} finally {
			synchronized (this) {
				creatingCount--;
			}
		}
	}

	private String runSessionQuery(Connection c) {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
				.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		String sessionqry = info.getSessionQuery();
		// A blank session query gives an empty session id without touching the database.
		if (sessionqry == null || sessionqry.trim().length() == 0)
			return "";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = c.createStatement();
			logger.info("Execute session query: " + sessionqry);
			rs = stmt.executeQuery(sessionqry);
			// Only the first column of the first row is read; an SQLException is logged and also
			// yields "", so a failing session query never stops the connection from being pooled.
			rs.next();
			String sessionId = rs.getString(1);
			logger.info("got DB session id: " + sessionId);
			return sessionId;
		} catch (SQLException e) {
			logger.warn("Fail to execute queries.", e);
			return "";
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	public void saveProperties(PrintWriter writer) {
		// Lines come out as properties entries, e.g. alias db1 gives "db1.maxconns=10".
		String prefix = alias + ".";
		writer.println();
		writer.println("#");
		writer.println("#  " + alias);
		writer.println("#");
		writer.println(prefix + "vendor=" + info.getVendor());
		// Every entry of the items map is written verbatim, in the map's iteration order, before
		// the fixed settings.
		for (String key : (Set<String>) info.getItems().keySet()) {
			writer.println(prefix + key + "=" + (String) info.getItems().get(key));
		}
		writer.println(prefix + "maxconns=" + info.getMaxConns());
		writer.println(prefix + "initconns=" + info.getInitConns());
		writer.println(prefix + "timeout=" + info.getTimeout());
		writer.println(prefix + "initSqls=" + info.getInitSqls());
		writer.println(prefix + "closeSqls=" + info.getCloseSqls());
		writer.println(prefix + "doConnectionCheck="
				+ info.getDoConnectionCheck());
		writer.println(prefix + "testQueryString="
				+ info.getTestQueryString());
		writer.println(prefix + "sessionQuery=" + info.getSessionQuery());
		writer.println(prefix + "encodecharset=" + info.getEncodeCharSet());
		writer.println(prefix + "decodecharset=" + info.getDecodeCharSet());
		writer.println(prefix + "fetchrow=" + info.getFetchRow());
		writer.println(prefix + "doConnectionCheckMinTime="
				+ info.getDoConnectionCheckMinTime());
		writer.println(prefix + "doConnectionCheckMaxTime="
				+ info.getDoConnectionCheckMaxTime());
		writer.println(prefix + "querytimeout=" + info.getQueryTimeout());
		writer.println(prefix + "ignoreQueryError="
				+ info.getIgnoreQueryError());

		writer.println();
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
				.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		logger.info("Saved properties");
	}

	/**
	 * This writes all the properties of this pooled connection in HTML
	 * 
	 */
	public final void writeHtml(PrintWriter out) {
		out.println("<pre><table border=1>");
		out
				.println("<tr> <td colspan = 2 bgcolor=gray>" + alias
						+ "</tr>");
		out.println("<tr> <td> KEY </td> <td>" + getKey() + "</td></tr>");

		out
				.println("<tr> <td colspan = 2 bgcolor=silver> Driver</td></tr>");
		// The driver section appears only when the driver field holds an instance.
		if (driver != null) {
			out.println("<tr> <td> toString </td> <td>" + driver.toString()
					+ "</td></tr>");
			out.println("<tr> <td> Major Version </td> <td>"
					+ driver.getMajorVersion() + "</td></tr>");
			out.println("<tr> <td> Minor Version </td> <td>"
					+ driver.getMinorVersion() + "</td></tr>");
			out.println("<tr> <td> JDBC Compliant </td> <td>"
					+ driver.jdbcCompliant() + "</td></tr>");

		}
		out
				.println("<tr> <td colspan = 2 bgcolor=silver> Properties </td> </tr>");
		out.println("<tr> <td> Vendor </td> <td>" + info.getVendor()
				+ "</td></tr>");
		out.println("<tr> <td> driverName </td> <td>" + info.getDriver()
				+ "</td></tr>");
		out.println("<tr> <td> URL </td> <td>" + info.getURL() + "</td></tr>");
		out.println("<tr> <td> MaxConnextion </td> <td>" + info.getMaxConns()
				+ "</td></tr>");

		out.println("<tr> <td> InitConnection </td> <td>" + info.getInitConns()
				+ "</td></tr>");
		out.println("<tr> <td> TimeOut </td> <td>" + info.getTimeout()
				+ "</td></tr>");
		out.println("<tr> <td> EncodeCharSet </td> <td>" + info.getEncodeCharSet()
				+ "</td></tr>");
		out.println("<tr> <td> DecodeCharSet </td> <td>" + info.getDecodeCharSet()
				+ "</td></tr>");

		out.println("</table></pre>");
	}

	public String getVendor() {
		return info.getVendor();
	}

	public int getCheckedOutCount() {
		return checkedOutConnections.size();
	}

	public ConnectionPoolStatus getStatus() {
		// Callers receive the shared instance, so the counts are a snapshot taken at this call.
		status.checkedOutConnections = getCheckedOutCount();
		status.freeConnections = availableConnections.size();
		return status;
	}

	public void releaseConnection(OZConnection con) {
		// The public return path logs; initialize calls freeConnection with logging off.
		freeConnection(con, true);
	}
	
	private void freeConnection(OZConnection con, boolean log) {
		// The decision is made under the monitor, but the close itself runs outside it so slow
		// close SQL does not block other callers.
		boolean closeIt = this.returnToPool(con, log);
		if (closeIt) {
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
					.getLogVer()
					+ ".server.ConnectionPool-" + this.alias);
			try {
				closeJdbcConnection(con.getConnection());
				if (log)
					logger.debug("Closed connection");
			} catch (SQLException e) {
				if (log)
					logger.warn("Couldn't close connection", e);
			} catch (Throwable t) {
				if (log)
					logger.warn("Couldn't close connection", t);
				t.printStackTrace();
			} finally {
				synchronized (this) {
					// Pairs with the increment in returnToPool; the finally frees the slot even
					// when closing fails.
					closingCount--;
				}
			}
		}
	}
	    
	// Returns a pooled connection to the pool. If the pool is
	// full the pooled connection is closed
	//
	private synchronized boolean returnToPool(OZConnection pc, boolean log) {
			boolean closeIt = false;
	
			// Removed first, so the connection stops counting as checked out whichever branch
			// follows.
			checkedOutConnections.remove(pc);
			int numConnections = availableConnections.size();
			OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
					.getLogVer()
					+ ".server.ConnectionPool-" + this.alias);
	
			if (log) {
				logger.info("Start free a connection. [" + pc.getSessionID()
						+ "]");
			}
	
			// At most initConns idle connections are kept: with initConns 2 and 2 already idle,
			// the returned one is closed.
			if (numConnections >= this.info.getInitConns()) {
				closeIt = true;
				logger.debug(describeStatus());
				closingCount++;
			} else {
				pc.setLastUsedTime(System.currentTimeMillis());
				availableConnections.addElement(pc);
				try {
					// Auto-commit is reset on every return ("false" gives false, anything else
					// true) so a borrower's change does not carry over to the next one.
					if (info.getAutoCommit().equalsIgnoreCase("false")) {
						pc.getConnection().setAutoCommit(false);
					} else {
						pc.getConnection().setAutoCommit(true);
					}
				} catch (SQLException e) {
	
				}
				if (log)
					logger.debug("Returned connection to pool");
				logger.debug(describeStatus());
			}
			return closeIt;
		}
	 
	public synchronized void closeAll() {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
				.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		// Only idle connections are closed, with close SQL; checked-out ones are just dropped from
		// tracking and stay with their holders.
		Enumeration e = availableConnections.elements();
		while (e.hasMoreElements()) {
			OZConnection pc = (OZConnection) e.nextElement();
			try {
				closeJdbcConnection(pc.getConnection());
				logger.info("Closed connection.");
			} catch (SQLException sqle) {
				logger.warn("Couldn't close connection.", sqle);
			} catch (Throwable t) {
				logger.warn("Couldn't close connection", t);
				t.printStackTrace();
			}
		}
		checkedOutConnections.removeAllElements();
		availableConnections.removeAllElements();
	}

	public Driver createDriver() throws ClassNotFoundException,  IllegalAccessException, InstantiationException {
		// Builds a fresh driver instance by reflection on each call.
		return (Driver) Class.forName(info.getDriver()).newInstance();
	}

	private final Connection openConnection()
    throws SQLException
{
	OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
			+ ".server.ConnectionPool-" + this.alias);
    Connection ret;
    Driver driver;
    String url = info.getURL();

    logger.debug("newConnectionByURL.... url: "
            + url);
    
    // An empty URL is rejected before any driver is touched.
    if ( url.length() == 0 )
        throw new SQLException("URL is null!");
    ret = null;
    
    // Create the connection without using jdbc driver manager
    if ( ( url.indexOf("weblogic") >= 0 ) || ( url.indexOf("jeus") >= 0 ) || (url.startsWith("forcs:")) ) {
        // WebLogic, JEUS or forcs: URLs connect directly through the driver.
    	logger.debug("getConnection without DriverManager.");
        driver = null;
        boolean connected = false;
        try {
            // A load failure here leaves driver null, so the connect below fails too and ends in
            // the "Can't load URL" SQLException.
            driver = this.createDriver();
        }  catch ( Throwable t ) {
            logger.error( "Can't load driver '" + info.getDriver() + "' : " + t.getMessage() );
        }
        try {
            ret = driver.connect(url,properties);
            connected = true;
        } catch ( Throwable t ) {
            logger.error( "Can't connection '" + info.getDriver() + "' : " + t.getMessage() );
        }

        if (!connected)
            throw  new SQLException("Can't load URL :" + url);
        logger.info("Opened a new connection by URL.");
        return  ret;
    }

    Driver d;
    boolean succ;
    succ = false;

    // Searches the drivers registered with DriverManager for one matching the configured class
    // name.
    Enumeration desDrivers = DriverManager.getDrivers();

    boolean foundDriver = false;
    // Look for a registered driver matching the configured driver class
    while (desDrivers.hasMoreElements()) {
        d = (Driver)desDrivers.nextElement();
        String driverClassName = d.getClass().getName();
        String configuredDriver = info.getDriver();
        // pos is the index of the last dot, so the second test compares package prefixes:
        // registered com.x.jdbc.Driver has pos 10 and matches configured com.x.jdbc.OtherDriver on
        // "com.x.jdbc".
        int pos = driverClassName.lastIndexOf(".");
        if ( ( driverClassName.indexOf(configuredDriver) >= 0 ) ||
            ( driverClassName.regionMatches(0, configuredDriver, 0, pos) ) ) {
            foundDriver = true;
            logger.debug(info.getDriver() + " is acceptsURL :" + d.acceptsURL(url));
            // A matching driver that rejects the URL is skipped and the search goes on; the first
            // one that accepts it connects and ends the loop.
            if (d.acceptsURL(url)) {
                ret = d.connect(url,properties);
                succ = true;
            }
        }
        if (succ)
            break;
    }
    // Driver is not registered: instantiate it directly

    if (!foundDriver) {
    	logger.warn("Not Found Driver : " + info.getDriver());
        driver = null;
        try {
            // No registered match, so a new driver instance is tried directly against the URL.
            driver = this.createDriver();
        }  catch ( Throwable t ) {
            logger.error( "Can't load driver '" + info.getDriver() + "' : "
                    + t.getMessage() );
        }
        if ( driver != null ) {
            logger.debug(info.getDriver() + " is acceptsURL :" + driver.acceptsURL(url));
            if (driver.acceptsURL(url)) {
                ret = driver.connect(url,properties);
                succ = true;
            }
        }
    }

    // No candidate driver and no direct success yields "Not Found Driver"; a matching driver that
    // rejected the URL yields "Can't load URL".
    if ((!foundDriver) && (!succ)) {
        throw new SQLException("Not Found Driver :" + info.getDriver());
    }
    if (!succ) {
        throw new SQLException("Can't load URL :" + url);
    }

    logger.info("Opened a new connection by URL.");
    return ret;
}   
	
	public OZConnection getConnection2() throws SQLException {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		logger.info("Request for connection received.");
		try {
			// The timeout setting is in seconds: 30 becomes 30000 ms; 0 throws after the first
			// empty poll.
			return this.acquireConnection(info.getTimeout() * 1000);
		} catch (SQLException e) {
			logger.error(
					"Exception getting connection. : " + e.getMessage());
			throw e;
		}
	}

	private OZConnection acquireConnection(long msec) throws SQLException {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		long st = System.currentTimeMillis();
		long rt = msec;
		OZConnection res = null;
		do {
			// Get a connection from the pool or create a new one.
			res = pollConnection();
			// If the connection is still null then wait till you see one
			// Or the timeout.
			rt = msec - (System.currentTimeMillis() - st);

			if (res == null) {
				if (rt <= 0) {
					logger
							.debug("Time-out while waiting for connection...");
					throw new SQLException("getConnection() timed-out");
				} else if (this.getCheckedOutCount() != 0) {
					// Sleeps 10 ms only while some connection is checked out, since a return is
					// what frees capacity; with none out the loop polls again at once.
					try {
						Thread.sleep(10);
					} catch (InterruptedException ie) {
					}
				}
			} else {
				// A failed test has already removed and closed the connection, so a replacement is
				// opened with createConnection, which applies no maxConns check; the checked-out
				// count stays the same.
				if (!testConnection(res)) {
					logger
							.info("Re-connect selected bad connection from connection-pool");
					res = createConnection();
				}
			}
		} while (res == null);

		// Locked so the logged status reads both vectors consistently.
		synchronized (this) {
			logger.debug("Delivered connection from pool ["
					+ res.getSessionID() + "]");
			logger.debug(describeStatus());
		}
		return res;
	}

	private boolean testConnection(OZConnection pc) {
		OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
				.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		Connection con = pc.getConnection();
		Statement st = null;
		boolean success = true;
		try {
			if (!con.isClosed()) {
				long now = System.currentTimeMillis();
				if (this.info.getDoConnectionCheck()) {
					// Idle time is compared in seconds: max time 600 with lastUsedTime t0 and now
					// t0+601000 ms exceeds 600000 ms, so the connection is retired without a
					// query.
					if (info.getDoConnectionCheckMaxTime() > 0
							&& now > pc.getLastUsedTime() + info.getDoConnectionCheckMaxTime() * 1000) {
						logger
								.debug("This Connection was over the check max time.");
						success = false;
					} else if (now > pc.getLastUsedTime() + info.getDoConnectionCheckMinTime() * 1000) {
						logger.debug("Pooled Connection checking");
						st = con.createStatement();
						if (info.getTestQueryString().length() > 0) {
							logger
									.debug("executing test query for pooled connection");
							// Statement.execute returns true only when the first result is a
							// result set, so the test query must return rows to pass.
							success = st.execute(info.getTestQueryString());
						}
					}
				} else if (info.getDoConnectionCheckMaxTime() > 0
						&& now > pc.getLastUsedTime()
								+ info.getDoConnectionCheckMaxTime() * 1000) {
					// With checks disabled only the max-time retirement applies and no query runs.
					logger
							.debug("This Connection was over the check max time.");
					success = false;
				}
			} else {
				success = false;
			}
		} catch (SQLException e) {
			logger.error("Pooled Connection is not okay", e);
			success = false;
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException se) {
			}
			if (!success) {
				// A failed connection is dropped from tracking and closed directly without close
				// SQL; acquireConnection then opens a replacement.
				this.checkedOutConnections.remove(pc);
				if (con != null) {
					try {
						con.close();
					} catch (Throwable t) {
					} finally {
						con = null;
					}
				}
			}
		}
		return success;
	}

	private OZConnection pollConnection() throws SQLException {
		OZConnection pc = null;

		// With both limits zero the pool holds nothing: every request opens a new connection with
		// no capacity check.
		if (this.info.getMaxConns() == 0 && this.info.getInitConns() == 0) {
			return createConnection();
		} else {
			boolean canCreate = false;
			synchronized (this) {
				if (availableConnections.size() > 0) {
					// Takes the most recently returned connection, which has the newest
					// lastUsedTime and so is least likely to trip the idle checks.
					pc = (OZConnection) availableConnections.lastElement();
					availableConnections
							.removeElementAt(availableConnections.size() - 1);
					checkedOutConnections.add(pc);
					return pc;
				}

				// maxConns 0 means unlimited; otherwise in-flight creates and closes count too,
				// e.g. 8 out + 1 creating + 1 closing with maxConns 10 gives 10, not below 10, so
				// null.
				canCreate = this.info.getMaxConns() == 0
						|| this.getCheckedOutCount() + this.creatingCount
								+ this.closingCount < this.info.getMaxConns();
				if (canCreate) {
					// The slot is reserved inside the lock so concurrent pollers see it before the
					// slow connect starts.
					creatingCount++;
				}
			}

			if (canCreate) {
				// Connects outside the lock; createCountedConnection releases the reserved slot
				// when done.
				return createCountedConnection();
			} else {
				return null;
			}
		}
	}

	protected void closeJdbcConnection(Connection dbConn) throws SQLException {
		// Close SQL runs first on the freeConnection and closeAll paths.
		runCloseSqls(dbConn);
		dbConn.close();
	}

	private void runCloseSqls(Connection conn) {
		executeSqls(conn, info.getCloseSqls());
	}

	private void runInitSqls(Connection conn) {
		executeSqls(conn, info.getInitSqls());
	}

	private void executeSqls(Connection conn, String sqlString) {
		OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
				.getLogVer()
				+ ".server.ConnectionPool-" + this.alias);
		// Empty or blank SQL text yields no statements and no Statement is created.
		String[] sqlStmts = splitSqls(sqlString);
		int size = sqlStmts.length;
		if (size == 0)
			return;

		int result = 0;
		Statement stmt = null;
		// One Statement serves all the SQL; the first failure is logged and skips the rest, e.g.
		// in "A;B;C" a failing B means C never runs.
		try {
			stmt = conn.createStatement();
			for (int i = 0; i < size; i++) {
				if (log.isDebugEnabled()) {
					log.debug("[" + sqlStmts[i] + "] Executing query.");
				}
				result = stmt.executeUpdate(sqlStmts[i]);
				log.info("[" + sqlStmts[i] + "] Executed query. Result : "
						+ result);
			}
		} catch (SQLException e) {
			log.warn("Fail to execute queries.", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	private String[] splitSqls(String sqlString) {
		// Null or blank input gives an empty array.
		if (sqlString == null || sqlString.trim().equals("")) {
			return new String[0];
		}
		// Consecutive semicolons produce no empty tokens and tokens are not trimmed: "SET a=1;;SET
		// b=2" gives two statements.
		StringTokenizer tokens = new StringTokenizer(sqlString, ";");
		Vector< Object > vList = new Vector<Object>();
		while (tokens.hasMoreElements()) {
			vList.addElement(tokens.nextToken());
		}
		String[] result = new String[vList.size()];
		vList.copyInto(result);
		return result;
	}
}
