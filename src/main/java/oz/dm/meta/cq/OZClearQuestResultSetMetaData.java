/*
 * Holds the column names and JDBC type codes computed by OZClearQuestResultSet and answers
 * metadata calls from them using 1-based indexes.
 */
package oz.dm.meta.cq;

import java.sql.SQLException;

import oz.uds.AbstractResultSetMeta;
import oz.uds.ResultSetMetaSkeleton;

public class OZClearQuestResultSetMetaData extends AbstractResultSetMeta {

    private String[] columnNames;

    private int[] columnTypes;

    public OZClearQuestResultSetMetaData(String[] columnNames, int[] columnTypes) {

        this.columnNames = columnNames;
        this.columnTypes = columnTypes;

    }

    public int getColumnCount() throws SQLException {
        return this.columnNames.length;
    }

    public String getColumnName(int columnIndex) throws SQLException {

        // An index outside 1 to the column count throws SQLException instead of reaching the
        // array.
        if (1 <= columnIndex && columnIndex <= this.getColumnCount()) {

            return this.columnNames[columnIndex - 1];

        }

        throw new SQLException("The column index is invalid");

    }

    public int getColumnType(int columnIndex) throws SQLException {

        if (1 <= columnIndex && columnIndex <= this.getColumnCount()) {

            return this.columnTypes[columnIndex - 1];

        }

        throw new SQLException("The column index is invalid : " + columnIndex);

    }

    public String getColumnTypeName(int columnIndex) throws SQLException {

        // Converts the stored type code to its name through ResultSetMetaSkeleton.typeName.
        return ResultSetMetaSkeleton.typeName(this.columnTypes[columnIndex - 1]);

    }
}
