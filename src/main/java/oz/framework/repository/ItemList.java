/*
 * Keeps an ordered list of ItemData records, hands them out by index or as an OZRepositoryItem
 * array, and streams them as an int count followed by each record's own serialized form. The
 * public count is raised by addItem and reset by read; getItem and write both index by it.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class ItemList {

    private Vector items = new Vector();
    public int count = 0;

    /**
     * 
     * @param item
     */
    public void addItem(ItemData item) {

        items.addElement(item);
        count++;

    }

    /**
     * 
     * @param inx
     * @return the item at the index, or null if out of range
     */
    public ItemData getItem(int inx) {

        // Indexes outside 0..count-1 return null instead of throwing.
        if (inx > -1 && inx < count)
            return ((ItemData) items.elementAt(inx));
        else
            return (null);

    }

    /**
     * 
     * @return the items, or null if there are none
     */
    public OZRepositoryItem[] getItems() {

        OZRepositoryItem[] objs = null;
        int size = items.size();

        // An empty list yields null rather than a zero-length array.
        if (size > 0) {

            objs = new OZRepositoryItem[size];
            for (int i = 0; i < size; i++) {
                objs[i] = ((OZRepositoryItem) items.elementAt(i));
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

        // Replaces the whole list; the leading count decides how many items are read.
        count = dis.readInt();
        items = new Vector();
        ItemData item = null;

        for (int i = 0; i < count; i++) {

            item = new ItemData();
            item.read(dis);
            items.addElement(item);

        }

    }

    public void write(OZDataOutputStream dos) throws IOException {

        // The count goes first so read knows how many items follow.
        dos.writeInt(count);

        for (int i = 0; i < count; i++) {
            ((ItemData) items.elementAt(i)).write(dos);
        }

    }

}
