/*
 * Returns category data to the client: for codes 132, 152, 153, 192, 194 and 195 a whole
 * CategoryList, for 171 a single CategoryData, and for any other code nothing beyond environment
 * and type. The payload objects serialize themselves, so this class only picks which one follows
 * the type. write sends the class name first, and that name must already have been consumed from
 * the stream when read runs.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repository.CategoryData;
import oz.framework.repository.CategoryList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseCategoryList extends OZCPResponseAbstract implements OZRepositoryConst
{
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryResponseCategoryList");
    
    /**
     * Used only by the list codes.
     */
    private CategoryList categoryInfoList;
    private int type;
    /**
     * Used only by code 171.
     */
    private CategoryData categoryInfo;
    
    public OZRepositoryResponseCategoryList()
	{
		super();
		
        setClassName("oz.framework.cp.message.repository.OZRepositoryResponseCategoryList");
	}
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)              
    {
        this.type = type;
    }
    
    public CategoryList getCategoryInfoList()
    {
        return categoryInfoList;
    }
    
    public void setCategoryInfoList(CategoryList treeObjectList)
    {
        this.categoryInfoList = treeObjectList;
    }
    
    public CategoryData getCategoryInfo()
    {
        return categoryInfo;
    }
    
    public void setCategoryInfo(CategoryData categoryInfo)
    {
        this.categoryInfo = categoryInfo;
    }
    
    public void read(OZDataInputStream stream) throws IOException
    {
        try
        {
            env.read(stream);
            
            setType(stream.readInt());
            
            switch(type)
            {
                case 132  :
                case 152  :
                case 153  :
                case 192  :
                case 194  :
                case 195  :
                {
                    // Each read makes a new list that fills itself from the stream, replacing any
                    // earlier one.
                    categoryInfoList = new CategoryList();
                    categoryInfoList.read(stream);
                    break;
                }
                    
                case 171  :
                {
                    // Code 171 carries one category instead of a list, built the same way.
                    categoryInfo = new CategoryData();
                    categoryInfo.read(stream);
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
            
            // The cases mirror read's, so for each code the object read back has the same kind as
            // the one written here.
            switch(type)
            {
                case 132  :
                case 152  :
                case 153  :
                case 192  :
                case 194  :
                case 195  :
                {
                    // For the list codes the list must have been set before write; its contents
                    // follow the type directly.
                    categoryInfoList.write(stream);
                    break;
                }
                
                case 171  :
                {
                    // For code 171 a CategoryData must have been set.
                    categoryInfo.write(stream);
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
