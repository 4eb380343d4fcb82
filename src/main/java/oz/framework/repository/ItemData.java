/*
 * Holds one repository item's metadata (name, id, type, check-out state, permissions, update time,
 * and admin and category lists) and converts it to and from a single keyed string attribute list
 * on a stream. write stores each field under a short key, and list entries under numbered keys.
 * read parses those same keys back into the fields. The pairing only works while both methods use
 * identical keys. A static helper also maps a file name's extension to a numeric item type code.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.olap.cp.io.OZStreamable;
import oz.util.OZAttributeList;

/**
 * Item Data Object.
 * 
 */
public class ItemData implements OZRepositoryItem, OZStreamable {

    public String itemName;
    public int itemId;
    public int itemType;
    public String description = "";
    /**
     * The value -1 marks the item as not checked out, which getIsCheckedOut tests.
     */
    public int checkOutUserId;
    public String checkOutUserName;
    public String checkOutFolder;
    public String updatedBy;
    /**
     * These are stored as signed bytes and written as their signed decimal text, so a byte such as
     * -56 round-trips as "-56".
     */
    public byte directPermission = 0;
    public byte inDirectPermission = 0;
    private Vector adminList = new Vector();
    private Vector categoryList = new Vector();
    /**
     * Epoch milliseconds; it stays 0 on a new object unless read finds the "ut" key.
     */
    public long updateTimeMillis;

    public ItemData() {
    }

    public String getItemName() {
        return this.itemName;
    }

    public int getItemId() {
        return this.itemId;
    }

    public int getItemType() {
        return this.itemType;
    }

    public String getDescription() {
        return this.description;
    }

    public int getCheckOutUserId() {
        return this.checkOutUserId;
    }

    public String getCheckOutUserName() {
        return this.checkOutUserName;
    }

    public String getCheckOutFolder() {
        return this.checkOutFolder;
    }

    public Date getUpdateTime() {
        // A new Date is built on every call from the stored milliseconds, so changing the returned
        // Date does not alter this item.
        return new Date(updateTimeMillis);
    }

    public byte getDirectPermission() {
        return this.directPermission;
    }

    public byte getInDirectPermission() {
        return this.inDirectPermission;
    }

    public boolean getIsCheckedOut() {
        return (this.checkOutUserId != -1);
    }

    public Vector getAdminList() {
        // The live Vector is returned, so callers that add to or remove from it change what write
        // emits.
        return this.adminList;
    }

    public Vector getCategoryList() {
        return this.categoryList;
    }

    /**
     * 
     * @param id
     * @param nm
     */
    public void addAdmin(int id, String nm) {

        adminList.addElement(new AdminEntry(id, nm));

    }

    /**
     * 
     * @param id
     * @param nm
     */
    public void addCategory(int id, String nm) {

        categoryList.addElement(new CategoryEntry(id, nm));

    }

    class AdminEntry {

        public int id;
        public String name;

        AdminEntry(int id, String nm) {

            this.id = id;
            this.name = nm;

        }

    }

    class CategoryEntry {

        public int id;
        public String name;

        CategoryEntry(int id, String nm) {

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

        /*
         * default arguments and read attr list.
         */
        OZAttributeList attrs = new OZAttributeList();
        attrs.read(dis);

        // Each numeric key must be present and hold an integer, since Integer.parseInt throws
        // NumberFormatException on null or non-numeric text.
        this.itemName = attrs.get("n");
        this.itemId = Integer.parseInt(attrs.get("i"));
        this.itemType = Integer.parseInt(attrs.get("t"));
        this.description = attrs.get("d");
        this.checkOutUserId = Integer.parseInt(attrs.get("ci"));
        this.checkOutFolder = attrs.get("f");
        this.updatedBy = attrs.get("u");
        // The value is parsed as an int and then narrowed, so an out-of-range value such as 200
        // becomes (byte) -56.
        this.directPermission = (byte) Integer.parseInt(attrs.get("p"));
        this.inDirectPermission = (byte) Integer.parseInt(attrs.get("ip"));
        this.checkOutUserName = attrs.get("cu");
        // The "ut" key is optional, so data without it leaves updateTimeMillis unchanged.
        if (attrs.get("ut") != null) {
            this.updateTimeMillis = Long.parseLong(attrs.get("ut"));
        }

        /*
         * read admin list.
         */
        int cnt = Integer.parseInt(attrs.get("a#"));
        // Keys are numbered from 1, matching write; for example a# = 2 means reading ai1, an1, ai2
        // and an2.
        for (int k = 1; k <= cnt; k++) {
            int id = Integer.parseInt(attrs.get("ai" + k));
            String nm = attrs.get("an" + k);
            this.addAdmin(id, nm);
        } //--> end for

        /*
         * read category ref. list.
         */
        cnt = Integer.parseInt(attrs.get("c#"));
        for (int k = 1; k <= cnt; k++) {

            // The keys "ci1", "ci2" and so on hold category ids and are separate from the plain
            // "ci" key, which holds the check-out user id.
            int id = Integer.parseInt(attrs.get("ci" + k));
            String nm = attrs.get("cn" + k);
            this.addCategory(id, nm);
        } //--> end for

    } //-- end read.

