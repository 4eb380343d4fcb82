/*
 * Runs a stored procedure or function through JDBC for a group of data sets that share one call,
 * and turns its outputs into result sets. The data set at index 0 is the host. Its init opens the
 * connection and reads the database product name. Its executeProcedure builds the call string with
 * one placeholder per valid parameter, binds inputs, registers outputs and executes. Data sets at
 * other indexes reuse the host's statement: each takes the host's next statement result set, a
 * cursor output named by its target parameter, or the host's selected scalar outputs wrapped in an
 * OZProcedureResultSet. The group's activated flag ties init and close together, and execution
 * timings and outcomes are passed through setTrace to the user-defined log manager.
 */
package oz.dm.meta;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZProcedureLogTarget;
import oz.uds.ResultSetMetaSkeleton;
import oz.util.StringUtil;

public class OZProcedureDataSet extends OZRDBMultiDataSet implements OZProcedureLogTarget {
    /**
     * Product names compared, ignoring case, with databaseProductName. They choose the
     * function-call syntax and the vendor code used when registering cursor outputs.
     */
    private String oracleDbName = "Oracle";
    private String sqlServerDbName = "Microsoft SQL Server";
    private String altibaseDbName = "Altibase";
    private String tiberoDbName = "TIBERO";
    /**
     * Created in init on the host. In executeProcedure, setup takes the data module and a
     * parameter's raw value, and getParsedString returns the string that is bound.
     */
    private _ParamterHandler paramHandler;
    /**
     * Ordered procedure parameters. Register indexes are assigned by walking this list, so its
     * order decides which placeholder each parameter fills.
     */
    private ArrayList         parameters = new ArrayList();
    /**
     * Name of the parameter whose output is read with getObject and cast to ResultSet. When it is
     * null or empty, the host instead returns its selected non-cursor outputs.
     */
    private String            targetParameter;
    private String            procedureName;
    /**
     * A value of 1 makes a plain call. Any other value makes a function call with a leading return
     * placeholder. setAttr falls back to 1 when the attribute does not parse.
     */
    private int               procedureType;
    private boolean           returnValue = false;
    /**
     * Set only by init on the host; followers work through the host's statement and never use
     * their own connection.
     */
    private Connection        connection;
    /**
     * Last result set handed out. For a follower, a non-null value is returned again by
     * getResultSet without touching the host statement.
     */
    private ResultSet         resultSet;
    private String            databaseProductName;
    /**
     * Number of placeholders inside the call's parentheses, recomputed at the start of each host
     * execution. A function's leading return placeholder is not counted.
     */
    private int paramCount = 0;
    
    /**
     * This field and the next three are filled by setTrace so the log manager can read them
     * through this object.
     */
    private String            dbAlias;
    private ArrayList         parameterList;
    private long              procedureExecuteTime = 0;
    private String            procedureState;
    /**
     * Fetched from ResourceManager on the first setTrace call and kept for later calls.
     */
    private UserDefinedLogManager udlManager;
    
    /*
     *  Target parameter
     */
    public String getTargetParameter() {
        return targetParameter;
    }

    /*
     *  Target parameter
     */
    public void setTargetParameter(String s) {
        targetParameter = s;
    }

    /*
     *  Procedure name
     */
    public void setProcedureName(String s) {
        procedureName = s;
    }

    /**
     *  Get procedure name
     *  
     *  @return String
     */
    public String getProcedureName() {
        return procedureName;
    }

    /*
     *  Procedure type
     */
    public void setProcedureType(int i) {
        procedureType = i;
    }

    /*
     *  Return value ?
     */
    public boolean isReturnValue() {
        return returnValue;
    }

    /**
     *  Return value index
     */
    private int returnValueRegisterIndex = -1;
    
    /**
     *  Get return value index
     *  
     *  @return int 
     */
    public int getReturnValueRegisterIndex() {
        // Stays -1 until a procedure-type call meets a return-value parameter. It then holds the
        // number of placeholders bound before that parameter, not a placeholder of its own.
        return returnValueRegisterIndex;
    }
    
    /*
     *  Get procedure type
     */
    public int getProcedureType() {
        return procedureType;
    }

    /*
     *  Add parameter
     */
    public void addParameter(OZProcedureParameter oRdbParameter) {
        parameters.add(oRdbParameter);
    }

    /*
     * Set parameter
     */
    public void setParameter(int nPos, OZProcedureParameter oRdbParameter) {
        // Replaces the entry at nPos. An index outside the current list throws
        // IndexOutOfBoundsException, so this cannot append.
        parameters.set(nPos, oRdbParameter);
    }

