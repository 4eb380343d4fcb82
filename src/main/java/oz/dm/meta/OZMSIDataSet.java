/*
 * Binds rows from a multi-set result store into intermediate data sets. It walks master-detail
 * hierarchies by asking each master row for its detail result sets and recursing into the detail
 * sets. The entry points share one skeleton: startBind, look up a result set by set name,
 * optionally rebuild fields from it, get the group and data set, copy each row's fields, then
 * endup and endBind. SQL and I/O failures become bind exceptions with codes 10101006 and 10101007.
 * The real-time variants also serialize each row into a byte buffer, frame it onto an output
 * stream and mirror it into the module's real-time cache, while the shadow pair caches one wrapped
 * result set and converts single rows into an HC data set.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;
import oz.uds.AbstractResultSet;
import oz.uds.OZMSIResultSet;
import oz.uds.OZMultiSetDataStore;

/**
 * Data set whose rows come from an OZMSIDataStore; its detail sets must also be OZMSIDataSet
 * instances, because getMSIDetailSets copies them into an array of that type.
 */
public class OZMSIDataSet extends OZAbstractDataSet {

    /**
     * Reassigned from the data store on every getResultSet call, so it holds the store used for
     * the most recent lookup.
     */
    protected OZMultiSetDataStore store;

    /**
     * Looks up a named result set in the multi-set store reached through dataStore; dataStore must
     * be an OZMSIDataStore or the cast throws ClassCastException.
     */
    public OZMSIResultSet getResultSet(String setName) {
        store = ((OZMSIDataStore)dataStore).getMSDS();
        return store.getResultSet(setName);
    }

    /**
     * Wraps a fresh lookup of this set's own result set on each call; nothing is cached here,
     * unlike the shadow overload further down.
     */
    public OZResultSet getOZResultSet() throws OZBindException {
        return new OZResultSet(getResultSet(getName()));
    }

    /**
     * Copies the detail-set vector into a typed array; an element that is not an OZMSIDataSet
     * makes copyInto throw ArrayStoreException. An empty vector yields a zero-length array, so the
     * bind loops then skip detail binding entirely.
     */
    public OZMSIDataSet[] getMSIDetailSets() {
        OZMSIDataSet[] sets = new OZMSIDataSet[detailSets.size()];
        detailSets.copyInto(sets);
        return sets;
    }

    public void debugInfo(PrintStream stream) {
    }

    public void init() throws OZBindException {
    }

    public void close() {
    }

