/*
 * Keeps an ordered list of CategoryData records and streams it as an int count followed by each
 * record's own attribute list. count is kept in step with the vector by addCategory and by read,
 * and both the bounds check and write rely on it rather than on the vector's size.
 */
package oz.framework.repository;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class CategoryList {

    private Vector categories = new Vector();
    public int count = 0;

    /**
     * Constructor
     */
    public CategoryList() {
    }

    /**
     * 
     * @param cat
     */
    public void addCategory(CategoryData cat) {

        categories.addElement(cat);
        count++;

    }

    /**
     * 
     * @param inx
     * @return the category at the index, or null if out of range
     */
    public CategoryData getCategory(int inx) {

        // Indexes outside 0..count-1 return null instead of throwing.
        if (inx > -1 && inx < count)
            return ((CategoryData) categories.elementAt(inx));
        else
            return (null);

    }

    /**
     * 
     * @return the categories, or null if there are none
     */
    public OZRepositoryCategory[] getCategories() {

        OZRepositoryCategory[] objs = null;
        int size = categories.size();

        // An empty list yields null rather than a zero-length array, so callers must check for
        // null.
        if (size > 0) {

            objs = new OZRepositoryCategory[size];
            for (int i = 0; i < size; i++) {
                objs[i] = ((OZRepositoryCategory) categories.elementAt(i));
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

        // Replaces the whole list; the count read here sets how many records are consumed from the
        // stream.
        count = dis.readInt();
        categories = new Vector();
        CategoryData cat = null;

        for (int i = 0; i < count; i++) {

            cat = new CategoryData();
            cat.read(dis);
            categories.addElement(cat);

        }

    }

    public void write(OZDataOutputStream dos) throws IOException {

        dos.writeInt(count);

        for (int i = 0; i < count; i++) {
            ((CategoryData) categories.elementAt(i)).write(dos);
        }

    }
}
