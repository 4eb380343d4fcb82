/*
 * Serves a client's request for a data module. read() decodes the request fields for each request
 * type, and fetchMessage() answers it in one of three ways: from scheduled data files, from a
 * shared cache, or by loading the item from the repository and binding it against pooled database
 * connections. With fetch mode 17 the bound module is filled completely and written at the end.
 * Otherwise rows are streamed into the output while they are fetched. storeDataModule then
 * serializes the bound module into dmContent for the cache. Requests that share a cache key are
 * kept in order by a per-key semaphore and a binding-state entry. A static map remembers the file
 * behind each key, so a rebuild can delete the old file.
 */
package oz.framework.cp.message;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.util.OZSemaphore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.Address;
import oz.dm.DMConst;
import oz.dm.MasterParamList;
import oz.dm.MaxRowsOfSet;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.Sleeper;
import oz.dm.VersionInfo;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.dm.intermediate.IFileDataModule;
import oz.dm.meta.DBConnectionManager;
import oz.dm.meta.DataModuleLoader;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.UserParameterLoader;
import oz.dm.meta.UserParameterLoaderFactory;
import oz.framework.bind.DataBindConfigManager;
import oz.framework.cache.CacheException;
import oz.framework.cache.CacheManager;
import oz.framework.cp.OZCPException;
import oz.framework.cp.ParamKeyCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.io.CompressedBlockOutputStream;
import oz.framework.cp.io.FixedBufferOutputStream;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.PoolManager;
import oz.framework.db.PooledConnectionManager;
import oz.framework.odm.OdiListLoader;
import oz.framework.odm.OdiDataset;
import oz.framework.odm.DataInfo;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.sdm.ScheduledDataManager;
import oz.framework.sdm.SdmException;
import oz.server.OZServer;
import oz.server.OZServlet;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.util.file.FilePathUtil;

/**
 * Request state comes partly from the superclass (type, params, maxRows, fetchMode, env,
 * cacheResult and others) and partly from the fields below. fetchMessage resets only useCache,
 * outputStream and responseStarted at its start; every other field keeps what read() stored.
 */
public class FrameworkRequestDataModule extends FrameworkRequestDataModuleCM {

    /**
     * Shared by every instance. It maps a cache key to the file name that rememberCacheFile
     * recorded for that key. deleteCachedFile looks the name up to remove the file left by the
     * previous build of the same key.
     */
    static private Hashtable cacheFileNames = new Hashtable();

    /**
     * Set only when read() decodes type 384. trySDMResponse(String) compares these values against
     * the stored scheduled module before it reports the client's local cache length.
     */
    protected int nLoaclCacheLength = 0;
    protected long LoaclCacheModifiedTime = 0;

    /**
     * Collects every value of the reply. fetchMessage either writes it whole at the end, or writes
     * only its common header (WriteDMCommon) before streamed or cached rows.
     */
    FrameworkResponseDataModule responseDataModule = new FrameworkResponseDataModule();

    /**
     * Set by fetchMessage for each request. sendCachedData writes to it because it takes no stream
     * argument.
     */
    private OZDataOutputStream outputStream = null;

    /**
     * Becomes true as soon as binding or streaming begins. sendCachedData does nothing once it is
     * true. The catch blocks of fetchMessage combine it with fetch mode 16 to decide whether the
     * error must go into the already open stream.
     */
    private boolean responseStarted = false;
    /**
     * Reset to true by each fetchMessage. acquireCacheKey sets it to false when hasValidCacheKey
     * returns -1, and every semaphore and cache-lookup step is then skipped.
     */
    private boolean useCache = true;
    /**
     * Assigned by acquireCacheKey and read by rememberCacheFile. fetchMessage keeps its own local
     * copy under the same name.
     */
    private String cacheKey = null;

    private ResourceManager resourceManager = ResourceManager.getInstance();

    /**
     * Milliseconds parsed from the client's cache-time string, or 0 when the string is absent,
     * empty or unparsable. Only the type 380 repository lookup passes it on.
     */
    private long cacheTime = 0;

    /**
     * read() appends ".999" to a client value given to the second before parsing. The resulting
     * instant is therefore the last millisecond of that second.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Bytes of the serialized cache entry: an int header (1 or 3), the fetch mode, a UTF2 file
     * name, then the module's own cached data. sendCachedData reads back exactly this layout.
     */
    protected byte[] dmContent;

    /**
     * Builds the string under which a bound module is cached and locked. For type 380 the form is
     * "datamodule.report.[category].[item].[mode]" followed by ".[name=value]" for each parameter,
     * ".[set=max]" for each row limit, and ".name" for each invalid data set. For example,
     * category "sales", item "q1" and one parameter year=2020 give
     * "datamodule.report.[sales].[q1].[<mode>].[year=2020]". Any other type returns "". Parameters
     * in a different order produce a different key.
     */
    public String getCacheKey() {
        StringBuffer cacheKey = new StringBuffer();

        if ( type == 380 )
        {
            cacheKey.append("datamodule.report.[");
            cacheKey.append(this.getCategoryName());
            cacheKey.append("].[");
            cacheKey.append(this.getItemName());
            cacheKey.append("].[");
            // Web-service requests store the literal WEBSERVICE in this segment in place of the
            // fetch-mode name. Their results therefore sit under a separate key.
            if( "XML".equals(getServiceType()) )
            {
                // WebService
                cacheKey.append("WEBSERVICE");

            }
            else
            {
                // The array is indexed by fetchMode - 16, so mode 16 reads element 0 and mode 17
                // reads element 1. Modes below 16 fall outside the array.
                cacheKey.append(DMConst.fetch_type_name[this.getFetchMode() - 16]);
            }
            cacheKey.append("]");

            for (int i = 0; i < params.length; i++) {
                cacheKey.append(".");
                cacheKey.append("[");
                cacheKey.append(params[i].name);
                cacheKey.append("=");
                cacheKey.append(params[i].value);
                cacheKey.append("]");
            }

            for (int i = 0; i < maxRows.length; i++) {
                cacheKey.append(".");

                cacheKey.append("[");
                cacheKey.append(maxRows[i].GetSetName());
                cacheKey.append("=");
                cacheKey.append(maxRows[i].GetMaxRow());
                cacheKey.append("]");
            }

            // Invalid data set names are appended without brackets, so "a" and "b" add ".a.b" to
            // the key.
            for (int i = 0; i < invalidDataSet.length; i++) {
                cacheKey.append(".");
                cacheKey.append(invalidDataSet[i]);
            }
        }
        else if (type == 383) {
            // Application keys also carry the data set name and number, so each data set of one
            // item gets its own entry. They add the master parameter lists but no invalid data set
            // names.
            cacheKey.append("datamodule.application.[");
            cacheKey.append(this.getCategoryName());
            cacheKey.append("].[");
            cacheKey.append(this.getItemName());
            cacheKey.append("].[");

            cacheKey.append(dataSetName);

            cacheKey.append("].[");
            cacheKey.append(dataSetNo);
            cacheKey.append("].[");

            if( "XML".equals(getServiceType()) )
            {
                // WebService
                cacheKey.append("WEBSERVICE");

            }
            else
            {
                cacheKey.append(DMConst.fetch_type_name[this.getFetchMode() - 16]);
            }

            cacheKey.append("]");

            for (int i = 0; i < params.length; i++) {
                cacheKey.append(".");

                cacheKey.append("[");
                cacheKey.append(params[i].name);
                cacheKey.append("=");
                cacheKey.append(params[i].value);
                cacheKey.append("]");
            }

            for (int i = 0; i < maxRows.length; i++) {
                cacheKey.append(".");

                cacheKey.append("[");
                cacheKey.append(maxRows[i].GetSetName());
                cacheKey.append("=");
                cacheKey.append(maxRows[i].GetMaxRow());
                cacheKey.append("]");
            }

            for (int i = 0; i < mpl.length; i++) {
                cacheKey.append(".");

                // This segment of the key is only as specific as MasterParamList.toString makes
                // it.
                cacheKey.append(mpl[i].toString());
            }
        }

        return cacheKey.toString();
    }

    /**
     * Returns null until storeDataModule has serialized a module for this request.
     */
    public byte[] getCacheObject() {
        return this.dmContent;
    }

    /**
     * Taken from whichever module answered the request: scheduled, cached or freshly bound.
     */
    Vector dbSessionIDs = null;

