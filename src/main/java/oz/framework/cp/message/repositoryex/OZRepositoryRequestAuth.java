/*
 * Carries permission requests between groups or users and categories or items. `read` and `write`
 * encode a type code followed by a type-specific set of IDs and, for most types, a permission int.
 * `fetchMessage` uses the decoded type to call one of four permission interfaces from
 * `OZRepositoryAdapterManager`. It stores the result in an `OZRepositoryResponseAuth` as a success
 * flag, a permission value, or a group, user, item or category list, then writes the response. The
 * three switches must stay aligned: each type needs the same field order in `read` and `write` and
 * a matching branch in `fetchMessage`.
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
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 권한관련 메세지 요청 처리를 담당하는 클래스.
 */
public class OZRepositoryRequestAuth extends OZCPRequestAbstract {
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestAuth");
  
  /**
   * Each field is filled only for the request types whose layout includes it. For example, perm is
   * not on the wire for types 2, 32, 512 and 8192, so it keeps its previous or default value
   * of 0 there.
   */
  private String categoryID;
  private String groupID;
  private String itemID;
  private String userID;
  private int perm;
  
  public OZRepositoryRequestAuth() {
    // `write` sends this name first; `read` begins after it, at the environment.
    setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestAuth");
  }
  
  public void setcID(String cID) {
    this.categoryID = cID;
  }	
  
  public String getcID() {
    return this.categoryID;
  }
  
  public void setgID(String gID) {
    this.groupID = gID;
  }	
  
  public String getgID() {
    return this.groupID;
  }
  
  public void setiID(String iID) {
    this.itemID = iID;
  }	
  
  public String getiID() {
    return this.itemID;
  }
  
  public void setuID(String uID) {
    this.userID = uID;
  }	
  
  public String getuID() {
    return this.userID;
  }
  
  public void setPerm(int perm) {
    this.perm = perm;
  }	
  
  public int getPerm() {
    return this.perm;
  }
  
  /**
   * Reads the environment, then the type, then the fields for that type in a fixed order. A type
   * not listed reads nothing more and logs no parameters.
   */
  public void read(OZDataInputStream dis) throws IOException {
    try {
      this.env.read(dis);
      setType(dis.readInt());
      
      // request type values are defined by the IOZRepositoryAuth* interfaces
      switch (this.type) {
      // Layout: category ID, group ID, permission. Types 8 and 65536 use the same layout.
      case 1:
        this.categoryID = dis.readString();
        this.groupID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("cID=" + this.categoryID + ", gID=" + this.groupID + ",perm=" + this.perm);      
      break;
      
      // Lookup types (2, 32, 512, 8192) carry two IDs and no permission, because the permission is
      // what the response returns.
      case 2:
        this.categoryID = dis.readString();
        this.groupID = dis.readString();
        serviceParameter.append("cID=" + this.categoryID + ", gID=" + this.groupID);    
      break;
      
      case 4:
        this.categoryID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("cID=" + this.categoryID + ",perm=" + this.perm);    
      break;
      
      // Types 8 and 65536 decode identically and differ only in the adapter call made by
      // `fetchMessage`.
      case 8:
      case 65536:
        this.categoryID = dis.readString();
        this.groupID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("cID=" + this.categoryID + ", gID=" + this.groupID + ",perm=" + this.perm);      
      break;
      
      case 16:
        this.groupID = dis.readString();
        this.itemID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("gID=" + this.groupID + ", iID=" + this.itemID + ",perm=" + this.perm);  
      break;
      
      case 32:
        this.groupID = dis.readString();
        this.itemID = dis.readString();
        serviceParameter.append("gID=" + this.groupID + ", iID=" + this.itemID);   
      break;
      
      case 64:
        this.itemID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("iID=" + this.itemID + ",perm=" + this.perm);    
      break;
                
      // Group ID comes before category ID here, the reverse of types 1 and 8, so the order must be
      // kept as is.
      case 128:
        this.groupID = dis.readString();
        this.categoryID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("gID=" + this.groupID + ", cID=" + this.categoryID + ",perm=" + this.perm);    
      break;
      
      // Layout: user ID, category ID, permission. Types 2048 and 131072 decode the same way.
      case 256:
        this.userID = dis.readString();
        this.categoryID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("uID=" + this.userID + ", cID=" + this.categoryID + ",perm=" + this.perm);     
      break;
      
      case 512:
        this.userID = dis.readString();
        this.categoryID = dis.readString();
        serviceParameter.append("uID=" + this.userID + ", cID=" + this.categoryID);     
      break;
      
      // Same layout as type 4 (category ID then permission), but it is answered with users rather
      // than groups.
      case 1024:
        this.categoryID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("cID=" + this.categoryID + ",perm=" + this.perm);    
      break;
      
      case 2048:
      case 131072:
        this.userID = dis.readString();
        this.categoryID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("uID=" + this.userID + ", cID=" + this.categoryID + ",perm=" + this.perm);   
      break;
      
      case 4096:
        this.userID = dis.readString();
        this.itemID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("uID=" + this.userID + ", iID=" + this.itemID + ",perm=" + this.perm);   
      break;
      
      case 8192:
        this.userID = dis.readString();
        this.itemID = dis.readString();
        serviceParameter.append("uID=" + this.userID + ", iID=" + this.itemID);    
      break;
      
      case 16384:
        this.itemID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("iID=" + this.itemID + ",perm=" + this.perm);    
      break;
      
      // The only layout with a user ID and a permission but no category or item ID.
      case 32768:
        this.userID = dis.readString();
        this.perm = dis.readInt();
        serviceParameter.append("uID=" + this.userID + ",perm=" + this.perm);   
      break;
    }

    } catch (IOException e) {
      cat.error("Error occured during reading Message via network", e);
      throw e;
    }
  }

