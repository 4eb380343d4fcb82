/*
 * Defines the wire format for user-list requests: write emits the class name, the environment, the
 * type code and a type-specific payload, and read consumes everything after the class name in the
 * same order. Type 118 carries a group id, 139 an item id plus a permission byte, 154 a category
 * id plus a permission byte, and 182 a user id; other types, including 112, carry nothing after
 * the type code. Each read records the decoded values in serviceParameter.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestUserListCM
    extends OZCPRequestAbstract implements OZRepositoryConst {

  protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +
                                                            ".OZRepositoryRequestUserList");
  
  
  /**
   * Id fields start at -1 and keep it when the current type does not carry them; permission starts
   * at 0.
   */
  protected int groupId = -1;
  protected int itemId = -1;
  protected byte permission;
  
  
  public OZRepositoryRequestUserListCM() {
    // The registered name is the subclass without the CM suffix, and write sends it as the first
    // string.
    setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserList");
  }

  /*
   * GETTER / SETTER Methods
   */

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public int getItemId() {
    return itemId;
  }

  public void setItemId(int itemId) {
    this.itemId = itemId;
  }

  public byte getPermission() {
    return permission;
  }

  public void setPermission(byte permission) {
    this.permission = permission;
  }

  protected int categoryId = -1;
  public int getCategoryId()
  {
	  return categoryId;
  }

  public void setCategoryId(int i)
  {
	  categoryId = i;
  }

  protected int userId = -1;
  public int getUserId()
  {
	  return userId;
  }

  public void setUserId(int i)
  {
	  userId = i;
  }  
  
 
  /*
   * READ / WRITE Methods
   */

  public void read(OZDataInputStream in)
      throws IOException {

    try {

      // Reading begins with the environment; the class-name string that write sends first is not
      // consumed here.
      env.read(in);

      setType(in.readInt());
      switch (type) {

        case 118 : {
        	setGroupId(in.readInt());
          serviceParameter.append("group id;");
          serviceParameter.append(groupId);
          break;
        }
        
        case 139 : {
        	setItemId(in.readInt());
            // The permission byte follows the int id on the wire, as in write; with item 12 and
            // permission 3 serviceParameter gains "item id;12,permission;3".
            setPermission(in.readByte());
            serviceParameter.append("item id;");
            serviceParameter.append(itemId);
            serviceParameter.append(",permission;");
            serviceParameter.append(permission);
            break;
        }
        
        case 154 : {
            setCategoryId(in.readInt());
            setPermission(in.readByte());
            serviceParameter.append("category id;");
            serviceParameter.append(categoryId);
            serviceParameter.append(",permission;");
            serviceParameter.append(permission);
            break;
        }
        
        case 182 :
        {
        	setUserId(in.readInt());
        	serviceParameter.append("user id;");
        	serviceParameter.append(userId);
            break;
        }
        
      }

    } catch (IOException e) {
      cat.error("Error occured during reading Message via network", e);
      throw e;
    }

  }


  public void write(OZDataOutputStream out)
      throws IOException {

    try {

      out.writeString(getClassName());

      env.write(out);

      out.writeInt(getType());

      switch (type) {

        case 118: {
        	out.writeInt(getGroupId());
          break;
        }

        case 139: {
        	out.writeInt(getItemId());
          out.writeByte(getPermission());
          break;
        }

        case 154 : {
          out.writeInt(getCategoryId());
          out.writeByte(getPermission());
          break;
        }
        
        // As the last case, this one reaches the flush without a break.
        case 182 :
        {
        	out.writeInt(getUserId());
        }
      }

      out.flush();

    } catch (IOException e) {
      cat.error("Error occured in writing Message on network", e);
      throw e;
    }

  }

}
