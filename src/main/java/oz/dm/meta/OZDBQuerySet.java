/*
 * Runs a data set's SQL against a relational datastore, returns the ResultSet to the data set
 * layer, and executes row-level insert, delete and update statements. Loading calls setAttr, then
 * endLoading and then init: these set prepare mode, fetch size, timeout and error policy, and bind
 * the datastore. getResultSet then creates a PreparedStatement or a plain Statement, runs it, and
 * close releases it. Query and row paths record query, timing and outcome through
 * setDBHistoryTrace, which fills fields that the log manager reads back through this object's
 * getters.
 */
package oz.dm.meta;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.dac.OZDACData;
import oz.framework.dac.OZDACItem;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZRDBLogTarget;
import oz.uds.ResultSetMetaSkeleton;
import oz.uds.rs.ArrResultSet;
import oz.util.StringUtil;

/**
 * Implements OZRDBLogTarget so the log manager can read the last traced execution's query, values,
 * timing and status through the getters at the end of the class.
 */
public class OZDBQuerySet extends OZRSDataSet implements OZRDBLogTarget {
	/**
	 * Taken from the datastore in init and used to prepare or create the statement for
	 * getResultSet; the text-based DAC row methods use dbms.oz_conn instead.
	 */
	private Connection connection;
	/**
	 * A PreparedStatement when usePrepared is set, otherwise a plain Statement; close closes it
	 * and resets it to null.
	 */
	protected Statement stmt;
	/**
	 * Cast from dataStore in endLoading and null before that, which is why setAttr checks it
	 * before use.
	 */
	protected OZDBMS dbms;
	
	/**
	 * Set by the PREPARED attribute (case-insensitive "true") or setUsePrepared; chooses the
	 * prepared or plain path in init and getResultSet.
	 */
	private boolean usePrepared;
	
	public static final String EMPTY_QUERY = "OZEMPTY_QUERY";
	private UserDefinedLogManager udlManager;
	
	/**
	 * JDBC fetch size; 0 means none is configured for this set, so the datastore's own value is
	 * kept.
	 */
	private int fetchRow = 0;
	/**
	 * Seconds; 0 makes getQueryTimeout fall back to the datastore timeout.
	 */
	private int queryTimeout = 0;
	/**
	 * Combined with the datastore flag by getIgnoreQueryError.
	 */
	private boolean ignoreQueryError = false;
	/**
	 * True once the statement for the current init has been created; init resets it so the next
	 * getResultSet creates a new one.
	 */
	private boolean statementReady = false;
    
	private String dbAlias; 		
	
	public String ipAddress;
	public HttpServletRequest httpRequest;
	public HttpServlet httpServlet;
	public String dbExecuteQuery;
	/**
	 * Bound values of the last traced execution; null for plain statements.
	 */
	private Vector preparedQueryValue;
	/**
	 * Used by the array-based insertRow, deleteRow and updateRow; each stays null until its create
	 * method runs, and releasePreparedStatement nulls it again after a successful close.
	 */
	private PreparedStatement m_pstmtInsert, m_pstmtDelete, m_pstmtUpdate;
	/**
	 * Query text kept for the trace of the matching array-based row method.
	 */
	private String m_preparedInsertQuery, m_preparedDeleteQuery, m_preparedUpdateQuery;
	
	/**
	 * In prepared mode without a script, the query is passed through inQuery before super.init, so
	 * the base initialisation works on the converted text. The fetch size is pushed to the
	 * datastore again here because setAttr may run before dbms is bound.
	 */
	public void init() throws OZBindException
	{
		if (usePrepared && !useScript())
			query = inQuery(query);
		
		super.init();
		connection = dbms.getDBConnection();
		
		if(fetchRow > 0)
		{
			dbms.setFetchRow(fetchRow);
		}
		
		// Makes the next getResultSet create a fresh statement after each init.
		statementReady = false;
	}

	/**
	 * Returns an open ResultSet, which the caller releases through releaseResultSet. In prepared
	 * mode resolveMasterSet builds the PreparedStatement once, and each call rebinds parameters
	 * and runs it again. In plain mode runScriptQuery creates the Statement once, and each call
	 * runs the current query text.
	 */
	public ResultSet getResultSet() throws OZBindException
	{
		// Statement 는 close 될 때까지 한 번만 준비한다.
		if(usePrepared) // Prepared Statement
		{
			if(!statementReady)
			{
				// Marked before the statement is built, so the build step runs at most once per
				// init however often getResultSet is called.
				statementReady = true;
				resolveMasterSet();
			}
			return runPreparedQuery();
		}
		else
		{
			if(!statementReady)
			{
				statementReady = true;
				runScriptQuery();
			}
			return runQuery();
		}
	}

	/**
	 * Runs after the base class's close. A failure to close the statement is only logged, and the
	 * finally block drops the reference either way.
	 */
	public void close()
	{
		super.close();
		
		try
		{
			if(stmt != null)
			{
				stmt.close();
			}
		}
		catch(SQLException sqle)
		{
			cat.warn("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Fail to close Statement", sqle);
		}
		finally
		{
			stmt = null;
		}
        
		// Drops the input values that runPreparedQuery passes to the parser.
		inValues = null;
	}
    
