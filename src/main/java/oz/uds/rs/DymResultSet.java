/*
 * Pivots a JDBC result set from wide to long. A source row with N columns is emitted as N rows
 * that have the columns ROWIDX, COLUMN and VALUE. The source cursor moves only on every N-th next
 * call, and getString derives both the source row number and the source column from the running
 * counter index.
 */
package oz.uds.rs;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DymResultSet extends DefaultResultSet {

    protected ResultSet rSet;
    /**
     * The source metadata is read once in the constructor and then used for COLUMN values.
     */
    protected ResultSetMetaData rMeta;
    protected int index = 0;
    protected int metaCol = 0;

    protected static final String META[] = new String[] { "ROWIDX", "COLUMN",
            "VALUE" };

    public DymResultSet(ResultSet res) throws SQLException {
        this.rSet = res;
        this.rMeta = rSet.getMetaData();
        metaCol = rMeta.getColumnCount();
    }

    public boolean next() throws SQLException {
        // each underlying row is emitted as metaCol rows, one per column
        if (index % metaCol == 0) {
            if (rSet.next() == false) {
                return false;
            }
        }
        index = (index + 1);
        return true;
    }

    public void close() throws SQLException {
        if (rSet != null) {
            rSet.close();
        }
    }

    public String getString(String columnName) throws SQLException {
        switch (findIndex(columnName)) {
        case 0:
            // Worked example with metaCol 3 and index 5: ROWIDX is 4/3+1 = 2, and the source
            // column is 4%3+1 = 2.
            return new Integer((index - 1) / metaCol + 1).toString();
        case 1:
            return rMeta.getColumnName((index - 1) % metaCol + 1);
        case 2:
            return rSet.getString((index - 1) % metaCol + 1);
        }
        throw new SQLException("Can't find clolumn name as given index");
    }

    /**
     * Returns a position in META for an exact, case-sensitive match, or -1. getString turns -1
     * into a SQLException.
     */
    public final int findIndex(String arg) {
        if (META == null) {
            return -1;
        }
        for (int i = 0; i < META.length; i++) {
            if (arg.equals(META[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Describes the three pivoted columns, not the source columns.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return new DymResultSetMeta(META);
    }
}
