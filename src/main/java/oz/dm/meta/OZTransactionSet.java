/*
 * Runs a data set's SQL against its data store's connection and hands back the outcome as a JDBC
 * ResultSet, as a script array of row objects, or as rows written into an output data set during
 * binding. XML attributes set the transaction type and timeout. setParent and endLoading attach
 * the data store and DBMS, and init sets up the parameter handler; all of these must run before
 * any execution. Parameters travel as a Vector of OZDACData values whose last element is the SQL
 * text, and each value is bound by its position. For the row-update type the SQL runs as an update
 * with auto-commit off, and each SQL execution reports its timing to the user-defined log manager
 * when that manager is active.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.dac.OZDACData;
import oz.framework.dac.DataTransactionBuilder;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.script.js.OZJSResultSet;
import oz.server.ResourceManager;
import oz.udl.OZRDBLogTarget;
import oz.uds.rs.ArrResultSet;
import oz.uds.rs.NullResultSet;
import oz.util.StringUtil;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.Scriptable;
import ozs.org.mozilla.javascript.ScriptableObject;

/**
 * Implements OZRDBLogTarget so the log manager can read the latest execution's details through the
 * getters below, which return the fields that setDBHistoryTrace fills.
 */
public class OZTransactionSet extends OZRSDataSet implements OZRDBLogTarget {
	private StringBuffer text = new StringBuffer();
	/**
	 * Statement shared by getResultSet(Vector), createInsertPreparedStatement and insertRow.
	 * insertRow closes and nulls it after each run, and close releases whatever is left.
	 */
	protected PreparedStatement stmt = null;
	protected _ParamterHandler parser;
	protected OZDataStore dataStore;
	protected OZDBMS dbms;
	/**
	 * Type codes compared with transactionType, which setAttr parses from the TYPE attribute; in
	 * this class only ROW_UPDATE changes behaviour.
	 */
	public static int NONE     		   		  = -1;
	public static int SELECT   		   		  =  1;
	public static int ROW_UPDATE   		   		  = 0;
		
	/**
	 * Holds 0, which equals ROW_UPDATE, until setAttr runs; a missing or non-numeric TYPE gives
	 * -1.
	 */
	public int transactionType;

	boolean isError = false;
	String errMsg = null;
	/**
	 * Set true by createInsertPreparedStatement for the row-update type, at the point where
	 * auto-commit is switched off.
	 */
	boolean rollback = false; 
	/**
	 * OZDACData values followed by the SQL text as the last element; filled by setParameters or by
	 * getResultSet().
	 */
	Vector parameters;
	private boolean qdExecuted = false;
	/**
	 * 0 means defer to the DBMS timeout; see getQueryTimeout.
	 */
	private int queryTimeout = 0;
	/**
	 * These public fields hold the latest execution's log details. setDBHistoryTrace overwrites
	 * them only while user-defined logging is active.
	 */
	public String dbAlias;
	public String ipAddress;
	public HttpServletRequest httpRequest;
	public HttpServlet httpServlet;
	public String dbExecuteQuery;
	private Vector preparedQueryValue;
	public String executeQueryState ="false";
	public long queryExecuteTime=0;
	private boolean prepared;
	public String crudFlagName;
	private ArrayList parameterList = new ArrayList();
	// user defined log data using udl
	private UserDefinedLogManager udlManager;

	/**
	 * Builds the parameter handler for this set's query against the data module, so dataStore must
	 * already be attached by setParent.
	 */
	public void init( ) throws OZBindException
	{		
		parser = new _ParamterHandler(	getName() );
		parser.setup( dataStore.getDataModule(), query );
	}


	public boolean getRollback() { return rollback; }

	public void setRollback( boolean rollback ) {
		this.rollback = rollback;
	}

