/*
 * Holds the setup shared by every data set: its data and calculated fields, its master/detail
 * links, its binding state, the group that its bound data goes into, and its insert, update and
 * delete data action queries. Loading runs in this order: setAttr and setParent, then addField for
 * each field, then endLoading. endLoading turns the field vectors into arrays and links the set to
 * its master. getField and the group builders read only those arrays, so a field added later stays
 * hidden until endLoading runs again. Binding moves state from STATE_EMPTY through STATE_BINDING
 * to STATE_BOUND. Many bind and row action methods here only throw an "unsupported" bind
 * exception, so a subclass must override each one that it relies on.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.dm.MemoryOutputStream;
import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IBasicField;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetFactory;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.dac.OZDACData;
import oz.framework.dac.OZDACItem;
import oz.framework.policy.PolicyExceptionFactory;
import script.server.ScriptCompiler;

/**
 * Common part of the data sets: the fields, the master/detail relation, the binding state and the
 * data set group that a set binds into, and the data action (DAC) queries of the set.
 */
public abstract class OZAbstractDataSet extends OZAbstractComponent implements OZDataSet
{
    /**
     * Set by setParent. getDataModule goes through this store, so any call that needs the module
     * before setParent fails with a NullPointerException.
     */
    protected OZDataStore dataStore;
    /**
     * An empty or null name makes the set a master; see isMaster.
     */
    protected String masterSetName = "";
    /**
     * Resolved from masterSetName in endLoading, not in setAttr, because the master may not be
     * registered in the module yet.
     */
    protected OZDataSet masterSet;
    protected Vector detailSets = new Vector();
    protected OZStatement statement;

    /**
     * Filled by addField while loading. The arrays below are fixed copies of these vectors, made
     * by endLoading.
     */
    protected Vector _dataFlds = new Vector();
    protected Vector _calcFlds = new Vector();
    /**
     * The arrays start empty, so getField and toBCFields work before endLoading and simply find
     * nothing.
     */
    protected OZAbstractField[] dataFields = new OZAbstractField[0];
    protected OZCalculatedField[] calcFields = new OZCalculatedField[0];

    /**
     * Starts as STATE_EMPTY. dummyBind binds a detail set only while the detail is still in this
     * state.
     */
    int state = STATE_EMPTY;
    private int bindType;
    /**
     * Copied into the group only when GetIDataSetGrp first creates it.
     */
    private int grpID;
    /**
     * Set only by endBind. dummyBindRealTime marks the set bound without writing this field.
     */
    private IDataSet bindSet;

    /**
     * 0 when MAXROW is missing or not a number; see toInt.
     */
    protected int maxRow;
    protected boolean hidden;
    protected boolean dynamicFieldInfo;
    private boolean dynamicSourceSet;
    private boolean shadowSetSource;
    private boolean flushOnStart;
    private boolean flushOnEnd;
    /**
     * Read from CONCURRENTFETCHSIZE, with the same 0 default as maxRow.
     */
    private int concurrentFetchSize;
    private int concurrentFirstRow;

    /** cursor and converted row kept for a shadow data set that reads this set row by row */
    protected OZResultSet ozrst;
    protected IDataSet idsForShadowRealTime;
    protected HCDataSet hcdsForShadowRealTime;

    /**
     * The data action item in progress, kept for subclasses and callers.
     */
    private OZDACItem currentDataActionElement;
    private String insertQuery, updateQuery, deleteQuery;
    /**
     * Each flag decides whether the matching query is evaluated as a script. dacUsePrepared turns
     * on the null "reuse" return of the query getters that take arguments.
     */
    private boolean iScript, uScript, dScript, dacUsePrepared;
    /**
     * A non-null array marks the matching query as prepared with fixed parameters.
     */
    private String[] insertParams, updateParams, deleteParams;

