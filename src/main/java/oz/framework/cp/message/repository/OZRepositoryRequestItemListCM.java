/*
 * Defines the wire format of the item-list request. read decodes the environment, an int type
 * code, and then the fields that type needs into the protected members. Alongside, it appends a
 * readable "label;value" trail to serviceParameter. write sends the class name, the environment,
 * the type and the same fields, so the per-type field order in the two switches must agree or the
 * receiver misreads the stream. read starts at the environment, so the class name written first by
 * write is consumed before read is called.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestItemListCM extends OZCPRequestAbstract implements OZRepositoryConst {
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestItemList");

  /**
   * The three ids default to -1, which is the value they keep when the decoded type does not carry
   * them.
   */
  protected int groupId = -1;

  protected int categoryId = -1;

  protected int userId = -1;

  /**
   * The permission byte defaults to 0 for types that do not send it.
   */
  protected byte permission;

  /* additional class attributes */
  private String itemIndexes[];

  private int operators[];

  /* constructor */
  public OZRepositoryRequestItemListCM() {
    setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemList");
  }

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(final int aGroupId) {
    this.groupId = aGroupId;
  }

  public int getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(final int aCategoryId) {
    this.categoryId = aCategoryId;
  }

  public byte getPermission() {
    return permission;
  }

  public void setPermission(final byte aPermission) {
    this.permission = aPermission;
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(final int aUserId) {
    this.userId = aUserId;
  }

  public String[] getItemIndex() {
    return itemIndexes;
  }

  public void setItemIndex(final String anItemIndexes[]) {
    this.itemIndexes = anItemIndexes;
  }

  public int[] getOperator() {
    return operators;
  }

  public void setOperator(final int anOperators[]) {
    this.operators = anOperators;
  }

  protected int itemId = -1;

  public int getItemId() {
    return itemId;
  }

  public void setItemId(final int anItemId) {
    this.itemId = anItemId;
  }

  protected String categoryName;

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(final String aCategoryName) {
    this.categoryName = aCategoryName;
  }

  /* body stream reading */
  public void read(final OZDataInputStream aDataInputStream) throws IOException {
    try {

      env.read(aDataInputStream);
      // The type is read first because it decides which fields follow. A type matching no case
      // reads nothing more.
      setType(aDataInputStream.readInt());

      switch (type) {
        case 137:
          setUserId(aDataInputStream.readInt());
          setPermission(aDataInputStream.readByte());

          // The fields are appended as comma-separated "label;value" pairs. For example, type 137
          // with user 5 and permission 3 appends "user id;5,permission;3".
          serviceParameter.append("user id;");
          serviceParameter.append(userId);
          serviceParameter.append(",permission;");
          serviceParameter.append(permission);

          break;
        case 138:
          setGroupId(aDataInputStream.readInt());
          setPermission(aDataInputStream.readByte());

          serviceParameter.append("group id;");
          serviceParameter.append(groupId);
          serviceParameter.append(",permission;");
          serviceParameter.append(permission);

          break;
        case 191:
          // Type 191 expects the category id, then the user id, then the permission byte, in the
          // same order that write emits them.
          setCategoryId(aDataInputStream.readInt());
          setUserId(aDataInputStream.readInt());
          setPermission(aDataInputStream.readByte());

          serviceParameter.append("category id;");
          serviceParameter.append(categoryId);
          serviceParameter.append(",user id;");
          serviceParameter.append(userId);
          serviceParameter.append(",permission;");
          serviceParameter.append(permission);

          break;
        case 198:
          // Type 198 reads a string category name in place of the integer category id used by 191.
          setCategoryName(aDataInputStream.readString());
          setUserId(aDataInputStream.readInt());
          setPermission(aDataInputStream.readByte());

          serviceParameter.append("category name;");
          serviceParameter.append(categoryName);
          serviceParameter.append(",user id;");
          serviceParameter.append(userId);
          serviceParameter.append(",permission;");
          serviceParameter.append(permission);

          break;
        case 131:
          setCategoryId(aDataInputStream.readInt());

          serviceParameter.append("category id;");
          serviceParameter.append(categoryId);

          break;

        case 197:
          setCategoryName(aDataInputStream.readString());

          serviceParameter.append("category name;");
          serviceParameter.append(categoryName);

          break;

        case 161:
          // The item indexes are count-prefixed. A negative count is rejected with an IOException
          // before any allocation, and a count of 0 yields an empty array.
          int tmpIndex = aDataInputStream.readInt();
          if (tmpIndex < 0) {
            throw new IOException("Invalid item index count: " + tmpIndex);
          }
          List<String> indexList = new ArrayList<String>();
          for (int loop = 0; loop < tmpIndex; loop++) {
            indexList.add(aDataInputStream.readString());
          }
          itemIndexes = indexList.toArray(new String[indexList.size()]);
          // Only the count is logged, not the index strings. For example, three indexes append
          // "item index;String::3".
          serviceParameter.append("item index;String::");
          serviceParameter.append(tmpIndex);

          // A second, independent count prefixes the operators, so the two arrays may have
          // different lengths.
          tmpIndex = aDataInputStream.readInt();
          if (tmpIndex < 0) {
            throw new IOException("Invalid operator count: " + tmpIndex);
          }
          List<Integer> operatorList = new ArrayList<Integer>();
          for (int loop = 0; loop < tmpIndex; loop++) {
            operatorList.add(Integer.valueOf(aDataInputStream.readInt()));
          }
          // The boxed list is copied into a primitive array of the same size.
          operators = new int[operatorList.size()];
          for (int loop = 0; loop < operators.length; loop++) {
            operators[loop] = operatorList.get(loop).intValue();
          }
          serviceParameter.append(",operator;int::");
          serviceParameter.append(tmpIndex);

          break;

        case 193:
          // Types 193 and 199 read a category id or a category name, then a group id, then a
          // permission byte.
          setCategoryId(aDataInputStream.readInt());
          setGroupId(aDataInputStream.readInt());
          setPermission(aDataInputStream.readByte());

          serviceParameter.append("category id;");
          serviceParameter.append(categoryId);
          serviceParameter.append(",group id;");
          serviceParameter.append(groupId);
          serviceParameter.append(",permission;");
          serviceParameter.append(permission);

          break;

        case 199:
          setCategoryName(aDataInputStream.readString());
          setGroupId(aDataInputStream.readInt());
          setPermission(aDataInputStream.readByte());

          serviceParameter.append("category name;");
          serviceParameter.append(categoryName);
          serviceParameter.append(",group id;");
          serviceParameter.append(groupId);
          serviceParameter.append(",permission;");
          serviceParameter.append(permission);

          break;

        case 172:
          // Type 172 reads only the item id.
          setItemId(aDataInputStream.readInt());

          serviceParameter.append("item id;");
          serviceParameter.append(itemId);

          break;
      }

    } catch (IOException ioe) {
      // The failure is logged here and then rethrown unchanged to the caller.
      cat.error("Error occured during reading Message via network", ioe);
      throw ioe;
    }
  }

  /* body stream writing */
  public void write(final OZDataOutputStream aDataOutputStream) throws IOException {
    try {
      // The class name goes out ahead of the environment and type.
      aDataOutputStream.writeString(this.getClassName());

      env.write(aDataOutputStream);
      aDataOutputStream.writeInt(getType());

      // Each case writes exactly the fields that the matching read case consumes, in the same
      // order.
      switch (type) {
        case 138:
          aDataOutputStream.writeInt(getGroupId());
          aDataOutputStream.writeByte(getPermission());

          break;
        case 191:
          aDataOutputStream.writeInt(getCategoryId());
          aDataOutputStream.writeInt(getUserId());
          aDataOutputStream.writeByte(getPermission());

          break;
        case 198:
          aDataOutputStream.writeString(getCategoryName());
          aDataOutputStream.writeInt(getUserId());
          aDataOutputStream.writeByte(getPermission());

          break;

        case 137:
          aDataOutputStream.writeInt(getUserId());
          aDataOutputStream.writeByte(getPermission());

          break;
        case 131:
          aDataOutputStream.writeInt(getCategoryId());

          break;
        case 197:
          aDataOutputStream.writeString(getCategoryName());

          break;
        case 161:
          // Type 161 writes each array's length and then its elements. Both arrays must have been
          // set through setItemIndex and setOperator before writing this type.
          aDataOutputStream.writeInt(itemIndexes.length);
          for (int loop = 0; loop < itemIndexes.length; loop++)
            aDataOutputStream.writeString(itemIndexes[loop]);
          aDataOutputStream.writeInt(operators.length);
          for (int loop = 0; loop < operators.length; loop++)
            aDataOutputStream.writeInt(operators[loop]);

          break;

        case 193:
          aDataOutputStream.writeInt(getCategoryId());
          aDataOutputStream.writeInt(getGroupId());
          aDataOutputStream.writeByte(getPermission());

          break;

        case 199:
          aDataOutputStream.writeString(getCategoryName());
          aDataOutputStream.writeInt(getGroupId());
          aDataOutputStream.writeByte(getPermission());

          break;
        case 172:
          aDataOutputStream.writeInt(getItemId());

          break;
      }

      // The stream is flushed once the whole body has been written.
      aDataOutputStream.flush();

    } catch (IOException ioe) {
      cat.error("Error occured in writing Message on network", ioe);
      throw ioe;
    }
  }
}