    /*
     * Remove parameter
     */
    public void removeParameter(String paramName) {
        // Only the first parameter with a matching name is removed, and an unknown name leaves the
        // list unchanged. The lookup calls equals on each stored name, so stored names must not be
        // null.
        int removeIndex = -1;
        for (int i = 0; i < parameters.size(); i++) {
            if (((OZProcedureParameter) parameters.get(i)).getName().equals(paramName)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            parameters.remove(removeIndex);
        }
    }

    /*
     *  Remove all parameter
     */
    public void removeAllParameter() {
        parameters.clear();
    }

    /*
     *  Get parameter list
     */
    public ArrayList getParamters() {
        // Returns the live list rather than a copy, so callers' changes affect the next execution.
        return parameters;
    }

    /*
     *  init() method
     */
    public void init() throws OZBindException {
        // Returns early when the group is already activated, so the host's connection and handler
        // are set up once per activation.
        boolean bIsInitialed = false;
        // fetch unit 383 initializes again on every call
        if(getDataModule().getFetchUnit() != 383) {
            bIsInitialed = getGroup().IsActivated();
        }
        if (bIsInitialed) {
            return;
        }

        try {
            // A non-host data set delegates to the host's init and returns, so the connection,
            // product name and parameter handler live on the host only.
            if (0 != getIndex()) {
                getGroup().getHostDataSet().init();
                return;
            }
            
            if (cat.isDebugEnabled()) {
                cat.debug("Initializing OZ Procedure data set's host data set");
            }
            
            // Kept for executeProcedure, which prepares the call on this connection.
            connection = dbms.getDBConnection();
            
            // A failure to read the product name is logged only; setup continues and
            // databaseProductName keeps its previous value.
            try {
                databaseProductName = connection.getMetaData().getDatabaseProductName();
            } catch(Exception e) {
                String message = "DataBase name is null : " + e.getMessage();
                cat.error(message, e);
            }
            
            paramHandler = new _ParamterHandler(getName());
        } finally {
            // The group is marked active in finally, even when setup throws or a follower
            // delegated. A later init in the same group then returns early, unless the fetch unit
            // is 383.
            getGroup().setActivated(true);
        }
    }

    /*
     * close() method
     */
    public void close() {
        OZProcedureDataSet _dataset;
        
        // Nothing to release when the group was never activated or is already closed.
        if (!getGroup().IsActivated()) {
            return;
        }
        
        // Only the last data set of the group tears down. Earlier ones return, leaving the shared
        // host statement open for followers that still read from it.
        if (getGroup().isLastDataSet(getIndex())) {
            try {
                // For every member of the group, the statement is closed with errors ignored and
                // the field arrays are dropped. The cast requires every member to be an
                // OZProcedureDataSet.
                List l = getGroup().getDataSets();
                for (int i = 0; i < l.size(); i++) {
                    _dataset = (OZProcedureDataSet) l.get(i);    
                    if (_dataset.stmt != null) {
                        try { _dataset.stmt.close(); } catch(Exception e) {};
                    }
                    _dataset.dataFields = null;
                    _dataset.calcFields = null;
                    _dataset._dataFlds  = null;
                    _dataset._calcFlds  = null;
                }
            } finally {
                // Deactivating in finally lets the next init set up the host again, even if a
                // cleanup step throws.
                getGroup().setActivated(false);
            }
        }
    }

    /*
     *  setAttr() method
     */
    @SuppressWarnings("deprecation")
    public void setAttr(AttributeList attrs) {
        super.setAttr(attrs);
    
        // A missing or non-numeric MULTIINDEX logs an error and sets index -1. Only index 0 builds
        // the call, so such a data set behaves as a follower.
        String idx = attrs.getValue("MULTIINDEX");
        try {
            setIndex(Integer.parseInt(idx));
        } catch (Exception ex) {
            cat.error("Invalid multi data set index - " + idx);
            setIndex(-1);
        }
    
        setGroupName(attrs.getValue("MULTISETNAME"));
        setTargetParameter(attrs.getValue("TARGETPARAMETER"));
        setProcedureName(attrs.getValue("PROCEDURENAME"));
    
        // PROCEDURETYPE falls back to 1, a plain procedure call, when it is missing or not an
        // integer.
        String procedureType = attrs.getValue("PROCEDURETYPE");
        try {
            setProcedureType(Integer.parseInt(procedureType));
        } catch (Exception e) {
            cat.error("Invalid ProcedureType - [" + procedureType + "] : " + e.getMessage());
            setProcedureType(1);
        }
    }
    
    public int getJavaScriptEventID()
    {
    	return 3010;
    }

    /**
     *  Get OZProcedureResultSet
     *  
     *  @return ResultSet
     *  @throws OZBindException 
     */
    public ResultSet getResultSet() throws OZBindException {
        try {
            // A follower that already holds a result set returns it as is, while the host
            // re-executes on every call. Any failure is wrapped in a bind exception with code
            // 10102007 and the data set name.
            if ( getIndex() != 0 && resultSet != null ) {
	            return resultSet;
            } else {
                return executeProcedure();
            }
        } catch (Exception e) {
            String msg = "Fail to get OZProcedureResultSet :" + e.getMessage();
            throw PolicyExceptionFactory.createBindException(10102007, getName(), msg, e);
        }
    }
    
    /**
     * Execute Procedure query
     * 
     * @return ResultSet
     * @throws Exception
     */
    private ResultSet executeProcedure() throws Exception {
    	
    	// Start time for the elapsed milliseconds shown in debug output and passed to setTrace.
    	long aStart = System.currentTimeMillis();
    	
        try {
            int lastIndex = parameters.size();
            paramCount = 0;

            // Index 0 is the host, which builds, binds and executes the call. Every other index
            // only reads from the host's statement.
            if (getIndex() == 0) {
                boolean isExistRecordParam = false;
                // First pass: every non-return parameter takes a placeholder. A return value is
                // marked valid only for functions, where it fills the leading slot. Example: two
                // inputs, one output and one return on a function give paramCount 3 and the call {
                // ? = call P( ?,?,? ) }.
                for (int i = 0; i < lastIndex; i++) {
                    OZProcedureParameter param = (OZProcedureParameter)parameters.get(i);
                    // direction 4: return value
                    if ( param.getDirection() != 4 ) {
                        paramCount += 1;
                        param.setValidParam(true);
                    } else {
                        // procedure type 2: function
                        if ( procedureType == 2 ) {
                            param.setValidParam(true);
                        }
                    }
                    if (param.getDataTypeName().toUpperCase().indexOf("RECORD") >= 0) { isExistRecordParam = true;}
                }
                
                // When any parameter's type name contains RECORD, the count is rebuilt: only input
                // parameters and non-return CURSOR parameters stay valid and take a placeholder.
                // The binding loop below skips the output and input/output parameters that are
                // not valid, so it numbers no more of them than the call string holds.
                if (isExistRecordParam) {
                    paramCount = 0;
                    for (int i = 0; i < lastIndex; i++) {
                        OZProcedureParameter param = (OZProcedureParameter)this.parameters.get(i);
                        param.setValidParam(false);
                        // direction 1: input
                        if ( param.getDirection() == 1 ) {
                            paramCount += 1;
                            param.setValidParam(true);
                        } else {
                            if ( param.getDirection() != 4 ) {
                                if ( param.getDataTypeName().toUpperCase().indexOf("CURSOR") >= 0 ) {
                                    paramCount += 1;
                                    param.setValidParam(true);
                                }
                            }
                        }
                    }
                }
                String expr = null;
                
                // procedure type 1: procedure
                if ( procedureType == 1 ) {
                    expr = "{ call " + procedureName + "( ";
                } else {
                    if(databaseProductName.equalsIgnoreCase(this.altibaseDbName)) {
                        expr = "{ call ? := " + procedureName + "( ";
                    } else {
                        expr = "{ ? = call " + procedureName + "( ";
                    }
                }
                
                // Appends one '?,' per counted parameter, and the next step strips the last
                // character. With paramCount 2 this gives { call P( ?,? ) }. With zero, the strip
                // removes the space after the parenthesis, giving { call P( ) }.
                for (int i = 0; i < paramCount; i++) {
                    expr += "?,";
                }
                expr = expr.substring(0, expr.length() - 1);
                expr = expr + " ) }";
                cat.debug("procedure query : " + expr);
                
                // A statement left from an earlier execution is closed, with errors ignored,
                // before a new one is prepared.
                if (this.stmt != null) {
                    try { this.stmt.close(); } catch(Exception e) {};
                }
                this.stmt = connection.prepareCall(expr);
                
                // The timeout is applied only when it is positive; zero or less leaves the driver
                // default.
                if (getQueryTimeout() > 0){
                    this.stmt.setQueryTimeout(getQueryTimeout());
                    cat.debug("PreparedStatement query timeout : " + getQueryTimeout());
                }
                
                
                String paramDebugMsg = "";
                // registerIndex counts placeholders in bind order and must advance exactly as the
                // call string was built, so each value lands on its own '?'. For a function, the
                // return parameter takes the next index where it appears in the list, so it
                // matches the leading '?' only if it comes before the other parameters.
                int registerIndex = 0;
                for (int i = 0; i < lastIndex; i++) {
                    OZProcedureParameter param = (OZProcedureParameter)this.parameters.get(i);
                    // Skips non-return parameters that are not marked valid. Return parameters
                    // always pass this check and are handled by direction below.
                    if ( param.getDirection() != 4 && !param.isValidParam() ) continue;
                    paramHandler.setup(this.dataStore.getDataModule(), param.getValue());
                    String value = paramHandler.getParsedString();
                    switch (param.getDirection()) {
                        case 1: // input
                            registerIndex += 1;
                            bindInputParameter(param, value, registerIndex);
                            paramDebugMsg += " " + registerIndex + ":Input = " + value + ",";
                            break;
                        case 2: // output
                            registerIndex += 1;
                            // Cursor outputs on Oracle and Tibero are registered with a vendor
                            // type code rather than getDataType(). The match uses the product name
                            // and CURSOR in the type name. All other outputs use the declared JDBC
                            // type.
                            if ( this.oracleDbName.equalsIgnoreCase(this.databaseProductName)
                                 && param.getDataTypeName().toUpperCase().indexOf("CURSOR") >= 0 ) {
                                ((CallableStatement)this.stmt).registerOutParameter(registerIndex,
                                                                                        -10);    // Oracle 에서 -10 상수가 Cursor 타입이기 때문에
                            } else if ( this.tiberoDbName.equalsIgnoreCase(this.databaseProductName)
                                        && param.getDataTypeName().toUpperCase().indexOf("CURSOR") >= 0 ) {
                                ((CallableStatement)this.stmt).registerOutParameter(registerIndex, 
                                                                                        -17);
                            } else {
                                ((CallableStatement)this.stmt).registerOutParameter(registerIndex, param.getDataType());
                            }
                            // The stored index is how this output is read back after execution,
                            // here and by followers.
                            param.setRegisterIndex(registerIndex);
                            break;
                        case 3: // input/output
                            registerIndex += 1;
                            // An input/output value is bound first and then registered as an
                            // output on the same index.
                            bindInputParameter(param, value, registerIndex);
                            ((CallableStatement)this.stmt).registerOutParameter(registerIndex, param.getDataType());
                            param.setRegisterIndex(registerIndex);
                            paramDebugMsg += " " + registerIndex + ":InputOutput = " + value + ",";
                            break;
                        case 4: // return value
                            // A plain procedure's return value takes no placeholder. A selected
                            // one switches the method to returning the statement's own result set.
                            // Example: with two inputs bound before it, returnValueRegisterIndex
                            // becomes 2.
                            if ( this.procedureType == 1 ) {
                                if ( param.isSelected() ) {
                                    returnValue = true;
                                }
                                returnValueRegisterIndex = registerIndex;
                            } else {
                                // For functions the return value takes the next index and is
                                // registered like an output. Only Oracle cursors get the vendor
                                // code on this path.
                                registerIndex += 1;
                                if ( this.oracleDbName.equalsIgnoreCase(this.databaseProductName)
                                     && param.getDataTypeName().toUpperCase().indexOf("CURSOR") >= 0 ) {
                                    ((CallableStatement)this.stmt).registerOutParameter(registerIndex,
                                                                                            -10);
                                } else {
                                    ((CallableStatement)this.stmt).registerOutParameter(registerIndex, param.getDataType());
                                }
                                param.setRegisterIndex(registerIndex);
                            }
                            break;
                    }
                }
                
                // Drops the trailing comma from the debug text only when something was appended.
                if ( !"".equals(paramDebugMsg) ) {
                    paramDebugMsg = paramDebugMsg.substring(0, paramDebugMsg.length() - 1);
                }
                cat.debug("Procedure Parameter : " + paramDebugMsg);
                ((CallableStatement)stmt).execute();
                // With the return flag set, the statement's own result set is returned. This
                // requires that the list entry at position returnValueRegisterIndex is selected.
                if ( returnValue && ((OZProcedureParameter)this.parameters.get(returnValueRegisterIndex)).isSelected() ) {
                    resultSet = stmt.getResultSet();
                    
                    long aEnd = System.currentTimeMillis();
                    cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + timeStampStringWithPREFIX(aStart, aEnd) + "> Success to execute procedure query.");
                    
                    setTrace(this.procedureName, this.parameters, aStart, aEnd, "true");
                    return resultSet;
                } 
                
                // With a target parameter, the first selected parameter of that name is read with
                // getObject as a ResultSet. If none matches, null is returned without a trace
                // entry.
                if(targetParameter != null && !"".equals(targetParameter)) {
                    for (int i = 0; i < lastIndex; i++) {
                        OZProcedureParameter param = (OZProcedureParameter)this.parameters.get(i);
                        if ( param.isSelected() && targetParameter.equals(param.getName()) ) {
                            resultSet = (ResultSet)((CallableStatement)stmt).getObject(param.getRegisterIndex());
                            long aEnd = System.currentTimeMillis();
                            cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + timeStampStringWithPREFIX(aStart, aEnd) + "> Success to execute procedure query.");
                            
                            setTrace(this.procedureName, this.parameters, aStart, aEnd, "true");
                            return resultSet;
                        }
                    }
                    
                    return null;
                } else {
                    // Without a target, each registered, selected, non-cursor parameter is read
                    // into a map keyed by its name. The names and type names become the columns of
                    // an OZProcedureResultSet.
                    HashMap map = new HashMap();
                    Vector colName = new Vector();
                    Vector colType = new Vector();
                    OZProcedureParameter param;
                    for (int index = 0; index < lastIndex; index++) {
                        param = (OZProcedureParameter)this.parameters.get(index);
                        // Parameters whose register index is -1 are skipped, as there is no
                        // placeholder to read them from.
                        if ( param.getRegisterIndex() == -1 ) { 
                            continue;
                        }
                        if (param.getDataTypeName().toUpperCase().indexOf("CURSOR") == -1) {
                            if (param.isSelected()) {
                                readOutputParameter(map, param.getName(), param.getDataType(), param.getRegisterIndex());
                                colName.add(param.getName());
                                colType.add(ResultSetMetaSkeleton.typeName(param.getDataType()));
                            }
                        }
                    }
                    resultSet = new OZProcedureResultSet(map, colName, colType);
                    long aEnd = System.currentTimeMillis();
                    cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + timeStampStringWithPREFIX(aStart, aEnd) + "> Success to execute procedure query.");
                    
                    setTrace(this.procedureName, this.parameters, aStart, aEnd, "true");
                    return resultSet;
                }
            } else {
                // A follower runs no call of its own; it reads from the statement the host
                // executed.
                boolean isHostRefetched = false;
                ResultSet hostResultSet = null;
                OZProcedureDataSet hostDataSet = (OZProcedureDataSet)this.getGroup().getHostDataSet();
                // This local count is the host's parameter count and hides the field of the same
                // name.
                int paramCount = hostDataSet.getParamters().size();
                
                // With fetch unit 383 the host's stored result set is closed and the host
                // re-executes, so this follower walks a fresh statement from its first result.
                if (getDataModule().getFetchUnit() == 383) {
                    isHostRefetched = true;
                    if (hostDataSet.resultSet != null) {
                        hostDataSet.resultSet.close();
                        hostDataSet.resultSet = null;
                    }
                    hostResultSet = hostDataSet.getResultSet();
                }
                
                boolean isMoreResults = false;
                if (hostDataSet.isReturnValue()) {
                    if (isHostRefetched) {
                        // After a re-execution the follower advances getIndex() times, closing
                        // each result set it passes. Index 2, for example, closes the first and
                        // second sets and returns the third.
                        for (int i = 0 ; i < this.getIndex() ; i++) {
                            if(null != hostResultSet) {
                                hostResultSet.close();
                                hostResultSet = null;
                            }
                            isMoreResults = hostDataSet.stmt.getMoreResults();
                            if (isMoreResults) {
                                hostResultSet = hostDataSet.stmt.getResultSet();
                            }
                        }
                        if(hostResultSet != null) {
                            return hostResultSet;
                        }
                    } else if (hostDataSet.stmt.getMoreResults()) {
                        resultSet = hostDataSet.stmt.getResultSet();
                        if ( resultSet != null ) {
                            long aEnd = System.currentTimeMillis();
                            
                            setTrace(this.procedureName, this.parameters, aStart, aEnd, "true");
                            if(cat.isDebugEnabled()) {
                                cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + timeStampStringWithPREFIX(aStart, aEnd) + "> Success to get next result set. ");
                            }
                            return hostDataSet.stmt.getResultSet();
                        }
                    }
                }
                
