/*
 * Binds an XML data set, read from a file or HTTP source, into the data module's output streams.
 * init resolves the data-source attributes and the dataset and record node names. getResultSet
 * then parses the statement's stream into an XMLResultSet set up with those names. Each bind
 * method wraps that result set in OZResultSet and copies rows, up to maxRow, into an IDataSet; the
 * real-time variants also write each row as a byte frame to a shared stream and to the parent's
 * cache. Read and I/O failures close the result set and throw a bind exception, while success ends
 * in releaseResultSet.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyExceptionFactory;
import oz.util.StringUtil;

/**
 * XML-DataSet
 */
public final class OZXMLSet extends OZRSDataSet2 {

    /** node name of XML DataSet */
    private String datasetNodeName;

    /** node name of each Record in XML DataSet */
    private String recordNodeName;

    /** Set DataSet Node name */
    public final void setDatasetNodeName(String s) {
        // init overwrites this from the DATASETNODENAME attribute, so a value set here holds only
        // until init runs.
        datasetNodeName = s;
    }

    /** Set Record Node name */
    public final void setRecordNodeName(String s) {
        // init overwrites this from the RECORDNODENAME attribute, so a value set here holds only
        // until init runs.
        recordNodeName = s;
    }

    /**
     * Get Node Name of DataSet.
     */
    public final String getDatasetNodeName() {
        return datasetNodeName;
    }

    /**
     * Get Node Name of Record in DataSet.
     */
    public final String getRecordNodeName() {
        return recordNodeName;
    }

    public void init() throws OZBindException {
        // Single-element array used as an out-parameter: getDataSourceAttribute fills it, and its
        // value decides which attribute list is handed to setupDataSource below.
        boolean[] childReferenced = new boolean[1];
        // The source kind is FILE when the store is an OZFileStore and HTTP for any other store;
        // getAttr merges the statement's attributes into backupAttributeList before the lookup.
        AttributeList attr = ((OZAbstractDataStore) dataStore).getDataSourceAttribute(
                (dataStore instanceof OZFileStore) ? "FILE" : "HTTP", getAttr(), childReferenced);
        // SAX getValue returns null for an absent attribute, and getResultSet passes either value
        // unchanged to the XMLResultSet.
        datasetNodeName = attr.getValue("DATASETNODENAME");
        recordNodeName = attr.getValue("RECORDNODENAME");
        ((OZAbstractStatement) statement).setupDataSource( (childReferenced[0]) ? attr : statement.getAttr());
    }

    /**
     * Merges the statement's attributes into backupAttributeList and returns that same inherited
     * object, so repeated calls keep adding to one list rather than building a new one.
     */
    public AttributeList getAttr() {
        AttributeList dsAttrList = statement.getAttr();
        int size = dsAttrList.getLength();
        for (int i = 0; i < size; i++) {
            // NAME is copied only while the backup has no non-empty NAME, so the first name
            // recorded survives later calls; for example backup NAME=a and statement NAME=b leaves
            // a. Every other attribute overwrites.
            if (dsAttrList.getName(i).equalsIgnoreCase("NAME")) {
                if (StringUtil.isEmpty(backupAttributeList.get("NAME"))) {
                    backupAttributeList.put(dsAttrList.getName(i), dsAttrList.getValue(i));
                }
            } else {
                backupAttributeList.put(dsAttrList.getName(i), dsAttrList.getValue(i));
            }
        }
        return backupAttributeList;
    }

    /**
     * The whole stream is parsed inside this call, so the returned result set is already populated
     * and the caller's row loop reads parsed data.
     */
    public ResultSet getResultSet(IDataModule dm) throws OZBindException {
        InputStream is = statement.getStream();
        XMLResultSet rs = new XMLResultSet(getName());
        rs.setDatasetNodeName(datasetNodeName);
        rs.setRecordNodeName(recordNodeName);
        // File statements supply a file name and HTTP statements a URL; for any other statement
        // type no file name is set on the result set.
        if (statement instanceof OZFileStatement) {
            rs.setFileName(((OZFileStatement) statement).getFileName());
        } else if (statement instanceof OZHTTPStatement) {
            rs.setFileName(((OZHTTPStatement) statement).getURL());
        }
        rs.setODIFilename(getDataModule().getODIFilename());
        rs.parse(is);
        // Data fields are attached only after parse has consumed the stream.
        rs.setDataFields(getDataFields());
        return rs;
    }

