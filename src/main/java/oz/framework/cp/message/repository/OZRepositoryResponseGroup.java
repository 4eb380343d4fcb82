/*
 * Returns a group id to the client for type codes 113, 304 and 406; any other code sends only
 * environment and type. write sends class name, environment, type and the optional id in that
 * order and then flushes. read takes the same order without the class name, which must already
 * have been consumed. A code outside the list leaves groupId unsent, and on read it keeps its
 * current value, 0 on a new object.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseGroup extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseGroup");
    private int type;
    /**
     * Sent only for codes 113, 304 and 406.
     */
    private int groupId;
    
    public OZRepositoryResponseGroup()
	{
		super();

        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseGroup");
	}
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)              
    {
        this.type = type;
    }
    
    public int getGroupId()
    {
        return groupId;
    }
    
    public void setGroupId(int groupId)              
    {
        this.groupId = groupId;
    }

    
    public void read(OZDataInputStream stream) throws IOException
    {
        try
        {
            env.read(stream);
        
            setType(stream.readInt());
        
            switch(type)
            {
                case 113  :
                case 304  :
                case 406  :
                {
                    // This case list must match write's, or the id and everything after it would
                    // be read out of step.
                    setGroupId(stream.readInt());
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
            
            // Example: type 304 with group 7 is written as class name, environment, 304, 7; type
            // 999 with the same group is written as class name, environment, 999.
            switch(type)
            {
                case 113  :
                case 304  :
                case 406  :
                {
                    stream.writeInt(getGroupId());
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