                // isMoreResults is set only on the re-executed path, so the other paths reach this
                // fallback to the host's output parameters unless they have already returned.
                if(!isMoreResults) {
                    for (int i = 0; i < paramCount; i++) {
                        OZProcedureParameter param = (OZProcedureParameter)
                                hostDataSet.getParamters().get(i);
                        // A selected host parameter named by this follower's target is read as a
                        // cursor from the host statement.
                        if ( param.isSelected() && targetParameter != null && targetParameter.equals(param.getName()) ) {
                            resultSet = (ResultSet)((CallableStatement)hostDataSet.stmt).getObject(param.getRegisterIndex());
                            long aEnd = System.currentTimeMillis();
                            
                            setTrace(this.procedureName, this.parameters, aStart, aEnd, "true");
                            if(cat.isDebugEnabled()) {
                                cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + timeStampStringWithPREFIX(aStart, aEnd) + "> Success to execute procedure query. ");
                            }
                            return resultSet;
                        }
                    }
                    // The host statement is borrowed only while readOutputParameter reads from it.
                    // It is cleared afterwards, so close does not reach the host statement through
                    // this data set.
                    this.stmt = hostDataSet.stmt;
                    HashMap map = new HashMap();
                    Vector colName = new Vector();
                    Vector colType = new Vector();
                    OZProcedureParameter param;
                    // Register indexes are recomputed from direction alone. Inputs, outputs and
                    // input/outputs each take the next index, and a return value takes one only
                    // when this data set's procedure type is not 1.
                    int regIdx = 0;
                    for (int i = 0; i < paramCount; i++) {
                        param = (OZProcedureParameter)hostDataSet.getParamters().get(i);
                        switch (param.getDirection()) {
                            case 1: // input
                                regIdx += 1;
                                break;
                            case 2: // output
                                regIdx += 1;
                                param.setRegisterIndex(regIdx);
                                break;
                            case 3: // input/output
                                regIdx += 1;
                                param.setRegisterIndex(regIdx);
                                break;
                            case 4: // return value
                                if ( this.procedureType != 1 ) {
                                    regIdx += 1;
                                    param.setRegisterIndex(regIdx);
                                }
                                break;
                        }
                        if ( param.getRegisterIndex() == -1 ) {
                        	continue;
                        }
                        if (param.getDataTypeName().toUpperCase().indexOf("CURSOR") == -1) {
                            if (param.isSelected()) {
                                readOutputParameter(map, param.getName(), 
                                                    param.getDataType(), 
                                                    param.getRegisterIndex());
                                colName.add(param.getName());
                                colType.add(ResultSetMetaSkeleton.typeName( param.getDataType()));
                            }
                        }
                    }
                    this.stmt = null;
                    // A result set is built only when at least one output was read. Otherwise the
                    // method throws that there are no more result sets.
                    if ( map.size() > 0 && colName.size() > 0 && colType.size() > 0 ) {
                        resultSet = new OZProcedureResultSet(map, colName, colType);
                        long aEnd = System.currentTimeMillis();
                        cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + timeStampStringWithPREFIX(aStart, aEnd) + "> Success to execute procedure query.");
                        
