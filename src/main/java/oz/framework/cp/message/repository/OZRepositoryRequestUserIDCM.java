/*
 * Defines the wire format for user and group id requests: write emits the class name, the
 * environment, the type code and a type-specific payload, and read consumes the environment, type
 * and payload in that same order. Type 109 carries a user id, 110 a user name, and 111 a group id,
 * an original group id and a user id. Types with no case here carry nothing after the type code,
 * and each read records the decoded values in serviceParameter.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestUserIDCM
    extends OZCPRequestAbstract implements OZRepositoryConst {

  protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +
                                                            ".OZRepositoryRequestUserID");
  protected String userName;
  /**
   * The int id fields default to -1 and keep that value when the current type's payload does not
   * set them.
   */
  protected int groupId = -1;
  protected int org_groupId = -1;
  protected int userId = -1;


  public OZRepositoryRequestUserIDCM() {
    // The registered name is the subclass without the CM suffix, and write sends it as the first
    // string.
    setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserID");
  }

  /*
   * GETTER / SETTER Methods
   */

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public int getOrgGroupId() {
    return org_groupId;
  }

  public void setOrgGroupId(int org_groupId) {
    this.org_groupId = org_groupId;
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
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

        case 109 : {
        	setUserId(in.readInt());
            serviceParameter.append("user id;");
            serviceParameter.append(userId);
          break;
        }

        case 110 : {
        	setUserName(in.readString());
          serviceParameter.append("user name;");
          serviceParameter.append(userName);
          break;
        }

        // Three ints are read in the order group id, original group id, user id, which write must
        // match; serviceParameter records only the group and user, e.g. "group id;3,user id;7".
        case 111 : {
        	setGroupId(in.readInt());
          setOrgGroupId(in.readInt());
          setUserId(in.readInt());
          serviceParameter.append("group id;");
          serviceParameter.append(groupId);
          serviceParameter.append(",user id;");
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

      // Each case must write exactly the fields, in the order, that the matching case in read
      // consumes.
      switch (type) {

        case 109: {
          out.writeInt(getUserId());
          break;
        }

        case 110: {
        	out.writeString(getUserName());
          break;
        }

        case 111: {
          out.writeInt(getGroupId());
          out.writeInt(getOrgGroupId());
          out.writeInt(getUserId());
          break;
        }

      }

      out.flush();

    } catch (IOException e) {
      cat.error("Error occured in writing Message on network", e);
      throw e;
    }

  }

}
