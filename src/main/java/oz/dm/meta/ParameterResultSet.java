/*
 * Presents an array of OZField objects as a one-row result set whose columns are the fields'
 * names. next yields a single row and first rewinds it; getString matches names exactly, case
 * included, and returns the field's string, turning an OZBindException into SQLException.
 */
package oz.dm.meta;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oz.dm.OZBindException;
import oz.uds.ResultSetSkeleton;

public class ParameterResultSet extends ResultSetSkeleton {

    private OZField[] fields;
    private boolean consumed = false;

    public ParameterResultSet(OZField[] fields) {
        this.fields = fields;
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
        int count = fields.length;
        try {
            for (int i = 0; i < count; i++) {
                // The first field with a matching name wins; if none matches, SQLException is
                // thrown after the loop.
                if (fieldname.equals(fields[i].getFieldName())) {
                    return fields[i].getString();
                }
            }
        } catch(OZBindException be) {
            throw new SQLException(be.getMessage());
        }
        throw new SQLException("There is no column has name \'" + fieldname + "\'");
    }

    /**
     * Always false, even if a field's string is null.
     */
    public boolean wasNull() throws SQLException {
        return false;
    }
    
    public void close() throws SQLException {
        // do nothing
    }
    
    public ResultSetMetaData getMetaData() throws SQLException {
        throw new SQLException("ParameterResultSet do not support this method");
    }

}
