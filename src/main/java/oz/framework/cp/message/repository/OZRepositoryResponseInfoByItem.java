/*
 * Returns one id found for an item query: a category id for type 123, a group id for 124 and an
 * item id for 201, each as a single int after environment and type. Any other code sends no id.
 * The three ids share one slot on the wire, so each message carries at most one, and the fields
 * not chosen keep their current values on read, 0 on a new object. write puts the class name first
 * and flushes, and read expects that name to have been consumed already.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseInfoByItem extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseInfoByItem");
    private int type;
    /**
     * Sent only for code 201.
     */
    private int itemId;
    /**
     * Sent only for code 124.
     */
    private int groupId;
    /**
     * Sent only for code 123.
     */
    private int categoryId;
    
    public OZRepositoryResponseInfoByItem()
	{
		super();

        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseInfoByItem");
	}
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)              
    {
        this.type = type;
    }
    
    public int getItemId()
    {
        return itemId;
    }
    
    public void setItemId(int itemId)              
    {
        this.itemId = itemId;
    }

    public int getGroupId()
    {
        return groupId;
    }
    
    public void setGroupId(int groupId)              
    {
        this.groupId = groupId;
    }    
    
    public int getCategoryId()
    {
        return categoryId;
    }
    
    public void setCategoryId(int categoryId)              
    {
        this.categoryId = categoryId;
    }
    
    
    public void read(OZDataInputStream stream) throws IOException
    {
        try
        {
            env.read(stream);
        
            setType(stream.readInt());
        
            switch(type)
            {
                // Example: a message of type 123 followed by 5 sets categoryId to 5, while groupId
                // and itemId keep their current values.
                case 123  :
                {
                    setCategoryId(stream.readInt());
                    break;
                }
                
                case 124  :
                {
                    setGroupId(stream.readInt());
                    break;
                }
                
                case 201  :
                {
                    setItemId(stream.readInt());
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
            
            // The code-to-field mapping here must match read's exactly; swapping two cases would
            // put an id into the wrong field on the other side without any error.
            switch(type)
            {
                case 123  :
                {
                    stream.writeInt(getCategoryId());
                    break;
                }
                
                case 124  :
                {
                    stream.writeInt(getGroupId());
                    break;
                }
                
                // Code 201 sends the item id; setting a group or category id on the same response
                // has no effect on what is written.
                case 201  :
                {
                    stream.writeInt(getItemId());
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