    /**
     * The attributes that the writers of data sets use (OZDataFactory, the DTD form writer, the
     * 2.5-to-3.0 converter; the data action queries as the web service set reads them); the other
     * settings of a set come from the module and its scripts.
     */
    public void setAttr(AttributeList attrs)
    {
        // Common attributes are read first, then those of the data set.
        super.setAttr(attrs);
        String value = attrs.getValue("MASTERSET");
        // A missing MASTERSET becomes "", so the set counts as a master.
        masterSetName = (value == null) ? "" : value;
        maxRow = toInt(attrs.getValue("MAXROW"));
        concurrentFetchSize = toInt(attrs.getValue("CONCURRENTFETCHSIZE"));
        // Queries may stay null; executeDACQuery then throws when the action runs.
        insertQuery = attrs.getValue("INSERT_ROW_QUERY");
        updateQuery = attrs.getValue("UPDATE_ROW_QUERY");
        deleteQuery = attrs.getValue("DELETE_ROW_QUERY");
    }

    /**
     * Lenient parse: " 25 " gives 25, while null or "abc" gives 0, so bad attributes never stop
     * loading.
     */
    private static int toInt(String value)
    {
        try {
            return (value == null) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A data set is a child of its data store and registers itself with the data module.
     */
    public void setParent(OZComponent parent)
    {
        // The parent must be an OZDataStore, or the cast throws. The store is assigned first
        // because getDataModule goes through it.
        dataStore = (OZDataStore) parent;
        getDataModule().addDataSet(this);
    }

    public OZDataModule getDataModule()
    {
        return dataStore.getDataModule();
    }

    public OZDataStore getDataStore()
    {
        return dataStore;
    }

    /**
     * Copies the loaded fields into the arrays and, once, joins this set to its master set.
     */
    public void endLoading()
    {
        // Copies the vectors into fresh arrays. This runs again whenever endLoading is called
        // again, for example from updateFields.
        dataFields = new OZAbstractField[_dataFlds.size()];
        _dataFlds.copyInto(dataFields);
        calcFields = new OZCalculatedField[_calcFlds.size()];
        _calcFlds.copyInto(calcFields);

        // The masterSet == null guard links the master only once. Without it, each later
        // endLoading would add this set to the master's details again.
        if (!isMaster() && masterSet == null) {
            masterSet = getDataModule().getDataSet(masterSetName);
            // A missing master is logged, not thrown. masterSet stays null, so a later endLoading
            // tries the lookup again.
            if (masterSet == null)
                cat.error("<" + getName() + "> Can't find the master data set has name '" + masterSetName + "'");
            else
                masterSet.addDetailSet(this);
        }
    }

    public void init() throws OZBindException
    {
    }

    public void close()
    {
    }

    public void addField(OZField field)
    {
        // Calculated fields go into their own vector; every other type counts as a data field.
        if (field.getType() == OZField.CALCULEATED)
            _calcFlds.addElement(field);
        else
            _dataFlds.addElement(field);
    }

    public OZField getField(String fieldName)
    {
        // Searches data fields before calculated ones, so a data field shadows a calculated field
        // of the same name. It reads the arrays, so fields added since the last endLoading are not
        // found. Names match case-sensitively.
        for (int i = 0; i < dataFields.length; i++)
            if (dataFields[i].getFieldName().equals(fieldName)) return dataFields[i];
        for (int i = 0; i < calcFields.length; i++)
            if (calcFields[i].getFieldName().equals(fieldName)) return calcFields[i];
        return null;
    }

    public OZField[] getDataFields()
    {
        return dataFields;
    }

    public OZField[] getCalcFields()
    {
        return calcFields;
    }

    public void SetDataFields(OZAbstractField[] newdatafields)
    {
        dataFields = newdatafields;
    }

    public Vector getRawDataFields()
    {
        return _dataFlds;
    }

    public Vector getRawCalFields()
    {
        return _calcFlds;
    }

    public boolean isSameFieldExist(OZField field)
    {
        return getField(field.getFieldName()) != null;
    }

    /**
     * Adds the fields of an included set that this set does not have yet.
     */
    public void updateFields(OZDataSet ads, String odiName)
    {
        // Copies the other set's vector, so adding calculated fields does not change that set's
        // raw list.
        Vector fields = new Vector(ads.getRawDataFields());
        fields.addAll(ads.getRawCalFields());
        for (int i = 0; i < fields.size(); i++) {
            OZField field = (OZField) fields.elementAt(i);
            // A field whose name this set already has is skipped, and the existing field is kept.
            if (!isSameFieldExist(field)) {
                // The field is given the include name before it joins this set.
                field.setInclude(odiName);
                addField(field);
            }
        }
        // Rebuilds the arrays so the added fields become visible to getField and to a new group.
        endLoading();
    }

    /**
     * Builds the data fields from the columns of a result set, for sets whose fields are known
     * only when the query runs.
     */
    public void makeDataFieldsFromResultSet(ResultSet rs) throws SQLException
    {
        // Uses column labels, not column names. JDBC numbers columns from 1, hence the 1..count
        // loop.
        ResultSetMetaData meta = rs.getMetaData();
        int count = meta.getColumnCount();
        _dataFlds = new Vector();
        for (int i = 1; i <= count; i++) {
            OZBasicDataField field = new OZBasicDataField();
            field.setFieldName(meta.getColumnLabel(i));
            field.setFieldType(meta.getColumnType(i));
            field.setParent(this);
        }
        dataFields = new OZAbstractField[_dataFlds.size()];
        _dataFlds.copyInto(dataFields);
    }

    public boolean isMaster()
    {
        // Both null and "" mean "no master".
        return masterSetName == null || masterSetName.length() == 0;
    }

    public String getMasterSetName()
    {
        return masterSetName;
    }

    public void addDetailSet(OZDataSet ds)
    {
        detailSets.addElement(ds);
    }

    public OZDataSet[] getDetailSets()
    {
        // Returns a copy, so callers cannot change the detail list.
        OZDataSet[] sets = new OZDataSet[detailSets.size()];
        detailSets.copyInto(sets);
        return sets;
    }

    /**
     * A set whose master (or master's master) is invalid is invalid too.
     */
    public void MakeInvalidSetRelation()
    {
        // Walks up the chain, starting at masterSet and then each master's master by name. It
        // stops at the first invalid ancestor or when a lookup gives null. Example: C's master is
        // B, B's master is A, and A is invalid, so C is marked invalid.
        OZDataModule dm = getDataModule();
        for (OZDataSet m = masterSet; m != null; m = dm.getDataSet(m.getMasterSetName()))
            if (dm.IsInvalidSet(m.getName())) {
                dm.SetInvalidSet(getName());
                return;
            }
    }

    public void setStatement(OZStatement newstatement)
    {
        statement = newstatement;
    }

    public OZStatement getStatement()
    {
        return statement;
    }

    /*
     * binding state
     */
    public void setState(int state)
    {
        // Writes the same field as SetState; both spellings are kept.
        this.state = state;
    }

    public void SetState(int newstate)
    {
        state = newstate;
    }

    public int getState()
    {
        return state;
    }

    public void setBindType(int bindtype)
    {
        bindType = bindtype;
    }

    public int getBindType()
    {
        return bindType;
    }

    public void SetGrpID(int id)
    {
        grpID = id;
    }

    protected void startBind()
    {
        state = STATE_BINDING;
    }

    /**
     * Marks the set bound; the bound data set stays available to shadow and pivoting sets.
     */
    protected void endBind(IDataSet ds)
    {
        // Stores the bound set before the state changes, so a set seen as STATE_BOUND already has
        // its data here.
        bindSet = ds;
        state = STATE_BOUND;
    }

    public IDataSet getBindSet()
    {
        return bindSet;
    }

    public IDataSet GetBindedIDataSet(IDataModule dm) throws OZBindException
    {
        // Refuses access until the set is bound, so callers cannot get data from a set that is
        // half bound.
        if (state != STATE_BOUND)
            throw PolicyExceptionFactory.createBindException(getName(), "This dataset is not bound yet.");
        return bindSet;
    }

    public IDataSet defaultBCSet()
    {
        // Returns a new, empty byte-array set on each call, not the bound set.
        return GetIDataSet();
    }

    public HCDataSet getORGRealTimeForShadow()
    {
        return hcdsForShadowRealTime;
    }

    /**
     * A new data set for one binding, in the character sets of a DBMS store.
     */
    protected IDataSet GetIDataSet(int type)
    {
        // Only a DBMS store passes on its encode and decode character sets; other stores keep the
        // factory defaults.
        IDataSet ds = IDataSetFactory.GetInstance(type);
        if (dataStore instanceof OZDBMS) {
            ds.setEncodeSet(((OZDBMS) dataStore).getEncodeSet());
            ds.setDecodeSet(((OZDBMS) dataStore).getDecodeSet());
        }
        return ds;
    }

    protected IDataSet GetIDataSet()
    {
        return GetIDataSet(IDataSet.BYTEARRAY_DATA_SET);
    }

    /**
     * The group of this set in the bound module, created with the set's meta data on first use.
     */
    protected IDataSetGrp GetIDataSetGrp(IDataModule dm)
    {
        // Looked up by set name. When the group already exists it is reused as it is, so its
        // metadata comes from the first call.
        IDataSetGrp grp = dm.GetDataSetGrp(getName());
        if (grp == null) {
            grp = new IDataSetGrp(getName());
            // The protocol name is taken from a temporary byte-array set.
            grp.SetProtocolName(GetIDataSet().GetProtocolName());
            grp.SetMasterSetName(masterSetName);
            grp.SetHidden(hidden);
            grp.SetSetGrpID(grpID);
            // Field metadata comes from the arrays, so this must run after endLoading or the group
            // gets no fields.
            grp.GetMetaSet().SetDataFields(toBCFields(dataFields));
            grp.GetMetaSet().SetCalcFields(toBCFields(calcFields));
            dm.AddDataSetGrp(grp);
        }
        return grp;
    }

    /**
     * Real-time binding: a new group's header (17, name, group header) goes to the client and to
     * the module's real-time cache before the rows.
     */
    protected IDataSetGrp GetIDataSetGrp(IDataModule dm, OZDataOutputStream out) throws IOException
    {
        // When the group already exists nothing is written, so each module sends the header only
        // once.
        if (dm.GetDataSetGrp(getName()) != null)
            return dm.GetDataSetGrp(getName());
        IDataSetGrp grp = GetIDataSetGrp(dm);
        // The header is buffered in memory so the same bytes can go to both the client and the
        // cache.
        MemoryOutputStream mos = new MemoryOutputStream();
        OZDataOutputStream header = new OZDataOutputStream(mos);
        grp.WriteHeader(header);
        header.flush();
        // Stream layout: tag 17, then the set name, then the header bytes. The cache gets the same
        // three parts in the same order.
        out.writeByte(17);
        out.writeUTF2(getName());
        out.write(mos.getBuffer(), 0, mos.size());
        dm.WriteRTCacheByte((byte) 17);
        dm.WriteRTCacheUTF(getName());
        dm.WriteRTCache(mos.getBuffer(), 0, mos.size());
        return grp;
    }

    private static IBasicField[] toBCFields(OZAbstractField[] fields)
    {
        // Keeps the order of the fields, so index i of the metadata matches field i.
        IBasicField[] bc = new IBasicField[fields.length];
        for (int i = 0; i < fields.length; i++)
            bc[i] = fields[i].getBCField();
        return bc;
    }

    /**
     * Leaves an empty, bound set in the module, then does the same for its unbound details.
     */
    public void dummyBind(IDataModule dm)
    {
        // Creates the group first, so the module holds the set's metadata even though there are no
        // rows.
        GetIDataSetGrp(dm);
        IDataSet ds = GetIDataSet();
        // Closes the empty set before endBind marks it bound with zero rows.
        ds.endup();
        endBind(ds);
        OZDataSet[] details = getDetailSets();
        // Only details that are still empty and not invalid get a dummy bind; bound or binding
        // details are left alone. The recursion carries this down the whole detail tree.
        for (int i = 0; i < details.length; i++)
            if (details[i].getState() == STATE_EMPTY && !getDataModule().IsInvalidSet(details[i].getName()))
                details[i].dummyBind(dm);
    }

    public void dummyBindRealTime(IDataModule dm, OZDataOutputStream out) throws IOException
    {
        GetIDataSetGrp(dm, out);
        // Tag 20 follows the header. This path binds no details and sets no bindSet.
        out.writeByte(20);
        out.writeUTF2(getName());
        dm.WriteRTCacheByte((byte) 20);
        dm.WriteRTCacheUTF(getName());
        state = STATE_BOUND;
    }

    public void BindBatchApplication(IDataModule dm) throws OZBindException
    {
        // Batch application binding is plain bind(dm).
        bind(dm);
    }

    public void BindRealTimeReport(IDataModule dm, OZDataOutputStream dos) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public void BindRealTimeApplication(IDataModule dm, OZDataOutputStream dos) throws OZBindException
    {
        // Real-time application binding goes to BindRealTimeReport, so a subclass that overrides
        // only that method covers both.
        BindRealTimeReport(dm, dos);
    }

    /**
     * The base set offers no cursor to shadow stores.
     */
    public OZResultSet getOZResultSet(OZShadowDataStore shadowDataStore) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    /**
     * No-op, so callers can always release, even when they got no cursor.
     */
    public void releaseOZResultSet(OZResultSet rs) throws OZBindException
    {
    }

    /*
     * settings
     */
    public void setMaxRow(int r)
    {
        // Overrides the MAXROW attribute.
        maxRow = r;
    }

    public int getMaxRow()
    {
        return maxRow;
    }

    public boolean getHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void setDynamicFieldLoading(boolean dfl)
    {
        dynamicFieldInfo = dfl;
    }

    public void setDynamicSourceSet(boolean dynamic)
    {
        dynamicSourceSet = dynamic;
    }

    public boolean isDynamicSourceSet()
    {
        return dynamicSourceSet;
    }

    public void setShadowSetSource(boolean isShadowSetSource)
    {
        shadowSetSource = isShadowSetSource;
    }

    public boolean isShadowSetSource()
    {
        return shadowSetSource;
    }

    public boolean getFlushOnStart()
    {
        return flushOnStart;
    }

    public void setFlushOnStart(boolean flush)
    {
        flushOnStart = flush;
    }

    public boolean getFlushOnEnd()
    {
        return flushOnEnd;
    }

    public void setFlushOnEnd(boolean flush)
    {
        flushOnEnd = flush;
    }

    public int getConcurrentFetchSize()
    {
        return concurrentFetchSize;
    }

    public void setConcurrentFetchSize(int size)
    {
        concurrentFetchSize = size;
    }

    public int getConcurrentFirstRow()
    {
        return concurrentFirstRow;
    }

    /**
     * Only this setter changes the first row; it is 0 by default.
     */
    public void setConcurrentFirstRow(int row)
    {
        concurrentFirstRow = row;
    }

    /*
     * data actions (DAC): insert, update and delete of a row through the set's queries
     */
    public void setCurrentDataActionElement(OZDACItem item)
    {
        currentDataActionElement = item;
    }

    public OZDACItem getCurrentDataActionElement()
    {
        return currentDataActionElement;
    }

    /**
     * These setters override the *_ROW_QUERY attributes.
     */
    public String getInsertQuery() { return insertQuery; }
    public void setInsertQuery(String q) { insertQuery = q; }
    public String getUpdateQuery() { return updateQuery; }
    public void setUpdateQuery(String q) { updateQuery = q; }
    public String getDeleteQuery() { return deleteQuery; }
    public void setDeleteQuery(String q) { deleteQuery = q; }

    public boolean useIScript() { return iScript; }
    public void setIScript(boolean v) { iScript = v; }
    public boolean useUScript() { return uScript; }
    public void setUScript(boolean v) { uScript = v; }
    public boolean useDScript() { return dScript; }
    public void setDScript(boolean v) { dScript = v; }
    public boolean useDACPrepared() { return dacUsePrepared; }
    public void setDACUsePrepared(boolean v) { dacUsePrepared = v; }

    public String[] getInsertParams() { return insertParams; }
    public void setInsertParams(String[] p) { insertParams = p; }
    public String[] getUpdateParams() { return updateParams; }
    public void setUpdateParams(String[] p) { updateParams = p; }
    public String[] getDeleteParams() { return deleteParams; }
    public void setDeleteParams(String[] p) { deleteParams = p; }

    /**
     * Without arguments, a script sees null field and value lists.
     */
    public String getExecuteInsertQuery() throws OZBindException
    {
        return executeDACQuery(insertQuery, iScript, null, null, null, null, null);
    }

    public String getExecuteUpdateQuery() throws OZBindException
    {
        return executeDACQuery(updateQuery, uScript, null, null, null, null, null);
    }

    public String getExecuteDeleteQuery() throws OZBindException
    {
        return executeDACQuery(deleteQuery, dScript, null, null, null, null, null);
    }

    /**
     * With prepared data actions, a fixed query is prepared once: null means the statement made by
     * the first call is used again.
     */
    public String getExecuteInsertQuery(String[] sf, String[] sv, String[] df, String[] dv, String ext) throws OZBindException
    {
        // A null return tells the caller to reuse the statement it prepared earlier. Example:
        // dacUsePrepared is true, iScript is false and insertParams is {"A","B"}, so the result is
        // null. If iScript is true, the script still runs on every call.
        if (dacUsePrepared && !iScript && insertParams != null) return null;
        return executeDACQuery(insertQuery, iScript, sf, sv, df, dv, ext);
    }

    public String getExecuteUpdateQuery(String[] sf, String[] sv, String[] df, String[] dv, String ext) throws OZBindException
    {
        if (dacUsePrepared && !uScript && updateParams != null) return null;
        return executeDACQuery(updateQuery, uScript, sf, sv, df, dv, ext);
    }

    public String getExecuteDeleteQuery(String[] sf, String[] sv, String[] df, String[] dv, String ext) throws OZBindException
    {
        if (dacUsePrepared && !dScript && deleteParams != null) return null;
        return executeDACQuery(deleteQuery, dScript, sf, sv, df, dv, ext);
    }

    /**
     * A scripted query is the result of its script, which sees the source and destination fields
     * and values and the extra argument of the action.
     */
    private String executeDACQuery(String query, boolean script, String[] sf, String[] sv,
            String[] df, String[] dv, String ext) throws OZBindException
    {
        // A null query throws whether or not it is a script.
        if (query == null)
            throw PolicyExceptionFactory.createBindException(getName(), "No data action query.");
        // A plain query is returned as written.
        if (!script)
            return query;
        try {
            // A new compiler is made on each call. Parsing must come before the value lists are
            // set, and both must come before evaluate.
            ScriptCompiler compiler = new ScriptCompiler(getDataModule(), null, "DACQuery", query);
            compiler.parse();
            compiler.setValueLists(sf, sv, df, dv, ext);
            compiler.evaluate();
            return compiler.getResultString();
        } catch (Exception e) {
            // Any failure, in parsing or in evaluation, is turned into a bind exception that
            // carries the script text.
            throw PolicyExceptionFactory.createBindException(getName(), "[Script : " + query + "] Runtime error in this script.", e);
        }
    }

    /**
     * Row actions exist only in subclasses that override them.
     */
    public String insertRow(String query, OZDACItem item, Hashtable masterRows) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public String updateRow(String query, OZDACItem item, Hashtable masterRows) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public String deleteRow(String query, OZDACItem item, Hashtable masterRows) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public int insertRow(OZDACData[] args) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public int updateRow(OZDACData[] args) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public int deleteRow(OZDACData[] args) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    /**
     * Prepared statements exist only in subclasses that override them.
     */
    public void createInsertPreparedStatement(Connection conn, String query) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public void createUpdatePreparedStatement(Connection conn, String query) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    public void createDeletePreparedStatement(Connection conn, String query) throws OZBindException
    {
        throw PolicyExceptionFactory.createBindException("unsupported");
    }

    /**
     * No-op, so releasing is always allowed.
     */
    public void releasePreparedStatement()
    {
    }
}
