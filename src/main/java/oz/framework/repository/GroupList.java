/*
 * Keeps an ordered list of OZRepositoryGroupData records, hands them out by index or as an
 * OZRepositoryGroup array, and streams them as an int count followed by each record written by its
 * own write method. The public count field is raised by addGroup and reset by read, and getGroup
 * and write index by it, so it must match the vector's size.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class GroupList {

    private Vector groups = new Vector();
    public int count = 0;

    /**
     * 
     * @param grp
     */
    public void addGroup(OZRepositoryGroupData grp) {

        groups.addElement(grp);
        count++;

    }

    /**
     * 
     * @param inx
     * @return the group at the index, or null if out of range
     */
    public OZRepositoryGroupData getGroup(int inx) {

        // Indexes outside 0..count-1 return null instead of throwing.
        if (inx > -1 && inx < count) {

            return ((OZRepositoryGroupData) groups.elementAt(inx));
        } else {

            return (null);

        } 

    }

    /**
     * 
     * @return the groups, or null if there are none
     */
    public OZRepositoryGroup[] getGroups() {

        OZRepositoryGroup[] objs = null;
        int size = groups.size();

        // An empty list yields null rather than a zero-length array.
        if (size > 0) {

            objs = new OZRepositoryGroup[size];
            for (int i = 0; i < size; i++) {

                objs[i] = ((OZRepositoryGroup) groups.elementAt(i));
            }
            return (objs);
        } else {

            return (objs);
        }

    } 

    //-- File IO methods ----------------------------------------------------------------------//

    /**
     * 
     * @param dis
     * @throws IOException
     */
    public void read(OZDataInputStream dis) throws IOException {

        // Discards the current groups; the leading count decides how many records are read next.
        count = dis.readInt();
        groups = new Vector();
        OZRepositoryGroupData grp = null;

        for (int i = 0; i < count; i++) {

            grp = new OZRepositoryGroupData();
            grp.read(dis);
            groups.addElement(grp);

        }

    }

    /**
     * 
     * @param dos
     * @throws IOException
     */
    public void write(OZDataOutputStream dos) throws IOException {

        // The count goes first so read knows how many records follow.
        dos.writeInt(count);
        for (int i = 0; i < count; i++) {

        ((OZRepositoryGroupData)groups.elementAt(i)).write(dos);
        }

    }
}
