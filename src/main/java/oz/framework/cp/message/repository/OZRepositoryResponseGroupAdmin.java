/*
 * Returns an admin-check flag to the client: only for type code 116 is one boolean written after
 * the environment and type. For every other code the flag is not sent, and the reader keeps its
 * current value, false on a new object. write puts the class name first and flushes at the end.
 * read starts at the environment, so the name must already have been consumed.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseGroupAdmin extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseGroupAdmin");
    private int type;
    /**
     * Sent only for code 116.
     */
    private boolean checkAdmin;
    
    public OZRepositoryResponseGroupAdmin()
	{
		super();
		
        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseGroupAdmin");
	}
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)              
    {
        this.type = type;
    }
    
    public boolean getCheckAdmin()
    {
        return checkAdmin;
    }
    
    public void setCheckAdmin(boolean checkAdmin)              
    {
        this.checkAdmin = checkAdmin;
    }
    
    public void read(OZDataInputStream stream) throws IOException
    {
        try
        {
            env.read(stream);
            
            setType(stream.readInt());
            
            switch(type)
            {
                case 116  :
                {
                    // Read only for code 116, matching write.
                    setCheckAdmin(stream.readBoolean());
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
                case 116  :
                {
                    // Written only for 116, so setting the flag on a response of another type has
                    // no effect on the wire.
                    stream.writeBoolean(getCheckAdmin());
                    break;
                }
            }
            
            stream.flush();
        }
        catch(IOException e)
        {
            log.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
