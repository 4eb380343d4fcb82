/*
 * Carries a user-description request between client and server: write serialises the class name,
 * the environment, the type code and a payload chosen by type, and read restores the environment,
 * type and payload in the same order. Type 107 carries a user id followed by a description string,
 * type 108 only a user id, and any other type carries nothing after the type code. Each read also
 * records the decoded values as text in serviceParameter.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestUserDescCM
    extends OZCPRequestAbstract implements OZRepositoryConst {    

  protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestUserDesc");
   
  protected String description; 
  /**
   * Stays -1 when no payload set it, for example after reading a type other than 107 or 108.
   */
  protected int userId = -1;
    
  public OZRepositoryRequestUserDescCM() {
    // The registered name is the subclass without the CM suffix, and write sends it as the first
    // string on the wire.
    setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserDesc");
  }

  
  /*
   * SETTER / GETTER Methods
   */
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public int getUserId()
  {
    return this.userId;
  }
  
  public void setUserId(int userId)
  {
    this.userId = userId;
  } 
  

  public void read(OZDataInputStream in)
      throws IOException {

    try {

      // Reading begins with the environment; the class-name string that write sends first is not
      // consumed here.
      env.read(in);

      setType(in.readInt());
      switch (type) {
      	
        case 107 : {
        	setUserId(in.readInt());
        	setDescription(in.readString());
          // With user id 5 and description "abc" this leaves "user id;5,user description;abc" in
          // serviceParameter.
          serviceParameter.append("user id;");
          serviceParameter.append(userId);
          serviceParameter.append(",user description;");
          serviceParameter.append(description);
          break;
        }

        case 108 : {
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

        case 107: {
        	out.writeInt(getUserId());
        	out.writeString(getDescription());
        	break;
        }

        case 108: {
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
