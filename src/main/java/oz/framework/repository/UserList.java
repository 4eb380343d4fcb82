/*
 * Keeps an ordered list of OZRepositoryUserData records, hands them out by index or as an
 * OZRepositoryUser array, and streams itself as an OZStreamable: an int count followed by each
 * user's own serialized form. The public count is raised by addUser and reset by read, and getUser
 * and write index by it, so it must match the vector's size.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.olap.cp.io.OZStreamable;

public class UserList implements OZStreamable {

    private Vector users = new Vector();
    public int     count = 0;

    /**
     * Constructor
     */
    public UserList() {
    }

    /**
     * 
     * @param userData
     */
    public void addUser(OZRepositoryUserData userData) {

        users.addElement(userData);
        count++;

    }

    /**
     * 
     * @param inx
     * @return the user at the index, or null if out of range
     */
    public OZRepositoryUserData getUser(int inx) {

        // Indexes outside 0..count-1 return null instead of throwing.
        if (inx > -1 && inx < count)
            return ((OZRepositoryUserData) users.elementAt(inx));
        else
            return (null);

    }

    /**
     * 
     * @return the users, or null if there are none
     */
    public OZRepositoryUser[] getUsers() {

        OZRepositoryUser[] objs = null;
        int size = users.size();

        // An empty list yields null rather than a zero-length array, so callers must check for
        // null.
        if (size > 0) {

            objs = new OZRepositoryUser[size];
            for (int i = 0; i < size; i++) {
                objs[i] = ((OZRepositoryUser) users.elementAt(i));
            }
            return (objs);

        } else
            return (objs);

    }

    //-- File IO methods ----------------------------------------------------------------------//

    /**
     * 
     * @param dis
     * @throws IOException
     */
    public void read(OZDataInputStream dis) throws IOException {

        // Discards the current users; the leading count decides how many records are read next.
        count = dis.readInt();
        users = new Vector();
        OZRepositoryUserData emp = null;

        for (int i = 0; i < count; i++) {

            emp = new OZRepositoryUserData();
            emp.read(dis);
            users.addElement(emp);

        }

    }

    public void write(OZDataOutputStream dos) throws IOException {

        // The count goes first so read knows how many users follow.
        dos.writeInt(count);

        for (int i = 0; i < count; i++) {
            ((OZRepositoryUserData) users.elementAt(i)).write(dos);
        }

    }

}