    /**
     *
     * @param dos
     * @throws IOException
     */
    public void write(OZDataOutputStream dos) throws IOException {

        /*
         * default arguments.
         */
        OZAttributeList attrs = new OZAttributeList();
        attrs.put("n", this.itemName);
        attrs.put("i", this.itemId + "");
        attrs.put("t", this.itemType + "");
        attrs.put("d", this.description);
        attrs.put("ci", this.checkOutUserId + "");
        attrs.put("f", this.checkOutFolder);
        attrs.put("u", this.updatedBy);
        attrs.put("p", this.directPermission + "");
        attrs.put("ip", this.inDirectPermission + "");
        attrs.put("cu", this.checkOutUserName);
        // This key is always written, so read finds "ut" for any list produced here.
        attrs.put("ut", this.updateTimeMillis + "");

        /*
         * write admin list.
         * 
         */
        Vector v1 = this.getAdminList();
        attrs.put("a#", v1.size() + "");
        // The loop counts from 1 for the key suffix but reads the Vector with index i - 1. The
        // first admin is therefore stored as ai1 and an1.
        for (int i = 1; i <= v1.size(); i++) {
            AdminEntry ent = ((AdminEntry) v1.elementAt(i - 1));
            attrs.put("ai" + i, ent.id + "");
            // Appending "" turns a null name into the text "null", which read then returns as that
            // string.
            attrs.put("an" + i, ent.name + "");
        } //--> end for

        /*
         * write category ref. list.
         */
        Vector v2 = this.getCategoryList();
        attrs.put("c#", v2.size() + "");
        for (int i = 1; i <= v2.size(); i++) {
            CategoryEntry ent = ((CategoryEntry) v2.elementAt(i - 1));
            attrs.put("ci" + i, ent.id + "");
            attrs.put("cn" + i, ent.name + "");
        } //--> end for

        /*
         * write attr list.
         * 
         */
        attrs.write(dos);

    } //-- write method.

    /**
     * Maps the file extension of an item name to its item type code.
     * 
     * @param itemName
     * @return the item type code, 40000 for unknown extensions
     */
    public static int getItemTypeByExtension(String itemName) {

        int itemType = 40000;

        // If the name has no dot, lastIndexOf returns -1, so the substring starts at 0 and the
        // whole name is compared. For example, "readme" yields 40000 and "report.OZR" yields
        // "OZR", which gives 20001. A null name throws NullPointerException.
        String strEx = itemName.substring(itemName.lastIndexOf(".") + 1, itemName.length());

        // Matching ignores case, and several extensions share one code. For example, jpg, tif,
        // tiff and gif all give 30001.
        if (strEx.equalsIgnoreCase("odi")) {

            itemType = 10000;

        } else if (strEx.equalsIgnoreCase("ozr")) {

            itemType = 20001;

        } else if (strEx.equalsIgnoreCase("oza")) {

            itemType = 20000;

        } else if (strEx.equalsIgnoreCase("ozc")) {

            itemType = 20002;

        } else if (strEx.equalsIgnoreCase("ozf")) {

            itemType = 20003;

        } else if (strEx.equalsIgnoreCase("ozs")) {

            itemType = 20004;

        } else if (strEx.equalsIgnoreCase("ozd")) {

            itemType = 20004;

        } else if (strEx.equalsIgnoreCase("jpg")) {

            itemType = 30001;

        } else if (strEx.equalsIgnoreCase("tiff")) {

            itemType = 30001;

        } else if (strEx.equalsIgnoreCase("tif")) {

            itemType = 30001;

        } else if (strEx.equalsIgnoreCase("gif")) {

            itemType = 30001;

        } else if (strEx.equalsIgnoreCase("bmp")) {

            itemType = 30002;

        } else if (strEx.equalsIgnoreCase("sdm")) {

            itemType = 20002;

        }

        return itemType;

    }

}