  /**
   * Writes the class name, environment and type, then per type the same fields in the same order
   * that `read` expects. For example, type 128 writes group ID, category ID and permission.
   * Swapping any two strings would make the receiver assign them to the wrong fields.
   */
  public void write(OZDataOutputStream dos) throws IOException {
    try {
      dos.writeString(this.getClassName());
      this.env.write(dos);
      dos.writeInt(this.getType());
      switch (this.type) {
      case 1:
        dos.writeString(this.categoryID);
        dos.writeString(this.groupID);
        dos.writeInt(this.perm);
        break;
      
      case 2:
      dos.writeString(this.categoryID);
      dos.writeString(this.groupID);
      break;
      
      case 4:
        dos.writeString(this.categoryID);
        dos.writeInt(this.perm);
      break;
      
      case 8:
      case 65536:
        dos.writeString(this.categoryID);
        dos.writeString(this.groupID);
        dos.writeInt(this.perm);
      break;
      
      case 16:
        dos.writeString(this.groupID);
        dos.writeString(this.itemID);
        dos.writeInt(this.perm);
      break;
      
      case 32:
         dos.writeString(this.groupID);
         dos.writeString(this.itemID);
      break;
      
      case 64:
        dos.writeString(this.itemID);
        dos.writeInt(this.perm);
      break;
                
      case 128:
        dos.writeString(this.groupID);
        dos.writeString(this.categoryID);
        dos.writeInt(this.perm);
      break;
      
      case 256:
        dos.writeString(this.userID);
        dos.writeString(this.categoryID);
        dos.writeInt(this.perm);
      break;
      
      case 512:
        dos.writeString(this.userID);
        dos.writeString(this.categoryID);
      break;
      
      case 1024:
        dos.writeString(this.categoryID);
        dos.writeInt(this.perm);
      break;
      
      case 2048:
      case 131072:
        dos.writeString(this.userID);
        dos.writeString(this.categoryID);
        dos.writeInt(this.perm);
      break;
      
      case 4096:
        dos.writeString(this.userID);
        dos.writeString(this.itemID);
        dos.writeInt(this.perm);
      break;
      
      case 8192:
        dos.writeString(this.userID);
        dos.writeString(this.itemID);
      break;
      
      case 16384:
        dos.writeString(this.itemID);
        dos.writeInt(this.perm);
      break;
      
      case 32768:
        dos.writeString(this.userID);
        dos.writeInt(this.perm);
      break;
      }
      dos.flush();
    } catch (IOException e) {
      cat.error("Error occured in writing Message on network", e);
      throw e;
    }
  }

