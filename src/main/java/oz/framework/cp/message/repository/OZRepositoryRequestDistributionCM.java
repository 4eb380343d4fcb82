/*
 * Carries the fields of a distribution request over the wire. After the environment and type code,
 * type 407 carries one string, the distribution root. Type 408 carries an item count followed by
 * that many strings. read and write keep this layout in step, and write prefixes the class name so
 * the message starts the same way as the other request messages.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.ArrayList;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestDistributionCM extends OZCPRequestAbstract implements OZRepositoryConst {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryRequestDistribution");
    public OZRepositoryRequestDistributionCM() {
        super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestDistribution");
    }
    
    /**
     * Set only for type 407 and stays null otherwise.
     */
    private String distributionRoot = null;
    /**
     * Set only for type 408, holding the ids in the order they were read.
     */
    private String[] itemIDs = null;
    
    public String getDistributionRoot() {
        return distributionRoot;
    }
    public void setDistributionRoot(String distributionRoot) {
        this.distributionRoot = distributionRoot;
    }
    
    public String[] getItemIDs() {
        return itemIDs;
    }
    public void setItemIDs(String[] itemIDs) {
        this.itemIDs = itemIDs;
    }
    
	public void read(OZDataInputStream in) throws IOException {
	    try {
	        
	        env.read(in);
            setType(in.readInt());
            
            switch(type) {
                
                case 407 : 
                    setDistributionRoot(in.readString());
                    break;
                    
                case 408 :
                    int size =  in.readInt();
                    // A negative count is refused with an IOException. A count of zero gives an
                    // empty array rather than null.
                    if (size < 0) {
                        throw new IOException("Invalid item count: " + size);
                    }
                    ArrayList itemIDList = new ArrayList();
                    for (int i=0; i<size; i++) {
                        itemIDList.add(in.readString());
                    }
                    // The list is copied into a String[] sized to the number of strings read; a
                    // count of 3 gives three ids in stream order.
                    String[] itemIDs = (String[]) itemIDList.toArray(new String[itemIDList.size()]);
                    setItemIDs(itemIDs);
            }
            
        } catch (IOException e) {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }
	}

	public void write(OZDataOutputStream out) throws IOException {
	    try {
    	    
    	    out.writeString(getClassName());
    	    env.write(out);
    	    out.writeInt(getType());
    		
    	    switch(type) {
    	        
    	        case 407 :
    	            out.writeString(getDistributionRoot());
    	            break;
    	            
    	        case 408 :
    	            // Writes the count before the ids, matching the layout read expects, so
    	            // itemIDs must be set for type 408 before write is called.
    	            out.writeInt(itemIDs.length);
    	            for (int i=0; i<itemIDs.length; i++) {
    	                out.writeString(itemIDs[i]);
    	            }
    	    }
    	    
    	    out.flush();
    	    
        } catch (IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
	}

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        // Prints only the simple class name and the root, for example
        // "[OZRepositoryRequestDistribution] [Distribution Root=/a]". Item ids are not included.
        sb.append(getClassName().substring(getClassName().lastIndexOf(".") + 1));
        sb.append("] ");
        sb.append("[Distribution Root=");
        sb.append(distributionRoot);
        sb.append("]");
        return sb.toString();
    }
    
}
