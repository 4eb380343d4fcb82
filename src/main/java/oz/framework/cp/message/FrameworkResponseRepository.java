/*
 * Serializes repository responses. Write emits the class name, the environment, a type code and
 * then a payload chosen by that code. Read expects the stream to be positioned after the class
 * name, and restores the environment, the type and the payload that type selects. A sender sets
 * the type, plus the fields that type's case writes, before calling write. Read fills payloads for
 * types 700, 705 and 706–709. Types 703 and 704 carry payload only on the write side, and other
 * codes carry none.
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

public class FrameworkResponseRepository extends OZCPResponseAbstract
                                 implements OZFrameworkConst {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
    protected int type;
    /**
     * Name/value pairs, carried only by type 700.
     */
    protected SortProperties prop;
    private int repositoryType;
    private int availableSearchOptions;
    /**
     * Filled by type 705; a zero count gives an empty array rather than null.
     */
    private String[] resourcesSyncErrorMsg;
    private int resourcesSyncResponseCode;
    /**
     * Strings carried by types 706 through 709, sent in list order.
     */
    private Vector cryptLog;
    
    public FrameworkResponseRepository() {
        setClassName("oz.framework.cp.message.FrameworkResponseRepository");
    }

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SortProperties getProperty() {
        return prop;
    }

    public void setProperty(SortProperties aprop) {
        this.prop = aprop;
    }
    
    public int getRepositoryType() {
        return repositoryType;
    }

    public void setRepositoryType(int i) {
        repositoryType = i;
    }
    
    public int getAvailableSearchOptions() {
        return availableSearchOptions;
    }

    public void setAvailableSearchOptions(int i) {
        availableSearchOptions = i;
    }
    
	public void setResourcesSyncErrorMsg(String[] i) {
        resourcesSyncErrorMsg = i;
    }

	public String[] getResourcesSyncErrorMsg() {
		return resourcesSyncErrorMsg;
	}
    
    public void setResourcesSyncResponseCode(int i) {
        resourcesSyncResponseCode = i;
    }

	public int getResourcesSyncResponseCode() {
        return resourcesSyncResponseCode;
    }
    
    public void setCryptLog(Vector ciphlog) {
        cryptLog = ciphlog;
    }

    public Vector getCryptLog( ) {
        return cryptLog;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {		        	
            env.read(in);
            setType(in.readInt());
            int len;
            // The type read just above picks the payload layout, so the environment and the type
            // must be consumed first.
            switch (type) {
            case 700:
                prop = new SortProperties();
                len = in.readInt();
                for (int i = 0; i < len; i++) {
                    // Each entry is a name string followed by its value string; a negative count
                    // skips the loop and leaves an empty set.
                    prop.setProperty(in.readString(), in.readString());
                }
                break;
            case 705:
                resourcesSyncResponseCode = in.readInt();
                len = in.readInt();
                // A negative count is rejected as malformed instead of quietly producing an empty
                // list.
                if (len < 0) {
                    throw new IOException("Invalid message count: " + len);
                }
                Vector errors = new Vector();
                
                for (int i = 0; i < len; i++) {
                    errors.add(in.readString());
                }
                // For example, a count of 2 followed by strings a and b gives an array of length
                // 2; a count of 0 gives a zero-length array.
                resourcesSyncErrorMsg = (String[]) errors.toArray(new String[errors.size()]);
                break;
            case 706:
            case 707:
            case 708:
            case 709:
                // A fresh Vector replaces any earlier log; a negative count leaves it empty.
                cryptLog = new Vector();
                len = in.readInt();
                for (int i = 0; i < len; i++) {
                    cryptLog.add(in.readString());
                }
                break;
            }
        }
        catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }

    }

  
    public void write(OZDataOutputStream out) throws IOException {
        try {
        	// The class name comes before the environment; read starts after it, so this string is
        	// the one part of the layout read does not consume.
        	out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            int n;
            switch (type) {
            case 700:

                n = prop.size();
                // The count comes from prop.size(), and entries follow in the order of
                // propertyNames(); a name without a value is sent with an empty string.
                out.writeInt(prop.size());
                Vector vector = prop.propertyNames();
                String s = "";
                for (int i = 0; i < vector.size(); i++) {
                    s = (String) vector.elementAt(i);
                    out.writeString(s);
                    out.writeString(prop.getProperty(s, ""));
                }
                break;
            case 703:
            	out.writeInt(repositoryType);
                break;
            case 704:
            	out.writeInt(availableSearchOptions);
            	int version = 0;
            	// After the options value come four fixed ints in this order; a reader must
            	// consume all four to stay aligned.
            	out.writeInt(4112);
            	version = 1;
            	out.writeInt(version);
            	out.writeInt(64);
            	out.writeInt(1024);
                break;
            case 705:
            	out.writeInt(resourcesSyncResponseCode);

            	n = resourcesSyncErrorMsg.length;
                // The length goes before the strings so the reader in case 705 knows how many to
                // read.
                out.writeInt(n);
                
                for (int i = 0; i < n; i++) {
                    out.writeString(resourcesSyncErrorMsg[i]);
                }
                break;
            
            case 706:
            case 707:
            case 708:
            case 709:
            	// With no log set, only a zero count follows the type code.
            	if(cryptLog == null) { out.writeInt(0); break; }
            	n= cryptLog.size();
                out.writeInt(cryptLog.size());
                for (int i = 0; i < cryptLog.size(); i++) {               	
                    out.writeString((String) cryptLog.get(i));
                }
                break;
            }
        	// The flush runs once after whichever case ran, including codes with no payload.
        	out.flush();
        }
        catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
