/*
 * Loads one data module from serialized bytes and answers design-time and preview requests against
 * it. It binds data sets or whole groups for preview, tests store connections, reads column and
 * cross-reference details, and serializes database table, procedure and function metadata into
 * byte arrays for a client to read back in the same field order. Every public method works on the
 * single dataModule built by the constructor, and most first push the caller's parameters and the
 * shared pool manager into it, so calls on one instance change each other's state. Stores and data
 * sets opened by a method are freed in its finally block, and script events are fired around each
 * open and close step.
 */
package oz.dm.meta;

import com.ralreto.db.CrossReference;
import com.ralreto.db.DBMetaInfo;
import com.ralreto.db.IResolveProcedure;
import com.ralreto.db.IVendorHandler;
import com.ralreto.db.IVendorHandlerEx;
import com.ralreto.db.OZProcedureInfo;
import com.ralreto.db.OZTableInfo;
import com.ralreto.jdbc.OZResultSet;
import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.Address;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.dm.meta.policy.DataModuleCoordinator;
import oz.dm.meta.xmldtd.NodeEntry;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.PoolManager;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.sap.ISAPDataFactory;
import oz.framework.sap.SAPDataFactory;
import oz.script.js.Event;
import oz.script.js.OZJSResultSet;
import oz.script.js.OZJavaScriptException;
import oz.server.ResourceManager;
import oz.udd.IRDBDelegate;
import oz.udd.ISAPDelegate;
import oz.uds.ResultSetMetaSkeleton;
import oz.util.OZAttributeList;
import oz.util.OZMap;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Each instance holds one data module and a set of reserved names for its whole life; no method
 * here is synchronized, and each call changes the module's parameters, fetch unit or connection
 * manager.
 */
public class OZDataFactory {
	private final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.DataModule");
	private OZDataModule dataModule = null;
	/**
	 * Names handed out by reserveUniqueName. Entries are only ever added, so a name reserved
	 * during one direct preview stays taken for every later call on the same instance.
	 */
	private Hashtable usedNames = new Hashtable();
	
	/**
	 * Builds the data module from the bytes with the loader chosen for this session, connects it
	 * to the shared pool manager and sets the QD-execute flag that getDamoMetaInfo checks. It also
	 * records client IP, user id and the servlet request and servlet on the module.
	 */
	public OZDataFactory(Object session, byte[] dataModuleBytes, String clientIP,
			HttpServlet http_servlet, HttpServletRequest http_request, String userId) throws Exception
	{
		DataModuleLoader loader = DataModuleLoaderFactory.getLoader(session);
		try {
			dataModule = loader.getDataModule(new ByteArrayInputStream(dataModuleBytes), false);
   			dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
   			dataModule.setIsQDExecute(true);

			// The parameter set is initialised before its fields are read; each field's value is
			// taken from the session, and the resulting name/value list becomes the module's
			// starting parameters.
			dataModule.getParameterSet().init();
			OZField[] aryFields = dataModule.getParameterSet().getDataFields();
			
			OZAttributeList attrParams = new OZAttributeList();
			// A null field array yields an empty parameter list instead of failing.
			for (int i=0; (null != aryFields) && (i < aryFields.length); i++) {
				attrParams.put(aryFields[i].getFieldName(), aryFields[i].getStringFromSession());
			}
			
			dataModule.setParameters(attrParams);
   			
   			dataModule.setClientIP(clientIP);
   			dataModule.setUserID(userId);
   			((OZDataModuleImpl) dataModule).http_request = http_request;
   			((OZDataModuleImpl) dataModule).http_servlet = http_servlet;
		} catch (OZBindException ex) {
			// Bind errors are rewrapped as a plain Exception carrying only the bind exception's
			// messages, so callers see neither the original type nor its stack.
			throw new Exception(ex.getMessages());
		}
   }

    /**
     * Binds one data set for preview through getQDDataModule and returns the filled module. Script
     * log output written during the bind is handed back in preview_log[0], so the caller must pass
     * an array with at least one element. return_transparms is passed through unchanged;
     * getMultiDataSetPreview sets it only for the last data set of a group.
     */
    public IDataModule getPreviewData(String datasetname, int maxRows,
      OZAttributeList atrParams, Object[] preview_transparms,
      boolean return_transparms, String[] preview_log) throws OZBindException
    {
        // Set the Fetch Unit of the preview dataset to a reasonably-high number of rows
        dataModule.setFetchUnit(383);
        
        // The log writer is attached only when a script module exists; without one, preview_log[0]
        // receives an empty string.
        StringWriter writeLog = new StringWriter();
        if (dataModule.getScriptModule() != null) {
            dataModule.getScriptModule().setLogWriter(new PrintWriter(writeLog));
        }
        IDataModule bcDataModule = dataModule.getQDDataModule(PoolManager.getInstance(null, null), datasetname, maxRows, atrParams, 
          preview_transparms, return_transparms);
        // Every binding path in this class sets this same fixed address and default version before
        // calling FillUp.
        bcDataModule.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
        bcDataModule.FillUp();
        preview_log[0] = writeLog.toString();
        
        return bcDataModule;
    }
    
	public OZDataModule getDataModule() {
		return dataModule;
	}
	
