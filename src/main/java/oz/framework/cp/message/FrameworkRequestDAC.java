/*
 * Runs a client's batch of data actions (insert, delete, update) against the data stores of a
 * loaded data module and writes one response back. fetchMessage builds the response, loads the
 * module, binds request attributes as parameters, then walks each action item in order. For each
 * item it starts that item's data store's transaction once, fills in master-row values, and runs
 * the action through a script hook, the store's UDS path, a delegate, or prepared statements.
 * After all items it commits each touched store, rolls all of them back on any exception, and in
 * every case releases scripts, delegates, statements and pooled connections.
 */
package oz.framework.cp.message;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.MasterParamList;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.meta.DBConnectionManager;
import oz.dm.meta.OZAbstractDataSet;
import oz.dm.meta.OZAbstractDataStore;
import oz.dm.meta.OZAbstractField;
import oz.dm.meta.OZBasicDataField;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZParameterField;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.dac.OZDACData;
import oz.framework.dac.OZDACItem;
import oz.framework.dac.DacQueryParserFactory;
import oz.framework.dac.AbstractDacQueryParser;
import oz.framework.db.PoolManager;
import oz.framework.db.PooledConnectionManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.script.js.OZJavaScriptException;
import oz.server.OZServer;
import oz.util.OZAttributeList;
import oz.util.OZMap;
import oz.util.StringUtil;
import oz.util.file.FilePathUtil;

/**
 * The request of data action coming from client to DAC service
 */
public class FrameworkRequestDAC extends FrameworkRequestDACCM
{