	/**
	 * Uses the parameters stored by setParameters. For the row-update type it prepares the SQL
	 * taken from the last element and runs it as an update without rollback. It then returns a
	 * script object whose affectedrows property holds the count as a string, e.g. "3". Other types
	 * return getJson's array of row objects, or null when no row comes back.
	 */
	public Object getJSON( ) throws OZBindException
	{
		Object obj = null;
        if( getTransactionType() == OZTransactionSet.ROW_UPDATE){
		    createInsertPreparedStatement( (String) parameters.elementAt( parameters.size()-1 ) );
		    int affectedRow = insertRow( parameters, false );
            // Created in the data module's script scope, so the result lives alongside the other
            // script objects of that module.
            obj = getDataModule().getScriptModule().getContext().newObject( getDataModule().getScriptModule().getScriptableObject() );
            ((Scriptable) obj).put("affectedrows", (Scriptable) obj, affectedRow+"");
		} else {
			obj = getJson( parameters );
		}
		return obj;
	}

	public boolean getIsError( ) { return isError; }

	public void setIsError( ) { isError = true; }

	public String getErrMsg( ) { return errMsg; }

	public void setErrMsg( String msg ) { this.errMsg = msg; }

	public void setParameters( Vector val )
	{
		this.parameters = val;
	}

	public boolean getIsQDExcute( ) { return qdExecuted; }

	/**
	 * Rebuilds parameters through DataTransactionBuilder. For the row-update type the update runs
	 * and is then rolled back, so nothing persists, and the caller gets a one-row, one-column
	 * ResultSet named affectedrows that holds the count. Other types return the open query result
	 * from getResultSet(Vector).
	 */
	public ResultSet getResultSet( ) throws OZBindException
	{
		DataTransactionBuilder builder = new DataTransactionBuilder( );
		// Set before building, so getIsQDExcute reports true even when building or execution then
		// fails.
		qdExecuted = true;
		this.parameters = builder.buildStatement( getDataModule(), this, null);

		ResultSet rs = null;
        if( getTransactionType() == OZTransactionSet.ROW_UPDATE){
            createInsertPreparedStatement( (String) parameters.elementAt( parameters.size()-1 ) );

            // Auto-commit must be off for the rollback inside insertRow to undo the update; a
            // failure at this step is only printed.
            try { stmt.getConnection().setAutoCommit( false ); }catch( SQLException e) { e.printStackTrace(); }
			String[][] data = new String[1][1];
			data[0][0] = insertRow( parameters, true ) + "";
			rs = new ArrResultSet( new String[]{"affectedrows"}, new String[]{"INTEGER"}, data );
		}
		else rs = getResultSet( parameters );
		return rs;
	}

	/**
	 * Prepares and runs the query on a local statement and converts the rows to script objects.
	 * Both the result set and the statement are closed before returning, so nothing stays open on
	 * the connection.
	 */
	public Scriptable getJson( Vector ozParam ) throws OZBindException {
		// The connection is opened lazily, on first use.
		if( dbms.oz_conn == null ) dbms.init( );

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Scriptable returnObj = null;
		long queryPrepareStartTime = System.currentTimeMillis();
		try
		{
			Connection con = dbms.oz_conn.getConnection( );
			// The SQL is the last vector element. The OZDACData entries before it are bound by
			// their position, so element i fills placeholder i+1.
			String query = (String) ozParam.elementAt( ozParam.size()-1 );

			if( cat.isDebugEnabled() )
				cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Query to prepare : " + query );

			pstmt = con.prepareStatement( query );

			Object tmp;
			StringBuffer paramValueBuf = new StringBuffer();
			for( int i=0; i<ozParam.size(); i++ )
			{
				tmp = ozParam.get( i );
				if( tmp instanceof OZDACData )
				{
					paramValueBuf.append( bindParameter( pstmt, i+1, (OZDACData) tmp ) );
				}
			}
			String paramValueStr = paramValueBuf.toString();
			rs = pstmt.executeQuery( );

			//이력 적재를 위해 시점 설정
			long queryPrepareEndTime = System.currentTimeMillis();

			if( cat.isDebugEnabled() ) {
				cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " +
					(queryPrepareEndTime - queryPrepareStartTime) + "msec> Success to execute prepared query." );
				cat.debug( "<Continued> Paramter Values: " + paramValueStr );
			}
			// The trace is written on both success and failure, with the elapsed time measured
			// from just before the prepare step.
			setDBHistoryTrace(getQuery(), null, queryPrepareStartTime, queryPrepareEndTime, "true", true,"select" );
			returnObj = convertResultSet( rs );
		}
		catch( SQLException e )
		{
			isError = true;
			errMsg = e.getMessage();

			cat.error( Helper.msg( 26000003, e.getMessage(), getDataModule().getODIFilename(), getName() ), e );
			long queryPrepareEndTime = System.currentTimeMillis();
			setDBHistoryTrace(getQuery(), null, queryPrepareStartTime, queryPrepareEndTime, "true", true,"select" );
			throw PolicyExceptionFactory.createBindException( 26000003, getName(), e.getMessage(), e );
		}
		finally
		{
			if( rs != null )
			{
				try { rs.close(); } catch( SQLException e ) { }
				rs = null;
			}
			if( pstmt != null )
			{
				try { pstmt.close(); } catch( SQLException e ) { }
				pstmt = null;
			}
		}


