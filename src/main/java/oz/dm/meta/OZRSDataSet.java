/*
 * Binds the rows of a JDBC ResultSet into the intermediate data set model, for both full
 * (buffered) and real-time (streamed) binding. The query text is collected from character data
 * through addChars/completeText, then init() either compiles it as a script or hands it to a
 * parameter handler, and getExecuteQuery resolves the final string lazily. Each bind path calls
 * startBind, takes its ResultSet from the on-enter script event result or from the subclass's
 * getResultSet, maps result columns to dataFields by label and then by position, fills an IDataSet
 * row by row and finishes with endBind. The four bind and Bind* methods then fire event 3007 and
 * release the ResultSet in a finally block. inQuery rewrites IN-clause parameters into one
 * placeholder per value and records the values in inValues.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import oz.framework.policy.PolicyExceptionFactory;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataSet;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cp.io.OZDataOutputStream;
import oz.script.js.OZJSResultSet;
import script.server.ScriptCompiler;
import oz.server.OZServer;
import oz.uds.rs.NullResultSet;
import oz.util.StringSplitter;
import com.ralreto.jdbc.OZResultSet;

/**
 * Abstract DataSet that reads its data from a <code>ResultSet</code>.
 * 
 * The query string is resolved at runtime, either through the parameter handler
 * or through a compiled script.<br>
 * Subclasses define how the ResultSet is obtained and how it is released;
 * this class maps the rows of the ResultSet into the intermediate data set.  
 * 
 */

public abstract class OZRSDataSet extends OZAbstractDataSet implements OZTextable
{
    /**
     * Attribute name read by setAttr; its value decides whether the query text is treated as a
     * script or as a parameterised query.
     */
    public static final String ATTR_SCRIPT = "SCRIPT" ;
 
	/**
	 * Accumulates the character data passed to addChars; completeText turns it into the query.
	 * Nothing here clears it, so a second completeText call would include the earlier text as
	 * well.
	 */
	private StringBuffer textBuffer = new StringBuffer() ;
	
	/**
	 * Query String, the seed to obtain a cursor from the data source.
	 */
	protected String query ;
	
	/**
	 * Parameter handler which maps parameter values into a query string
	 */
	protected _ParamterHandler parser ;
	
	/**
	 * Script object used when this query is based on a script.
	 * This object keeps the compiled script code. 
	 */
	protected ScriptCompiler ozscript ;

	/**
	 * whether this data set uses script or not.
	 */
	private boolean scriptEnabled ;
	 
	/**
	 * Meta set 
	 */
	protected HCMetaSet hms ;

	/**
	 * Maps 0 to 15 onto one uppercase hex digit, for example 11 to "B" and 15 to "F"; any other
	 * value, including negatives and 16, yields "x".
	 */
	static public String toHex(int i) {
		switch (i) {
		case 0:
			return "0";
		case 1:
			return "1";
		case 2:
			return "2";
		case 3:
			return "3";
		case 4:
			return "4";
		case 5:
			return "5";
		case 6:
			return "6";
		case 7:
			return "7";
		case 8:
			return "8";
		case 9:
			return "9";
		case 10:
			return "A";
		case 11:
			return "B";
		case 12:
			return "C";
		case 13:
			return "D";
		case 14:
			return "E";
		case 15:
			return "F";
		}

		return "x";
	}

	/**
	 * State is filled in afterwards through setAttr, setQuery and completeText, and init must run
	 * before a query is resolved.
	 */
	protected OZRSDataSet()
	{
	}
        
	/**
	 *  Compiles the script query, or sets up the parameter handler for the query string.
	 * 
	 *  @exception OZBindException Raised if the script cannot be compiled
	 */
	public void init() throws OZBindException
	{
	    // Only one of ozscript and parser is built per call, chosen by scriptEnabled, so the query
	    // and the SCRIPT attribute must be set before this runs. A compile failure of any kind,
	    // Errors included, is logged and rethrown as a bind exception with code 10101008.
	    if( scriptEnabled ) {
			try {
                if( cat.isDebugEnabled() )
				    cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Compiling script : " + query) ;
		        // The compiler is built over the data module and the raw query text; parse()
		        // compiles once, and runScriptQuery later evaluates that compiled form on each
		        // call.
		        ozscript = new ScriptCompiler( getDataModule(), null, "ScriptedQuery", query ) ;
			    ozscript.parse() ;
			}
			catch( Throwable e ) { 
				String msg = "[Script : " + query + "] Error in compiling this script." ;
                cat.error(  Helper.msg( 10101008, getDataModule().getODIFilename(), getName(), msg), e ) ;
         		throw PolicyExceptionFactory.createBindException( 10101008, getName(), msg, e ) ;
			}			
	    }
		else { // use master set
		    // A fresh handler replaces any earlier one, so calling init again after setQuery is
		    // what makes a new query take effect on the parameter path.
		    parser = new _ParamterHandler( getName() ) ;
		    parser.setup( dataStore.getDataModule(), query ) ;
	    }
	}

	/**
	 * Only stores the text; a parser or script already built keeps the old query until init runs
	 * again, because the lazy helpers call init only while their object is null.
	 */
	public final void setQuery( String q ) { query = q ; }
	
	/**
	 * This method returns query string before parameter binding.
	 */
	public final String getQuery() { return query ; }

	/**
	 * Supposed to be implemented by specific DataSet class.
	 * Client should get ResultSet possibly from the data source.
	 * 
	 * @return The ResultSet of the query string
	 * @exception oz.dm.OZBindException Raised if any error occurs.
	 */
	public abstract ResultSet getResultSet() throws OZBindException ;
	
    /**
     * Releasing cursor of ResultSet
     */
	public abstract void releaseResultSet( ResultSet rs ) ;
 
