/*
 * Holds one group's name, IDs, admin list, permission bytes, description and full path, and
 * carries them across a stream as a flat attribute list with short keys. write flattens the admin
 * list into a count under "u#" plus numbered "u"/"un" pairs, and read rebuilds it through
 * addAdmin, so both methods must use the same key names. The effective permission is the bitwise
 * OR of the direct and indirect bytes.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.olap.cp.io.OZStreamable;
import oz.util.OZAttributeList;

// 그룹 정보(OZRepositoryGroup) 객체입니다.
public class OZRepositoryGroupData implements OZRepositoryGroup, OZStreamable {

    public class AdminEntry {

        public int userID;
        public String userName;

        AdminEntry(int usrID, String usrName) {
            this.userID = usrID;
            this.userName = usrName;
        }

        public String toString() {
            return "[" + userID + "] " + userName;
        }
    };

    /**
     * Appends without a duplicate check; read calls this once per stored admin, so reading into an
     * object that already has admins keeps the earlier entries as well.
     */
    public void addAdmin(int userID, String userName) {
        groupAdminList.addElement(new AdminEntry(userID, userName));
    }
    public String groupName;
    public int groupID;
    public int parentGroupID;
    private Vector groupAdminList = new Vector(); // Vector of AdminEntry
    public byte directPermission = 0;
    private byte inDirectPermission = 0;
    public String description = "";
    public String fullPath = "";

    @Override
    public String getGroupName() {

        return groupName;
    }

    @Override
    public int getGroupID() {

        return this.groupID;
    }

    @Override
    public int getParentGroupID() {
        return this.parentGroupID;
    }

    @Override
    public Vector getGroupAdminList() {

        // Returns the live Vector, not a copy, so changes made by a caller alter this group's own
        // list.
        return groupAdminList;
    }

    @Override
    public byte getDirectPermission() {
        return this.directPermission;
    }

    @Override
    public byte getInDirectPermission() {
        return this.inDirectPermission;
    }

    @Override
    public byte getPermission() {
        // Example: a direct value of 0x01 and an indirect value of 0x04 give 0x05.
        return (byte) (directPermission | inDirectPermission);
    }

    @Override
    public String getDescription() {

        return description;
    }

    @Override
    public String getFullPath() {
        return fullPath;
    }

    public void read(OZDataInputStream ips) throws IOException {
        {
            OZAttributeList attrlist = new OZAttributeList();
            attrlist.read(ips);

            groupName = attrlist.get("n");
            // Each numeric value must parse as an int, or parseInt throws NumberFormatException
            // out of read.
            groupID = Integer.parseInt(attrlist.get("g"));
            parentGroupID = Integer.parseInt(attrlist.get("pg"));
            int size = Integer.parseInt(attrlist.get("u#"));
            // Keys are 1-based: with a u# of 2, the admins sit under u1/un1 and u2/un2.
            for (int i = 1; i <= size; ++i) {
                addAdmin(Integer.parseInt(attrlist.get("u" + i)),
                        attrlist.get("un" + i));
            }
            // The cast keeps the low 8 bits, so a stored 200 becomes -56; write stores the signed
            // value, so -56 reads back unchanged.
            directPermission = (byte) Integer.parseInt(attrlist.get("dp"));
            inDirectPermission = (byte) Integer.parseInt(attrlist.get("idp"));
            description = attrlist.get("d");
            fullPath = attrlist.get("f");
        }
    }

    public void write(OZDataOutputStream ops) throws IOException {
        {
            OZAttributeList attrlist = new OZAttributeList();

            attrlist.put("n", groupName);
            attrlist.put("g", "" + groupID);
            attrlist.put("pg", "" + parentGroupID);
            int size = groupAdminList.size();
            attrlist.put("u#", Integer.toString(size));
            for (int i = 1; i <= size; ++i) {
                // elementAt(i - 1) maps the 1-based key number onto the 0-based Vector index.
                AdminEntry ae = (AdminEntry) groupAdminList.elementAt(i - 1);
                attrlist.put("u" + i, Integer.toString(ae.userID));
                attrlist.put("un" + i, ae.userName);
            }
            attrlist.put("dp", "" + directPermission);
            attrlist.put("idp", "" + inDirectPermission);
            attrlist.put("d", description);
            attrlist.put("f", fullPath);
            attrlist.write(ops);
        }
    }
}