  /**
   * Requires the fields filled by `read` and the inherited `sID`. Exactly one adapter call runs
   * per known type, and its result is stored in the response before the response is written to
   * `os`.
   */
  public void fetchMessage(OZDataOutputStream os, HttpServlet servlet, HttpServletRequest req) throws OZCPException {
    try {   
      cat.debug("Reading Message is successfully completed");

      OZRepositoryAdapterManager rm = OZRepositoryAdapterFactory.getInstance();

      // The constant name is looked up across all four permission interfaces only when debug
      // logging is on, so this lookup costs nothing otherwise.
      if (cat.isDebugEnabled()) {
        cat.debug("Function Type [" + 
            SecurityPolicy.requireInstance().findIntConstantNameInClasses(new Class[]{IOZRepositoryAuthGroupCategory.class, 
                                                                                      IOZRepositoryAuthGroupItem.class, 
                                                                                      IOZRepositoryAuthUserCategory.class, 
                                                                                      IOZRepositoryAuthUserItem.class}, 
                                                                                      this.getType()) + 
            "]");
      }
      
      OZRepositoryResponseAuth authMsg = new OZRepositoryResponseAuth();

      // Copying the type and environment first lets the response carry the same type code, which
      // presumably drives its own encoding.
      authMsg.setType(this.getType());
      this.translateEnv(authMsg.getEnvironment());

      switch (this.getType()) {
      // Modify types (1, 16, 256, 4096) return a success flag from the adapter.
      case 1:
        authMsg.setSuccessable(rm.getOZRepositoryAuthGroupCategory().modifyCategoryGroupAuth(this.sID, this.categoryID, this.groupID, this.perm));
        break;

      // Lookup types (2, 32, 512, 8192) return a single permission value, which is stored with
      // `setPerm`.
      case 2:
        authMsg.setPerm(rm.getOZRepositoryAuthGroupCategory().getGroupAuthToCategory(this.sID, this.categoryID, this.groupID));
        break;

      // List results are arrays from the adapter, wrapped in the `Impl` list types before they are
      // stored in the response.
      case 4:
        authMsg.setGroupInfoList(new OZGroupInfoListImpl(rm.getOZRepositoryAuthGroupCategory().getGroupListAuthToCategory(this.sID, this.categoryID, this.perm)));
        break;

      case 8:
        // The group ID is passed before the category ID here, although it follows the category ID
        // on the wire.
        authMsg.setItemInfoList(new OZItemInfoListImpl(rm.getOZRepositoryAuthGroupCategory().getItemListAuthToGroupInCategory(this.sID, this.groupID, this.categoryID, this.perm)));
        break;

      case 16:
        authMsg.setSuccessable(rm.getOZRepositoryAuthGroupItem().modifyItemGroupAuth(this.sID, this.groupID, this.itemID, this.perm));
        break;

      case 32:
        authMsg.setPerm(rm.getOZRepositoryAuthGroupItem().getGroupAuthToItem(this.sID, this.groupID, this.itemID));
        break;

      case 64:
        authMsg.setGroupInfoList(new OZGroupInfoListImpl(rm.getOZRepositoryAuthGroupItem().getGroupListAuthToItem(this.sID, this.itemID, this.perm)));
        break;

      case 128:
        authMsg.setItemInfoList(new OZItemInfoListImpl(rm.getOZRepositoryAuthGroupItem().getItemListAuthToGroup(this.sID, this.groupID, this.perm)));
        break;

      case 256:
        authMsg.setSuccessable(rm.getOZRepositoryAuthUserCategory().modifyCategoryUserAuth(this.sID, this.userID, this.categoryID, this.perm));
        break;

      case 512:
        authMsg.setPerm(rm.getOZRepositoryAuthUserCategory().getUserAuthToCategory(this.sID, this.userID, this.categoryID));
        break;

      case 1024:
        authMsg.setUserInfoList(new OZUserInfoListImpl(rm.getOZRepositoryAuthUserCategory().getUserListAuthToCategory(this.sID, this.categoryID, this.perm)));
        break;

      case 2048:
        authMsg.setItemInfoList(new OZItemInfoListImpl(rm.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(this.sID, this.userID, this.categoryID, this.perm)));
        break;

      case 4096:
        authMsg.setSuccessable(rm.getOZRepositoryAuthUserItem().modifyItemUserAuth(this.sID, this.userID, this.itemID, this.perm));
        break;

      case 8192:
        authMsg.setPerm(rm.getOZRepositoryAuthUserItem().getUserAuthToItem(this.sID, this.userID, this.itemID));
        break;

      case 16384:
        authMsg.setUserInfoList(new OZUserInfoListImpl(rm.getOZRepositoryAuthUserItem().getUserListAuthToItem(this.sID, this.itemID, this.perm)));
        break;

      case 32768:
        authMsg.setItemInfoList(new OZItemInfoListImpl(rm.getOZRepositoryAuthUserItem().getItemListAuthToUser(this.sID, this.userID, this.perm)));
        break;

      case 65536:
        // Uses the same decoded fields as type 8, but it returns categories instead of items.
        authMsg.setCategoryInfoList(new OZCategoryInfoListImpl(rm.getOZRepositoryAuthGroupCategory().getCategoryListAuthToGroupInCategory(this.sID, this.groupID, this.categoryID, this.perm)));
        break;

      case 131072:
        authMsg.setCategoryInfoList(new OZCategoryInfoListImpl(rm.getOZRepositoryAuthUserCategory().getCategoryListAuthToUserInCategory(this.sID, this.userID, this.categoryID, this.perm)));
        break;

      default:
        // An unknown type sets no result but still falls through and writes the response.
        break;
      }

      authMsg.write(os);

    } catch (IOException e) {
      // I/O failures are reported with code 10901000. Repository failures keep the error code from
      // the `OZRepositoryException`.
      cat.error("IOException occured during fetching", e);
      throw new OZCPException(10901000, e.getMessage());
    } catch (OZRepositoryException e) {
      cat.error("OZRepositoryException occured during fetching", e);
      throw new OZCPException(e.getErrorCode(), e.getMessage());
    }
  }
}
