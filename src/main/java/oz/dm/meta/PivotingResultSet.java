/*
 * Turns each source row into one output row per source field, from startIndex to the last field in
 * pivotRowFld, giving narrow rows of row number, field name and value. next() moves through the
 * fields of the current source row and advances the source only after the last field. getString
 * answers the three pivot columns from the row counter and the current field index.
 */
package oz.dm.meta;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oz.uds.rs.DefaultResultSet;
import oz.uds.rs.ArrResultSetMeta;

/**
 * Pivots the rows of a pivoting set's source set into rows of (ROWIDX, COLUMN, VALUE), from the
 * source field at startIndex on; COLUMN is the source field's name.
 */
final class PivotingResultSet extends DefaultResultSet
{
    private static final String[] META = new String[] { "ROWIDX", "COLUMN", "VALUE" };

    private final ResultSet source;
    private final String[] pivotRowFld;
    private String name;
    private int startIndex;
    /**
     * row counts source rows from 1. column is a 0-based index into pivotRowFld and is -1 before
     * the first next().
     */
    private int row = 0;
    private int column = -1;

    PivotingResultSet(ResultSet source, String[] pivotRowFld)
    {
        this.source = source;
        this.pivotRowFld = pivotRowFld;
    }

    void setName(String name)
    {
        this.name = name;
    }

    void setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public boolean next() throws SQLException
    {
        // Example: with 3 fields and startIndex 1, the calls give (1,1), (1,2), then (2,1).
        if (row > 0 && column + 1 < pivotRowFld.length) {
            column++;
            return true;
        }
        // If startIndex is past the last field, there are no rows, even when the source has rows.
        if (startIndex >= pivotRowFld.length || !source.next()) return false;
        row++;
        column = startIndex;
        return true;
    }

    public String getString(String columnName) throws SQLException
    {
        switch (META[0].equals(columnName) ? 0 : META[1].equals(columnName) ? 1 : META[2].equals(columnName) ? 2 : -1) {
        case 0:
            return Integer.toString(row);
        case 1:
            return pivotRowFld[column];
        case 2:
            // JDBC columns start at 1, hence column + 1.
            return source.getString(column + 1);
        }
        throw new SQLException("<" + name + "> Can't find column " + columnName);
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        return new ArrResultSetMeta(META);
    }

    public void close() throws SQLException
    {
        source.close();
    }
}