    /**
     * Joins the IDs with commas, for example ["s1","s2"] gives "s1,s2". A null or empty list gives
     * "". Each element is cast to String.
     */
    public String getDBSessionIDList() {
        if (dbSessionIDs != null) {
            int size = dbSessionIDs.size();
            if (size > 0) {
                String str = "" + (String) dbSessionIDs.elementAt(0);
                for (int i = 1; i < size; i++) {
                    str += ("," + (String) dbSessionIDs.elementAt(i));
                }
                return str;
            }
        }
        return "";
    }

    /**
     * Closes and cleans up the module left in responseDataModule by an earlier step before a new
     * one is bound. It does nothing when none is held.
     */
    private void cleanupDataModule() throws IOException {
        IDataModule dataModule = responseDataModule.getDataModule();

        if (dataModule != null) {
            dataModule.Close();
            dataModule.CleanUp();
        }
    }

    /**
     * Replays a cache entry in the layout written by storeDataModule. With fetch mode 17 the data
     * is read into a new module, and the later responseDataModule.write sends it. With other modes
     * the common header is written, then the cached rows are copied straight to outputStream,
     * either from the rest of the buffer or from the named file. With forceRefresh set, the module
     * is created but no data is read or sent.
     */
    protected void sendCachedData(byte[] buffer) throws OZCPException {
        if (this.responseStarted == true)
            return;

        IDataModule dataModule = null;
        try {
            OZDataInputStream inputStream = new OZDataInputStream(new ByteArrayInputStream(buffer));

            int serverDMType = inputStream.readInt();
            int fetchMode = inputStream.readInt();
            String strCachedDMFile = inputStream.readUTF2();

            if (this.forceRefresh && !strCachedDMFile.equals("")) {

            }

            // Dm type and fetch mode come from the request, not from the cached header. The
            // header's own fetch mode only selects the branch below.
            responseDataModule.setDmType(this.getDmType());
            responseDataModule.setFetchMode(this.getFetchMode());

            if (fetchMode == 17) {
                dataModule = IDataModuleFactory.GetInstance(
                        serverDMType, strCachedDMFile);
                if (!this.forceRefresh)
                    dataModule.ReadCachedData(inputStream, serverDMType);
            } else {
                dataModule = IDataModuleFactory.GetInstance(
                        serverDMType, strCachedDMFile);

                if (this.responseStarted == false && !this.forceRefresh) {
                    // prepareResponse runs again so that the common header carries this request's
                    // environment and no stale module.
                    this.prepareResponse();
                    responseDataModule.WriteDMCommon(this.outputStream);

                    OZDataInputStream tempStream = null;
                    // An empty name means the rows follow in the same buffer, which is the case
                    // storeDataModule writes when cachedDMType is 32. Otherwise they are read from
                    // the cache file.
                    if (StringUtil.isEmpty(strCachedDMFile) == true)
                        dataModule.SetCachedDataStream(inputStream);
                    else {
                        tempStream = new OZDataInputStream(new FileInputStream(strCachedDMFile));
                        dataModule.SetCachedDataStream(tempStream);
                    }

                    OZDataOutputStream out = this.outputStream;

                    // If the compressing wrapper cannot be created, the error is logged and the
                    // rows are written to the plain stream.
                    if (this.getCompress()) {
                        try {
                            out = new OZDataOutputStream(new CompressedBlockOutputStream(this.outputStream));
                        } catch (java.io.IOException e) {
                            cat.error("can not create ZIP Stream", e);
                        }
                    }
                    dataModule.WriteCachedDataToOutputStream(out);

                    // Only the file stream opened here is closed at this point. The buffer stream
                    // is closed just below.
                    if (null != tempStream)
                        tempStream.close();
                }
            }
            inputStream.close();
            this.outputStream.flush();
        } catch (IOException e) {
            cat.error("Error occured during loading cached DataModule", e);
            // The IOException's message is kept, but its type and stack trace are not passed on.
            throw new OZCPException(e.getMessage());
        }

        // Keeping the module in responseDataModule lets the final write and a later
        // cleanupDataModule reach it.
        responseDataModule.setDataModule(dataModule);
        dbSessionIDs = dataModule.getDBSessionIDList();
    }

    /**
     * Reads a scheduled module stored under "category/item". The one-element array lets
     * readDataModule hand back the module's modification time. It returns true whenever no
     * exception occurs.
     */
    protected boolean trySDMResponse(String item) throws SdmException
    {

        try
        {
            ScheduledDataManager sdm = ScheduledDataManager.getInstance();
            long[] modifiedTime = new long[1];
            modifiedTime[0] = 0;
            IDataModule dataModule = sdm.readDataModule(item, modifiedTime);

            responseDataModule.setDataModule(dataModule);
            responseDataModule.setModifiedTime(modifiedTime[0]);
            responseDataModule.setLoaclCacheKey(getLoaclCacheKey());
            responseDataModule.setLoaclCacheLength(nLoaclCacheLength);

            // A client that reported a local copy (length not 0) whose timestamp differs from the
            // stored one is told length 0. For example, length 5000 with a matching time stays
            // 5000, and a different time becomes 0.
            if (nLoaclCacheLength != 0 && modifiedTime[0] != LoaclCacheModifiedTime)
                responseDataModule.setLoaclCacheLength(0);

            if (dataModule != null)
                dbSessionIDs = dataModule.getDBSessionIDList();

            cat.debug("Hit ScheduledDataModule");
            return true;

        }
        catch (ResourceManagerException sdme)
        {
            String errMsg = "can't get srmgnr.properties info.";
            cat.error(errMsg);
            // 15001003 : can't get srmgnr.properties info. Check srmgnr.properties.
            throw new SdmException(15001003, errMsg);
        }
    }

    /**
     * Asks the scheduled data manager for a module that matches category, item and parameters. It
     * returns true only when one is found, and the module is then installed as the response.
     */
    protected boolean trySDMResponse(String categoryName, String itemName, Parameter[] parameters) throws SdmException
    {
        boolean scheduledDataModule = false;
        try
        {
            ScheduledDataManager sdm = ScheduledDataManager.getInstance();

            IDataModule dataModule = sdm.getDataModule(categoryName, itemName, parameters);
            if (dataModule != null)
            {
                responseDataModule.setDataModule(dataModule);
                dbSessionIDs = dataModule.getDBSessionIDList();
                scheduledDataModule = true;
            }
            return scheduledDataModule;
        }
        catch (ResourceManagerException sdme)
        {
            String errMsg = "can't get srmgnr.properties info.";
            cat.error(errMsg);
            // 15001003 : can't get srmgnr.properties info. Check srmgnr.properties.
            throw new SdmException(15001003, errMsg);
        }
        catch (SdmException sdme)
        {
            cat.error(sdme.getMessage());
            throw sdme;
        }
        catch (Exception e)
        {
            cat.error(e.getMessage());
            // 15001000 : Unknown Error occured.
            throw new SdmException(15001000, "Unknown Error occured : " + e.getMessage());
        }

    }