    /**
     * Produces an empty bound set without reading any rows, then walks the detail sets depth
     * first.
     */
    public void dummyBind(IDataModule dataModule) {
        GetIDataSetGrp(dataModule);
        IDataSet dataSet = GetIDataSet();
        dataSet.endup();
        // State 2 is set, with the empty set as the bound set, before recursing. A detail set that
        // is reached again is then skipped by the state 0 check.
        endBind(dataSet);
        if (cat.isDebugEnabled()) {
            cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+"> Dummy bind complete.");
        }
        OZMSIDataSet[] dataSets = getMSIDetailSets();
        if (dataSets == null) {
            dataSets = new OZMSIDataSet[0];
        }
        // Only detail sets still in state 0 and not listed as invalid in the data module are
        // visited, so each reachable detail set is dummy-bound at most once per pass.
        for (int i=0; i<dataSets.length; i++) {
            if ((dataSets[i].getState() == 0) && 
                !(getDataModule().IsInvalidSet(dataSets[i].getName()))) {
                dataSets[i].dummyBind(dataModule);
            }
        }
    }

    public void bind(IDataModule dataModule) throws OZBindException {
        bind(dataModule, null);
    }

    /**
     * Binds this master set and, row by row, its detail sets. The hidden array is not read here;
     * it is only passed on to detail binding.
     */
    public void bind(IDataModule dataModule, int[] hidden)
    throws OZBindException {
        // Invalid sets return before startBind, so their bind state is left untouched.
        if (getDataModule().IsInvalidSet(name))
            return;
        startBind();
        OZMSIResultSet dbRset		= null;
        OZResultSet ozrst = null;
        try {
            // getResultSet also refreshes the store field before the lookup.
            dbRset = getResultSet(getName());
            ozrst = new OZResultSet(dbRset);
            long time = System.currentTimeMillis();
            // With dynamic field info, dataFields is rebuilt from the result set before its length
            // is read below, so the per-row loop follows the columns actually returned.
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(dbRset);
            IDataSetGrp dataSetGrp = GetIDataSetGrp(dataModule);
            IDataSet dataSet = GetIDataSet();
            dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
            // The output stream is picked by the group's hidden setting together with this set's
            // name.
            dataSet.SetOutputStream(dataModule.GetOutputStream(dataSetGrp.GetHidden(), getName()));
            dataSet.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            OZMSIDataSet[] detailSets = getMSIDetailSets();
            int rowCnt = 0;
            int fieldCnt = dataFields.length;
            int detailSetCnt = detailSets.length;
            // The cursor is repositioned with first() before the next() loop; bindWithResultSet,
            // which receives a detail result set from its master, makes no such call.
            dbRset.first();

            Object value = null;
            // Putting the constant first keeps a null service type from throwing; calc fields are
            // written only for XML service modules, using their web service values.
            boolean isXMLDataModule = "XML".equals(getDataModule().getServiceType());
            // next() is evaluated before the limit test, so with maxRow 3 a fourth row is advanced
            // past before the loop stops; maxRow 0 means no limit.
            while (dbRset.next() && ((maxRow == 0)||(rowCnt < maxRow))) {
                rowCnt++;
                value = null;
                // Marks where the new row begins in the data set before any of its fields are
                // filled.
                dataSet.SetStartPosition();
                for (int i=0; i<fieldCnt; i++) {
                    // Each value is both written into the data set and stored on its field, so the
                    // fields carry the current row's values while detail sets for that row are
                    // bound.
                    value = dataSet.fillData(ozrst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    dataFields[i].setValue(value);
                }
                if (isXMLDataModule) {
                    int calcFieldCnt = calcFields.length;
                    for (int i=0; i<calcFieldCnt; i++) {
                        dataSet.fillData(calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
                    }
                }
                // The row is closed with next() before detail sets are bound, so detail output for
                // a row follows its master row.
                dataSet.next();
                for (int detailSetIdx=0; detailSetIdx < detailSetCnt; detailSetIdx++) {
                    // rowCnt was already incremented, so rowCnt-1 is the zero-based index of the
                    // current master row: the first master row asks for detail rows at index 0.
                    OZMSIResultSet detailRset = dbRset.getDetailResultSet(detailSetIdx, rowCnt-1);
                    detailSets[detailSetIdx].bindWithResultSet(dataModule, hidden, detailRset);
                }
            }
            dataSet.endup();
            endBind(dataSet);
            // An empty result puts the set back in state 0 after endBind, so dummyBind's state
            // check still treats it as unbound.
            if(rowCnt == 0)
                SetState(0);
            dataSetGrp.AddDataSet(dataSet);
            if (cat.isDebugEnabled()) {
                cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+", "+rowCnt+formatElapsedTime(time)+"> data-binding complete.");
            }
        } catch (SQLException e) {
            // Each catch block logs the failure with the module file and set name through
            // Helper.msg, then rethrows a bind exception with the same code and reason.
            String reason = "Fail to read data from java.sql.ResultSet.";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        } catch (IOException e) {
            String reason = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101007, getName(), reason, e);
        } finally {
            // Runs whether binding finished or threw, handing the result set to releaseResultSet.
            if (dbRset != null) releaseResultSet(dbRset);
        }
    }

    /**
     * Binds a detail set from the result set its master supplied, recursing into nested detail
     * sets. Unlike bind, it does not check IsInvalidSet, does not call first(), skips calc fields
     * and leaves the state alone when no rows are read.
     */
    public void bindWithResultSet(IDataModule dataModule, int[] hidden, OZMSIResultSet dbRset)
    throws OZBindException {
        startBind();
        OZResultSet ozrst = null;
        try {
            ozrst = new OZResultSet(dbRset);
            long time = System.currentTimeMillis();
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(dbRset);
            IDataSetGrp dataSetGrp = GetIDataSetGrp(dataModule);
            IDataSet dataSet = GetIDataSet();
            dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
            dataSet.SetOutputStream(dataModule.GetOutputStream(dataSetGrp.GetHidden(), getName()));
            dataSet.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            OZMSIDataSet[] detailSets = getMSIDetailSets();
            int rowCnt = 0;
            int fieldCnt = dataFields.length;
            int detailSetCnt = detailSets.length;
            // Same row limit rule as bind: maxRow 0 reads every row, otherwise at most maxRow rows
            // are bound.
            while (dbRset.next() && ((maxRow == 0)||(rowCnt < maxRow))) {
                rowCnt++;
                dataSet.SetStartPosition();
                for (int i=0; i<fieldCnt; i++) {
                    Object value = dataSet.fillData(ozrst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    dataFields[i].setValue(value);
                }
                dataSet.next();
                for (int detailSetIdx=0; detailSetIdx < detailSetCnt; detailSetIdx++) {
                    OZMSIResultSet detailRset = dbRset.getDetailResultSet(detailSetIdx, rowCnt-1);
                    detailSets[detailSetIdx].bindWithResultSet(dataModule, hidden, detailRset);
                }
            }
            dataSet.endup();
            endBind(dataSet);
            // The finished set is added to the group on every call, that is once for each master
            // row that reaches this detail set.
            dataSetGrp.AddDataSet(dataSet);
            if (cat.isDebugEnabled()) {
                cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+", "+rowCnt+formatElapsedTime(time)+"> data-binding complete.");
            }
        } catch (SQLException e) {
            String reason = "Fail to read data from java.sql.ResultSet";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        } catch (IOException e) {
            String reason = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101007, getName(), reason, e);
        } finally {
            if (dbRset != null) releaseResultSet(dbRset);
        }
    }

    /**
     * Streams this set's rows to socketOut as they are read, framing each row with marker 18, the
     * set id and a length, and closing the set with marker 19 and the set id. Every frame is also
     * written to the module's real-time cache.
     */
    public void BindRealTimeReport(IDataModule dataModule, OZDataOutputStream socketOut)
    throws OZBindException {
        // The bind type is recorded before the invalid-set check, so it is set even when the set
        // is then skipped.
        setBindType(16);
        if (getDataModule().IsInvalidSet(name))
            return;
        startBind();
        OZMSIResultSet dbRset		= null;
        OZResultSet ozrst = null;
        try {
            // The start flush pushes out anything already buffered on socketOut before this set's
            // rows are read.
            if (getFlushOnStart()){
                socketOut.flush();
                cat.info("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+"> Flushed on start of data set binding.");
            }
            dbRset = getResultSet(getName());
            ozrst = new OZResultSet(dbRset);
            long time = System.currentTimeMillis();
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(dbRset);
            IDataSetGrp dataSetGrp = GetIDataSetGrp(dataModule, socketOut);
            IDataSet dataSet = GetIDataSet();
            dataSet.SetSetID(dataSetGrp.GetSetIDIndex());
            dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
            // In a shadow source group each row is also written into the data set through the
            // shadow source stream; otherwise SetStartPosition, fillDataForShadowORG and next are
            // skipped and the row bytes go only into the frames.
            boolean isShadowGroup = isShadowSetSource();
            if (isShadowGroup) {
                dataSet.SetOutputStream(dataModule.GetShadowSourceStream(getName()));
            } else {
                dataSet.SetOutputStream(dataModule.GetRTOutputStream());
            }
            dataSet.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            OZMSIDataSet[] detailSets = getMSIDetailSets();
            int rowCnt = 0;
            int fieldCnt = dataFields.length;
            int detailSetCnt = detailSets.length;
            dbRset.first();
            Object value = null;
            // One buffer serves every row: reset clears it at the start of each row and a new
            // DOStream wraps it.
            BAOStream baos = new BAOStream();
            byte[] fieldBuffer = null;
            boolean isXMLDataModule = "XML".equals(getDataModule().getServiceType());
            while (dbRset.next() && ((maxRow == 0)||(rowCnt < maxRow))) {
                value = null;
                if (isShadowGroup) dataSet.SetStartPosition();
                rowCnt++;
                baos.reset();
                DOStream mos = new DOStream(baos);
                for (int i=0; i<fieldCnt; i++) {
                    value = dataSet.fillDataRealTime(mos, ozrst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    dataFields[i].setValue(value);
                }
                if (isXMLDataModule) {
                    int calcFieldCnt = calcFields.length;
                    for (int i=0; i<calcFieldCnt; i++) {
                        dataSet.fillDataRealTime(mos, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
                    }
                }
                // Only the first currLen bytes of the array from GetBytes are used, with currLen
                // taken from size() before the streams are closed.
                int currLen = baos.size();
                fieldBuffer = baos.GetBytes();
                baos.close();
                mos.close();
                // Shadow groups copy the serialized row into the data set and advance it, so the
                // shadow store holds the same bytes that are framed below.
                if (isShadowGroup) {
                    dataSet.fillDataForShadowORG(fieldBuffer, 0, currLen);
                    dataSet.next();
                }
                /* write to data feed*/
                if (!hidden) {
                    // Frame layout: marker byte 18, set id, byte count, then the row bytes, with
                    // the byte block left out when the row serialized to nothing. The hidden flag
                    // tested just above is not a parameter of this method; when it is true no
                    // frame is sent or cached, though shadow output and detail binding still run.
                    socketOut.writeByte(18);
                    socketOut.writeInt(dataSet.GetSetID());
                    socketOut.writeInt(currLen);
                    if (currLen > 0) socketOut.write(fieldBuffer, 0, currLen);
                    /*** write data to realtime buffer ***/
                    dataModule.WriteRTCacheByte((byte)18);
                    dataModule.WriteRTCacheInt(dataSet.GetSetID());
                    dataModule.WriteRTCacheInt(currLen);
                    if (currLen > 0) dataModule.WriteRTCache(fieldBuffer, 0, currLen);
                }
                /**** Write DetailSets Data ****/
                for (int detailSetIdx=0; detailSetIdx < detailSetCnt; detailSetIdx++) {
                    OZMSIResultSet detailRset = dbRset.getDetailResultSet(detailSetIdx, rowCnt-1);
                    // Detail sets use the OZDataOutputStream overload, which frames its rows onto
                    // socketOut without checking the hidden flag.
                    detailSets[detailSetIdx].bindWithResultSet(dataModule, socketOut, detailRset);
                }
            }/*while*/
            // The end marker 19 with the set id closes this set's frames and is skipped under the
            // same hidden flag.
            if (!hidden){
                socketOut.writeByte(19);
                socketOut.writeInt(dataSet.GetSetID());
                /*** write data to realtime buffer ***/
                dataModule.WriteRTCacheByte((byte)19);
                dataModule.WriteRTCacheInt(dataSet.GetSetID());
            }
            dataSet.endup();
            endBind(dataSet);
            // The end flush pushes this set's frames, including its end marker, out before the
            // method returns.
            if (getFlushOnEnd()){
                socketOut.flush();
                cat.info("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+"> Flushed on end of data set binding.");
            }
            if (cat.isDebugEnabled()) {
                cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+", "+rowCnt+formatElapsedTime(time)+"> data-binding complete.");
            }
            // The row count is stored on the group for shadow use; it is not set when binding
            // throws.
            dataSetGrp.rowCountForRealtimeShadow = rowCnt;
        } catch (SQLException e) {
            String reason = "Fail to read data from java.sql.ResultSet.";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        }  catch (IOException e) {
            String reason = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101007, getName(), reason, e);
        } finally {
            if (dbRset != null) releaseResultSet(dbRset);
        }
    }

    /**
     * Real-time detail binding: each row gets its own buffer and is framed onto fbos and the
     * real-time cache with no hidden check, and nested detail sets recurse with the same stream.
     * The set id comes from the group obtained with fbos.
     */
    public void bindWithResultSet(IDataModule dataModule, OZDataOutputStream fbos, OZMSIResultSet dbRset)
    throws OZBindException {
        startBind();
        OZResultSet ozrst = null;
        try {
            ozrst = new OZResultSet(dbRset);
            long time = System.currentTimeMillis();
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(dbRset);
            IDataSetGrp dataSetGrp = GetIDataSetGrp(dataModule, fbos);
            IDataSet dataSet = GetIDataSet();
            dataSet.SetSetID(dataSetGrp.GetSetIDIndex());
            dataSet.SetMetaSet(dataSetGrp.GetMetaSet());

            // Detail sets always write to the real-time stream; the shadow source branch of the
            // master methods does not apply here.
            dataSet.SetOutputStream(dataModule.GetRTOutputStream());
            dataSet.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

            OZMSIDataSet[] detailSets = getMSIDetailSets();
            int rowCnt = 0;
            int fieldCnt = dataFields.length;
            int detailSetCnt = detailSets.length;
            Object value = null;
            byte[] fieldBuffer = null;
            while (dbRset.next() && ((maxRow == 0)||(rowCnt < maxRow))) {
                value = null;
                rowCnt++;
                // Unlike the master methods, a new buffer is made for each row, and toByteArray
                // returns an exact-length copy, so currLen is simply the array length.
                BAOStream baos = new BAOStream();
                DOStream mos = new DOStream(baos);
                for (int i=0; i<fieldCnt; i++) {
                    value = dataSet.fillDataRealTime(mos, ozrst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    dataFields[i].setValue(value);
                }
                int currLen = 0;
                fieldBuffer = baos.toByteArray();
                currLen = fieldBuffer.length;
                baos.close();
                mos.close();
                // Same frame layout as BindRealTimeReport: 18, set id, length, bytes, mirrored
                // into the cache.
                fbos.writeByte(18);
                fbos.writeInt(dataSet.GetSetID());
                fbos.writeInt(currLen);
                if (currLen > 0) fbos.write(fieldBuffer, 0, currLen);
                /*** write data to buffer ***/
                dataModule.WriteRTCacheByte((byte)18);
                dataModule.WriteRTCacheInt(dataSet.GetSetID());
                dataModule.WriteRTCacheInt(currLen);
                if (currLen > 0) dataModule.WriteRTCache(fieldBuffer, 0, currLen);
                /**** Write DetailSets Data ****/
                for (int detailSetIdx=0; detailSetIdx < detailSetCnt; detailSetIdx++) {
                    OZMSIResultSet detailRset = dbRset.getDetailResultSet(detailSetIdx, rowCnt-1);
                    detailSets[detailSetIdx].bindWithResultSet(dataModule, fbos, detailRset);
                }
            }/*while*/
            // The end marker is written even when no rows were read, so an empty detail set still
            // produces a 19 frame with its set id.
            fbos.writeByte(19);
            fbos.writeInt(dataSet.GetSetID());
            /*** write data to buffer ***/
            dataModule.WriteRTCacheByte((byte)19);
            dataModule.WriteRTCacheInt(dataSet.GetSetID());

            dataSet.endup();
            endBind(dataSet);
            if (cat.isDebugEnabled()) {
                cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+", "+rowCnt+formatElapsedTime(time)+"> data-binding complete.");
            }
            // Each detail call overwrites this count on its group, so it holds the count from the
            // latest call.
            dataSetGrp.rowCountForRealtimeShadow = rowCnt;

        } catch (SQLException e) {
            String reason = "Fail to read data from java.sql.ResultSet.";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        } catch (IOException e) {
            String reason = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101007, getName(), reason, e);
        } finally {
            if (dbRset != null) releaseResultSet(dbRset);
        }
    }

    /**
     * Streams this set's rows to fbos with the same framing and shadow handling as
     * BindRealTimeReport, but with no start or end flush and no detail binding; instead fbos is
     * flushed once after a configured number of rows.
     */
    public void BindRealTimeApplication(IDataModule dataModule, OZDataOutputStream fbos)
    throws OZBindException {
        setBindType(16);
        if (getDataModule().IsInvalidSet(name))
            return;
        startBind();
        AbstractResultSet dbRset		= null;
        OZResultSet ozrst = null;
        try {
            dbRset = getResultSet(getName());
            ozrst = new OZResultSet(dbRset);
            long time = System.currentTimeMillis();
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(dbRset);
            IDataSetGrp dataSetGrp = GetIDataSetGrp(dataModule, fbos);
            IDataSet dataSet = GetIDataSet();
            dataSet.SetSetID(dataSetGrp.GetSetIDIndex());
            dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
            boolean isShadowGroup = isShadowSetSource();
            if (isShadowGroup) {
                dataSet.SetOutputStream(dataModule.GetShadowSourceStream(getName()));
            } else {
                dataSet.SetOutputStream(dataModule.GetRTOutputStream());
            }
            dataSet.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            OZMSIDataSet[] detailSets = getMSIDetailSets();
            int rowCnt = 0;
            int fieldCnt = dataFields.length;
            int detailSetCnt = detailSets.length;
            // A per-set first-row count of 0 falls back to the global value from
            // DataBindConfigManager.
            int flushOnFirstRow = getConcurrentFirstRow();
            if (flushOnFirstRow == 0)
                flushOnFirstRow = DataBindConfigManager.getConcurrentFirstRow();

            Object value = null;
            BAOStream baos = new BAOStream();
            byte[] fieldBuffer = null;
            int currLen = 0;
            boolean isXMLDataModule = "XML".equals(getDataModule().getServiceType());

            // The row limit works as in the other loops even though rowCnt is incremented at the
            // bottom here.
            while (dbRset.next() && ((maxRow == 0)||(rowCnt < maxRow))) {
                value = null;
                if (isShadowGroup) dataSet.SetStartPosition();
                baos.reset();
                DOStream mos = new DOStream(baos);
                for (int i=0; i<fieldCnt; i++) {
                    value = dataSet.fillDataRealTime(mos, ozrst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    dataFields[i].setValue(value);
                }
                if (isXMLDataModule) {
                    int calcFieldCnt = calcFields.length;
                    for (int i=0; i<calcFieldCnt; i++) {
                        dataSet.fillDataRealTime(mos, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
                    }
                }
                // Again only the first currLen bytes of the reused buffer are framed.
                currLen = baos.size();
                fieldBuffer = baos.GetBytes();
                baos.close();
                mos.close();
                if (isShadowGroup) {
                    dataSet.fillDataForShadowORG(fieldBuffer, 0, currLen);
                    dataSet.next();
                }
                // write data to fbos
                if (!hidden) {
                    // Guarded by the same hidden flag as in BindRealTimeReport; rows are still
                    // counted when it is true.
                    fbos.writeByte(18);
                    fbos.writeInt(dataSet.GetSetID());
                    fbos.writeInt(currLen);
                    if (currLen > 0) fbos.write(fieldBuffer, 0, currLen);
                    /*** write data to realtime buffer ***/
                    dataModule.WriteRTCacheByte((byte)18);
                    dataModule.WriteRTCacheInt(dataSet.GetSetID());
                    dataModule.WriteRTCacheInt(currLen);
                    if (currLen > 0) dataModule.WriteRTCache(fieldBuffer, 0, currLen);
                }
                // rowCnt is incremented after the row is written, so the flush check sees the
                // number of rows already framed. With flushOnFirstRow 50, fbos is flushed once,
                // right after the 50th row; if both sources give 0 it never matches, since rowCnt
                // is at least 1 here.
                rowCnt++;
                if (rowCnt == flushOnFirstRow) {
                    fbos.flush();
                    cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+", "+flushOnFirstRow+"> first flush");
                }
            }/*while*/
            // The end marker is skipped under the same hidden flag.
            if (!hidden){
                fbos.writeByte(19);
                fbos.writeInt(dataSet.GetSetID());
                /*** write data to realtime buffer ***/
                dataModule.WriteRTCacheByte((byte)19);
                dataModule.WriteRTCacheInt(dataSet.GetSetID());
            }
            dataSet.endup();
            endBind(dataSet);
            if (cat.isDebugEnabled()) {
                cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+", "+rowCnt+formatElapsedTime(time)+"> data-binding complete.");
            }
        } catch (SQLException e) {
            String reason = "Fail to read data from java.sql.ResultSet.";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        }  catch (IOException e) {
            String reason = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101007, getName(), reason, e);
        } finally {
            if (dbRset != null) releaseResultSet(dbRset);
        }
    }

    /**
     * Batch bind of a single set: rows are written with fillData and the set is added to the
     * group. Unlike bind it does not check IsInvalidSet, set a meta set, store values on the
     * fields or descend into detail sets.
     */
    public void BindBatchApplication(IDataModule dataModule) throws OZBindException {

        startBind();
        AbstractResultSet dbRset		= null;
        OZResultSet ozrst = null;
        try {
            dbRset = getResultSet(getName());
            ozrst = new OZResultSet(dbRset);
            long time = System.currentTimeMillis();
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(dbRset);
            IDataSetGrp dataSetGrp = GetIDataSetGrp(dataModule);
            IDataSet dataSet = GetIDataSet();
            // The stream is picked from the group's hidden setting and the set name, as in bind.
            dataSet.SetOutputStream(dataModule.GetOutputStream(dataSetGrp.GetHidden(), name));
            dataSet.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            int rowCnt = 0;
            int fieldCnt = dataFields.length;
            boolean isXMLDataModule = "XML".equals(getDataModule().getServiceType());

            while (dbRset.next() && ((maxRow == 0)||(rowCnt < maxRow))) {
                rowCnt++;
                dataSet.SetStartPosition();
                for (int i=0; i<fieldCnt; i++) {
                    // The returned value is dropped here, so dataFields keep whatever values they
                    // held before this call.
                    dataSet.fillData(ozrst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                }
                if (isXMLDataModule) {
                    int calcFieldCnt = calcFields.length;
                    for (int i=0; i<calcFieldCnt; i++) {
                        dataSet.fillData(calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType());
                    }
                }
                dataSet.next();
            }
            dataSet.endup();
            endBind(dataSet);
            dataSetGrp.AddDataSet(dataSet);
            if (cat.isDebugEnabled()) {
                cat.debug("<"+getDataModule().getODIFilename()+" Set Name : "+getName()+", "+rowCnt+formatElapsedTime(time)+"> data-binding complete.");
            }
        } catch (SQLException e) {
            String reason = "Fail to read data from java.sql.ResultSet.";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        } catch (IOException e) {
            String reason = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101007, getName(), reason, e);
        } finally {
            if (dbRset != null) releaseResultSet(dbRset);
        }
    }

    /**
     * Returns the cached wrapper when one exists and builds it otherwise. Building clears both
     * shadow conversion caches, so the next bindORGRealTimeForShadow call starts a new HC set for
     * the new result set.
     */
    public OZResultSet getOZResultSet(OZShadowDataStore dataStore) throws OZBindException {

        if (ozrst != null)
            return ozrst;

        hcdsForShadowRealTime = null;
        idsForShadowRealTime = null;
        getDataModule();
        startBind();
        try {
            OZMSIResultSet dbRset = getResultSet(getName());
            ozrst = new OZResultSet(dbRset);
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(ozrst);
            // While the shadow store has not ended, the cursor goes to first() and then next(),
            // and a false next() marks the store ended. Once it has ended, only next() is called
            // and its result is ignored.
            if (!dataStore.isEndUp()) {
                ozrst.first();
                dataStore.setEndUp(!ozrst.next());
            } else {
                ozrst.next();
            }
        } catch (SQLException e) {
            // On failure the partly built wrapper is released and the cache field cleared, so the
            // next call builds it again.
            releaseOZResultSet(ozrst);
            String reason = "Fail to read data from java.sql.ResultSet.";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        }
        return ozrst;
    }

    /**
     * Clears the cached wrapper whenever the argument is non-null, even if it is not the cached
     * instance; a null argument leaves the cache in place.
     */
    public void releaseOZResultSet(OZResultSet ozrst) throws OZBindException {
        if (ozrst != null) {
            releaseResultSet(ozrst);
            this.ozrst = null;
        }
    }

    /**
     * Binds only the row ozrst is already positioned on and converts the result into an HC data
     * set. Returns null for an invalid set, without calling startBind.
     */
    public HCDataSet bindORGRealTimeForShadow(OZResultSet ozrst) throws OZBindException {
        OZDataModule dm = getDataModule();
        if (dm.IsInvalidSet(name))
            return null;
        startBind();
        try {
            if (dynamicFieldInfo) makeDataFieldsFromResultSet(ozrst);
            IDataSetGrp dataSetGrp = GetIDataSetGrp(dm.getBindModule());
            IDataSet dataSet = GetIDataSet();
            dataSet.SetMetaSet(dataSetGrp.GetMetaSet());
            dataSet.SetOutputStream(dm.getBindModule().GetOutputStream(dataSetGrp.GetHidden(), getName()));
            dataSet.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            Object value = null;
            int fieldCnt = dataFields.length;
            // A single row is bound: start position, every field, next, then endup and endBind.
            dataSet.SetStartPosition();
            for (int i=0; i<fieldCnt; i++) {
                value = dataSet.fillData(ozrst, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                dataFields[i].setValue(value);
            }
            dataSet.next();
            dataSet.endup();
            endBind(dataSet);

            dataSet.GetDataSetType();
            ConvertI2HC convert = new ConvertI2HC();
            if(convert == null) {
                String message = "out of memory";
                throw new IOException(message);
            }
            // The first row after getOZResultSet builds a new HC set; later rows close the
            // previous one and rebuild through the static Transe, which takes it as a base, and
            // the result replaces the cached value.
            if (hcdsForShadowRealTime == null) {
                hcdsForShadowRealTime = convert.Transe(dataSet, dm.getBindModule(), dataSetGrp.GetDataSetName());
            } else {
                ((HCAbstractDataSet)hcdsForShadowRealTime).Close();
                hcdsForShadowRealTime = ConvertI2HC.Transe((HCAbstractDataSet)hcdsForShadowRealTime, dataSet, dm.getBindModule());
            }
        } catch (SQLException e) {
            String reason = "Fail to read data from java.sql.ResultSet.";
            cat.error(Helper.msg(10101006, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101006, getName(), reason, e);
        } catch (IOException e) {
            String reason = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, getDataModule().getODIFilename(), getName(), reason), e);
            throw PolicyExceptionFactory.createBindException(10101007, getName(), reason, e);
        }
        // The returned object is also kept in the cache, so later calls work from it until
        // getOZResultSet clears it.
        return hcdsForShadowRealTime;
    }

    public void releaseResultSet(ResultSet rset) {
    }

    /**
     * Identifies this set's component type with OZComponent.OZMSISET.
     */
    public int getODI_ClassID() {
        return OZComponent.OZMSISET;
    }

    public int getJavaScriptEventID() {
        return 0;
    }

    /**
     * Builds the suffix for the completion log from a start time in milliseconds: started at 1000
     * and called at 1250 gives "rows, 250msec", so a 12-row set logs "12rows, 250msec".
     */
    private String formatElapsedTime(long currentTime) {
        long elapsedTime = System.currentTimeMillis() - currentTime;
        return "rows, "+elapsedTime+"msec";
    }

}
