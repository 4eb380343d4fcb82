/*
 * Carries an authority result to the client: the environment, a type code and, for codes 135, 136,
 * 150 and 151, a single permission byte. write sends class name, environment, type and payload in
 * that order and then flushes. read takes the same order without the class name, which must
 * already have been consumed. For any other code no permission byte is sent, and the reader keeps
 * its current value, 0 on a new object.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseAuthority extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseAuthority");
    private int type;
    /**
     * Sent only for the four permission codes.
     */
    private byte permission;
    
    public OZRepositoryResponseAuthority()
    {
		super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseAuthority");
    }
    
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
    
    public byte getPermission()
    {
        return permission;
    }
    
    public void setPermission(byte permission)              
    {
        this.permission = permission;
    }
    
    public void read(OZDataInputStream stream) throws IOException
    {
        try
        {
            env.read(stream);
            
            setType(stream.readInt());
            
            switch(type)
            {
                case 135  :
                case 136  :
                case 150  :
                case 151  :
                {
                    // This case list must match the one in write exactly, or reader and writer
                    // fall out of step on the stream.
                    setPermission(stream.readByte());
                    break;
                }
            }
        }
        catch(IOException e)
        {
            log.error("Error occured during reading Message via network", e);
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
            
            switch(type)
            {
                case 135  :
                case 136  :
                case 150  :
                case 151  :
                {
                    stream.writeByte(getPermission());
                    break;
                }
            }
            
            // Flushing here pushes the whole message out before the caller goes on.
            stream.flush();
        }
        catch(IOException e)
        {
            log.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
