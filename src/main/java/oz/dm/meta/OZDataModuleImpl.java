/*
 * Holds the data stores, data sets, actions and transaction sets that make up one data module, and
 * binds them into an IDataModule. Loading code calls addDataStore, addDataSet and addAction, or
 * include to merge another module. endLoading then groups multi data sets and copies the vectors
 * into arrays, which every lookup and binding loop reads. Each binding entry point (the
 * getBCDataModule overloads and getQDDataModule) fires script events, initialises stores before
 * sets, and binds into a module made by IDataModuleFactory. Its finally block closes sets, frees
 * stores and nulls the arrays, vectors and script module. addDataSet puts any OZParameterSet at
 * index 0, and getParameterSet and several loops that start at 1 depend on that position.
 */
package oz.dm.meta;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.Address;
import oz.dm.MasterParamList;
import oz.dm.MaxRowsOfSet;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.dm.intermediate.IDHandler;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.dm.meta.param.ParameterParser;
import oz.dm.meta.param.ParameterParserException;
import oz.dm.meta.param.ParseResult;
import oz.dm.meta.policy.DataModuleCoordinator;
import oz.dm.util.OZLinkedList;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;
import oz.script.js.Event;
import oz.script.js.OZJavaScriptException;
import oz.server.ResourceManager;
import oz.uds.ResultSetMetaSkeleton;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

/**
 <pre>
 The OZDataModuleImpl class implements interface of DataModule.
 Most of general interfaces users want is implemented.
 OZDataModuleImpl has DataStores and DataSets and is responsible for binding data, referencing data.
 </pre>
 */

