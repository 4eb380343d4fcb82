/*
 * Holds the wire form of a user-password request: an environment block, a type code and, for codes
 * 102 and 103, a user id followed by a password string. read and write use the same field order,
 * except that write puts the class name first, so that name must already have been consumed from
 * the stream when read runs. OZRepositoryRequestUserPwd extends this class to act on the fields.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestUserPwdCM extends OZCPRequestAbstract implements OZRepositoryConst
{
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestUserPwd");
    
    protected String password;
    /**
     * Stays -1 until read or setUserId assigns it.
     */
    protected int userId        = -1;
    
    
    
    
    public OZRepositoryRequestUserPwdCM()
	{
		super();
     
        // The name set here is the subclass's, so write sends OZRepositoryRequestUserPwd as the
        // class name even from an instance of this class.
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserPwd");
	}
    
    public String getPassword()
    {
        return password;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public int getUserId()
    {
        return userId;
    }
    
    public void setUserId(int userId)
    {
        this.userId = userId;
    }
    
    public void read(OZDataInputStream stream) throws IOException
    {
        try
        {
            env.read(stream);
            
            setType(stream.readInt());
            
            switch(type)
            {
                case 102    :
                case 103    :
                {
                    setUserId(stream.readInt());
                    setPassword(stream.readString());
                    // Only the user id is added to the service parameters; the password is left
                    // out.
                    serviceParameter.append("user id;");
                    serviceParameter.append(userId);
                    break;
                }
            }
        }
        catch(IOException e)
        {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }
    }
    
    public void write(OZDataOutputStream stream) throws IOException
    {
        
        try
        {
            stream.writeString(this.getClassName());
            
            env.write(stream);
            
            stream.writeInt(getType());
            // Codes other than 102 and 103 carry no user fields, so for them userId and password
            // are not sent.
            switch(type)
            {
                case 102    :
                case 103    :
                {
                    stream.writeInt(getUserId());
                    stream.writeString(getPassword());
                    break;
                }
            }
            
            stream.flush();
        }
        catch(IOException e)
        {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
