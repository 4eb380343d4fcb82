/*
 * Carries one repository category instruction: create or delete several categories, rename one,
 * list the items or subcategories of one, or search for items under it. write sends the class
 * name, the environment, the type and then that type's own fields, and read takes back the same
 * fields in the same order, checking array counts as it goes. fetchMessage runs the instruction
 * against the repository's category service, or the adapter manager for searches, and writes an
 * OZRepositoryResponseCategory of the same type to the output. Only the fields used by the current
 * type are set; the rest stay null, false or 0.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZRepositoryRequestCategory is the CP request message for repository category services; its
 * types are the access types of IOZRepositoryCategory and its answer is OZRepositoryResponseCategory.
 */
public class OZRepositoryRequestCategory extends OZCPRequestAbstract {
    /** Logger */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryRequestCategory");

    /**
     * The single category that the rename, list and search types act on.
     */
    private String          cID ;       // Category ID (full path)
    private String          cName ;     // new Category Name
    private String          desc ;      // Description
    /**
     * Parallel arrays for delete: destroys[i] goes with cIDs[i].
     */
    private String[]        cIDs ;      // Category IDs
    /**
     * Parallel arrays for create: each new name in cNames goes under the parent at the same index
     * in pcIDs.
     */
    private String[]        cNames ;    // Category Names
    private String[]        pcIDs ;     // Parent Category IDs
    private boolean[]       destroys ;
    /**
     * Sent only by the subcategory list type.
     */
    private boolean         recursive ;

    // search conditions, in the order of OZRepositoryAdapterManager.searchItem
    private String          includeCategory ;
    private String          creator ;
    private String          startDate ;
    private int             searchType ;
    private String          endDate ;
    private String          searchCondition ;

    public OZRepositoryRequestCategory(){
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestCategory");
    }

    public void setcID(String cID){ this.cID = cID; }
    public void setcName(String cName){ this.cName = cName; }
    public void setDesc(String desc){ this.desc = desc; }
    public void setcIDs(String[] cIDs){ this.cIDs = cIDs; }
    public void setcNames(String[] cNames){ this.cNames = cNames; }
    public void setpcIDs(String[] pcIDs){ this.pcIDs = pcIDs; }
    public void setDestroys(boolean[] destroys){ this.destroys = destroys; }
    public void setRecursive(boolean recursive){ this.recursive = recursive; }
    public void setIncludeCategory(String includeCategory){ this.includeCategory = includeCategory; }
    public void setCreator(String creator){ this.creator = creator; }
    public void setStartDate(String startDate){ this.startDate = startDate; }
    public void setSearchType(int searchType){ this.searchType = searchType; }
    public void setEndDate(String endDate){ this.endDate = endDate; }
    public void setSearchCondition(String searchCondition){ this.searchCondition = searchCondition; }