    /**
     * The fields must be read in the exact order the client wrote them. The request type chooses
     * which fields follow, and some fields exist only from a minimum client protocol version
     * onward (getCPYourVersion). A negative parameter count aborts with IOException.
     */
    public void read(OZDataInputStream in) throws IOException, OZCPException {
        try {
            env.read(in);

            setType(in.readInt());

            switch (type) {
                case 380:
                    setItemName(in.readString());
                    setItemType(in.readInt());
                    setCategoryName(in.readString());
                    // forceRefresh makes fetchMessage bind anew even when a valid cache entry
                    // exists.
                    forceRefresh = in.readBoolean();

                    doCompress = in.readBoolean();

                    // Older clients send no cache time, and 0 is used for them.
                    if (env.getCPYourVersion() >= 20140527) {
                        String strCacheTime = in.readString();

                        if (StringUtil.isEmpty(strCacheTime)) {
                            cacheTime = 0;
                        } else {
                            try {
                                cacheTime = dateFormat.parse(strCacheTime + ".999").getTime();
                            } catch (ParseException e) {
                                cacheTime = 0;
                            }
                        }
                    } else {
                        cacheTime = 0;
                    }

                    int count = -1;

                    // For newer clients that request compression, the parameter block sits inside
                    // one gzip item. Otherwise it is inline. The field layout is the same in both
                    // cases.
                    if (env.getCPYourVersion() >= 20110224 && doCompress) {
                        OZDataInputStream zin = new OZDataInputStream(StreamUtils.readGzipItem(in));
                        count = zin.readInt();

                        if (count < 0) {
                            throw new IOException("Negative count of OZ parameter");
                        }

                        params = new Parameter[count];
                        for (int i = 0; i < count; i++) {
                            params[i] = new Parameter();
                            params[i].name = zin.readString();
                            String value = zin.readString();
                            // A value that begins with "[encryptedforserver]." in any letter case
                            // has that prefix removed. The rest is passed through
                            // ParamKeyCipher.encrypt, so "[EncryptedForServer].abc" becomes
                            // encrypt("abc").
                            if (value.toLowerCase().startsWith("[encryptedforserver].")) {
                                value = ParamKeyCipher.encrypt(value.substring("[encryptedforserver].".length()));
                            }
                            params[i].value = value;
                        }
                        // The security policy manager returns the parameter array that is kept
                        // from here on.
                        params = resourceManager.getSecurityPolicyManagerEx().convertParameters(cat, getHttpRequest(), params);
                    } else {
                        count = in.readInt();

                        if (count < 0) {
                            throw new IOException("Negative count of OZ parameter");
                        }


                        params = new Parameter[count];
                        for (int i = 0; i < count; i++) {
                            params[i] = new Parameter();
                            params[i].name = in.readString();
                            String value = in.readString();
                            if (value.toLowerCase().startsWith("[encryptedforserver].")) {
                                value = ParamKeyCipher.encrypt(value.substring("[encryptedforserver].".length()));
                            }
                            params[i].value = value;
                        }
                        params = resourceManager.getSecurityPolicyManagerEx().convertParameters(cat, getHttpRequest(), params);
                    }

                    // Three ints in this fixed order: client dm type, cached (server) dm type,
                    // fetch mode.
                    setDmType(in.readInt());				// data module type
                    setCachedDMType(in.readInt());			// cached data module type
                    setFetchMode(in.readInt());				// fetch mode
                    // A count followed by that many names. getCacheKey and binding both use this
                    // list.
                    invalidDataSet = new String[in.readInt()];
                    for (int i = 0; i < invalidDataSet.length; i++)
                        invalidDataSet[i] = in.readString();

                    maxRows = new MaxRowsOfSet[in.readInt()];

                    for (int i = 0; i < maxRows.length; i++) {
                        maxRows[i] = new MaxRowsOfSet();
                        maxRows[i].Read(in);
                    }

                    // serviceParameter accumulates a readable "label;value" summary joined by
                    // commas, including every parameter's name and value.
                    serviceParameter.append("item name;").append(itemName);
                    serviceParameter.append(",item type;").append(itemType);
                    serviceParameter.append(",category name;").append(categoryName);
                    serviceParameter.append(",force refresh;").append(forceRefresh);
                    serviceParameter.append(",Compress;").append(doCompress);
                    serviceParameter.append(",data module type;").append(dmType);
                    serviceParameter.append(",fetch mode;").append(fetchMode);
                    serviceParameter.append(",invalid DataSet;").append("String::" + invalidDataSet.length);
                    serviceParameter.append(",OZParam;");
                    for (int j = 0; j < count; j++) {
                        serviceParameter.append("[" + params[j].name + "=");
                        serviceParameter.append(params[j].value + "]");
                    }

                    break;

                // Clients below a minimum protocol version send no compress flag, and doCompress
                // then keeps its previous value.
                case 382:
                    setItemName(in.readString());
                    setItemType(in.readInt());
                    setCategoryName(in.readString());
                    if (env.getCPYourVersion() >= 20050126) {
                        doCompress = in.readBoolean();
                    }

                    serviceParameter.append("item name;").append(itemName);
                    serviceParameter.append(",item type;").append(itemType);
                    serviceParameter.append(",category name;").append(categoryName);
                    break;

                case 381:
                    setItemName(in.readString());
                    setItemType(in.readInt());
                    // This type carries a numeric category id in place of a name. fetchMessage
                    // converts it to a name before loading.
                    setCategoryId(in.readInt());

                    serviceParameter.append("item name;").append(itemName);
                    serviceParameter.append(",item type;").append(itemType);
                    serviceParameter.append(",category name;").append(categoryName);
                    break;

                // This request type carries no flags. Refresh is forced and compression turned
                // off.
                case 389:
                    setItemName(in.readString());
                    setCategoryName(in.readString());
                    forceRefresh = true;
                    doCompress = false;
                    serviceParameter.append("item name;").append(itemName);
                    serviceParameter.append(",category name;").append(categoryName);
                    break;

                // Same layout as type 380 up to the fetch mode, but without a cache time or an
                // invalid data set list. The data set name and number and the master parameter
                // lists follow it.
                case 383:

                    setItemName(in.readString());
                    setItemType(in.readInt());
                    setCategoryName(in.readString());
                    forceRefresh = in.readBoolean();

                    doCompress = in.readBoolean();

                    count = -1;

                    if (env.getCPYourVersion() >= 20110224 && doCompress) {
                        OZDataInputStream zin = new OZDataInputStream(StreamUtils.readGzipItem(in));
                        count = zin.readInt();

                        if (count < 0) {
                            throw new IOException("Negative count of OZ parameter");
                        }

                        params = new Parameter[count];
                        for (int i = 0; i < count; i++) {
                            params[i] = new Parameter();
                            params[i].name = zin.readString();
                            String value = zin.readString();
                            if (value.toLowerCase().startsWith("[encryptedforserver].")) {
                                value = ParamKeyCipher.encrypt(value.substring("[encryptedforserver].".length()));
                            }
                            params[i].value = value;
                        }
                        params = resourceManager.getSecurityPolicyManagerEx().convertParameters(cat, getHttpRequest(), params);
                    } else {
                        count = in.readInt();

                        if (count < 0) {
                            throw new IOException("Negative count of OZ parameter");
                        }

                        params = new Parameter[count];

                        for (int i = 0; i < count; i++) {
                            params[i] = new Parameter();
                            params[i].name = in.readString();
                            String value = in.readString();
                            if (value.toLowerCase().startsWith("[encryptedforserver].")) {
                                value = ParamKeyCipher.encrypt(value.substring("[encryptedforserver].".length()));
                            }
                            params[i].value = value;
                        }
                        params = resourceManager.getSecurityPolicyManagerEx().convertParameters(cat, getHttpRequest(), params);
                    }

                    setDmType(in.readInt());				// data module type
                    setCachedDMType(in.readInt());			// cached data module type
                    setFetchMode(in.readInt());				// fetch mode

                    setDataSetName(in.readString());
                    setDataSetNo(in.readInt());

                    // read master parameter list array
                    int mplsize = in.readInt();
                    // Each master parameter list decodes itself from the stream. getCacheKey later
                    // appends them to the key.
                    mpl = new MasterParamList[mplsize];
                    if (mplsize > 0) {
                        for (int i = 0; i < mplsize; i++) {
                            mpl[i] = new MasterParamList();
                            mpl[i].read(in);
                        }
                    }

                    maxRows = new MaxRowsOfSet[in.readInt()];

                    for (int i = 0; i < maxRows.length; i++) {
                        maxRows[i] = new MaxRowsOfSet();
                        maxRows[i].Read(in);
                    }

                    serviceParameter.append("item name;").append(itemName);
                    serviceParameter.append(",item type;").append(itemType);
                    serviceParameter.append(",category name;").append(categoryName);
                    serviceParameter.append(",force refresh;").append(forceRefresh);
                    serviceParameter.append(",Compress;").append(doCompress);
                    serviceParameter.append(",data module type;").append(dmType);
                    serviceParameter.append(",fetch mode;").append(fetchMode);

                    // This type does not read invalidDataSet, so the summary treats a null list as
                    // zero entries.
                    if (invalidDataSet == null)
                        serviceParameter.append(",invalid DataSet;").append("String::0");
                    else
                        serviceParameter.append(",invalid DataSet;").append("String::" + invalidDataSet.length);
                    serviceParameter.append(",OZParam;");

                    for (int j = 0; j < count; j++) {
                        serviceParameter.append("[" + params[j].name + "=");
                        serviceParameter.append(params[j].value + "]");
                    }

                    serviceParameter.append(",dataset name;").append(dataSetName);
                    serviceParameter.append(",dataset number;").append(dataSetNo);

                    serviceParameter.append(",master parameter;");
                    for (int j = 0; j < mplsize; j++) {
                        serviceParameter.append(mpl[j].toString());
                    }

                    break;

                // The client names its locally cached copy and sends that copy's length and
                // modification time. trySDMResponse(String) compares them with the stored
                // scheduled module.
                case 384:

                    setItemName(in.readString());
                    setItemType(in.readInt());
                    setCategoryName(in.readString());
                    doCompress = in.readBoolean();

                    setLoaclCacheKey(in.readString());
                    nLoaclCacheLength = in.readInt();
                    LoaclCacheModifiedTime = in.readLong();

                    serviceParameter.append("item name;").append(itemName);
                    serviceParameter.append(",item type;").append(itemType);
                    serviceParameter.append(",category name;").append(categoryName);

                    break;

                // Unknown types read nothing further. fetchMessage rejects them later with code
                // 10903000.
                default:
                    break;
            }
        } catch (IOException ioe) {
            // Network read failures are logged here and then rethrown unchanged to the caller.
            cat.error("Error occured during reading Message via network", ioe);
            throw ioe;
        }
    }

