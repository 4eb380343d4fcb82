/*
 * Binds a data set's rows into intermediate data sets. It reads from a ResultSet that a subclass
 * opens through getResultSet, or that a script event handler returns, and fills every configured
 * data field for each row. The full bind appends the finished set to a data set group and
 * recursively binds detail sets once per master row. The batch bind does the same without detail
 * sets. The two real-time binds serialize each row into a buffer and write it with marker bytes to
 * the output stream and the module's cache. getOZResultSet, bindORGRealTimeForShadow and
 * releaseOZResultSet share the inherited ozrst, idsForShadowRealTime and hcdsForShadowRealTime
 * fields, so a caller can open a result set once and convert its current row on each call.
 */
package oz.dm.meta;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DOStream;
import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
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
import oz.script.js.OZJSResultSet;

/**
 * Subclasses supply the query through getResultSet and its cleanup through releaseResultSet. Each
 * bind method here calls startBind before reading and, on success, endBind after the intermediate
 * set has been ended.
 */
public abstract class OZRSDataSet2 extends OZAbstractDataSet
{
    //------------------------------------------------------------
    //  constructor
    //------------------------------------------------------------
    protected OZRSDataSet2() {
        super();
    }


    //------------------------------------------------------------
    //  abstract method
    //------------------------------------------------------------
    abstract public ResultSet getResultSet(IDataModule dm) throws OZBindException;

