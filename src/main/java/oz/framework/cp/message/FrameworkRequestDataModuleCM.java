/*
 * Builds data-module requests on the sending side. Callers fill the item, the category, the
 * parameters and the fetch options through the setters, and write serializes them for type 380,
 * 381, 382, 383 or 389. read always throws, so this class is only ever written. Each write sends
 * the class name, the environment and the type, then a body for that type. Parts of that body
 * depend on the peer protocol version from env.getCPYourVersion(). Int options that were never set
 * go out as -1, and maxRows goes out as an empty list.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import oz.dm.MasterParamList;
import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestDataModuleCM extends OZCPRequestAbstract implements OZFrameworkConst {
    protected static final OZLog        cat       = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestDataModule" );

    public FrameworkRequestDataModuleCM() {
        setClassName("oz.framework.cp.message.FrameworkRequestDataModule");
    }

    protected String itemName;
    protected int    itemType = -1;
    protected int    categoryId = -1;
    protected Parameter[] params;
    protected boolean forceRefresh;
    protected boolean doCompress;

    protected String  strLoaclCacheKey;
    public String getLoaclCacheKey() {
        return strLoaclCacheKey;
    }

    public void setLoaclCacheKey(String key) {
        strLoaclCacheKey = key;
    }

    protected String categoryName ;
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String category) {
        categoryName = category;
    }

    protected int dmType = -1 ;
    public int getDmType() {
        return dmType;
    }
    public void setDmType(int dmType) {
        this.dmType = dmType;
    }

    protected int fetchMode = -1 ;
    /**
     * Sent only by type 380, where null is written as a count of 0.
     */
    protected String[] invalidDataSet ;
    public int getFetchMode() {
        return fetchMode;
    }
    public void setFetchMode(int fetchMode) {
        this.fetchMode = fetchMode;
    }
    public String[] getInvalidDataSetList(){
    	return invalidDataSet;
    }
    public void setInvalidDataSetList(String[] invalidDataSet){
    	this.invalidDataSet = invalidDataSet;
    }
    /**
     * Starts empty, so types 380 and 383 write a count of 0 when setMaxRows is never called. write
     * reads the array's length, so setMaxRows must not be given null.
     */
    protected MaxRowsOfSet[] maxRows    = new MaxRowsOfSet[0];
    public MaxRowsOfSet[] getMaxRows() {
    	return maxRows;
    }

    public void setMaxRows(MaxRowsOfSet[] mr) {
    	maxRows = mr;
    }
	protected int cachedDMType;
	public void setCachedDMType(int cachedDMType) {
		this.cachedDMType = cachedDMType;
	}
	public int getCachedDMType() {
		return cachedDMType;
	}

    /**
     * These three are sent only by type 383. A null mpl goes out as a count of 0.
     */
    protected String dataSetName = null;
    protected int dataSetNo = -1;
    protected MasterParamList[] mpl = null;

    public String getDataSetName() {
    	return dataSetName;
    }
    public void setDataSetName(String dataSetName) {
    	this.dataSetName = dataSetName;
    }
    public int getDataSetNo() {
    	return dataSetNo;
    }
    public void setDataSetNo(int no) {
    	dataSetNo = no;
    }
    public MasterParamList[] getMasterParamList() {
    	return mpl;
    }
    public void setMasterParamList(MasterParamList[] mpl) {
    	this.mpl = mpl;
    }

    public void setForceRefresh(boolean f) {
        forceRefresh = f;
    }

    public boolean getForceRefresh() {
        return forceRefresh;
    }

    public Parameter[] getParameters(InputStream is) {
        return params;
    }

    /**
     * Every entry is checked before anything is stored, so a rejected array leaves the previous
     * params untouched. For example, a null value at index 2 throws "2th. parameter value is
     * null". The array is kept by reference, so later changes to it show up in write.
     */
    public void setParameters(Parameter[] parameters) {
        int paramCount = parameters.length;
        for (int i = 0; i < paramCount; i++) {
            if (parameters[i].name == null) throw new IllegalArgumentException(i + "th. parameter name is null");
            if (parameters[i].value == null) throw new IllegalArgumentException(i + "th. parameter value is null");
        }

        this.params = parameters;
    }

    public void setCompress(boolean f) {
        doCompress = f;
    }

    public boolean getCompress() {
        return doCompress;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int id) {
        categoryId = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Reading is not supported here, and any call fails with IOException.
     */
    public void read(OZDataInputStream zis) throws IOException, OZCPException {
        throw new IOException("fatal interal error: FrameworkRequestDataModuleCM.read(...);");
    }

    public void write(OZDataOutputStream zos) throws IOException {
        try {
            zos.writeString(getClassName());
            env.write(zos);
            zos.writeInt(getType());

            int i, pLength = 0;
            // Types 380 and 383 read params.length, so setParameters must be called before either
            // is written.
            switch (type) {
                case 380:
                    zos.writeString(getItemName());
                    zos.writeInt(getItemType());
                    zos.writeString(getCategoryName());
                    zos.writeBoolean(forceRefresh);
                    zos.writeBoolean(doCompress);

                    // Peers at or above this protocol version expect one more string at this
                    // point, and it is always sent empty.
                    if (env.getCPYourVersion() >= 20140527) {
                        zos.writeString("");
                    }

                    // In the compressed form, the count and the name/value pairs are first
                    // serialized into a memory buffer and then sent as one zipped item through
                    // StreamUtils.writeZipItem. Older peers, or requests with doCompress false,
                    // get the same count-then-pairs layout inline.
                    if (env.getCPYourVersion() >= 20110224 && doCompress) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        OZDataOutputStream zos2 = new OZDataOutputStream(baos);
	                    pLength = params.length;
	                    zos2.writeInt(pLength);
	                    for (i = 0; i < pLength; i++) {
                            zos2.writeString(params[i].name);
                            zos2.writeString(params[i].value);
	                    }
                        // Flushes zos2 so that all of its bytes are in baos before toByteArray
                        // copies them.
                        zos2.flush();

	                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	                    StreamUtils.writeZipItem(zos, bais);
	                    bais.close();
                    } else {
	                    pLength = params.length;
	                    zos.writeInt(pLength);
	                    for (i = 0; i < pLength; i++) {
                            zos.writeString(params[i].name);
                            zos.writeString(params[i].value);
	                    }
                    }

                    // After the parameters the order is fixed: dmType, cachedDMType, fetchMode,
                    // then the invalid data set names with their count, then the max rows.
                    zos.writeInt(getDmType());
                    zos.writeInt(getCachedDMType());
                    zos.writeInt(getFetchMode());
                    if ( invalidDataSet != null ) {
                        zos.writeInt(invalidDataSet.length);
                        for(i=0; i < invalidDataSet.length; i++){
                            zos.writeString(invalidDataSet[i]);
                        }
                    } else {
                        zos.writeInt(0); //dummy data
                    }

                    zos.writeInt(maxRows.length);
                    for(i=0; i <maxRows.length; i++) {
                        maxRows[i].Write(zos);
                    }
                    break ;
                // Type 381 names the category by numeric id instead of by name and carries no
                // options.
                case 381:
                    zos.writeString(getItemName());
                    zos.writeInt(getItemType());
                    zos.writeInt(getCategoryId());
                    break ;
                case 382:
                    zos.writeString(getItemName());
                    zos.writeInt(getItemType());
                    zos.writeString(getCategoryName());
                    // Peers below this version receive no compress flag, so the empty branch
                    // writes nothing for them.
                    if (env.getCPYourVersion() < 20050126) {
                    } else {
                        zos.writeBoolean(doCompress);
                    }
                    break;
                // Type 383 follows the 380 layout without the extra empty string. Before the max
                // rows it adds the data set name, the data set number and the master parameter
                // lists.
                case 383:
                    zos.writeString(getItemName());
                    zos.writeInt(getItemType());
                    zos.writeString(getCategoryName());
                    zos.writeBoolean(forceRefresh);
                    zos.writeBoolean(doCompress);
                    if (env.getCPYourVersion() >= 20110224 && doCompress) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        OZDataOutputStream zos2 = new OZDataOutputStream(baos);
	                    pLength = params.length;
	                    zos2.writeInt(pLength);

	                    for (i = 0; i < pLength; i++) {
                            zos2.writeString(params[i].name);
                            zos2.writeString(params[i].value);
	                    }
                        zos2.flush();

	                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	                    StreamUtils.writeZipItem(zos, bais);
	                    bais.close();
                    } else {
	                    pLength = params.length;
	                    zos.writeInt(pLength);

	                    for (i = 0; i < pLength; i++) {
                            zos.writeString(params[i].name);
                            zos.writeString(params[i].value);
	                    }
                    }

                    zos.writeInt(getDmType());
                    zos.writeInt(getCachedDMType());
                    zos.writeInt(getFetchMode());
                    zos.writeString(getDataSetName());
                    zos.writeInt(getDataSetNo());
                    if ( mpl != null ) {
                        zos.writeInt(mpl.length);
                        for(i=0; i < mpl.length; i++) {
                            mpl[i].write(zos);
                        }
                    } else {
                       zos.writeInt(0); //dummy data
                    }
                    zos.writeInt(maxRows.length);
                    for(i=0; i < maxRows.length; i++) {
                        maxRows[i].Write(zos);
                    }
                    break;
                // Type 389 sends only the item and category names. Any other type writes just the
                // header.
                case 389:
                    zos.writeString(getItemName());
                    zos.writeString(getCategoryName());
                    break;
                default:
                    break;
            }

            zos.flush();
        } catch (IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }

    /**
     * Reports only the two flags, not the item or the parameters.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("<Framework Request DataModule>");
        buf.append("[ForceRefresh:").append(forceRefresh).append("]");
        buf.append("[Compressed:").append(doCompress).append("]");
        return buf.toString();
    }

    /**
     * Joins the parameters as name=value pairs, each ending in ';'. For example, a=1 and b=2 give
     * "a=1;b=2;". params must already be set.
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        int paramCount = params.length;
        for (int i = 0; i < paramCount; i++) {
            sb.append(params[i].name);
            sb.append("=");
            sb.append(params[i].value);
            sb.append(";");
        }
        return sb.toString();
    }

    public void _print(PrintStream os) {
        os.println("Framework Request DataModule");
        os.println("  ForceRefresh   :" + forceRefresh);
        os.println("  Parameters     :" + getParametersString());
        os.flush();
    }
}