    /**
     * Turns a bound module into a cache entry. With caching off it only releases files (a mode 16
     * file module) or marks the response as not cacheable, and returns. Otherwise it records the
     * cache file, writes the header and data into dmContent, and calls
     * registerResponseToCacheAndSend. Serialization failures become bind exceptions.
     */
    private void storeDataModule(IDataModule dataModule)
            throws OZBindException {
        dataModule.CleanUpHiddenSet();

        try {
            if (!this.useCache) {
                if (this.fetchMode == 16 && dataModule instanceof IFileDataModule) {
                    ((IFileDataModule) dataModule).Close();
                    ((IFileDataModule) dataModule).CleanUp();
                } else {
                    responseDataModule.SetInvalidCaching(true);
                }
                return;
            }
        } catch (Exception e) {
            // Exceptions from the branch above are logged only. Execution then continues into the
            // caching path.
            cat.error("error: ", e);
        }

        this.rememberCacheFile(dataModule);
        // useCache can still be false here only when the block above threw before returning. The
        // file is then remembered but nothing is serialized.
        if (!this.useCache)
            return;

        try {
            ByteArrayOutputStream memOut = new ByteArrayOutputStream();
            OZDataOutputStream out = new OZDataOutputStream(memOut);

            // The header int is 1 for cachedDMType 32 and 3 otherwise. sendCachedData reads it
            // back as the server dm type for IDataModuleFactory.GetInstance.
            if (this.cachedDMType == 32)
                out.writeInt(1);
            else
                out.writeInt(3);

            out.writeInt(fetchMode);
            // Type 32 entries carry their data inline and write an empty file name. Other types
            // must be file modules; mode 17 writes the full file's name and other modes write the
            // runtime file's name.
            if (this.cachedDMType == 32) {
                String cacheFileName = "";
                out.writeUTF2(cacheFileName);
            } else {
                IFileDataModule fileDataModule = (IFileDataModule) dataModule;
                out.writeUTF2((17 == this.fetchMode) ?
                        fileDataModule.GetFileName() : fileDataModule.GetRTFileName());
            }

            dataModule.WriteCachedData(out, fetchMode);
            out.flush();

            this.dmContent = memOut.toByteArray();
            this.registerResponseToCacheAndSend();
        } catch (Exception e) {
            throw PolicyExceptionFactory.createBindException(e.getMessage());
        }
    }

    /**
     * Copies the request's environment, compression, dm type and fetch mode into the response and
     * drops any module it held.
     */
    private void prepareResponse() {
        this.translateEnv(responseDataModule.getEnvironment());
        responseDataModule.compressed = this.getCompress();
        responseDataModule.setDmType(this.getDmType());
        responseDataModule.setFetchMode(this.getFetchMode());
        responseDataModule.setDataModule(null);
    }

    /**
     * Binds a report module completely with the request's parameters, row limits and invalid data
     * sets, then caches it. Outside bare stand-alone mode a PooledConnectionManager wraps the
     * pool, and the finally block releases every connection it handed out, on success or failure.
     */
    private void fetchDataModule(OZDataModule ozDataModule, OZDataOutputStream out)
            throws OZBindException, OZRepositoryException {
        IDataModule dataModule = null;

        // Set before binding, so a later sendCachedData in the same request does nothing.
        this.responseStarted = true;

        ozDataModule.SetMaxRows(maxRows);
        DBConnectionManager dbConnMgr = null;
        if (OZServer.isBareStandAlone) {
            dbConnMgr = PoolManager.getInstance(null, null);
        } else {
            dbConnMgr = new PooledConnectionManager(
                    PoolManager.getInstance(null, null));
        }

        try {
            dataModule = ozDataModule.getBCDataModule(dbConnMgr,
                    getParameters(null), getInvalidDataSetList());
            dataModule.GetAddress().SetAddress("OZBINDEDDATAMODULE",
                    Address.DEFAULT_VERSION, "", 0);
            // FillUp loads all rows into the module before it is stored and written.
            dataModule.FillUp();

            cat.info("Making DataModule is successfully completed: [" + this.getItemName() + "]");

            responseDataModule.setDmType(this.getDmType());
            responseDataModule.setFetchMode(this.getFetchMode());
            responseDataModule.setDataModule(dataModule);

            dbSessionIDs = dataModule.getDBSessionIDList();
            this.storeDataModule(dataModule);
        } finally {
            if (dbConnMgr != null && OZServer.isBareStandAlone == false)
                ((PooledConnectionManager) dbConnMgr).releaseAll();
        }
    }

    /**
     * Writes the common header first, then passes a buffered (and optionally compressed) stream to
     * getBCDataModule, so rows reach the client while they are being fetched. The module is
     * afterwards closed and stored, and pooled connections are released in the finally block.
     */
    private void streamDataModule(OZDataModule ozDataModule, OZDataOutputStream out)
            throws OZBindException, OZRepositoryException {
        IDataModule dataModule = null;

        this.responseStarted = true;

        try {
            responseDataModule.WriteDMCommon(out);
        } catch (java.io.IOException e) {
            cat.error("Exception occured during fetching", e);
            throw PolicyExceptionFactory.createBindException(10101014, null, e.getMessage());
        }

        int concurrentFetchSize = ozDataModule.getConcurrentFetchSize();
        // A size of 0 falls back to the configured default, and sizes below 256 are raised to 256.
        // For example 100 becomes 256, while 4096 stays 4096.
        if (concurrentFetchSize == 0) {
            concurrentFetchSize = DataBindConfigManager.getConcurrentFetchSize();
        } else if (concurrentFetchSize < 256) {
            concurrentFetchSize = 256;
        }
        cat.debug("CONCURRENT_FETCH_SIZE :" + concurrentFetchSize);

        OZDataOutputStream concurrentOut = null;

        if (this.getCompress()) {
            try {
                concurrentOut = new OZDataOutputStream(new CompressedBlockOutputStream(out, concurrentFetchSize));
            } catch (IOException e) {
                cat.error("can not create ZIP Stream", e);
            }
        } else {
            concurrentOut = new OZDataOutputStream(new FixedBufferOutputStream(out, concurrentFetchSize));
        }
        ozDataModule.SetMaxRows(maxRows);

        try {
            // With caching off, the module is told not to keep its runtime cache.
            if (!this.useCache)
                ozDataModule.SetRTNotCaching(true);
        } catch (Exception e) {
            cat.error("error: ", e);
        }

        DBConnectionManager dbConnMgr = null;
        if (OZServer.isBareStandAlone) {
            dbConnMgr = PoolManager.getInstance(null, null);
        } else {
            dbConnMgr = new PooledConnectionManager(
                    PoolManager.getInstance(null, null));
        }

        try {
            dataModule = ozDataModule.getBCDataModule(dbConnMgr,
                    getParameters(null), getInvalidDataSetList(), concurrentOut);

            try {
                dbSessionIDs = dataModule.getDBSessionIDList();
                // Flushing pushes out the last partly filled block, which would otherwise stay in
                // the buffer.
                concurrentOut.flush();
            } catch (IOException e) {
                cat.error("Exception occured during fetching", e);
                throw PolicyExceptionFactory.createBindException(10101002, null, e.getMessage());
            }

            try {
                // Here a Close failure becomes a bind exception. The data set variant below only
                // logs it.
                dataModule.Close();
            } catch (IOException e) {
                cat.error("Exception occured during fetching", e);
                throw PolicyExceptionFactory.createBindException(e.getMessage());
            }

            cat.info("Making DataModule is successfully completed [" + this.getItemName() + "]");

            this.storeDataModule(dataModule);
        } finally {
            if (dbConnMgr != null && OZServer.isBareStandAlone == false)
                ((PooledConnectionManager) dbConnMgr).releaseAll();
        }
    }

