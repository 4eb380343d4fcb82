/*
 * Defines the wire format for repository requests. write sends the class name, environment, type
 * and a type-specific payload, and read decodes the same fields after the class name. The subclass
 * FrameworkRequestRepository then acts on those fields. Type 701 carries properties in prop, 705
 * carries an alias, item IDs and comments, 706 and 708 carry item IDs, and 707 and 709 carry cid
 * and a recursive flag. Other types carry nothing after the type. Both methods log an IOException
 * and rethrow it unchanged.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestRepositoryCM extends OZCPRequestAbstract implements OZFrameworkConst {


    /**
     * The logger category ends in FrameworkRequestRepository, the subclass's name, and it is the
     * logger that fetchMessage writes to.
     */
    protected static final OZLog  cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestRepository");

    /**
     * Property Object to send configuration property
     */
    protected SortProperties prop;
    
    /**
     * Resources Sync 
     */
    private String resourcesSyncAlias;
    /**
     * One field serves both the resources-sync accessors and setItemIDs/getItemIDs. Setting either
     * pair replaces the IDs used by 705, 706 and 708.
     */
    private String[] itemIDs;
    private String resourcesSyncComments;
    
    /**
     * Remote Encryption
     */
    private String cid;
    private boolean isRecursive;

    public FrameworkRequestRepositoryCM() {
        super();
        // Registers the subclass name, so write emits FrameworkRequestRepository as the class name
        // even for an instance of this class.
        setClassName("oz.framework.cp.message.FrameworkRequestRepository");
    }
    

    public SortProperties getProperty() {
        return prop;
    }

    public void setProperty(SortProperties prop) {
        this.prop = prop;
    }
    
    public void setResourcesSyncAlias(String resourcesSyncAlias) {
        this.resourcesSyncAlias = resourcesSyncAlias;
    }

    public String getResourcesSyncAlias() {
        return this.resourcesSyncAlias;
    }
    
    public void setResourcesSyncItemIDs(String[] itemIDs) {
        this.itemIDs = itemIDs;
    }

    public String[] getResourcesSyncItemIDs() {
        return this.itemIDs;
    }   
    
    public void setResourcesSyncComments(String resourcesSyncComments) {
        this.resourcesSyncComments = resourcesSyncComments;
    }

    public String getResourcesSyncComments() {
        return this.resourcesSyncComments;
    }

    
	public void setItemIDs(String[] itemIDs) {
		this.itemIDs = itemIDs;
	}


	public String[] getItemIDs() {
		return itemIDs;
	}


	public void setCID(String cid) {
		this.cid = cid;
	}
	
	public String getCID() {
		return cid;
	}

	public void setIsRecursive(boolean isRecursive) {
		this.isRecursive = isRecursive;
	}
	
	public boolean getIsRecursive() {
		return isRecursive;
	}

	/**
	 * Reads an int count, then that many strings. A negative count is rejected with IOException
	 * before any string is read. A count of 0 yields an empty array, never null.
	 */
	private static String[] readItemIDs(OZDataInputStream istream) throws IOException {
		int count = istream.readInt();
		if (count < 0) {
			throw new IOException("Invalid item count: " + count);
		}
		Vector items = new Vector();
		for (int i = 0; i < count; i++)
			items.addElement(istream.readString());
		String[] result = new String[items.size()];
		items.copyInto(result);
		return result;
	}

	
    public void read(OZDataInputStream istream) throws IOException {
        try {
            // read env. info.first
            env.read(istream);
            // read type
            setType(istream.readInt());
            int count = 0;
            switch (getType()) {
                //* modify repository property
                case 701:
	                    count = istream.readInt();
	                    prop = new SortProperties();
	
	                    for (int i = 0; i < count; i++) {
	                        // put replaces a repeated key, but serviceParameter records the raw
	                        // count. For example, count 3 with keys a, b, a logs 3 while prop
	                        // holds 2 entries.
	                        prop.put(istream.readString(), istream.readString());
	                    }
	                    serviceParameter.append("RepositoryConfigProperty;").append("Properties::")
	                    .append(count);
	                    break;
                    
                //* resources sync
                case 705 :
                	setResourcesSyncAlias(istream.readString());
                	
                    // The item IDs sit between the alias and the comments, in the same order that
                    // write uses.
                    itemIDs = readItemIDs(istream);

                	setResourcesSyncComments(istream.readString());                	
        	    	break;
        	    	
        	    case 706 :
                    itemIDs = readItemIDs(istream);
        	    	break;
        	    	
        	    case 707 :
        	    	cid = istream.readString();
        	    	// Types 707 and 709 share this layout: the cid string, then a boolean.
        	    	isRecursive = istream.readBoolean();
        	    	break;
        	    	
        	    case 708 :
                    itemIDs = readItemIDs(istream);
        	    	break;
        	    	
        	    case 709 :
        	    	cid = istream.readString();
        	    	isRecursive = istream.readBoolean();
        	    	break;        	    	
            }
        }
        catch (IOException e) {
            cat.error("Error occured during reading Message via network",e);
            throw e;
        }
    }


    /**
     * write
     */
    public void write(OZDataOutputStream ostream) throws IOException {
    	String str = "";
        try {
        
            // write class Name and environment
            ostream.writeString(getClassName());
            env.write(ostream);
            ostream.writeInt(getType());
            int count = 0;
            switch (getType()) {
                //* modify repository property
                case 701 :
                    // write number of property
	                    ostream.writeInt(prop.size());
	
	                    // The count comes from prop.size() and the loop walks propertyNames().
	                    // Each key written is followed by its value, and an empty string is
	                    // written when getProperty finds no value.
	                    Vector keys = prop.propertyNames();
	                    str = "";
	
	                    for (int i = 0; i < keys.size(); i++) {
	                        str = (String) keys.elementAt(i);
	                        ostream.writeString(str);
	                        ostream.writeString(prop.getProperty(str, ""));
	                    }
	                    break;
	                    
                //* resources sync
                case 705 :
            	    ostream.writeString(getResourcesSyncAlias());
            	    // A null itemIDs goes out as count 0, which readItemIDs turns into an empty
            	    // array, so null does not survive a round trip.
            	    if(itemIDs != null)
            	    {
                	    count = itemIDs.length;
                	    ostream.writeInt(count);
                	    
                	    for(int i = 0; i < count; i++)
                	    	ostream.writeString(itemIDs[i]);
            	    }
            	    else // no item IDs are sent as an empty list
            	    	ostream.writeInt(0);
            	    
            	    ostream.writeString(getResourcesSyncComments());
            	    break;
            	    
	        case 706 :

	        	// Same null-to-zero rule as for 705, and 708 below uses it as well.
	        	if( itemIDs == null ) {
	        		ostream.writeInt(0);	        		
	        	}else {
	        		count = itemIDs.length;
	        		ostream.writeInt(count);

	        		for(int i = 0; i < count; i++)
	        			ostream.writeString(itemIDs[i]);
	        	}	  
	        	break;
	        	
	        case 707 :
	    	    ostream.writeString(cid);
	    	    ostream.writeBoolean(isRecursive);
	    	    break;
	    	    	
	        case 708 :
                
	        	if( itemIDs == null ) {
	        		ostream.writeInt(0);	        		
	        	}else {
	        		count = itemIDs.length;
	        		ostream.writeInt(count);

	        		for(int i = 0; i < count; i++)
	        			ostream.writeString(itemIDs[i]);
	        	}
        	    break;
	    	    	
	        case 709 :
	    	    ostream.writeString(cid);
	    	    ostream.writeBoolean(isRecursive);
	    	    break;
	    	    
            }
            // Flushed once after the whole message, so buffered payload bytes are pushed out
            // before the caller continues.
            ostream.flush();

        }
        catch (IOException e) {
            cat.error("Error occured in writing Message on network",e);
            throw e;
        }
    }


}