                        setTrace(this.procedureName, this.parameters, aStart, aEnd, "true");
                        return resultSet;
                    }
                }
                
                if (!isMoreResults) {
                    throw PolicyExceptionFactory.createBindException(10102007, getName(), "There is no more result sets");
                }
                return null;
            }
        } catch (Exception e) {
            String msg = "Fail to get OZProcedureResultSet :" + e.getMessage();
            cat.error(msg, e);
            
        	// Only the host records a failed trace, with the message prefixed by 'false:'.
        	if ( getIndex() == 0 ) {
	            long aEnd = System.currentTimeMillis();
	            setTrace(this.procedureName, this.parameters, aStart, aEnd, "false:"+e.getMessage());	        	
        	}
            
            // Errors are rethrown when getIsQDExecute is true or query errors are not ignored.
            // Otherwise getArrResultSet supplies the result.
            if ( getDataModule().getIsQDExecute() ) {
                throw e;
            } else
            if ( getIgnoreQueryError() ) {
                return this.getArrResultSet();
            } else {
                throw e;
            }
        }
    }

    /*
     *  Bind input parameters
     */
    private void bindInputParameter(OZProcedureParameter param, String value, int registerIndex) throws Exception {
        // A null-flagged parameter is bound as SQL NULL of its declared type. Otherwise the parsed
        // string is converted by JDBC type, and a value that does not parse, such as '1.5' for
        // INTEGER, throws and fails the whole execution.
        if (param.isNull()) {
            ((CallableStatement)stmt).setNull(registerIndex, param.getDataType());
        } else {
            switch (param.getDataType()) {
                case Types.BIGINT:
                    ((CallableStatement)stmt).setLong(registerIndex, Long.parseLong(value));
                    break;
                case Types.DECIMAL:
                case Types.NUMERIC:
                    ((CallableStatement)stmt).setBigDecimal(registerIndex, new java.math.BigDecimal(value));
                    break;
                case Types.BIT:
                    ((CallableStatement)stmt).setBoolean(registerIndex, StringUtil.parseBoolean(value));
                    break;
                // Date, time and timestamp strings must use the JDBC escape forms yyyy-mm-dd,
                // hh:mm:ss and yyyy-mm-dd hh:mm:ss with optional fractions.
                case Types.DATE:
                    ((CallableStatement)stmt).setDate(registerIndex, java.sql.Date.valueOf(value));
                    break;
                case Types.DOUBLE:
                    ((CallableStatement)stmt).setDouble(registerIndex, Double.parseDouble(value));
                    break;
                // FLOAT and REAL are parsed as float and widened to double, so '0.1' is bound as
                // 0.10000000149011612.
                case Types.FLOAT:
                case Types.REAL:
                    ((CallableStatement)stmt).setDouble(registerIndex, Float.parseFloat(value));
                    break;
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    ((CallableStatement)stmt).setInt(registerIndex, Integer.parseInt(value));
                    break;
                case Types.TIME:
                    ((CallableStatement)stmt).setTime(registerIndex, java.sql.Time.valueOf(value));
                    break;
                case Types.TIMESTAMP:
                    ((CallableStatement)stmt).setTimestamp(registerIndex, java.sql.Timestamp.valueOf(value));
                    break;
                // Any other type, CHAR and VARCHAR included, is bound as a string.
                default:
                    ((CallableStatement)stmt).setString(registerIndex, value);
            }
        }
    }

    /*
     *  Read output parameters 
     */
    private void readOutputParameter(HashMap dataMap, String key, int dataType, int registerIndex) {
        // Reads one registered output by JDBC type into an OZProcedureData. Primitive getters give
        // 0 or false for SQL NULL, so wasNull decides the null flag. A SQLException stores the
        // entry as null instead of failing the whole read.
        OZProcedureData data = null;
        try {
            data = new OZProcedureData();
            data.setName(key);
            data.setType(dataType);
            switch (dataType) {
                case Types.BIGINT:  Long lVal = Long.valueOf(((CallableStatement)stmt).getLong(registerIndex));
                                    if ( ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(lVal);
                                        data.setNull(false);
                                    }
                                    break;
                case Types.BINARY:
                case Types.LONGVARBINARY:
                case Types.VARBINARY:       byte[] bVals = ((CallableStatement)stmt).getBytes(registerIndex);
                                            if ( bVals == null || ((CallableStatement)stmt).wasNull() ) {
                                                data.setNull(true);
                                            } else {
                                                data.setData(bVals);
                                                data.setNull(false);
                                            }
                                            break;
                case Types.BIT:     Boolean bVal = Boolean.valueOf(((CallableStatement)stmt).getBoolean(registerIndex));
                                    if ( ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(bVal);
                                        data.setNull(false);
                                    }
                                    break;
                // DECIMAL and NUMERIC outputs are read as strings, which keeps their exact digits.
                case Types.CHAR:
                case Types.DECIMAL:
                case Types.LONGVARCHAR:
                case Types.NUMERIC:
                case Types.VARCHAR: String val = ((CallableStatement)stmt).getString(registerIndex);
                                        if ( val == null || ((CallableStatement)stmt).wasNull() ) {
                                            data.setNull(true);
                                        } else {
                                            data.setData(val);
                                            data.setNull(false);
                                        }
                                        break;
                case Types.DATE:    Date dateVal = ((CallableStatement)stmt).getDate(registerIndex);
                                    if ( ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(dateVal);
                                        data.setNull(false);
                                    }
                                    break;
                // FLOAT is read as a double, while REAL below is read as a float.
                case Types.DOUBLE:
                case Types.FLOAT:   Double dVal = Double.valueOf(((CallableStatement)stmt).getDouble(registerIndex));
                                    if ( ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(dVal);
                                        data.setNull(false);
                                    }
                                    break;
                case Types.REAL:    Float fVal = Float.valueOf(((CallableStatement)stmt).getFloat(registerIndex));
                                    if ( ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(fVal);
                                        data.setNull(false);
                                    }
                                    break;
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT: Integer iVal = Integer.valueOf(((CallableStatement)stmt).getInt(registerIndex));
                                    if ( ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(iVal);
                                        data.setNull(false);
                                    }
                                    break;
                case Types.BLOB:    Blob blobVal = ((CallableStatement)stmt).getBlob(registerIndex);
                                    if ( blobVal == null || ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(blobVal);
                                        data.setNull(false);
                                    }
                                    break;
                case Types.CLOB:    Clob clobVal = ((CallableStatement)stmt).getClob(registerIndex);
                                    if ( clobVal == null || ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(clobVal);
                                        data.setNull(false);
                                    }
                                    break;
                case Types.TIME:    Time timesVal = ((CallableStatement)stmt).getTime(registerIndex);
                                    if ( ((CallableStatement)stmt).wasNull() ) {
                                        data.setNull(true);
                                    } else {
                                        data.setData(timesVal);
                                        data.setNull(false);
                                    }
                                    break;
                case Types.TIMESTAMP:   Timestamp timesVal2 = ((CallableStatement)stmt).getTimestamp(registerIndex);
                                        if ( ((CallableStatement)stmt).wasNull() ) {
                                            data.setNull(true);
                                            } else {
                                                data.setData(timesVal2);
                                                data.setNull(false);
                                            }
                                        break;
                default:    String val2 = ((CallableStatement)stmt).getString(registerIndex);
                                if ( val2 == null || ((CallableStatement)stmt).wasNull() ) {
                                    data.setNull(true);
                                } else {
                                    data.setData(val2);
                                    data.setNull(false);
                                }
                    }
            // Entries are keyed by parameter name, so of two selected outputs with the same name
            // only the later one is kept.
            dataMap.put(key, data);
        } catch (SQLException sqlex) {
            data.setNull(true);
            dataMap.put(key, data);
        }
    }

    public int getODI_ClassID() {
        return OZComponent.OZPROCEDUREDATASET;
    }

    /**
     * Closes this data set's stored result set, not the argument, before passing the argument to
     * the superclass. A close failure is logged only and leaves the field set.
     */
    public void releaseResultSet(ResultSet resultSet) {
        if (this.resultSet != null) {
            try {
                this.resultSet.close();
                this.resultSet = null;
            } catch (SQLException sqle) {
                cat.warn("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> Fail to close ResultSet", sqle);
            }
        }
        super.releaseResultSet(resultSet);
    }
    /**
     * 일정시점 이후 miliSecond timeGap을 계산한 결과를 String 값으로 리턴한다.<br>
     * 
     * @param startTime
     * @param endTime
     * @return ", {경과시간}msec" 형식의 문자열
     */
    private String timeStampStringWithPREFIX(long startTime, long endTime){
        // With start 1000 and end 1250 this returns ', 250msec'.
        StringBuffer sb = new StringBuffer();
        sb.append(", ");
        sb.append(endTime-startTime);
        sb.append("msec");
        return sb.toString();
    }
    
    /**
     * @return clientIP
     */
    public String getIPAddress()
    {
        return getDataModule().getClientIP();
    }    
    
    /**
     * @return HttpServletRequest
     */
    public HttpServletRequest getHttpRequest()
    {
        // Casts the data module, so it must be an OZDataModuleImpl; the same holds for the servlet
        // getter below.
        return ((OZDataModuleImpl)getDataModule()).http_request;
    }
    
    /**
     * @return HttpServlet
     */
    public HttpServlet getHttpServlet()
    {
        return ((OZDataModuleImpl)getDataModule()).http_servlet;
    }
    
    /**
     * DB Alias 리턴<br>
     */
    public String getDBAlias() {
        return this.dbAlias;
    }
    
    /**
     * DB Alias 셋팅<br>
     */
    public void setDBAlias(String dbAlias){
        this.dbAlias = dbAlias;
    }
    
    /**
     * ParameterList 리턴<br>
     */
    public ArrayList getParameterList() {
        return this.parameterList;
    }
    
    /**
     * ParameterList 셋팅<br>
     */
    public void setParameterList(ArrayList parameterList) {
        this.parameterList = parameterList;
    }
    
    /**
     * procedure 실행 소요시간 리턴<br>
     */
    public long getProcedureExecuteTime() {
        return this.procedureExecuteTime;
    }
    
    /**
     * procedure 실행 소요시간 셋팅<br>
     */
    public void setProcedureExecuteTime(long procedureExecuteTime){
        this.procedureExecuteTime = procedureExecuteTime;
    }
    
    /**
     * procedure 실행 결과 리턴<br>
     * @return procedureState
     */
    public String getProcedureState() {
        return this.procedureState;
    }
    
    /**
     * procedure 실행 결과 셋팅<br>
     * @param procedureState
     */
    public void setProcedureState(String procedureState) {
        this.procedureState = procedureState;
    }
    
    /**
     * UDL 로그용 attribute set<br>
     */
    public void setTrace(String procedureName, ArrayList params, long startTime, long endTime, String message) {
        // The log fields are filled only while the manager is active, and then this object is
        // passed to traceUserDefinedLog. setProcedureName overwrites the stored name with the
        // argument, which every caller here passes as the current name.
        if( udlManager == null ) {
           udlManager = ResourceManager.getInstance().getUDLManager();
        }
        
        if( udlManager.udlActive ) {
            // The alias is taken from the connection pool at trace time.
            setDBAlias(dbms.getPoolAlias());
            setProcedureName(procedureName);
            setParameterList(params);
            setProcedureExecuteTime(endTime-startTime);
            setProcedureState(message);
            udlManager.traceUserDefinedLog(this);
        }
    }
    /**
     * UDL category name용 메소드<br>
     */
    public String getDataSetName() {
        // Returns the group name rather than this data set's own name.
        return getGroupName();
    }
}