    /**
     * Returns the cached ozrst when one exists. Otherwise it opens a new result set and moves it
     * onto its first row, so the first bindORGRealTimeForShadow call has a current row to read.
     * The result set stays open until releaseOZResultSet is called.
     */
    public OZResultSet getOZResultSet(OZShadowDataStore shadowDataStore) throws OZBindException {
        if (ozrst != null) return  ozrst;

        // Clearing both shadow caches makes the next bindORGRealTimeForShadow create a fresh
        // IDataSet and take the first-time conversion branch, instead of reusing state built from
        // an earlier result set.
        hcdsForShadowRealTime = null;
        idsForShadowRealTime = null;

        OZDataModule dm = getDataModule();
        // startBind runs before the subclass query, matching the order used by the bind methods
        // below.
        this.startBind();
        try {
            // The query runs against the data module's bind module, not against the data module
            // itself.
            ozrst = new OZResultSet(this.getResultSet(dm.getBindModule()));
            // ソース結果セットから、データフィールドを生成する
            if (this.dynamicFieldInfo) this.makeDataFieldsFromResultSet(ozrst);
            // 先頭行を読み込む
            if (!shadowDataStore.isEndUp()) shadowDataStore.setEndUp(!ozrst.next());
            else ozrst.next();
        }
        catch (SQLException e) {
            // A SQL failure can occur after ozrst was assigned, for example in
            // makeDataFieldsFromResultSet or next(). In that case the set is released and the
            // cache cleared, so the next call reopens it instead of returning a half-initialised
            // result set.
            if (ozrst != null) {
                this.releaseResultSet(ozrst);
                ozrst = null;
            }
            // The failure is logged with the ODI file name and set name, then rethrown as a bind
            // exception under the same message code, with the original SQLException attached.
            String errorName = "Fail to read data.";
            cat.error(
                    Helper.msg(
                            10101006
                            ,this.getDataModule().getODIFilename() 
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101006
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        return ozrst;
    }

    abstract public void releaseResultSet(ResultSet rst);

    /**
     * A null argument does nothing. For a non-null argument the cached ozrst is cleared even if it
     * is a different object from the one passed in, so the next getOZResultSet call always opens a
     * new query.
     */
    public void releaseOZResultSet(OZResultSet ozRst) throws OZBindException {
        if (ozRst != null) {
            this.releaseResultSet(ozRst);
            ozrst = null;
        }
    }


    //------------------------------------------------------------
    //  data binding methods : full data binding
    //------------------------------------------------------------
    public void bind(IDataModule dm) throws OZBindException {
        // Sets that the data module marks as invalid are skipped before startBind. No script
        // events fire for them and nothing is added to the group.
        if (this.getDataModule().IsInvalidSet(this.name)) return;

        this.startBind();
        OZResultSet srst = null;
        try {
            if ((this instanceof OZPivotingSet)) {
                // pivotを行う前にresultSetのカーソルを位置を未定にしておく
                ((OZPivotingSet)this).source.setState(0);
            }
            // When the handler of script event 3003 returns true, its event result is used as the
            // source in place of the subclass query. If the cast or the read fails, the error is
            // logged and, unless the module ignores script errors, raised as bind exception
            // 25001000. When the error is ignored, srst stays null and the fallback below runs the
            // normal query.
            if (((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3003, this)) {
                OZJSResultSet retVal = null;
                try {
                    retVal = (OZJSResultSet)this.getDataModule().getScriptModule().getEventResult();
                    srst = new OZResultSet(retVal.getResultSet());
                }
                catch (Throwable e) {
                    String errMsg = "<" +  this.getName() + "> Java Script Data Set JSResultSet error :" + e.getMessage();
                    cat.error(errMsg,e);
                    if (this.getDataModule().isIgnoreJavaScriptError() == false) {
                        throw PolicyExceptionFactory.createBindException(25001000,this.getName(),e.getMessage());
                    }
                }
            }
            // This runs only when no script result was taken, either because the event returned
            // false or because its error was ignored.
            if (srst == null) srst = new OZResultSet(this.getResultSet(dm)); // oz command の実行
            // Timing starts after the query has been opened, so the logged duration covers field
            // creation and fetching but not query execution.
            long st = System.currentTimeMillis();
            // ソース結果セットから、データフィールドを生成する
            if (this.dynamicFieldInfo) this.makeDataFieldsFromResultSet(srst);
            // ＩＤＳグループを取得する
            IDataSetGrp dsg = this.GetIDataSetGrp(dm);
            // ＩＤＳを初期化する
            IDataSet ids = this.GetIDataSet();
            // The meta set and the output stream both come from the group, and the stream is
            // chosen by the group's hidden flag together with this set's name.
            ids.SetMetaSet(dsg.GetMetaSet());
            ids.SetOutputStream(dm.GetOutputStream(dsg.GetHidden(), this.name));
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            // 明細セットを収得する
            OZDataSet[] undlyings = this.getDetailSets();
            // 主状態をバインディングする
            // バインド数を調べる
            int bindCols = this.dataFields.length;
            // バインド行を計数する
            int rowCount = 0;
            // 明細セットの数
            int detailSize = undlyings.length;
            // The comparison is exact and case-sensitive, and a null service type yields false
            // because the literal is on the left.
            boolean isXMLSvc = "XML".equals(this.getDataModule().getServiceType());
            // 結果セットをfetchする
            while (srst.next() && (maxRow==0 || rowCount < maxRow)) {
                // The loop calls next() before it checks the limit, and maxRow 0 means no limit.
                // With maxRow 2 and five rows, rows one and two are bound. The third iteration
                // advances the cursor, sees rowCount 2 < 2 as false, and stops.
                rowCount++;
                Object fld = null;
                // データをレコードとして設定する
                ids.SetStartPosition();
                // フィールドをバインドする
                for (int i = 0 ; i < bindCols ; i++) {
                    // fillData reads the named column with the field's declared type into the
                    // current record. The returned value is kept on the field, so it holds this
                    // row's value while the detail sets below are bound for the row.
                    fld = ids.fillData(srst, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType());
                    this.dataFields[i].setValue(fld);
                }
                // webServiceタイプの場合で計算式フィールドがあれば対象フィールドをバインドする
                if (isXMLSvc) {
                    int ln = this.calcFields.length;
                    for (int i = 0; i < ln; i++) {
                        // Calculated fields take their value from getWebServiceValue rather than
                        // from the result set, and are written into the same record after the data
                        // fields.
                        ids.fillData(this.calcFields[i].getWebServiceValue(), this.calcFields[i].getFieldName(), this.calcFields[i].getFieldType());
                    }
                }
                // データをレコードとして格納する
                ids.next();
                // 明細セットをバインドする
                for (int j = 0 ; j < detailSize ; j++) {
                    // Detail sets are bound only after ids.next() has stored the master record.
                    // Each detail runs this same method, so nesting repeats the loop per master
                    // row; two master rows with one detail run the detail's query twice.
                    undlyings[j].bind(dm);
                }
            }
            // endup closes the intermediate set once all rows are in, and the set is added to the
            // group only after endBind. A failure during fetching therefore leaves this set out of
            // the group.
            ids.endup();
            this.endBind(ids);
            // ＩＤＳを追加する
            dsg.AddDataSet(ids);
            if (cat.isDebugEnabled()) {
                String msg = "<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
                     + rowCount + formatElapsedTime(st) + "> data-binding complete.";
                cat.debug(msg);
            }
        }
        catch (SQLException e) {
            String errorName = "Fail to read data.";
            cat.error(
                    Helper.msg(
                            10101006
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            // SQL errors map to code 10101006, the same code getOZResultSet uses.
            throw PolicyExceptionFactory.createBindException(10101006,this.getName(), errorName, e);
        }
        catch (IOException e) {
            // An IOException here comes from the intermediate set writing to its output stream,
            // and it maps to code 10101007.
            String errorName = "Occured I/O error for writing data to a buffer.";
            cat.error(
                    Helper.msg(
                            10101007
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101007
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        finally {
            // Event 3007 fires whether binding succeeded or failed. The nested finally makes sure
            // the result set is released even when that event's handler throws.
            try {
                ((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3007, this);
            }
            finally {
                if (srst != null) this.releaseResultSet(srst);
            }
        }
    }
    
    /**
     * Unlike bind, this path has no invalid-set check, no pivot reset, no SetMetaSet call and no
     * detail sets, and it leaves the data fields' values unchanged. A script error is logged with
     * its message only, without the throwable.
     */
    public void BindBatchApplication(IDataModule dm) throws OZBindException {
        this.startBind();
        OZResultSet srst = null;
        try {
            if (((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3003, this)) {
                OZJSResultSet retVal = null;
                try {
                    retVal = (OZJSResultSet)this.getDataModule().getScriptModule().getEventResult();
                    srst = new OZResultSet(retVal.getResultSet());
                }
                catch (Throwable e) {
                    String errMsg = "<" +  this.getName() + "> Java Script Data Set JSResultSet error :" + e.getMessage();
                    cat.error(errMsg);
                    if (this.getDataModule().isIgnoreJavaScriptError() == false) {
                        throw PolicyExceptionFactory.createBindException(25001000,this.getName(),e.getMessage());
                    }
                }
            }
            if (srst == null) srst = new OZResultSet(this.getResultSet(dm));
            long st = System.currentTimeMillis();
            // ソース結果セットから、データフィールドを生成する
            if (this.dynamicFieldInfo) this.makeDataFieldsFromResultSet(srst);
            // ＩＤＳグループを取得する
            IDataSetGrp dsg = this.GetIDataSetGrp(dm);
            // ＩＤＳを初期化する
            IDataSet ids = this.GetIDataSet();
            ids.SetOutputStream(dm.GetOutputStream(dsg.GetHidden(), this.name));
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            // バインド行を計数する
            int rowCount = 0;
            // バインド数を調べる
            int bindCols = this.dataFields.length;
            boolean isXMLSvc = "XML".equals(this.getDataModule().getServiceType());
            // 結果セットをfetchする
            while (srst.next() && (maxRow==0 || rowCount < maxRow)) {
                rowCount++;
                Object fld = null;
                ids.SetStartPosition();

                // フィールドをバインドする
                for (int i = 0 ; i < bindCols ; i++) {
                    fld = ids.fillData(srst, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType());
                }
                // webServiceタイプの場合で計算式フィールドがあれば対象フィールドをバインドする
                if (isXMLSvc) {
                    int ln = this.calcFields.length;
                    for (int i = 0; i < ln; i++) {
                        ids.fillData(this.calcFields[i].getWebServiceValue(), this.calcFields[i].getFieldName(), this.calcFields[i].getFieldType());
                    }
                }
                // データをレコードとして格納する
                ids.next();
            }
            ids.endup();
            this.endBind(ids);
            // ＩＤＳを追加する
            dsg.AddDataSet(ids);
            if (cat.isDebugEnabled()) {
                String msg = "<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
                     + rowCount + formatElapsedTime(st) + "> data-binding complete.";
                cat.debug(msg);
            }
        }
        catch (SQLException e) {
            String errorName = "Fail to read data.";
            cat.error(
                    Helper.msg(
                            10101006
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101006
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        catch (IOException e) {
            String errorName = "Occured I/O error for writing data to a buffer.";
            cat.error(
                    Helper.msg(
                            10101007
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(10101007,this.getName(), errorName, e);
        }
        finally {
            try {
                ((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3007, this);
            }
            finally {
                if (srst != null) this.releaseResultSet(srst);
            }
        }
    }

    /**
     * Binds only the row that rst currently points at and never calls next(). The caller must
     * position the cursor and keeps ownership of rst, which is why there is no finally release
     * here. The IDataSet and the HC set are cached across calls, so each call replaces the
     * previous single-row content. Invalid sets return null.
     */
    public HCDataSet bindORGRealTimeForShadow(OZResultSet rst) throws OZBindException {
        OZDataModule dm = this.getDataModule();
        if (dm.IsInvalidSet(this.name)) return null;

        this.startBind();
        try {
            // ソース結果セットから、データフィールドを生成する
            if (this.dynamicFieldInfo) this.makeDataFieldsFromResultSet(rst);
            // ＩＤＳグループを取得する
            IDataSetGrp dsg = this.GetIDataSetGrp(dm.getBindModule());
            // ＩＤＳを初期化する
            if (idsForShadowRealTime == null) idsForShadowRealTime = this.GetIDataSet();
            // The meta set, stream and zero-display setting are applied on every call, even when
            // the cached IDataSet is reused, because the group and the stream are looked up again
            // each time.
            idsForShadowRealTime.SetMetaSet(dsg.GetMetaSet());
            idsForShadowRealTime.SetOutputStream(dm.getBindModule().GetOutputStream(dsg.GetHidden(), this.name));
            idsForShadowRealTime.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            // 主状態をバインディングする
            // バインド数を調べる
            int bindCols = this.dataFields.length;
            Object fld = null;
            // データをレコードとして設定する
            idsForShadowRealTime.SetStartPosition();
            // フィールドをバインドする
            for (int i = 0 ; i < bindCols ; i++) {
                fld = idsForShadowRealTime.fillData(rst, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType());
                this.dataFields[i].setValue(fld);
            }
            // データをレコードとして格納する
            idsForShadowRealTime.SetRecordInfo(null);
            // next followed by endup closes each call's set with exactly one record.
            idsForShadowRealTime.next();
            idsForShadowRealTime.endup();
            this.endBind(idsForShadowRealTime);
            //HCDataSetConvert 呼び出す
            if (hcdsForShadowRealTime == null) {
                ConvertI2HC siih = new ConvertI2HC();
                if (siih == null) throw new IOException("out of memory");
                // On the first call a new converter builds the HC set, named by the group's data
                // set name.
                hcdsForShadowRealTime = siih.Transe(
                        idsForShadowRealTime
                        ,dm.getBindModule()
                        ,dsg.GetDataSetName()
                );
            }
            else {
                ((HCAbstractDataSet)hcdsForShadowRealTime).Close();
                // On later calls the previous HC set is closed first, and the static Transe then
                // rebuilds it from that closed instance and the fresh one-row intermediate set.
                hcdsForShadowRealTime = ConvertI2HC.Transe(
                        (HCAbstractDataSet)hcdsForShadowRealTime
                        ,idsForShadowRealTime
                        ,dm.getBindModule()
                );
            }
            return hcdsForShadowRealTime;
        }
        catch (SQLException e) {
            // Only SQL and I/O errors are translated; nothing is released here, since the result
            // set belongs to the caller.
            String errorName = "Fail to read data.";
            cat.error(
                    Helper.msg(
                            10101006
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101006
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        catch (IOException e) {
            String errorName = "Occured I/O error for writing data to a buffer.";
            cat.error(
                    Helper.msg(
                            10101007
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101007
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
    }


    //------------------------------------------------------------
    //  data binding methods : on real-time report
    //------------------------------------------------------------
    public void BindRealTimeReport(IDataModule dm, OZDataOutputStream out) throws OZBindException {
        // Bind type 16 is set before the invalid-set check, so skipped sets record it as well.
        this.setBindType(16);

        if (this.getDataModule().IsInvalidSet(this.name)) return;

        this.startBind();
        OZResultSet srst = null;
        try {
            // Flushing before the query pushes whatever earlier sets have already written out on
            // the stream.
            if (this.getFlushOnStart() == true) {
                out.flush();
                cat.info(
                        "<" + 
                        this.getDataModule().getODIFilename() + 
                        " Set Name : " + 
                        this.getName() + 
                        "> Flushed on start of data set binding."
                );
            }
            // ＩＤＳグループを取得する
            IDataSetGrp dsg = this.GetIDataSetGrp(dm, out);
            // Here the group is fetched with the output stream before the pivot reset and the
            // query, whereas bind fetches it only after the query has opened.
            if ((this instanceof OZPivotingSet)) {
                ((OZPivotingSet)this).source.setState(0);
            }
            if (((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3003, this)) {
                OZJSResultSet retVal = null;
                try {
                    retVal = (OZJSResultSet)this.getDataModule().getScriptModule().getEventResult();
                    srst = new OZResultSet(retVal.getResultSet());
                }
                catch (Throwable e) {
                    String errMsg = "<" +  this.getName() + "> Java Script Data Set JSResultSet error :" + e.getMessage();
                    cat.error(errMsg);
                    if (this.getDataModule().isIgnoreJavaScriptError() == false) {
                        throw PolicyExceptionFactory.createBindException(25001000,this.getName(),e.getMessage());
                    }
                }
            }
            if (srst == null) srst = new OZResultSet(this.getResultSet(dm));
            
            long st = System.currentTimeMillis();
            // ソース結果セットから、データフィールドを生成する
            if (this.dynamicFieldInfo) this.makeDataFieldsFromResultSet(srst);
            // ＩＤＳを初期化する
            IDataSet ids = this.GetIDataSet();
            // The set ID taken from the group is written after every row marker and after the end
            // marker.
            ids.SetSetID(dsg.GetSetIDIndex());
            ids.SetMetaSet(dsg.GetMetaSet());
            // For a shadow source, the intermediate set writes to a per-name shadow stream and
            // keeps each row as a record. Otherwise it only gets the real-time stream, and no
            // records are stored through ids.
            boolean canShadow = this.isShadowSetSource();
            if (canShadow) {
                ids.SetOutputStream(dm.GetShadowSourceStream(this.getName()));
            }
            else {
                ids.SetOutputStream(dm.GetRTOutputStream());
            }
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            // 明細セットを収得する
            OZDataSet[] undlyings = this.getDetailSets();
            // 主状態をバインディングする
            // バインド行を計数する
            int rowCount = 0;
            // バインド数を調べる
            int bindCols = this.dataFields.length;
            // 明細セットの数
            int detailSize = undlyings.length;
            Object fld = null;
            // One buffer is reused for every row. reset() clears the previous row's bytes, and a
            // new DOStream wraps it each time so the row is serialized from an empty buffer.
            BAOStream mout = new BAOStream();
            DOStream dout = null;
            boolean isXMLSvc = "XML".equals(this.getDataModule().getServiceType());
            // 結果セットをfetchする
            while (srst.next() && (maxRow==0 || rowCount < maxRow)) {
                rowCount++;
                // データをレコードとして設定する
                if (canShadow) {
                    ids.SetStartPosition();
                }
                mout.reset();
                dout = new DOStream(mout);
                // フィールドをバインドする
                for (int i = 0 ; i < bindCols ; i++) {
                    // fillDataRealTime serializes the field into dout, and the value it returns is
                    // kept on the data field for detail binding.
                    fld = ids.fillDataRealTime(dout, srst, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType());
                    this.dataFields[i].setValue(fld);
                }
                // webServiceタイプの場合で計算式フィールドがあれば対象フィールドをバインドする
                if (isXMLSvc) {
                    int ln = this.calcFields.length;
                    for (int i = 0; i < ln; i++) {
                        ids.fillDataRealTime(dout, this.calcFields[i].getWebServiceValue(), this.calcFields[i].getFieldName(), this.calcFields[i].getFieldType());
                    }
                }
                byte[] buff2 = null;
                int len2 = -1;
                // The buffer is read before close.
                buff2 = mout.GetBytes();
                // len2 is the number of bytes written for this row, and every later write uses
                // len2 rather than the array's length.
                len2 = mout.size();
                mout.close();
                dout.close();
                if (canShadow) {
                    // The shadow copy receives exactly the bytes that are sent to the stream.
                    ids.fillDataForShadowORG(buff2,0,len2);
                    ids.next();
                }
                // Hidden sets write nothing to the stream or the cache, but they still store
                // shadow records and bind detail sets. A 20-byte row for set ID 3 goes out as
                // marker 18, then 3, then 20, then the 20 bytes, and the same sequence goes to the
                // RT cache.
                if (this.hidden == false) {
                    out.writeByte(18);
                    out.writeInt(ids.GetSetID());
                    out.writeInt(len2);
                    // A row with no bytes writes only its header.
                    if (len2 > 0) out.write(buff2,0,len2);
                    dm.WriteRTCacheByte((byte) 18);
                    dm.WriteRTCacheInt(ids.GetSetID());
                    dm.WriteRTCacheInt(len2);
                    if (len2 > 0) dm.WriteRTCache(buff2,0,len2);
                }
                // 明細セットをバインドする
                for (int j = 0 ; j < detailSize ; j++) {
                    // Details are bound after the master row has been written, so each master row
                    // comes before its detail rows in the stream.
                    undlyings[j].BindRealTimeReport(dm, out);
                }
            }
            // Marker 19 and the set ID are written once after the loop, even when no rows were
            // fetched.
            if (this.hidden == false) {
                out.writeByte(19);
                out.writeInt(ids.GetSetID());
                dm.WriteRTCacheByte((byte) 19);
                dm.WriteRTCacheInt(ids.GetSetID());
            }
            ids.endup();
            this.endBind(ids);
            // Flush on end is separate from flush on start, and either can be enabled alone.
            if (this.getFlushOnEnd() == true) {
                out.flush();
                cat.info(
                        "<" + 
                        this.getDataModule().getODIFilename() +
                        " Set Name : " +
                        this.getName() +
                        "> Flushed on end of data set binding."
                );
            }
            if (cat.isDebugEnabled()) {
                String msg = "<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
                     + rowCount + formatElapsedTime(st) + "> data-binding complete.";
                cat.debug(msg);
          
            }
            // The number of rows fetched is recorded on the group, field
            // rowCountForRealtimeShadow.
            dsg.rowCountForRealtimeShadow = rowCount;
        }
        catch (SQLException e) {
            String errorName = "Fail to read data.";
            cat.error(
                    Helper.msg(
                            10101006
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101006
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        catch (IOException e) {
            String errorName = "Occured I/O error for writing data to a buffer.";
            cat.error(
                    Helper.msg(
                            10101007
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101007
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        finally {
            try {
                ((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3007, this);
            }
            finally {
                if (srst != null) this.releaseResultSet(srst);
            }
        }
    }
    /**
     * This is like BindRealTimeReport but has no flush-on-start or flush-on-end, no pivot reset
     * and no detail sets. The group is fetched after the query opens. It flushes once, early,
     * after the first firstRecCount rows have been written.
     */
    public void BindRealTimeApplication(IDataModule dm, OZDataOutputStream out) throws OZBindException {
        this.setBindType(16);

        if (this.getDataModule().IsInvalidSet(this.name)) return;

        this.startBind();
        OZResultSet srst = null;
        try {
            if (((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3003, this)) {
                OZJSResultSet retVal = null;
                try {
                    retVal = (OZJSResultSet)this.getDataModule().getScriptModule().getEventResult();
                    srst = new OZResultSet(retVal.getResultSet());
                }
                catch (Throwable e) {
                    String errMsg = "<" +  this.getName() + "> Java Script Data Set JSResultSet error :" + e.getMessage();
                    cat.error(errMsg);
                    if (this.getDataModule().isIgnoreJavaScriptError() == false) {
                        throw PolicyExceptionFactory.createBindException(25001000,this.getName(),e.getMessage());
                    }
                }
            }
            if (srst == null) srst = new OZResultSet(this.getResultSet(dm));
            
            long st = System.currentTimeMillis();
            // ソース結果セットから、データフィールドを生成する
            if (this.dynamicFieldInfo) this.makeDataFieldsFromResultSet(srst);
            // ＩＤＳグループを取得する
            IDataSetGrp dsg = this.GetIDataSetGrp(dm, out);
            // ＩＤＳを初期化する
            IDataSet ids = this.GetIDataSet();
            ids.SetSetID(dsg.GetSetIDIndex());
            ids.SetMetaSet(dsg.GetMetaSet());
            boolean canShadow = this.isShadowSetSource();
            if (canShadow) {
                ids.SetOutputStream(dm.GetShadowSourceStream(this.getName()));
            }
            else {
                ids.SetOutputStream(dm.GetRTOutputStream());
            }
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());

            // 明細セットを収得する
            OZDataSet[] undlyings = this.getDetailSets();
            // 主状態をバインディングする
            // バインド行を計数する
            int rowCount = 0;
            // バインド数を調べる
            int bindCols = this.dataFields.length;
            // 明細セットの数
            int detailSize = undlyings.length;
            // 先行レコードの件数を取得する
            int firstRecCount = this.getConcurrentFirstRow();
            // A per-set count of 0 falls back to the configured default. If that is also 0, no
            // early flush happens, because rowCount is at least 1 whenever it is compared.
            if (firstRecCount == 0) firstRecCount = DataBindConfigManager.getConcurrentFirstRow();
            
            Object fld = null;
            BAOStream mout = new BAOStream();
            DOStream dout = null;
            boolean isXMLSvc = "XML".equals(this.getDataModule().getServiceType());
            // 結果セットをfetchする
            while (srst.next() && (maxRow==0 || rowCount < maxRow)) {
                // データをレコードとして設定する
                if (canShadow) {
                    ids.SetStartPosition();
                }
                mout.reset();
                dout = new DOStream(mout);

                // フィールドをバインドする
                for (int i = 0 ; i < bindCols ; i++) {
                    fld = ids.fillDataRealTime(dout, srst, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType());
                    this.dataFields[i].setValue(fld);
                }
                // webServiceタイプの場合で計算式フィールドがあれば対象フィールドをバインドする
                if (isXMLSvc) {
                    int ln = this.calcFields.length;
                    for (int i = 0; i < ln; i++) {
                        ids.fillDataRealTime(dout, this.calcFields[i].getWebServiceValue(), this.calcFields[i].getFieldName(), this.calcFields[i].getFieldType());
                    }
                }
		
                byte[] buff2 = null;
                int len2 = -1;
                buff2 = mout.GetBytes();
                len2 = mout.size();
                mout.close();
                dout.close();
                if (canShadow) {
                    ids.fillDataForShadowORG(buff2,0,len2);
                    ids.next();
                }
                if (this.hidden == false) {
                    out.writeByte(18);
                    out.writeInt(ids.GetSetID());
                    out.writeInt(len2);
                    if (len2 > 0) out.write(buff2,0,len2);
                    dm.WriteRTCacheByte((byte) 18);
                    dm.WriteRTCacheInt(ids.GetSetID());
                    dm.WriteRTCacheInt(len2);
                    if (len2 > 0) dm.WriteRTCache(buff2,0,len2);
                }
                // The count goes up after the row is written, so it equals firstRecCount just
                // after that many rows are out. The maxRow check at the loop head still sees the
                // count from before the current row.
                rowCount++;
                // 先行レコードを転送する
                if (rowCount == firstRecCount) {
                    // With firstRecCount 100, the flush happens right after row 100 is written and
                    // is not repeated for later rows.
                    out.flush();
                    cat.debug(
                            "<" + 
                            this.getDataModule().getODIFilename() + 
                            " Set Name : " + 
                            this.getName() + 
                            ", " +
                            firstRecCount + 
                            "> first flush"
                    );
                }
            }
            // The end marker mirrors the report path: 19 and the set ID, to the stream and the
            // cache, skipped for hidden sets.
            if (this.hidden == false) {
                out.writeByte(19);
                out.writeInt(ids.GetSetID());
                dm.WriteRTCacheByte((byte) 19);
                dm.WriteRTCacheInt(ids.GetSetID());
            }
            ids.endup();
            this.endBind(ids);
            if (cat.isDebugEnabled()) {
                String msg = "<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " 
                     + rowCount + formatElapsedTime(st) + "> data-binding complete.";
                cat.debug(msg);
            }
        }
        catch (SQLException e) {
            String errorName = "Fail to read data.";
            cat.error(
                    Helper.msg(
                            10101006
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101006
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        catch (IOException e) {
            String errorName = "Occured I/O error for writing data to a buffer.";
            cat.error(
                    Helper.msg(
                            10101007
                            ,this.getDataModule().getODIFilename()
                            ,this.getName()
                            ,errorName
                    ),
                    e
            );
            throw PolicyExceptionFactory.createBindException(
                    10101007
                    ,this.getName()
                    ,errorName
                    ,e
            );
        }
        finally {
            try {
                ((OZDataModuleImpl)(this.getDataModule())).fireScriptEvent(3007, this);
            }
            finally {
                if (srst != null) this.releaseResultSet(srst);
            }
        }
    }

    /**
     * Returns the text that follows the row count in the completion log. With st at 1000 and the
     * clock at 1250 it gives "rows, 250msec", which callers print as "7rows, 250msec".
     */
    private String formatElapsedTime(long st) {
        return "rows, " + (System.currentTimeMillis() - st) + "msec";
    }

}
