/*
 * Carries the reply to a repository category request across the network, holding one of several
 * payloads chosen by an integer type code. write emits the class name, the shared env header, the
 * type and then a payload whose layout depends on the type. read consumes the env header, the type
 * and the matching payload, and fills only the fields that type uses. The two switches must stay
 * mirror images, since the wire carries no field tags and any mismatch misparses everything after
 * it. Search results use one of two layouts, chosen by the protocol version the env reports for
 * the peer.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZSearchResult;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.ISearchResult;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Fields form a union over type codes: for a given type only the fields its branch touches are
 * meaningful, and the rest keep what they held (null, false or zero on a fresh instance).
 */
public class OZRepositoryResponseCategory extends OZCPResponseAbstract {
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseCategory");

    /**
     * Selects the payload branch in read and write; all handled codes are powers of two, and
     * unhandled codes carry no payload at all.
     */
    private int type;

    private String cID;
    /**
     * Parallel to errorCode and errorMsg for type 2: entry i of each array describes the same
     * category, so write needs errorCode and errorMsg at least as long as cIDs.
     */
    private String[] cIDs;

    private boolean successable;
    /**
     * For types 8 and 16 this is parallel to errorCode and errorMsg in the same way, and its
     * length sets the element count written.
     */
    private boolean[] successables;

    private int itemCount;
    private OZItemInfoListImpl itemInfoList;

    private OZCategoryInfoImpl categoryInfo;
    private OZCategoryInfoListImpl categoryInfoList;

    /**
     * Shared by types 2, 8 and 16; read rebuilds it with exactly as many entries as elements on
     * the wire.
     */
    private int[] errorCode;
    private String[] errorMsg;

    /**
     * Only type 2048 uses this; read fills it in both wire layouts, so callers get the same shape
     * whichever layout the peer sent.
     */
    private ISearchResult[] searchResults;

    public OZRepositoryResponseCategory() {
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseCategory");
    }

