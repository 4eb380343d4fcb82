/*
 * Contract for a row-oriented data set: a cursor (first, next, move, EOF), field access, row
 * count, name, a table of calculated-field scripts, and completeness and data-presence checks.
 */
package oz.dm.hc;

import java.sql.ResultSet;

import oz.dm.OZBindException;

public interface HCDataSet
{

    /**
     * Protocol code that pairs with BYTEARRAY_PROTOCOL_NAME.
     */
    public final static int BYTEARRAY_DATA_SET = 1;

    /**
     * Protocol code that pairs with UTF_PROTOCOL_NAME.
     */
    public final static int UTF_DATA_SET = 2;

    public final static String BYTEARRAY_PROTOCOL_NAME = "ByteArraySet";

    public final static String UTF_PROTOCOL_NAME = "UTFSet";

    public abstract void move(int rowNo) throws OZBindException;

    public abstract boolean EOF();

    public abstract ResultSet getResultSet();

    public abstract HCField getField(String fieldName);

    public abstract HCField[] getFields();

    public abstract void setRowCount(int rowCount);

    public abstract int getRowCount();

    /**
     * HCAbstractDataSet returns the same cursor value from both row number methods.
     */
    public abstract int getRowNo();

    public abstract int getRowNo2();

    public abstract void first();

    public abstract boolean next() throws OZBindException;

    public void setName(String name);

    public String getName();

    public java.util.Hashtable getCalfieldScriptHash();

    public void setCalfieldScriptHash(java.util.Hashtable hashtable);

    public void SetCurrentRowIndex(int currentRowIndex);

    /**
     * @return		boolean
     */
    public boolean GetIsComplete();

    public boolean IsContainData();
}
