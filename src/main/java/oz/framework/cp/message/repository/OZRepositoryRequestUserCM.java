/*
 * Defines the wire format of the user request. read decodes the environment, an int type code, and
 * then that type's fields, and appends a readable trail to serviceParameter. write sends the class
 * name, the environment, the type and the same fields in the same order. The defaults on the
 * fields fill in whatever the decoded type does not carry.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestUserCM extends OZCPRequestAbstract implements OZRepositoryConst {
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestUser");

  protected String userName;

  protected String password;

  /**
   * Stays at -1 for types that carry no group.
   */
  protected int groupId = -1;

  protected String description;

  /* constructor */
  public OZRepositoryRequestUserCM() {
    setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUser");
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(final String aUserName) {
    this.userName = aUserName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(final String aPassword) {
    this.password = aPassword;
  }

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(final int aGroupId) {
    this.groupId = aGroupId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String aDescription) {
    this.description = aDescription;
  }

  /**
   * Stays at -1 for type 100, which identifies the user by name instead.
   */
  protected int userId = -1;

  public int getUserId() {
    return userId;
  }

  public void setUserId(final int anUserId) {
    this.userId = anUserId;
  }

  /* body stream reading */
  public void read(final OZDataInputStream aDataInputStream) throws IOException {
    try {

      env.read(aDataInputStream);
      // The type decides which of the layouts below is read.
      setType(aDataInputStream.readInt());

      switch (type) {
        case 100:
          // Type 100 reads the name, password, group id and description in that order. The
          // password is left out of serviceParameter.
          setUserName(aDataInputStream.readString());
          setPassword(aDataInputStream.readString());
          setGroupId(aDataInputStream.readInt());
          setDescription(aDataInputStream.readString());

          serviceParameter.append("user name;");
          serviceParameter.append(userName);
          serviceParameter.append(",group id;");
          serviceParameter.append(groupId);
          serviceParameter.append(",user description;");
          serviceParameter.append(description);

          break;

        case 173:
          // Types 173 and 101 carry a single user id.
          setUserId(aDataInputStream.readInt());

          serviceParameter.append("user id;");
          serviceParameter.append(userId);

          break;

        case 101:
          setUserId(aDataInputStream.readInt());

          serviceParameter.append("user id;");
          serviceParameter.append(userId);
          serviceParameter.append(",user name;");
          serviceParameter.append(userName);

          break;

        case 143:
          setUserId(aDataInputStream.readInt());
          // Type 143 reads the id before the new name, matching the order used by write.
          setUserName(aDataInputStream.readString());

          serviceParameter.append("user id;");
          serviceParameter.append(userId);

          break;

        // Types 302 and 303 share one layout, the group id followed by the user id, and add
        // nothing to serviceParameter.
        case 302:
        case 303:
          setGroupId(aDataInputStream.readInt());
          setUserId(aDataInputStream.readInt());

          break;
      }

    } catch (IOException ioe) {
      // The failure is logged and then rethrown unchanged.
      cat.error("Error occured during reading Message via network", ioe);
      throw ioe;
    }
  }

  /* body stream writing */
  public void write(final OZDataOutputStream aDataOutputStream) throws IOException {
    try {
      // The class name is written first, ahead of the environment and type.
      aDataOutputStream.writeString(this.getClassName());

      env.write(aDataOutputStream);
      aDataOutputStream.writeInt(getType());

      switch (type) {
        case 100:
          aDataOutputStream.writeString(getUserName());
          aDataOutputStream.writeString(getPassword());
          aDataOutputStream.writeInt(getGroupId());
          aDataOutputStream.writeString(getDescription());

          break;

        // Types 173 and 101 share the single-int layout on write as well.
        case 173:
        case 101:
          aDataOutputStream.writeInt(getUserId());

          break;

        case 143:
          aDataOutputStream.writeInt(getUserId());
          aDataOutputStream.writeString(getUserName());

          break;

        case 302:
        case 303:
          aDataOutputStream.writeInt(getGroupId());
          aDataOutputStream.writeInt(getUserId());

          break;
      }

      // The stream is flushed after the body has been written.
      aDataOutputStream.flush();

    } catch (IOException ioe) {
      cat.error("Error occured in writing Message on network", ioe);
      throw ioe;
    }
  }
}