   /**
    * Items run in the order dt.advance() yields them, and all writes are committed or rolled back
    * together only at the end. So one failing item undoes earlier items on every store already
    * touched.
    */
   @Override
   public void fetchMessage(OZDataOutputStream oz, HttpServlet http_servlet, HttpServletRequest http_request) throws OZCPException
   {
      // Declared outside the try so that the finally block can release the pooled connections even
      // when loading or binding fails.
      DBConnectionManager dbconMgr = null;
      // Holds each data store touched by this request, in first-use order, with no duplicates. The
      // commit loop, the rollback loop and the delegate cleanup all walk this list, so a store
      // that no item reached is never committed or rolled back.
      Vector dataStores = new Vector();
      OZDataModuleImpl dataModule = null;
      FrameworkResponseDAC response = null;

      // Kept outside the try because the catch and finally blocks need it to decide whether to
      // fire the commit, rollback and finish script events.
      boolean isScript = false;

      try
      {
         cat.debug("Reading Message is successfully completed");

         response = new FrameworkResponseDAC();
         response.setServiceType(getServiceType());
         translateEnv(response.getEnvironment());

         // The parser is chosen by the request's DAC method. It is used for loading the module,
         // binding queries, parsing query parameters and resolving argument values.
         AbstractDacQueryParser adqp = DacQueryParserFactory.create(m_DACMethod);

         // Gives a bare pool manager in bare standalone mode and a PooledConnectionManager
         // otherwise. The finally block casts to PooledConnectionManager only in the second case.
         dbconMgr = createConnectionManager();

         Object session = sID;
         String dataModuleName = dt.type;
         String folder = dt.name;

         // The session id, the module name from dt.type and the folder from dt.name locate the
         // data module through the parser.
         dataModule = createDataModule(session, adqp, dataModuleName, folder);
         dataModule.setClientIP(getClientIP());
         dataModule.setUserID(getEnvironment().getUser());
         // The HTTP session is attached only when a request object exists. getSession(false) never
         // creates a new session, so it may yield null.
         if (http_request != null)
         {
            dataModule.setUseSession(true);
            dataModule.setSession(http_request.getSession(false));
         }
         dataModule.setFetchType(-1);

         // Returns the attributes as a name-to-value map. That map is passed to every action as
         // the "OZParam" entry of masterRows.
         OZMap ozParam = bindParameters(dataModule, dbconMgr, dt.attributes, http_servlet, http_request);

         cat.info("Data User Action is stated. Action count is [" + dt.itemCount() + "]. Method " + m_DACMethod);

         // Rebuilt for each item: cleared, then given "OZParam" and one name-to-value map per
         // bound master data set. UDS and delegate actions receive it.
         Hashtable masterRows = new Hashtable();
         OZAbstractField[] fieldGroup = null;

         String sDecode;
         String sEncode;

         // Scripts fire only when the module has a script module. Script errors are logged and
         // never stop the request.
         if (dataModule.getScriptModule() != null)
            isScript = true;

         // Event 1004 is the one logged as OnStartDataAction. It fires once per request, before
         // any item runs.
         try
         {
            if (isScript)
            {
               dataModule.getScriptModule().executeScriptEvent(1004, dataModule.getName(), dataModule);
            }
         }
         catch (OZJavaScriptException je)
         {
            cat.error("<" + dataModule.getName() + "> Java Script Data Module OnStartDataAction error :" + je.getMessage());
         }

         OZAbstractDataStore dStore = null;

         // Runs once per action item. An unknown type throws, leaving the loop at once and
         // reaching the rollback in the catch block.
         while (dt.advance())
         {
            OZDACItem dacItem = dt.current();
            // Clearing drops master values bound for the previous item, so an item only sees
            // masters bound for itself.
            masterRows.clear();
            masterRows.put("OZParam", ozParam);

            dStore = (OZAbstractDataStore) dataModule.getDataSet(dacItem.dsetName).getDataStore();

            // The first item that reaches a store begins its transaction. That means firing the
            // OnStartTransaction script and calling init and initDelegate, and it happens only
            // once per store per request.
            if (!dataStores.contains(dStore))
            {
               dataStores.add(dStore);
               try
               {
                  if (isScript)
                     dataModule.getScriptModule().executeScriptEvent(2003, dStore.getName(), dStore);
               }
               catch (OZJavaScriptException je)
               {
                  cat.error("<" + dStore.getName() + "> Java Script Data Store OnStartTransaction error :" + je.getMessage());
               }
               dStore.init();
               dStore.initDelegate();
            }

            OZAbstractDataSet dataSet = (OZAbstractDataSet) dataModule.getDataSet(dacItem.dsetName);

            Vector masterDataSets = new Vector();
            Vector allDataSets = dataModule.getDataSets();

            // Follows getMasterSetName upward and stores masters nearest first. The walk ends on
            // an empty name, on a name that matches no data set, or on a master already collected,
            // so a cycle in master links cannot loop forever.
            String masterSetName = dataSet.getMasterSetName();

            // collect the chain of master data sets
            while ((masterSetName != null) && (masterSetName.length() > 0))
            {
               // When the matching master was already collected, found stays false and the outer
               // loop breaks.
               boolean found = false;
               for (int k = 0; k < allDataSets.size(); k++)
               {
                  OZDataSet masterDS = (OZDataSet) allDataSets.elementAt(k);
                  if (masterDS.getName().equals(masterSetName))
                  {
                     if (!masterDataSets.contains(masterDS))
                     {
                        masterDataSets.add(masterDS);
                        masterSetName = masterDS.getMasterSetName();
                        found = true;
                     }
                     break;
                  }
               }
               if (!found)
                  break;
            }

            // The client's master parameter lists are ordered in reverse of masterDataSets: the
            // outermost master comes first.
            MasterParamList[] masterParamList = dacItem.mpl;
            int size = masterDataSets.size();

            for (int i = 0; i < size; i++)
            {
               // Values are bound only to masters that live in the same data store as the current
               // item's data set.
               if (((OZDataSet) masterDataSets.get(i)).getDataStore() == dStore)
               {
                  if ((masterParamList != null))
                  {
                     // Maps chain position to list position. With masters A (direct) and B (master
                     // of A), size is 2: A at i=0 takes mpl[1], and B at i=1 takes mpl[0].
                     int index = size - i - 1;
                     if (index >= 0)
                     {
                        fieldGroup = new OZBasicDataField[masterParamList[index].Size()];
                        MasterParamList mList = masterParamList[index];
                        OZMap l = new OZMap();
                        int mCnt = 0;
                        for (mList.Reset(); mList.Next();)
                        {
                           fieldGroup[mCnt] = new OZBasicDataField();
                           fieldGroup[mCnt].setFieldName(mList.GetName());
                           fieldGroup[mCnt].setValue(mList.GetValue());
                           fieldGroup[mCnt].setFieldType(mList.GetFieldType());
                           mCnt++;
                           l.put(mList.GetName(), mList.GetValue());
                        }
                        ((OZDataSet) masterDataSets.get(i)).SetDataFields(fieldGroup);
                        ((OZDataSet) masterDataSets.get(i)).SetState(2);
                        masterRows.put(((OZDataSet) masterDataSets.get(i)).getName(), l);
                     }
                  }
               }
            }

            // For DBMS stores whose decode and encode sets differ, source and destination values
            // and extArgument are converted in place on the item before any query is built.
            if (dStore instanceof OZDBMS)
            {
               OZDBMS dbms = (OZDBMS) dStore;
               sDecode = dbms.getDecodeSet();
               sEncode = dbms.getEncodeSet();
               if (!sDecode.equals(sEncode))
               {
                  for (int i = 0; i < dacItem.m_source.length; i++)
                     dacItem.m_source[i].encoding(sDecode, sEncode);
                  for (int i = 0; i < dacItem.m_destination.length; i++)
                     dacItem.m_destination[i].encoding(sDecode, sEncode);
                  dacItem.extArgument = StringUtil.convertEncoding(dacItem.extArgument, sDecode, sEncode);
               }
            }

            // Reset for each item. A script event that returns true replaces the built-in action,
            // and its event result becomes the response result.
            boolean scriptResult = false;

            ((OZAbstractDataSet) dataSet).setCurrentDataActionElement(dacItem);

            // Only types 0, 3 and 1 are handled. Any other value, 2 included, throws OZCPException
            // 10903000.
            switch (dacItem.type)
            {
            case 0: // insert
            {
               try
               {
                  if (isScript)
                     scriptResult = dataModule.getScriptModule().executeScriptEvent(3004, dataSet.getName(), dataSet);
               }
               catch (OZJavaScriptException je)
               {
                  cat.error("<" + dataSet.getName() + "> Java Script Data Set OnInsert error :" + je.getMessage());
               }
               if (scriptResult)
               {
                  response.setResult((String) dataModule.getScriptModule().getEventResult());
               }
               else if (dStore.isUDS())
               {
                  response.setResult(dataSet.insertRow(adqp.bindQuery(dataModule, dataSet.getExecuteInsertQuery(), dacItem), dacItem, masterRows));
               }
               else
               {
                  // A store can use a delegate and also run the direct SQL path when enableSetDAC
                  // is true; in that case both run and both results are passed to the response.
                  if (dStore.useDelegate())
                  {
                     String result = dStore.getDelegate().insert(dacItem, masterRows);
                     response.setResult(result);
                  }
                  if (!dStore.useDelegate() || dStore.enableSetDAC())
                  {
                     // In the prepared mode the parameter names and statement are kept on the data
                     // set between items. In the other mode a statement is built and released for
                     // each row.
                     if (dataSet.useDACPrepared())
                     {
                        String sql = dataSet.getExecuteInsertQuery(dacItem.getSourceFields(), dacItem.getSourceValues(),
                              dacItem.getDestinationFields(), dacItem.getDestinationValues(), dacItem.extArgument);
                        // When the query builder returns null, the parameter names and statement
                        // already stored on the data set are used as they stand.
                        if (sql != null)
                        {
                           // the last element is the prepared query, the others are parameter names
                           Vector vParam = adqp.parseParameters(dataModule, sql, dacItem);
                           // Everything except the trailing query is a parameter name. For
                           // example, a vector of ["A", "B", query] gives paramNames ["A", "B"],
                           // and the statement is prepared from query.
                           String[] paramNames = new String[vParam.size() - 1];
                           for (int i = 0; i < paramNames.length; i++)
                           {
                              paramNames[i] = (String) vParam.elementAt(i);
                           }
                           dataSet.setInsertParams(paramNames);
                           dataSet.createInsertPreparedStatement(dStore.getDACConnection(), (String) vParam.elementAt(vParam.size() - 1));
                        }
                        // Values are resolved for each stored parameter name in order, so they
                        // line up with the statement's bind positions.
                        OZDACData[] daArgs = adqp.resolveDataArguments(dataSet.getInsertParams(), dacItem, dataModule);
                        response.setResult(dataSet.insertRow(daArgs) + "");
                     }
                     else
                     {
                        // the values are bound to the query's '?' marks; the query is the last element
                        Vector vParam =
                              adqp.parseParameters(dataModule, dataSet.getExecuteInsertQuery(dacItem.getSourceFields(), dacItem.getSourceValues(),
                                    dacItem.getDestinationFields(), dacItem.getDestinationValues(), dacItem.extArgument), dacItem);
                        // remove takes the query off the vector, so the vector holds only
                        // parameter names before toArray.
                        dataSet.createInsertPreparedStatement(dStore.getDACConnection(), (String) vParam.remove(vParam.size() - 1));
                        response.setResult(dataSet.insertRow(adqp.resolveDataArguments((String[]) vParam.toArray(new String[0]), dacItem, dataModule)) + "");
                        // Released right after the row because this statement is built anew for
                        // every item.
                        dataSet.releasePreparedStatement();
                     }
                  }
               }
               break;
            }

            case 1: // delete
            {
               try
               {
                  if (isScript)
                     scriptResult = dataModule.getScriptModule().executeScriptEvent(3006, dataSet.getName(), dataSet);
               }
               catch (OZJavaScriptException je)
               {
                  cat.error("<" + dataSet.getName() + "> Java Script Data Set OnDelete error :" + je.getMessage());
               }
               if (scriptResult)
               {
                  response.setResult((String) dataModule.getScriptModule().getEventResult());
               }
               else if (dStore.isUDS())
               {
                  response.setResult(dataSet.deleteRow(adqp.bindQuery(dataModule, dataSet.getExecuteDeleteQuery(), dacItem), dacItem, masterRows));
               }
               else
               {
                  if (dStore.useDelegate())
                  {
                     String result = dStore.getDelegate().delete(dacItem, masterRows);
                     response.setResult(result);
                  }
                  // Same rule as for insert: the direct path runs when there is no delegate or
                  // when the delegate allows set DAC.
                  if (!dStore.useDelegate() || dStore.enableSetDAC())
                  {
                     if (dataSet.useDACPrepared())
                     {
                        String sql = dataSet.getExecuteDeleteQuery(dacItem.getSourceFields(), dacItem.getSourceValues(),
                              dacItem.getDestinationFields(), dacItem.getDestinationValues(), dacItem.extArgument);
                        if (sql != null)
                        {
                           Vector vParam = adqp.parseParameters(dataModule, sql, dacItem);
                           String[] paramNames = new String[vParam.size() - 1];
                           for (int i = 0; i < paramNames.length; i++)
                           {
                              paramNames[i] = (String) vParam.elementAt(i);
                           }
                           dataSet.setDeleteParams(paramNames);
                           dataSet.createDeletePreparedStatement(dStore.getDACConnection(), (String) vParam.elementAt(vParam.size() - 1));
                        }
                        OZDACData[] daArgs = adqp.resolveDataArguments(dataSet.getDeleteParams(), dacItem, dataModule);
                        response.setResult(dataSet.deleteRow(daArgs) + "");
                     }
                     else
                     {
                        // the values are bound to the query's '?' marks; the query is the last element
                        Vector vParam =
                              adqp.parseParameters(dataModule, dataSet.getExecuteDeleteQuery(dacItem.getSourceFields(), dacItem.getSourceValues(),
                                    dacItem.getDestinationFields(), dacItem.getDestinationValues(), dacItem.extArgument), dacItem);
                        dataSet.createDeletePreparedStatement(dStore.getDACConnection(), (String) vParam.remove(vParam.size() - 1));
                        response.setResult(dataSet.deleteRow(adqp.resolveDataArguments((String[]) vParam.toArray(new String[0]), dacItem, dataModule)) + "");
                        dataSet.releasePreparedStatement();
                     }
                  }
               }
               break;
            }

            case 3: // update
            {
               try
               {
                  if (isScript)
                     scriptResult = dataModule.getScriptModule().executeScriptEvent(3005, dataSet.getName(), dataSet);
               }
               catch (OZJavaScriptException je)
               {
                  cat.error("<" + dataSet.getName() + "> Java Script Data Set OnUpdate error :" + je.getMessage());
               }
               if (scriptResult)
               {
                  response.setResult((String) dataModule.getScriptModule().getEventResult());
               }
               else if (dStore.isUDS())
               {
                  response.setResult(dataSet.updateRow(adqp.bindQuery(dataModule, dataSet.getExecuteUpdateQuery(), dacItem), dacItem, masterRows));
               }
               else
               {
                  if (dStore.useDelegate())
                  {
                     String result = dStore.getDelegate().update(dacItem, masterRows);
                     response.setResult(result);
                  }
                  if (!dStore.useDelegate() || dStore.enableSetDAC())
                  {
                     if (dataSet.useDACPrepared())
                     {
                        String sql = dataSet.getExecuteUpdateQuery(dacItem.getSourceFields(), dacItem.getSourceValues(),
                              dacItem.getDestinationFields(), dacItem.getDestinationValues(), dacItem.extArgument);
                        if (sql != null)
                        {
                           Vector vParam = adqp.parseParameters(dataModule, sql, dacItem);
                           String[] paramNames = new String[vParam.size() - 1];
                           for (int i = 0; i < paramNames.length; i++)
                           {
                              paramNames[i] = (String) vParam.elementAt(i);
                           }
                           dataSet.setUpdateParams(paramNames);
                           dataSet.createUpdatePreparedStatement(dStore.getDACConnection(), (String) vParam.elementAt(vParam.size() - 1));
                        }
                        OZDACData[] daArgs = adqp.resolveDataArguments(dataSet.getUpdateParams(), dacItem, dataModule);
                        response.setResult(dataSet.updateRow(daArgs) + "");
                     }
                     else
                     {
                        // the values are bound to the query's '?' marks; the query is the last element
                        Vector vParam =
                              adqp.parseParameters(dataModule, dataSet.getExecuteUpdateQuery(dacItem.getSourceFields(), dacItem.getSourceValues(),
                                    dacItem.getDestinationFields(), dacItem.getDestinationValues(), dacItem.extArgument), dacItem);
                        dataSet.createUpdatePreparedStatement(dStore.getDACConnection(), (String) vParam.remove(vParam.size() - 1));
                        response.setResult(dataSet.updateRow(adqp.resolveDataArguments((String[]) vParam.toArray(new String[0]), dacItem, dataModule)) + "");
                        dataSet.releasePreparedStatement();
                     }
                  }
               }
               break;
            }

            // The thrown exception skips resetting the current action element; it is caught below,
            // which rolls back every store touched so far.
            default:
            {
               String errString = "Requested service is not supported in this version\nUnknwon DataAction type id: '" + dacItem.type + "'";
               throw new OZCPException(10903000, errString);
            }
            }
            ((OZAbstractDataSet) dataSet).setCurrentDataActionElement(null);
         }

         // Commits each touched store in first-use order, after all items have succeeded.
         OZAbstractDataStore retDataStore = null;
         for (int i = 0; i < dataStores.size(); i++)
         {
            retDataStore = (OZAbstractDataStore) dataStores.elementAt(i);
            boolean isTranCommit = false;
            try
            {
               if (isScript)
               {
                  isTranCommit = retDataStore.getDataModule().getScriptModule().executeScriptEvent(2004, retDataStore.getName(), retDataStore);
               }
            }
            catch (OZJavaScriptException e)
            {
               cat.error("<" + retDataStore.getName() + "> Java Script Data Store OnTransactionCommit error :" + e.getMessage());
            }
            
            // A script that handles OnTransactionCommit (event 2004) replaces the delegate and
            // store commit for that store.
            if (isTranCommit)
            {
               response.setResult((String) retDataStore.getDataModule().getScriptModule().getEventResult());
            }
            else
            {
               if (retDataStore.useDelegate())
               {
                  String result = retDataStore.getDelegate().commit();
                  response.setResult(result);
               }
               // A store using a delegate is committed directly as well only when enableSetDAC is
               // true.
               if (!retDataStore.useDelegate() || retDataStore.enableSetDAC())
               {
                  response.setResult(retDataStore.commit());
               }
            }
         }
         response.write(oz);
      }
      catch (Exception e)
      {
         // Any failure, including a bad action type or a failed commit, lands here. Every store
         // already in dataStores is rolled back, even ones that were already committed in the loop
         // above.
         cat.error("Exception occured during fetching", e);
         OZAbstractDataStore exDataStore = null;
         try
         {
            // Rollback follows the same choice as commit: the script event 2005 first, otherwise
            // the delegate, the store, or both.
            for (int i = 0; i < dataStores.size(); i++)
            {
               exDataStore = (OZAbstractDataStore) dataStores.elementAt(i);
               boolean isTranRollback = false;
               try
               {
                  if (isScript)
                  {
                     isTranRollback = exDataStore.getDataModule().getScriptModule().executeScriptEvent(2005, exDataStore.getName(), exDataStore);
                  }
               }
               catch (OZJavaScriptException e1)
               {
                  cat.error("<" + exDataStore.getName() + "> Java Script Data Store OnTransactionRollback error :" + e1.getMessage());
               }
               // When the rollback script handles the event, its result is read and discarded,
               // because no response is written on failure.
               if (isTranRollback)
               {
                  exDataStore.getDataModule().getScriptModule().getEventResult();
               }
               else
               {
                  if (exDataStore.useDelegate())
                     exDataStore.getDelegate().rollback();
                  if (!exDataStore.useDelegate() || exDataStore.enableSetDAC())
                     exDataStore.rollback();
               }
            }
         }
         catch (Exception ex)
         {
            // If rollback itself fails, the remaining stores are skipped and both messages are
            // joined into one -1905 exception.
            throw PolicyExceptionFactory.createCPException(-1905, e.getMessage() + ": " + ex.getMessage(), ex);
         }
         // After a full rollback, the original exception is rethrown as a -1905 CP exception.
         throw PolicyExceptionFactory.createCPException(-1905, e.getMessage(), e);
      }
      finally
      {
         // Event 1005, logged as OnFinishDataAction, fires on success and failure alike, and then
         // the script module is released.
         try
         {
            if (isScript)
            {
               dataModule.getScriptModule().executeScriptEvent(1005, dataModule.getName(), dataModule);
               dataModule.getScriptModule().release();
            }
         }
         catch (OZJavaScriptException je)
         {
            cat.error("<" + dataModule.getName() + "> Java Script Data Module OnFinishDataAction error :" + je.getMessage());
         }
         OZAbstractDataStore abStore = null;
         // Every touched store that uses a delegate has its delegate closed, whether the request
         // committed or rolled back.
         for (int i = 0; i < dataStores.size(); i++)
         {
            abStore = (OZAbstractDataStore) dataStores.elementAt(i);
            if (abStore.useDelegate())
               abStore.getDelegate().close();
         }
         // Prepared statements are released on every data set in the module, not only those this
         // request touched.
         if (dataModule != null)
         {
            Vector dataSets = dataModule.getDataSets();
            OZAbstractDataSet abstractSet = null;
            for (int i = 0; i < dataSets.size(); i++)
            {
               abstractSet = (OZAbstractDataSet) dataSets.elementAt(i);
               abstractSet.releasePreparedStatement();
            }
         }
         // Only the pooled wrapper from createConnectionManager is released here; in bare
         // standalone mode the pool manager is left as is.
         if (dbconMgr != null)
         {
            if (!OZServer.isBareStandAlone)
               ((PooledConnectionManager) dbconMgr).releaseAll();
         }
         // Always runs last, after statements and connections are released, even when dataModule
         // is null.
         setDBConns(dataModule);
      }
   }

