/*
 * Describes a data module: a container of data stores, data sets, actions, transactions and
 * transaction sets that are looked up by name, and the means to turn those definitions into bound
 * runtime modules. Each getBCDataModule overload takes a DBConnectionManager plus request
 * parameters, given either as a Parameter array or as a Hashtable, and yields an IDataModule.
 * getHCDataModule yields an HCDataModule, and the getQDDataModule pair serve a single named set.
 * Settings for fetching, caching and compression, and the request context (session, client IP,
 * user ID, service type), are held through getter and setter pairs on the same object.
 */
package oz.dm.meta;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import oz.dm.MasterParamList;
import oz.dm.MaxRowsOfSet;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.dm.intermediate.IDataModule;
import oz.dm.meta.param.ParameterParserException;
import oz.dm.util.OZLinkedList;
import oz.framework.cp.io.OZDataOutputStream;
import oz.script.ScriptElement;
import oz.util.OZAttributeList;

public interface OZDataModule extends OZComponent, ScriptElement
{
    public boolean isDesignTime(); 
    
    /**
     * These registration methods pair with getDataStore, getDataSet and getAction, which look the
     * registered items up by name. getDataStores, getDataSets and getActions return the registered
     * items as Vectors.
     */
    public void addDataStore(OZDataStore ds);
    public void addDataSet(OZDataSet ds);
    public void addAction(OZAction action);
    