    /**
     * Binds one named data set of an application item, using its number, master parameter lists
     * and the given parameters, then fills, installs and caches it. It uses the same connection
     * handling as the report variant.
     */
    private void fetchDataModule(OZDataModule ozDataModule, OZDataOutputStream out,
                                 Parameter[] params)
            throws OZBindException, OZRepositoryException {
        IDataModule dataModule = null;

        this.responseStarted = true;

        ozDataModule.SetMaxRows(maxRows);
        DBConnectionManager dbConnMgr = null;
        if (OZServer.isBareStandAlone) {
            dbConnMgr = PoolManager.getInstance(null, null);
        } else {
            dbConnMgr = new PooledConnectionManager(
                    PoolManager.getInstance(null, null));
        }

        try {
            dataModule = ozDataModule.getBCDataModule(dbConnMgr,
                    getDataSetName(), getDataSetNo(), getMasterParamList(), params);
            dataModule.GetAddress().SetAddress("OZBINDEDDATAMODULE",
                    Address.DEFAULT_VERSION, "", 0);
            dataModule.FillUp();

            cat.info("Making DataModule is successfully completed: [" + this.getDataSetName() + "]");

            responseDataModule.setDmType(this.getDmType());
            responseDataModule.setFetchMode(this.getFetchMode());
            responseDataModule.setDataModule(dataModule);

            dbSessionIDs = dataModule.getDBSessionIDList();

            this.storeDataModule(dataModule);
        } finally {
            if (dbConnMgr != null && OZServer.isBareStandAlone == false)
                ((PooledConnectionManager) dbConnMgr).releaseAll();
        }
    }

    /**
     * Streaming variant for a single data set. The buffer size comes from that data set, with the
     * same 0 → default and below-256 → 256 rule.
     */
    private void streamDataModule(OZDataModule ozDataModule, OZDataOutputStream out,
                                  Parameter[] params)
            throws OZBindException, OZRepositoryException {
        IDataModule dataModule = null;

        this.responseStarted = true;

        try {

            responseDataModule.WriteDMCommon(out);
        } catch (java.io.IOException e) {
            cat.error("Exception occured during fetching", e);
            throw PolicyExceptionFactory.createBindException(10101014, null, e.getMessage());
        }

        int concurrentFetchSize = ozDataModule.getDataSet(getDataSetName()).getConcurrentFetchSize();
        if (concurrentFetchSize == 0) {
            concurrentFetchSize = DataBindConfigManager.getConcurrentFetchSize();
        } else if (concurrentFetchSize < 256) {
            concurrentFetchSize = 256;
        }
        cat.debug("CONCURRENT_FETCH_SIZE :" + concurrentFetchSize);

        OZDataOutputStream concurrentOut = null;

        if (this.getCompress()) {
            try {
                concurrentOut = new OZDataOutputStream(new CompressedBlockOutputStream(out, concurrentFetchSize));
            } catch (IOException e) {
                cat.error("can not create ZIP Stream", e);
            }
        } else {
            concurrentOut = new OZDataOutputStream(new FixedBufferOutputStream(out, concurrentFetchSize));
        }

        ozDataModule.SetMaxRows(maxRows);
        try {
            if (!this.useCache)
                ozDataModule.SetRTNotCaching(true);
        } catch (Exception e) {
            cat.error("error: ", e);
        }

        DBConnectionManager dbConnMgr = null;
        if (OZServer.isBareStandAlone) {
            dbConnMgr = PoolManager.getInstance(null, null);
        } else {
            dbConnMgr = new PooledConnectionManager(
                    PoolManager.getInstance(null, null));
        }
        try {
            dataModule = ozDataModule.getBCDataModule(dbConnMgr,
                    getDataSetName(), getDataSetNo(), getMasterParamList(), params, concurrentOut);

            try {
                dbSessionIDs = dataModule.getDBSessionIDList();
                concurrentOut.flush();
            } catch (IOException e) {
                cat.error("Exception occured during fetching", e);
                throw PolicyExceptionFactory.createBindException(10101002, null, e.getMessage());
            }

            try {
                dataModule.Close();
            } catch (IOException e) {
                cat.error("Exception occured during fetching", e);
            }

            cat.info("Making DataModule is successfully completed: [" + this.getDataSetName() + "]");

            this.storeDataModule(dataModule);
        } finally {
            if (dbConnMgr != null && OZServer.isBareStandAlone == false)
                ((PooledConnectionManager) dbConnMgr).releaseAll();
        }
    }

