/*
 * A read-only one-row result set over three parallel string arrays of column names, types and
 * values. set must be called before any lookup; next returns true once and then false until first
 * resets it. Columns are found by case-insensitive name, and wasNull reports whether the last
 * value read was null.
 */
package oz.dm.meta;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oz.uds.ResultSetMetaSkeleton;
import oz.uds.ResultSetSkeleton;

public final class OneRowResultSet extends ResultSetSkeleton {

    private String[] names;
    private String[] values;
    private String[] types;
    private boolean lastWasNull = false;
    private boolean consumed = false;
    
    /**
     * The arrays are kept as given and read by shared index, so names[i], types[i] and values[i]
     * describe one column.
     */
    public void set(String[] names, String[] types, String[] values) {
        this.names = names;
        this.types = types;
        this.values = values;
    }
    
    public boolean next() throws SQLException {
        if (consumed) return false;
        consumed = true;
        return true;
    }

    public boolean first() throws SQLException {
        consumed = false;
        return true;
    }
  
    public String getString(String fieldname) throws SQLException {
        if (fieldname == null) throw new RuntimeException("fieldname is null");
        int idx = findColumnIndex(fieldname);
        // An unknown name throws SQLException, while a null name or unset arrays throw
        // RuntimeException.
        if (idx < 0) throw new SQLException("There is no field has name \'" + fieldname + "\'");
        lastWasNull = (values[idx] == null) ? true : false;
        return values[idx];
    }  

    public boolean wasNull() {
        return lastWasNull;
    }
    
    public void close() throws SQLException {
        // do nothing
    }   
    
    public ResultSetMetaData getMetaData() throws SQLException {
        // Builds new metadata from names and types on each call, without the null checks that
        // lookups use.
        return new ResultSetMetaSkeleton(names, types);
    }
    
    private int findColumnIndex(String columnName) {
        checkInitialized();
        int count = names.length;
        for (int i = 0; i < count; i++) {
            if (names[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }
    
    private void checkInitialized() {
        if (names == null) throw new RuntimeException("Names is not set");
        if (types == null) throw new RuntimeException("Types is not set");
        if (values == null) throw new RuntimeException("Values is not set");
    }
    
}