		return returnObj;
	}



	/**
	 * Unlike getJson, this returns the result set still open and keeps the statement in the stmt
	 * field. The caller closes the result set, and close() closes the statement.
	 */
	public ResultSet getResultSet( Vector ozParam ) throws OZBindException
	{
		if( dbms.oz_conn == null ) dbms.init( );

		ResultSet rs = null;
		stmt = null;
		// 이력 적재를 위해 시간 설정
		long queryPrepareStartTime = System.currentTimeMillis();
		try
		{
			Connection con = dbms.oz_conn.getConnection( );
			String query = (String) ozParam.elementAt( ozParam.size()-1 );

			if( cat.isDebugEnabled() )
				cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Query to prepare : " + query );

			stmt = con.prepareStatement( query );

			Object tmp;
			StringBuffer paramValueBuf = new StringBuffer();
			for( int i=0; i<ozParam.size(); i++ )
			{
				tmp = ozParam.get( i );
				if( tmp instanceof OZDACData )
				{
					paramValueBuf.append( bindParameter( stmt, i+1, (OZDACData) tmp ) );
				}
			}
			String paramValueStr = paramValueBuf.toString();
			rs = stmt.executeQuery( );

			//이력 적재를 위해 시점 설정
			long queryPrepareEndTime = System.currentTimeMillis();

			if( cat.isDebugEnabled() ) {
				cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " +
					(queryPrepareEndTime - queryPrepareStartTime) + "msec> Success to execute prepared query." );
				cat.debug( "<Continued> Paramter Values: " + paramValueStr );
			} 	
			setDBHistoryTrace(getQuery(), null, queryPrepareStartTime, queryPrepareEndTime,"true", true,"select" );
		}
		catch( SQLException e )
		{
			isError = true;
			errMsg = e.getMessage();

			cat.error( Helper.msg( 10102007, e.getMessage(), getDataModule().getODIFilename(), getName() ), e );
			long queryPrepareEndTime = System.currentTimeMillis();
			setDBHistoryTrace(getQuery(), null, queryPrepareStartTime, queryPrepareEndTime, "true", true,"select" );
			throw PolicyExceptionFactory.createBindException( 10102007, getName(), e.getMessage(), e );
		}

		return rs;
	}



	/**
	 * TransactionSet Binding UDS 영역은 Thread Safe 가 보장되지 않는다.
	 * */
	public void bindTransacton ( IDataModule module ) throws OZBindException
	{
		// Picks a row source. If script event 7003 is handled, its result set is used. Otherwise,
		// or when that conversion fails and script errors are ignored, the SQL runs through
		// getResultSet(). Rows are then copied field by field into the data set interface, which
		// writes them to the module's output stream.
		startBind( );

		OZResultSet rs = null;

		try
		{
			OZDataModuleImpl dm = (OZDataModuleImpl)getDataModule();
			if( dm.fireScriptEvent(7003, this) ) {
				try {
					OZJSResultSet jsResultSet = (OZJSResultSet)getDataModule().getScriptModule().getEventResult();
					rs = new OZResultSet(jsResultSet.getResultSet());
				} catch (Throwable t) {
					cat.error("<" + getName() + "> Java Script Data Set JSResultSet error :" +
						t.getMessage());
					// A script failure falls through to the SQL path only when the module ignores
					// script errors.
					if (!getDataModule().isIgnoreJavaScriptError())
						throw PolicyExceptionFactory.createBindException( 25001000, getName(), t.getMessage() );
				}
			}
			if (rs == null) {
				rs = new OZResultSet(getResultSet( ));
			}

			// The timer starts after the result set is obtained, so the debug timing covers only
			// the binding loop.
			long queryPrepareStartTime = System.currentTimeMillis();


			if( dynamicFieldInfo ){
				makeDataFieldsFromResultSet( rs );
			}

			IDataSetGrp DataSetGrp_itf = GetIDataSetGrp( module );
			IDataSet DataSet_itf = GetIDataSet( );

			DataSet_itf.SetOutputStream( module.GetOutputStream( DataSetGrp_itf.GetHidden(), name ) );
			DataSet_itf.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

			int rowCnt=0, cntField = dataFields.length;

			ResultSetMetaData rsmd = rs.getMetaData();
			int resultSetColumnCount = rsmd.getColumnCount();

			// Maps each result set label to itself for fast lookup by ODI field name. When the
			// store is a DBMS, each label is first decoded through it.
			HashMap rsColumnNames = new HashMap();
			
			for( int i=0; i<resultSetColumnCount; i++ ){
				String tempColumnName = rsmd.getColumnLabel( i+1 );
				if (this.dataStore instanceof OZDBMS) {
					tempColumnName = ((OZDBMS)this.dataStore).stringFromStore(tempColumnName);
				}
				rsColumnNames.put(tempColumnName, tempColumnName);
			}
            
            // A matched field keeps its label encoded back to the store form, and fillData later
            // uses that as the column name.
            if (this.dataStore instanceof OZDBMS) {
                for( int i=0; i < cntField; i++ ){
                    if (rsColumnNames.containsKey(this.dataFields[i].getFieldName())) {
                        this.dataFields[i].setEncodingFieldName(((OZDBMS)this.dataStore).stringToStore((String) rsColumnNames.get(this.dataFields[i].getFieldName())));    
                    }
                }                
            }

			OZResultSet nullRS = null;
			boolean isWebserviceData = "XML".equals(getDataModule().getServiceType());
			// maxRow 0 means no limit. rs.next() is evaluated first, so with maxRow 2 the third
			// call still moves the cursor before the count ends the loop.
			while( rs.next( ) && (maxRow==0 || rowCnt < maxRow ) ){
				rowCnt++;
				DataSet_itf.SetStartPosition( );

				Object data;
				for( int i=0; i < cntField; i++ ){
					// Fields whose names appear among the result set labels are read by their
					// encoded name. Otherwise the field is matched by position, and once the
					// position passes the last result set column, nulls are filled from a shared
					// empty result set. For example, with 5 ODI fields and 3 columns, the
					// unmatched fields at index 3 and above get nulls.
					if( rsColumnNames.containsKey(dataFields[i].getFieldName()) )
						data = DataSet_itf.fillData( rs,dataFields[i].getEncFieldName(),
						dataFields[i].getFieldType( ) );
					else if(i+1 > resultSetColumnCount) {
						// The empty result set is created and the warning logged once per bind,
						// then reused for every later row.
						if( nullRS == null ) {
							nullRS = new OZResultSet(new NullResultSet());
							cat.warn("ODI column count["+cntField+"] is greater than the Resultset column count[" +
								resultSetColumnCount+"].");
						}
						data = DataSet_itf.fillData( nullRS,dataFields[i].getFieldName(), dataFields[i].getFieldType() );
					} else
						data = DataSet_itf.fillData( rs, rsmd.getColumnLabel( i+1 ), dataFields[i].getFieldType() );
					dataFields[i].setValue( data );
				}

				// For XML service modules the computed fields are written as well, from their
				// web-service values.
				if( isWebserviceData ){
					int calCntField = calcFields.length;
					for( int i=0; i < calCntField; i++ ){
						DataSet_itf.fillData(
							calcFields[i].getWebServiceValue(),
							calcFields[i].getFieldName(),
							calcFields[i].getFieldType()
						);
					}
				}

				DataSet_itf.next( );
			}

			// endup, endBind and AddDataSet run only after every row is written; an exception
			// skips all three.
			DataSet_itf.endup();

			endBind( DataSet_itf );
			DataSetGrp_itf.AddDataSet( DataSet_itf );
			if( cat.isDebugEnabled() )
			{
				cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " +
					getName() + ", " + rowCnt + getExecuteTime(queryPrepareStartTime) +">" + " data-binding complete." );
			}
		}
		catch( SQLException e)
		{
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:"+e.getMessage();
			cat.error( Helper.msg( 10101006, getDataModule().getODIFilename(), getName(), msg ), e );
			throw PolicyExceptionFactory.createBindException( 10101006, getName(), msg, e );
		}
		catch( IOException e )
		{
			String msg = "Occured I/O error for writing data to a buffer.";
			cat.error( Helper.msg( 10101007, getDataModule().getODIFilename(), getName(), msg ), e );
			throw PolicyExceptionFactory.createBindException( 10101007, getName(), msg, e );
		}
		finally
		{
			// Event 7004 fires on both success and failure. The inner finally releases the result
			// set even when the script event throws.
			OZDataModuleImpl dm = (OZDataModuleImpl)getDataModule();
			try {
				dm.fireScriptEvent(7004, this);
			} finally {	
				if (rs != null) {
					releaseResultSet(rs);
				}			
			}
		}
	}



	/**
	 * Builds one script object per row, keyed by column label, in a fresh standard scope, then
	 * copies the objects into a NativeArray. It returns null both for a null result set and for
	 * one with no rows, so callers cannot tell these cases apart.
	 */
	private Scriptable convertResultSet( ResultSet rs ) throws OZBindException
	{
		Context cx = Context.enter();
		ScriptableObject gwtScope = cx.initStandardObjects();

		try {
			Scriptable scriptObj = null;
			Vector alllist = new Vector();

			if(rs != null)
			{
				for(int inx = 0; rs.next(); ++inx)
				{
					scriptObj = cx.newObject( gwtScope );

					for(int j=0; j<rs.getMetaData().getColumnCount(); j++)
					{
						scriptObj.put( rs.getMetaData().getColumnLabel( j+1 ), scriptObj, rs.getObject( j+1 ) );
					}
					alllist.add( scriptObj );
				}

				if( alllist.size() > 0 )
				{
					NativeArray returnobj = new NativeArray( alllist.size() );

					for( int i=0; i<alllist.size(); i++ )
						returnobj.put( i, returnobj, (Scriptable)alllist.get( i ) );

					alllist.clear();
					return returnobj;
				}
			}
			else
			{
				return null;
			}
		} catch (SQLException e) {
			isError = true;
			errMsg = e.getMessage();
			throw PolicyExceptionFactory.createBindException( 26000003, getName(), e.getMessage(), e );
		}
		return null;
	}



	public int getTransactionType() {
		return transactionType;
	}


	/**
	 * releases resources of this object
	 */
	public void close( )
	{
		// Parent resources are released first. A failure to close the statement is logged, and the
		// field is nulled either way, so a second call finds nothing to close here.
		super.close();
		try
		{
			if( stmt != null )
			stmt.close();
		}
		catch( SQLException e )
		{
			cat.warn("<" + getDataModule().getODIFilename() + " Set Name : " +
				getName() + "> Fail to close Statement", e );
		}
		finally
		{
			stmt = null;
		}
	}


	/**
	 * handles the XML attributes for the DataElement
	 */
	public void setAttr( AttributeList atts ) {
		super.setAttr( atts );

		String type;
		// parseInt(null) also throws NumberFormatException, so a missing TYPE ends up as -1, the
		// same as a non-numeric one.
		type = atts.getValue("TYPE");
		try
		{
			transactionType = Integer.parseInt( type );
		}
		catch( NumberFormatException e )
		{
			transactionType = -1;
		}
		
		String timeout = atts.getValue("QUERYTIMEOUT");
		if (timeout != null) {
			// 0 is passed as the default, and getQueryTimeout treats 0 as unset.
			this.queryTimeout = StringUtil.parseIntOrDefault(timeout, 0);
		}
	}


	public void endLoading ( ) {
		super.endLoading( );
		// Every database call in this class goes through dbms, so this cast ties the set to an
		// OZDBMS store. Any other store type fails here with ClassCastException.
		dbms = (OZDBMS) dataStore;
	}


	public void PrintInfo( PrintStream out ) {
		out.println("<<OZTransactionSet Info>>");
		super.PrintInfo( out );
		out.println("<</OZTransactionSet Info>>");
		out.println();
	}


	public int getODI_ClassID() {
		return OZComponent.OZTRANSACTIONSET;
	}

	public int getJavaScriptEventID( ) {
		return 5002;
	}

	/**
	 * A set-level timeout of 0 means the DBMS value applies. For example, QUERYTIMEOUT=30 gives 30
	 * whatever the DBMS holds.
	 */
	public int getQueryTimeout() {
		if (this.queryTimeout != 0)
			return queryTimeout;
		else
			return dbms.getQueryTimeout();
	}
	

	/**
	 * Prepares the shared stmt for insertRow, with the query timeout applied. For the row-update
	 * type it first turns off auto-commit and sets the rollback flag.
	 */
	public void createInsertPreparedStatement( String query )
		throws OZBindException
	{
		if( dbms.oz_conn == null ) dbms.init();
		try{
			if( transactionType == ROW_UPDATE ) {
				dbms.oz_conn.getConnection( ).setAutoCommit( false );
				setRollback( true );
			}
			stmt = dbms.oz_conn.getConnection( ).prepareStatement( query );
			stmt.setQueryTimeout(getQueryTimeout());
			cat.debug( "create PreparedStatement for Transaction query: " + query );
		} catch( Exception e ) {
			isError = true;
			errMsg = e.getMessage()+":"+query;
			throw PolicyExceptionFactory.createBindException( 26000003, getName(), errMsg );
		} catch ( Throwable e) {
			isError = true;
			errMsg =  e.getMessage();
			cat.error("unknown error", e);
			throw PolicyExceptionFactory.createBindException( 26000003, getName(), errMsg );
		}
	}


	/**
	 * insert row update type 구문 실행
	 * @param ozParam
	 * @param forPlainXML
	 * @throws OZBindException
	 */
	public int insertRow( Vector ozParam, boolean forPlainXML ) throws OZBindException {
		// Binds the OZDACData entries into the shared stmt prepared by
		// createInsertPreparedStatement, runs one executeUpdate and returns its count. When
		// forPlainXML is true the change is rolled back at once. The finally block closes and
		// nulls stmt, so each call needs a fresh createInsertPreparedStatement first.
		try {
			Object tmp;
			StringBuffer paramValueBuf = new StringBuffer();
			Vector paramList = new Vector();
			long queryPrepareStartTime = System.currentTimeMillis();
			
			int sum_affectedrows = 0;
			try {
				// Clears any values left over from an earlier binding on the same statement.
				stmt.clearParameters( );
				for( int i=0; i<ozParam.size(); i++ )
				{
					tmp = ozParam.get( i );
					if( tmp instanceof OZDACData )
					{
						paramValueBuf.append( bindParameter( stmt, i+1, (OZDACData) tmp ) );
						paramList.add(( OZDACData ) tmp);
					}
				}

				cat.debug("exeucte insert row DAC query :" +paramValueBuf.toString());
				//execute update
				int affectedrows = stmt.executeUpdate( );
				if (forPlainXML){
					stmt.getConnection( ).rollback( );
				}
				
				sum_affectedrows += affectedrows;
				//이력 적재를 위해 시점 설정
				long queryPrepareEndTime = System.currentTimeMillis();
				//dbHistory
				setDBHistoryTrace(query, paramList, queryPrepareStartTime, queryPrepareEndTime, "true", true,"insert" );
			} catch( java.sql.SQLException e) {
				long queryPrepareEndTime = System.currentTimeMillis();
				setDBHistoryTrace(query, paramList, queryPrepareStartTime, queryPrepareEndTime, "true", true,"insert" );
				isError = true;
				errMsg = e.getMessage()+":"+paramValueBuf.toString();
				cat.error( Helper.msg( 26000003, e.getMessage(), getDataModule().getODIFilename(), getName() ), e );
				throw PolicyExceptionFactory.createBindException( 26000003, getName(), errMsg );
			} catch ( Throwable e) {
				cat.error("unknown error", e);
				isError = true;
				errMsg = e.getMessage();
				throw PolicyExceptionFactory.createBindException( 26000003, getName(), errMsg );
			}
			return sum_affectedrows;
		} finally {
			if( stmt != null ) {
				try { stmt.close(); } catch( java.sql.SQLException e ) {  }
				stmt = null;
			}
		}
	}
	
	public String getDBExecuteQuery(){
		return this.dbExecuteQuery;
	}
	
	public String getExecuteQueryState(){
		return 	this.executeQueryState;
	}
	
	public long getQueryExecuteTime(){
		return this.queryExecuteTime;
	}
	
	public String getODIName(){
		return this.getDataModule().getODIFilename();
	}
	
	public OZDataStore getDataStore() {
		return dataStore;
	}
	
	public String getDataStoreName(){		
		return this.dbms.getName();
		
	}
	
	public String getUserID() {
		return this.getDataModule().getUserID();
	}
	
	public boolean isPrepared() {
		return prepared;
	}
	
	public void addParameter(OZTransactionParameter parameter){
		this.parameterList.add(parameter);
	}
	
	public ArrayList getParamters(){
		return this.parameterList;
	}
	
	public void clearParamters(){
		this.parameterList.clear();
	}

	/**
	 * Attaches this set to its data store and registers it with that store's data module;
	 * getDataModule depends on this call having run.
	 */
	public void setParent(OZComponent comp) {
		this.dataStore = (OZDataStore)comp;

		// 데이터셋을 등록한다.
		getDataModule().addTransactionSet(this);
	}
	
	public OZDataModule getDataModule() {
		return dataStore.getDataModule();
	}
	
	public String GetText() 
	{
		return text.toString();
	}
	
	public void _write(PrintStream out)
	{
		out.print("  <OZTransactionSet [NAME:" + getName() + "]");
		out.print(" [DataStore:" + dataStore.getName() + "] ");
		out.println("\n    [SQL:" + query + "] ");
		out.println("  </OZTransactionSet>");
	}
	  
	/**
	 * Binds one value and returns a log fragment such as [NAME:value] or [NAME:null]. A null value
	 * is bound through setNull with the field's type code.
	 */
	private String bindParameter( PreparedStatement pstmt, int inx, OZDACData data ) throws SQLException
	{
		StringBuffer paramValueSb = new StringBuffer();
		paramValueSb.append( "[" + data.getFieldName() );
		if( data.isNull() )
		{
			pstmt.setNull( inx, data.getFieldType() );
			paramValueSb.append( ":null" );
		}
		else
		{
			// 데이터형별로 분기처리함.
			switch( data.getFieldType() )
			{
				case -7:
				case -6:
				case -5:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 91:
				case 92:
				case 93:
					pstmt.setObject( inx, data.getFieldData(), data.getFieldType() );
					break;
				case -4:
				case -3:
				case -2:
				case 2004:
					pstmt.setBytes( inx, (byte[])data.getFieldData() );
					break;
				default:
					pstmt.setString( inx, data.toStringData() );
					break;
			}
			paramValueSb.append( ":" + data.toStringData() );
		}
		paramValueSb.append( "]" );
		return paramValueSb.toString();
	}

	public String getDataSetName()
	{
		return getName();
	}

	protected void setDBHistoryTrace(String dbQuery, Vector preparedValues, 
				long startTime, long endTime,  
				String queryState, boolean prepared, String crudFlag)
	{	
		// The manager is looked up once and then cached.
		if(udlManager == null) udlManager = ResourceManager.getInstance().getUDLManager();
		// When logging is inactive nothing is recorded, and the public log fields keep their
		// previous values.
		if(udlManager.udlActive == true)
		{
			this.dbAlias = dbms.getPoolAlias();
			this.ipAddress = getDataModule().getClientIP();
			this.dbExecuteQuery = dbQuery;
			this.queryExecuteTime = (endTime - startTime);
			this.executeQueryState = queryState;
			this.preparedQueryValue = preparedValues;
			this.httpServlet = ((OZDataModuleImpl)getDataModule()).http_servlet;
			this.httpRequest = ((OZDataModuleImpl)getDataModule()).http_request;
			this.crudFlagName = crudFlag;
			this.prepared = prepared;
			
			// The manager receives this object itself and reads the values through the
			// OZRDBLogTarget getters.
			udlManager.traceUserDefinedLog(this);
		}
	}
	
	/** 파라미터 셋의 필드명과 값을 맵으로 반환함. */
	public HashMap getOZParam() {
		// Returns field-name-to-value pairs for the module's parameter set, data fields first and
		// then computed fields; a later duplicate name overwrites the earlier value. With no
		// parameter set the map is empty.
		HashMap returnValue = new HashMap();	
		OZDataSet ds = getDataModule().getParameterSet();
		if (ds == null) {
			return returnValue;
		}
		OZField[] paramFields = ds.getDataFields();
		OZField[] paramCalcFields = ds.getCalcFields();
		
		int fieldCount =0;
		
		fieldCount += (null == paramFields ? 0:paramFields.length);
		fieldCount += (null == paramCalcFields ? 0:paramCalcFields.length);
		
		String origFieldName = "";
		for (int j=0; j < paramFields.length; j++) {
			origFieldName = paramFields[j].getFieldName();
			Object value =getDataModule().getParameterValue(paramFields[j].getFieldName());
			returnValue.put(origFieldName, value);
		}
		for (int j=0; j < paramCalcFields.length; j++) {
			origFieldName = paramCalcFields[j].getFieldName();
			Object value =getDataModule().getParameterValue(paramCalcFields[j].getFieldName());
			returnValue.put(origFieldName, value);
		}
		
		return returnValue;
	}
	
	public String getIPAddress(){
		return this.ipAddress;	
	}
	
	public HttpServletRequest getHttpRequest(){
		return this.httpRequest;
	}
	
	public HttpServlet getHttpServlet(){
		return this.httpServlet;
	}
	
	public String getDBAlias(){
		return this.dbAlias;
	}
	
	public Vector getPreparedQueryValue(){
		return this.preparedQueryValue;
	}
	
	public String getCRUDFlagName(){
		return this.crudFlagName;
	}
	
	/** ResultSet 닫음 */
	public void releaseResultSet(ResultSet rs) {
		// Close failures are logged as warnings and not rethrown, so the bind's finally block can
		// still finish.
		try {
			if( rs != null ) {
				rs.close();
			}
		} catch( SQLException e ) {
			cat.warn("<" + getDataModule().getODIFilename() + " Set Name : " +
				getName() + "> Fail to close ResultSet", e );
		}
	}
}