    public void read(OZDataInputStream in) throws IOException {
        try{
            env.read(in);
            setType(in.readInt());
            int count;
            // The type read just before this switch picks the layout; a type with no case reads
            // nothing more here and is rejected later by fetchMessage.
            switch(type){
                case IOZRepositoryCategory.ACCESS_CREATE_CATEGORY :
                    // The count comes first and sizes both arrays, followed by count pairs of name
                    // and parent id and then one description, so a count of 2 reads name0,
                    // parent0, name1, parent1, desc.
                    count = readCount(in);
                    cNames = new String[count];
                    pcIDs = new String[count];
                    for (int i = 0; i < count; i++) {
                        cNames[i] = in.readString();
                        pcIDs[i] = in.readString();
                        // Each entry's values are added to serviceParameter as comma-separated
                        // text.
                        serviceParameter.append("cNames[" + i + "]=").append(cNames[i]).append(", pcIDs[" + i + "]=").append(pcIDs[i]).append(", ");
                    }
                    desc = in.readString();
                    serviceParameter.append("desc=").append(desc);
                    break;
                case IOZRepositoryCategory.ACCESS_MODIFY_CATEGORY_NAME :
                    cID = in.readString();
                    cName = in.readString();
                    desc = in.readString();
                    // Rename sends the category id, the new name and the description, in that
                    // order.
                    serviceParameter.append("cID=").append(cID).append(", cName=").append(cName).append(", desc=").append(desc);
                    break;
                case IOZRepositoryCategory.ACCESS_DELETE_CATEGORY :
                    // Same shape as create: a checked count, then count pairs of category id and
                    // destroy flag, then the description.
                    count = readCount(in);
                    cIDs = new String[count];
                    destroys = new boolean[count];
                    for (int i = 0; i < count; i++) {
                        cIDs[i] = in.readString();
                        destroys[i] = in.readBoolean();
                        serviceParameter.append("cIDs[" + i + "]=").append(cIDs[i]).append(", destroys[" + i + "]=").append(destroys[i]).append(", ");
                    }
                    desc = in.readString();
                    serviceParameter.append("desc=").append(desc);
                    break;
                case IOZRepositoryCategory.ACCESS_GET_ITEMLIST_IN_CATEGORY :
                    cID = in.readString();
                    serviceParameter.append("cID=").append(cID);
                    break;
                case IOZRepositoryCategory.ACCESS_GET_SEARCH_ITEMLIST_IN_CATEGORY :
                    // These seven fields must be read in the order write sends them, with the int
                    // searchType between startDate and endDate.
                    cID = in.readString();
                    includeCategory = in.readString();
                    creator = in.readString();
                    startDate = in.readString();
                    searchType = in.readInt();
                    endDate = in.readString();
                    searchCondition = in.readString();
                    serviceParameter.append("cID=").append(cID).append(", searchType=").append(searchType).append(", searchCondition=").append(searchCondition);
                    break;
                case IOZRepositoryCategory.ACCESS_GET_CATEGORYLIST_IN_CATEGORY :
                    cID = in.readString();
                    recursive = in.readBoolean();
                    serviceParameter.append("cID=").append(cID).append(", isRecursive=").append(recursive);
                    break;
            }
        }catch(IOException ioe){
            // Logs and rethrows, and this includes the IOException that readCount raises for a
            // negative count.
            cat.error("Error occured during reading Message via network",ioe);
            throw ioe;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        try{
            out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            switch(type){
                case IOZRepositoryCategory.ACCESS_CREATE_CATEGORY :
                    // The length of cNames is sent as the count, and one parent id follows each
                    // name, matching the pairs that read expects.
                    out.writeInt(cNames.length);
                    for (int i = 0; i < cNames.length; i++) {
                        out.writeString(cNames[i]);
                        out.writeString(pcIDs[i]);
                    }
                    out.writeString(desc);
                    break;
                case IOZRepositoryCategory.ACCESS_MODIFY_CATEGORY_NAME :
                    out.writeString(cID);
                    out.writeString(cName);
                    out.writeString(desc);
                    break;
                case IOZRepositoryCategory.ACCESS_DELETE_CATEGORY :
                    out.writeInt(cIDs.length);
                    for (int i = 0; i < cIDs.length; i++) {
                        out.writeString(cIDs[i]);
                        out.writeBoolean(destroys[i]);
                    }
                    out.writeString(desc);
                    break;
                case IOZRepositoryCategory.ACCESS_GET_ITEMLIST_IN_CATEGORY :
                    out.writeString(cID);
                    break;
                case IOZRepositoryCategory.ACCESS_GET_SEARCH_ITEMLIST_IN_CATEGORY :
                    out.writeString(cID);
                    out.writeString(includeCategory);
                    out.writeString(creator);
                    out.writeString(startDate);
                    out.writeInt(searchType);
                    out.writeString(endDate);
                    out.writeString(searchCondition);
                    break;
                case IOZRepositoryCategory.ACCESS_GET_CATEGORYLIST_IN_CATEGORY :
                    out.writeString(cID);
                    out.writeBoolean(recursive);
                    break;
            }
            // Flushes so the whole message leaves the stream at once.
            out.flush();
        }catch(IOException ioe){
            cat.error("Error occured in writing Message on network",ioe);
            throw ioe;
        }
    }

    public void fetchMessage(OZDataOutputStream out, HttpServlet hSevlet, HttpServletRequest hURequest) throws OZCPException {
        try {
            OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
            IOZRepositoryCategory category = manager.getOZRepositoryCategory();
            OZRepositoryResponseCategory rspC = new OZRepositoryResponseCategory();
            // The response takes this request's type, and the request's environment is translated
            // into it before any result is set.
            rspC.setType(getType());
            this.translateEnv(rspC.getEnvironment());
            int[] errorCode;
            String[] errorMsg;
            switch(getType()){
                case IOZRepositoryCategory.ACCESS_CREATE_CATEGORY :
                    // One error code slot and one message slot per requested name; the arrays are
                    // handed to createCategory and then set on the response as they stand after
                    // the call.
                    errorCode = new int[cNames.length];
                    errorMsg = new String[cNames.length];
                    rspC.setcIDs(category.createCategory(sID, cNames, pcIDs, desc, errorCode, errorMsg));
                    rspC.setErrorCode(errorCode);
                    rspC.setErrorMsg(errorMsg);
                    break;
                case IOZRepositoryCategory.ACCESS_MODIFY_CATEGORY_NAME :
                    rspC.setcID(category.modifyCategoryName(sID, cID, cName, desc));
                    break;
                case IOZRepositoryCategory.ACCESS_DELETE_CATEGORY :
                    // One slot per category id, handed to deleteCategory together with the success
                    // flags it returns.
                    errorCode = new int[cIDs.length];
                    errorMsg = new String[cIDs.length];
                    rspC.setSuccessables(category.deleteCategory(sID, cIDs, destroys, desc, errorCode, errorMsg));
                    rspC.setErrorCode(errorCode);
                    rspC.setErrorMsg(errorMsg);
                    break;
                case IOZRepositoryCategory.ACCESS_GET_ITEMLIST_IN_CATEGORY :
                    rspC.setItemInfoList(new OZItemInfoListImpl(category.getItemListInCategory(sID, cID)));
                    break;
                case IOZRepositoryCategory.ACCESS_GET_SEARCH_ITEMLIST_IN_CATEGORY :
                    // Searches go through the adapter manager instead of the category service,
                    // passing the environment's user along with the seven search fields.
                    rspC.setSearchResults(manager.searchItem(sID, env.getUser(), cID, includeCategory, creator, startDate,
                            searchType, endDate, searchCondition));
                    break;
                case IOZRepositoryCategory.ACCESS_GET_CATEGORYLIST_IN_CATEGORY :
                    rspC.setCategoryInfoList(new OZCategoryInfoListImpl(category.getCategoryListInCategory(sID, cID, recursive)));
                    break;
                // An unknown type is refused with code 10611001 before rspC.write runs, so this
                // method writes no response for it.
                default :
                    throw new OZCPException(10611001, "MNGR_REPOSITORY_NOT_SUPPORT");
            }
            // The response is written only after the switch has filled it, so a failed repository
            // call leaves no response written by this method.
            rspC.write(out);
        }catch(IOException io){
            cat.error("IOException occured during fetching",io);
            // Stream failures become code 10901000 and keep the original message.
            throw new OZCPException(10901000,io.getMessage());
        }catch(OZRepositoryException re){
            cat.error("OZRepositoryException occured during fetching",re);
            // Repository failures keep their own error code and message.
            throw new OZCPException(re.getErrorCode(), re.getMessage());
        }
    }

    // reads an element count from the stream; a negative count is a malformed message
    private static int readCount(OZDataInputStream in) throws IOException {
        int count = in.readInt();
        // Without this check a negative count would fail array allocation with a
        // NegativeArraySizeException, which read's IOException handler does not catch. Raising an
        // IOException keeps malformed input on the logged path; for example, -1 gives "Invalid
        // element count: -1".
        if (count < 0) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }
}