    /**
     * Tests a store by initialising it with the given parameters. Any init failure reaches the
     * caller as the exception; when init succeeds the method returns true.
     */
    public boolean checkConnection(String name, OZAttributeList params) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        try {
			dataStore.init();
        } finally {
        	// The store is freed in every case, and errors from free are swallowed so they cannot
        	// replace the init outcome.
        	try {
        		dataStore.free();
        	} catch (Exception ex) {}
        }
    	return true;
    }
    
    /**
     * Serializes table metadata of a DBMS store in this order: cross-reference flag, numeric,
     * string, system and time/date function lists, vendor name, current schema, schema count, then
     * for each schema its name, table count and each table's own serialized form. A reader must
     * consume the fields in this order; getAllTableInfo writes the same layout.
     */
    public byte[] getPartialTableInfo(String name, OZAttributeList params, boolean crossReference, String[] tableTypes) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        // Only DBMS stores carry the connection, vendor name and user name used below; any other
        // store type, including a null lookup result, is rejected before anything is opened.
        if (dataStore instanceof OZDBMS == false) {
        	throw new Exception("Illegal store type");
        }
        
        OZDBMS oz_store = (OZDBMS)dataStore;
        OZDataOutputStream output = new OZDataOutputStream(new ByteArrayOutputStream());
		try {
    		oz_store.init();
            String handler = ResourceManager.getInstance().getOZDBConfigManager()
            		.getVendor(oz_store.getVendorName()).getHandlerClass();
    		IVendorHandlerEx vendorHandler;
    		// The handler class comes from the vendor configuration for this store's vendor. If it
    		// cannot be loaded, instantiated or cast to the needed interface, the general handler
    		// class named below is used instead.
    		try {
    			vendorHandler = (IVendorHandlerEx)Class.forName(handler).newInstance();
    		} catch (Exception ex) {
    			vendorHandler = (IVendorHandlerEx)Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    		}
    		// The store's user name is passed to the handler together with the cross-reference
    		// flag and table-type filter.
    		DBMetaInfo metaInfo = vendorHandler.getPartialTables(oz_store.oz_conn.getConnection(), 
    				oz_store.getUsername(), crossReference, tableTypes);
			output.writeBoolean(metaInfo.getCrossReference());
			output.writeString(metaInfo.getNumericFunctions());
			output.writeString(metaInfo.getStringFunctions());
			output.writeString(metaInfo.getSystemFunctions());
			output.writeString(metaInfo.getTimeDateFunctions());
			
			output.writeString(oz_store.getVendorName());
			
			output.writeString(metaInfo.getCurrentSchema());
			HashMap schemaMap = metaInfo.getSchemas();
			// A null schema map is written as a count of zero with no schema entries after it.
			int schemaSize = 0;
			if (schemaMap != null) {
				schemaSize = schemaMap.size();
			}
			output.writeInt(schemaSize);
			if (schemaSize > 0) {
				String eachSchema;
				Vector aryTableInfo;
				OZTableInfo tableInfo;
				int size;
				
				// Schemas are written in the map's key iteration order, so the reader must not
				// assume any sort order.
				Iterator iter = schemaMap.keySet().iterator(); 
				while (iter.hasNext()) {
					eachSchema = (String)iter.next();
					aryTableInfo = (Vector)schemaMap.get(eachSchema);
					
					size = aryTableInfo.size();
					output.writeString(eachSchema);
					output.writeInt(size);
					for (int i=0; i < aryTableInfo.size(); i++) {
						tableInfo = (OZTableInfo)aryTableInfo.elementAt(i);
						tableInfo.write(output);
					}	
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The store is freed whether serialization succeeds or fails, and before any bytes are
			// returned.
			if (null != oz_store) oz_store.free();
        }
	    // The cast relies on getOriginalOutputStream returning the ByteArrayOutputStream passed to
	    // the constructor above.
	    return ((ByteArrayOutputStream)output.getOriginalOutputStream()).toByteArray();
    }
  
    /**
     * Serializes the procedures matching schemaPattern as a count followed by each procedure's own
     * serialized form; a null map is written as a lone zero count. The procedure-name pattern is
     * passed as null here, unlike in getProcedureInfoEx.
     */
    public byte[] getProcedureInfo(String name, OZAttributeList params, String schemaPattern) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        if (dataStore instanceof OZDBMS == false) {
        	throw new Exception("Illegal store type");
        }
        
        OZDBMS oz_store = (OZDBMS)dataStore;
        OZDataOutputStream output = new OZDataOutputStream(new ByteArrayOutputStream());
		try {
    		oz_store.init();
            String handler = ResourceManager.getInstance().getOZDBConfigManager()
            		.getVendor(oz_store.getVendorName()).getHandlerClass();
    		IResolveProcedure vendorHandler;
    		try {
    			vendorHandler = (IResolveProcedure)Class.forName(handler).newInstance();
    		} catch (Exception ex) {
    			vendorHandler = (IResolveProcedure)Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    		}
    		DBMetaInfo metaInfo = vendorHandler.getProcedures(oz_store.oz_conn.getConnection(), 
    				oz_store.getVendorName(), null, schemaPattern, null);
    		HashMap infoMap = metaInfo.getProcedureInfos();
    		if (infoMap != null) {
    			output.writeInt(infoMap.size());
    			OZProcedureInfo pInfo;
    			String eachProc;
    			Iterator iter = infoMap.keySet().iterator(); 
				while (iter.hasNext()) {
					eachProc = (String)iter.next();
					pInfo = (OZProcedureInfo)infoMap.get(eachProc);
					pInfo.write(output);
				}	
    		} else {
    			output.writeInt(0);
    		}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != oz_store) oz_store.free();
        }
	    return ((ByteArrayOutputStream)output.getOriginalOutputStream()).toByteArray();
    }

    /**
     * Writes the same count-then-entries layout as getProcedureInfo, but the lookup is also
     * narrowed by procPattern.
     */
    public byte[] getProcedureInfoEx(String name, OZAttributeList params, String schemaPattern, String procPattern) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        if (dataStore instanceof OZDBMS == false) {
        	throw new Exception("Illegal store type");
        }
        
        OZDBMS oz_store = (OZDBMS)dataStore;
        OZDataOutputStream output = new OZDataOutputStream(new ByteArrayOutputStream());
		try {
    		oz_store.init();
            String handler = ResourceManager.getInstance().getOZDBConfigManager()
            		.getVendor(oz_store.getVendorName()).getHandlerClass();
    		IResolveProcedure vendorHandler;
    		try {
    			vendorHandler = (IResolveProcedure)Class.forName(handler).newInstance();
    		} catch (Exception ex) {
    			vendorHandler = (IResolveProcedure)Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    		}
    		DBMetaInfo metaInfo = vendorHandler.getProcedures(oz_store.oz_conn.getConnection(), 
    				oz_store.getVendorName(), null, schemaPattern, procPattern);
    		HashMap infoMap = metaInfo.getProcedureInfos();
    		if (infoMap != null) {
    			output.writeInt(infoMap.size());
    			OZProcedureInfo pInfo;
    			String eachProc;
    			Iterator iter = infoMap.keySet().iterator(); 
				while (iter.hasNext()) {
					eachProc = (String)iter.next();
					pInfo = (OZProcedureInfo)infoMap.get(eachProc);
					pInfo.write(output);
				}	
    		} else {
    			output.writeInt(0);
    		}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != oz_store) oz_store.free();
        }
	    return ((ByteArrayOutputStream)output.getOriginalOutputStream()).toByteArray();
    }

    /**
     * Writes the same layout again, but the result comes from the handler's getProcedureInfo,
     * which also receives the caller's parameter list.
     */
    public byte[] getProcedureOutput(String name, OZAttributeList params, String schemaPattern, String procPattern) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        if (dataStore instanceof OZDBMS == false) {
        	throw new Exception("Illegal store type");
        }
        
        OZDBMS oz_store = (OZDBMS)dataStore;
        OZDataOutputStream output = new OZDataOutputStream(new ByteArrayOutputStream());
		try {
    		oz_store.init();
            String handler = ResourceManager.getInstance().getOZDBConfigManager()
            		.getVendor(oz_store.getVendorName()).getHandlerClass();
    		IResolveProcedure vendorHandler;
    		try {
    			vendorHandler = (IResolveProcedure)Class.forName(handler).newInstance();
    		} catch (Exception ex) {
    			vendorHandler = (IResolveProcedure)Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    		}
    		DBMetaInfo metaInfo = vendorHandler.getProcedureInfo(oz_store.oz_conn.getConnection(), 
    				oz_store.getVendorName(), null, schemaPattern, procPattern, params);
    		HashMap infoMap = metaInfo.getProcedureInfos();
    		if (infoMap != null) {
    			output.writeInt(infoMap.size());
    			OZProcedureInfo pInfo;
    			String eachProc;
    			Iterator iter = infoMap.keySet().iterator(); 
				while (iter.hasNext()) {
					eachProc = (String)iter.next();
					pInfo = (OZProcedureInfo)infoMap.get(eachProc);
					pInfo.write(output);
				}	
    		} else {
    			output.writeInt(0);
    		}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != oz_store) oz_store.free();
        }
	    return ((ByteArrayOutputStream)output.getOriginalOutputStream()).toByteArray();
    }

    /**
     * Writes the same count-then-entries layout, but each entry goes through damoWrite instead of
     * write, so the reader must expect that entry format.
     */
    public byte[] getDamoFunctions(String name, OZAttributeList params, String schemaPattern, String procPattern) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        if (dataStore instanceof OZDBMS == false) {
        	throw new Exception("Illegal store type");
        }
        
        OZDBMS oz_store = (OZDBMS)dataStore;
        OZDataOutputStream output = new OZDataOutputStream(new ByteArrayOutputStream());
		try {
    		oz_store.init();
            String handler = ResourceManager.getInstance().getOZDBConfigManager()
            		.getVendor(oz_store.getVendorName()).getHandlerClass();
    		IResolveProcedure vendorHandler;
    		try {
    			vendorHandler = (IResolveProcedure)Class.forName(handler).newInstance();
    		} catch (Exception ex) {
    			vendorHandler = (IResolveProcedure)Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    		}
    		DBMetaInfo metaInfo = vendorHandler.getDamoFunctions(oz_store.oz_conn.getConnection(), 
    				oz_store.getVendorName(), null, schemaPattern, procPattern);
    		HashMap infoMap = metaInfo.getProcedureInfos();
    		if (infoMap != null) {
    			output.writeInt(infoMap.size());
    			OZProcedureInfo pInfo;
    			String eachProc;
    			Iterator iter = infoMap.keySet().iterator(); 
				while (iter.hasNext()) {
					eachProc = (String)iter.next();
					pInfo = (OZProcedureInfo)infoMap.get(eachProc);
					pInfo.damoWrite(output);
				}	
    		} else {
    			output.writeInt(0);
    		}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != oz_store) oz_store.free();
        }
	    return ((ByteArrayOutputStream)output.getOriginalOutputStream()).toByteArray();
    }
    
    /**
     * Writes the same byte layout as getPartialTableInfo, but asks the handler for all tables of
     * the store's user with no cross-reference choice or table-type filter.
     */
    public byte[] getAllTableInfo(String name, OZAttributeList params) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        if (dataStore instanceof OZDBMS == false) {
        	throw new Exception("Illegal store type");
        }
        
        OZDBMS oz_store = (OZDBMS)dataStore;
        OZDataOutputStream output = new OZDataOutputStream(new ByteArrayOutputStream());
		try {
    		oz_store.init();
            String handler = ResourceManager.getInstance().getOZDBConfigManager()
            		.getVendor(oz_store.getVendorName()).getHandlerClass();
    		// Only the base handler interface is needed here, so a handler that lacks the extended
    		// interface can still serve this call.
    		IVendorHandler vendorHandler;
    		try {
    			vendorHandler = (IVendorHandler)Class.forName(handler).newInstance();
    		} catch (Exception ex) {
    			vendorHandler = (IVendorHandler)Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    		}
    		DBMetaInfo metaInfo = vendorHandler.getAllTables(oz_store.oz_conn.getConnection(), oz_store.getUsername());
			output.writeBoolean(metaInfo.getCrossReference());
			output.writeString(metaInfo.getNumericFunctions());
			output.writeString(metaInfo.getStringFunctions());
			output.writeString(metaInfo.getSystemFunctions());
			output.writeString(metaInfo.getTimeDateFunctions());
			
			output.writeString(oz_store.getVendorName());
			
			output.writeString(metaInfo.getCurrentSchema());
			HashMap schemaMap = metaInfo.getSchemas();
			int schemaSize = 0;
			if (schemaMap != null) {
				schemaSize = schemaMap.size();
			}
			output.writeInt(schemaSize);
			if (schemaSize > 0) {
				String eachSchema;
				Vector aryTableInfo;
				OZTableInfo tableInfo;
				int size;
				
				Iterator iter = schemaMap.keySet().iterator(); 
				while (iter.hasNext()) {
					eachSchema = (String)iter.next();
					aryTableInfo = (Vector)schemaMap.get(eachSchema);
					
					size = aryTableInfo.size();
					output.writeString(eachSchema);
					output.writeInt(size);
					for (int i=0; i < aryTableInfo.size(); i++) {
						tableInfo = (OZTableInfo)aryTableInfo.elementAt(i);
						tableInfo.write(output);
					}	
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != oz_store) oz_store.free();
        }
	    return ((ByteArrayOutputStream)output.getOriginalOutputStream()).toByteArray();
    }
    
    /**
     * Fills the caller's tableInfo in place with column names and JDBC types, adds cross
     * references when options[0] is true, then marks it valid. Nothing is returned; options must
     * hold at least one element, and the store is freed in finally on every path.
     */
    public void getTableInfo(String name, OZAttributeList params, boolean[] options,
    		String schema, OZTableInfo tableInfo) throws Exception {
        dataModule.setParameters(params);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        OZDataStore dataStore = dataModule.getDataStore(name);
        if (dataStore instanceof OZDBMS == false) {
        	throw new Exception("Illegal store type");
        }

        OZDBMS oz_store = (OZDBMS)dataStore;
		try {
    		oz_store.init();
            Connection conn = oz_store.getDBConnection();
            
            String tableName;
            ResultSet rs = null;
            DatabaseMetaData md = null;
            tableName = tableInfo.getName();

            boolean processed = false;

            // MSSQL tables of type 64 are read by selecting their first row
            if (oz_store.getVendorName().toUpperCase().startsWith("MSSQL")) {
            	processed = (tableInfo.getTableType() == 64);
            	if (processed) {
					readColumnsFromTopRow(conn, tableInfo, oz_store.getEncodeSet(), oz_store.getDecodeSet());
            	}
            }
            
            if (! processed) {
            	// Returning here still runs the finally block, so the store is freed while
            	// tableInfo is left without its valid flag.
            	if (conn == null) return;
            	md = conn.getMetaData();
            	// If the schema-qualified column lookup throws SQLException, it is retried with a
            	// null schema, which matches the table name in any schema.
            	try {
            		rs = md.getColumns(null, schema, tableName, null);
            	} catch (SQLException ex) {
            		rs = md.getColumns(null, null, tableName, null);
            	}
            
            	while (rs.next()) {
            		// Column names are converted from the store's encode set to its decode set
            		// before they are stored.
            		String colName = StringUtil.convertEncoding(rs.getString("COLUMN_NAME"), oz_store.getEncodeSet(), oz_store.getDecodeSet());
            		tableInfo.addColName(colName);
            		tableInfo.addColType(rs.getShort("DATA_TYPE"));
            	}
            	if (rs != null) {
            		rs.close();
            		rs = null;
            	}
            }

            // On the type-64 path md is still null, so it is fetched here. A cross-reference
            // SQLException is printed and does not stop the method.
            if (options[0] == true) {
            	// Cross references are looked up for the same schema and table used for columns;
            	// each row adds the primary-key column and the referencing table and column.
            	if (md == null) md = conn.getMetaData();
            	try {
            		rs = md.getCrossReference(null, schema, tableName,
            				null, null, null);
            		CrossReference crossRef = null;
            		while (rs.next()) {
            			crossRef = new CrossReference(
            					rs.getString("PKCOLUMN_NAME"),
            					rs.getString("FKTABLE_NAME"),
            					rs.getString("FKCOLUMN_NAME"));
            			tableInfo.addCrossReference(crossRef);
            		}
            	} catch (SQLException e) {
            		e.printStackTrace();
            	}
            	
            	if (rs != null) {
            		rs.close();
            		rs = null;
            	}
                
            }
            
            // Reached only when every step above succeeded, so the valid flag tells a filled entry
            // from one left by an early return or an exception.
            tableInfo.setValid(true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != oz_store) oz_store.free();
        }
    }
    
    /**
     * Reads column labels and JDBC types from the metadata of a query that selects the first row,
     * instead of from the driver's column catalogue. Metadata columns are numbered from 1, hence
     * i+1.
     */
    private void readColumnsFromTopRow(Connection conn, OZTableInfo tableInfo, String encode_set, String decode_set) {
        // The table name is wrapped by quoteIdentifier, e.g. a]b becomes [a]]b], so a bracket
        // inside the name cannot end the identifier early.
        String query = "Select Top 1 * from " + quoteIdentifier(tableInfo.getName());
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.createStatement();
            rs = statement.executeQuery(query);
            ResultSetMetaData rsMeta = rs.getMetaData();
            for (int i=0 ; i < rsMeta.getColumnCount() ; i++) {
                String colName = StringUtil.convertEncoding(rsMeta.getColumnLabel(i+1), encode_set, decode_set);
                
                tableInfo.addColName(colName);
            	tableInfo.addColType(rsMeta.getColumnType(i+1));
            }
        }
        catch (SQLException ex) {
            // query failures leave the column list as read so far
        }
        finally {
            // Close errors are ignored so that a failure closing the result set cannot skip
            // closing the statement.
            try { if (rs != null) rs.close(); } catch (Exception e) {}
            try { if (statement != null) statement.close(); } catch (Exception e) {}
        }
        
    }

    private static String quoteIdentifier(String name) {
        // String.valueOf turns a null name into the text null rather than throwing, so a null name
        // is quoted as [null].
        return "[" + String.valueOf(name).replace("]", "]]") + "]";
    }

    /**
     * Runs the script for eventId under the component's name and returns the script's boolean
     * result, or false when the module has no script module. Script errors are only logged and
     * give false, while an OZCPException is rethrown as a bind exception with code 25001000 and
     * the component name.
     */
    private boolean fireScriptEvent(int eventId, OZComponent source) throws OZBindException {
    	boolean result = false;
    	
    	try {
            if (null != dataModule.getScriptModule()) {
            	result = dataModule.getScriptModule().executeScriptEvent(eventId, source.getName(), source);
            }
    	} catch (OZJavaScriptException ex) {
            logger.error("<" + source.getName()
            		+ "> Java Script " + Event.getEventDescription(eventId) 
            		+ " error :" + ex.getMessage());
    	} catch (OZCPException ex) {
    		throw PolicyExceptionFactory.createBindException(
    				25001000, source.getName(), ex.getMessage());
    	}
    	
    	return result;    	
    }
    
    /**
     * Opens the named data set's store and the data set itself, fires script events around each
     * step, and turns the result set metadata into one basic field per column holding its label
     * and JDBC type. Everything opened is closed and the script module released in finally,
     * whether or not reading succeeded.
     */
    public OZField[] getFieldInfo(String datasetname) throws Exception {
    	OZDataSet dataset = dataModule.getDataSet(datasetname);
        dataModule.setDBConnMgr(PoolManager.getInstance(null, null));
        // Only OZRSDataSet data sets pass; a name that matches no data set also fails this check
        // and is rejected.
        if (dataset instanceof OZRSDataSet == false) {
        	throw new Exception("Data set must be a set uses result set");
        }
        OZDataStore dataStore = dataset.getDataStore();
        Vector vecColInfo;
		ResultSet rs = null;
		try {
			// Opening events fire for the module, the store before and after init, and the data
			// set before init; the closing events after reading fire for the data set, the store,
			// then the module.
			fireScriptEvent(1002, dataModule);
			fireScriptEvent(2001, dataStore);
			dataStore.init();
			fireScriptEvent(2006, dataStore);
			
			fireScriptEvent(3001, dataset);
			dataset.init();
            if (dataset instanceof OZRSDataSet)
                rs = ((OZRSDataSet) dataset).getResultSet();
            else if (dataset instanceof OZRSDataSet2)
                rs = ((OZRSDataSet2) dataset).getResultSet(null);
			ResultSetMetaData rsMeta = rs.getMetaData();
			int cnt = rsMeta.getColumnCount();
			
			vecColInfo = new Vector(cnt);
			String columnName;
			OZField colInfo;
			// JDBC metadata columns are numbered from 1, so the loop runs from 1 to cnt inclusive.
			for (int i = 1; i <= cnt; i++) {
				columnName = null;
                
				// A driver method missing from an older driver raises AbstractMethodError; that
				// column is then left out of the result instead of failing the whole call.
				try {
					colInfo = new OZBasicDataField();
					colInfo.setName(rsMeta.getColumnLabel(i));
					colInfo.setType(rsMeta.getColumnType(i));
					vecColInfo.add(colInfo);
				} catch (AbstractMethodError ex) {
					/* ignore */
				} finally {
					if (null == columnName) {
						columnName = rsMeta.getColumnName(i);
					}
				}
				// A column with an empty name aborts the call with SQLException after the finally
				// block has closed everything.
				if (StringUtil.isEmpty(columnName)) {
					throw new SQLException("Column name is empty.");
				}
			}
			
			fireScriptEvent(3002, dataset);
			fireScriptEvent(3002, dataStore);
			fireScriptEvent(1003, dataModule);
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The result set is closed before the data set and the data set before the store, so
			// each resource is released before the one it came from.
			if (null != rs) rs.close();
			dataset.close();
			dataStore.free();
			if (null != dataModule.getScriptModule()) {
				dataModule.getScriptModule().release();
			}
		}
		
        // The Vector keeps column order, so fields[0] describes the first column.
        OZField[] fields = new OZField[vecColInfo.size()];
        vecColInfo.copyInto(fields);
		
		return fields;
    }
    
    /**
     * The delegate factory is loaded by class name and a new instance serves each call, so the
     * class is needed only when these methods run; if it is absent, ClassNotFoundException reaches
     * the caller.
     */
    public List getFunctions(String dataModuleID, String sid) throws Exception {
    	Class delegateClass = Class.forName("oz.sap.jco.OZSAPDataFactory");
    	return ((ISAPDataFactory)delegateClass.newInstance()).getFunctions(dataModule, dataModuleID, sid);
    }
    
    /**
     * Results are written into the caller's paramPropInfos and tableTypeMap arrays rather than
     * returned.
     */
    public void getFunctionParameters(String sid, String functionName, OZAttributeList[] paramPropInfos, Hashtable[] tableTypeMap) 
    throws Exception {
    	Class delegateClass = Class.forName("oz.sap.jco.OZSAPDataFactory");
    	((ISAPDataFactory)delegateClass.newInstance()).getFunctionParameters(dataModule, sid, functionName, paramPropInfos, tableTypeMap);
    }

    public void getFunctionParametersEx(String sid, String functionName, OZAttributeList[] paramPropInfos, Hashtable[] tableTypeMap) 
    throws Exception {
    	// The new instance is cast to the concrete SAPDataFactory class, so the loaded class must
    	// extend it for the Ex variant to run.
    	Class delegateClass = Class.forName("oz.sap.jco.OZSAPDataFactory");
    	((SAPDataFactory)delegateClass.newInstance()).getFunctionParametersEx(dataModule, sid, functionName, paramPropInfos, tableTypeMap);
    }

    public OZAttributeList getTableParameters(String sid, String functionName, String tableParamName) 
    throws Exception {
    	Class delegateClass = Class.forName("oz.sap.jco.OZSAPDataFactory");
    	return ((ISAPDataFactory)delegateClass.newInstance()).getTableParameters(dataModule, sid, functionName, tableParamName);
    }
    
    /**
     * Sets the parameters, prepares the design-time environment of a DTD/XSD store and returns its
     * node entries; any other store type is rejected. No connection manager is set on this path.
     */
    public oz.dm.meta.xmldtd.NodeEntry getNodeEntries(String storeId, OZAttributeList parameters) throws Exception {
        dataModule.setParameters(parameters);
        OZDataStore store = dataModule.getDataStore(storeId);
        if (store instanceof OZDTDStore == false) {
            throw new Exception("Illegal data store. It's not a DTD/XSD store");
        }
        OZDTDStore dtdStore = (OZDTDStore)store;
        dtdStore.initDesignTimeEnvironment();
        return dtdStore.getNodeEntries();
    }
    
    /**
     * Binds the whole module with the given parameters, passing null as the connection manager,
     * unlike getDataModule(params), which passes the pool manager.
     */
    public IDataModule getXmlPreview(OZAttributeList params) throws OZBindException {
        IDataModule bcdm = dataModule.getBCDataModule(null, params.toHashtable());
        bcdm.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
        bcdm.FillUp();
        return bcdm;
    }
    
    public IDataModule getDataModule(OZAttributeList params) throws OZBindException {
        IDataModule bcdm = dataModule.getBCDataModule(PoolManager.getInstance(null, null), params.toHashtable());
        bcdm.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
        bcdm.FillUp();
        return bcdm;
    }

    
	/**
	 * Lists the classes in a jar that implement the SAP delegate (type 1) or the RDB delegate
	 * (type 2). Any other type throws.
	 */
	public String[] analyzeLibrary(int type, String absoluteLibName) throws Exception {
    	Class delegateClass = null;
    	switch (type) {
    		case 1: //SAP
    			delegateClass = ISAPDelegate.class;
    			break;
    		case 2: //RDB
    			delegateClass = IRDBDelegate.class;
    			break;
    		default:
    			throw new Exception("Requested service is not supported in this version");
    	}
		// The jar is opened twice: as a class-loader URL so its classes can be loaded, and as a
		// stream so its entries can be listed.
		FileInputStream fis = new FileInputStream(absoluteLibName);
		URL[] urlArray = new URL[1];
		urlArray[0] = new File(absoluteLibName).toURL();
		ClassLoader loader = new URLClassLoader(urlArray);
		JarInputStream jis = new JarInputStream(fis);
		ZipEntry jarEntry = null;
		String jarEntryName, className;

		Vector syncObjectList = new Vector();
		
		try {
			// A class that cannot be loaded stops the scan with an exception, and the finally
			// block still closes the jar stream.
			while (null != (jarEntry = jis.getNextJarEntry())) {
				if (jarEntry.isDirectory()) continue;
				jarEntryName = jarEntry.getName();
				if (jarEntryName.endsWith(".class")) {
					// Entry paths become binary class names, e.g. a/b/C.class becomes a.b.C, and a
					// nested class keeps its $ form.
					className = jarEntryName.substring(0, jarEntryName.length() - ".class".length()).replace('/', '.');
					Class clazz = loader.loadClass(className);
					// isAssignableFrom also matches the interface itself and abstract
					// implementations when they are packed in the jar.
					if (delegateClass.isAssignableFrom(clazz)) {
						syncObjectList.add(className);
					}
				}
			}
		} finally {
			// Closing the JarInputStream also closes the FileInputStream it wraps.
			jis.close();
		}

		String[] delegateObjs = new String[syncObjectList.size()];
		syncObjectList.copyInto(delegateObjs);
		return delegateObjs;
	}
    
    /**
     * Runs the group's host data set once and records the fields of each result it yields under
     * keys groupName_1, groupName_2 and so on, in the order read. A procedure host adds its
     * returned result sets, or a procedure result set, then its cursor parameters, then, unless a
     * procedure result set was read, its plain output parameters as one combined result. A query
     * host adds each statement result in turn.
     */
    public OZMap getMultiDataSetMeta(String multiDataSetName, OZAttributeList parameters) throws Exception {
    	OZMap o_result_map = new OZMap();
    	// multi data set from policy configuration
    	OZMultiDataSetGroup o_multi_dataset_group = dataModule.getMultiDataSetGroup(multiDataSetName);
    	// A missing group is logged and rejected before any script event fires or the parameters
    	// change.
    	if (null == o_multi_dataset_group) {
    		String errMsg = "Cannot find multi data set group of " + multiDataSetName;
    		logger.error(errMsg);
     		throw new Exception(errMsg);
    	}

    	fireScriptEvent(1002, dataModule);
    	
    	dataModule.setParameters(parameters);

		if (o_multi_dataset_group.getHostDataSet() instanceof OZProcedureDataSet) {
			OZProcedureDataSet o_master_dataset = (OZProcedureDataSet)o_multi_dataset_group.getHostDataSet();
			ResultSet rs = null;
			int resultArrayIndex = 1;
			try {
				fireScriptEvent(2001, o_master_dataset.getDataStore());
				o_master_dataset.getDataStore().init();
				fireScriptEvent(2006, o_master_dataset.getDataStore());
				fireScriptEvent(3001, o_master_dataset);
				o_master_dataset.init();

				// When the fetch script event returns true, the script's result set replaces the
				// database one. A script failure is logged and rethrown as a bind exception unless
				// the module ignores script errors, in which case the database result set below is
				// used.
				if (fireScriptEvent(3003, o_master_dataset)) {
					try {
						OZJSResultSet jsResult = ((OZJSResultSet) dataModule.getScriptModule().getEventResult());
						rs = new OZResultSet(jsResult.getResultSet());
					}
					catch (Throwable e) {
						logger.error("<" + o_master_dataset.getName()
						        + "> Java Script Data Set JSResultSet error :"
						        + e.getMessage());
		   
						if (!dataModule.isIgnoreJavaScriptError()) {
							throw PolicyExceptionFactory.createBindException(25001000, o_master_dataset.getName(), e.getMessage());
						}
					}
				}
				if (null == rs) {
	      			rs = o_master_dataset.getResultSet();
				}
				
				// For return-value procedures each statement result is recorded in turn; rs is
				// reset to null so the next pass fetches the current result, and the loop ends
				// when getMoreResults reports that no further result set follows.
				if (o_master_dataset.isReturnValue()) {
					do {
						try {
				      		if (null == rs) {
				      			rs = o_master_dataset.stmt.getResultSet();
				      		}
		      				o_master_dataset.makeDataFieldsFromResultSet(rs);
		      				// The post-increment keeps keys one-based: the first result is stored
		      				// under groupName_1 and leaves the index at 2.
		      				o_result_map.put(o_multi_dataset_group.getName() + "_" + resultArrayIndex++, o_master_dataset.getDataFields());
						} finally {
							rs.close();
							rs = null;
						}
					} while (o_master_dataset.stmt.getMoreResults());
				}
				
				String cursorParam = null;
				int sRegisterIndex = 0;
				int paramCount = o_master_dataset.getParamters().size();
				boolean aryResultSetsLoaded = false;
				
				// A non-return-value procedure whose result is an OZProcedureResultSet is recorded
				// once and marks the output parameters as loaded, which skips the output-parameter
				// block below.
				if (!o_master_dataset.isReturnValue() && rs instanceof OZProcedureResultSet) {
					try {
						o_master_dataset.makeDataFieldsFromResultSet(rs);
	      				o_result_map.put(o_multi_dataset_group.getName() + "_" + resultArrayIndex++, o_master_dataset.getDataFields());
					} finally {
						if (null != rs) rs.close();
						rs = null;
					}
					aryResultSetsLoaded = true;
				}
					
				// Each selected, registered parameter whose type name contains CURSOR, in any
				// case, adds one result. For the target parameter, rs is not fetched again and
				// whatever result set it currently holds is used.
				for (int j = 0; j < paramCount; j ++) {
					OZProcedureParameter o_param = (OZProcedureParameter) o_master_dataset.getParamters().get(j);
					if (o_param.isSelected() && o_param.getRegisterIndex() != -1
								&& o_param.getDataTypeName().toUpperCase().indexOf("CURSOR") >= 0) {
						cursorParam = o_param.getName();
						sRegisterIndex = o_param.getRegisterIndex();
						
						try {
							if (! cursorParam.equalsIgnoreCase(o_master_dataset.getTargetParameter())) {
					   			rs = (ResultSet) ((CallableStatement) o_master_dataset.stmt).getObject(sRegisterIndex);
							}
			   				o_master_dataset.makeDataFieldsFromResultSet(rs);
		      				o_result_map.put(o_multi_dataset_group.getName() + "_" + resultArrayIndex++, o_master_dataset.getDataFields());
						} finally {
							if (null != rs) rs.close();
							rs = null;
						}
					}
				}
				
				if (! aryResultSetsLoaded) {
					// The remaining selected, registered, non-cursor output parameters are read by
					// name and gathered, with their names and type names, into one combined result
					// set; nothing is added when none qualify.
					HashMap valueMap = new HashMap();
					Vector nameVec = new Vector();
					Vector typeVec = new Vector();
					for (int j=0; j < paramCount; j ++) {
						OZProcedureParameter o_param = (OZProcedureParameter) o_master_dataset.getParamters().get(j);
						if (o_param.getRegisterIndex() == -1 || o_param.getDataTypeName().toUpperCase().indexOf("CURSOR") != -1 
								|| ! o_param.isSelected()) {
							continue;
						}
						readOutputParameter(o_master_dataset.stmt, valueMap, o_param.getName(), o_param.getDataType(), 
								o_param.getRegisterIndex());
						nameVec.add(o_param.getName());
						typeVec.add(ResultSetMetaSkeleton.typeName(o_param.getDataType()));
					}
					
					if (valueMap.size() > 0 && nameVec.size() > 0 && typeVec.size() > 0) {
						rs = new OZProcedureResultSet(valueMap, nameVec, typeVec);
						try {
		      				o_master_dataset.makeDataFieldsFromResultSet(rs);
		      				o_result_map.put(o_multi_dataset_group.getName() + "_" + resultArrayIndex++, o_master_dataset.getDataFields());
						} finally {
							if (null != rs) rs.close();
							rs = null;
						}
					}
				}
			} catch (SQLException ex) {
				// SQL errors are logged and rethrown unchanged; any other exception propagates
				// without this log entry.
				logger.error("Error getting multiple result sets", ex);
				throw ex;
			} finally {
		      	// An SQLException from any closing step is ignored and skips the steps after it in
		      	// this block.
		      	try {
		      		if (null != rs) { rs.close(); rs = null; }
		      		fireScriptEvent(3007, o_master_dataset);
		      		fireScriptEvent(3002, o_master_dataset);
		      		fireScriptEvent(2002, o_master_dataset.getDataStore());
		      		o_multi_dataset_group.getHostDataSet().getDataStore().free();
		      		fireScriptEvent(1003, dataModule);
		      	} catch (SQLException sql_ex) {
		      		/* ignore */
		      	}
			}
		} else {
			// Any host that is not a procedure data set is cast to OZRDBMultiDataSet, so a host of
			// another type fails here with ClassCastException.
			OZRDBMultiDataSet o_master_dataset = (OZRDBMultiDataSet)o_multi_dataset_group.getHostDataSet();
			
			ResultSet rs = null;
			int resultArrayIndex = 1; 
		  	try {
				fireScriptEvent(2001, o_master_dataset.getDataStore());
				o_master_dataset.getDataStore().init();
				fireScriptEvent(2006, o_master_dataset.getDataStore());
				fireScriptEvent(3001, o_master_dataset);
				o_master_dataset.init();
				
				if (fireScriptEvent(3003, o_master_dataset)) {
					try {
						OZJSResultSet jsResult = ((OZJSResultSet) dataModule.getScriptModule().getEventResult());
						rs = new OZResultSet(jsResult.getResultSet());
					}
					catch (Throwable e) {
						logger.error("<" + o_master_dataset.getName()
						        + "> Java Script Data Set JSResultSet error :"
						        + e.getMessage());
		   
						if (!dataModule.isIgnoreJavaScriptError()) {
							throw PolicyExceptionFactory.createBindException(25001000, o_master_dataset.getName(), e.getMessage());
						}
					}
				}
				if (null == rs) {
	      			rs = o_master_dataset.getResultSet();
				}
				
				// Each statement result is recorded under the next groupName_n key until
				// getMoreResults reports no further result set.
				do {
					try {
			      		if (null == rs) {
			      			rs = o_master_dataset.stmt.getResultSet();
			      		}
		      				o_master_dataset.makeDataFieldsFromResultSet(rs);
		      				o_result_map.put(o_multi_dataset_group.getName() + "_" + resultArrayIndex++, o_master_dataset.getDataFields());
					} finally {
						rs.close();
						rs = null;
					}
				} while (o_master_dataset.stmt.getMoreResults());
			} catch (SQLException ex) {
				logger.error("Error getting multiple result sets", ex);
				throw ex;
			} finally {
		      	try {
		      		if (null != rs) { rs.close(); rs = null; }
		      		fireScriptEvent(3007, o_master_dataset);
		      		fireScriptEvent(3002, o_master_dataset);
		      		fireScriptEvent(2002, o_master_dataset.getDataStore());
		      		o_multi_dataset_group.getHostDataSet().getDataStore().free();
		      		fireScriptEvent(1003, dataModule);
		      	} catch (SQLException sql_ex) {
		      		/* ignore */
		      	}
			}
		}
        return o_result_map;
    }
    
    /**
     * Reads one registered output parameter with the getter matching its JDBC type and stores it
     * in valueMap under paramName, with a null flag. wasNull is checked after each getter because
     * primitive getters return 0 or false for SQL NULL. A later parameter with the same name
     * replaces the earlier entry, and the statement must be a CallableStatement.
     */
    private void readOutputParameter(Statement callableStatement, HashMap valueMap, String paramName, int dataType, int paramIndex) {
    	OZProcedureData data = null;
    	try {
    		data = new OZProcedureData();
    		data.setName(paramName);
    		data.setType(dataType);
    		
	    	switch (dataType) {
	    		case Types.BIT:
	    		{
	    			boolean value = ((CallableStatement)callableStatement).getBoolean(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(new Boolean(value));
	    				data.setNull(false);
	    			}
	    		}
	    		break;

	    		case Types.CHAR:
	    		case Types.VARCHAR:
	    		case Types.LONGVARCHAR:
	    		// NUMERIC and DECIMAL are read as strings, which keeps their exact digits instead
	    		// of converting them to a binary floating value.
	    		case Types.NUMERIC:
	    		case Types.DECIMAL:
	    		{
	    			String value = ((CallableStatement)callableStatement).getString(paramIndex);
	    			if (null == value || ((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(value);
	    				data.setNull(false);
	    			}
	    		}
	    		break;
	    		
	    		case Types.CLOB:
	    		{
	    			Clob value = ((CallableStatement)callableStatement).getClob(paramIndex);
	    			if (null == value || ((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(value);
	    				data.setNull(false);
	    			}
	    		}
	    		break;
	    		
	    		case Types.BLOB:
	    		{
	    			Blob value = ((CallableStatement)callableStatement).getBlob(paramIndex);
	    			if (null == value || ((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
				    	data.setData(value);
	    				data.setNull(false);
	    			}
	    		}
	    		break;
	    		
	    		case Types.BINARY:
	    		case Types.VARBINARY:
	    		case Types.LONGVARBINARY:
	    		{
	    			byte[] value = ((CallableStatement)callableStatement).getBytes(paramIndex);
	    			if (null == value || ((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
				    	data.setData(value);
	    				data.setNull(false);
	    			}
	    		}
	    		break;

	    		case Types.INTEGER:
	    		case Types.SMALLINT:
	    		case Types.TINYINT:
	    		{
	    			int value = ((CallableStatement)callableStatement).getInt(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(new Integer(value));
	    				data.setNull(false);
	    			}
	    		}
	    		break;
	    		
	    		case Types.BIGINT:
	    		{
	    			long value = ((CallableStatement)callableStatement).getLong(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(new Long(value));
	    				data.setNull(false);
	    			}
	    		}
	    		break;
		
	    		// FLOAT is read as a double, the same way as DOUBLE.
	    		case Types.FLOAT: /*DOUBLE*/
	    		case Types.DOUBLE:
	    		{
	    			//@todo The precision is not handled.
		       		double value = ((CallableStatement)callableStatement).getDouble(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(new Double(value));
	    				data.setNull(false);
	    			}
	    		}
	    		break;

	    		case Types.REAL:
	    		{
	    			//@todo The precision is not handled.
		       		float value = ((CallableStatement)callableStatement).getFloat(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(new Float(value));
	    				data.setNull(false);
	    			}
	    		}
	    		break;

	    		case Types.DATE:
	    		{
		       		Date value = ((CallableStatement)callableStatement).getDate(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(value);
	    				data.setNull(false);
	    			}
	    		}
	    		break;
		
	    		case Types.TIME:
	    		{
		       		Time value = ((CallableStatement)callableStatement).getTime(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(value);
	    				data.setNull(false);
	    			}
	    		}
	    		break;
		
	    		case Types.TIMESTAMP:
	    		{
	    			Timestamp value = ((CallableStatement)callableStatement).getTimestamp(paramIndex);
	    			if (((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(value);
	    				data.setNull(false);
	    			}
	    		}
	    		break;

	    		// Any type without its own case here is read as text through getString.
	    		default:
	    		{
	    			String value = ((CallableStatement)callableStatement).getString(paramIndex);
	    			if (null == value || ((CallableStatement)callableStatement).wasNull()) {
	    				data.setNull(true);
	    			} else {
	    				data.setData(value);
	    				data.setNull(false);
	    			}
		}
	    	}
    		valueMap.put(paramName, data);
    	} catch (SQLException ex) {
    		data.setNull(true);
    		valueMap.put(paramName, data);
    	}
    }
    
    /**
     * Previews each configured data set of the group, one after another, through getPreviewData
     * and returns their bound modules keyed by data set name. All script logs are joined with
     * newlines into previewLogs[0].
     */
    public OZMap getMultiDataSetPreview(String multiDataSetName, int previewRows, OZAttributeList parameters, String[] previewLogs) throws OZBindException{
    	OZMap o_result_map = new OZMap();
    	// multi data set from policy configuration
    	OZMultiDataSetGroup o_multi_dataset_group = dataModule.getMultiDataSetGroup(multiDataSetName);
    	Iterator ir = o_multi_dataset_group.getDataSets().iterator();
    	
    	StringBuffer holder = new StringBuffer();
    	String[] previewLog = new String[1];
    	while (ir.hasNext()) {
        	// multi data set from preview
        	OZComponent previewDataSet = (OZDataSet)ir.next();
        	
        	// Before each preview, the state field of every module data set from index 1 onward is
        	// reset to 0; the first entry is left as it is.
        	for (int i=1; i < dataModule.getDataSets().size(); i++) {
        		//reset data set state
        		((OZAbstractDataSet)dataModule.getDataSets().get(i)).state = 0;
        	}
        	
         	// The trans-parameter flag is true only for the last data set, e.g. with three data
         	// sets only the third call passes true; a fresh one-element array is passed each time.
         	IDataModule bcDataModule = getPreviewData(previewDataSet.getName(), previewRows, parameters, new Object[1], (ir.hasNext() ? false : true), previewLog);

        	// setEventInit is called after each preview and before the next data set is bound.
        	if (null != dataModule.getScriptModule()) {
        		dataModule.getScriptModule().setEventInit();
        	}

			o_result_map.put(previewDataSet.getName(), bcDataModule);
			// previewLog[0] is overwritten by each getPreviewData call, so its text is appended
			// right away.
			holder.append(previewLog[0]);
			holder.append("\n");
        }
		
		previewLogs[0] = holder.toString();
        return o_result_map;
    }
    
	/**
	 * Shorthand for the full overload with direct preview turned off.
	 */
	public OZMap getMultiDataSetMetaPreview(String groupName, int maxRows, OZAttributeList aryParams, String[] logMsgs) throws OZBindException {
		return getMultiDataSetMetaPreview(groupName, maxRows, aryParams, false, logMsgs);
	}
    /**
     * Like getMultiDataSetMeta, but each result is also bound into its own data module. Results
     * match the group's configured data sets by zero-based position, and a position without one
     * gets a data set created from the result. Returns a map whose META entry maps data set names
     * to fields and whose DATA entry maps them to bound modules; with isDirectPreview, data sets
     * are renamed after the parameter or procedure that produced them.
     */
    public OZMap getMultiDataSetMetaPreview(String multiDataSetName, int previewRows, OZAttributeList parameters, boolean isDirectPreview, String[] previewLogs) 
    throws OZBindException {
    	OZMap o_result_map = new OZMap();
    	OZMap dataMap = new OZMap();
    	// multi data set from policy configuration
    	OZMultiDataSetGroup o_multi_dataset_group = dataModule.getMultiDataSetGroup(multiDataSetName);
    	if (null == o_multi_dataset_group) {
    		String errMsg = "Cannot find multi data set group of " + multiDataSetName;
    		logger.error(errMsg);
     		// Unlike getMultiDataSetMeta, a missing group raises a bind exception carrying the
     		// group name.
     		throw PolicyExceptionFactory.createBindException(25001000, multiDataSetName, errMsg);
    	}
    	
    	
    	// The fetch unit matches the one used by getPreviewData and getDamoMetaInfo.
    	dataModule.setFetchUnit(383);
    	
 	   	StringWriter writeLog = new StringWriter();
 	   	if (dataModule.getScriptModule() != null) {
 	   		dataModule.getScriptModule().setLogWriter(new PrintWriter(writeLog));
 	   	}
 	   	fireScriptEvent(1002, dataModule);
    	dataModule.setParameters(parameters);
    	
    	List dataSets = o_multi_dataset_group.getDataSets();
    	Object[] transParams = new Object[1];
		// Procedure hosts can yield return-value results, a procedure result set, cursor
		// parameters and output parameters; any other host is read as a statement with several
		// results.
		if (o_multi_dataset_group.getHostDataSet() instanceof OZProcedureDataSet) {
			OZProcedureDataSet o_master_dataset = (OZProcedureDataSet)o_multi_dataset_group.getHostDataSet();
			ResultSet rs = null;
			int resultArrayIndex = 0; 
			
			try {
				fireScriptEvent(2001, o_master_dataset.getDataStore());
				o_master_dataset.getDataStore().init();
				fireScriptEvent(2006, o_master_dataset.getDataStore());
				
				// The before-open event fires for every configured data set of the group, not only
				// the host, and the matching closing event fires for each in finally.
				for(int i=0;i<dataSets.size();i++) {
   					fireScriptEvent(3001, (OZDataSet) dataSets.get(i));
   				}
				
				o_master_dataset.init();
				if (null == rs) {
	      			rs = o_master_dataset.getResultSet();
				}
				
				if (o_master_dataset.isReturnValue()) {
					ArrayList arParam = null;
					OZProcedureParameter o_param;
					OZProcedureParameter returnParam = null;
					
					// In direct preview, the first selected parameter with direction 4 supplies
					// the name for the return-value results; if none matches, the data set names
					// are left unchanged.
					if (isDirectPreview) {
						arParam = o_master_dataset.getParamters();
						for (int j = 0; j < arParam.size(); j++) {
							o_param = (OZProcedureParameter)arParam.get(j);
							if (o_param.isSelected() && o_param.getDirection() == 4) {
								returnParam = (OZProcedureParameter)arParam.get(j);
								break;
							}
						}
					}
					
					do {
						try {
				      		if (null == rs) {
				      			rs = o_master_dataset.stmt.getResultSet();
				      		}
							// A missing result set ends the loop early instead of binding an empty
							// result.
							if (null == rs) break;
							
		      				o_master_dataset.makeDataFieldsFromResultSet(rs);
							IDataModule sdm; // this simple data module contain dataset's fields
							OZDataSet ds;
							// resultArrayIndex picks the configured data set; past the end of the
							// list or at a null entry one is created, e.g. with two configured
							// sets the third result, at index 2, gets a created set named
							// groupName_3.
							if (resultArrayIndex < o_multi_dataset_group.getDataSets().size() 
								&& o_multi_dataset_group.getDataSets().get(resultArrayIndex) != null) 
							{
								ds = (OZDataSet)o_multi_dataset_group.getDataSets().get(resultArrayIndex);
							} else {
								ds = createMultiDataSet(o_multi_dataset_group, resultArrayIndex, "PROCEDURE", previewRows, rs);
							}
							
							// Direct preview names the data set after the first selected parameter
							// with direction 4. If no such parameter exists, the data set keeps
							// its name.
							if (isDirectPreview && returnParam != null) {
								((OZAbstractComponent)ds).name = reserveUniqueDataSetName(returnParam.name, returnParam.name, 1);
							}
							
							transParams[0] = rs;
							o_master_dataset.makeDataFieldsFromResultSet((ResultSet) transParams[0]);
							// Fields are rebuilt from the same result set before binding, so the
							// host's fields match the result being bound.
							sdm = bindDataSet(ds, transParams);
							
							dataMap.put(ds.getName(), sdm);
		      				o_result_map.put(ds.getName(), o_master_dataset.getDataFields());
		      				resultArrayIndex ++;
						} finally {
							if (null != rs) { rs.close(); rs = null; }
						}
					} while (o_master_dataset.stmt.getMoreResults());
				}
				
				String cursorParam = null;
				int sRegisterIndex = 0;
				int paramCount = o_master_dataset.getParamters().size();
				boolean aryResultSetsLoaded = false;
				
				if (!o_master_dataset.isReturnValue() && rs instanceof OZProcedureResultSet) {
					try {
						IDataModule sdm; // this simple data module contain dataset's fields
						OZDataSet ds;
						
						if (resultArrayIndex < o_multi_dataset_group.getDataSets().size()
								&& o_multi_dataset_group.getDataSets().get(resultArrayIndex) != null) 
						{
							ds = (OZDataSet)o_multi_dataset_group.getDataSets().get(resultArrayIndex);
						} else {
							ds = createMultiDataSet(o_multi_dataset_group, resultArrayIndex, "PROCEDURE", previewRows, rs);
						}
						
						// In direct preview, the result is named after the procedure name with
						// everything up to the first dot removed, e.g. SCHEMA.PROC gives PROC; a
						// name without a dot is kept whole because indexOf returns -1.
						if (isDirectPreview) {
							((OZAbstractComponent)ds).name = reserveUniqueDataSetName(o_master_dataset.getProcedureName()
									.substring(o_master_dataset.getProcedureName().indexOf(".") + 1), 
									o_master_dataset.getProcedureName()
									.substring(o_master_dataset.getProcedureName().indexOf(".") + 1), 1);
						}
						
						transParams[0] = rs;
						sdm = bindDataSet(ds, transParams);
						
						dataMap.put(ds.getName(), sdm);
						o_master_dataset.makeDataFieldsFromResultSet((ResultSet) transParams[0]);
						o_result_map.put(ds.getName(), o_master_dataset.getDataFields());
	      				resultArrayIndex ++;
					} finally {
						if (null != rs) { rs.close(); rs = null; }
					}
					aryResultSetsLoaded = true;
				}
					
				// Cursor parameters are handled as in getMultiDataSetMeta, but each cursor result
				// also takes the next positional data set and is bound.
				for (int j = 0; j < paramCount; j ++) {
					OZProcedureParameter o_param = (OZProcedureParameter) o_master_dataset.getParamters().get(j);
					if (o_param.isSelected() && o_param.getRegisterIndex() != -1
								&& o_param.getDataTypeName().toUpperCase().indexOf("CURSOR") >= 0) {
						cursorParam = o_param.getName();
						sRegisterIndex = o_param.getRegisterIndex();
						
						try {
							if (! cursorParam.equalsIgnoreCase(o_master_dataset.getTargetParameter())) {
					   			rs = (ResultSet) ((CallableStatement) o_master_dataset.stmt).getObject(sRegisterIndex);
							}
							
							IDataModule sdm; // this simple data module contain dataset's fields
							OZDataSet ds;
							if (resultArrayIndex < o_multi_dataset_group.getDataSets().size() 
								&& o_multi_dataset_group.getDataSets().get(resultArrayIndex) != null)
							{
								ds = (OZDataSet)o_multi_dataset_group.getDataSets().get(resultArrayIndex);
							} else {
								ds = createMultiDataSet(o_multi_dataset_group, resultArrayIndex, "PROCEDURE", previewRows, rs);
							}
							
							// In direct preview, each cursor result is named after its parameter.
							if (isDirectPreview) {
								String oldName = ((OZAbstractComponent)ds).name;
								((OZAbstractComponent)ds).name = reserveUniqueDataSetName(o_param.name,
										o_param.name, 1);
							}
							
							transParams[0] = rs;
							sdm = bindDataSet(ds, transParams);
							
							dataMap.put(ds.getName(), sdm);
							o_master_dataset.makeDataFieldsFromResultSet((ResultSet) transParams[0]);
		      				o_result_map.put(ds.getName(), o_master_dataset.getDataFields());
		      				resultArrayIndex ++;
						} finally {
							if (null != rs) { rs.close(); rs = null; }
						}
					}
				}
	      		
	      		// Output parameters are combined into one result only when no procedure result set
	      		// was read above, as in getMultiDataSetMeta.
	      		if (! aryResultSetsLoaded) {
	      			HashMap valueMap = new HashMap();
					Vector nameVec = new Vector();
					Vector typeVec = new Vector();
					for (int j=0; j < paramCount; j ++) {
						OZProcedureParameter o_param = (OZProcedureParameter) o_master_dataset.getParamters().get(j);
						if (o_param.getRegisterIndex() == -1 || o_param.getDataTypeName().toUpperCase().indexOf("CURSOR") != -1 
								|| ! o_param.isSelected()) {
							continue;
						}
						readOutputParameter(o_master_dataset.stmt, valueMap, o_param.getName(), o_param.getDataType(), 
								o_param.getRegisterIndex());
						nameVec.add(o_param.getName());
						typeVec.add(ResultSetMetaSkeleton.typeName(o_param.getDataType()));
					}
					
					if (valueMap.size() > 0 && nameVec.size() > 0 && typeVec.size() > 0) {
						rs = new OZProcedureResultSet(valueMap, nameVec, typeVec);
						try {
							IDataModule sdm; // this simple data module contain dataset's fields
							OZDataSet ds;
							
							if (resultArrayIndex < o_multi_dataset_group.getDataSets().size()
								&& o_multi_dataset_group.getDataSets().get(resultArrayIndex) != null)
							{
								ds = (OZDataSet)o_multi_dataset_group.getDataSets().get(resultArrayIndex);
							} else {
								ds = createMultiDataSet(o_multi_dataset_group, resultArrayIndex, "PROCEDURE", previewRows, rs);
							}
							
							if (isDirectPreview) {
								((OZAbstractComponent)ds).name = reserveUniqueDataSetName(o_master_dataset.getProcedureName()
										.substring(o_master_dataset.getProcedureName().indexOf(".") + 1), 
										o_master_dataset.getProcedureName()
										.substring(o_master_dataset.getProcedureName().indexOf(".") + 1), 1);
							}
							
							transParams[0] = rs;
							sdm = bindDataSet(ds, transParams);
							
							dataMap.put(ds.getName(), sdm);
							o_master_dataset.makeDataFieldsFromResultSet((ResultSet) transParams[0]);
		      				o_result_map.put(ds.getName(), o_master_dataset.getDataFields());
		      				resultArrayIndex ++;
						} finally {
							if (null != rs) { rs.close(); rs = null; }
						}
					}
	      		}
			} catch (SQLException ex) {
				// SQL errors are logged and rethrown as bind exceptions carrying the group name.
				logger.error("Error getting multiple result sets", ex);
	    		throw PolicyExceptionFactory.createBindException(25001000, o_multi_dataset_group.getName(), ex.getMessage());
			} finally {
		      	// An SQLException from any closing step is ignored and skips the steps after it in
		      	// this block.
		      	try {
		      		if (null != rs) { rs.close(); rs = null; }
		      		
		      		for(int i=0;i<dataSets.size();i++) {
       	       			fireScriptEvent(3002, (OZDataSet) dataSets.get(i));
       				}
					
		      		fireScriptEvent(2002, o_master_dataset.getDataStore());
		      		o_multi_dataset_group.getHostDataSet().getDataStore().free();
		      		
		      		fireScriptEvent(1003, dataModule);
		      	} catch (SQLException sql_ex) {
		      		/* ignore */
		      	}
			}
		} else {
			OZRDBMultiDataSet o_master_dataset = (OZRDBMultiDataSet)o_multi_dataset_group.getHostDataSet();
			
			ResultSet rs = null;
			int resultArrayIndex = 0; 
		  	try {
				fireScriptEvent(2001, o_master_dataset.getDataStore());
				o_master_dataset.getDataStore().init();
				fireScriptEvent(2006, o_master_dataset.getDataStore());
				
				for(int i=0;i<dataSets.size();i++) {
					fireScriptEvent(3001, (OZDataSet) dataSets.get(i));
   				}
				
				o_master_dataset.init();
				
				if (null == rs) {
	      			rs = o_master_dataset.getResultSet();
				}
				
				do {
					try {
			      		if (null == rs) {
			      			rs = o_master_dataset.stmt.getResultSet();
			      		}
						
						IDataModule sdm; // this simple data module contain dataset's fields
						OZDataSet ds;
						if (resultArrayIndex < o_multi_dataset_group.getDataSets().size()
								&& o_multi_dataset_group.getDataSets().get(resultArrayIndex) != null)
						{
							ds = (OZDataSet)o_multi_dataset_group.getDataSets().get(resultArrayIndex); 
						} else {
							// Query hosts create data sets of the MULTIDATASET kind instead of
							// PROCEDURE.
							ds = createMultiDataSet(o_multi_dataset_group, resultArrayIndex, "MULTIDATASET", previewRows, rs);
						}
						transParams[0] = rs;
						sdm = bindDataSet(ds, transParams);
						
						dataMap.put(ds.getName(), sdm);
						o_master_dataset.makeDataFieldsFromResultSet((ResultSet) transParams[0]);
	      				o_result_map.put(ds.getName(), o_master_dataset.getDataFields());
	      				resultArrayIndex ++;
					} finally {
						rs.close();
						rs = null;
					}
				} while (o_master_dataset.stmt.getMoreResults());
			} catch (SQLException ex) {
				logger.error("Error getting multiple result sets", ex);
				throw PolicyExceptionFactory.createBindException(25001000, o_multi_dataset_group.getName(), ex.getMessage());
			} finally {
		      	try {
		      		if (null != rs) { rs.close(); rs = null; }
		      		for(int i=0;i<dataSets.size();i++) {
       	       			fireScriptEvent(3002, (OZDataSet) dataSets.get(i));
       				}
		      		fireScriptEvent(2002, o_master_dataset.getDataStore());
		      		o_multi_dataset_group.getHostDataSet().getDataStore().free();
		      		fireScriptEvent(1003, dataModule);
		      	} catch (SQLException sql_ex) {
		      		/* ignore */
		      	}
			}
		}
		// previewLogs[0] is set only when the method completes; an exception leaves the caller's
		// array untouched.
		previewLogs[0] = writeLog.toString();
		OZMap returnMap = new OZMap();
		returnMap.put("META", o_result_map);
		returnMap.put("DATA", dataMap);
        return returnMap;
    }

    /**
     * Creates a fresh data module of the type DataModuleCoordinator gives for 32, binds the data
     * set into it with the given trans parameters, then sets its address and fills it. Only
     * OZRDBMultiDataSet instances, procedure data sets included, are bound; any other data set
     * yields an unbound module.
     */
    private IDataModule bindDataSet(OZDataSet ds, Object[] transParams) throws OZBindException {
		IDataModule sdm = null;
		try {
			ds.setDynamicFieldLoading(true);
			
			try {
				sdm = IDataModuleFactory.GetInstance(DataModuleCoordinator.GetDataModuleType(32));
			} catch (IOException ioe) {
				// An IOException while creating the module becomes a bind exception, which the
				// outer catch then handles with sdm still null.
				throw PolicyExceptionFactory.createBindException("Fail to create data module: " + ioe.getMessage());
			}
			
			if (ds instanceof OZRDBMultiDataSet) {
				((OZRDBMultiDataSet)ds).QDBindBatchApplication(ds, sdm, transParams);
			}
		} catch (OZBindException ex) {
			// On bind failure any partly built module is cleaned up, the outcome is logged, and
			// the original bind exception is rethrown.
			String logSignature = "Binding Job Failure - ";
			try {
				if (null != sdm) {
					sdm.CleanUpHiddenSet();
					sdm.CleanUp();
					logSignature += "Removed cache data.";
				} else {
					logSignature += "There's no cache data.";
				}
			} catch (IOException ioe) {
				// A cleanup failure only changes the log message; the bind exception is still the
				// one thrown.
				logSignature += "Failed to remove cache data;" + ioe.getMessage();
			}
			
			logger.error(logSignature);
			throw ex;
		}
		sdm.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
		sdm.FillUp();
		return sdm;
	}
    
    /**
     * Builds a placeholder data set for a result that has no configured data set at that position.
     * resultIndex is zero-based, so the default name uses resultIndex+1 (index 0 gives "GROUP_1")
     * while MULTIINDEX keeps the zero-based value. The data set shares the host
     * data set's store and starts with no calculated fields.
     */
    private OZDataSet createMultiDataSet(OZMultiDataSetGroup multiDataSetGroup, int resultIndex, String datasetType, int maxRows, ResultSet rs) 
    throws SQLException, OZBindException {
    	OZRDBMultiDataSet dataSet = null;
    	if (datasetType.equalsIgnoreCase("PROCEDURE")) {
    		dataSet = new OZProcedureDataSet();
    	} else {
    		dataSet = new OZRDBMultiDataSet();
    	}
    	
    	OZAttributeList attr = new OZAttributeList();
    	// The default name passes through uniqueDataSetName, so it never repeats the name of a
    	// data set already in the module.
    	attr.put("NAME", uniqueDataSetName(multiDataSetGroup.getName() + "_" + (resultIndex+1)));
		attr.put("MULTIINDEX", resultIndex + "");
		attr.put("MULTISETNAME", multiDataSetGroup.getName());
		attr.put("MAXROW", maxRows + "");
		attr.put("MASTERSET", "");
		attr.put("SDMTYPE", "0");

		dataSet.setAttr(attr);
		((OZAbstractDataSet)dataSet).makeDataFieldsFromResultSet(rs);
		
		((OZAbstractDataSet)dataSet).dataStore = multiDataSetGroup.getHostDataSet().getDataStore();
		((OZAbstractDataSet)dataSet).calcFields = new OZCalculatedField[0];
		return dataSet;
    }
    
    /**
     * Appends underscores until no module data set has the name, e.g. if GROUP_1 exists the result
     * is GROUP_1_, and GROUP_1__ if that exists too. It checks only the module, not usedNames.
     */
    private String uniqueDataSetName(String defName) {
    	if (dataModule.getDataSet(defName) == null) {
    		return defName;	
    	} else {
    		return uniqueDataSetName(defName + "_");
    	}
    }
    
    /**
     * Reserves uniqueName, or, if this instance already reserved it, tries defName_counter with a
     * rising counter. Example: defName OUT, uniqueName OUT, counter 1; if OUT is taken it tries
     * OUT_1 with counter 2, then OUT_2 with counter 3.
     */
    private String reserveUniqueName(String defName, String uniqueName, int counter) {
    	if (usedNames.containsKey(uniqueName)) {
    		return reserveUniqueName(defName, defName + "_" + counter++, counter);
    	} else {
    		usedNames.put(uniqueName, uniqueName);
    		return uniqueName;
    	}
    }
    
    /**
     * First skips names already used by a module data set, using the same defName_counter
     * sequence, then hands the free name and current counter to reserveUniqueName to check it
     * against names reserved by this instance. Example: if the module holds OUT, the call with OUT
     * and 1 moves on to OUT_1 with counter 2.
     */
    private String reserveUniqueDataSetName(String defName, String uniqueName, int counter) {
    	if (dataModule.getDataSet(uniqueName) == null) {
    		return reserveUniqueName(defName, uniqueName, counter);	
    	} else {
    		return reserveUniqueDataSetName(defName, defName + "_" + counter++, counter);
    	}
    }

    /**
     * Binds like getPreviewData, but only when the module was set to query-designer execution,
     * which the constructor always does. Script output is returned through previewLogs[0].
     */
    public IDataModule getDamoMetaInfo(String dataSetName, int maxRows,
            OZAttributeList atrParams, Object[] transParams,
            boolean closeSet, String[] previewLogs) throws OZBindException
          {
            if (dataModule.getIsQDExecute() == false) {
                throw PolicyExceptionFactory.createBindException("Illegal parameters values - must not be null");
            }
            // Set the Fetch Unit of the preview dataset to a reasonably-high number of rows 
            dataModule.setFetchUnit(383);
            
            // Script output goes to a fresh writer for each call and is returned in
            // previewLogs[0].
            StringWriter writeLog = new StringWriter();
            if (dataModule.getScriptModule() != null) {
                dataModule.getScriptModule().setLogWriter(new PrintWriter(writeLog));
            }
            // The same binding as getPreviewData; transParams and closeSet are passed through
            // unchanged.
            IDataModule bcDataModule = dataModule.getQDDataModule(PoolManager.getInstance(null, null), dataSetName, maxRows, atrParams, 
            		transParams, closeSet);
            bcDataModule.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
            bcDataModule.FillUp();
            previewLogs[0] = writeLog.toString();
            
            return bcDataModule;
           }
       
    /**
     * Binds the named transaction set with the request parameters. Script output is returned through
     * previewLogs[0].
     */
    public IDataModule getTransactioSet(String setName, int maxRows,
			OZAttributeList parameters, OZAttributeList requestParams,
			Object[] transParams, boolean closeSet, String[] previewLogs) throws OZBindException 
	{
    	 // Set the Fetch Unit of the preview dataset to a reasonably-high number of rows
        dataModule.setFetchUnit(383);
        StringWriter writeLog = new StringWriter();
        if (dataModule.getScriptModule() != null) {
            dataModule.getScriptModule().setLogWriter(new PrintWriter(writeLog));
        }
         // This getQDDataModule overload also receives requestParams alongside the data set
         // parameters.
         IDataModule bcDataModule = dataModule.getQDDataModule(PoolManager.getInstance(null, null), setName, maxRows, parameters,
            requestParams, transParams, closeSet);
        bcDataModule.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
        bcDataModule.FillUp();
        previewLogs[0] = writeLog.toString();
         return bcDataModule;
	}
}