    /**
     * Closes the result set when present, then releases the statement; since both calls share one
     * try, a SQLException from close is logged as a warning and release is then not reached.
     */
    public void releaseResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
            statement.release();
        } catch (SQLException e) {
            cat.warn("<" + getName() + "> Error in closing ResultSet", e);
        }
    }

    /**
     * Same close-and-log as releaseResultSet but leaves the statement alone; the bind methods call
     * it from their catch blocks before rethrowing.
     */
    private void closeResultSetQuietly(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            cat.warn("<" + getName() + "> Error in closing ResultSet", e);
        }
    }

    /**
     * Skips sets the data module marks invalid, then writes every row into the group's IDataSet
     * and binds all detail sets after each master row, while the values stored into dataFields for
     * that row are current.
     */
    public void bind(IDataModule parent) throws OZBindException {
        if (this.getDataModule().IsInvalidSet(this.name)) {
            return;
        }
        startBind();
        OZResultSet rs = null;
        try {
            ResultSet dbRS = getResultSet(parent);
            rs = new OZResultSet(dbRS);
            // Timing starts after getResultSet returns, so the logged elapsed time excludes the
            // parse done there.
            long before = System.currentTimeMillis();

            // Runs before dataFields.length is read below, so whatever this call sets up is what
            // the row loop binds.
            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(rs);
            }

            IDataSetGrp dataSetGroup = GetIDataSetGrp(parent);
            IDataSet dataset = GetIDataSet();
            dataset.SetMetaSet(dataSetGroup.GetMetaSet());

            dataset.SetOutputStream(parent.GetOutputStream(dataSetGroup.GetHidden(), name));
            dataset.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

            OZDataSet[] childDataSet = getDetailSets();

            int nFields = dataFields.length;
            int rowCount = 0;

            // Calculated fields are written only when the service type equals "XML" exactly, case
            // included.
            boolean isWebServices = "XML".equals(getDataModule().getServiceType());

            Object fieldData;
            // maxRow 0 means no limit. rs.next() is evaluated before the limit, so with maxRow 2
            // and five rows the cursor advances a third time before rowCount < maxRow ends the
            // loop.
            while (rs.next() && ( (maxRow == 0) || (rowCount < maxRow))) {
                rowCount++;
               
                fieldData = null;
                // Each row is framed by SetStartPosition and dataset.next(); the fillData calls
                // between them write that row's values in dataFields order.
                dataset.SetStartPosition();
                for (int i = 0; i < nFields; i++) {
                    fieldData = dataset.fillData(rs, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    // The value read is also kept on the field, so detail sets bound below see
                    // this row's values.
                    dataFields[i].setValue(fieldData);
                }

                if ( isWebServices) {
                    int cFields = calcFields.length;
                    for (int j = 0; j < cFields; j++) {
                        // Calculated fields take their value from getWebServiceValue rather than
                        // from the result set, and follow the data fields within the row.
                        dataset.fillData(calcFields[j].getWebServiceValue(),calcFields[j].getFieldName(),calcFields[j].getFieldType());
                    }
                }
                dataset.next();
              
                for (int i = 0; i < childDataSet.length; i++) {
                    childDataSet[i].bind(parent);
                }
                
            }
            // Finishing order is endup, endBind, then adding the dataset to the group.
            dataset.endup();

            endBind(dataset);
            dataSetGroup.AddDataSet(dataset);
            
            if (cat.isDebugEnabled()) {
                cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + rowCount + formatElapsedTime(before)
                        + "> data-binding complete.");
            }
        } catch (SQLException e) {
            // rs is still null when the failure happened before the wrapper was created.
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Fail to read data:" + e.getMessage();
            cat.error(Helper.msg(10101006, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101006, this.getName(), message, e);
        } catch (IOException e) {
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101007, this.getName(), message, e);
        }
        // Reached only on success, since both catch blocks rethrow.
        if (rs != null) {
            releaseResultSet(rs);
        }
    }


    /**
     * Same row loop as bind, but it does not consult IsInvalidSet, set a meta set, store values
     * into dataFields or bind detail sets.
     */
    public void BindBatchApplication(IDataModule parent) throws OZBindException {
        startBind();
        OZResultSet rs = null;
        try {
            ResultSet dbRS = getResultSet(parent);
            rs = new OZResultSet(dbRS);
            long before = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(rs);
            }

            IDataSetGrp dataSetGroup = GetIDataSetGrp(parent);
            IDataSet dataset = GetIDataSet();
            dataset.SetOutputStream(parent.GetOutputStream(dataSetGroup.GetHidden(), name));
            dataset.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

            int rowCount = 0;
            int nFields = dataFields.length;
            boolean isWebServices = "XML".equals(getDataModule().getServiceType());
            while (rs.next() && ( (maxRow == 0) || (rowCount < maxRow))) {
                rowCount++;

                dataset.SetStartPosition();
                for (int i = 0; i < nFields; i++) {
                    dataset.fillData(rs, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                }

                if ( isWebServices) {
                    int cFields = calcFields.length;
                    for (int j = 0; j < cFields; j++) {
                        dataset.fillData(calcFields[j].getWebServiceValue(),calcFields[j].getFieldName(),calcFields[j].getFieldType());
                    }
                }

                dataset.next();
            }
            dataset.endup();

            endBind(dataset);
            dataSetGroup.AddDataSet(dataset);
            if (cat.isDebugEnabled()) {
                cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + rowCount + formatElapsedTime(before)
                        + "> data-binding complete.");
            }
        } catch (SQLException e) {
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Fail to read data:" + e.getMessage();
            cat.error(Helper.msg(10101006, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101006, this.getName(), message, e);
        } catch (IOException e) {
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101007, this.getName(), message, e);
        }
        if (rs != null) {
            releaseResultSet(rs);
        }
    }


    /**
     * Streams rows as they are read: each row's fields are serialized into a reused memory buffer,
     * then sent to os as a frame of byte 18, set ID, length and bytes, mirrored into the parent's
     * real-time cache; after the last row byte 19 and the set ID close the set.
     */
    public void BindRealTimeReport(IDataModule parent, OZDataOutputStream os) throws OZBindException {
        // Set before the invalid-set check, so the bind type changes even when the set is skipped.
        setBindType(16);
        if (this.getDataModule().IsInvalidSet(this.name)) {
            return;
        }
        startBind();
        OZResultSet rs = null;
        try {
            if (getFlushOnStart() == true) {
                os.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + "> Flushed on start of data set binding.");
            }

            // The group is obtained with os before getResultSet parses the data, whereas
            // BindRealTimeApplication gets it afterwards.
            IDataSetGrp dataSetGroup = GetIDataSetGrp(parent, os);

            ResultSet dbRS = getResultSet(parent);
            rs = new OZResultSet(dbRS);
            long before = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(rs);
            }

            IDataSet dataset = GetIDataSet();
            dataset.SetSetID(dataSetGroup.GetSetIDIndex());
            dataset.SetMetaSet(dataSetGroup.GetMetaSet());

            // Shadow-source sets send the dataset to the parent's shadow stream for this set name
            // and record each row through fillDataForShadowORG; other sets use the shared
            // real-time stream.
            boolean shadowSetSource = this.isShadowSetSource();
            if (shadowSetSource) {
                dataset.SetOutputStream(parent.GetShadowSourceStream(getName()));
            } else {
                dataset.SetOutputStream(parent.GetRTOutputStream());
            }
            dataset.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

            OZDataSet[] childDataSet = getDetailSets();

            int rowCount = 0;
            int nFields = dataFields.length;
            int nChildDS = childDataSet.length;

            Object fieldData = null;
            // One buffer serves all rows; reset at the start of each row keeps msize to that row's
            // bytes only.
            BAOStream memoryStream = new BAOStream();
			
            boolean isWebServices = "XML".equals(getDataModule().getServiceType());
            while (rs.next() && ( (maxRow == 0) || (rowCount < maxRow))) {
                fieldData = null;
                
                if (shadowSetSource) {
                    dataset.SetStartPosition();
                }

                memoryStream.reset();
                // A new DOStream wraps the same buffer for each row and is closed once the bytes
                // are taken.
                DOStream memoryDOS = new DOStream(memoryStream);
                for (int i = 0; i < nFields; i++) {
                    fieldData = dataset.fillDataRealTime(memoryDOS, rs, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    dataFields[i].setValue(fieldData);
                }

                if ( isWebServices) {
                    int cFields = calcFields.length;
                    for (int j = 0; j < cFields; j++) {
                        dataset.fillDataRealTime(memoryDOS,calcFields[j].getWebServiceValue(),calcFields[j].getFieldName(),calcFields[j].getFieldType());
                    }
                }

                // Size and bytes are read before close, and only the first msize bytes of dsbyte
                // are written.
                int msize = memoryStream.size();
                byte[] dsbyte = memoryStream.GetBytes();
                memoryStream.close();
                memoryDOS.close();

                // Only shadow sources advance the dataset per row; for other sets the row reaches
                // os only as the frame written below.
                if (shadowSetSource) {
                    dataset.fillDataForShadowORG(dsbyte, 0, msize);
                    dataset.next();
                }
                // Hidden sets still bind children and count rows but write nothing to os or the
                // cache. Example: a 10-byte row with set ID 3 gives byte 18, int 3, int 10, then
                // the 10 bytes.
                if (!hidden) {
                    os.writeByte(18);
                    os.writeInt(dataset.GetSetID());
                    os.writeInt(msize);
                    // An empty row still sends its length 0, with no payload.
                    if (msize > 0) {
                        os.write(dsbyte, 0, msize);
                    }
                    //Cache 
                    parent.WriteRTCacheByte((byte) 18);
                    parent.WriteRTCacheInt(dataset.GetSetID());
                    parent.WriteRTCacheInt(msize);
                    if (msize > 0) {
                        parent.WriteRTCache(dsbyte, 0, msize);
                    }
                }

                // Detail sets write their own frames right after this row's frame on the same os,
                // so child rows follow their master row.
                for (int i = 0; i < nChildDS; i++) {
                    childDataSet[i].BindRealTimeReport(parent, os);
                }
                // Counted after the row is written, unlike bind which counts first; the maxRow
                // test gives the same limit either way.
                rowCount++;
                
            }
            // The end frame is written even when no rows were read, unless the set is hidden.
            if (!hidden) {
                os.writeByte(19);
                os.writeInt(dataset.GetSetID());
                //Cache 
                parent.WriteRTCacheByte((byte) 19);
                parent.WriteRTCacheInt(dataset.GetSetID());
            }
            dataset.endup();

            endBind(dataset);

            if (getFlushOnEnd() == true) {
                os.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + "> Flushed on end of data set binding.");
            }
            if (cat.isDebugEnabled()) {
                cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + rowCount + formatElapsedTime(before)
                        + "> data-binding complete.");
            }
            // Stored on the group only on success, after the end frame and flush.
            dataSetGroup.rowCountForRealtimeShadow = rowCount;
        } catch (SQLException e) {
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Fail to read data:" + e.getMessage();
            cat.error(Helper.msg(10101006, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101006, this.getName(), message, e);
        } catch (IOException e) {
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101007, this.getName(), message, e);
        }
        if (rs != null) {
            releaseResultSet(rs);
        }
    }

    /**
     * Same framing as BindRealTimeReport, without flush on start or end and without binding detail
     * sets, plus one early flush when the row count reaches concurrentFirstRow.
     */
    public void BindRealTimeApplication(IDataModule parent, OZDataOutputStream os) throws OZBindException {
        setBindType(16);

        if (this.getDataModule().IsInvalidSet(this.name)) {
            return;
        }
        startBind();
        OZResultSet rs = null;
        try {
            ResultSet dbRS = getResultSet(parent);
            rs = new OZResultSet(dbRS);
            long before = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(rs);
            }

            IDataSetGrp dataSetGroup = GetIDataSetGrp(parent, os);

            IDataSet dataset = GetIDataSet();
            dataset.SetSetID(dataSetGroup.GetSetIDIndex());
            dataset.SetMetaSet(dataSetGroup.GetMetaSet());

            boolean shadowSetSource = this.isShadowSetSource();
            if (shadowSetSource) {
                dataset.SetOutputStream(parent.GetShadowSourceStream(getName()));
            } else {
                dataset.SetOutputStream(parent.GetRTOutputStream());
            }
            dataset.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());

            OZDataSet[] childDataSet = getDetailSets();

            int rowCount = 0;
            int nFields = dataFields.length;
            int nChildDS = childDataSet.length;
            // A per-set value of 0 falls back to the global DataBindConfigManager setting.
            int concurrentFirstRow = getConcurrentFirstRow();
            if (concurrentFirstRow == 0) {
                concurrentFirstRow = DataBindConfigManager.getConcurrentFirstRow();
            }

            Object fieldData = null;
            BAOStream memoryStream = new BAOStream();
            boolean isWebServices = "XML".equals(getDataModule().getServiceType());
            
            while (rs.next() && ( (maxRow == 0) || (rowCount < maxRow))) {
                fieldData = null;

                if (shadowSetSource) {
                    dataset.SetStartPosition();
                }

                memoryStream.reset();
                DOStream memoryDOS = new DOStream(memoryStream);
                for (int i = 0; i < nFields; i++) {
                    fieldData = dataset.fillDataRealTime(memoryDOS, rs, dataFields[i].getFieldName(), dataFields[i].getFieldType());
                    dataFields[i].setValue(fieldData);
                }

                if ( isWebServices) {
                    int cFields = calcFields.length;
                    for (int j = 0; j < cFields; j++) {
                        dataset.fillDataRealTime(memoryDOS,calcFields[j].getWebServiceValue(),calcFields[j].getFieldName(),calcFields[j].getFieldType());
                    }
                }

                int msize = memoryStream.size();
                byte[] dsbyte = memoryStream.GetBytes();
                memoryStream.close();
                memoryDOS.close();
                
                if (shadowSetSource) {
                    dataset.fillDataForShadowORG(dsbyte, 0, msize);
                    dataset.next();
                }

                if (!hidden) {
                	os.writeByte(18);
                    os.writeInt(dataset.GetSetID());
                    os.writeInt(msize);
                    if (msize > 0) {
                        os.write(dsbyte, 0, msize);
                    }
                    // Cache
                    parent.WriteRTCacheByte((byte) 18);
                    parent.WriteRTCacheInt(dataset.GetSetID());
                    parent.WriteRTCacheInt(msize);
                    if (msize > 0) {
                        parent.WriteRTCache(dsbyte, 0, msize);
                    }
                }
                // Flushes once, exactly when the count equals the threshold: threshold 50 flushes
                // after the 50th row and never again. Since ++rowCount starts at 1, a threshold of
                // 0 or below, or above the row total, never triggers it.
                if (++rowCount == concurrentFirstRow) {
                    os.flush();
                    cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + concurrentFirstRow
                            + "> first flush");
                }
                
            }
            if (!hidden) {
                os.writeByte(19);
                os.writeInt(dataset.GetSetID());
                // Cache
                parent.WriteRTCacheByte((byte) 19);
                parent.WriteRTCacheInt(dataset.GetSetID());
            }
            dataset.endup();

            endBind(dataset);
            if (cat.isDebugEnabled()) {
                cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + rowCount + formatElapsedTime(before)
                        + "> data-binding complete.");
            }

        } catch (SQLException e) {
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Fail to read data:" + e.getMessage();
            cat.error(Helper.msg(10101006, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101006, this.getName(), message, e);
        } catch (IOException e) {
            if (rs != null) {
                closeResultSetQuietly(rs);
            }
            String message = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(10101007, this.getDataModule().getODIFilename(), this.getName(), message), e);
            throw PolicyExceptionFactory.createBindException(10101007, this.getName(), message, e);
        }
        if (rs != null) {
            releaseResultSet(rs);
        }
    }

    public int getODI_ClassID() {
        return OZComponent.OZXMLSET;
    }

    public int getJavaScriptEventID() {
        return 3004;
    }

    /**
     * Forms the tail of the debug message right after the row count; begun 1000 ms earlier, it
     * gives "rows, 1000msec".
     */
    private String formatElapsedTime(long begin) {
        return "rows, " + (System.currentTimeMillis() - begin) + "msec";
    }
}