    /**
     * The getBCDataModule overloads differ only in how parameters arrive (a Parameter array or a
     * Hashtable) and in optional extras: a target set name with a row position and MasterParamList
     * entries, names of modules to rebind, or an OZDataOutputStream. Each overload can fail with
     * OZBindException.
     */
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, Parameter[] params) throws OZBindException;   
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, Hashtable params) throws OZBindException;
    public HCDataModule getHCDataModule(DBConnectionManager dbcpool, Hashtable params) throws OZBindException;
    
    public OZDataSet getDataSet(String name);
    public OZAction getAction(String name);
    public OZDataStore getDataStore(String name);

    /**
     * OZFileStatement.getOZParam calls getParameterValue once for each data or calculated field of
     * this set, so the field names of this set serve as the parameter keys.
     */
    public OZDataSet getParameterSet();
    public IDataModule getBindModule();
    
    public String getParameterFlag();
    public void setParameterFlag(String parameterFlag);
    
    public DBConnectionManager getDBConnMgr();
    public void setDBConnMgr(DBConnectionManager dbConnMgr);
    
    public String getParameterValue(String name);
    
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, String dsName,
            int rowPos, MasterParamList[] masters, Parameter[] params) throws OZBindException;   
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, Parameter[] params, String[] reBindingModuleName) throws OZBindException;
    
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, Parameter[] params,
            OZDataOutputStream ods) throws OZBindException;
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, Hashtable params,
            OZDataOutputStream ods) throws OZBindException;
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, Parameter[] params, String[] reBindingModuleName,
            OZDataOutputStream ods) throws OZBindException;
    
    public IDataModule getBCDataModule(DBConnectionManager dbcpool, String dsName,
            int rowPos, MasterParamList[] masters, Parameter[] params,
            OZDataOutputStream ods) throws OZBindException;
    
    /**
     * Takes parameter strings and default set names as OZLinkedList values. Unparsable input is
     * reported through ParameterParserException rather than through the OZBindException used by
     * the binding methods.
     */
    public void SetParams(OZLinkedList paramStrs, OZLinkedList defaultSetNames) throws ParameterParserException;
    
    public Hashtable GetParamHashTable();
    
    /**
     * Invalid sets are keyed by a set name string, not by an OZDataSet reference.
     */
    public boolean IsInvalidSet(String setName);
    public void SetInvalidSet(String setName);
    
    public void SetMaxRows(MaxRowsOfSet[] mrsa);
    
    public void setCacheType(int newcachetype);
    public void SetRTNotCaching(boolean newrtnc);
    
    public void PrintInfo(PrintStream output);
    
    public Vector getDataStores();
    public Vector getDataSets();
    public Vector getActions();
    
    /**
     * Takes another OZDataModule together with its XML location; a failure surfaces as
     * OZBindException.
     */
    public void include(OZDataModule include, String includeXmlLocation) throws OZBindException;
    
    
    /* 이하 variables */
    public int getConcurrentFetchSize();    
    public void setConcurrentFetchSize(int size);
    
    public void setODIFilename(String filename);
    public String getODIFilename();
    
    public void setScriptModule(OZScriptModule module);
    public OZScriptModule getScriptModule();
    
    public int getFetchType();
    public void setFetchType(int type);
    
    public int getFetchUnit();
    public void setFetchUnit(int fetchUnit);
    
    public int getClientDMType();
    public void setClientDMType(int type);
    
    public int getServerDMType();
    public void setServerDMType(int type);
    
    public boolean isCompress();
    public void setCompress(boolean compress);
    
    public boolean useCache();
    public void setUseCache(boolean useCache);
    
    /**
     * Both getQDDataModule forms target a single set name and take a row limit, an attribute list,
     * initial field values and a closeSet flag. The second form also takes a request parameter
     * list.
     */
    public IDataModule getQDDataModule(DBConnectionManager dbConnectionManager
    		, String setName, int maxRow, OZAttributeList attrList, Object[] initFields, boolean closeSet) throws OZBindException;
    public IDataModule getQDDataModule(DBConnectionManager dbConnectionManager
            , String setName, int maxRow, OZAttributeList attrList, OZAttributeList reqParamList, Object[] initFields, boolean closeSet) throws OZBindException;
    /**
     * The OZAttributeList form can throw OZBindException, while the Hashtable form declares no
     * checked exception.
     */
    public void setParameters(OZAttributeList paramList) throws OZBindException;
	public void setParameters(Hashtable arg0);
    
    public void setIncludeSet(OZIncludeSet includeSet);
    public OZIncludeSet getIncludeSet();
    
    public void setUseSession(boolean useSession);
    
    public void setSession(HttpSession session);
    
    /**
     * 
     * <pre> 
     * 서비스 종류를 설정한다.
     * </pre> 
     * @param serviceType
     */
    public void setServiceType(String serviceType);
    
    /**
     *  
     * <pre> 
     * Service type을 string값으로  돌려준다.
     * </pre> 
     * @return serviceType
     */
    public String getServiceType();
    
    public void setClientIP(String clientIP);
    public String getClientIP();
    
    public void setUserID(String userID);
    public String getUserID();
    
    /**
     * Returns the OZMultiDataSetGroup for the given IMultiDataSet; groups are later looked up by a
     * name string.
     */
    public OZMultiDataSetGroup registerMultiDataSet(IMultiDataSet igroup);
    public OZMultiDataSetGroup getMultiDataSetGroup(String groupName);
    
    public int getNumericDecimalDisplayZero();
	public void setNumericDecimalDisplayZero(int numericDecimalDisplayZero);
    
    public boolean isIgnoreJavaScriptError();
    
    public boolean getIsQDExecute();
    public void setIsQDExecute(boolean isQDExecute);
    
    /**
     * IFrameWork인터페이스를 생성할지 말지를 결정하도록 한다.
     */
    public void setCreateObjStream(boolean isObjStream);
    
    public boolean IsBindingSuccess();

    
    public HashMap getDBConns();
    
    
    /**
     * QueryDesigner DataModule에서 사용할 
     * DB Connection들을 설정한다.
     * @param dbconns
     */
    public void setDBConns(HashMap dbconns);
    
    /**
     * QueryDesigner DataModule을 실행하는지에 대한 여부.
     */
    public boolean getIsQDSDMExecute();
    
    public void setIsQDSDMExecute(boolean isQD);
    
    /**
     * OZTransaction 을 추가합니다.
     * @param aTransaction
     */
    public void addTransaction(OZTransaction aTransaction);
    
    /**
     * OZTransaction 을 가져옵니다.
     * @param name
     */
    public OZTransaction getTransaction(String name);
    
    /**
     * OZTransactionSet 를 추가합니다.
     * @param aTransactionSet
     */
    public void addTransactionSet(OZTransactionSet aTransactionSet);
    
    /**
     * OZTransactionSet 를 가져옵니다.
     * @param name
     */
    public OZTransactionSet getTransactionSet(String name);
    
    /**
     * OZTransactionSet 목록을 가져옵니다.
     */
    
    public OZTransactionSet[] getTransactionSets();    
}
