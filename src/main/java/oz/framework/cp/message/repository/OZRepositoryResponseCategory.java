/*
 * Returns a category result to the client as environment, type code and at most one int, chosen by
 * the code: a category id for 128, 179, 185 and 200, or an item count for 175. Every other code
 * carries no int. write sends the class name first and then the same fields that read takes, so
 * the name must already have been consumed when read runs. The two fields share one slot on the
 * wire, so a message never carries both.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseCategory extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseCategory");
    private int type;
    private int categoryId;
    /**
     * This field is public, so it can be set directly as well as through the setter. It is sent
     * only for type 175.
     */
    public int itemCountInCategory;
    
    public OZRepositoryResponseCategory()
    {
		super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseCategory");
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)              
    {
        this.type = type;
    }
    
    public int getCategoryId()
    {
        return categoryId;
    }
    
    public void setCategoryId(int categoryId)              
    {
        this.categoryId = categoryId;
    }
    
    public int getItemCountInCategory()
    {
        return itemCountInCategory;
    }
    
    public void setItemCountInCategory(int itemCountInCategory)              
    {
        this.itemCountInCategory = itemCountInCategory;
    }
    
    public void read(OZDataInputStream stream) throws IOException
    {
        try
        {
            env.read(stream);
            
            setType(stream.readInt());
            
            switch(type)
            {
                case 128  :
                case 179  :
                case 185  :
                case 200  :
                {
                    // Example: type 179 with category 42 is written as class name, environment,
                    // 179, 42. read restores categoryId 42 and leaves itemCountInCategory at 0 on
                    // a new object.
                    setCategoryId(stream.readInt());
                    break;
                }
                    
                case 175  :
                {
                    setItemCountInCategory(stream.readInt());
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
            
            // Whatever the field holds, a category id set on a 175 response is not sent, and
            // neither is an item count on the category codes.
            switch(type)
            {
                case 128  :
                case 179  :
                case 185  :
                case 200  :
                {
                    stream.writeInt(getCategoryId());
                    break;
                }
                    
                case 175  :
                {
                    stream.writeInt(getItemCountInCategory());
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
