package oz.dm.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

import oz.uds.rs.DymResultSet;

/**
 * Pivots the rows of a pivoting set's source set into rows of (ROWIDX, COLUMN, VALUE), from the
 * source field at startIndex on; COLUMN is the source field's name.
 */
final class PivotingResultSet extends DymResultSet
{
    private final String[] pivotRowFld;
    private String name;
    private int startIndex;

    PivotingResultSet(ResultSet source, String[] pivotRowFld) throws SQLException
    {
        super(source);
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
        do {
            if (!super.next()) return false;
        } while ((index - 1) % metaCol < startIndex);
        return true;
    }

    public String getString(String columnName) throws SQLException
    {
        if (findIndex(columnName) == 1)
            return pivotRowFld[(index - 1) % metaCol];
        if (findIndex(columnName) < 0)
            throw new SQLException("<" + name + "> Can't find column " + columnName);
        return super.getString(columnName);
    }
}
