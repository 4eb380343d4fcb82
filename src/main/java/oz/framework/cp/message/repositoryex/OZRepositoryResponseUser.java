/*
 * Carries one user-related repository response over the network. An integer type code decides
 * which single payload follows the shared env block. write emits the class name, env, the type and
 * that payload, then flushes. read mirrors this from env onward and fills only the field that
 * matches the type. Callers must set the type and its matching field before calling write.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseUser extends OZCPResponseAbstract
{
    /**
     * Used only to record read or write failures before they are rethrown.
     */
    private static final OZLog log
        = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryResponseUser");


    /**
     * Selects the payload: 1 or 2 carry userID; 4, 8, 16, 64 and 256 carry successable; 32 carries
     * userInfo; 128 and 512 carry userInfoList. Any other value carries nothing beyond the type
     * itself.
     */
    private int type;
    
    private String userID;
    /**
     * userName has accessors, but neither read nor write touches it, so it never crosses the wire.
     */
    private String userName;
    
    private boolean successable;
    
    private OZUserInfoImpl userInfo;
    private OZUserInfoListImpl userInfoList;
    
    public OZRepositoryResponseUser()
	{
	    super();
	    
	    setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseUser");
	}

	public final int getType()
	{
		return type;
	}

	public final void setType(int type)
	{
		this.type = type;
	}

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUserID()
    {
        return userID;
    }

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}

    public void setSuccessable(boolean successable)
    {
        this.successable = successable;
    }

    public boolean isSuccessable()
    {
        return successable;
    }

	/**
	 * Takes the concrete class because read and write call its own read and write methods; the
	 * getter exposes it only through the interface.
	 */
	public void setUserInfo(OZUserInfoImpl userInfo)
	{
		this.userInfo = userInfo;
	}

	public IOZUserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfoList(OZUserInfoListImpl userInfoList)
	{
		this.userInfoList = userInfoList;
	}

	public IOZUserInfoList getUserInfoList()
	{
		return userInfoList;
	}

	/**
	 * Expects the stream to be positioned past the class name that write puts first. It then reads
	 * env, the type, and the one payload chosen by the type. Fields belonging to other types keep
	 * whatever values they held before.
	 */
	public void read(OZDataInputStream in) throws IOException
    {
        try {            
            env.read(in);
            
            setType(in.readInt());
            
            switch(type) {
                case 1:
                case 2:
                    {
                        userID = in.readString();
                    }
                    break;

                case 4:
                case 8:
                case 16:
                    {
                        successable = in.readBoolean();
                    }
                    break;

                case 32:
                    {
                        // A new object is built on each read rather than filling one left over
                        // from an earlier response.
                        userInfo = new OZUserInfoImpl();
                        userInfo.read(in);
                    }
                    break;

                case 64:
                    {
                        successable = in.readBoolean();
                    }
                    break;

                case 128:
                case 512:
                    {
                        userInfoList = new OZUserInfoListImpl();
                        userInfoList.read(in);
                    }
                    break;

                case 256:
                    {
                        successable = in.readBoolean();
                    }
                    break;
            }
        } catch(IOException e) {
            // Logged here and rethrown, so the caller still sees the failure.
            log.error("Error occured during reading Message via network", e);
                
            throw e;
        }
	}

	/**
	 * The order must match read: class name, env, type, payload, then flush. For type 32, 128 or
	 * 512, the matching userInfo or userInfoList must be set, or a NullPointerException follows.
	 */
	public void write(OZDataOutputStream out) throws IOException
    {
        try {        
            out.writeString(getClassName());

            env.write(out);
            
            out.writeInt(getType());
            
            switch(type) {
                case 1:
                case 2:
                    {
                        out.writeString(userID);
                    }
                    break;

                case 4:
                case 8:
                case 16:
                    {
                        out.writeBoolean(successable);
                    }
                    break;

                case 32:
                    {
                        userInfo.write(out);
                    }
                    break;

                case 64:
                    {
                        out.writeBoolean(successable);
                    }
                    break;

                case 128:
                case 512:
                    {
                        userInfoList.write(out);
                    }
                    break;

                case 256:
                    {
                        out.writeBoolean(successable);
                    }
                    break;
            }

            out.flush();
        } catch(IOException e) {
            log.error("Error occured in writing Message on network", e);
                
            throw e;
        }
	}
}
