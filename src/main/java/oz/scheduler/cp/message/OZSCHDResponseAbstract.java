/*
 * Base for scheduler response messages. It holds id, password, class name and version, and gives
 * subclasses a shared header format plus helpers for sending string property maps. Subclasses call
 * super.write before writing their own fields and super.read before reading theirs, so the header
 * comes first.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.SortProperties;

public abstract class OZSCHDResponseAbstract {
    private String id = "";

    private String password = "";

    private String className = "";

    private int version = 0;

    public String getId() {
        return id;
    }

    public void setId(String aUserId) {
        id = aUserId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        password = aPassword;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Takes the next int as the version and the next string as the class name.
     */
    public void read(OZDataInputStream in) throws IOException {
        int versionCheck = in.readInt();
        String headerClassName = in.readString();
        setVersion(versionCheck);
        setClassName(headerClassName);
    }

    /**
     * Header layout: a fixed int constant, the class name, the version, then the class name again.
     */
    public void write(OZDataOutputStream out) throws IOException {
        out.writeInt(6550);
        out.writeString(getClassName());
        out.writeInt(getVersion());
        out.writeString(getClassName());
    }

    /**
     * Writes the map size, then each key and its value as strings in propertyNames order. A key
     * with no value is sent as an empty string. props must not be null.
     */
    public void writeProperties(OZDataOutputStream out, SortProperties props) throws IOException {
        Vector list = props.propertyNames();
        Vector vect = new Vector();

        out.writeInt(props.size());
        String tmpKey = "";
        String tmpValue = "";
        for (int i = 0; i < list.size(); i++) {
            tmpKey = (String) list.elementAt(i);
            tmpValue = props.getProperty(tmpKey, "");
            out.writeString(tmpKey);
            out.writeString(tmpValue);
        }

    }

    /**
     * Reverse of writeProperties: reads a count, then that many key/value string pairs. A count of
     * zero yields an empty map.
     */
    public SortProperties readProperties(OZDataInputStream in) throws IOException {
        int vSize = in.readInt();
        SortProperties props = new SortProperties();
        String tmpKey = "";
        String tmpValue = "";
        for (int i = 0; i < vSize; i++) {
            tmpKey = in.readString();
            tmpValue = in.readString();
            props.setProperty(tmpKey, tmpValue);
        }
        return props;
    }

}
