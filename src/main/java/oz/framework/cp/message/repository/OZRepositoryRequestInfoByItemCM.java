/*
 * Wire format for per-item requests: write emits the class name, the environment, the type and a
 * type-specific list of ints, and read parses the same list from the environment onward. Type 125
 * carries the source category, the target category and the item id, in that order. Type 201
 * carries the category and the item id, and 123 carries only the item id. read also appends a
 * category and item summary to serviceParameter, which for 125 leaves out the target category.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * <p>Detailed Description: Fetch service is: Instruction to get individual information </p>
 */
public class OZRepositoryRequestInfoByItemCM extends OZCPRequestAbstract implements OZRepositoryConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestInfoByItem");

    protected int groupId = -1;

    // Category ID of the source item
    protected int categoryId = -1;

    // Target category ID of a copy
    protected int new_categoryId = -1;
    
    /**
     * The item id stays -1 until it is read or set, and for type 123 it is the only field sent.
     */
    protected int itemId = -1;

    //////////////////////////////////////////////////
    // Method
    public OZRepositoryRequestInfoByItemCM() {
    	super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestInfoByItem");
    }

    public int getGroupId() {return groupId;}
    public void setGroupId(int groupId) {this.groupId = groupId;}

    public int getCategoryId() {return categoryId;}
    public void setCategoryId(int categoryId) {this.categoryId = categoryId;}

    public int getNewCategoryId() {return new_categoryId;}
    public void setNewCategoryId(int new_categoryId) {this.new_categoryId = new_categoryId;}

    public int getItemId() {return itemId;}
    
    public void setItemId(int itemId) {this.itemId = itemId;}

    public void read(OZDataInputStream in) throws IOException 
    {
        try
        {
            env.read(in);
            setType(in.readInt());

            switch (type)
            {
	            // The read order of source category, target category and item must match write's
	            // order for 125; for values 4, 9 and 30 the summary is "category id;4,item id;30".
	            case 125:
	                setCategoryId(in.readInt());
	                setNewCategoryId(in.readInt());
	                setItemId(in.readInt());
	            	serviceParameter.append("category id;");
	            	serviceParameter.append(categoryId);
	            	serviceParameter.append(",item id;");
	            	serviceParameter.append(itemId);
	                break;

	            // Type 201 has no target category, so new_categoryId keeps whatever value it
	            // already held.
	            case 201:
	                setCategoryId(in.readInt());
	                setItemId(in.readInt());
	            	serviceParameter.append("category id;");
	            	serviceParameter.append(categoryId);
	            	serviceParameter.append(",item id;");
	            	serviceParameter.append(itemId);
	                break;

	            case 123:
	            	setItemId(in.readInt());
	            	serviceParameter.append("item id;");
	            	serviceParameter.append(itemId);
	                break;

	            default:
	                break;
            }
        }
        catch (IOException ex)
        {
            cat.error("Error occured during reading Message via network",ex);
            throw ex;
        }
    }

    public void write(OZDataOutputStream out) throws IOException 
    {
        try 
        {
        	// read does not consume this class name, because it starts at the environment.
        	out.writeString(getClassName());
        	
            env.write(out);
            out.writeInt(getType());

            switch (type) 
            {
	            // The cases appear in a different order than in read, which does not matter since
	            // each case matches one type; what must stay aligned is the field order within
	            // each case.
	            case 201:
	                out.writeInt(getCategoryId());
	                out.writeInt(getItemId());
	                break;

	            case 125:
	                out.writeInt(getCategoryId());
	                out.writeInt(getNewCategoryId());
	                out.writeInt(getItemId());
	                break;
	
	            case 123:
	                out.writeInt(getItemId());
	                break;

	            default:
	                break;
            }
            out.flush();
        } 
        catch (IOException ex) 
        {
        	cat.error("Error occured in writing Message on network",ex);
            throw ex;
        }
    }
}
