/*
 * Maps names to IDataSet objects in a Hashtable; Put returns false for a null name or set instead
 * of throwing, and Get returns null for an unknown name.
 */
package oz.dm.intermediate;

import java.util.Hashtable;

public class
IHashtable
{
    private Hashtable table = null;

    public
    IHashtable(
    )
    {
        table = new Hashtable();
        if ( table == null ) {
        }
    }

    public
    boolean Put(
        String name,
        IDataSet dataSet
    )
    {
        if ( name == null || dataSet == null )
            return false;

        table.put(name, dataSet);
        return true;
    }

    public
    IDataSet Get(
        String name
    )
    {
        return (IDataSet)table.get(name);
    }
}