    public final int getType() {
        return type;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public void setcID(final String cID) {
        this.cID = cID;
    }

    public String getcID() {
        return cID;
    }

    public void setcIDs(final String[] cIDs) {
        this.cIDs = cIDs;
    }

    public String[] getcIDs() {
        return cIDs;
    }

    public void setSuccessable(final boolean successable) {
        this.successable = successable;
    }

    public boolean isSuccessable() {
        return successable;
    }

    public void setSuccessables(final boolean[] successables) {
        this.successables = successables;
    }

    public boolean[] getSuccessables() {
        return successables;
    }

    public void setItemCount(final int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemInfoList(final OZItemInfoListImpl itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    /**
     * The setter takes the concrete class, which write serializes through its own write method;
     * the getter hands out only the interface view.
     */
    public IOZItemInfoList getItemInfoList() {
        return itemInfoList;
    }

    public void setCategoryInfo(final OZCategoryInfoImpl categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public IOZCategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfoList(final OZCategoryInfoListImpl categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
    }

    public IOZCategoryInfoList getCategoryInfoList() {
        return categoryInfoList;
    }

    public void setErrorCode(final int[] errorCode) {
        this.errorCode = errorCode;
    }

    public int[] getErrorCode() {
        return errorCode;
    }

    public void setErrorMsg(final String[] errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String[] getErrorMsg() {
        return errorMsg;
    }

    public void setSearchResults(final ISearchResult[] searchResults) {
        this.searchResults = searchResults;
    }

    public ISearchResult[] getSearchResults() {
        return searchResults;
    }

    @Override
    public void read(final OZDataInputStream in) throws IOException {
        // The env header is read first and no class name is read here, so the caller must already
        // have consumed the class name that write emits ahead of the header.
        try {
            super.env.read(in);

            // The type is stored before any payload is read, so if the payload read fails the
            // instance keeps the new type with partly filled fields.
            setType(in.readInt());

            int size = 0;

            switch (type) {
                case 2: {
                    // Wire layout for type 2 is a count, then that many (string ID, int code,
                    // string message) triples; a count of 2 yields three arrays of length 2, and a
                    // count of 0 yields three empty arrays.
                    size = readSize(in);
                    List<String> cIDList = new ArrayList<String>();
                    List<Integer> codeList = new ArrayList<Integer>();
                    List<String> msgList = new ArrayList<String>();

                    // Elements are buffered in lists and turned into arrays only after the loop,
                    // so the three arrays are assigned together once every element has been read.
                    for (int i = 0; i < size; i++) {
                        cIDList.add(in.readString());
                        codeList.add(Integer.valueOf(in.readInt()));
                        msgList.add(in.readString());
                    }

                    this.cIDs = cIDList.toArray(new String[cIDList.size()]);
                    this.errorCode = toIntArray(codeList);
                    this.errorMsg = msgList.toArray(new String[msgList.size()]);

                    break;
                }
                case 4:
                    this.cID = in.readString();
                    break;
                case 8:
                case 16: {
                    // Types 8 and 16 share one layout: a count, then per element a boolean, an int
                    // code and a string message.
                    size = readSize(in);
                    List<Boolean> successList = new ArrayList<Boolean>();
                    List<Integer> codeList = new ArrayList<Integer>();
                    List<String> msgList = new ArrayList<String>();

                    for (int i = 0; i < size; i++) {
                        successList.add(Boolean.valueOf(in.readBoolean()));
                        codeList.add(Integer.valueOf(in.readInt()));
                        msgList.add(in.readString());
                    }

                    // Boxed Booleans are unboxed into a primitive array, the same way toIntArray
                    // does for the codes.
                    this.successables = new boolean[successList.size()];
                    for (int i = 0; i < this.successables.length; i++) {
                        this.successables[i] = successList.get(i).booleanValue();
                    }
                    this.errorCode = toIntArray(codeList);
                    this.errorMsg = msgList.toArray(new String[msgList.size()]);

                    break;
                }
                case 64:
                    this.itemCount = in.readInt();
                    break;
                case 128:
                    // Types 128 and 1024 both carry a full item list whose own read method
                    // consumes its section of the stream.
                    this.itemInfoList = new OZItemInfoListImpl();
                    this.itemInfoList.read(in);

                    break;
                case 256:
                    this.cID = in.readString();
                    break;
                case 512:
                    this.categoryInfo = new OZCategoryInfoImpl();
                    this.categoryInfo.read(in);

                    break;
                case 1024:
                    this.itemInfoList = new OZItemInfoListImpl();
                    this.itemInfoList.read(in);

                    break;
                case 2048:
                    // newer peers send typed search results, older ones a plain item list
                    if (super.env.getCPYourVersion() >= 20080804) {
                        // Newer layout is a count, then for each result an int tag: 1 is followed
                        // by an item record, 2 by a history record; any other tag consumes nothing
                        // further and stores a null entry.
                        size = readSize(in);
                        List<ISearchResult> resultList = new ArrayList<ISearchResult>();

                        for (int i = 0; i < size; i++) {
                            int resultType = in.readInt();
                            ISearchResult result = null;

                            if (1 == resultType) {
                                OZItemInfoImpl info = new OZItemInfoImpl();
                                info.read(in);

                                result = new OZSearchResult(info);
                            }

                            else if (2 == resultType) {
                                OZHistoryInfoImpl info = new OZHistoryInfoImpl();
                                info.read(in);

                                result = new OZSearchResult(info);
                            }

                            resultList.add(result);
                        }

                        this.searchResults = resultList.toArray(new ISearchResult[resultList.size()]);
                    }

                    else {
                        // Older layout is a plain item list, with each item wrapped as a search
                        // result, so every result built here comes from an item record.
                        this.itemInfoList = new OZItemInfoListImpl();
                        this.itemInfoList.read(in);

                        this.searchResults = new ISearchResult[this.itemInfoList.getSize()];

                        for (int i = 0; i < this.searchResults.length; i++) {
                            this.searchResults[i] = new OZSearchResult(this.itemInfoList.getItemInfo(i));
                        }
                    }

                    break;
                case 4096:
                    this.categoryInfoList = new OZCategoryInfoListImpl();
                    this.categoryInfoList.read(in);

                    break;
                case 8192:
                // Types 8192 and 65536, and 16384 in its own branch, each carry only one boolean
                // into successable.
                case 65536:
                    this.successable = in.readBoolean();
                    break;
                case 16384:
                    this.successable = in.readBoolean();
                    break;
                // Unknown types read nothing after the type, and write writes nothing for them, so
                // both sides stay aligned.
                default:
                    break;
            }

        } catch (final IOException ie) {
            // Logged and rethrown unchanged, so callers still see the failure; this also covers
            // the negative-count IOException from readSize.
            logger.error("Error occured during reading Message via network", ie);
            throw ie;
        }
    }

    /**
     * Reads an element count and rejects negative values with an IOException before any loop runs;
     * zero is accepted and yields empty results.
     */
    private static int readSize(final OZDataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            throw new IOException("Invalid element count: " + size);
        }
        return size;
    }

    /**
     * Unboxes a list of Integer into an int array of the same length and order; an empty list
     * gives an empty array.
     */
    private static int[] toIntArray(final List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i).intValue();
        }
        return result;
    }

    @Override
    public void write(final OZDataOutputStream out) throws IOException {
        try {
            // The class name goes out before the env header, whereas read starts at the header.
            out.writeString(getClassName());
            super.env.write(out);

            out.writeInt(getType());

            int size = 0;

            switch (type) {
                case 2:
                    // The count comes from cIDs alone, so errorCode and errorMsg must hold at
                    // least as many entries or the loop throws ArrayIndexOutOfBoundsException.
                    size = this.cIDs.length;

                    out.writeInt(size);

                    for (int i = 0; i < size; i++) {
                        out.writeString(this.cIDs[i]);
                        out.writeInt(this.errorCode[i]);
                        out.writeString(this.errorMsg[i]);
                    }

                    break;
                case 4:
                    out.writeString(this.cID);
                    break;
                case 8:
                case 16:
                    // Same rule for types 8 and 16: errorCode and errorMsg must be at least as
                    // long as successables.
                    size = this.successables.length;

                    out.writeInt(size);

                    for (int i = 0; i < size; i++) {
                        out.writeBoolean(this.successables[i]);
                        out.writeInt(this.errorCode[i]);
                        out.writeString(this.errorMsg[i]);
                    }

                    break;
                case 64:
                    out.writeInt(this.itemCount);
                    break;
                case 128:
                    this.itemInfoList.write(out);
                    break;
                case 256:
                    out.writeString(this.cID);
                    break;
                case 512:
                    this.categoryInfo.write(out);
                    break;
                case 1024:
                    this.itemInfoList.write(out);
                    break;
                case 2048:
                    // newer peers get typed search results, older ones a plain item list
                    if (super.env.getCPYourVersion() >= 20080804) {
                        // The count is the array length, matching what read expects; an item
                        // result is written as tag 1 and a history result as tag 2, each copied
                        // into a new Impl instance that serializes it.
                        out.writeInt(this.searchResults.length);

                        for (int i = 0; i < this.searchResults.length; i++) {
                            ISearchResult searchResult = this.searchResults[i];

                            if (searchResult.isItemInfo()) {
                                out.writeInt(1);

                                OZItemInfoImpl info = new OZItemInfoImpl(searchResult.getItemInfo());
                                info.write(out);
                            }

                            else if (searchResult.isHistoryInfo()) {
                                out.writeInt(2);

                                OZHistoryInfoImpl info = new OZHistoryInfoImpl(searchResult.getHistoryInfo());
                                info.write(out);
                            }
                        }
                    }

                    else {
                        // The older layout carries only item records, gathered into a fresh list
                        // and written in the plain item-list form that read's older branch parses.
                        OZItemInfoListImpl itemInfoList = new OZItemInfoListImpl();

                        for (int i = 0; i < this.searchResults.length; i++) {
                            itemInfoList.addItemInfo(this.searchResults[i].getItemInfo());
                        }

                        itemInfoList.write(out);
                    }

                    break;
                case 4096:
                    this.categoryInfoList.write(out);
                    break;
                case 8192:
                case 65536:
                    out.writeBoolean(this.successable);
                    break;
                case 16384:
                    out.writeBoolean(this.successable);
                    break;
                default:
                    break;
            }

            // Flushes so the whole message leaves the buffer before write returns.
            out.flush();

        } catch (final IOException ie) {
            // Logged and rethrown unchanged, so the caller still sees the write failure.
            logger.error("Error occured in writing Message on network", ie);
            throw ie;
        }
    }
}