    /**
     * Deletes the file recorded earlier for this key, then records the new one: the runtime file
     * for mode 16 and the full file otherwise. For mode 16 the full file is cleaned up as well,
     * and errors there are ignored. For modules that are not file modules, only the old file is
     * deleted.
     */
    private synchronized void rememberCacheFile(IDataModule dataModule) {
        this.deleteCachedFile(cacheKey);

        if (dataModule instanceof IFileDataModule) {
            String cachedFileName = (this.getFetchMode() == 16) ?
                    ((IFileDataModule) dataModule).GetRTFileName() :
                    ((IFileDataModule) dataModule).GetFileName();

            FrameworkRequestDataModule.cacheFileNames.put(cacheKey, cachedFileName);

            if (this.getFetchMode() == 16) {
                try {
                    ((IFileDataModule) dataModule).CleanUp(((IFileDataModule) dataModule).GetFileName());
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Removes the file recorded for the key, but leaves the map entry in place. Type 32 entries
     * keep their data inline, so nothing is done for them. A missing entry or missing file is
     * skipped, and a failed delete is only logged.
     */
    private synchronized void deleteCachedFile(String cacheKey) {
        try {
            if (this.getCachedDMType() == 32)
                return;

            String cacheFileName = (String) FrameworkRequestDataModule.cacheFileNames.get(cacheKey);
            if (cacheFileName == null)
                return;

            File file = new File(cacheFileName);
            if (file.exists()) {
                if (file.delete() == false) {
                    cat.debug("[warn]: Fail to delete " + cacheFileName);
                } else {
                    cat.debug(cacheFileName + " is deleted");
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Computes the key and settles the cache state. If hasValidCacheKey returns -1, caching is
     * off. If it returns 0, a binding state of 0 is inserted. For any other result, a forced
     * refresh inserts state 0. Otherwise, while the state stays 0, the method sleeps and polls
     * until it becomes 1 or -1.
     */
    private String acquireCacheKey() throws OZCPException {
        this.cacheKey = this.getCacheKey();

        int result = this.hasValidCacheKey(this.cacheKey);

        if (result == -1) {
            this.useCache = false;
        } else if (result == 0) {
            cat.debug("cache key:[" + this.cacheKey + "]");
            this.insertCacheBindingState(this.cacheKey, 0);
        } else {
            cat.debug("cache key:[" + this.cacheKey + "]");

            if (this.forceRefresh) {
                this.insertCacheBindingState(this.cacheKey, 0);
            } else {
                int bindingState;

                // wait until another request has finished binding the same data module
                if (this.getCacheBindingState(this.cacheKey) == 0) {
                    Sleeper sleeper = new Sleeper();

                    while ((bindingState = this.getCacheBindingState(this.cacheKey)) != 1 && bindingState != -1) {
                        sleeper.Sleep();
                    }
                }
            }
        }

        return this.cacheKey;
    }

    /**
     * Writes the error record inside the response stream, compressed if the request asked for it.
     * The record is a marker byte, an int, the exception class name, then the error code and
     * message. It then closes the stream and only logs write failures.
     */
    private void sendException(OZCPException e, OZDataOutputStream out) {
        OZDataOutputStream stream = out;

        if (this.getCompress()) {
            try {
                stream = new OZDataOutputStream(new CompressedBlockOutputStream(out));
            } catch (IOException ioe) {
                cat.error("can not create ZIP Stream");
            }
        }
        try {
            stream.writeByte(26);
            stream.writeInt(10001);
            stream.writeUTF2("oz.framework.cp.message.OZCPExceptionMessage");
            OZCPExceptionMessage exp = new OZCPExceptionMessage(e.getErrorCode(), e.getMessage());

            int errorCode = exp.getCode();
            String errorMessage = exp.getMessage();

            stream.writeInt(errorCode);
            stream.writeUTF2(errorMessage);
            stream.flush();
        } catch (Exception eio) {
            cat.error("Exception Occured in Message Fetching[3]");
        }
        try {
            stream.close();
        } catch (IOException ioe) {
            cat.error("Exception Occured in Message Fetching[3]");
        }
    }

    /**
     * Resolves both paths to canonical form, which removes "." and "..", then walks up the
     * target's parents. It returns true if one of them equals the base. For example, base "sdm"
     * with target "sdm/a/b" gives true, but "sdm/../x" resolves outside and gives false. A null
     * base is treated as "", which resolves to the working directory.
     */
    private static boolean isInsideFolder(String base, File target) throws IOException {
        File baseDir = new File(base == null ? "" : base).getCanonicalFile();
        for (File f = target.getCanonicalFile(); f != null; f = f.getParentFile()) {
            if (f.equals(baseDir))
                return true;
        }
        return false;
    }

    // reads the common file header (signature, version) of the given format
    private InputStream fetchFileHeader(InputStream io, String format) throws OZCPException {
        try {
            OZCommonFileHeader cfh = new OZCommonFileHeader(format);

            // Callers read the stream returned by FetchHeader, not the one they passed in.
            return cfh.FetchHeader(io);
        } catch (Exception e) {
            // Every failure, including unchecked ones, is wrapped with the format name in its
            // message.
            throw new OZCPException("Error occured during file header fatching "
                    + format + " :: " + e.getMessage());
        }
    }

    /**
     * Dispatches on the request type after preparing the cache key and the response. Most branches
     * end with responseDataModule.write(out). Streamed results and mode 16 cache hits return early
     * because their data is already in the stream. Caught failures are recorded with
     * setServiceFail and either written into the stream or thrown. The finally block always
     * removes the binding state and closes the repository stream.
     */
    public void fetchMessage(OZDataOutputStream out, HttpServlet http_servlet,
                             HttpServletRequest http_request) throws OZCPException {
        InputStream in = null;
        // Stays null until acquireCacheKey returns, so the finally block deletes a binding state
        // only if the key was acquired.
        String cacheKey = null;

        responseDataModule.setServiceType(this.getServiceType());

        try {
            cat.debug("Reading Message is successfully completed");

            this.useCache = true;
            this.outputStream = out;
            this.responseStarted = false;

            cat.info("fetch DataModule start: [" + this.getItemName() + ", " + this.getDataSetName() + "]");

            // check cached data module and set up caching state (waiting)
            cacheKey = this.acquireCacheKey();

            OZRepositoryAdapterManager repositoryManager = OZRepositoryAdapterFactory.getInstance();
            // Marks this session's state in the repository before any data is produced.
            repositoryManager.getOZRepository().updateSesssionState(sID, 2);

            this.prepareResponse();

            OZSemaphore semaphore = null;
            // One semaphore per cache key. It is obtained, locked and unlocked only when caching
            // is on.
            if (true == this.useCache) {
                semaphore = OZSemaphore.getInstance(cacheKey);
            }

            responseDataModule.setType(this.getType());

            switch (this.getType()) {

                case 384: {

                    cat.debug("Function Type [ GET_USDM ]");
                    if (ScheduledDataManager.getInstance().useScheduledData == false) {
                        throw new SdmException(15001003,
                                "can't be supported because of the property of the srmngr.properties");
                    }

                    // The path is built from client-supplied names. It must exist and resolve
                    // inside sdmPath, otherwise code 15001004 is raised. For example,
                    // "reports/../../other" resolves outside and is rejected.
                    String categoryItem = this.getCategoryName() + '/' + this.getItemName();
                    String strScheduleModule = FilePathUtil.normalizePath(ScheduledDataManager.getInstance().sdmPath + '/' + categoryItem);
                    File userSchedule = new File(strScheduleModule);

                    if (userSchedule.exists() == false
                            || !isInsideFolder(ScheduledDataManager.getInstance().sdmPath, userSchedule)) {
                        String errMsg = "SDM File not exist ::'" + strScheduleModule + "'";
                        throw new SdmException(15001004, errMsg);
                    }
                    // The result is not needed: this overload returns true unless it throws.
                    this.trySDMResponse(categoryItem);

                    break;
                }

                // Same handling as type 384, except that the error message shows only
                // "category/item" and not the full path.
                case 382: {

                    cat.debug("Function Type [ GET_USDM ]");
                    if (ScheduledDataManager.getInstance().useScheduledData == false) {

                        // 15001003 : can't get srmgnr.properties info. Check srmgnr.properties.
                        throw new SdmException(15001003,
                                "can't be supported because of the property of the srmngr.properties");
                    }

                    String categoryItem = this.getCategoryName() + '/' + this.getItemName();
                    String strScheduleModule = FilePathUtil.normalizePath(ScheduledDataManager.getInstance().sdmPath + '/' + categoryItem);
                    File userSchedule = new File(strScheduleModule);

                    if (userSchedule.exists() == false
                            || !isInsideFolder(ScheduledDataManager.getInstance().sdmPath, userSchedule)) {
                        String errMsg = "SDM File not exist ::'" + categoryItem + "'";
                        throw new SdmException(15001004, errMsg);
                    }
                    this.trySDMResponse(categoryItem);

                    break;
                }

                case 383: {
                    cat.debug("Function Type [ GET_APPLICATION_DM ]");
					// Application data modules require the application license flag.
					if( !ResourceManager.m_isAPPLICATION )
						throw new OZCPException(13001004, "Not allowed license type");

                    if (this.useCache == true) {
                        cat.debug("Waiting to lock semaphore");
                        // The lock covers lookup, binding and storing. A second request with the
                        // same key waits here and then performs its lookup after the first has
                        // stored its result.
                        semaphore.lock();
                        cat.debug("Locked semaphore");
                    }

                    OZDataModule ozDataModule = null;
                    boolean cacheHit = false;

                    try {
                        // cacheResult is refreshed only when caching is on, so it may be null or
                        // left over otherwise.
                        if (this.useCache == true)
                            cacheResult = CacheManager.getInstance().lookup(this);

                        // Short-circuiting means cacheResult.valid is read only when caching is on
                        // and no refresh was forced.
                        cacheHit = this.useCache && !this.forceRefresh && cacheResult.valid;

                        if (!cacheHit) {
                            if (this.forceRefresh == true) {
                                cat.debug("Client wants fresh data module");
                            }

                            // The null check covers requests with caching off, where no lookup
                            // ran.
                            if (cacheResult != null && !cacheResult.valid) {
                                cat.debug("Cached data module is invalid or absent");
                            }

                            this.cleanupDataModule();
                            DataModuleLoader loader = DataModuleLoaderFactory.getLoader(sID);

                            in = repositoryManager.getItem(sID,
                                    getCategoryName() + "/" + getItemName());

                            ozDataModule = loader.getDataModule(in, false);

                            if (http_request != null) {
                                ozDataModule.setUseSession(true);
                                ozDataModule.setSession(http_request.getSession(false));
                            }

                            ozDataModule.setClientIP(this.getClientIP());
                            ozDataModule.setUserID(getEnvironment().getUser());
                            ozDataModule.setFetchType(getFetchMode());
                            ozDataModule.setFetchUnit(getType());
                            ozDataModule.setServerDMType(getCachedDMType());
                            ozDataModule.setClientDMType(getDmType());
                            ozDataModule.setCompress(getCompress());
                            ozDataModule.setUseCache(this.useCache);
                            ozDataModule.setServiceType(this.getServiceType());
                            ozDataModule.setCacheType(this.getCachedDMType());

                            ((OZDataModuleImpl) ozDataModule).http_servlet = http_servlet;
                            ((OZDataModuleImpl) ozDataModule).http_request = http_request;
                            // Parameters are passed explicitly to the data set variants of fetch
                            // and stream.
                            Parameter[] _params = this.getParameters(null);

                            ozDataModule.setODIFilename(FilePathUtil.normalizePath(getCategoryName() + "/" + getItemName()));

                            // Mode 17 fills the module for the final write. Other modes stream it
                            // now, so the service is marked OK immediately.
                            if (this.fetchMode == 17)
                                this.fetchDataModule(ozDataModule, out, _params);
                            else {
                                this.streamDataModule(ozDataModule, out, _params);
                                this.setServiceOK();
                            }
                        }
                    } finally {
                        // Unlocking in finally keeps a failed bind from blocking other requests on
                        // the same key. setDBConns receives null on a cache hit.
                        if (this.useCache) {
                            semaphore.unlock();
                            cat.debug("Unlocked semaphore");
                        }

                        this.setDBConns(ozDataModule);
                    }

                    // On a miss, streamed data is already complete, so the method returns without
                    // write(out). A filled mode 17 module breaks out to the final write.
                    if (!cacheHit) {
                        // a streamed data module has already been written to the client
                        if (this.fetchMode != 17)
                            return;
                        break;
                    }

                    // On a hit the cached entry is replayed. Mode 16 has already sent its rows and
                    // returns. Other modes continue to the final write.
                    this.sendCachedData(cacheResult.payload);
                    cat.debug("Success to try cached response");

                    if (this.getFetchMode() == 16) {
                        this.setServiceOK();
                        return;
                    }
                    break;
                }

                case 380: {

                    cat.debug("Function Type [ GET_DATAMODULE ]");
						// If both licenses are present, any viewer is allowed. Otherwise a viewer
						// type with bit 0x10 or 0x100000 needs the application license, and one
						// with bit 0x1 or 0x10000 needs the report license; the first test wins.
						// For example, viewer type 0x11 is checked against the application license
						// only. Any other viewer needs either license.
						if( ResourceManager.m_isAPPLICATION && ResourceManager.m_isREPORT )
						{
							/* Allowed */
						}
						else if( (env.getViewerType() & 0x10) == 0x10 || (env.getViewerType() & 0x100000) == 0x100000 )
						{
							if ( !ResourceManager.m_isAPPLICATION )
								throw new OZCPException(13001004, "Not allowed license type");
						}
						else if( (env.getViewerType() & 0x1) == 0x1 || (env.getViewerType() & 0x10000) == 0x10000 )
						{
							if( !ResourceManager.m_isREPORT )
								throw new OZCPException(13001004, "Not allowed license type");
						}
						else if ( !ResourceManager.m_isREPORT && !ResourceManager.m_isAPPLICATION ) {
							throw new OZCPException(13001004, "Not allowed license type");
						}

                    // The HTTP request is handed to the response only when the servlet parameter
                    // "ozds.enable" is set to a non-empty value.
                    if (null != http_request &&
                            StringUtil.isEmpty(OZServlet.getServletParameter(http_request, "ozds.enable")) == false) {
                        responseDataModule.setHttpRequest(http_request);
                    }

					boolean tmp_useScheduledData = ScheduledDataManager.getInstance().useScheduledData;

                    boolean scheduledDataModule = false;
                    // Scheduled data is consulted only when it is enabled and the fetch mode is
                    // 17.
                    if (tmp_useScheduledData && this.fetchMode == 17) {
                        scheduledDataModule = this.trySDMResponse(this.getCategoryName(), this.getItemName(), this.getParameters(null));
                    }

                    // A scheduled hit skips locking, the cache and binding, and goes straight to
                    // the final write.
                    if (tmp_useScheduledData && scheduledDataModule) {
                        cat.debug("Success to try ScheduledDateModule response");
                    }
                    else {
                        if (this.useCache == true) {
                            cat.debug("Waiting to lock semaphore");
                            semaphore.lock();
                            cat.debug("Locked semaphore");
                        }

                        OZDataModule ozDataModule = null;
                        boolean cacheHit = false;

                        try {
                            if (this.useCache == true)
                                cacheResult = CacheManager.getInstance().lookup(this);

                            cacheHit = this.useCache && !this.forceRefresh && cacheResult.valid;

                            if (!cacheHit) {
                                if (this.forceRefresh == true) {
                                    cat.debug("Client wants fresh data module");
                                }

                                if (cacheResult != null && !cacheResult.valid) {
                                    cat.debug("Cached data module is invalid or absent");
                                }

                                this.cleanupDataModule();
                                DataModuleLoader loader = DataModuleLoaderFactory.getLoader(sID);
                                in = repositoryManager.getItem(sID,
                                        getCategoryName() + "/" + getItemName(), cacheTime);

                                // cacheTime was passed to getItem above with the item path, which
                                // lets the repository take the client's cache time into account.
                                ozDataModule = loader.getDataModule(in, false);

                                if (http_request != null) {
                                    ozDataModule.setUseSession(true);
                                    ozDataModule.setSession(http_request.getSession(false));
                                }

                                ozDataModule.setClientIP(this.getClientIP());
                                ozDataModule.setUserID(getEnvironment().getUser());
                                ozDataModule.setFetchType(getFetchMode());
                                ozDataModule.setFetchUnit(getType());
                                ozDataModule.setServerDMType(getCachedDMType());
                                ozDataModule.setClientDMType(getDmType());
                                ozDataModule.setCompress(getCompress());
                                ozDataModule.setUseCache(this.useCache);
                                ozDataModule.setServiceType(this.getServiceType());
                                ozDataModule.setCacheType(this.getCachedDMType());

                                ((OZDataModuleImpl) ozDataModule).http_servlet = http_servlet;
                                ((OZDataModuleImpl) ozDataModule).http_request = http_request;

                                ozDataModule.setODIFilename(FilePathUtil.normalizePath(getCategoryName() + "/" + getItemName()));

                                if (this.fetchMode == 17)
                                    this.fetchDataModule(ozDataModule, out);
                                else {
                                    this.streamDataModule(ozDataModule, out);
                                    this.setServiceOK();
                                }
                            }
                        } finally {
                            if (this.useCache) {
                                semaphore.unlock();
                                cat.debug("Unlocked semaphore");
                            }

                            this.setDBConns(ozDataModule);
                        }

                        if (!cacheHit) {
                            // a streamed data module has already been written to the client
                            if (this.fetchMode != 17)
                                return;
                            break;
                        }

                        this.sendCachedData(cacheResult.payload);
                        cat.debug("Success to try cached response");
                    }

                    // Reached after a scheduled hit or a cache hit. For mode 16 the cached rows
                    // are already streamed, so the method returns.
                    if (this.getFetchMode() == 16) {
                        this.setServiceOK();
                        return;
                    }
                    break;
                }

                case 800: {
                    cat.debug("Function Type [ GET_DM_VERSION ]");

                    // Only the streaming version constant is reported. No item is loaded.
                    responseDataModule.setDMVersion(VersionInfo.STREAMING);
                    break;
                }

                case 381: {
                    cat.debug("Function Type [ GET_DEFAULT_PARAMETER ]");

                    Vector parameters = new Vector();
                    Parameter[] tparam = null;
                    UserParameterLoader userParamLoader = UserParameterLoaderFactory.getLoader();

                    // the client sends the category id, convert it to the category name
                    setCategoryName(OZCompatiblizer.getCategoryID(getCategoryId()));

                    // Item type 20001 collects the report's own parameters and then those of every
                    // ODI it lists. Item type 10000 collects one ODI's parameters. Any other type
                    // yields an empty array. A fresh repository stream is requested for each
                    // loader.
                    if (getItemType() == 20001) {
                        //### load ozp
                        tparam = userParamLoader.load(this.fetchFileHeader(repositoryManager.getItem(sID,
                                getCategoryName() + "/" + getItemName()), "OZR"));
                        for (int i = 0; i < tparam.length; i++)
                            parameters.add(tparam[i]);

                        //### load ozd
                        OdiListLoader odiListLoader = new OdiListLoader(getCategoryName(), getItemName());
                        OdiDataset[] list = odiListLoader.load(this.fetchFileHeader(repositoryManager.getItem(sID,
                                getCategoryName() + "/" + getItemName()), "OZR")).getItems();

                        for (int i = 0; i < list.length; i++) {
                            //### load ozd.parameter
                            tparam = null;
                            tparam = userParamLoader.load(this.fetchFileHeader(repositoryManager.getItem(sID,
                                    list[i].getCategory() + "/" + list[i].odiName), "ODI"));
                            for (int j = 0; j < tparam.length; j++)
                                parameters.add(tparam[j]);
                        }
                    } else if (getItemType() == 10000) {
                        if (getItemType() == 10000) {
                            //### load ozd
                            tparam = userParamLoader.load(this.fetchFileHeader(repositoryManager.getItem(sID,
                                    getCategoryName() + "/" + getItemName()), "ODI"));
                            for (int i = 0; i < tparam.length; i++)
                                parameters.add(tparam[i]);
                        }
                    }

                    // Parameters keep their collection order, report first and then each ODI in
                    // list order. Duplicates are kept.
                    Parameter[] tempParam = new Parameter[parameters.size()];
                    parameters.copyInto((Parameter[]) tempParam);
                    responseDataModule.setParameters(tempParam);

                    break;
                }

                // Describes every data source of a report. URL sources are labelled FXData,
                // data-service sources DataService, and the rest are loaded from
                // "category/name.odi" so that each of their data sets can be described.
                case 389: {
                    OdiDataset[] list = null;
                    OdiListLoader odiListLoader = new OdiListLoader(getCategoryName(), getItemName());

                    InputStream tis = this.fetchFileHeader(repositoryManager.getItem(sID,
                            getCategoryName() + "/" + getItemName()), "OZR");
                    list = odiListLoader.loadReport(tis, true, true).getItems();

                    Vector v = new Vector();

                    for (int i = 0; i < list.length; i++) {
                        if (list[i].hasUrl == true)
                            this.addFieldAttributes(list[i], v, "FXData");
                        else if (list[i].isDataService == true)
                            this.addFieldAttributes(list[i], v, "DataService");
                        else {
                            OZDataModule ozDaModule = DataModuleLoaderFactory.getLoader(sID).
                                    getDataModule(repositoryManager.getItem(sID,
                                            list[i].getCategory() +
                                                    "/" + list[i].name + ".odi"), false);

                            this.addDataSetAttributes(list[i], ozDaModule, v);

                            ozDaModule = null;
                        }

                        // Entries are dropped once described, so the loaded modules can be
                        // released while the loop continues.
                        list[i] = null;
                    }

                    // The Vector is copied into a typed array for the response.
                    DataInfo dInfos[] = new DataInfo[v.size()];

                    for (int j = 0; j < v.size(); j++) {
                        dInfos[j] = (DataInfo) v.elementAt(j);
                    }

                    responseDataModule.setDataInfo(dInfos);
                    break;
                }

                default: {
                    throw new OZCPException(10903000, "Requested service is not supported in this version");
                }
            }

            // after checking status, write the result.
            responseDataModule.write(out);
            // Marks success only after the response has been fully written.
            this.setServiceOK();
            cat.debug("FrameworkRequestDataModule fetching process is completed");

        } catch (CacheException bE) {
            // Each catch block follows the same rule. Once rows have begun streaming in mode 16,
            // the client is already reading data, so the error is written into that stream.
            // Otherwise it is thrown as an OZCPException. The failure is also recorded with its
            // stack trace.
            cat.error("Cache related error", bE);
            OZCPException tempE = new OZCPException(bE.errorCode, bE.getMessage());
            setServiceFail(bE.errorCode, bE.getMessage(),StringUtil.stackTraceToString(bE));
            if (this.responseStarted == true &&
                    this.fetchMode == 16) {
                this.sendException(tempE, out);
            } else {
                throw tempE;
            }
        } catch (OZBindException bE) {
            cat.error("Bind Error occured during fetching", bE);
            OZCPException tempE = PolicyExceptionFactory.createCPException(bE.getErrorCode(), bE.getMessage(), bE);
            setServiceFail(bE.getErrorCode(), bE.getMessage(),StringUtil.stackTraceToString(bE));
            if (this.responseStarted == true &&
                    this.fetchMode == 16) {
                this.sendException(tempE, out);
            } else {
                throw tempE;
            }
        } catch (IOException bE) {
            cat.error("Exception occured during fetching", bE);
            // Plain I/O failures receive the fixed code 10901000, because IOException carries no
            // code of its own.
            OZCPException tempE = new OZCPException(10901000, bE.getMessage());
            setServiceFail(tempE.getErrorCode(), bE.getMessage(),StringUtil.stackTraceToString(bE));
            if (this.responseStarted == true &&
                    this.fetchMode == 16) {
                this.sendException(tempE, out);
            } else {
                throw tempE;
            }
        } catch (OZRepositoryException bE) {
            cat.error("Exception occured during fetching", bE);
            OZCPException tempE = new OZCPException(bE.getErrorCode(),
                    bE.getMessage());

            setServiceFail(bE.getErrorCode(), bE.getMessage(),StringUtil.stackTraceToString(bE));
            if (this.responseStarted == true &&
                    this.fetchMode == 16) {
                this.sendException(tempE, out);
            } else {
                throw tempE;
            }

        } catch (SdmException e) {
            cat.error("Exception occured during fetching", e);
            // Scheduled data errors keep the code they were raised with.
            OZCPException tempE = new OZCPException(e.code,
                    e.getMessage());

            setServiceFail(e.code, e.getMessage(), StringUtil.stackTraceToString(e));

            if (this.responseStarted == true &&
                    this.fetchMode == 16) {
                this.sendException(tempE, out);
            } else {
                throw tempE;
            }

        } finally {
            // This runs on every exit after the key was acquired, whether or not caching was used.
            // Only the last repository stream assigned to in is closed here.
            if (cacheKey != null)
                this.deleteCacheBindingState(cacheKey);

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Builds one DataInfo per form set entry of a URL or data-service source. Each entry is an
     * Object[] holding a name and its attribute list. A name found in the unused names (ignoring
     * case) is disabled. It is exportable unless its attribute reads "false" in any case. maxRow
     * is parsed, so "100" gives 100, while a missing or unparsable value such as "abc" gives 0.
     * Finally the source's formSets list is cleared.
     */
    private void addFieldAttributes(OdiDataset odiDataset, Vector v, String type)
    {
		boolean isExportableFor = true;
		boolean enabled = true;
		int maxRow = 0;
		String fieldNames = null;

		Vector vo = odiDataset.formSets;
		for (int j = 0; j < vo.size(); j++)
		{
			fieldNames = (String)((Object[])vo.get(j))[0];

			isExportableFor = true;
			maxRow = 0;

			if (odiDataset.getMaxRow(fieldNames) != null) {

				try {
					maxRow = Integer.parseInt(odiDataset.getMaxRow(fieldNames));
				} catch (Exception e) {
					maxRow = 0;
				}
			}

			if (odiDataset.isExportable(fieldNames) != null &&
			    odiDataset.isExportable(fieldNames).equalsIgnoreCase("false"))
				isExportableFor = false;

            enabled = true;

            String[] tmpRja = odiDataset.getUnusedNames();
            for (int klll = 0; klll < tmpRja.length; klll++) {
                if (tmpRja[klll].equalsIgnoreCase((String) fieldNames)) {
                    enabled = false;
                    break;
                }
            }

			v.add(new DataInfo(fieldNames, type, enabled,
				isExportableFor, (OZAttributeList)((Object[])vo.get(j))[1], maxRow));

		}

		vo.clear();
    }

    /**
     * Builds one DataInfo per data set of a loaded ODI, skipping the one named "OZParam". Its
     * attributes are added in order: data fields with their type, calculated fields, then the
     * attributes of every form set entry with the same name, ignoring case. enabled, exportable
     * and maxRow follow the same rules as addFieldAttributes. Each data set is closed, and the
     * module's data set list is cleared at the end.
     */
    private void addDataSetAttributes(OdiDataset odiDataset, OZDataModule ozDaModule, Vector v)
	{
		Vector vt = ozDaModule.getDataSets();
		boolean enabled = true;
		boolean isExportableFor = true;
		OZAttributeList formSet = null;
		OZDataSet ozDataSet = null;
		int maxRow = 0;

		String[] tmpRja = odiDataset.getUnusedNames();
		Vector vo = odiDataset.formSets;

		for (int k = 0; k < vt.size(); k++)
		{
			ozDataSet = (OZDataSet)vt.get(k);

			if (ozDataSet.getName().equalsIgnoreCase("OZParam") == true)
				continue;

			enabled = true;
			maxRow = 0;

			for (int kll = 0; kll < tmpRja.length; kll++)
			{
				if (tmpRja[kll].equalsIgnoreCase(ozDataSet.getName()) == true)
				{
					enabled = false;
					break;
				}
			}

			if (odiDataset.isExportable(ozDataSet.getName()) != null &&
				odiDataset.isExportable(ozDataSet.getName()).equalsIgnoreCase("false") == true)
			{
				isExportableFor = false;
			}
			else
			{
				isExportableFor = true;
			}

			if (odiDataset.getMaxRow(ozDataSet.getName()) != null) {
				try {
					maxRow = Integer.parseInt(odiDataset.getMaxRow(ozDataSet.getName()));
				} catch (Exception e) {
					maxRow = 0;
				}
			}

			// A fresh attribute list per data set keeps the fields of one data set out of the
			// next.
			formSet = new OZAttributeList();

			// 1. dataFields
			OZField[] ozFields = ozDataSet.getDataFields();

			if (null != ozFields && ozFields.length > 0)
			{
				for (int i = 0; i < ozFields.length; i++)
					formSet.put(ozFields[i].getFieldName(),
					    String.valueOf(ozFields[i].getFieldType()));
			}

			// 2. calcFields
			ozFields = ozDataSet.getCalcFields();

			if (null != ozFields && ozFields.length > 0)
			{
				for (int i = 0; i < ozFields.length; i++)
					formSet.put(ozFields[i].getFieldName(),
					    String.valueOf(ozFields[i].getFieldType()));
			}

			// 3. formSet
			for (int fieldCount = 0; fieldCount < vo.size(); fieldCount++)
			{
				if (((String)((Object[])vo.get(fieldCount))[0]).equalsIgnoreCase(ozDataSet.getName()))
				{
					OZAttributeList al = (OZAttributeList)((Object[])vo.get(fieldCount))[1];

					for (int cj = 0; cj < al.getLength(); cj++)
						formSet.put(al.getKey(cj), al.getValue(cj));

					al = null;
				}
			}

			v.add(new DataInfo(
				ozDataSet.getName(), "ODI", enabled, isExportableFor, formSet, maxRow));
			// The data set is closed right after it is described, because only its DataInfo is
			// kept.
			ozDataSet.close();
			ozFields = null;
			formSet = null;
		}

		vt.clear();
    }
}
