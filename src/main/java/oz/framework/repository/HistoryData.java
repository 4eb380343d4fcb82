/*
 * Holds one version-history entry of a repository item, namely its path, version number, check-in
 * user and date, and streams them as an attribute list. read expects the keys that write puts: "f"
 * path, "v" version, "u" user, "d" date.
 */
package oz.framework.repository;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.olap.cp.io.OZStreamable;
import oz.util.OZAttributeList;

/**
 * Item History data
 */
public class HistoryData implements OZRepositoryHistory, OZStreamable {

    public String itemPath;
    public int itemVersion;
    /**
     * Kept as the text stored in the stream; no date parsing happens here.
     */
    public String date;
    public String checkInUser;

    public HistoryData() {
    }

    //-- Accessing Methods --------------------------------//

    /**
     * 
     * @return String
     */
    public String getHistoryItemPath() {

        return (itemPath);

    }

    /**
     * 
     * @return int
     */
    public int getHistoryItemVersion() {

        return (itemVersion);

    }

    /**
     * 
     * @return String
     */
    public String getHistoryDate() {

        return (date);

    }

    /**
     * 
     * @return String
     */
    public String getHistoryCheckInUser() {

        return (checkInUser);

    }

    //-- File IO methods ----------------------------------------------------------------------//

    /**
     * 
     * @param dis
     * @throws IOException
     */
    public void read(OZDataInputStream dis) throws IOException {

        OZAttributeList attrs = new OZAttributeList();
        attrs.read(dis);
        this.itemPath = attrs.get("f");
        // A non-numeric version throws NumberFormatException after the path is set but before the
        // user and date are.
        this.itemVersion = Integer.parseInt(attrs.get("v"));
        this.checkInUser = attrs.get("u");
        this.date = attrs.get("d");

    }

    /**
     * 
     * @param dos
     * @throws IOException
     */
    public void write(OZDataOutputStream dos) throws IOException {

        OZAttributeList attrs = new OZAttributeList();
        attrs.put("f", this.itemPath);
        // The version is written as decimal text so the parseInt in read can restore it.
        attrs.put("v", Integer.toString(this.itemVersion));
        attrs.put("u", this.checkInUser);
        attrs.put("d", this.date);
        attrs.write(dos);

    }

}