public final class OZDataModuleImpl extends OZAbstractComponent
        implements OZDataModule
{
    /**
     * Static, so it is shared by every instance; isDesignTime and PrintInfo report this one value
     * whichever module asks.
     */
    public static boolean fromDesigner = true;

    /**
     * Filled while loading by addDataStore and updateStore, copied into dataStoreArray by
     * copyToArrays, and set to null when a binding call finishes.
     */
    private Vector dataStores = new Vector();   /* list of data stores */

    /**
     * Index 0 holds the parameter set once one has been added (see addDataSet); updateSetAndField
     * and several binding loops skip index 0 for that reason.
     */
    private Vector dataSets = new Vector();     /* list of data sets */

    /**
     * Every IMultiDataSet added through addDataSet is in both this vector and dataSets; endLoading
     * reads this one to assign each set to its group.
     */
    private Vector multiDataSets = new Vector(); /* list of multi data sets */

    private Vector actions = new Vector();      /* list of actions */

    /**
     * These arrays are snapshots taken only by copyToArrays, which runs from endLoading; stores,
     * sets or actions added to the vectors later are not seen by lookups or binding until
     * endLoading runs again.
     */
    private OZDataStore[] dataStoreArray;
    private OZDataSet[] dataSetArray;
    private OZAction[] actionArray;
    /**
     * Name-to-value map of request parameters, replaced by each binding entry point, setParameter
     * and setParameters(Hashtable), and merged into by setParameters(OZAttributeList);
     * getParameterValue reads it.
     */
    private Hashtable parameters;
    private DBConnectionManager dbConnMgr;
    /**
     * The module built by the latest binding call; cleanUpFailedBinding clears its cache data when
     * binding throws an OZBindException.
     */
    private IDataModule bindModule;

    /**
     * Taken from the PARAMETERFLAG attribute in setAttr; endLoading replaces a null value with
     * "#", so after loading it is never null.
     */
    private String parameterFlag;
    public void setParameterFlag(String i_ParamFlag) {parameterFlag = i_ParamFlag;}
    /*
     * public accessor functions
     */
    public String getParameterFlag() { return parameterFlag;}
    public boolean isDesignTime()    { return fromDesigner;}

    /* data service type
     */
    private String dataServiceType = "DEFAULT";
    /**
     * Starts as "DEFAULT"; setAttr replaces it with the ALLOWDATASERVICE attribute, or "DEFAULT"
     * again when that attribute is missing or empty.
     */
    public String getDataServiceType() { return dataServiceType;}

    public IDataModule getBindModule() { return bindModule;}

    /**
     * Zero unless setAttr parses a number from CONCURRENTFETCHSIZE; a missing or non-numeric
     * attribute makes Integer.parseInt throw and the value falls back to 0.
     */
    private int concurrentFetchSize = 0;
    public int getConcurrentFetchSize() { return concurrentFetchSize;}
    public void setConcurrentFetchSize(int i_ConcurrentFetchSize) {concurrentFetchSize = i_ConcurrentFetchSize;}

    private boolean onlyClient = false;
    public boolean getOnlyClient() { return onlyClient;}
    public void setOnlyClient(boolean i_onlyClient) {onlyClient = i_onlyClient;}

    private int fetchType;
    public int getFetchType() { return fetchType;}
    public void setFetchType(int i_fetchType) {fetchType = i_fetchType;}

    private int fetchUnit;
    public int getFetchUnit() { return fetchUnit;}
    public void setFetchUnit(int i_fetchUnit) {fetchUnit = i_fetchUnit;}

    private int clientDMType;
    public int getClientDMType() { return clientDMType;}
    public void setClientDMType(int i_clientDMType) {clientDMType = i_clientDMType;}

    private int serverDMType;
    public int getServerDMType() { return serverDMType;}
    public void setServerDMType(int i_serverDMType) {serverDMType = i_serverDMType;}

    private boolean compress;
    public boolean isCompress() {return compress;}
    public void setCompress(boolean i_compress) {compress = i_compress;}

    private boolean useCache;
    public boolean useCache() {return useCache;}
    public void setUseCache(boolean i_useCache) {useCache = i_useCache;}

    /**
     * Copied into every parameter field by setSession; changing it later has no effect until
     * setSession is called again.
     */
    private boolean useSession = false;
    private javax.servlet.http.HttpSession session = null;
    public void setUseSession(boolean i_useSession)
    { useSession = i_useSession;}

    /**
     * Pushes the session and the current useSession flag into every field of the parameter set, so
     * setUseSession must come first. It reads dataSetArray through getParameterSet, so it only
     * works after endLoading and before a binding call nulls the arrays. Each field must be an
     * OZParameterField or the cast fails.
     */
    public void setSession(javax.servlet.http.HttpSession i_session)
    {
        session = i_session;

        OZField[] fields = this.getParameterSet().getDataFields();
        for (int i = 0; i < fields.length; i++)
        {
            ((OZParameterField) fields[i]).setUseSession(useSession);
            ((OZParameterField) fields[i]).setSession(session);
        }
    }

    /**
     * Variables
     */

    private Hashtable paramHashTable = null;
    /**
     * Set names recorded by SetInvalidSet; only whether a key is present matters, the stored
     * Integer is never read. Binding skips dummy binding and name records for these sets.
     */
    private Hashtable invalidSets = new Hashtable();
    /**
     * Passed to DataModuleCoordinator.GetDataModuleType to choose the kind of module each binding
     * creates; both getQDDataModule overloads overwrite it with 32.
     */
    private int cacheType;
    private String odiFilename = null;

    public void setODIFilename(String i_ODIFilename) { odiFilename = i_ODIFilename;}
    /**
     * Returns an empty string instead of null when no ODI file name has been set.
     */
    public String getODIFilename()
    {
        if (odiFilename == null) return "";
        return odiFilename;
    }

    private OZIncludeSet includeSet;
    public OZIncludeSet getIncludeSet()
    {
        return includeSet;
    }

    public void setIncludeSet(OZIncludeSet t)
    {
        includeSet = t;
    }

    /**
     * Returns the live vector, not a copy; include reads another module's stores this way. These
     * three getters return null once a binding call on this module has finished.
     */
    public Vector getDataStores()
    {
        return dataStores;
    }

    public Vector getDataSets()
    {
        return dataSets;
    }

    public Vector getActions()
    {
        return actions;
    }

    /**
     * Default Constructor
     */
    public OZDataModuleImpl()
    {
        super();

        paramHashTable = new Hashtable();
        if (paramHashTable == null)
            cat.error("[OZDataModuleImpl]: out of memory");

        /**
         * java script for dm
         */
        if (scriptModule == null)
            try
            {
                // A VerifyError while building the script module is logged and leaves scriptModule
                // null; fireScriptEvent and endLoading then skip all script work for this module.
                scriptModule = new OZScriptModule();
            }

            catch (java.lang.VerifyError verifyError)
            {
                // if not supported java script service, skip service.
                cat.warn("Not supported java script service." + verifyError.getMessage());
            }
    }

    /**
     * For Debugging
     */

    public void _write(java.io.PrintStream ps)
    {
        // Walks the arrays built by endLoading, so it can only print between endLoading and the
        // end of a binding call, which sets them to null.
        ps.println("<DataModule [NAME:" + getName() + "]" + " [paramFlag:" + parameterFlag + "]");

        for (int i = 0; i < dataStoreArray.length; i++)
            dataStoreArray[i]._write(ps);

        ps.println("");

        for (int i = 0; i < dataSetArray.length; i++)
            dataSetArray[i]._write(ps);

        for (int i = 0; i < actionArray.length; i++)
            actionArray[i]._write(ps);

        ps.println("</DataModule>");
    }

    /**
     * Ignores the given component, so a data module records no parent.
     */
    public final void setParent(OZComponent comp)
    {}


    public final void setAttr(org.xml.sax.AttributeList atts)
    {
        super.setAttr(atts);

        // Reads the module's own attributes after the superclass has taken its share; each
        // optional value below falls back to a default when missing or malformed.
        name = atts.getValue("NAME");
        atts.getValue("VERSION");
        parameterFlag = atts.getValue("PARAMETERFLAG");
        try
        {
            // new Boolean gives false for null or any text other than a case-insensitive "true",
            // so the catch only serves as a further fallback.
            onlyClient = new Boolean(atts.getValue("ONLYCLIENT")).booleanValue();
        }
        catch (Exception e)
        {
            onlyClient = false;
        }
        try
        {
            concurrentFetchSize = Integer.parseInt(atts.getValue("CONCURRENTFETCHSIZE"));
        }
        catch (Exception e)
        {
            concurrentFetchSize = 0;
        }
        /* Display zero value */
        String dispZero = atts.getValue("DISPLAYZERO");
        // Maps DISPLAYZERO to a mode: missing or empty gives 0, "true" gives 1, "false" gives 2,
        // and any other text gives 0, all case-insensitive.
        if (dispZero == null || "".equalsIgnoreCase(dispZero))
            numericDecimalDisplayZero = 0;
        else
        {
            if ("true".equalsIgnoreCase(dispZero))
                numericDecimalDisplayZero = 1;
            else if ("false".equalsIgnoreCase(dispZero))
                numericDecimalDisplayZero = 2;
            else
                numericDecimalDisplayZero = 0;
        }
        // Only a case-insensitive "true" turns error ignoring on; a missing attribute leaves it
        // false.
        ignoreJavaScriptError = "true".equalsIgnoreCase(atts.getValue("IGNORESCRIPTERROR"));

        String srvTypeCd = atts.getValue("ALLOWDATASERVICE");
        if (StringUtil.isEmpty(srvTypeCd)) srvTypeCd = "DEFAULT";
        dataServiceType = srvTypeCd;
    }

    /**
     * Holds 0, 1 or 2 as mapped by setAttr, or any value given to setNumericDecimalDisplayZero.
     */
    private int numericDecimalDisplayZero = 0;

    /** @return the configured zero display mode, or the numericDecimalDisplayZero when none is configured */
    public int getNumericDecimalDisplayZero()
    {
        ResourceManager.getInstance().getDataBindInfoManager();
        // A non-zero mode from DataBindConfigManager overrides the module's own value. For
        // example, a config mode of 2 with DISPLAYZERO="true" (1) yields 2, while a config mode of
        // 0 yields 1.
        int cfgZeroDispMode = DataBindConfigManager.getZeroDisplayMode();
        if (cfgZeroDispMode == 0)
            return numericDecimalDisplayZero;
        else
            return cfgZeroDispMode;

    }

    /**
     * @param i_NumericDecimalDisplayZero the numericDecimalDisplayZero to set
     */
    public void setNumericDecimalDisplayZero(int i_NumericDecimalDisplayZero)
    {
        numericDecimalDisplayZero = i_NumericDecimalDisplayZero;
    }

    /**
     * When true, endLoading does not compile the module's scripts.
     */
    private boolean createObjStream = false;
    public void setCreateObjStream(boolean createObjStream)
    {
        this.createObjStream = createObjStream;
    }


    /**
     * Must run once loading is complete and before any lookup or binding, because it builds the
     * arrays those methods read. It groups multi data sets, copies the vectors, finishes each set
     * and transaction set, defaults the parameter flag, and then compiles scripts.
     */
    public final void endLoading()
    {
        for(int i = 0; i < multiDataSets.size(); i ++) {
            IMultiDataSet ms = (IMultiDataSet)multiDataSets.get(i);
            // registerMultiDataSet returns one shared group per group name, so sets with the same
            // group name end up holding the same group object.
            ms.setGroup(registerMultiDataSet(ms));
        }

        // The loops below iterate the arrays, so they must be built first.
        copyToArrays();

        for (int i = 0; i < dataSetArray.length; i++)
            dataSetArray[i].endLoading();

        for (int i = 0; i < transactionSets.length; i++)
            transactionSets[i].endLoading();

        if (parameterFlag == null)
            parameterFlag = "#";

        /**
         * java script for dm
         */
        if (!this.createObjStream)
            try
            {
                // Scripts are compiled only when a script module exists and reports scripts
                // loaded.
                if (scriptModule != null && scriptModule.isScriptLoad())
                    scriptModule.createScript();
            }

            catch (Exception e)
            {
                // Any compile failure aborts loading as an unchecked exception that carries only
                // the message text of the original exception.
                throw new RuntimeException("Script parser error : " + e.getMessage());
            }
    }


    /**
     * Rebuilds all five arrays from their vectors in one pass; the arrays keep the vector order,
     * so the parameter set stays at index 0 of dataSetArray.
     */
    private final void copyToArrays()
    {
        dataStoreArray = new OZDataStore[dataStores.size()];
        dataStores.copyInto(dataStoreArray);

        dataSetArray = new OZDataSet[dataSets.size()];
        dataSets.copyInto(dataSetArray);

        actionArray = new OZAction[actions.size()];
        actions.copyInto(actionArray);

        transactions = new OZTransaction[transactionList.size()];
        transactionList.copyInto(transactions);

        transactionSets = new OZTransactionSet[transactionSetList.size()];
        transactionSetList.copyInto(transactionSets);
    }


    public final void addDataStore(OZDataStore i_Store)
    { dataStores.addElement(i_Store);}

    /**
     * A parameter set is inserted at the front and other sets are appended. For example, adding A,
     * then parameter set P, then B gives [P, A, B]. Non-parameter sets that are IMultiDataSet are
     * also recorded in multiDataSets.
     */
    public final void addDataSet(OZDataSet i_Set)
    {
        if (i_Set instanceof OZParameterSet)
            dataSets.insertElementAt(i_Set, 0);
        else
        {
            dataSets.addElement(i_Set);
            if(i_Set instanceof IMultiDataSet)
                multiDataSets.add(i_Set);
        }
    }

    public final void addAction(OZAction i_Action)
    { actions.addElement(i_Action);}

    /**
     * Merges a store from an included module. The three built-in store names, matched
     * case-insensitively, are left alone. Any other store with the same name, matched
     * case-sensitively, is overwritten when it came from the same include and causes an
     * OZBindException when it came from another one. A store with a new name is tagged with the
     * include and appended.
     */
    public final void updateStore(OZDataStore i_Store, String i_Include) throws OZBindException
    {
        OZComponent component = null;

        String name = i_Store.getName();
        if(name.equalsIgnoreCase("PARAMSTORE") ||
                name.equalsIgnoreCase("HTTPSTORE") ||
                name.equalsIgnoreCase("FILESTORE"))
            ;  // built-in stores are not merged
        else
        {
            for(int i = 0; i < dataStores.size(); i ++)
            {
                component = (OZDataStore)dataStores.elementAt(i);
                if(component.getName().equals(name))
                {
                    if(component.getInclude().equals(i_Include))
                        component.setAttr(i_Store.getAttr());
                    else {
                        throw PolicyExceptionFactory.createBindException("Same Store Exist : "+component.getName());
                    }
                    return;
                }
            }
            // Only new stores are tagged and added; a matched store keeps its own object and just
            // takes the incoming attributes.
            i_Store.setInclude(i_Include);
            dataStores.add(i_Store);
        }
    }

    /**
     * Merges a set from an included module. A parameter set never replaces index 0; its fields are
     * merged into the existing parameter set. Other sets follow the same rule as stores: a name
     * match from the same include updates attributes and fields, a match from a different include
     * throws, and an unmatched set is added.
     */
    public final void updateSetAndField(OZDataSet i_Set, String i_Include) throws OZBindException
    {
        OZComponent component = null;

        String name = i_Set.getName();
        if(i_Set instanceof OZParameterSet) {
            ((OZDataSet) dataSets.elementAt(0)).updateFields(i_Set, i_Include);
        } else {
            // Starts at 1 because index 0 is the parameter set, which is handled above.
            for(int i = 1; i < dataSets.size(); i ++)
            {
                component = (OZDataSet)dataSets.elementAt(i);
                if(component.getName().equals(name))
                {
                    if(component.getInclude().equals(i_Include)) {
                        component.setAttr(i_Set.getAttr());
                        ((OZDataSet)component).updateFields(i_Set, i_Include);
                    } else {
                        throw PolicyExceptionFactory.createBindException("Same Set Exist : "+component.getName());
                    }
                    return;
                }
            }
            // Repeats the name match against multiDataSets, with the same include rule.
            for(int i = 0; i < multiDataSets.size(); i ++)
            {
                component = (OZDataSet)multiDataSets.elementAt(i);
                if(component.getName().equals(name))
                {
                    if(component.getInclude().equals(i_Include)) {
                        component.setAttr(i_Set.getAttr());
                        ((OZDataSet)component).updateFields(i_Set, i_Include);
                    } else {
                        throw PolicyExceptionFactory.createBindException("Same Set Exist : "+component.getName());
                    }
                    return;
                }
            }
            // Goes through addDataSet so that a new multi data set is also recorded in
            // multiDataSets.
            i_Set.setInclude(i_Include);
            addDataSet(i_Set);
        }
    }

    /**
     * Same merge rule as updateStore, applied to actions, with no built-in names exempt.
     */
    public final void updateAction(OZAction i_Action, String i_Include) throws OZBindException
    {
        OZComponent component = null;

        String name = i_Action.getName();
        for(int i = 0; i < actions.size(); i ++)
        {
            component = (OZAction)actions.elementAt(i);
            if(component.getName().equals(name))
            {
                if(component.getInclude().equals(i_Include))
                    component.setAttr(i_Action.getAttr());
                else {
                    throw PolicyExceptionFactory.createBindException("Same Store Exist : "+component.getName());
                }
                return;
            }
        }
        i_Action.setInclude(i_Include);
        actions.add(i_Action);
    }

    /**
     * Merges stores, then sets, then actions from another module under one include name. A name
     * clash throws part way through, and whatever was merged before it stays merged. The arrays
     * are only refreshed by endLoading, so merged items become visible to binding only if
     * endLoading runs afterwards.
     */
    public void include(OZDataModule dm, String i_Include) throws OZBindException
    {
        OZDataSet set = null;
        OZDataStore store = null;
        OZAction action = null;

        Vector stores = dm.getDataStores();
        Vector sets = dm.getDataSets();
        Vector actions = dm.getActions();

        for(int i = 0; i < stores.size(); i ++) {
            store = (OZDataStore)stores.elementAt(i);
            updateStore(store, i_Include);
        }
        for(int i = 0; i < sets.size(); i ++) {
            set = (OZDataSet)sets.elementAt(i);
            updateSetAndField(set, i_Include);
        }
        for(int i = 0; i < actions.size(); i ++) {
            action = (OZAction)actions.elementAt(i);
            updateAction(action, i_Include);
        }
    }

    /**
     * Turns the parameter array into a map. Null values are stored as empty strings because
     * Hashtable rejects null values; with duplicate names the later entry wins.
     */
    public final IDataModule getBCDataModule(DBConnectionManager i_DBMgr, Parameter[] i_Parameters)
            throws OZBindException
    {
        Hashtable parameters = new Hashtable();

        for (int i = 0; i < i_Parameters.length; i++)
            if (i_Parameters[i].value == null)
                parameters.put(i_Parameters[i].name, new String(""));

            else
                parameters.put(i_Parameters[i].name, i_Parameters[i].value);

        return getBCDataModule(i_DBMgr, parameters);
    }


    /**
     * Same conversion as above. The named sets are also marked through SetInvalidSet before
     * binding, so the binding pass neither dummy-binds them nor writes records for them.
     */
    public final IDataModule getBCDataModule(DBConnectionManager i_DBMgr, Parameter[] i_Parameters, String[] reBindingModuleName)
            throws OZBindException
    {
        Hashtable parameters = new Hashtable();

        for (int i = 0; i < i_Parameters.length; i++)
            if (i_Parameters[i].value == null)
                parameters.put(i_Parameters[i].name, new String(""));

            else
                parameters.put(i_Parameters[i].name, i_Parameters[i].value);

        if (reBindingModuleName != null)
            for (int i = 0; i < reBindingModuleName.length; i++)
                SetInvalidSet(reBindingModuleName[i]);

        return getBCDataModule(i_DBMgr, parameters);
    }

    /**
     * Binding
     */
    public IDataModule getBCDataModule(DBConnectionManager i_DBMgr, Hashtable i_Parameters)
            throws OZBindException
    {
        // Binds the whole module. It fires the module start event, creates bindModule, binds the
        // parameter set, initialises every store and every other set, binds unbound masters,
        // dummy-binds the rest, and fires the bound events. Any OZBindException first clears the
        // module's cache data. The finally block runs on success and on failure alike.
        this.parameters = i_Parameters;
        dbConnMgr = i_DBMgr;

        try
        {
            // With no script module this fires nothing and returns false; script errors are only
            // logged (see fireScriptEvent).
            fireScriptEvent(1002, this);

            cat.info("Start Datamodule-Binding.");

            /* Create data module object */
            try
            {
                // The kind of module is chosen from cacheType; an IOException here becomes an
                // OZBindException with code 10101001.
                bindModule = IDataModuleFactory.GetInstance(
                        DataModuleCoordinator.GetDataModuleType(cacheType));
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        10101001, null, "Fail to create data module: " + ioe.getMessage());
            }

            int i = 0;

            // Runs for every set, the parameter set included, before any set is initialised or
            // bound.
            for (i = 0; i < dataSetArray.length; i++)
                dataSetArray[i].MakeInvalidSetRelation();
            /**
             * Parameter relative binding
             */

            getParameterSet().bind(bindModule);

            /* Data store binding */
            int storeCount = dataStoreArray.length;

            // Stores are initialised before any set, and each store's DB session ID is registered
            // with bindModule. Events 2001 and 2006 come before and after each init.
            for (i = 0; i < storeCount; i++)
            {
                fireScriptEvent(2001, dataStoreArray[i]);

                dataStoreArray[i].init();
                bindModule.addDBSessionID(dataStoreArray[i].getDBSessionID());

                fireScriptEvent(2006, dataStoreArray[i]);
            }

            /* Data set binding */
            int setCount = dataSetArray.length;

            // init all sets except the parameter set
            for (i = 1; i < setCount; i++)
            {
                // Starts at 1 because the parameter set was already bound above.
                fireScriptEvent(3001, dataSetArray[i]);

                dataSetArray[i].init();
            }

            // bind unbound master sets, then dummy-bind the remaining unbound sets
            // Unbound masters (state 0) are bound first. The following loop then dummy-binds any
            // set still unbound, except sets marked invalid for rebinding.
            for (i = 1; i < setCount; i++)
                if (dataSetArray[i].isMaster() && dataSetArray[i].getState() == 0)
                    dataSetArray[i].bind(bindModule);

            for (i = 1; i < setCount; i++)
            {
                if (dataSetArray[i].getState() == 0 && IsInvalidSet(dataSetArray[i].getName()) == false)
                    dataSetArray[i].dummyBind(bindModule);
            }

            // Bound events fire only after every set has been bound: event 3002 for all sets, the
            // parameter set included, and then event 2002 for all stores. An OZCPException from a
            // handler becomes an OZBindException with code 25001000.
            bindSets(this.dataSetArray);
            bindStores(this.dataStoreArray);

            fireScriptEvent(1003, this);

            cat.info("Datamodule-Binding Complete.");
            // Stays true until a later failed binding resets it in cleanUpFailedBinding.
            bindingSuccess = true;
            return bindModule;
        }

        catch (OZBindException e)
        {
            // Only OZBindException triggers cache cleanup; an unchecked exception skips it and
            // goes straight to the finally block.
            cleanUpFailedBinding();

            throw e;
        }

        finally
        {
            /**
             * Java script handling
             */
            releaseSets(this.dataSetArray);
            // releaseSets has already closed every non-parameter set; every store is freed here,
            // whether or not binding succeeded.
            releaseStores(this.dataStoreArray);
            // close parmaterset.
            for (int i=0; null != this.dataSetArray && i <this.dataSetArray.length; i++)
            {
                // The parameter set is closed separately because releaseSets skips every
                // OZParameterSet.
                if (this.dataSetArray[i] instanceof OZParameterSet)
                    closeSet(this.dataSetArray[i]);
            }
            if (null != scriptModule)
                scriptModule.release();
            // Nulling the arrays, vectors and script module means getDataSet, getParameterSet and
            // the other array lookups no longer work on this instance after the call.
            this.dataSetArray = null;
            this.dataStoreArray = null;
            this.actionArray = null;
            this.dataStores = null;
            this.dataSets = null;
            this.multiDataSets = null;
            this.actions = null;
            this.scriptModule = null;
        }
    }

    /**
     * Same parameter conversion as the batch overloads, then hands off to the streaming binder.
     */
    public IDataModule getBCDataModule(DBConnectionManager i_DBMgr, Parameter[] i_Parameters, OZDataOutputStream ozDataOutputStream)
            throws OZBindException
    {
        Hashtable parameters = new Hashtable();

        for (int i = 0; i < i_Parameters.length; i++)
            if (i_Parameters[i].value == null)
                parameters.put(i_Parameters[i].name, new String(""));

            else
                parameters.put(i_Parameters[i].name, i_Parameters[i].value);

        return getBCDataModule(i_DBMgr, parameters, ozDataOutputStream);
    }


    /**
     * Marks the named sets through SetInvalidSet before streaming, so they get neither a name
     * record nor a dummy bind.
     */
    public IDataModule getBCDataModule(DBConnectionManager i_DBMgr, Parameter[] i_Parameters, String[] reBindingModuleName, OZDataOutputStream ozDataOutputStream)
            throws OZBindException
    {
        Hashtable parameters = new Hashtable();

        for (int i = 0; i < i_Parameters.length; i++)
            if (i_Parameters[i].value == null)
                parameters.put(i_Parameters[i].name, new String(""));

            else
                parameters.put(i_Parameters[i].name, i_Parameters[i].value);

        if (reBindingModuleName != null)
            for (int i = 0; i < reBindingModuleName.length; i++)
                SetInvalidSet(reBindingModuleName[i]);

        return getBCDataModule(i_DBMgr, parameters, ozDataOutputStream);
    }


    public IDataModule getBCDataModule(DBConnectionManager i_DBMgr, Hashtable i_Parameters, OZDataOutputStream ozDataOutputStream)
            throws OZBindException
    {
        // Streaming variant of the full bind. The parameter set is bound while the module is
        // created, every store and set is initialised, then a header, the set records and a
        // terminator are written both to the stream and to the module's RT cache.
        this.parameters = i_Parameters;
        dbConnMgr = i_DBMgr;

        try
        {
            fireScriptEvent(1002, this);

            cat.info("Start Datamodule-Binding.");

            /* Create data module object */
            try
            {
                bindModule = IDataModuleFactory.GetInstance(
                        DataModuleCoordinator.GetDataModuleType(cacheType));
                // Real-time caching is switched off here when SetRTNotCaching(true) was called.
                // The parameter set is bound into the stream before the module address is set, and
                // only an IOException from these steps is mapped to code 10101001.
                bindModule.SetRTNotCaching(this.rtNotCaching);
                bindModule.SetConcurrentFlag();
                this.getParameterSet().BindRealTimeReport(bindModule, ozDataOutputStream);
                bindModule.GetAddress().SetAddress("OZBINDEDDATAMODULE", Address.DEFAULT_VERSION, "", 0);
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        10101001, null, "Fail to create data module: " + ioe.getMessage());
            }

            /* Data store binding */
            int storeCount = dataStoreArray.length;

            // Same store order as the batch bind: the open event, init, registration of the DB
            // session ID, then the initialised event.
            for (int i = 0; i < storeCount; i++)
            {
                fireScriptEvent(2001, dataStoreArray[i]);

                dataStoreArray[i].init();
                bindModule.addDBSessionID(dataStoreArray[i].getDBSessionID());

                fireScriptEvent(2006, dataStoreArray[i]);
            }

            /* Data set binding */
            int setCount = dataSetArray.length;

            IDHandler idHandler = new IDHandler();
            // Unlike the batch bind this loop starts at 0, so the parameter set is initialised
            // too. Every set receives a group ID from one IDHandler, and each set must be an
            // OZAbstractDataSet for the cast.
            for (int i = 0; i < setCount; i++)
            {
                fireScriptEvent(3001, dataSetArray[i]);

                dataSetArray[i].init();
                ((OZAbstractDataSet) dataSetArray[i]).SetGrpID(idHandler.GetSetGrpID());
            }

            try
            {
                // Every byte and string written to the stream is mirrored into the module's RT
                // cache in the same order: byte 16 and the address, one byte 20 plus set name per
                // recorded set, then byte 21.
                ozDataOutputStream.writeByte(16);
                bindModule.WriteRTCacheByte((byte) 16);
                bindModule.WriteAddress(ozDataOutputStream);
                bindModule.WriteRTCacheAddress();
                // Marks which sets had a name record written, so the second loop dummy-binds only
                // the rest.
                boolean bindedFlag[] = new boolean[setCount];
                java.util.Arrays.fill(bindedFlag, false);
                for (int i = 0; i < setCount; i++)
                {
                    // Suppose master A is unbound, detail B is still unbound and C is marked
                    // invalid. A is bound and gets a record, B gets no record and is dummy-bound
                    // in the next loop, and C gets neither.
                    if (dataSetArray[i].isMaster() && dataSetArray[i].getState() == 0)
                        dataSetArray[i].BindRealTimeReport(bindModule, ozDataOutputStream);
                    if (IsInvalidSet(dataSetArray[i].getName()) == false)
                        if (dataSetArray[i].isMaster() || dataSetArray[i].getState() != 0)
                        {
                            bindedFlag[i] = true;
                            ozDataOutputStream.writeByte(20);
                            ozDataOutputStream.writeUTF2(dataSetArray[i].getName());

                            bindModule.WriteRTCacheByte((byte) 20);
                            bindModule.WriteRTCacheUTF(dataSetArray[i].getName());
                        }
                }
                for (int i = 0; i < setCount; i++)
                {
                    // Any set that got no name record and is not marked invalid is dummy-bound
                    // into the stream.
                    if (bindedFlag[i] == false && IsInvalidSet(dataSetArray[i].getName()) == false)
                        dataSetArray[i].dummyBindRealTime(bindModule, ozDataOutputStream);
                }
            }

            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        10101002, null, "Fail to create data module: " + ioe.getMessage());
            }

            try
            {
                // The terminator and flush come after all set records. A write failure here or
                // above becomes an OZBindException with code 10101002.
                ozDataOutputStream.writeByte(21);
                ozDataOutputStream.flush();
                bindModule.WriteRTCacheByte((byte) 21);
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        10101002, null, "Fail to create data module: " + ioe.getMessage());
            }

            // As in the batch bind, the bound events fire for all sets and then all stores only
            // after streaming has finished.
            bindSets(this.dataSetArray);
            bindStores(this.dataStoreArray);

            fireScriptEvent(1003, this);

            cat.info("Datamodule-Binding Complete.");
            bindingSuccess = true;
            return bindModule;
        }

        catch (OZBindException be)
        {
            cleanUpFailedBinding();

            throw be;
        }

        finally
        {
            /**
             * Java script handling
             */
            releaseSets(this.dataSetArray);
            releaseStores(this.dataStoreArray);
            // close parmaterset.
            for (int i=0; null != this.dataSetArray && i <this.dataSetArray.length; i++)
            {
                // releaseSets skips parameter sets, so the parameter set is closed here before the
                // script module is released and the state is nulled.
                if (this.dataSetArray[i] instanceof OZParameterSet)
                    closeSet(this.dataSetArray[i]);
            }
            if (null != scriptModule)
                scriptModule.release();
            this.dataSetArray = null;
            this.dataStoreArray = null;
            this.actionArray = null;
            this.dataStores = null;
            this.dataSets = null;
            this.multiDataSets = null;
            this.actions = null;
            this.scriptModule = null;
        }
    }


    public final HCDataModule getHCDataModule(DBConnectionManager i_DBMgr, Hashtable i_Parameters) throws OZBindException
    {
        // No HC binding exists here; every call throws an OZBindException.
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    /**
     * Helper functions
     */
    public final String getParameterValue(String key)
    {
        // Returns null before any parameters have been set; a missing key also gives null.
        if (parameters == null)
            return null;
        return (String) parameters.get(key);
    }

    public final DBConnectionManager getDBConnMgr()
    {
        return dbConnMgr;
    }

    public void setDBConnMgr(DBConnectionManager i_dbConnMgr)
    {
        dbConnMgr = i_dbConnMgr;
    }

    public final OZDataSet getDataSet(String name)
    {
        // Linear, case-sensitive search of dataSetArray that returns the first match or null. It
        // needs endLoading to have run and fails once a binding call has nulled the array.
        int count = dataSetArray.length;

        for (int i = 0; i < count; i++)
            if (dataSetArray[i].getName().equals(name)) return dataSetArray[i];
        return null;
    }

    /**
     * Same first-match search over actions.
     */
    public final OZAction getAction(String name)
    {
        int count = actionArray.length;
        for (int i = 0; i < count; i++)
            if (actionArray[i].getName().equals(name)) return actionArray[i];
        return null;
    }

    public final OZDataStore getDataStore(String name)
    {
        int count = dataStoreArray.length;

        for (int i = 0; i < count; i++)
            if (dataStoreArray[i].getName().equals(name)) return dataStoreArray[i];
        return null;
    }

    /**
     * Relies on addDataSet having put the parameter set first; if none was added, the first
     * ordinary set is returned instead.
     */
    public final OZDataSet getParameterSet()
    {
        return dataSetArray[0];
    }

    public final OZDataModule getDataModule()
    {
        return this;
    }

    /**
     * implements for script accessing.
     */
    public String getString(String setName, String fieldName)
    {
        // Every failure is logged and the error text itself is returned in place of a value, so
        // the result is always a String, never null from these checks.
        OZDataSet set = getDataSet(setName);
        if (set == null)
        {
            String errorMsg = "[DataSet Name : " + setName + "] Can't find this dataset.";
            cat.error(errorMsg);
            return errorMsg;
        }

        // State 0 means the set has not been bound yet, so its fields hold no values to read.
        if (set.getState() == 0)
        {
            String errorMsg = "[DataSet Name : " + setName + "] This dataset is not bound yet. So fields of this set can't be used as parameter.";
            cat.error(errorMsg);
            return errorMsg;
        }

        OZField field = set.getField(fieldName);
        if (field == null)
        {
            String errorMsg = "[Field Name : " + (setName + "." + fieldName) + "] Can't find this field.";
            cat.error(errorMsg);
            return errorMsg;
        }

        if (!field.isParametable())
        {
            String errorMsg = "[Field Name : " + (setName + "." + fieldName) + "; Type : "
                    + ResultSetMetaSkeleton.typeName(field.getFieldType())
                    + "] This type field can't be used as parameter.";

            cat.error(errorMsg);
            return errorMsg;
        }

        try
        {
            // Reads the value through the field's session-aware accessor; a read failure is
            // reported as text like the checks above.
            return field.getStringFromSession();
        }

        catch (OZBindException e)
        {
            String errorMsg = "Fail to read field value. : " + e.getMessage();

            cat.error(errorMsg);
            return errorMsg;
        }
    }

    public int getType(String setName, String fieldName)
    {
        // Returns 0 for an unknown set or field, the same number as java.sql.Types.NULL.
        OZDataSet set = getDataSet(setName);
        if (set == null)
        {
            cat.error("There is no dataset has name '" + setName + "'");
            return 0;
        }

        OZField field = set.getField(fieldName);
        if (field == null)
        {
            cat.error("There is no field has name '" + fieldName + "'");
            return 0;
        }
        return field.getFieldType();
    }

    // Not supported; always returns null.
    public Object getData(String setName, String fieldName)
    {
        return null;
    }


    // Not supported; always returns false.
    public boolean reset(String setName)
    {
        return false;
    }

    // Not supported; always returns false.
    public boolean next(String setName)
    {
        return false;
    }

    // Not supported; always returns false.
    public boolean rewind(String setName)
    {
        return false;
    }

    public IDataModule getBCDataModule(DBConnectionManager i_DBMgr,
                                       String setName, int maxRow, MasterParamList[] pList,
                                       Parameter[] i_Parameters)
            throws OZBindException
    {

        Hashtable parameters = new Hashtable();

        for (int i = 0; i < i_Parameters.length; i++)
            if (i_Parameters[i].value == null)
                parameters.put(i_Parameters[i].name, new String(""));

            else
                parameters.put(i_Parameters[i].name, i_Parameters[i].value);

        // Binds only the named set in batch mode. pList[0] fills the parameter set, and each later
        // set takes the next list entry in array order.
        this.parameters = parameters;
        dbConnMgr = i_DBMgr;
        fireScriptEvent(1002, this);

        OZDataSet set = null;
        OZDataStore store = null;

        try
        {
            try
            {
                bindModule = IDataModuleFactory.GetInstance(
                        DataModuleCoordinator.GetDataModuleType(cacheType));
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        "Fail to create data module: " + ioe.getMessage());
            }

            // With a non-empty list, the first entry always goes to the parameter set.
            if (pList.length > 0)
                this.applyParamList(this.getParameterSet(), pList[0]);

            set = getDataSet(setName);
            if (set == null)
                throw PolicyExceptionFactory.createBindException("threre is not such a [" + setName + "] data set.");

            // Only this set's store is initialised; the other stores stay untouched.
            store = set.getDataStore();
            fireScriptEvent(2001, store);
            store.init();
            fireScriptEvent(2006, store);
            fireScriptEvent(3001, set);
            set.init();

            // For dataSetArray [P, A, B] and pList of length 3: P gets pList[0] above, A gets
            // pList[1] and B gets pList[2]. With an empty pList each set only has its state set to
            // 2.
            int plSetLen = 1; // this index count include parameter set
            // apply master parameter lists to the remaining sets

            for (int i = 1; i < dataSetArray.length; i++)
                if (pList == null || pList.length == 0)
                    this.applyParamList(dataSetArray[i], null);

                else
                    this.applyParamList(dataSetArray[i], pList[plSetLen++]);

            // Only this set is bound, so bound events fire just for it and its store.
            set.BindBatchApplication(bindModule);

            fireSetBound(set);
            fireStoreBound(store);
            fireScriptEvent(1003, this);

            bindingSuccess = true;

            return bindModule;
        }

        catch (OZBindException be)
        {
            cleanUpFailedBinding();

            throw be;
        }

        finally
        {
            /**
             * Java script handling
             */
            closeSet(set);
            // Only the target set and its store are closed; unlike the full bind, parameters is
            // also cleared.
            freeStore(store);
            if (null != scriptModule)
                scriptModule.release();
            this.dataSetArray = null;
            this.dataStoreArray = null;
            this.actionArray = null;
            this.dataStores = null;
            this.dataSets = null;
            this.multiDataSets = null;
            this.actions = null;
            this.parameters = null;
            this.scriptModule = null;
        }
    }

    public IDataModule getBCDataModule(DBConnectionManager i_DBMgr,
                                       String setName, int maxRow, MasterParamList[] ml,
                                       Parameter[] i_Parameters,
                                       OZDataOutputStream ozDataOutputStream)
            throws OZBindException
    {
        Hashtable parameters = new Hashtable();
        for (int i = 0; i < i_Parameters.length; i++)
            if (i_Parameters[i].value == null)
                parameters.put(i_Parameters[i].name, new String(""));

            else
                parameters.put(i_Parameters[i].name, i_Parameters[i].value);

        this.parameters = parameters;
        dbConnMgr = i_DBMgr;
        // Binds one named set in streaming mode, first initialising the source set and store it
        // reads from when it is a pivoting set or sits on a shadow store.
        fireScriptEvent(1002, this);
        // execute init
        OZDataSet initSet = null;
        OZDataStore initStore = null;
        // A pivoting set reads from its source set, and a shadow store reads from its subject set.
        // That source set and its store are initialised first, outside the try block. A failure
        // here releases them but skips cleanUpFailedBinding and the finally block.
        OZDataSet _set = getDataSet(setName);
        OZDataStore _store = _set.getDataStore();
        if (_set instanceof OZPivotingSet)
        {
            initSet = getDataSet(((OZPivotingSet) _set).getSourceSetName());
            initStore = initSet.getDataStore();
        }
        // When the set is pivoting and also sits on a shadow store, this second assignment wins,
        // so the shadow subject set is the one initialised.
        if (_store instanceof OZShadowDataStore)
        {
            initSet = getDataSet(((OZShadowDataStore) _store).getSubjectSetName());
            initStore = initSet.getDataStore();
        }
        if (initStore != null)
        {
            try
            {
                fireScriptEvent(2001, initStore);
                initStore.init();
                fireScriptEvent(2006, initStore);
                fireScriptEvent(3001, initSet);
                initSet.init();
            }
            catch (OZBindException be)
            {
                closeSet(initSet);
                freeStore(initStore);
                throw be;
            }
        }

        OZDataSet set = null;
        OZDataStore store = null;
        try
        {
            try
            {
                bindModule = IDataModuleFactory.GetInstance(
                        DataModuleCoordinator.GetDataModuleType(cacheType));
                bindModule.SetRTNotCaching(this.rtNotCaching);
                bindModule.SetConcurrentFlag();
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        10101001, null, "Fail to create data module: " + ioe.getMessage());
            }

            if (ml.length > 0)
                this.applyParamList(this.getParameterSet(), ml[0]);

            set = getDataSet(setName);
            if (set == null)
                throw PolicyExceptionFactory.createBindException(
                        10101003, null, "threre is not such a [" + setName + "] data set.");

            store = set.getDataStore();
            fireScriptEvent(2001, store);
            // When a source store was initialised above, this set's own store is not initialised,
            // and no DB session ID is added to bindModule here.
            if (initStore == null)
            {
                store.init();
                bindModule.addDBSessionID(store.getDBSessionID());
            }
            fireScriptEvent(2006, store);
            fireScriptEvent(3001, set);
            set.init();
            // master-detail parameter apply
            Vector dataSetVector = new Vector();
            String masterSetName = set.getMasterSetName();
            while (masterSetName != null && masterSetName.length() > 0)
            {
                String nextSetName = null;
                for (int i = 0; i < this.dataSetArray.length; i++)
                    if (dataSetArray[i].getName().equals(masterSetName) && !dataSetVector.contains(dataSetArray[i]))
                    {
                        dataSetVector.add(this.dataSetArray[i]);
                        nextSetName = this.dataSetArray[i].getMasterSetName();
                        break;
                    }
                masterSetName = nextSetName;
            }
            // With n collected masters, element i takes ml[n - i]. For [B, A], B gets ml[2] and A
            // gets ml[1], while ml[0] went to the parameter set. Only masters whose store is the
            // same object as the target set's store receive values.
            int plSetLen = dataSetVector.size();
            for (int i = 0; i < plSetLen; i++)
            {
                OZDataStore ds = ((OZDataSet) dataSetVector.get(i)).getDataStore();
                if (ml != null && ds == store)
                    if (ml != null)
                        this.applyParamList((OZDataSet) dataSetVector.get(i), ml[plSetLen - i]);
            }
            try
            {
                // Writes the same header as the full streaming bind: byte 16 and the address,
                // mirrored into the RT cache.
                ozDataOutputStream.writeByte(16);
                bindModule.WriteRTCacheByte((byte) 16);
                bindModule.WriteAddress(ozDataOutputStream);
                bindModule.WriteRTCacheAddress();
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        10101002, null, "Fail to create data module: " + ioe.getMessage());
            }
            set.BindRealTimeApplication(bindModule, ozDataOutputStream);
            try
            {
                // The single set record and the terminator follow the set's own streamed data,
                // mirrored into the RT cache in the same order.
                ozDataOutputStream.writeByte(20);
                ozDataOutputStream.writeUTF2(set.getName());
                ozDataOutputStream.writeByte(21);
                ozDataOutputStream.flush();
                bindModule.WriteRTCacheByte((byte) 20);
                bindModule.WriteRTCacheUTF(set.getName());
                bindModule.WriteRTCacheByte((byte) 21);
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        10101002, null, "Fail to create data module: " + ioe.getMessage());
            }
            fireSetBound(set);
            fireStoreBound(store);
            // Bound events for the source set and store follow the target's; the helpers skip them
            // when there is no source.
            fireSetBound(initSet);
            fireStoreBound(initStore);

            fireScriptEvent(1003, this);

            bindingSuccess = true;

            return bindModule;
        }
        catch (OZBindException be)
        {
            cleanUpFailedBinding();
            throw be;
        }
        finally
        {
            /**
             * Java script handling
             */
            closeSet(set);
            freeStore(store);
            // The source set and store are released together with the target, whether or not
            // binding succeeded.
            closeSet(initSet);
            freeStore(initStore);
            if (null != scriptModule)
                scriptModule.release();
            this.dataSetArray = null;
            this.dataStoreArray = null;
            set = null;
            store = null;
            this.actionArray = null;
            this.dataStores = null;
            this.dataSets = null;
            this.multiDataSets = null;
            this.actions = null;
            this.parameters = null;
            this.scriptModule = null;
        }
    }

    public void SetParams(OZLinkedList paramStrs, OZLinkedList defaultSetNames) throws ParameterParserException
    {
        // Records every set.field pair referenced by the given parameter strings as a "set#field"
        // key in paramHashTable. Results of kind 1 are ignored and unknown kinds are logged. Any
        // exception, including a missing default set name, becomes a ParameterParserException that
        // carries only the message.
        try
        {
            ParameterParser paramParser = new ParameterParser();
            ParseResult[] parseResults = null;
            for (int i = 0; i < paramStrs.size(); i++)
            {
                String oneParamString = (String) paramStrs.get(i);
                parseResults = paramParser.parse2(oneParamString);

                if (parseResults != null)
                    for (int j = 0; j < parseResults.length; j++)
                        if (parseResults[j].getKind() == 1)
                        {
                        } // do nothing !;

                        else if (parseResults[j].getKind() == 2)
                        {
                            String setName = parseResults[j].getFunctionName();
                            if (setName == null)
                                setName = (String) defaultSetNames.get(i);
                            String fieldName = parseResults[j].getFunctionArgument();
                            int commaIndex = fieldName.lastIndexOf(',');
                            // The argument is cut at its last comma unless that comma is the first
                            // character. For example, function name null, default "Sales" and
                            // argument "amount,10" give the key "Sales#amount".
                            if (commaIndex > 0)
                                fieldName = fieldName.substring(0, commaIndex);
                            String tmpStr = new String(setName + "#" + fieldName);

                            paramHashTable.put(tmpStr, new Integer(0));
                        }
                        else
                            cat.error("[SetParams]: ERROR");
            }

        }
        catch (Exception e)
        {
            throw new ParameterParserException(e.getMessage());
        }
    }

    public Hashtable GetParamHashTable()
    {
        return paramHashTable;
    }

    public boolean IsInvalidSet(String setName)
    {
        // A null name is never invalid; otherwise only whether the name is present matters.
        if (setName == null)
            return false;
        Integer ret = (Integer) invalidSets.get(setName);
        if (ret == null)
            return false;
        return true;
    }

    public void SetInvalidSet(String setName)
    {
        // Marking a pivoting set also marks its source set, so neither is dummy-bound. An unknown
        // name is still recorded, but getDataSet needs the arrays, so this must run after
        // endLoading.
        if (this.getDataSet(setName) instanceof OZPivotingSet)
            invalidSets.put(((OZPivotingSet) this.getDataSet(setName)).getSourceSetName(), new Integer(0));
        invalidSets.put(setName, new Integer(0));
    }

    public void SetMaxRows(MaxRowsOfSet[] msets)
    {
        // A set takes the max row of every entry whose name matches and whose value is non-zero,
        // so among duplicate entries the last non-zero one wins and zero never changes a set.
        for (int i = 0; i < this.dataSetArray.length; i++)
        {
            for (int j = 0; j < msets.length; j++)
                if (msets[j].GetSetName().equals(((OZAbstractDataSet) dataSetArray[i]).getName()) && msets[j].GetMaxRow() != 0)
                    ((OZAbstractDataSet) dataSetArray[i]).setMaxRow(msets[j].GetMaxRow());
        }
    }


    public void setCacheType(int _t)
    {
        cacheType = _t;
    }

    /**
     * Passed to each module created by the streaming binders through SetRTNotCaching.
     */
    private boolean rtNotCaching = false;
    public HttpServlet http_servlet;
    public HttpServletRequest http_request;

    public void SetRTNotCaching(boolean flag)
    {
        rtNotCaching = flag;
    }

    public final void setParameter(Parameter[] i_Parameters) throws OZBindException
    {
        // Same conversion as the getBCDataModule overloads, with nulls stored as empty strings,
        // and it replaces the whole parameter map.
        Hashtable parameters = new Hashtable();

        for (int i = 0; i < i_Parameters.length; i++)
            if (i_Parameters[i].value == null)
                parameters.put(i_Parameters[i].name, new String(""));

            else
                parameters.put(i_Parameters[i].name, i_Parameters[i].value);

        this.parameters = parameters;
    }

    protected final Hashtable getParameters()
    {
        return parameters;
    }

    public void PrintInfo(java.io.PrintStream out)
    {
        // Reads the vectors, so it only works before a binding call has nulled them.
        out.println("<<OZDataModuleImpl Info>>");
        out.println("from designer: " + this.fromDesigner);
        out.println("parameter flag: " + this.parameterFlag);
        out.println("_dataStore size: " + this.dataStores.size());
        out.println("_dataSet size: " + this.dataSets.size());
        out.println("***----- param hash table info -----***");
        out.println("Collection: " + this.paramHashTable.toString());
        out.println("<</OZDataModuleImpl Info>>");
        out.println();
        out.flush();
    }

    /**
     * Set to true at the end of each successful binding and reset to false by
     * cleanUpFailedBinding.
     */
    private boolean bindingSuccess = false;

    public boolean IsBindingSuccess()
    {
        return bindingSuccess;
    }

    /**
     * Local helper
     */

    private final void cleanUpFailedBinding()
    {
        // Removes the failed module's hidden sets and then its cache data. An IOException is only
        // added to the log message, so the caller still sees the original bind exception that
        // triggered the cleanup.
        String message = "Binding Job Failure - ";

        try
        {
            if (null != bindModule)
            {
                bindModule.CleanUpHiddenSet();
                bindModule.CleanUp();

                message += "Removed cache data.";
            }
            else
                message += "There's no cache data.";
        }
        catch (java.io.IOException e)
        {
            message += ("Failed to remove cache data;" + e.getMessage());
        }

        bindingSuccess = false;
        cat.error(message);
    }

    /**
     * java script for DM
     */
    private OZScriptModule scriptModule = null;

    public void setScriptModule(OZScriptModule scriptModule)
    {
        this.scriptModule = scriptModule;
    }

    public OZScriptModule getScriptModule()
    {
        return this.scriptModule;
    }

    /**
     * Null-safe, and swallows anything thrown by close so that finally blocks can still release
     * the remaining sets and stores.
     */
    private final void closeSet(OZDataSet i_Set)
    {
        if (i_Set != null)
            try
            {
                i_Set.close();
            }
            catch (Throwable t)
            {
            }
    }

    /**
     * Null-safe; a failure while freeing one store does not stop the release of the others.
     */
    private final void freeStore(OZDataStore i_Store)
    {
        if (i_Store != null)
            try
            {
                i_Store.free();
            }
            catch (Throwable t)
            {
            }
    }

    private final void fireSetBound(OZDataSet i_Set) throws OZBindException
    {
        // Fires event 3002 for a non-null set and maps an OZCPException to an OZBindException
        // carrying code 25001000 and the set name.
        if (i_Set != null)
            try
            {
                fireScriptEvent(3002, i_Set);
            }
            catch (OZCPException e)
            {
                throw PolicyExceptionFactory.createBindException(
                        25001000, i_Set.getName(), e.getMessage());
            }
    }

    private final void fireStoreBound(OZDataStore i_Store) throws OZBindException
    {
        // Store counterpart of fireSetBound, firing event 2002.
        if (i_Store != null)
            try
            {
                fireScriptEvent(2002, i_Store);
            }
            catch (OZCPException e)
            {
                throw PolicyExceptionFactory.createBindException(
                        25001000, i_Store.getName(), e.getMessage());
            }
    }

    private final void bindSets(OZDataSet[] i_Sets) throws OZBindException
    {
        // The null check lets it run on arrays that may already have been cleared; null entries
        // are skipped by fireSetBound.
        for (int i = 0; null != i_Sets && i < i_Sets.length; i++)
            fireSetBound(i_Sets[i]);
    }

    private final void bindStores(OZDataStore[] i_Stores) throws OZBindException
    {
        for (int i = 0; null != i_Stores && i < i_Stores.length; i++)
            fireStoreBound(i_Stores[i]);
    }

    private final void releaseSets(OZDataSet[] i_Sets)
    {
        // Parameter sets are skipped; the binders close them separately.
        for (int i = 0; null != i_Sets && i < i_Sets.length; i++)
            if (!(i_Sets[i] instanceof OZParameterSet))
                closeSet(i_Sets[i]);
    }

    private final void releaseStores(OZDataStore[] i_Stores)
    {
        for (int i = 0; null != i_Stores && i < i_Stores.length; i++)
            freeStore(i_Stores[i]);
    }


    public boolean fireScriptEvent(int eventID, OZComponent component) throws OZBindException
    {
        // Returns false when there is no script module. A script error is logged with the event
        // description and also gives false, so binding continues; an OZCPException aborts binding
        // as an OZBindException with code 25001000.
        boolean result = false;
        try
        {
            if (scriptModule != null)
                result = this.scriptModule.executeScriptEvent(eventID, component.getName(), component);
        }
        catch (OZJavaScriptException e)
        {
            cat.error("<" + component.getName() + "> Java Script "
                    + Event.getEventDescription(eventID) + " error :" + e.getMessage());
        }
        catch (OZCPException e)
        {
            throw PolicyExceptionFactory.createBindException(
                    25001000, component.getName(), e.getMessage());
        }
        return result;
    }

    public IDataModule getQDDataModule(DBConnectionManager i_DBMgr,
                                       String setName, int maxRow, OZAttributeList attrList,
                                       Object[] initFields, boolean closeSet) throws OZBindException
    {

        // Query-driven bind of one set. Attribute values are applied first through setParameters,
        // the cache type is forced, and the store and set are initialised before bindModule is
        // created.
        if (attrList == null)
            throw PolicyExceptionFactory.createBindException("Illegal parameters values - must not be null");

        OZDataSet set = null;
        OZDataStore store = null;
        dbConnMgr = i_DBMgr;
        fireScriptEvent(1002, this);

        // Runs before the try block, so an OZBindException from setParameters skips
        // cleanUpFailedBinding.
        setParameters(attrList);
        setCacheType(32);

        try
        {
            set = getDataSet(setName);
            if (set == null)
                throw PolicyExceptionFactory.createBindException("there is not such a [" + setName + "] data set.");


            store = set.getDataStore();
            fireScriptEvent(2001, store);
            store.init();
            fireScriptEvent(2006, store);
            set.setMaxRow(maxRow);
            fireScriptEvent(3001, set);
            set.init();
            // Dynamic field loading is enabled after init and before binding.
            set.setDynamicFieldLoading(true);

            /* Create data module object */
            try
            {
                bindModule = IDataModuleFactory.GetInstance(
                        DataModuleCoordinator.GetDataModuleType(cacheType));
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        "Fail to create data module: " + ioe.getMessage());
            }

            set.BindBatchApplication(bindModule);

            // The caller must pass an array of at least one element; slot 0 receives the bound
            // set's field array.
            initFields[0] = set.getDataFields();

            fireSetBound(set);
            fireStoreBound(store);
            fireScriptEvent(1003, this);

            bindingSuccess = true;

            return bindModule;
        }

        catch (OZBindException be)
        {
            cleanUpFailedBinding();

            throw be;
        }

        finally
        {
            /**
             * Java script handling
             */
            closeSet(set);
            freeStore(store);
            // The set and store are always released; the arrays, vectors and script module are
            // dropped only when closeSet is true, so the module can be bound again when it is
            // false.
            if (closeSet)
            {
                if (null != scriptModule)
                    scriptModule.release();
                this.dataSetArray = null;
                this.dataStoreArray = null;
                this.actionArray = null;
                this.dataStores = null;
                this.dataSets = null;
                this.multiDataSets = null;
                this.actions = null;
            }
        }
    }


    public IDataModule getQDDataModule(DBConnectionManager i_DBMgr,
                                       String setName, int maxRow, OZAttributeList attrList, OZAttributeList reqParamList,
                                       Object[] initFields, boolean closeSet) throws OZBindException
    {

        if (attrList == null || reqParamList == null)
            throw PolicyExceptionFactory.createBindException("Illegal parameters values - must not be null");

        OZTransactionSet set = null;
        OZDataStore store = null;
        dbConnMgr = i_DBMgr;
        // Transaction counterpart of the query-driven bind. It looks up a transaction set, copies
        // request values into its parameters, and fires event 7001 instead of 3001 before init.
        fireScriptEvent(1002, this);

        setParameters(attrList);
        setCacheType(32);

        try
        {
            set = getTransactionSet(setName);
            ArrayList paramters = set.getParamters();
            for (int i = 0; i < reqParamList.size(); i++)
            {
                // The first six characters of each request key are dropped before it is compared
                // with the transaction parameter names, and every parameter with that name
                // receives the value.
                String key = reqParamList.getKey(i).substring(6);
                String value = reqParamList.getValue(i);

                for (int j = 0; j < paramters.size(); j++)
                {
                    OZTransactionParameter tp = (OZTransactionParameter) paramters.get(j);
                    if (tp.getName().equals(key))
                        tp.setValue(value);
                }
            }
            if (set == null)
                throw PolicyExceptionFactory.createBindException("there is not such a [" + setName + "] data set.");


            store = set.getDataStore();
            fireScriptEvent(2001, store);
            store.init();
            fireScriptEvent(2006, store);
            set.setMaxRow(maxRow);
            fireScriptEvent(7001, set);
            set.init();
            set.setDynamicFieldLoading(true);

            /* Create data module object */
            try
            {
                bindModule = IDataModuleFactory.GetInstance(
                        DataModuleCoordinator.GetDataModuleType(cacheType));
            }
            catch (java.io.IOException ioe)
            {
                throw PolicyExceptionFactory.createBindException(
                        "Fail to create data module: " + ioe.getMessage());
            }

            if (set.getTransactionType() == OZTransactionSet.ROW_UPDATE)
            {
            }

            set.BindBatchApplication(bindModule);

            initFields[0] = set.getDataFields();

            fireSetBound(set);
            fireStoreBound(store);
            fireScriptEvent(1003, this);

            bindingSuccess = true;

            return bindModule;
        }

        catch (OZBindException be)
        {
            cleanUpFailedBinding();

            throw be;
        }

        finally
        {
            /**
             * Java script handling
             */
            closeSet(set);
            freeStore(store);
            // Same release rule as the other getQDDataModule: the set and store are always
            // released, and the module state is dropped only when closeSet is true.
            if (closeSet)
            {
                if (null != scriptModule)
                    scriptModule.release();
                this.dataSetArray = null;
                this.dataStoreArray = null;
                this.actionArray = null;
                this.dataStores = null;
                this.dataSets = null;
                this.multiDataSets = null;
                this.actions = null;
            }
        }
    }


    public void setParameters(oz.util.OZAttributeList ozAttrList) throws OZBindException
    {

        // split gives one attribute list per namespace. An empty namespace targets the parameter
        // set, and an unknown set name is logged and skipped.
        OZAttributeList[] attr = ozAttrList.split();

        OZAbstractDataSet tmpSet = null;

        for (int i = 0; i < attr.length; i++)
        {

            OZAttributeList attrs = attr[i];

            if (attrs.length() > 0)
            {
                String rootName = attrs.getNamespace();
                if (StringUtil.isEmpty(rootName))
                    rootName = getParameterSet().getName();

                tmpSet = (OZAbstractDataSet) getDataSet(rootName);

                if (null == tmpSet)
                    cat.error("Illegal data set name : " + rootName);
                else
                {
                    int nSize = attrs.size();
                    boolean fieldsChanged = false;
                    for (int j = 0; j < nSize; j++)
                    {
                        OZField field = tmpSet.getField(attrs.getKey(j));
                        if (null == field)
                        {
                            fieldsChanged = true;
                            // A missing field is created as VARCHAR, as an OZParameterField in the
                            // parameter set and an OZBasicDataField elsewhere, before its value is
                            // set.
                            field = (tmpSet instanceof OZParameterSet) ? new OZParameterField() : new OZBasicDataField();
                            ((OZAbstractField) field).setFieldName(attrs.getKey(j));
                            ((OZAbstractField) field).setFieldType(Types.VARCHAR);
                            tmpSet.addField(field);
                        }
                        field.setValue(attrs.getValue(j));
                    }
                    // The set's endLoading is rerun only when fields were added, so it picks up
                    // the new fields.
                    if (fieldsChanged)
                        tmpSet.endLoading();

                    // State 2 marks the set as already holding values.
                    tmpSet.SetState(2);

                    // Values given to the parameter set are also merged into the parameters map.
                    // For example, an empty namespace with id=7 sets the parameter field id and
                    // puts id mapped to 7 into the map, creating the map if it is null.
                    if (tmpSet instanceof OZParameterSet)
                    {
                        if (this.parameters == null)
                            this.parameters = new Hashtable();

                        if (attrs.size() != 0)
                        {
                            Hashtable ht = attrs.toHashtable();
                            Enumeration enu = ht.keys();
                            while (enu.hasMoreElements())
                            {
                                String key = (String) enu.nextElement();
                                this.parameters.put(key, ht.get(key));
                            }
                        }
                    }
                }
            }
        }
    }


    public final void setParameters(Hashtable ht)
    {
        // Replaces the map with the given one; later changes to it are seen by getParameterValue.
        this.parameters = ht;
    }

    private String serviceType = "CP";
    public void setServiceType(String _serviceType)
    {
        serviceType = _serviceType;
    }
    public String getServiceType()
    {
        return serviceType;
    }

    private String clientIP;
    public void setClientIP(String _clientIP)
    {
        clientIP = _clientIP;
    }
    public String getClientIP()
    {
        return clientIP;
    }

    private String userID;
    public void setUserID(String _userID)
    {
        userID = _userID;
    }
    public String getUserID()
    {
        return userID;
    }

    /**
     * Maps a group name to its OZMultiDataSetGroup; filled by registerMultiDataSet and read by
     * getMultiDataSetGroup.
     */
    private java.util.Dictionary multiDataSetGroups = new java.util.Hashtable();

    public OZMultiDataSetGroup registerMultiDataSet(IMultiDataSet dataSet) {
        // Returns the group already registered under the set's group name, creating and storing it
        // on first use, and adds the set to it.
        OZMultiDataSetGroup result = (OZMultiDataSetGroup)multiDataSetGroups.get(dataSet.getGroupName());
        if(null == result) {
            result = new OZMultiDataSetGroup(dataSet.getGroupName());
            multiDataSetGroups.put(dataSet.getGroupName(), result);
        }
        result.add(dataSet);

        return result;
    }

    public OZMultiDataSetGroup getMultiDataSetGroup(String groupName) {
        return (OZMultiDataSetGroup)multiDataSetGroups.get(groupName);
    }

    private void applyParamList(OZDataSet dst, MasterParamList ml) throws OZBindException
    {
        // Reset lets the same list be applied again. Each name must match a field of the set or an
        // OZBindException naming the set is thrown, and values applied before that failure stay
        // set. A null list only sets the state.
        if (ml != null)
        {
            ml.Reset();
            OZField field;
            while (ml.Next())
            {
                field = dst.getField(ml.GetName());
                if (null != field)
                    field.setValue(ml.GetValue());

                else
                {
                    throw PolicyExceptionFactory.createBindException(dst.getName(),
                            "Cannot find field " + ml.GetName());
                }
            }
        }
        // State 2 is set even when no list is given, so the binders treat the set as already
        // holding values.
        dst.SetState(2);
    }


    public int getJavaScriptEventID()
    {
        return 1001;
    }

    private boolean ignoreJavaScriptError = false;
    public boolean isIgnoreJavaScriptError()
    { return ignoreJavaScriptError; }

    private boolean isQDExecute = false;
    public boolean getIsQDExecute()
    { return isQDExecute; }

    public void setIsQDExecute(boolean tmp)
    {
        isQDExecute = tmp;
    }

    private java.util.HashMap dbConns = null;

    public java.util.HashMap getDBConns()
    { return dbConns; }

    public void setDBConns(java.util.HashMap _dbConns)
    { dbConns = _dbConns; }


    private boolean isQDSDMExecute = false;

    public boolean getIsQDSDMExecute()
    { return isQDSDMExecute; }

    public void setIsQDSDMExecute(boolean tmp)
    {
        isQDSDMExecute = tmp;
    }
    
    /**
     * Long Transaction
     */          
        
    private Vector transactionList = new Vector();
    /**
     * Recorded while loading and copied into the transactions array by copyToArrays.
     */
    public final void addTransaction(OZTransaction ot)
    { transactionList.addElement(ot); }
    private Vector transactionSetList = new Vector();
    public final void addTransactionSet(OZTransactionSet ots)
    { transactionSetList.addElement(ots); }

    private OZTransaction[] transactions;
    public final OZTransaction getTransaction(String name){
        // Returns transactions[0] whatever name is passed, or null when the array is absent or
        // empty.
        if(transactions != null && transactions.length > 0)
            return transactions[0];
        else
            return null;
    }
    private OZTransactionSet[] transactionSets;    
    public final OZTransactionSet getTransactionSet(String name){
        // First exact-name match among the transaction sets, or null. It reads the array built by
        // endLoading, so it needs endLoading to have run.
        int count = transactionSets.length;
        for (int i = 0; i < count; i++)
        {
            if (transactionSets[i].getName().equals(name)) return transactionSets[i];
        }
        return null;  
    }
    public OZTransactionSet[] getTransactionSets() {
        return this.transactionSets;
    }                    
}