	/**
	 * Null is ignored and a close failure is only logged, never thrown.
	 */
	public void releaseResultSet(ResultSet resultSet)
	{
		try
		{
			if(resultSet != null)
			{
				resultSet.close();
			}
		}
		catch(SQLException sqle)
		{
			cat.warn("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Fail to close ResultSet", sqle);
		}
	}
    
	/**
	 * Prints the set's name, datastore, master set (empty text when none), detail sets and SQL to
	 * the given stream, followed by each field's own dump.
	 */
	public void _write(PrintStream out)
	{
		out.print("  <DBQuery [NAME:" + getName() + "]");	
		out.print(" [DataStore:" + dataStore.getName() + "] ");	
		out.print(" [MasterSet:" + (masterSet==null?"":masterSet.getName()) + "] ");
		out.print(" [DynamicLoadFields:" + dynamicFieldInfo + "]");
	
		OZDataSet details[] = getDetailSets();
		for(int i = 0; i < details.length; i++) 
		out.print("  [Detail " + i + ":" + details[i].getName() + "]");
		
		out.println("\n    [SQL:" + query + "] ");		
		
		for(int i = 0; i < dataFields.length; i++)
			dataFields[i]._write(System.out);
		
		for(int i = 0; i < calcFields.length; i++)
			calcFields[i]._write(System.out);
            
		out.println("  </DBQuery>");
	}

	/**
	 * Reads this set's attributes after the base class. A missing PREPARED value, or any value
	 * other than "true", turns prepared mode off. JDBCFETCHROW, QUERYTIMEOUT and IGNOREQUERYERROR
	 * change state only when present. For example, QUERYTIMEOUT="30" gives this set a 30-second
	 * timeout, while leaving it out keeps 0 and the datastore timeout applies.
	 */
	public void setAttr(AttributeList atts)
	{
		super.setAttr(atts);

		// Prepared Statement 사용 여부?
		String prepared = atts.getValue("PREPARED");
		
		if(prepared != null && prepared.equalsIgnoreCase("true"))
		{
			usePrepared = true;
		}
		else
		{
			usePrepared = false;
		}
		// JDBC fetch size
		String fetch = atts.getValue("JDBCFETCHROW");
		if(fetch != null)
		{	
			fetchRow = StringUtil.parseIntOrDefault(fetch,0);
			// dbms is normally still null at attribute time; endLoading and init apply the fetch
			// size again once it is bound.
			if(fetchRow > 0 && dbms != null)
			{
				if(fetchRow > 0)
				{
					dbms.setFetchRow(fetchRow);
				}
			}
		}
		String queryTimeoutStr = atts.getValue("QUERYTIMEOUT");
		if(queryTimeoutStr != null)
		{
			queryTimeout = StringUtil.parseIntOrDefault(queryTimeoutStr,0);
		}
		String ignoreQueryErrorStr = atts.getValue("IGNOREQUERYERROR");
		if(ignoreQueryErrorStr != null)
		{
			ignoreQueryError = StringUtil.parseBoolean(ignoreQueryErrorStr);
		}
	}
	
	public void setUsePrepared(boolean value)
	{
		usePrepared = value;
	}

	public boolean getUsePrepared()
	{
		return usePrepared;
	}
	
	/**
	 * dataStore must be an OZDBMS, or this cast throws ClassCastException; later methods rely on
	 * dbms being set from here on.
	 */
	public void endLoading()
	{
		super.endLoading();

		dbms = (OZDBMS) dataStore;
		
		if(fetchRow > 0)
		{
			dbms.setFetchRow(fetchRow);
		}
	}

	/**
	 * Builds the PreparedStatement for the prepared path. For a script set, a new parser is set up
	 * from the query evaluated now through getExecuteQuery(true); otherwise the parser set up
	 * earlier supplies the prepare text. A failure to set fetch size or timeout is only logged,
	 * while a failure to prepare becomes bind exception 10102004.
	 */
	private void resolveMasterSet() throws OZBindException
	{
        if (useScript())
		{
			parser = new _ParamterHandler(getName());
            parser.setup(dataStore.getDataModule(), getExecuteQuery(true));
		}
        
        String queryToPrepare = parser.getPrepareQuery();
        
		try
		{
			if(cat.isDebugEnabled())
			{
				cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Query to prepare : " + queryToPrepare);
			}
			// Passes the text through the datastore's stringToStore before it reaches the driver;
			// the debug line above logs the text before this conversion.
			queryToPrepare = dbms.stringToStore(queryToPrepare);
			
			stmt = connection.prepareStatement(queryToPrepare);
			
			int fetchRowInt = dbms.getFetchRow();
			if(fetchRowInt > 0)
			{
				try
				{
					stmt.setFetchSize(fetchRowInt);
					cat.debug("PreparedStatement Fetch row : " + fetchRowInt);
				}
				catch(SQLException sqle)
				{
					cat.warn("PrepareStatement Fetch Size value [" + fetchRowInt + "] setting error. : " + sqle.getMessage());
				}
			}
			
			int queryTimeout = getQueryTimeout();
			if(queryTimeout > 0)
			{
				try
				{
					stmt.setQueryTimeout(queryTimeout);
					cat.debug("PreparedStatement query timeout : " + queryTimeout);
				}
				catch(SQLException sqle)
				{
					cat.warn("PrepareStatement query timeout value [" + queryTimeout + "] setting error. : " + sqle.getMessage());
				}
			}
		}
		catch(SQLException sqle)
		{
			String message = "[Prepare query : " + queryToPrepare + "] Fail to prepare this query.";
			cat.error(Helper.msg(10102004, message, getDataModule().getODIFilename(), getName(), queryToPrepare), sqle);
			throw PolicyExceptionFactory.createBindException(10102004, getName(), message, sqle);
		}
	}
	
