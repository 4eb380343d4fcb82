/*
 * Keeps an ordered list of HistoryData entries, hands them out by index or as an
 * OZRepositoryHistory array, and streams them as an int count followed by each entry's attribute
 * list. The public count is raised by addHistory and reset by read; getHistory and write both
 * index by it.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class HistoryList {

    private Vector histories = new Vector();
    public int count = 0;

    /**
     * 
     * @param hisObj
     */
    public void addHistory(HistoryData hisObj) {

        histories.addElement(hisObj);
        count++;

    }

    /**
     * 
     * @param inx
     * @return the history at the index, or null if out of range
     */
    public HistoryData getHistory(int inx) {

        // Indexes outside 0..count-1 return null instead of throwing.
        if (inx > -1 && inx < count) {

            return ((HistoryData) histories.elementAt(inx));
        } else {

            return (null);
        }

    }

    /**
     * 
     * @return the histories, or null if there are none
     */
    public OZRepositoryHistory[] getHistories() {

        OZRepositoryHistory[] objs = null;
        int size = histories.size();

        // An empty list yields null rather than a zero-length array.
        if (size > 0) {

            objs = new OZRepositoryHistory[size];
            for (int i = 0; i < size; i++) {

                objs[i] = ((OZRepositoryHistory) histories.elementAt(i));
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

        // Replaces the whole list; the leading count decides how many entries are read.
        count = dis.readInt();
        histories = new Vector();
        HistoryData obj = null;

        for (int i = 0; i < count; i++) {

            obj = new HistoryData();
            obj.read(dis);
            histories.addElement(obj);

        }

    }

    public void write(OZDataOutputStream dos) throws IOException {

        // The count goes first so read knows how many entries follow.
        dos.writeInt(count);

        for (int i = 0; i < count; i++) {
            ((HistoryData) histories.elementAt(i)).write(dos);
        }

    }

}
