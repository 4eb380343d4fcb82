/*
 * Defines the wire format for login requests: write emits the class name, the environment, the
 * type code and a type-specific payload, and read consumes everything after the class name in the
 * same order. Types 106, 188, 189 and 190 carry a user id, 104 and 105 a user name, and 156 an int
 * login value; other types, such as 176 and 177, carry nothing after the type code. toString gives
 * a one-line summary of the user id and login value.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestUserLoginCM 
	extends OZCPRequestAbstract implements OZRepositoryConst {
  protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestUserLogin");
  /**
   * userId stays -1 unless a user-id type was read or it was set directly; loginDVal defaults to
   * 0.
   */
  protected int userId = -1;
  protected String userName;
  protected int loginDVal;

  public OZRepositoryRequestUserLoginCM() {
    // The registered name is the subclass without the CM suffix, and write sends it as the first
    // string.
    setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserLogin");
  }

  /*
   * SETTER / GETTER Methods
   */

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  public int getLoginDVal() {
    return loginDVal;
  }
  
  public void setLoginDVal(int loginDVal) {
    this.loginDVal = loginDVal;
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
        case 106 : {
        	setUserId(in.readInt());
          serviceParameter.append("user id;");
          serviceParameter.append(userId);
          break;
        }

        case 104 : {
        	setUserName(in.readString());
          serviceParameter.append("user name;");
          serviceParameter.append(userName);
          break;
        }

        case 105 : {
        	setUserName(in.readString());
          serviceParameter.append("user name;");
          serviceParameter.append(userName);
          break;
        }
        
        // Types 188 and 189 share one layout: a single int user id.
        case 188 :
        case 189 : {
        	setUserId(in.readInt());
          serviceParameter.append("user id;");
          serviceParameter.append(userId);
          break;
        }
        
        case 156 : {
        	setLoginDVal(in.readInt());
        	serviceParameter.append("user login value;");
        	serviceParameter.append(loginDVal);
        	break;
        }
        
        case 190:
        {
        	setUserId (in.readInt());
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

        case 106: {
          out.writeInt(getUserId());
          break;
        }

        case 104: {
        	out.writeString(getUserName());
          break;
        }

        case 105: {
          out.writeString(getUserName());
          break;
        }
        case 188:
        case 189: {
          out.writeInt(getUserId());
          break;
        }

        case 156: {
          out.writeInt(getLoginDVal());
          break;
        }
        
        case 190 :
        {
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

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[");

    // Keeps only the text after the last dot, so the registered name becomes
    // "OZRepositoryRequestUserLogin"; a name without a dot is kept whole since lastIndexOf then
    // gives -1.
    sb.append(getClassName().substring(getClassName().lastIndexOf(".") + 1));

    sb.append("] ");
    // With user id 7 and login value 2 the result is "[OZRepositoryRequestUserLogin] [User
    // ID=7,Login Defalut value=2]".
    sb.append("[User ID=").append(userId).append(
              ",Login Defalut value=").append(loginDVal);

    sb.append("]");
    return sb.toString();
  }

}
