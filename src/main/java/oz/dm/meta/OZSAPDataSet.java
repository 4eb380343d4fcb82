/*
 * Runs a named SAP function through a JCO adapter loaded by class name at run time, caching each
 * result set in the data store under "function:mappingKey". It then streams the rows into the data
 * module's outputs in one of several bind modes. The batch binds fill an IDataSet row by row and
 * add it to its group. The real-time binds serialise each row into a reusable memory buffer and
 * frame it on the client stream and the real-time cache. As a user-defined log target, it records
 * each function call's parameters, elapsed time and outcome in its own fields, then hands itself
 * to the log manager.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import com.ralreto.jdbc.OZResultSet;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.sap.ISAPJCO;
import oz.framework.sap.SAPJCO;
import oz.framework.sap.SAPResultSet;
import oz.framework.udl.UserDefinedLogManager;
import oz.util.StringSplitter;
import oz.uds.AbstractResultSet;
import oz.uds.DetailList;

public class OZSAPDataSet extends oz.dm.meta.OZAbstractDataSet implements oz.udl.OZSAPLogTarget {
  /**
   * Sent to the adapter and used as the first half of the cache key; setAttr overwrites the ""
   * default, with null if the attribute is absent.
   */
  private String  functionName = "";  
  private String  functionType; 
  private String  mappingKey = "";
  /**
   * Name/value rows built by setAttr; they stay null until setAttr runs, and getResultSet parses
   * them before each uncached call.
   */
  private String[][]  inputParamPairs = null; 
  private String[]  inputParamNames; 
  private String[]  inputParamValues;
  /**
   * Only setTrace fills this map, and only while user-defined logging is active.
   */
  private HashMap inputParameterMap;
  private String resultSetTypes;
  private long functionExecuteTime = 0L;
  private String functionState;
  
  /**
   * Fetched lazily from the resource manager on the first setTrace call, then reused.
   */
  private UserDefinedLogManager udlManager;

  private String[] inputTableNames;
  private String[] inputTableValues;
  /**
   * Table-parameter rows, built the same way as inputParamPairs; only the SAPJCO branch of
   * getResultSet passes them on.
   */
  private String[][] inputTablePairs = null; 

  public void setFunctionName(String pFunctionName) { functionName = pFunctionName; }
  public String getFunctionName() { return functionName;  }  
  public void setFunctionType(String pFunctionType) { functionType = pFunctionType; }
  public String getFunctionType() { return functionType;  }  
  public void setMapplingKey(String pValue) { mappingKey = pValue; }
  /**
   * Falls back to the data set name when the key is null or empty; for example, key "" with name
   * "SET1" yields "SET1".
   */
  public String getMappingKey() { return (mappingKey != null && mappingKey.length() > 0) ? mappingKey : getName(); }
   
  public String[] getInputParamNames() { return inputParamNames; }
  /**
   * Linear search that returns the value of the first matching name. Any exception yields null,
   * for example a NullPointerException before setAttr has run or an index error when there are
   * fewer values than names.
   */
  public String getInputParameter(String pParamName) { 
  	try {
  		for (int idx=0; idx<inputParamNames.length; idx++) {
  			if (inputParamNames[idx].equals(pParamName)) return(inputParamValues[idx]);
  		}
  		return(null);
  	} catch (Exception e) {
  		return(null);
  	}
  } 
  /**
   * Updates only the first matching slot of inputParamValues and does nothing for an unknown name.
   * inputParamPairs, which getResultSet sends, was copied in setAttr, and this method leaves it
   * unchanged.
   */
  public void setInputParameter(String pParamName, String pParamValue) {
  	for (int idx=0; idx<inputParamNames.length; idx++) {
  		if (inputParamNames[idx].equals(pParamName)) {
  			inputParamValues[idx] = pParamValue;
  			break;
  		}
  	}
  }
  /**
   * Keeps each parameter name and replaces its value with the handler's parsed form, resolved
   * against the data module. One handler is reused, with setup called for each pair. A null raw
   * value is parsed as "", and a null parsed result is stored as "", so the output never holds
   * null values.
   */
  private String[][] parseParameters(String[][] pParamPairs) throws OZBindException {
    oz.dm.meta.param._ParamterHandler pdPH = new oz.dm.meta.param._ParamterHandler(this.getName());
  	String[][] pairs = new String[pParamPairs.length][2];
  	for (int idx=0; idx<pairs.length; idx++) {
  		pairs[idx][0] = pParamPairs[idx][0];
  		pdPH.setup(this.dataStore.getDataModule(), pParamPairs[idx][1] == null ? "" : pParamPairs[idx][1]);
  		pairs[idx][1] = (pdPH.getParsedString() == null) ? "" : pdPH.getParsedString();
  	}  	
  	return(pairs);
  }  
  
  /**
   * Builds the cache key from functionName and pName, for example "Z_FUNC:SET1", and calls SAP
   * only when the data store has no result set under that key. Both a cache hit and a fresh call
   * record a "true" trace, so the elapsed time covers only the lookup on a hit.
   */
  public SAPResultSet getResultSet(String pName) throws OZBindException {
    String thisDataSetID = functionName + ":" + pName;
    SAPResultSet resultSet = ((OZSAPDataStore)getDataStore()).findResultSet(thisDataSetID);
    String errorText;      
    long traceStartTime = System.currentTimeMillis();
    long traceEndTime;
          
    if (resultSet == null) {
      try {
        String[][] parsedParamPairs = parseParameters(inputParamPairs);
        String[][] parsedTableParamPairs = parseParameters(inputTablePairs);
        // The concrete adapter is created reflectively, so a missing adapter class surfaces as a
        // Throwable in the catch below, not at class load time.
        ISAPJCO oz_sap_jco = (ISAPJCO) Class.forName("oz.sap.jco.OZSAPJCO").newInstance();
        // Only an SAPJCO instance gets the overload that also takes the parsed table parameters;
        // any other ISAPJCO gets the scalar pairs alone.
        if(oz_sap_jco instanceof SAPJCO){
          resultSet = ((SAPJCO)oz_sap_jco).getResultSet((OZSAPDataStore)this.dataStore, thisDataSetID, functionName, parsedParamPairs, parsedTableParamPairs, this.getDataModule().getODIFilename(), this.getName());
        } else {
          resultSet = oz_sap_jco.getResultSet((OZSAPDataStore)this.dataStore, thisDataSetID, functionName, parsedParamPairs, this.getDataModule().getODIFilename(), this.getName());
        }
      } catch (Throwable e) {
        errorText = "SAP Result Set Bind Exception." + e.getMessage();
        cat.error(Helper.msg(10105000, errorText, this.getDataModule().getODIFilename(), this.getName(), thisDataSetID), e);
        traceEndTime = System.currentTimeMillis();
        setTrace(functionName, functionType, inputParamPairs, traceStartTime, traceEndTime, "false:" + e.getMessage());
        throw PolicyExceptionFactory.createBindException(10105000, this.getName(), errorText, e);
      }
    }
    traceEndTime = System.currentTimeMillis();
    if (cat.isDebugEnabled())
      cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
              + (traceEndTime - traceStartTime) + "msec> Success to SAP execute function ");
    setTrace(functionName, functionType, inputParamPairs, traceStartTime, traceEndTime, "true");
    
    return resultSet;
  }  
  
  /**
   * Does nothing; every bind method's finally block calls it.
   */
  public void releaseResultSet(java.sql.ResultSet pResultSet) {}
  public void debugInfo(java.io.PrintStream pStream) {} 

  public void init() throws OZBindException {}  
  public void close() {}
  
  /**
   * Reads the function attributes and splits the multi-value ones on the fixed separator string. A
   * missing or empty attribute gives an empty array, never null. For example, names "A" sep "B"
   * and values "1" sep "2" give the pairs {A,1},{B,2}. The values list must have at least as many
   * entries as the names list, because pairs are indexed by name position; surplus values are
   * ignored.
   */
  public void setAttr(AttributeList pAttrs) {
    super.setAttr(pAttrs);
    functionType = pAttrs.getValue("FTYPENAME");
    functionName = pAttrs.getValue("FUNCTIONNAME");
    // May become null here, in which case getMappingKey falls back to the data set name.
    mappingKey = pAttrs.getValue("MAPPING_KEY");
    if(pAttrs.getValue("INPUTPARAMETERNAME") != null && !(pAttrs.getValue("INPUTPARAMETERNAME")).equals("")){
      inputParamNames = StringSplitter.split(pAttrs.getValue("INPUTPARAMETERNAME"), "#%$oz*&^");
    } else {
      inputParamNames = new String[0];
    }
    if(pAttrs.getValue("INPUTPARAMETERVALUE") != null && !(pAttrs.getValue("INPUTPARAMETERVALUE")).equals("")){
      inputParamValues = StringSplitter.split(pAttrs.getValue("INPUTPARAMETERVALUE"), "#%$oz*&^");
    } else {
      inputParamValues = new String[0];
    }

    inputParamPairs = new String[inputParamNames.length][2];
    for (int idx=0; idx<inputParamNames.length; idx++) {
      inputParamPairs[idx][0] = inputParamNames[idx];
      inputParamPairs[idx][1] = inputParamValues[idx];
    }

    if(pAttrs.getValue("INPUTTABLENAME") != null && !(pAttrs.getValue("INPUTTABLENAME")).equals("")){
      inputTableNames = StringSplitter.split(pAttrs.getValue("INPUTTABLENAME"), "#%$oz*&^");
    } else {
      inputTableNames = new String[0];
    }
    if(pAttrs.getValue("INPUTTABLEVALUE") != null && !(pAttrs.getValue("INPUTTABLEVALUE")).equals("")){
      inputTableValues = StringSplitter.split(pAttrs.getValue("INPUTTABLEVALUE"), "#%$oz*&^");
    } else {
      inputTableValues = new String[0];
    }
    inputTablePairs = new String[inputTableNames.length][2];
    for (int idx=0; idx<inputTableNames.length; idx++) {
      inputTablePairs[idx][0] = inputTableNames[idx];
      inputTablePairs[idx][1] = inputTableValues[idx];
    }
  }
    
  /**
   * Batch report bind: fetches the result set, writes each row into the IDataSet, and binds detail
   * sets from the current row's detail result sets. It then finishes the data set and adds it to
   * its group. maxRow of 0 means no row limit.
   */
  public void bind(IDataModule pDataModule) throws OZBindException {
    startBind();
    ResultSet resultSet = null;
    OZResultSet reader = null;
    
    try {
      resultSet = getResultSet(getMappingKey());
      reader = new OZResultSet(resultSet);
      long startTime = System.currentTimeMillis();

      // Any rebuild of dataFields from the result set metadata must happen before the field count
      // is read below.
      if (dynamicFieldInfo) makeDataFieldsFromResultSet(resultSet);

      IDataSetGrp dataSetGrp = GetIDataSetGrp(pDataModule);
      
      IDataSet dataSet = this.GetIDataSet();
              
      dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
      
      dataSet.SetOutputStream(pDataModule.GetOutputStream(dataSetGrp.GetHidden(), this.getName()));
      
      OZDataSet[] detailSets = getDetailSets();
      int actualRow = 0;
      int iMaxDataFieldCount = dataFields.length;
      int detailSetCount = detailSets.length;
			boolean isXMLType = "XML".equals(this.getDataModule().getServiceType());
      // next() runs before the limit test, so when maxRow is 2 a third row is advanced but never
      // written.
      while(resultSet.next() && (maxRow == 0 || actualRow < maxRow)) {
        // Incremented first, so actualRow - 1 below is the zero-based index of the current master
        // row.
        actualRow += 1;
        
        
        Object dataValue = null;
        dataSet.SetStartPosition();
        
        for (int i=0; i<iMaxDataFieldCount; i++) {
          dataValue = dataSet.fillData(reader, dataFields[i].getFieldName(), dataFields[i].getFieldType());
          dataFields[i].setValue(dataValue);
        }

        // Calculated fields are written only for the XML service type, taking their values from
        // getWebServiceValue.
        if(isXMLType) {
          int calcFieldCount = calcFields.length;
          for (int i=0; i<calcFieldCount; i++) {
            dataSet.fillData(calcFields[i].getWebServiceValue(), ((OZField)calcFields[i]).getFieldName(), ((OZField)calcFields[i]).getFieldType());
          }
        }

        // Closes the master row before its detail rows are bound.
        dataSet.next();
          
        // The nested loops bind each detail set once for every detail list the result set holds,
        // each time with the detail rows for the current master row.
        for (int ds=0; ds<detailSetCount; ds++) {
          DetailList detailLists [] = ((SAPResultSet)resultSet).getAllDetailList();
          for (int idx=0; idx<detailLists.length; idx++) {
            ((OZSAPDataSet)detailSets[ds]).bindWithResultSet(pDataModule, (SAPResultSet)((SAPResultSet)resultSet).getDetailResultSet(idx, actualRow - 1));
          }
        }
      }
      
      // The order is endup, endBind, then AddDataSet, so the group receives only a finished data
      // set.
      dataSet.endup();
        
      endBind(dataSet);
      
      dataSetGrp.AddDataSet(dataSet);
      
      long endTime = System.currentTimeMillis();
      if (cat.isDebugEnabled())
        cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
               + actualRow + this.formatElapsed(startTime, endTime) + "> data-binding complete.");
    } catch(java.sql.SQLException sqlEx) {
      String errorText = "Fail to read data from java.sql.ResultSet of UDS or DBMS.";
      cat.error(Helper.msg(10101006, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), sqlEx);
      throw PolicyExceptionFactory.createBindException(10101006, this.getName(), errorText, sqlEx);
    } catch(java.io.IOException ioEx) {
      String errorText = "Occured I/O error for writing data to a buffer.";
      cat.error(Helper.msg(10101007, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), ioEx);
      throw PolicyExceptionFactory.createBindException(10101007, this.getName(), errorText, ioEx);
    } catch(Exception ex) {
      cat.error(Helper.msg(16001000, 
              this.getDataModule().getODIFilename(), this.getName(), ""), ex);
      throw PolicyExceptionFactory.createBindException(16001000, this.getName(), "", ex);
    } finally {
      if (resultSet != null) releaseResultSet(resultSet);
    }
  } 

  /**
   * Real-time report bind with bind type 16; it returns at once when the module marks this set
   * invalid. Each row is serialised into a memory buffer and framed to the client stream and the
   * real-time cache. The detail sets' own real-time binds follow each master row, and a closing
   * frame marks the end of the set.
   */
  public void BindRealTimeReport(IDataModule pDataModule, OZDataOutputStream oos) throws OZBindException {  
    super.setBindType(16); 
    
    if (this.getDataModule().IsInvalidSet(this.getName())) return;
    
    startBind();  
    ResultSet resultSet = null;
    OZResultSet reader = null;

    try {
      if (this.getFlushOnStart()) {
        oos.flush();
        cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() 
                           + "> Flushed on start of data set binding.");
      }
      // The group is resolved with the client stream before SAP is called, unlike the real-time
      // application bind.
      IDataSetGrp dataSetGrp = GetIDataSetGrp(pDataModule, oos);

      resultSet = getResultSet(getMappingKey());
      reader = new OZResultSet(resultSet);
      long startTime = System.currentTimeMillis();

      IDataSet dataSet = this.GetIDataSet();
      
      dataSet.SetSetID(dataSetGrp.GetSetIDIndex());
      dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
      
      boolean isShadowSetSource = isShadowSetSource();
      if (isShadowSetSource)
        dataSet.SetOutputStream(pDataModule.GetShadowSourceStream(this.getName()));
      else
        dataSet.SetOutputStream(pDataModule.GetRTOutputStream());
        
        
      OZDataSet[] detailSets = getDetailSets();
      
      int actualRow = 0;
      int iMaxDataFieldCount = dataFields.length;
      int detailSetCount = detailSets.length;
      
      Object dataValue = null;
      // Fields are read by column position, with field i taken from column i+1, so dataFields must
      // follow the result set's column order.
      ResultSetMetaData rsmd = reader.getMetaData();
      
      BAOStream memoryOutputStream = new BAOStream();
      DOStream  dataOutputStream;
			boolean isXMLType = "XML".equals(this.getDataModule().getServiceType());
      while(reader.next() && (maxRow == 0 || actualRow < maxRow)) {
         
        if (isShadowSetSource) 
          dataSet.SetStartPosition();
        
        // One buffer is reused for all rows and cleared here, while a fresh data stream wraps it
        // for each row.
        memoryOutputStream.reset();
        dataOutputStream = new DOStream(memoryOutputStream);
          
        for (int i=0; i<iMaxDataFieldCount; i++) {
          dataValue = dataSet.fillDataRealTime(dataOutputStream, reader, rsmd.getColumnLabel(i+1), dataFields[i].getFieldType());
          dataFields[i].setValue(dataValue);
        }
        
        if(isXMLType) {
          int calcFieldCount = calcFields.length;
          for (int i=0; i<calcFieldCount; i++) {
            dataValue = dataSet.fillDataRealTime(dataOutputStream, calcFields[i].getWebServiceValue(), ((OZField)calcFields[i]).getFieldName(), ((OZField)calcFields[i]).getFieldType());
          }
        }
        
        // Size and buffer are read before close.
        int byteLength = memoryOutputStream.size();
        byte[] buffer = memoryOutputStream.GetBytes();
        
        memoryOutputStream.close();
        dataOutputStream.close();
        
        // Only a shadow source keeps the row bytes in the data set and advances it; otherwise the
        // row exists only in the frames below.
        if (isShadowSetSource) {
          dataSet.fillDataForShadowORG(buffer, 0, byteLength);
          dataSet.next();
        }
        
        // A hidden set still reads every row and fills the shadow data, but emits no frames. For a
        // 12-byte row of set ID 3, the frame is byte 18, int 3, int 12, then 12 bytes; an empty
        // row sends length 0 and no payload.
        if (!hidden) {
          oos.writeByte(18);
          oos.writeInt(dataSet.GetSetID());
          oos.writeInt(byteLength);
          if (byteLength > 0)
            oos.write(buffer, 0, byteLength);
            
          pDataModule.WriteRTCacheByte((byte) 18);
          pDataModule.WriteRTCacheInt(dataSet.GetSetID());
          pDataModule.WriteRTCacheInt(byteLength);  
          if (byteLength > 0)
            pDataModule.WriteRTCache(buffer, 0, byteLength);
        }
   
        // Each detail set's real-time bind runs after its master row's frame is written, so detail
        // frames follow their master row in the stream.
        for (int ds=0; ds<detailSetCount; ds++) detailSets[ds].BindRealTimeReport(pDataModule, oos);
        
        // Counted after the row is written; the count is used for the limit test, the debug log
        // and the shadow row count.
        actualRow += 1;
        
        
      }

      // End marker: byte 19 plus the set ID, with no length, written to both targets.
      if (!hidden) {
        oos.writeByte(19);
        oos.writeInt(dataSet.GetSetID());
        pDataModule.WriteRTCacheByte((byte) 19);
        pDataModule.WriteRTCacheInt(dataSet.GetSetID());  
      }

      dataSet.endup();
        
      endBind(dataSet);
      
      if (this.getFlushOnEnd()) {
        oos.flush();
        cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() 
                           + "> Flushed on end of data set binding.");
      }
              
      long endTime = System.currentTimeMillis();
      if (cat.isDebugEnabled()) 
        cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
              + actualRow + this.formatElapsed(startTime, endTime) + "> data-binding complete.");
      // Publishes the row count to the group; only this bind mode sets it.
      dataSetGrp.rowCountForRealtimeShadow = actualRow;
    } catch(java.sql.SQLException sqlEx) {
      String errorText = "Fail to read data from java.sql.ResultSet of UDS or DBMS.";
      cat.error(Helper.msg(10101006, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), sqlEx);
      throw PolicyExceptionFactory.createBindException(10101006, this.getName(), errorText, sqlEx);
    } catch(java.io.IOException ioEx) {
      String errorText = "Occured I/O error for writing data to a buffer.";
      cat.error("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() 
              + "> " + errorText, ioEx);
      cat.error(Helper.msg(10101007, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), ioEx);
      throw PolicyExceptionFactory.createBindException(10101007, this.getName(), errorText, ioEx);
    } finally {
      if (reader != null) releaseResultSet(reader);
    }

  }
  
  /**
   * Batch application bind: like bind, but without a meta set, detail sets or storing field values
   * back. The result set must also be an AbstractResultSet for the cast to succeed.
   */
  public final void BindBatchApplication(IDataModule pDataModule) throws OZBindException {
    startBind();
    AbstractResultSet resultSet = null;
    OZResultSet reader = null;

    try {
      resultSet = (AbstractResultSet) getResultSet(getMappingKey());
      reader = new OZResultSet(resultSet);
      long startTime = System.currentTimeMillis();

      if (dynamicFieldInfo) makeDataFieldsFromResultSet(resultSet);

      IDataSetGrp dataSetGrp = GetIDataSetGrp(pDataModule);
      
      IDataSet dataSet = this.GetIDataSet();
      dataSet.SetOutputStream(pDataModule.GetOutputStream(dataSetGrp.GetHidden(), this.getName()));
        
      int actualRow = 0;
      int iMaxDataFieldCount = dataFields.length;


      resultSet.getMetaData();
			boolean isXMLType = "XML".equals(this.getDataModule().getServiceType());
      while(resultSet.next() && (maxRow == 0 || actualRow < maxRow)) {         
        actualRow += 1;

        dataSet.SetStartPosition();
        
        for (int i=0; i<iMaxDataFieldCount; i++) {
          dataSet.fillData(reader, dataFields[i].getFieldName(), dataFields[i].getFieldType());
        }

        if(isXMLType) {
          int calcFieldCount = calcFields.length;
          for (int i=0; i<calcFieldCount; i++) {
            dataSet.fillData(calcFields[i].getWebServiceValue(), ((OZField)calcFields[i]).getFieldName(), ((OZField)calcFields[i]).getFieldType());
          }
        }

        dataSet.next();
      }
      
        
      dataSet.endup();
       
      endBind(dataSet);

      dataSetGrp.AddDataSet(dataSet);

      long endTime = System.currentTimeMillis();
      if (cat.isDebugEnabled())
        cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
               + actualRow + this.formatElapsed(startTime, endTime) + "> data-binding complete.");
    } catch(java.sql.SQLException sqlEx) {
      String errorText = "Fail to read data from java.sql.ResultSet of UDS or DBMS.";
      cat.error(Helper.msg(10101006, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), sqlEx);
      throw PolicyExceptionFactory.createBindException(10101006, this.getName(), errorText, sqlEx);
    } catch(java.io.IOException ioEx) {
      String errorText = "Occured I/O error for writing data to a buffer.";
      cat.error(Helper.msg(10101007, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), ioEx);
      throw PolicyExceptionFactory.createBindException(10101007, this.getName(), errorText, ioEx);
    } finally {
      if (resultSet != null) releaseResultSet(resultSet);
    }
  }

  /**
   * Real-time application bind: frames rows the same way as the real-time report bind, but binds
   * no detail sets and has no flush at start or end. It can flush the client stream early, once,
   * after a set number of rows.
   */
  public final void BindRealTimeApplication(IDataModule pDataModule, OZDataOutputStream oos) throws OZBindException {  
    super.setBindType(16);  
    
    if (this.getDataModule().IsInvalidSet(this.getName())) return;
    
    startBind();  
    OZResultSet reader = null;

    try {
      reader = new OZResultSet(getResultSet(getMappingKey()));
      long startTime = System.currentTimeMillis();

      IDataSetGrp dataSetGrp = GetIDataSetGrp(pDataModule, oos);

      IDataSet dataSet = this.GetIDataSet();
      
      dataSet.SetSetID(dataSetGrp.GetSetIDIndex());
      dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
      
      boolean isShadowSetSource = isShadowSetSource();
      if (isShadowSetSource)
        dataSet.SetOutputStream(pDataModule.GetShadowSourceStream(this.getName()));
      else
        dataSet.SetOutputStream(pDataModule.GetRTOutputStream());
        
      OZDataSet[] detailSets = getDetailSets();
      
      int actualRow = 0;
      int iMaxDataFieldCount = dataFields.length;
      int detailSetCount = detailSets.length;
      // A set-level value of 0 falls back to the global configuration; if that is also 0, no early
      // flush happens. With 50, the stream is flushed once, right after the 50th row is framed.
      int firstFlushRow = this.getConcurrentFirstRow();
      if (firstFlushRow == 0)
        firstFlushRow = DataBindConfigManager.getConcurrentFirstRow();

      Object dataValue = null;
      ResultSetMetaData rsmd = reader.getMetaData();
      
      BAOStream memoryOutputStream = new BAOStream();
      DOStream  dataOutputStream;
			boolean isXMLType = "XML".equals(this.getDataModule().getServiceType());
			
      while(reader.next() && (maxRow == 0 || actualRow < maxRow)) {         
        if (isShadowSetSource) 
          dataSet.SetStartPosition();

        memoryOutputStream.reset();
        dataOutputStream = new DOStream(memoryOutputStream);
          
        for (int i=0; i<iMaxDataFieldCount; i++) {
          dataValue = dataSet.fillDataRealTime(dataOutputStream, reader, rsmd.getColumnLabel(i+1), dataFields[i].getFieldType());
          dataFields[i].setValue(dataValue);
        }
        
        if(isXMLType) {
          int calcFieldCount = calcFields.length;
          for (int i=0; i<calcFieldCount; i++) {
            dataValue = dataSet.fillDataRealTime(dataOutputStream, calcFields[i].getWebServiceValue(), ((OZField)calcFields[i]).getFieldName(), ((OZField)calcFields[i]).getFieldType());
          }
        }

        int byteLength = memoryOutputStream.size();
        byte[] buffer = memoryOutputStream.GetBytes();
        
        memoryOutputStream.close();
        dataOutputStream.close();
        
        if (isShadowSetSource) {
          dataSet.fillDataForShadowORG(buffer, 0, byteLength);
          dataSet.next();
        }
        
        if (!hidden) {
          oos.writeByte(18);
          oos.writeInt(dataSet.GetSetID());
          oos.writeInt(byteLength);
          if (byteLength > 0) oos.write(buffer, 0, byteLength);
            
          pDataModule.WriteRTCacheByte((byte) 18);
          pDataModule.WriteRTCacheInt(dataSet.GetSetID());
          pDataModule.WriteRTCacheInt(byteLength);  
          if (byteLength > 0) pDataModule.WriteRTCache(buffer, 0, byteLength);
        }
   
        actualRow += 1;
        
        // actualRow is incremented just before this test, so it counts completed rows and the
        // flush happens exactly once.
        if (firstFlushRow != 0 && actualRow == firstFlushRow ) {
          oos.flush();
          cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + firstFlushRow + "> first flush");
        }                                  
      }

      if (!hidden) {
        oos.writeByte(19);
        oos.writeInt(dataSet.GetSetID());
        pDataModule.WriteRTCacheByte((byte) 19);
        pDataModule.WriteRTCacheInt(dataSet.GetSetID());  
      }

      dataSet.endup();
       
      endBind(dataSet);

      long endTime = System.currentTimeMillis();
      if (cat.isDebugEnabled())
        cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
               + actualRow + this.formatElapsed(startTime, endTime) + "> data-binding complete.");
    } catch(java.sql.SQLException sqlEx) {
      String errorText = "Fail to read data from java.sql.ResultSet of UDS or DBMS.";
      cat.error(Helper.msg(10101006, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), sqlEx);
      throw PolicyExceptionFactory.createBindException(10101006, this.getName(), errorText, sqlEx);
    } catch(java.io.IOException ioEx) {
      String errorText = "Occured I/O error for writing data to a buffer.";
      cat.error(Helper.msg(10101007, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), ioEx);
      throw PolicyExceptionFactory.createBindException(10101007, this.getName(), errorText, ioEx);
    } finally {
      if (reader != null) releaseResultSet(reader);
    }
  }
    
  /**
   * Binds a detail result set passed in by a master bind, using the same per-row logic as bind but
   * without calculated fields. Its own detail sets are bound recursively from this set's detail
   * lists, so nesting can go to any depth.
   */
  public void bindWithResultSet(IDataModule pDataModule, SAPResultSet pSAPResultSet) throws OZBindException {
    startBind();
    SAPResultSet resultSet = null;
    OZResultSet reader = null;
    
    try {
      resultSet = pSAPResultSet;
      reader = new OZResultSet(resultSet);
      long startTime = System.currentTimeMillis();

      if (dynamicFieldInfo) makeDataFieldsFromResultSet(resultSet);

      IDataSetGrp dataSetGrp = GetIDataSetGrp(pDataModule);
      
      IDataSet dataSet = this.GetIDataSet();
              
      dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
      
      dataSet.SetOutputStream(pDataModule.GetOutputStream(dataSetGrp.GetHidden(), this.getName()));
      
      OZDataSet[] detailSets = getDetailSets();
      int actualRow = 0;
      int iMaxDataFieldCount = dataFields.length;
      int detailSetCount = detailSets.length;
			
      while(resultSet.next() && (maxRow == 0 || actualRow < maxRow)) {
        actualRow += 1;
        
        
        Object dataValue = null;
        dataSet.SetStartPosition();
        
        for (int i=0; i<iMaxDataFieldCount; i++) {
          dataValue = dataSet.fillData(reader, dataFields[i].getFieldName(), dataFields[i].getFieldType());
          dataFields[i].setValue(dataValue);
        }
        
        dataSet.next();
          
        for (int ds=0; ds<detailSetCount; ds++) {
          DetailList detailLists [] = resultSet.getAllDetailList();
          for (int idx=0; idx<detailLists.length; idx++) {
            ((OZSAPDataSet)detailSets[ds]).bindWithResultSet(pDataModule, (SAPResultSet)resultSet.getDetailResultSet(idx, actualRow - 1));
          }
        }
      }
      
      dataSet.endup();
        
      endBind(dataSet);
      
      dataSetGrp.AddDataSet(dataSet);
      
      long endTime = System.currentTimeMillis();
      if (cat.isDebugEnabled())
        cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
               + actualRow + this.formatElapsed(startTime, endTime) + "> data-binding complete.");
    } catch(java.sql.SQLException sqlEx) {
      String errorText = "Fail to read data from java.sql.ResultSet of UDS or DBMS.";
      cat.error(Helper.msg(10101006, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), sqlEx);
      throw PolicyExceptionFactory.createBindException(10101006, this.getName(), errorText, sqlEx);
    } catch(java.io.IOException ioEx) {
      String errorText = "Occured I/O error for writing data to a buffer.";
      cat.error(Helper.msg(10101007, 
              this.getDataModule().getODIFilename(), this.getName(), errorText), ioEx);
      throw PolicyExceptionFactory.createBindException(10101007, this.getName(), errorText, ioEx);
    } catch(Exception ex) {
      cat.error(Helper.msg(16001000, 
              this.getDataModule().getODIFilename(), this.getName(), ""), ex);
      throw PolicyExceptionFactory.createBindException(16001000, this.getName(), "", ex);
    } finally {
      // Releases the caller's result set, which is a no-op here.
      if (resultSet != null) releaseResultSet(resultSet);
    }
  }
  
  /**
   * Always throws a bind exception.
   */
  public HCDataSet bindORGRealTimeForShadow(OZResultSet pReader) throws OZBindException {
    throw PolicyExceptionFactory.createBindException("unsupported");
  }
  
  public int getODI_ClassID() { return OZComponent.OZSAPSET; }
  public int getJavaScriptEventID() { return 3008; } 
  public String getODIName() { return this.getDataModule().getODIFilename(); }   
  /**
   * For the log target, the data set name is reported as empty, and the store name below is this
   * data set's own name.
   */
  public String getDataSetName() { return ""; }   
  public String getDataStoreName() { return this.getName(); }   
  /**
   * Maps each data-field and calc-field name of the module's parameter set to its current
   * parameter value. It returns an empty map when the module has no parameter set. When a name
   * appears twice, the later value overwrites the earlier one.
   */
  public java.util.HashMap getOZParam() { 
    java.util.HashMap paramValues = new java.util.HashMap();
    OZDataSet parameterSet = this.getDataModule().getParameterSet();
    if (parameterSet == null) return paramValues;

    OZField[] dF = parameterSet.getDataFields();
    OZField[] cF = parameterSet.getCalcFields();
    int parameterCount = 0;
    if (null != dF) parameterCount += dF.length;
    if (null != cF) parameterCount += cF.length;
    for (int idx=0; idx<dF.length; idx++) {
      paramValues.put(dF[idx].getFieldName(), this.getDataModule().getParameterValue(dF[idx].getFieldName()));
    }
    for (int idx=0; idx<cF.length; idx++) {
      paramValues.put(cF[idx].getFieldName(), this.getDataModule().getParameterValue(cF[idx].getFieldName()));
    }
    return(paramValues); 
  }
  public String getIPAddress() { return this.getDataModule().getClientIP(); }
  /**
   * The HTTP request and servlet come from the module's fields, so the module must be an
   * OZDataModuleImpl or the cast fails.
   */
  public HttpServletRequest getHttpRequest(){ return ((OZDataModuleImpl)this.getDataModule()).http_request; } 
  public HttpServlet getHttpServlet(){ return ((OZDataModuleImpl)this.getDataModule()).http_servlet; }
  public String getUserID(){ return this.getDataModule().getUserID(); }
  public HashMap getInputParameters() { return inputParameterMap;  }  
  public void setInputParameters(HashMap value) { this.inputParameterMap = value; }
  public String getResultSetTypes() { return resultSetTypes; }
  public void setResultSetTypes(String pResultSetTypes) { this.resultSetTypes = pResultSetTypes; }
  public long getFunctionExecuteTime() { return functionExecuteTime; }
  public void setFunctionExecuteTime(long time) { this.functionExecuteTime = time; }
  public String getFunctionState() { return functionState; }
  public void setFunctionState(String functionState) { this.functionState = functionState; }
  /**
   * Fills the log target fields and passes this object to the log manager, which reads them back
   * through the getters. When logging is inactive, it returns before changing any field. Duplicate
   * parameter names keep their last value, and the execute time is end minus start in
   * milliseconds.
   */
  public void setTrace(String pFunctionName, 
                       String pFunctionType, 
                       String[][] pInputParameters, 
                       long pTraceStartTime, 
                       long pTraceEndTime, 
                       String pFunctionState) {
    if (udlManager == null) 
      udlManager = oz.server.ResourceManager.getInstance().getUDLManager();
    if (!udlManager.udlActive)
      return;
      
    HashMap inputParamMap = new HashMap();
    for (int idx=0; idx<pInputParameters.length; idx++) 
      inputParamMap.put(pInputParameters[idx][0], pInputParameters[idx][1]);
    
    setFunctionName(pFunctionName);
    setFunctionType(pFunctionType);
    setInputParameters(inputParamMap);
    setResultSetTypes(resultSetTypes);
    setFunctionExecuteTime(pTraceEndTime - pTraceStartTime);
    setFunctionState(pFunctionState);
    
    udlManager.traceUserDefinedLog(this);
  
  }

  /**
   * With start 1000 and end 1250, this returns "rows, 250msec"; callers put the row count in
   * front, giving "42rows, 250msec".
   */
  private String formatElapsed(long startTime, long endTime) {
    return "rows, " + (endTime - startTime) + "msec";
  }
}