   /**
    * Both branches share the same PoolManager instance from getInstance(null, null). Outside bare
    * standalone mode it is wrapped so that this request's connections can be released together.
    */
   private DBConnectionManager createConnectionManager()
   {
      DBConnectionManager poolMgr = null;
      if (OZServer.isBareStandAlone)
      {
         poolMgr = PoolManager.getInstance(null, null);
         return poolMgr;
      }
      return new PooledConnectionManager(PoolManager.getInstance(null, null));
   }

   /**
    * The ODI file name is set to the normalized folder/name path; for example, folder "rpt" and
    * name "dm" give normalizePath("rpt/dm").
    */
   private OZDataModuleImpl createDataModule(Object session, AbstractDacQueryParser adqp, String dataModuleName, String folder) throws OZBindException, OZRepositoryException
   {
      OZDataModuleImpl dataModule = null;

      dataModule = (OZDataModuleImpl) adqp.loadDataModule(session, dataModuleName, folder);
      dataModule.setODIFilename(FilePathUtil.normalizePath(folder + "/" + dataModuleName));
      return dataModule;
   }

   /**
    * Copies each request attribute, in attribute order, into three places: a Parameter array for
    * the module, the returned map, and a field of the module's parameter data set. The parameter
    * set's fields are then replaced with this group, so only the request's attributes remain as
    * its fields.
    */
   private OZMap bindParameters(OZDataModuleImpl dataModule, DBConnectionManager dbconMgr, OZAttributeList attrList, HttpServlet http_servlet, HttpServletRequest http_request) throws OZBindException
   {
      OZMap ozParam = new OZMap();
      int paramCount = attrList.getLength();
      Parameter[] paramList = new Parameter[paramCount];
      OZDataSet paramDSet = dataModule.getParameterSet();
      OZAbstractField[] fieldGroup = new OZAbstractField[paramCount];
      for (int i = 0; i < paramCount; i++)
      {
         paramList[i] = new Parameter(attrList.getName(i), attrList.getValue(i));
         ozParam.put(attrList.getName(i), attrList.getValue(i));
         // An existing field with the same name is reused and keeps its field type; only its value
         // is overwritten.
         fieldGroup[i] = (OZAbstractField) paramDSet.getField(attrList.getName(i));
         /** If there isn't added field, it creates a new parameter field. */
         if (fieldGroup[i] == null)
         {
            // A name not declared in the parameter set still gets a field, so every attribute can
            // be bound.
            fieldGroup[i] = new OZParameterField();
            fieldGroup[i].setFieldName(attrList.getName(i));
         }
         fieldGroup[i].setValue(attrList.getValue(i));
         fieldGroup[i].setFieldType(fieldGroup[i].getFieldType());
      }
      // Replaces the parameter set's fields with exactly the request's attributes, in attribute
      // order.
      paramDSet.SetDataFields(fieldGroup);
      paramDSet.SetState(2);
      // The connection manager and servlet objects are also handed to the module here, so they
      // must be set up before any action runs.
      dataModule.setParameter(paramList);
      dataModule.setDBConnMgr(dbconMgr);
      dataModule.http_servlet = http_servlet;
      dataModule.http_request = http_request;
      return ozParam;
   }
}