	/**
	 * Creates the plain Statement used by runQuery. The datastore fetch size and the effective
	 * timeout are applied only when above zero, and their failures are just warnings; only a
	 * failure to create the statement is fatal, as bind exception 10102005.
	 */
	private void runScriptQuery() throws OZBindException
	{
        // Statement
		try
		{
			stmt = connection.createStatement();
			int fetchRowInt = dbms.getFetchRow();
			if(fetchRowInt > 0)
			{
				try
				{
					stmt.setFetchSize(fetchRowInt);
					cat.debug("Statement Fetch row : " + fetchRowInt);
				}
				catch(SQLException sqle)
				{
					cat.warn("Statement Fetch Size value [" + fetchRowInt + "] setting error. : " + sqle.getMessage());
				}
			}
			
			int queryTimeout = getQueryTimeout();
			if(queryTimeout > 0)
			{
				try
				{
					stmt.setQueryTimeout(queryTimeout);
					cat.debug("Statement query timeout : " + queryTimeout);
				}
				catch(SQLException sqle)
				{
					cat.warn("Statement query timeout value [" + queryTimeout + "] setting error. : " + sqle.getMessage());
				}
			}
		}
		catch(SQLException sqle)
		{
			String message = "Fail to get statement.";
			cat.error(Helper.msg(10102005, getDataModule().getODIFilename(), getName(), message), sqle);
			throw PolicyExceptionFactory.createBindException(10102005, getName(), message, sqle);
		}
	}
    
