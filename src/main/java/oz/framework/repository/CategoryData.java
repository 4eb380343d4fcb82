/*
 * Holds one repository category's name, ids, admin entries, permission bytes, description and full
 * path, and streams them as a single attribute list. write puts each field under a short key and
 * read parses the same keys back, so the two methods must change together. Admins are stored as a
 * count under "u#" plus numbered "u"/"un" pairs starting at 1. The combined permission is the
 * bitwise OR of the direct and indirect bytes.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.olap.cp.io.OZStreamable;
import oz.util.OZAttributeList;

/**
 * Category Info in Repository.
 */
public class CategoryData implements  OZRepositoryCategory, OZStreamable {

    public String categoryName;
    public int categoryId;
    public int parentCategoryId;
    /**
     * AdminEntry objects in insertion order; read and write keep that order through the numbered
     * keys.
     */
    private Vector adminList = new Vector();
    public byte directPermission = 0;
    public byte inDirectPermission = 0;
    public String description = "";
    public String fullPath = "";
     
    public CategoryData() {
    }

    /**
     * Add administrative user id & name.
     * 
     * @param id User ID
     * @param nm User Name
     */
    public void addAdmin(int id, String nm) {

        if (id >= Integer.MIN_VALUE) {
            // Each call appends, so adding the same id twice stores two entries and write emits
            // both.
            adminList.addElement(new AdminEntry(id, nm));
        }

    }

    /**
     * 
     * @return String
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * 
     * @return int
     */
    public int getCategoryID() {
        return categoryId;
    }

    /**
     * 
     * @return int
     */
    public int getParentCategoryID() {
        return parentCategoryId;
    }

    /**
     * 
     * @return Vector
     */
    public Vector getCategoryAdminList() {

        // Returns the live list of AdminEntry objects, so changes made through it show up in the
        // next write.
        return (adminList);

    }

    /**
     * 
     * @return byte
     */
    public byte getDirectPermission() {
        return directPermission;
    }

    /**
     * 
     * @return byte
     */
    public byte getInDirectPermission() {
        return inDirectPermission;
    }

    /**
     * 
     * @return byte
     */
    public byte getPermission() {
        // A bit set in either byte is set in the result, e.g. direct 0x01 and indirect 0x04 give
        // 0x05.
        return (byte) (this.directPermission | this.inDirectPermission);
    }

    /**
     * 
     * @return String
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @return String
     */
    public String getFullPath() {
        return (this.fullPath);

    }

    /**
     * Holds the ID and name of an administrator of the category.
     */
    class AdminEntry {

        public int id;
        public String name;

        AdminEntry(int id, String nm) {

            this.id = id;
            this.name = nm;

        }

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

        this.categoryName = attrs.get("n");
        this.categoryId = Integer.parseInt(attrs.get("c"));
        this.parentCategoryId = Integer.parseInt(attrs.get("pc"));

        // Admins are appended to the list the object already holds, so reading into a fresh object
        // yields exactly the streamed entries; a non-numeric count or id throws
        // NumberFormatException.
        int cnt = Integer.parseInt(attrs.get("u#"));
        for (int k = 1; k <= cnt; k++) {
            int id = Integer.parseInt(attrs.get("u" + k));
            String nm = attrs.get("un" + k);
            this.addAdmin(id, nm);
        } //--> end for

        // The byte cast keeps the low 8 bits; write stores the signed byte value, so -1 goes out
        // as "-1" and comes back as -1.
        this.directPermission = (byte) Integer.parseInt(attrs.get("dp"));
        this.inDirectPermission = (byte) Integer.parseInt(attrs.get("idp"));
        this.description = attrs.get("d");
        this.fullPath = attrs.get("f");

    }

    public void write(OZDataOutputStream dos) throws IOException {

        OZAttributeList attrs = new OZAttributeList();
        attrs.put("n", this.categoryName);
        attrs.put("c", this.categoryId + "");
        attrs.put("pc", this.parentCategoryId + "");

        int k = this.adminList.size();
        attrs.put("u#", Integer.toString(k));
        for (int i = 1; i <= k; i++) {
            // Keys run from 1 while the vector is 0-based, so two admins give u1/un1 and u2/un2
            // from elements 0 and 1.
            AdminEntry ent = ((AdminEntry) this.adminList.elementAt(i - 1));
            attrs.put("u" + i, Integer.toString(ent.id));
            attrs.put("un" + i, ent.name);
        }

        attrs.put("dp", this.directPermission + "");
        attrs.put("idp", this.inDirectPermission + "");
        attrs.put("d", this.description);
        attrs.put("f", this.fullPath);
        attrs.write(dos);

    }

}