	/**
	 * Appends one slice of a character array; the text of one element may arrive over several
	 * calls.
	 */
	public final void addChars(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	/**
	 * Trims leading and trailing whitespace only, so "\n  SELECT 1 \n" becomes the query "SELECT
	 * 1"; the buffer itself keeps the untrimmed text.
	 */
	public final void completeText() {
		setQuery( (new String(textBuffer)).trim() );
	}
	
	/**
	 * Setting attribute from user configuration
	 */
	public void setAttr(AttributeList attrs)
	{
		// Base attributes are applied first. A missing SCRIPT attribute means false; otherwise
		// only a case-insensitive "true" enables script mode, so "TRUE" gives true and "yes" gives
		// false.
		super.setAttr(attrs);
		String isScript = attrs.getValue(ATTR_SCRIPT);
		scriptEnabled = (isScript == null) ? false : Boolean.valueOf(isScript).booleanValue();
	}
 
	/**
	 * Returns the shared backupAttributeList itself. In bare stand-alone mode with fullInfo, the
	 * query is put into that same map, so it stays there for later callers as well.
	 */
	public AttributeList getAttr(boolean fullInfo)
	{
	    // for BARE 시 SQL Query를 보이도록
	    if( OZServer.isBareStandAlone && fullInfo )
	        backupAttributeList.put("QUERYSTRING", query);
		return backupAttributeList ;
	}

	public boolean useScript()
	{
	    return scriptEnabled ;	
	}
	
	public final void setUseScript( boolean v ) { 
		scriptEnabled = v ;
	}

	/**
	 * Same as getExecuteQuery(false): IN-clause parameters are left unexpanded.
	 */
	public String getExecuteQuery() throws OZBindException
	{
		return getExecuteQuery(false) ;
	}
	
	/**
	 * In script mode the script is evaluated and, when expandInParams is true, its result is
	 * passed through inQuery. Otherwise the parameter handler's parsed string is returned, and
	 * expandInParams has no effect on that path.
	 */
	public String getExecuteQuery(boolean expandInParams) throws OZBindException
	{
		String ret = "" ;

		if(useScript())
		{
			ret = runScriptQuery();
			if(expandInParams)
				ret = inQuery(ret);
		}
		else
			ret = resolveMasterSet();
		return ret ;		
	}
	
	private String resolveMasterSet() throws OZBindException
	{
		
		// Lazy setup: the first call builds the handler through init, and later calls reuse it.
		if( parser == null )
		    init() ;
		return parser.getParsedString() ;
	}
	
	/**
	 * Evaluates the compiled script on every call and returns its result string. Ordinary
	 * exceptions are printed, logged and rethrown with the script error text and the query; any
	 * other Throwable is reported with a shorter message. Both use code 25001000.
	 */
	private String runScriptQuery() throws OZBindException
	{
		String ret ;
		try
		{	
			// Compiles the script on first use; a compile failure surfaces from init with its own
			// code.
			if( ozscript == null )
				init() ;
			ozscript.evaluate() ;
			ret = ozscript.getResultString() ;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "[Scripted Query] Runtime error in script:\n"+e.getMessage()+"\n"+query;
			cat.error(  Helper.msg( 25001000, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 25001000, getName(), msg, e ) ;
		} catch (Throwable e) { 
			String msg = "[Script : " + query + "] Runtime error in this script." ;
			cat.error(  Helper.msg( 25001000, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 25001000, getName(), msg, e ) ;
		} 
		
		return ret ;
	}

	/**
	 * Opens the result set and positions it on its first row, caching it in ozrst so repeated
	 * calls return the same cursor until releaseOZResultSet clears it. The parameter dataStore
	 * shadows the inherited field of the same name and only receives the end-of-data flag.
	 */
	public OZResultSet getOZResultSet( OZShadowDataStore dataStore ) throws OZBindException
	{
		if(ozrst != null)
			return ozrst;

		// Clears the cached shadow data sets so that the next bindORGRealTimeForShadow call builds
		// them afresh for this new cursor.
		hcdsForShadowRealTime = null;
		idsForShadowRealTime = null;
		getDataModule();
		startBind();
		try {
			ozrst = new OZResultSet( getResultSet() ) ;
			// Dynamic field info rebuilds dataFields from the result's metadata, so it has to
			// happen before any row is read by field name.
			if( dynamicFieldInfo ) {
				makeDataFieldsFromResultSet( ozrst ) ;
			}
			// If the store is not yet marked ended, an empty result marks it ended now; if it
			// already is, the cursor is still advanced so the position stays the same either way.
			if(!dataStore.isEndUp())
				dataStore.setEndUp(!ozrst.next());
			else
				ozrst.next();
		} catch (SQLException e) {
			// Releases whatever cursor is cached; releaseOZResultSet ignores null, which covers a
			// failure inside getResultSet.
			releaseOZResultSet(ozrst);
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + e.getMessage() ;
			cat.error(  Helper.msg( 10101006, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101006, getName(), msg, e ) ;
		}
		return ozrst;
	}
	
	/**
	 * Advances rst by one row and copies each field into optimizeDS, passing the field count and
	 * index to SetRowData. When no row is left it calls endBind on optimizeDS and returns false,
	 * so callers loop until false.
	 */
	public boolean Next(IDataSet optimizeDS, OZResultSet rst)  throws OZBindException 
	{
		try 
		{
			OZDataSet detailSets[] = getDetailSets();
			
			//********** for code block instrumentation **********// 
			long startTime = System.currentTimeMillis();
			//****************************************************//

			int currRow = 0;
	
			int fieldLen = dataFields.length;
			int dtlLen = detailSets.length;
			Object value = null;			
			if (rst.next() == false || (maxRow != 0 && currRow >= maxRow)) 
			{
				endBind( optimizeDS );
				if( cat.isDebugEnabled() ){ //****************************************************
					cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + currRow  + getExecuteTime(startTime) + "> data-binding complete." );
				} //****************************************************
				return false;
			}
			
			currRow++;
			value = null;
			
			// Resets the write position of optimizeDS before the row's fields are written.
			optimizeDS.SetStartPosition();
			for (int i = 0; i < fieldLen ; i++) 
			{
				value = optimizeDS.fillData(rst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
				optimizeDS.SetRowData(dataFields[i].getFieldName(), dataFields[i].getFieldType(), value, fieldLen, i);
			}
			
			return true;
			
		} catch (SQLException e) {
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + e.getMessage();
			cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), msg), e);
			throw PolicyExceptionFactory.createBindException(10101006, getName(), msg, e);
		} catch (IOException e) {
			String msg = "Occured I/O error for writing data to a buffer.";
			cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), msg), e);
			throw PolicyExceptionFactory.createBindException(10101007, getName(), msg, e);
		}
	}

	/**
	 * Hands the cursor to the subclass for release and clears the cached ozrst, whether or not rst
	 * is that cached cursor; a null argument does nothing.
	 */
	public void releaseOZResultSet(OZResultSet rst) throws OZBindException
	{
		if(rst != null){
			releaseResultSet(rst) ;
			ozrst = null;
		}
	}
		
	/**
	 * Full bind: reads every row, up to maxRow, into a new IDataSet and adds it to its group,
	 * binding all detail sets once per master row. Sets the data module marks invalid are skipped
	 * before startBind.
	 */
	public final void bind(IDataModule dataModule) throws OZBindException
    {
		OZDataModule dm = getDataModule();
		// 안쓰이는 Data Set 인 경우 Bind하지 않는다.
		if(dm.IsInvalidSet(name))
			return ;
	    	
		startBind();
		
		// set on enter script
	    OZResultSet  rst = null;
		try
		{
		  	// Event 3003 lets a script supply the rows. When it does, the event result must be an
		  	// OZJSResultSet; a failure is rethrown unless the module ignores script errors, in
		  	// which case rst stays null and the query path below is used instead.
		  	boolean fireScriptMode = ( (OZDataModuleImpl) dm ).fireScriptEvent( 3003, this );
		  	if( fireScriptMode ) {
		  		try {
					OZJSResultSet jsResultSet = (OZJSResultSet) dm.getScriptModule().getEventResult() ;
					rst = new OZResultSet( jsResultSet.getResultSet() ) ;
				} catch( Throwable e ) {
					cat.error( "<" + getName() +"> Java Script Data Set JSResultSet error :" + e.getMessage() ) ;
					if( !dm.isIgnoreJavaScriptError() )
						throw PolicyExceptionFactory.createBindException( 25001000, getName(), e.getMessage() ) ;
				}
		  	}
		  	if( rst == null ) {
			    rst = new OZResultSet( getResultSet() ) ;
		  	}
		  	
	    	//********** for code block instrumentation **********// 
	    	long startTime = System.currentTimeMillis();
	    	//****************************************************//
		    
	    	if( dynamicFieldInfo ) {
		    	// Runs before fieldLen is read below, so the loops see the field list that was
		    	// rebuilt from this result.
		    	makeDataFieldsFromResultSet( rst ) ;
		    }
			
			// The meta set comes from the group, and the output stream is chosen by the group's
			// hidden flag and this set's name.
			IDataSetGrp idsg = GetIDataSetGrp(dataModule) ;
			IDataSet ds = GetIDataSet();
			ds.SetMetaSet( idsg.GetMetaSet() );
			ds.SetOutputStream( dataModule.GetOutputStream( idsg.GetHidden(), name ) );
			ds.setNumericDeciamlDisplayZero( getDataModule().getNumericDecimalDisplayZero());
			OZDataSet detailSets[] = getDetailSets();
			
			int currRow = 0;
	
			int fieldLen = dataFields.length;
			int dtlLen = detailSets.length;
			Object value = null;			
			
			//column의 이름을 문자열 그대로 변환   
			ResultSetMetaData rsMetaData = rst.getMetaData() ;
			int colCnt = rsMetaData.getColumnCount() ;
			String colName = "";

			// Set of the result's column labels, with a DBMS store's labels decoded through
			// stringFromStore so they compare equal to the field names.
			HashMap hash = new HashMap();
			String tmp = null;

			// JDBC column indexes are 1-based, hence i + 1.
			for(int i = 0; i < colCnt; i++) {
				colName = rsMetaData.getColumnLabel(i + 1);
				if(dataStore instanceof OZDBMS)
					colName = ((OZDBMS) dataStore).stringFromStore(colName);
				hash.put(colName, colName);
			}	
						
			
			// For a DBMS store, each field whose name matches a decoded label gets the
			// store-encoded label as its encoding name, and the row loop reads the column by that
			// encoded name.
			if(dataStore instanceof OZDBMS){
				for(int i = 0; i < fieldLen; i++) {
					if(hash.containsKey(dataFields[i].getFieldName()))
						dataFields[i].setEncodingFieldName(((OZDBMS) dataStore).stringToStore((String)hash.get(dataFields[i].getFieldName())));
				}			
			}
				
				
			OZResultSet newRst = null;
			tmp = null;
			
			// For the XML service type, the calculated fields' web-service values are written
			// after the data fields of each row.
			boolean bXmlType = "XML".equals( getDataModule().getServiceType() );
			// maxRow 0 means no limit. With maxRow 2 and five rows, rows 1 and 2 are read, and the
			// loop stops when currRow reaches 2; next() is evaluated first, so the cursor has
			// already moved one row further by then.
			while( rst.next() != false && ( maxRow == 0 || currRow < maxRow ) ) {
				currRow++;
				value = null;
	
				// Each row starts from the data set's start position before its fields are filled.
				ds.SetStartPosition();
				for (int i = 0; i < fieldLen ; i++) {
					if(hash.containsKey(dataFields[i].getFieldName()))
						value = ds.fillData(rst, dataFields[i].getEncFieldName(), dataFields[i].getFieldType() );
					else {
						// Fallback for a field whose name is not among the result columns: the
						// column is taken by position. The check uses i < colCnt, so a field
						// beyond the result's column count falls through to the null result
						// set.
						if(i < colCnt)
							value = ds.fillData(rst, rsMetaData.getColumnLabel(i+1), dataFields[i].getFieldType());
						else {
							if(newRst == null) {
								NullResultSet newRsst = new NullResultSet();
								newRst = new OZResultSet(newRsst);
								cat.warn("ODI column count[" + fieldLen + "] is greater than the Resultset column count[" + colCnt + "].");
							}
							value = ds.fillData(newRst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
						}
					}
					// Each field keeps the current row's value while the detail sets below are
					// bound.
					dataFields[i].setValue( value ) ;
				}
				
				if( bXmlType ) {
					for(int i = 0; i < calcFields.length; i++)
						ds.fillData(calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
				}
								
				// Commits the row only after the data fields and the XML calculated fields have
				// all been written.
				ds.next();
				
				// Detail sets are bound after the master row is committed, once for each master
				// row.
				for( int i = 0;	 i < dtlLen ;	i++ )
				    detailSets[i].bind(dataModule);
			}
			
			// Order matters here: the data set is closed with endup, then endBind runs, and only
			// then is it added to its group.
			ds.endup();
	
			endBind( ds ) ;
	    	
	    	idsg.AddDataSet( ds );
	    	
	    	//********** for code block instrumentation **********// 
	    	if( cat.isDebugEnabled() ){
	    		cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + currRow + getExecuteTime(startTime) + "> data-binding complete." ) ;
	    	} 
	    	//****************************************************//
		} catch (SQLException e) {
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + e.getMessage() ;
			cat.error(  Helper.msg( 10101006, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101006, getName(), msg, e ) ;
		} catch (IOException e) {
			String msg = "Occured I/O error for writing data to a buffer." ;
		    cat.error(  Helper.msg( 10101007, getDataModule().getODIFilename(), getName(), msg), e ) ;
		    throw PolicyExceptionFactory.createBindException( 10101007, getName(), msg, e ) ;
		} finally {
			try 
			{
				( (OZDataModuleImpl) getDataModule() ).fireScriptEvent( 3007, this );
			}
			finally 
			{
				// The inner finally releases the cursor even when the 3007 event itself throws;
				// event 3007 fires after both success and failure.
				if( rst != null ) {
				    releaseResultSet( rst ) ; 
				}
			}			
		}
	
    }

	
    /**
     * Streaming data by RTBinding.
     */
	public final void BindRealTimeReport(IDataModule dataModule, OZDataOutputStream ods)	throws OZBindException 
	{
		// The bind type is set before the invalid-set check, so it changes even for a set that is
		// then skipped.
		setBindType(16);
		
		OZDataModule dm = getDataModule();
		// 안쓰이는 Data Set 인 경우 Bind하지 않는다.
		if(dm.IsInvalidSet(name))
			return ;

		startBind();
		
		try {
	
			/**
			 * flush data buffer on Start of data set binding
			 */
			if( getFlushOnStart() ) {
				// When flush-on-start is configured, data already buffered for earlier sets is
				// pushed to the client before this set's rows.
				ods.flush() ;
				cat.info( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on start of data set binding." ) ;
			}
			
            // This group lookup takes the output stream as well, unlike the full-bind paths.
            IDataSetGrp idsg = GetIDataSetGrp(dataModule, ods);

			// Unlike bind, the cursor is stored in the ozrst field rather than a local, and the
			// finally block below releases and clears it.
			boolean fireScriptMode = ( (OZDataModuleImpl) getDataModule() ).fireScriptEvent( 3003, this );
			
		  	if( fireScriptMode ) {
		  		try {
					OZJSResultSet jsResultSet = (OZJSResultSet) dm.getScriptModule().getEventResult() ;
					ozrst = new OZResultSet( jsResultSet.getResultSet() ) ;
				} catch( Throwable e ) {
					cat.error( "<" + getName() +"> Java Script Data Set JSResultSet error :" + e.getMessage() ) ;
					if( !dm.isIgnoreJavaScriptError() )
						throw PolicyExceptionFactory.createBindException( 25001000, getName(), e.getMessage() ) ;
				}
		  	}

			// Without script mode the query's ResultSet is used; the next check covers script mode
			// whose result failed but was ignored.
			if( !fireScriptMode ) {
			    ozrst = new OZResultSet(getResultSet()) ;
            }
			
			if( fireScriptMode && ozrst == null ) {
				ozrst = new OZResultSet( getResultSet() ) ;
			}
			
            //********** for code block instrumentation **********// 
            long startTime = System.currentTimeMillis();
            //****************************************************//
			
            if( dynamicFieldInfo ) {
            	makeDataFieldsFromResultSet( ozrst ) ;
            }
			
			IDataSet ds = GetIDataSet() ;
			
			//write request data set id to memory stream
			ds.SetSetID( idsg.GetSetIDIndex() ) ;
			ds.SetMetaSet( idsg.GetMetaSet() );
			
			//For the shadow query, shadow table streming mode uses outputstream of shadow table  
			boolean bShadowMode = isShadowSetSource();			
			if(bShadowMode)
				ds.SetOutputStream( dataModule.GetShadowSourceStream(getName()) );
			else
				ds.SetOutputStream( dataModule.GetRTOutputStream() );

			ds.setNumericDeciamlDisplayZero( getDataModule().getNumericDecimalDisplayZero());
			
			OZDataSet detailSets[] = getDetailSets();
			
			int currRow = 0;
	
			int fieldLen = dataFields.length;
			int dtlLen = detailSets.length;
			Object value = null;
	
			//column의 이름을 문자열 그대로 변환   
			ResultSetMetaData rsMetaData = ozrst.getMetaData() ;
			int colCnt = rsMetaData.getColumnCount() ;
			String colName = "";

			HashMap hash = new HashMap();
			String tmp = null;

			for(int i = 0; i < colCnt; i++) {
				colName = rsMetaData.getColumnLabel(i+1);
				if(dataStore instanceof OZDBMS) {
					colName = ((OZDBMS) dataStore).stringFromStore(colName);
				}
				hash.put(colName, colName);
			}	
						
			
			if(dataStore instanceof OZDBMS){
				for(int i = 0; i < fieldLen; i++) {
					if(hash.containsKey(dataFields[i].getFieldName()))
						dataFields[i].setEncodingFieldName(((OZDBMS) dataStore).stringToStore((String)hash.get(dataFields[i].getFieldName())));
				}			
			}
				

			// One byte buffer is reused for all rows: it is reset each row, and a new DOStream
			// wraps it so that fillDataRealTime serialises just that row.
			BAOStream mos = new BAOStream();
			DOStream dos = null;
			boolean bXmlType = "XML".equals( getDataModule().getServiceType() );		
			tmp = null;
			OZResultSet newRst = null;
			while( ozrst.next() != false && ( maxRow == 0 || currRow < maxRow ) ) 
			{
				value = null;
	
				// Only shadow mode resets the data set position, because only shadow mode also
				// stores each row in ds.
				if(bShadowMode) //shadow table에 쓰고 shadow dataset을 만들기 위해 ResultSet의 pointer를 시작점으로 이동	
					ds.SetStartPosition();

				mos.reset();
				dos = new DOStream(mos); //row 별로 데이타셋 생성
				
				for (int i = 0; i < fieldLen ; i++) {
					if(hash.containsKey(dataFields[i].getFieldName())) 
						value = ds.fillDataRealTime(dos, ozrst, dataFields[i].getEncFieldName(), dataFields[i].getFieldType() );
					else {
						if(i < colCnt)
							value = ds.fillDataRealTime(dos, ozrst, rsMetaData.getColumnLabel(i+1), dataFields[i].getFieldType());
						else {
							if(newRst == null) {
								NullResultSet newRsst = new NullResultSet();
								newRst = new OZResultSet(newRsst);
								cat.warn("ODI column count[" + fieldLen + "] is greater than the Resultset column count[" + colCnt + "].");
							}
							value = ds.fillDataRealTime(dos, newRst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
						}
					}
					dataFields[i].setValue( value ) ;
				}
				
				if(bXmlType) {
					for(int i = 0; i < calcFields.length; i++) 
						ds.fillDataRealTime(dos, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
				}
	
				
				// The length is taken from size(), not from the array, and the frame uses only
				// that many bytes.
				byte[] rowData = mos.GetBytes();
				int rowDataLength = mos.size(); //max가 아닌 실제 크기
				mos.close();
				dos.close();
				
				// In shadow mode the serialised row is also stored in ds, and next() commits it.
				if(bShadowMode){ //shadow table으로 저장
					ds.fillDataForShadowORG(rowData, 0, rowDataLength);
					ds.next(); //set start position for shadow table rs
				}
				
				// Each visible row is framed as byte 18, the set ID, the length and then the
				// bytes, and the same frame is mirrored into the real-time cache. A zero-length
				// row sends the header only.
				if(!hidden){
					ods.writeByte(18);
					ods.writeInt(ds.GetSetID()); 
					ods.writeInt(rowDataLength);
					if(rowDataLength > 0) ods.write(rowData, 0, rowDataLength);
					
					dataModule.WriteRTCacheByte((byte) 18);
					dataModule.WriteRTCacheInt(ds.GetSetID()); 
					dataModule.WriteRTCacheInt(rowDataLength);
					if(rowDataLength > 0) dataModule.WriteRTCache(rowData, 0, rowDataLength);
				}	
					
				// Detail sets stream their own frames right after each master row frame, so detail
				// rows follow the master row they belong to.
				for(int i = 0; i < dtlLen; i++)
				    detailSets[i].BindRealTimeReport(dataModule, ods);
				
				// The count is raised after the row here, but the maxRow check still caps output:
				// with maxRow 3, rows are written at counts 0, 1 and 2.
				currRow++;
			}
			
			// The end frame is byte 18's counterpart 19 followed by the set ID; hidden sets write
			// no frames at all.
			if(!hidden){
				ods.writeByte(19);
				ods.writeInt(ds.GetSetID());
		
				dataModule.WriteRTCacheByte((byte) 19);
				dataModule.WriteRTCacheInt(ds.GetSetID());
			}
			
			ds.endup();

			endBind( ds ) ;
            
            /**
             * flush data buffer on End of data set binding
             */
			if( getFlushOnEnd() ) {
				ods.flush() ;
				cat.info( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on end of data set binding." ) ;
			}
            
			//********** for code block instrumentation **********// 
			if( cat.isDebugEnabled() ){
				cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + currRow  + getExecuteTime(startTime) + "> data-binding complete." ) ;
			} 
			//****************************************************//
			
			idsg.rowCountForRealtimeShadow = currRow;
			
		} catch (SQLException e) {
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + e.getMessage() ;
			cat.error(  Helper.msg( 10101006, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101006, getName(), msg, e ) ;
		} catch (IOException e) {
			String msg = "Occured I/O error for writing data to a buffer." ;
			cat.error(  Helper.msg( 10101007, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101007, getName(), msg, e ) ;
		} finally {
			try 
			{
				( (OZDataModuleImpl) getDataModule() ).fireScriptEvent( 3007, this );
			}
			finally 
			{	  
				// Clearing ozrst afterwards keeps getOZResultSet from returning a released cursor.
				if( ozrst != null ) {
					releaseResultSet( ozrst ) ;
					ozrst = null;
				}
			}			
		}
	
    }
	
	/**
	 * Binding for batch mode
	 */
	public final void BindBatchApplication( IDataModule dataModule ) throws OZBindException 
	{
		// Buffered bind for application mode. It does not check for invalid sets and binds no
		// detail sets; it fills one IDataSet from all rows up to maxRow and adds it to the group.
		startBind();
		
		OZResultSet  rst = null ;
		try
		{
	
		  	boolean fireScriptMode = ( (OZDataModuleImpl) getDataModule() ).fireScriptEvent( 3003, this );
		  	if( fireScriptMode ) {
		  		try {
					OZJSResultSet jsResultSet = (OZJSResultSet) getDataModule().getScriptModule().getEventResult() ;
					rst = new OZResultSet( jsResultSet.getResultSet() ) ;
				} catch( Throwable e ) {
					cat.error( "<" + getName() +"> Java Script Data Set JSResultSet error :" + e.getMessage() ) ;
					if( ! getDataModule().isIgnoreJavaScriptError() )
						throw PolicyExceptionFactory.createBindException( 25001000, getName(), e.getMessage() ) ;
				}
		  	}
		  	if( rst == null ) {
			    rst = new OZResultSet( getResultSet() ) ;
		  	}
		  	
	    	//********** for code block instrumentation **********// 
	    	long startTime = System.currentTimeMillis();
	    	//****************************************************//
	    	
	    	if( dynamicFieldInfo ) {
		    	makeDataFieldsFromResultSet( rst ) ;
		    }
			
			IDataSetGrp idsg = GetIDataSetGrp(dataModule);
			IDataSet ds = GetIDataSet();
	        // No meta set is assigned here, unlike bind; only the output stream and the decimal
	        // display setting are set.
	        ds.SetOutputStream( dataModule.GetOutputStream( idsg.GetHidden(), name ) );
	        ds.setNumericDeciamlDisplayZero( getDataModule().getNumericDecimalDisplayZero());
	        
			int currRow = 0;
	
			int fieldLen = dataFields.length;
			
			//column의 이름을 문자열 그대로 변환   
			ResultSetMetaData rsMetaData = rst.getMetaData() ;
			int colCnt = rsMetaData.getColumnCount() ;
			String colName = "";

			HashMap hash = new HashMap();
			String tmp = null;

			for(int i = 0; i < colCnt; i++) {
				colName = rsMetaData.getColumnLabel(i + 1);
				if(dataStore instanceof OZDBMS)
					colName = ((OZDBMS) dataStore).stringFromStore(colName);
				hash.put(colName, colName);
			}	
						
			
			if(dataStore instanceof OZDBMS){
				for(int i = 0; i < fieldLen; i++) {
					if(hash.containsKey(dataFields[i].getFieldName()))
						dataFields[i].setEncodingFieldName(((OZDBMS) dataStore).stringToStore((String)hash.get(dataFields[i].getFieldName())));
				}			
			}
				
			
			OZResultSet newRst = null;
			tmp = null;
			
			boolean bXmlType = "XML".equals( getDataModule().getServiceType() );
			
			while( rst.next() != false && ( maxRow == 0 || currRow < maxRow )) {
				currRow++;
	
				ds.SetStartPosition();
	
				for (int i = 0; i < fieldLen ; i++) {
					// The value is reset for each field, so a field that reads nothing gets null
					// rather than the previous field's value.
					Object value = null;
					if(hash.containsKey(dataFields[i].getFieldName())) 
						value = ds.fillData(rst, dataFields[i].getEncFieldName(), dataFields[i].getFieldType() );
					else {
						if(i < colCnt)
							value = ds.fillData(rst, rsMetaData.getColumnLabel(i + 1), dataFields[i].getFieldType());
						else {
							if(newRst == null) {
								NullResultSet newRsst = new NullResultSet();
								newRst = new OZResultSet(newRsst);
								cat.warn("ODI column count[" + fieldLen + "] is greater than the Resultset column count[" + colCnt + "].");
							}
							value = ds.fillData(newRst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
						}
					}
					dataFields[i].setValue( value ) ;
				}
	
				if(bXmlType){
					for(int i = 0; i < calcFields.length; i++)
						ds.fillData(calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());				
				}

				ds.next();
			}
			
			ds.endup();

			endBind( ds ) ;
	    	
	    	idsg.AddDataSet( ds );
	    	
	    	//********** for code block instrumentation **********// 
	    	if( cat.isDebugEnabled() ){
	    		cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + currRow  + getExecuteTime(startTime) + "> data-binding complete." ) ;
	    	} 
	    	//****************************************************//
		} catch (SQLException e) {
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + e.getMessage() ;
			cat.error(  Helper.msg( 10101006, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101006, getName(), msg, e ) ;
		} catch (IOException e) {
			String msg = "Occured I/O error for writing data to a buffer." ;
		    cat.error(  Helper.msg( 10101007, getDataModule().getODIFilename(), getName(), msg), e ) ;
		    throw PolicyExceptionFactory.createBindException( 10101007, getName(), msg, e ) ;
		} finally {
			try 
			{
				( (OZDataModuleImpl) getDataModule() ).fireScriptEvent( 3007, this );
			}
			finally 
			{
				// Released in the finally block after event 3007, whether binding succeeded or
				// failed.
				if( rst != null ) {
					releaseResultSet( rst ) ;
				}
			}			
		}
    }

	/**
	 * Realtime binding for Application mode
	 */		
	public final void BindRealTimeApplication(IDataModule dataModule, OZDataOutputStream ods) 	throws OZBindException 
	{
		// Real-time bind for application mode. It streams the same row frames as
		// BindRealTimeReport but has no detail sets and no flush-on-start or flush-on-end flags;
		// instead it flushes once after the first batch of rows.
		setBindType(16);
		
		OZDataModule dm = getDataModule();
		// 안쓰이는 Data Set 인 경우 Bind하지 않는다.
		if(dm.IsInvalidSet(name))
			return ;
	
		startBind();
		
		OZResultSet  rst = null ;
		try
		{
	
		  	boolean fireScriptMode = ( (OZDataModuleImpl) getDataModule() ).fireScriptEvent( 3003, this );
		  	if( fireScriptMode ) {
		  		try {
					OZJSResultSet jsResultSet = (OZJSResultSet) dm.getScriptModule().getEventResult() ;
					rst = new OZResultSet( jsResultSet.getResultSet() ) ;
				} catch( Throwable e ) {
					cat.error( "<" + getName() +"> Java Script Data Set JSResultSet error :" + e.getMessage() ) ;
					if( !dm.isIgnoreJavaScriptError() )
						throw PolicyExceptionFactory.createBindException( 25001000, getName(), e.getMessage() ) ;
				}
		  	}
		  	if( rst == null ) {
			    rst = new OZResultSet( getResultSet() ) ;
	    	} 
		  	
	    	//********** for code block instrumentation **********// 
	    	long startTime = System.currentTimeMillis();
	    	//****************************************************//
	    	
	    	if( dynamicFieldInfo ) {
		    	makeDataFieldsFromResultSet( rst ) ;
		    }
			
			IDataSetGrp idsg = GetIDataSetGrp(dataModule, ods);
	
			IDataSet ds = GetIDataSet();

			//write request data set id to memory stream
			ds.SetSetID( idsg.GetSetIDIndex() );
			ds.SetMetaSet( idsg.GetMetaSet() );
			
			//For the shadow query, shadow table streming mode uses outputstream of shadow table  
			boolean bShadowMode = isShadowSetSource();
			if(bShadowMode)
				ds.SetOutputStream( dataModule.GetShadowSourceStream(getName()) );
			else
				ds.SetOutputStream( dataModule.GetRTOutputStream() );
			
			ds.setNumericDeciamlDisplayZero( getDataModule().getNumericDecimalDisplayZero());
	
			OZDataSet detailSets[] = getDetailSets();
			
			int currRow = 0;
	
			int fieldLen = dataFields.length;
			int dtlLen = detailSets.length;
			Object value = null;	
			
			// The set's own first-row count wins; 0 falls back to the global default from
			// DataBindConfigManager.
			int first_row = getConcurrentFirstRow();
			if (first_row == 0)
				first_row = DataBindConfigManager.getConcurrentFirstRow();
			
			//column의 이름을 문자열 그대로 변환   
			ResultSetMetaData rsMetaData = rst.getMetaData() ;
			int colCnt = rsMetaData.getColumnCount() ;
			String colName = "";

			HashMap hash = new HashMap();
			String tmp = null;

			for(int i = 0; i < colCnt; i++) {
				colName = rsMetaData.getColumnLabel(i + 1);
				if(dataStore instanceof OZDBMS)
					colName = ((OZDBMS) dataStore).stringFromStore(colName);
				hash.put(colName, colName);
			}	
						
			
			if(dataStore instanceof OZDBMS){
				for(int i = 0; i < fieldLen; i++) {
					if(hash.containsKey(dataFields[i].getFieldName()))
						dataFields[i].setEncodingFieldName(((OZDBMS) dataStore).stringToStore((String)hash.get(dataFields[i].getFieldName())));
				}			
			}
				
			
			BAOStream mos = new BAOStream();
			DOStream dos = null;
			boolean bXmlType = "XML".equals( getDataModule().getServiceType() );
			OZResultSet newRst = null;
			// Uses the local rst throughout, so the ozrst field is neither set nor cleared by this
			// method.
			while( rst.next() != false && ( maxRow == 0 || currRow < maxRow ) ) {
	
				value = null;

				if(bShadowMode) //shadow table에 쓰고 shadow dataset을 만들기 위해 ResultSet의 pointer를 시작점으로 이동	
					ds.SetStartPosition();
				
				mos.reset();
				dos = new DOStream(mos); //row 별로 데이타셋 생성
	
				for (int i = 0; i < fieldLen ; i++) {
					if(hash.containsKey(dataFields[i].getFieldName())) 
						value = ds.fillDataRealTime(dos, rst, dataFields[i].getEncFieldName(), dataFields[i].getFieldType() );
					else {
						if(i < colCnt)
							value = ds.fillDataRealTime(dos, rst, rsMetaData.getColumnLabel(i+1), dataFields[i].getFieldType());
						else {
							if(newRst == null) {
								NullResultSet newRsst = new NullResultSet();
								newRst = new OZResultSet(newRsst);
								cat.warn("ODI column count[" + fieldLen + "] is greater than the Resultset column count[" + colCnt + "].");
							}
							value = ds.fillDataRealTime(dos, newRst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
						}
					}
					dataFields[i].setValue( value ) ;
				}
				
				if( bXmlType ) {
					int xmlLen = calcFields.length;
					for(int i = 0; i < xmlLen; i++)
						ds.fillDataRealTime(dos, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
				}
				
				byte[] rowData = mos.GetBytes();
				int rowDataLength = mos.size(); //max가 아닌 실제 크기
				mos.close();
				dos.close();
				
				if(bShadowMode){ //shadow table으로 저장
					ds.fillDataForShadowORG(rowData, 0, rowDataLength);
					ds.next(); //set start position for shadow table rs
				}
							
				if(!hidden){
					ods.writeByte(18);
					ods.writeInt(ds.GetSetID()); 
					ods.writeInt(rowDataLength); 
					if(rowDataLength > 0) ods.write(rowData, 0, rowDataLength);
					
					dataModule.WriteRTCacheByte((byte) 18);
					dataModule.WriteRTCacheInt(ds.GetSetID()); 
					dataModule.WriteRTCacheInt(rowDataLength);
					if(rowDataLength > 0) dataModule.WriteRTCache(rowData, 0, rowDataLength);
				}
				
				currRow++;
	
				// Flushes once, at the moment the count reaches first_row. With first_row 100, the
				// client receives the first 100 row frames before the rest are read. If the count
				// never equals first_row, for example because the result is shorter or the value
				// is negative, no early flush happens.
				if(currRow == first_row){
					ods.flush();
					cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + first_row  + "> first flush" );
				}
			}
			
			if(!hidden){
				ods.writeByte(19);
				ods.writeInt(ds.GetSetID());
		
				dataModule.WriteRTCacheByte((byte) 19);
				dataModule.WriteRTCacheInt(ds.GetSetID());
			}
			
			ds.endup();

			endBind( ds ) ;

	    	
			//********** for code block instrumentation **********// 
			if( cat.isDebugEnabled() ){
				cat.debug( "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + currRow  + getExecuteTime(startTime) + "> data-binding complete." ) ;
			} 
			//****************************************************//
			
		} catch (SQLException e) {
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + e.getMessage() ;
			cat.error(  Helper.msg( 10101006, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101006, getName(), msg, e ) ;
		} catch (IOException e) {
			String msg = "Occured I/O error for writing data to a buffer." ;
			cat.error(  Helper.msg( 10101007, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101007, getName(), msg, e ) ;
		} finally {
			try 
			{
				( (OZDataModuleImpl) getDataModule() ).fireScriptEvent( 3007, this );
			}
			finally 
			{
				if( rst != null ) {
					releaseResultSet( rst ) ;
				}
			}			
		}
	
    }
	
	/**
	 * Converts the row rst is currently on into an HC data set; it never advances rst itself, so
	 * the caller positions the cursor. Returns null for invalid sets. The intermediate set is
	 * reused across calls until getOZResultSet clears it.
	 */
	public HCDataSet bindORGRealTimeForShadow(OZResultSet rst) throws OZBindException
	{
		OZDataModule dm = getDataModule();
		// 안쓰이는 Data Set 인 경우 Bind하지 않는다.
		if(dm.IsInvalidSet(name))
			return null;
	
		startBind();
	
		try {

			// Dynamic fields are rebuilt from this rst on every call.
			if( dynamicFieldInfo ) {
				makeDataFieldsFromResultSet( rst ) ;
			}
			
			IDataSetGrp idsg = GetIDataSetGrp(dm.getBindModule() );
			
			if( idsForShadowRealTime == null ){
				idsForShadowRealTime = GetIDataSet();
			}
			
			idsForShadowRealTime.SetMetaSet( idsg.GetMetaSet() );
			idsForShadowRealTime.SetOutputStream( dm.getBindModule().GetOutputStream( idsg.GetHidden(), name ) );
			idsForShadowRealTime.setNumericDeciamlDisplayZero( getDataModule().getNumericDecimalDisplayZero());
	
			int fieldLen = dataFields.length;

	        Object value = null;
				
			idsForShadowRealTime.SetStartPosition();
			
			// Columns are read by field name only, with no encoded name and no positional
			// fallback.
			for ( int i = 0; i < fieldLen; i++) {
				value = idsForShadowRealTime.fillData( rst, dataFields[i].getFieldName(), dataFields[i].getFieldType() ) ;
				dataFields[i].setValue( value ) ;
			}
			
			// SetRecordInfo(null) followed by next() and endup() makes the set hold exactly this
			// single row.
			idsForShadowRealTime.SetRecordInfo(null);
			idsForShadowRealTime.next(); // 설정값을 사용하지 않고 next()형태로 사용
			idsForShadowRealTime.endup() ;
		
			endBind( idsForShadowRealTime ) ;
		
			// On the first call a converter instance builds the HC set under the group's set name.
			// On later calls the previous HC set is closed and passed to the static Transe
			// together with the refreshed intermediate set.
			if(hcdsForShadowRealTime == null){
				ConvertI2HC c2HC = new ConvertI2HC();
				if(c2HC == null) throw new IOException("out of memory");
				hcdsForShadowRealTime = c2HC.Transe(idsForShadowRealTime, dm.getBindModule(), idsg.GetDataSetName());
			}else{
				((HCAbstractDataSet)hcdsForShadowRealTime).Close();
				hcdsForShadowRealTime = ConvertI2HC.Transe((HCAbstractDataSet)hcdsForShadowRealTime, idsForShadowRealTime, dm.getBindModule());
			}
	          
		} catch (SQLException e) {
			String msg = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + e.getMessage() ;
			cat.error(  Helper.msg( 10101006, getDataModule().getODIFilename(), getName(), msg), e ) ;
			throw PolicyExceptionFactory.createBindException( 10101006, getName(), msg, e ) ;
		} catch (IOException e) {
			String msg = "Occured I/O error for writing data to a buffer." ;
			    cat.error(  Helper.msg( 10101007, getDataModule().getODIFilename(), getName(), msg), e ) ;
			    throw PolicyExceptionFactory.createBindException( 10101007, getName(), msg, e ) ;
		}
			
		return hcdsForShadowRealTime;
	}

	
	/**
	 * Returns the raw, untrimmed text buffer, which can differ from getQuery().
	 */
	public String GetText()
	{
		return textBuffer.toString() ;	
	}

	/**
	 * Prints this class's fields between begin and end markers, with the superclass info printed
	 * first inside them.
	 */
	public void PrintInfo(PrintStream out)
	{
		out.println("<<OZRSDataSet Info>>") ;
		
		super.PrintInfo(out);
		
		out.println("_text buffer : " + textBuffer.toString()) ;
		
		out.println("query: " + query) ;
	
        out.println("use script: " + scriptEnabled ) ;
		
		out.println("<</OZRSDataSet Info>>") ;
		out.println() ;
	}
	
	//********** for code block instrumentation **********// 
	protected String getExecuteTime( long startTime )
	{
		// Produces the tail of the debug line. Callers prepend the row count, so 5 rows read 120
		// ms after startTime log as "5rows, 120msec".
		return "rows, " + (System.currentTimeMillis() - startTime) + "msec" ; 
	}
	//****************************************************//

	
	// In 절 파라미터에 대한 정보
	protected Hashtable inValues = new Hashtable();
	// in 절을 정리하기위한 구조
	private String hashDelimiter = "#";
	/**
	 * Separates a qualifier from the parameter name in a token; the text after the first "." is
	 * the name looked up in the data module.
	 */
	private String dotDelimiter = ".";
	/**
	 * Compared against lowercased text, so "IN", "In" and "in" all match.
	 */
	private String inKeyword = "in";	
	/**
	 * Pieces starting with this prefix are treated as parameter tokens.
	 */
	private String paramPrefix = "OZParam";
	
	/**
	 * Expands each parameter that directly follows an IN keyword into one "#token#" placeholder
	 * per comma-separated value, and stores the values in inValues under consecutive position
	 * keys.
	 */
	public String inQuery(String query)
	{
		
		Vector inUse = new Vector();
		String ret = "";
		// addDelim puts the "#" pieces back, so a token at index i has its leading "#" at i-1 and
		// the text before it at i-2.
		String tmp[] = addDelim(StringSplitter.split(query, hashDelimiter), hashDelimiter);
		
		String inValue[];
		String inQ = "";
		int position = 0;
		
		try {
			for(int i=0; i < tmp.length; i++){
				if(tmp[i].startsWith(paramPrefix)){
					// position counts every parameter token, not only IN ones, so the keys in
					// inValues follow the order of placeholders across the whole query.
					position++;
					StringReader sr = new StringReader(tmp[i-2].toLowerCase());
					StringBuffer sb = new StringBuffer();
					// checks whether the text before the parameter ends with the "in" keyword
					outer:
					for (int c; (c = sr.read()) != -1; ) {
						sb.append((char)c);
						if(sb.toString().endsWith(inKeyword)){
						for (int cinQuery; (cinQuery = sr.read()) != -1; ) {
							switch((char)cinQuery){
							case ' ':
							case '\'':
							case '(':
							case '\t':
							case '\r':
							case '\n':
								break;
							default:
								sb.delete(0, sb.length());
								continue outer;
							}
						}
						}
					}
					sr.close();
					if(sb.toString().endsWith(inKeyword)){
						inUse.add(i+"");
						// An empty parameter value splits into no parts, so the token is replaced
						// by an empty string.
						inValue = splitByWChar(getDataModule().getParameterValue(tmp[i].substring(tmp[i].indexOf(dotDelimiter)+1)));
						inQ = "";
						for(int k = 0; k < inValue.length; k++){
							if(inQ.length() == 0) inQ = hashDelimiter+tmp[i]+hashDelimiter;
							else inQ += " , " + hashDelimiter + tmp[i] + hashDelimiter;
							// Post-increment stores the values under keys position, position + 1
							// and so on. The decrement below leaves position on the last key used,
							// so the next token continues from there.
							inValues.put(position+++"", inValue[k]);
						}
						position--;
						// Example: for pieces [pre ending "in (", "#", "OZParam.ids", "#", ")"]
						// with ids "1,2,3", the token becomes "#OZParam.ids# , #OZParam.ids# ,
						// #OZParam.ids#" and keys 1, 2 and 3 get "1", "2" and "3".
						tmp[i] = inQ;
					}
				}
			}
		} catch (IOException ioe) {
		}
		
		// join drops the "#" pieces next to each replaced token, because the replacement already
		// carries its own delimiters.
		ret = join(tmp, inUse);
		
		return ret;
	}
	
	/**
	 * Interleaves delim between elements but not after the last one, so ["a","b","c"] becomes
	 * ["a","#","b","#","c"]; an empty array stays empty.
	 */
	public String[] addDelim(String inData[], String delim){

		ArrayList inDelim = new ArrayList();
		for(int i=0; i < inData.length;i++){
			inDelim.add(inData[i]);
			if(i != inData.length-1) inDelim.add(delim);
		}
		return (String[])inDelim.toArray(new String[0]);
	}
	
	/**
	 * Concatenates the pieces, skipping any piece directly before or after an index listed in
	 * inUse, where indexes are stored as strings and parsed back. In the inQuery example, indexes
	 * 1 and 3 are skipped around token 2.
	 */
	public String join(String inData[], Vector inUse){

		StringBuffer inQuery = new StringBuffer();
		boolean inCheck;
		int numOfData = inData.length - 1;
		
		for(int i=0; i < numOfData; i++){
			inCheck = false;
			for(int j=0; j < inUse.size(); j++){
				if((i==Integer.parseInt(inUse.get(j).toString())-1)||(i==Integer.parseInt(inUse.get(j).toString())+1)){
					inCheck = true;
					break;
				}
			}
			if(!inCheck) inQuery.append(inData[i]);
			
		}
			
		// The last piece is always appended, even when it neighbours a replaced token; an empty
		// array gives "".
		if(numOfData>=0)	
			inQuery.append(inData[numOfData]);
		
		return inQuery.toString();
	}
	
	/**
	 * Splits on commas except inside a value that starts with a double quote, and keeps the quote
	 * characters. "a,\"b,c\",d" gives ["a", "\"b,c\"", "d"].
	 */
	public String[] splitByWChar(String data){

		ArrayList inParam = new ArrayList();
		
		// An empty string gives no values at all, rather than one empty value.
		if(data.length() < 1) return new String[0];
		StringReader sr = new StringReader(data);
		try {
			boolean paramCheck = false;
			StringBuffer sb = new StringBuffer();
			for (int c; (c = sr.read()) != -1; ) {
				switch((char)c){
				case ',':
					if(!paramCheck){
						inParam.add(sb.toString());
						sb.delete(0, sb.length());
						break;
					}
					else
						sb.append((char)c);
					break;
				case '\"':
					sb.append((char)c);
					// A quote opens quoting only as the first character of the current value; any
					// later quote closes it.
					if(sb.length() == 1) paramCheck = true;
					else paramCheck = false;
					break;
				default:
					sb.append((char)c);
					break;
				}
			}
			// The text after the last comma is always added, so "a," gives ["a", ""], and n
			// unquoted commas give n + 1 values.
			inParam.add(sb.toString());
		} catch (IOException ioe) {
		}
		
		return (String[])inParam.toArray(new String[0]);
	}
}