	/**
	 * Runs the query text returned by getExecuteQuery on each call, using the Statement kept in
	 * stmt. On failure the trace status becomes "false:" plus the driver message. If the data
	 * module is not in QD execute mode and query errors are ignored, an empty ResultSet shaped
	 * like the data fields is returned instead of bind exception 10102007.
	 */
	private ResultSet runQuery() throws OZBindException
	{
		String queryToLog = getExecuteQuery(); 
		
		long startTriceTime = System.currentTimeMillis(); 
		
		try
		{
			if(cat.isDebugEnabled())
			{
				cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Query to run:" + queryToLog);
			}
			
			// The converted text is what is executed, traced and quoted in the error message.
			queryToLog = dbms.stringToStore(queryToLog);
			
			ResultSet result = stmt.executeQuery(queryToLog);
            
			long endTriceTime = System.currentTimeMillis(); 
			if(cat.isDebugEnabled())
			{
				cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + (endTriceTime - startTriceTime) + "msec> Success to execute query.");
			}
			// DB 사용 내역 벨류 셋팅
			setDBHistoryTrace(queryToLog, null, startTriceTime, endTriceTime, "true", false, "select");
			return result;
		}
		catch(SQLException sqle)
		{
			String message = "Fail to execute the query.";
			cat.error(Helper.msg(10102007, message, getDataModule().getODIFilename(), getName(), queryToLog), sqle);
			setDBHistoryTrace(queryToLog, null, startTriceTime, System.currentTimeMillis(), "false" + ":" + sqle.getMessage(), false, "select");
			if( (!getDataModule().getIsQDExecute()) && (getIgnoreQueryError()) )
				return getArrResultSet();
			throw PolicyExceptionFactory.createBindException(10102007, getName(), message + "\n" + sqle.getMessage() + "\n[Query : " + queryToLog + "] ", sqle);
		}
	}
    
	/**
	 * The parser binds inValues onto the prepared statement and returns a Vector of the bound
	 * values; that Vector is joined for the debug log and passed to the trace along with the
	 * prepare text. If binding throws SQLException, values and valuesVector are still null, so the
	 * message shows "null" and the trace gets no values. The ignore-error rule is the same as in
	 * runQuery; otherwise bind exception 10102006 is thrown.
	 */
	private ResultSet runPreparedQuery() throws OZBindException
	{
		String values = null;

		Vector valuesVector = null;

		// The cast holds on this path because resolveMasterSet stores a PreparedStatement in stmt.
		PreparedStatement ps = (PreparedStatement) stmt;
				
		long startTriceTime = System.currentTimeMillis(); 
		try
		{
			valuesVector = parser.setPrepareValue(ps, inValues);
			
			values = this.joinParamValues(valuesVector);
			
			ResultSet result = ps.executeQuery();
            
			long endTriceTime = System.currentTimeMillis(); 
			if(cat.isDebugEnabled())
			{
				cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + (endTriceTime - startTriceTime)
				 + "msec> Success to execute prepared query.");
				cat.debug("<Continued> Paramter Values: " + values);
			}
            
			setDBHistoryTrace(parser.getPrepareQuery(), valuesVector, startTriceTime, 
							  endTriceTime, "true", true, "select");
			return result;
		}
		catch(SQLException sqle)
		{
			String message = "[Parameter Values : " + values + "] Fail to execute prepared query.";
			cat.error(Helper.msg(10102006, message, getDataModule().getODIFilename(), getName(), parser.getPrepareQuery()), sqle);
            
			long endTriceTime = System.currentTimeMillis(); 
			setDBHistoryTrace(parser.getPrepareQuery(), valuesVector, startTriceTime, 
							  endTriceTime, "false" + ":" + sqle.getMessage(), true, "select");
			if( (!getDataModule().getIsQDExecute()) && (getIgnoreQueryError()) )
				return getArrResultSet();
			throw PolicyExceptionFactory.createBindException(10102006, getName(), message, sqle);
		}
	}
    
	/**
	 * Appends each element's string form followed by ";", so ["A", 3] gives "A;3;" and an empty
	 * Vector gives an empty string; a null element appears as "null".
	 */
	private String joinParamValues(Vector values) {
    	String valueString = null;
    	
    	int length = values.size();
    	StringBuffer valueBuf = new StringBuffer();
    	
    	for (int i = 0; i < length; i++)
    		valueBuf.append(values.elementAt(i)).append(";");
    	
    	valueString = valueBuf.toString();
    	valueBuf = null;
    	
		return valueString;
	}
	// DB 사용 내역 보내기 위한 벨류값 셋팅
	protected void setDBHistoryTrace(String query, Vector preparedValue,
							         long timeStart, long timeQuit,
							         String status, boolean isPrepared,
							     	 String crudFlag){ 	
	
		// The log manager is looked up once and cached. When logging is inactive nothing is
		// recorded, so the getters keep the previous trace's values, or their initial ones. When
		// active, the fields are overwritten and this object is handed to traceUserDefinedLog.
		// queryExecuteTime is the elapsed milliseconds: a start of 1000 and an end of 1250 give
		// 250.
		if(udlManager == null)
			udlManager = ResourceManager.getInstance().getUDLManager();
		// 로그정책활성화 체크함(사용하지 않으면 정보수집하지 않도록)
		if(udlManager.udlActive)
		{
			setDBAlias(dbms.getPoolAlias());
			ipAddress = getDataModule().getClientIP();
			
			dbExecuteQuery = query; 
			queryExecuteTime = timeQuit - timeStart;
			executeQueryState = status;
			preparedQueryValue = preparedValue;
			// Requires the data module to be an OZDataModuleImpl; its servlet and request are
			// exposed to the log target.
			httpServlet = ((OZDataModuleImpl)getDataModule()).http_servlet;
			httpRequest = ((OZDataModuleImpl)getDataModule()).http_request;
			
			crudFlagName = crudFlag;
			this.prepared = isPrepared; 
			
			udlManager.traceUserDefinedLog(this);
		}
	}

	/**
	 * Wraps the base class info in markers and adds the prepare flag.
	 */
	public void PrintInfo(PrintStream output) {
		output.println("<<OZDBQuerySet Info>>");
		super.PrintInfo(output);
		output.println("prepare: " + usePrepared);
		output.println("<</OZDBQuerySet Info>>");
		output.println();
	}

	/**
	 * Reports this component as the relational-database set type.
	 */
	public int getODI_ClassID() {
		return OZComponent.OZRDBSET;
	}

	public int getJavaScriptEventID() {
		return 3001;
	}

	
	  /**
	   * Runs a complete DAC insert text on the datastore's own connection, calling dbms.init first
	   * when oz_conn is null, and returns the affected row count as a string such as "1". A new
	   * Statement is created for each call and closed in finally, ignoring close errors. Any
	   * Exception is traced as "false:" plus its message and rethrown as a bind exception with the
	   * query appended; other Throwables are logged and reported as "unknown error".
	   */
	  public String insertRow(String DacQuery, OZDACItem item, Hashtable conditionKeys) throws OZBindException {
	    	//QUERY SET의 DB를 참조한다.
	    	if (dbms.oz_conn == null) {
	    		dbms.init();
	    	}
	        Statement m_stmtInsert = null;
	        
			long startTriceTime = System.currentTimeMillis(); 
	    	try {
	    		int rowUpdatedCount = 0;
	    		m_stmtInsert = dbms.oz_conn.createStatement();
	    		
				int queryTimeout = getQueryTimeout();
				if(queryTimeout > 0)
				{
					m_stmtInsert.setQueryTimeout(queryTimeout);
					cat.debug("Statement query timeout : " + queryTimeout);
				}
	    		cat.debug("exeucte insert row DAC query: " + DacQuery);
	    		rowUpdatedCount = m_stmtInsert.executeUpdate(DacQuery);
				setDBHistoryTrace(DacQuery, null, startTriceTime, System.currentTimeMillis(), "true", false, "insert");
	    		return rowUpdatedCount+ "";
	    	} catch (Exception e) {
	    		setDBHistoryTrace(DacQuery, null, startTriceTime, System.currentTimeMillis(), "false:"+e.getMessage(), false, "insert");
	    		throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ DacQuery);
	    	} catch (Throwable e) {
				cat.error("unknown error", e);
				throw PolicyExceptionFactory.createBindException("unknown error");
			} finally {
	    		try {
	    			if (m_stmtInsert != null) {
	    				m_stmtInsert.close();
	    			}
	    		} catch (SQLException e1) {
	    		}
	    	}
	    }

	    /**
	     * Same flow as the text-based insertRow, traced as "delete"; with no Throwable branch, an
	     * Error passes through unchanged.
	     */
	    public String deleteRow(String DacQuery, OZDACItem item, Hashtable conditionKeys) throws OZBindException {
	    	
	    	//QUERY SET의 DB를 참조한다.
	    	if (dbms.oz_conn == null) {
	    		dbms.init();
	    	}
	    	
	        Statement m_stmtDelete = null;
			long startTriceTime = System.currentTimeMillis(); 

			try {
	    		int rowDeletedCount = 0;
	    		m_stmtDelete = dbms.oz_conn.createStatement();
	    		
				int queryTimeout = getQueryTimeout();
				if(queryTimeout > 0)
				{
					m_stmtDelete.setQueryTimeout(queryTimeout);
					cat.debug("Statement query timeout : " + queryTimeout);
				}

	    		cat.debug("exeucte delete row DAC query: " + DacQuery);
	    		rowDeletedCount = m_stmtDelete.executeUpdate(DacQuery);
				setDBHistoryTrace(DacQuery, null, startTriceTime, System.currentTimeMillis(), "true", false, "delete");
	    		return rowDeletedCount +"";
	    	} catch (Exception e) {
				setDBHistoryTrace(DacQuery, null, startTriceTime, System.currentTimeMillis(), "false:"+e.getMessage(), false, "delete");
	    		throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ DacQuery);
			} finally 
			{
	    		try {
	    			if (m_stmtDelete != null) {
	    				m_stmtDelete.close();
	    			}
	    		} catch (SQLException e1) {
	    		}
	    	}
	    }

	    /**
	     * Same flow as the text-based insertRow, traced as "update", returning the updated row
	     * count as a string.
	     */
	    public String updateRow(String DacQuery, OZDACItem item, Hashtable conditionKeys) throws OZBindException {
	    	//QUERY SET의 DB를 참조한다.
	    	if (dbms.oz_conn == null) {
	    		dbms.init();
	    	}
	    	
	        Statement m_stmtUpdate = null;
			long startTriceTime = System.currentTimeMillis(); 
	    	try {
	    		
	    		int rowUpdatedCount = 0;
	    		m_stmtUpdate = dbms.oz_conn.createStatement();

				int queryTimeout = getQueryTimeout();
				if(queryTimeout > 0)
				{
					m_stmtUpdate.setQueryTimeout(queryTimeout);
					cat.debug("Statement query timeout : " + queryTimeout);
				}
	    		cat.debug("exeucte update row DAC query: " + DacQuery);
	    		rowUpdatedCount = m_stmtUpdate.executeUpdate(DacQuery);
				setDBHistoryTrace(DacQuery, null, startTriceTime, System.currentTimeMillis(), "true", false, "update");
	    		return rowUpdatedCount +"";
	    	} catch (Exception e) {
				setDBHistoryTrace(DacQuery, null, startTriceTime, System.currentTimeMillis(), "false:"+e.getMessage(), false, "update");
	    		throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ DacQuery);
			} catch (Throwable e) {
				cat.error("unknown error", e);
				throw PolicyExceptionFactory.createBindException("unknown error");
			} finally {
	    		try {
	    			if (m_stmtUpdate != null) {
	    				m_stmtUpdate.close();
	    			}
	    		} catch (SQLException e1) {
	    		}
	    	}
	    }
	    
	    //-- prepared statement------------------
	    public int insertRow(OZDACData _conditionKeys[]) throws OZBindException
	    {
	    	// Requires createInsertPreparedStatement to have run first. Otherwise m_pstmtInsert is
	    	// null, and the NullPointerException comes out as the "unknown error" bind exception.
	    	// Keys are bound 1-based in array order, and sb builds entries such as
	    	// "[NAME:A][AGE:3]" for the log and error text. The OZDACData objects themselves go to
	    	// the trace.
	    	StringBuffer sb = new StringBuffer();
	    	Vector convertedPreparedValues = new Vector();
	    	
	    	long startTriceTime = System.currentTimeMillis(); 
	    	int ret = 0;
	    	try	
	    	{
	    		// Clears the bindings left by the previous call, since the same statement is
	    		// reused for every row.
	    		m_pstmtInsert.clearParameters();
	    		for(int i = 0 ; i < _conditionKeys.length ; i ++)
	    		{
	    			OZDACData data = _conditionKeys[i];
	    			sb.append(setPreparedParam(m_pstmtInsert, i+1, data));
	    			convertedPreparedValues.add(data);
	    		}
	    		cat.debug("exeucte insert row DAC query :"  + sb.toString());
	    		ret = m_pstmtInsert.executeUpdate();
	    		long endTriceTime = System.currentTimeMillis(); 
				setDBHistoryTrace(m_preparedInsertQuery, convertedPreparedValues, startTriceTime, 
							      endTriceTime, "true", true, "insert");
				return ret;
	    	}
	    	catch (SQLException e)
	    	{
	    		long endTriceTime = System.currentTimeMillis(); 
				setDBHistoryTrace(m_preparedInsertQuery, convertedPreparedValues, startTriceTime, 
							      endTriceTime, "false" + ":" + e.getMessage(), true, "insert");
	    		throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ sb.toString());
	    	}catch (Throwable e) {
				cat.error("unknown error", e);
				throw PolicyExceptionFactory.createBindException("unknown error");
			}
	   }
	    
	   /**
	    * Binds and traces like the array-based insertRow, on the statement built by
	    * createDeletePreparedStatement; returns the driver's affected-row count.
	    */
	   public int deleteRow(OZDACData _conditionKeys[]) throws OZBindException
	   {
		   	StringBuffer sb = new StringBuffer();
	    	Vector convertedPreparedValues = new Vector();
	    	
	    	long startTriceTime = System.currentTimeMillis(); 
	    	
	    	int ret = 0;
	    	try	
	    	{
	    		m_pstmtDelete.clearParameters();
	    		for(int i = 0 ; i < _conditionKeys.length ; i ++)
	    		{
	    			OZDACData data = _conditionKeys[i];
	    			sb.append(setPreparedParam(m_pstmtDelete, i+1, data));
	    			convertedPreparedValues.add(data);
	    		}
	    		cat.debug("exeucte insert row DAC query :"  + sb.toString());
	    		ret = m_pstmtDelete.executeUpdate();
	    		long endTriceTime = System.currentTimeMillis(); 
				setDBHistoryTrace(m_preparedDeleteQuery, convertedPreparedValues, startTriceTime, 
							      endTriceTime, "true", true, "delete");
				return ret;
	    	}
	    	catch (SQLException e)
	    	{
	    		long endTriceTime = System.currentTimeMillis(); 
				setDBHistoryTrace(m_preparedDeleteQuery, convertedPreparedValues, startTriceTime, 
							      endTriceTime, "false" + ":" + e.getMessage(), true, "delete");
	    		throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ sb.toString());
	    	}catch (Throwable e) {
				cat.error("unknown error", e);
				throw PolicyExceptionFactory.createBindException("unknown error");
			}
	   }
	   
	   /**
	    * Binds and traces like the array-based insertRow, on the statement built by
	    * createUpdatePreparedStatement; returns the driver's affected-row count.
	    */
	   public int updateRow(OZDACData _conditionKeys[]) throws OZBindException
	   {
			StringBuffer sb = new StringBuffer();
	    	Vector convertedPreparedValues = new Vector();
	    	
	    	long startTriceTime = System.currentTimeMillis(); 
	    	
	    	int ret = 0;
	    	try	
	    	{
	    		m_pstmtUpdate.clearParameters();
	    		for(int i = 0 ; i < _conditionKeys.length ; i ++)
	    		{
	    			OZDACData data = _conditionKeys[i];
	    			sb.append(setPreparedParam(m_pstmtUpdate, i+1, data));
	    			convertedPreparedValues.add(data);
	    		}
	    		cat.debug("exeucte update row DAC query: "  + sb.toString());
	    		ret = m_pstmtUpdate.executeUpdate();
	    		long endTriceTime = System.currentTimeMillis(); 
				setDBHistoryTrace(m_preparedUpdateQuery, convertedPreparedValues, startTriceTime, 
							      endTriceTime, "true", true, "update");
				return ret;
	    	}
	    	catch (SQLException e)
	    	{
	    		long endTriceTime = System.currentTimeMillis(); 
				setDBHistoryTrace(m_preparedUpdateQuery, convertedPreparedValues, startTriceTime, 
							      endTriceTime, "false" + ":" + e.getMessage(), true, "update");
	    		throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ sb.toString());
	    	}catch (Throwable e) {
				cat.error("unknown error", e);
				throw PolicyExceptionFactory.createBindException("unknown error");
			}
	   }
	   
	   /**
	    * Binds one value by its JDBC type and returns its log form, "[NAME:null]" or
	    * "[NAME:value]". Null values use setNull with the field type. Binary types need a byte[]
	    * field value, and the listed numeric and temporal types go through setObject with that
	    * type as target. BOOLEAN, character types and every other type are bound as the
	    * toStringData string. For example, a VARCHAR field CITY holding X is bound with setString
	    * and returns "[CITY:X]".
	    */
	   private String setPreparedParam(PreparedStatement pstmt, int index, OZDACData ozd) throws SQLException
	   {
		   StringBuffer sb = new StringBuffer();
		   
		   sb.append("["+ozd.getFieldName());
		   
		   if (ozd.isNull())
		   {
			   pstmt.setNull(index, ozd.getFieldType());
			   sb.append(":null");
		   } else {
			   
			   switch (ozd.getFieldType())
			   {
			   case	java.sql.Types.BINARY:
			   case	java.sql.Types.VARBINARY:
			   case	java.sql.Types.LONGVARBINARY:
			   case	java.sql.Types.BLOB:
				   pstmt.setBytes(index, (byte[])ozd.getFieldData());
				   break;
			   case	java.sql.Types.BIT:
			   case	java.sql.Types.BIGINT:
			   case	java.sql.Types.DATE:
			   case	java.sql.Types.TIME:
			   case	java.sql.Types.TIMESTAMP:
			   case	java.sql.Types.REAL:
			   case	java.sql.Types.DECIMAL:
			   case	java.sql.Types.NUMERIC:
			   case	java.sql.Types.DOUBLE:
			   case	java.sql.Types.FLOAT:
			   case	java.sql.Types.TINYINT:
			   case	java.sql.Types.SMALLINT:
			   case	java.sql.Types.INTEGER:
				   pstmt.setObject(index, ozd.getFieldData(), ozd.getFieldType()); 
				   break;
			   case	java.sql.Types.BOOLEAN:
			   case java.sql.Types.CHAR:
			   case java.sql.Types.LONGVARCHAR:
			   case java.sql.Types.VARCHAR:
			   case	java.sql.Types.CLOB:
			   default:
				   pstmt.setString(index, ozd.toStringData());
				   break;
			   }
			   sb.append(":"+ozd.toStringData());
		   }
		   sb.append("]");
		   return sb.toString();
	   }
	   
	   /**
	    * Prepares the statement that the array-based insertRow reuses, on the connection the
	    * caller passes in. The effective timeout is applied even when it is 0, which JDBC treats
	    * as no limit. The query text is stored for traces only after preparing succeeds. A null
	    * connection or a preparation error becomes a bind exception.
	    */
	   public void createInsertPreparedStatement(Connection m_conn, String _preparedInsertQuery) throws OZBindException {
			
			if (m_conn == null) {
				throw PolicyExceptionFactory.createBindException("Connection is null");
			}
	   	
			try {
				m_pstmtInsert = m_conn.prepareStatement(_preparedInsertQuery);
				m_pstmtInsert.setQueryTimeout(getQueryTimeout());
				cat.debug("create PreparedStatement for insert row DAC query: " + _preparedInsertQuery);
				
				m_preparedInsertQuery = _preparedInsertQuery;
			} catch (Exception e) {
				throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ _preparedInsertQuery);
			}catch (Throwable e) {
				cat.error("unknown error", e);
				throw PolicyExceptionFactory.createBindException("unknown error");
			}
		}

	/**
	 * Same as createInsertPreparedStatement, for the statement used by the array-based deleteRow.
	 */
	public void createDeletePreparedStatement(Connection m_conn, String _preparedDeleteQuery) throws OZBindException {
		
		if (m_conn == null) {
			throw PolicyExceptionFactory.createBindException("Connection is null");
		}
		
		try {
			m_pstmtDelete = m_conn.prepareStatement(_preparedDeleteQuery);
			m_pstmtDelete.setQueryTimeout(getQueryTimeout());
			cat.debug("create PreparedStatement for insert row DAC query: " + _preparedDeleteQuery);
			m_preparedDeleteQuery = _preparedDeleteQuery;
		} catch (Exception e) {
			throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ _preparedDeleteQuery);
	}catch (Throwable e) {
		cat.error("unknown error", e);
		throw PolicyExceptionFactory.createBindException("unknown error");
	}
	}
	
	/**
	 * Same as createInsertPreparedStatement, for the statement used by the array-based updateRow.
	 */
	public void createUpdatePreparedStatement(Connection m_conn, String _preparedUpdateQuery) throws OZBindException {
		
		if (m_conn == null) {
			throw PolicyExceptionFactory.createBindException("Connection is null");
		}
		
		try {
			m_pstmtUpdate = m_conn.prepareStatement(_preparedUpdateQuery);
			m_pstmtUpdate.setQueryTimeout(getQueryTimeout());
			cat.debug("create PreparedStatement for update row DAC query: " + _preparedUpdateQuery);
			m_preparedUpdateQuery = _preparedUpdateQuery;			
		} catch (Exception e) {
			throw PolicyExceptionFactory.createBindException(e.getMessage() +":"+ _preparedUpdateQuery);
		}catch (Throwable e) {
			cat.error("unknown error", e);
			throw PolicyExceptionFactory.createBindException("unknown error");
		}
	}
	
	/**
	 * Tries to close each DAC statement that exists. A close failure is ignored and leaves that
	 * field set, and the remaining statements are still closed.
	 */
	public void releasePreparedStatement()
	{
		if (m_pstmtInsert != null)
		{
			try
			{
				m_pstmtInsert.close();
				m_pstmtInsert = null;
			}
			catch (SQLException e)
			{
			}
		}
		if (m_pstmtDelete != null)
		{
			try
			{
				m_pstmtDelete.close();
				m_pstmtDelete = null;
			}
			catch (SQLException e)
			{
			}
		}
		if (m_pstmtUpdate != null)
		{
			try
			{
				m_pstmtUpdate.close();
				m_pstmtUpdate = null;
			}
			catch (SQLException e)
			{
			}
		}
		
	}

	/*
	 * 실행확인
	 */
	public String executeQueryState = "false";
	/*
	 * DB 실행시간
	 */
	public long queryExecuteTime = 0;
	
	/**
	 * Whether the last traced execution used a prepared statement; set only by setDBHistoryTrace
	 * and separate from usePrepared.
	 */
	private boolean prepared;
	
	
	/**
	 * Operation label of the last trace: "select", "insert", "delete" or "update".
	 */
	public String crudFlagName;
	
	// DB 사용 내역 벨류 셋팅
	private void setDBAlias(String alias){ this.dbAlias = alias; }
	/*
	 * DB Alias 
	 */
	public String getDBAlias(){ return this.dbAlias; }
	/*
	 * IP Address
	 */
	public String getIPAddress(){ return this.ipAddress; }
	/*
	 * Http Resuest
	 */
	public HttpServletRequest getHttpRequest(){ return this.httpRequest; }
	
	/**
	 * Servlet copied from the data module at the last active trace.
	 */
	public HttpServlet getHttpServlet(){ return this.httpServlet; }
	/*
	 * DB 실행쿼리 
	 */
	public String getDBExecuteQuery(){ return this.dbExecuteQuery; }
	/*
	 * Prepared 쿼리 파라미터 값
	 */
	public Vector getPreparedQueryValue(){ return this.preparedQueryValue; }
	/*
	 * DB 쿼리실행 성공유무
	 */
	public String getExecuteQueryState(){ return this.executeQueryState; }
	/*
	 * DB 쿼리실행시간
	 */
	public long getQueryExecuteTime(){ return this.queryExecuteTime; }

	/**
	 * These getters read live values from the data module and datastore, not values captured at
	 * trace time.
	 */
	public String getODIName(){ return getDataModule().getODIFilename();	}
	/*
	 * Dataset Navi 이름
	 */
	public String getDataSetName(){ return getName(); }
	/*
	 * 사용한 Datastore 이름
	 */
	public String getDataStoreName(){ return dbms.getName(); }
	/*
	 * 유저 아이디
	 */
	public String getUserID(){ return getDataModule().getUserID();	}
	/*
	 * Prepared Statement (true, false)
	 */
	public boolean isPrepared(){ return prepared;	}
	/*
	 * DB 작업플래그
	 */
	public String getCRUDFlagName(){ return this.crudFlagName; }
    
	/***************************
	* Query의 파라미터가 설정된
	* OZDataSet의 정보를 DaataModule에서 받아온다
	*
	****************************/
	public HashMap getOZParam(){
		// Maps each parameter-set field name to its current value from the data module, or returns
		// an empty map when there is no parameter set. Calc fields are added after data fields, so
		// a calc field with the same name replaces the data field's entry.
		HashMap oz_paramHashMap = new HashMap();
		OZDataSet oz_parameter=getDataModule().getParameterSet();
		if(oz_parameter==null)
			return oz_paramHashMap;
		OZField oz_dataField[]=oz_parameter.getDataFields();
		OZField oz_calcField[]=oz_parameter.getCalcFields();
	    for(int i=0;i<oz_dataField.length;i++){
			oz_paramHashMap.put(oz_dataField[i].getFieldName(),getDataModule().getParameterValue(oz_dataField[i].getFieldName()));	    	
	    }
	    for(int i=0;i<oz_calcField.length;i++){
			oz_paramHashMap.put(oz_calcField[i].getFieldName(),getDataModule().getParameterValue(oz_calcField[i].getFieldName()));	    	
	    }
	    return oz_paramHashMap;
	}
     
	/* 
	 * Query 실행시 오류가 나도 반환할 ResultSet을 리턴한다.
	 * 
	 *    
	 */
	public ResultSet getArrResultSet()
	{
		// Column names and type names come from this set's data fields in order; the row array is
		// empty.
		OZField[] fields = getDataFields();
		String[] cols = new String[fields.length];
		String[] types = new String[fields.length];
		
		for(int inx =  0; inx < fields.length; inx++ )
		{
			cols[inx] = fields[inx].getFieldName();
			types[inx] = ResultSetMetaSkeleton.typeName(fields[inx].getFieldType());
		}
		return new ArrResultSet(cols, types, new String[][]{});
	}
	/* 
	 * Query 의 TimeOut Second 
	 */
	public int getQueryTimeout()
	{
		// A per-set value of 0 defers to the datastore: QUERYTIMEOUT="30" gives 30 whatever the
		// datastore says, while an unset value returns dbms.getQueryTimeout().
		return queryTimeout != 0? queryTimeout:dbms.getQueryTimeout();
	}
	
	/* 
	 * Query TimeOut 설정값
	 */
	public void setQueryTimeout(int queryTimeout)
	{
		// Passing 0 brings back the datastore default.
		this.queryTimeout = queryTimeout;
	}
	
	/*
	 * 쿼리 에러를 무시하고 빈 ResultSet을 반환
	 */ 
	public boolean getIgnoreQueryError()
	{
		// True when either this set or the datastore enables it, so a set's false cannot override
		// a datastore's true.
		return ignoreQueryError? ignoreQueryError:dbms.getIgnoreQueryError();
	}

    /**
     * @param newQuery The query to set.
     * @throws OZBindException 
     */
    public final void setExecuteQuery(String newQuery) throws OZBindException {
        // Replaces the query and runs the base initialisation again; a failure is logged as code
        // 10101008 with the script text and rethrown unchanged. Unlike init, this neither rebinds
        // the connection nor resets statementReady.
        this.query = newQuery;
		try
		{
        	super.init();
		}
		catch (OZBindException be)
		{
			String message = "[Script : " + this.query + "] Error in compiling this script.";
			cat.error(Helper.msg(10101008, getDataModule().getODIFilename(), getName(), message ), be);
			throw be;
		}
    }
}
