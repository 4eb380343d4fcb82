/*
 * Response message whose typed payload has one handled shape: for type 385, a key/value property
 * list. read takes the env block, the int type and, for 385, a count followed by that many
 * key/value string pairs into a new SortProperties. write emits the class name first, then the
 * same sequence, and flushes. For any other type only env and type are exchanged, and read leaves
 * m_prop as it was.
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

public class FrameworkResponseDataBind extends OZCPResponseAbstract implements OZFrameworkConst {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseDataBind");

	public FrameworkResponseDataBind() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseDataBind");
	}

    /**
     * Selects the payload layout; only 385 adds data after the type.
     */
    protected int m_type;
    public int getType() { return m_type; }
    public void setType(int type) { m_type = type;}

    protected SortProperties m_prop;
    public SortProperties getProperty() { return m_prop; }
    public void setProperty(SortProperties prop) { m_prop = prop;}

    public void read(OZDataInputStream z) throws IOException {
        try {
            env.read(z);
            setType(z.readInt());
            switch (m_type) {
                case 385: // property list
                    {
                        int nSize = z.readInt();
                        m_prop = new SortProperties();
                        // A negative count runs no iterations and leaves an empty property set.
                        for( int i = 0; i < nSize; i++ ) {
                            // Java evaluates arguments left to right, so the key is read before
                            // its value, matching the key-then-value order write uses.
                            m_prop.setProperty(z.readString(), z.readString());
                        }
                    }
                    break;
            }
        } catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    public void write(OZDataOutputStream z) throws IOException {
        try {
            z.writeString(getClassName());
            env.write(z);
            z.writeInt(this.getType());
            
            switch (m_type) {
                case 385: // property list

                    // For type 385, m_prop must be set before write, because its size and property
                    // names are read here.
                    z.writeInt(m_prop.size());                    
                    String key = "", value = "";
                    Vector vec = m_prop.propertyNames();
                    for( int i = 0; i < vec.size(); i++ ) {
                        key = (String)vec.elementAt(i);
                        z.writeString(key);
                        // The empty-string default means a key without a value is sent as an empty
                        // string rather than null.
                        z.writeString(m_prop.getProperty(key, ""));
                    }            
                    break;
            }

            z.flush();
        } catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
