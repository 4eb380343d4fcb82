/*
 * Holds one user's name, ID, group memberships, description, password, session and login state,
 * and permission bytes, and serializes them as a flat attribute list with short keys. write stores
 * the group list as a count under "g#" plus numbered "gid"/"gname" pairs, and read rebuilds it
 * through addGroup in the same order, so the key names must match in both methods. isLoginEnabled
 * is not part of the stream, and read leaves it untouched.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.olap.cp.io.OZStreamable;
import oz.util.OZAttributeList;

// 사용자 정보(OZRepositoryUser) 객체입니다.
public class OZRepositoryUserData implements OZRepositoryUser, OZStreamable {

    public class GroupEntry {

        public int groupID;
        public String groupName;

        GroupEntry(int grpID, String grpName) {
            this.groupID = grpID;
            this.groupName = grpName;
        }
    };

    /**
     * There is no duplicate check, and read appends to the existing list, so earlier entries stay.
     */
    public void addGroup(int groupID, String groupName) {
        groupList.addElement(new GroupEntry(groupID, groupName));
    }

    public String userName;
    public int userID;
    private Vector groupList = new Vector(); // Vector of GroupEntry
    public String description;
    /**
     * Only read assigns this field; no other method here sets it.
     */
    private String passWord;
    public boolean isLoggedIn;
    public int sessionID;
    public byte directPermission;
    private byte inDirectPermission;
    public boolean isLoginEnabled;

    public String getUserName() {

        return userName;
    }

    public int getUserID() {

        return userID;
    }

    public Vector getGroupList() {

        return groupList;
    }

    public String getDescription() {

        return description;
    }

    public String getPassWord() {

        return passWord;
    }

    public byte getPermission() {
        // The effective permission is direct OR indirect; for example, 0x02 | 0x08 gives 0x0A.
        return (byte) (directPermission | inDirectPermission);
    }

    public byte getDirectPermission() {
        return directPermission;
    }

    public byte getInDirectPermission() {
        return inDirectPermission;
    }

    public boolean getIsLoggedIn() {
        return isLoggedIn;
    }

    public int getSessionID() {
        return sessionID;
    }

    public boolean getIsLoginEnabled() {
        return isLoginEnabled;
    }

    public void read(OZDataInputStream ips) throws IOException {

        {
            OZAttributeList attrlist = new OZAttributeList();
            attrlist.read(ips);

            userName = attrlist.get("n");
            userID = Integer.parseInt(attrlist.get("u"));
            // With a g# of 3, the loop reads gid1..gid3 and gname1..gname3; a non-numeric value
            // makes parseInt throw NumberFormatException.
            int size = Integer.parseInt(attrlist.get("g#"));
            for (int i = 1; i <= size; ++i) {
                addGroup(Integer.parseInt(attrlist.get("gid" + i)),
                        attrlist.get("gname" + i));
            }
            description = attrlist.get("d");
            passWord = attrlist.get("p");
            // The byte cast keeps the low 8 bits; values produced by write round-trip because
            // Integer.toString prints the signed byte.
            directPermission = (byte) Integer.parseInt(attrlist.get("dp"));
            inDirectPermission = (byte) Integer.parseInt(attrlist.get("idp"));
            sessionID = Integer.parseInt(attrlist.get("s"));
            // Any value other than t or T, such as f, gives false.
            isLoggedIn = attrlist.get("l").equalsIgnoreCase("t");
        }
    }

    public void write(OZDataOutputStream ops) throws IOException {
        {
            OZAttributeList attrlist = new OZAttributeList();

            attrlist.put("n", userName);
            attrlist.put("u", Integer.toString(userID));
            int size = groupList.size();
            attrlist.put("g#", Integer.toString(size));
            for (int i = 1; i <= size; ++i) {
                GroupEntry ge = (GroupEntry) groupList.elementAt(i - 1);
                attrlist.put("gid" + i, Integer.toString(ge.groupID));
                attrlist.put("gname" + i, ge.groupName);
            }
            attrlist.put("d", description);
            attrlist.put("p", passWord);
            attrlist.put("dp", Integer.toString(directPermission));
            attrlist.put("idp", Integer.toString(inDirectPermission));
            attrlist.put("s", Integer.toString(sessionID));
            // Stored as t or f so that read's case-insensitive check for t restores the flag.
            attrlist.put("l", (isLoggedIn) ? "t" : "f");

            attrlist.write(ops);
        }
    }
}
