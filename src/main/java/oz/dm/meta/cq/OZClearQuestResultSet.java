/*
 * Adapts an executed ClearQuest result to the JDBC ResultSet calls the data set uses. The
 * constructor maps each upper-cased column label to its 1-based column index. getString reads
 * values by label, and getString by number goes through the data set's field names. getMetaData
 * builds column names and JDBC types; for date-time columns it reads the first row ahead, which
 * next then returns through hasPendingRow instead of moving on.
 */
package oz.dm.meta.cq;

import com.bravoria.clearquest.cqjni.CQException;
import com.bravoria.clearquest.cqjni.CQResultSet;
import com.bravoria.clearquest.cqjni.CQSession;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class OZClearQuestResultSet extends oz.uds.ResultSetSkeleton {

    private boolean nullValue;

    private com.bravoria.clearquest.cqjni.CQResultSet cqResultSet;

    private com.bravoria.clearquest.cqjni.CQSession session;

    private java.util.HashMap columnIndexes;

    private oz.dm.meta.OZAbstractField[] fields;

    /**
     * True while a row that mapSqlType moved to has not yet been returned by next.
     */
    private boolean hasPendingRow;

    public OZClearQuestResultSet(CQSession session, CQResultSet result, oz.dm.meta.OZAbstractField[] dataFields)
        throws SQLException {

        this.session = session;
        this.cqResultSet = result;
        this.columnIndexes = new java.util.HashMap();
        this.fields = dataFields;

        // Getting column index information

        long columnCount;

        try {

            columnCount = this.cqResultSet.GetNumberOfColumns();

            for (int ipos = 0; ipos < columnCount; ipos++) {

                // Keys are upper-cased here, so label lookups made before getMetaData must use
                // upper case.
                this.columnIndexes.put(this.cqResultSet.GetColumnLabel(ipos + 1).toUpperCase(), new Integer(ipos + 1));

            }

        } catch (CQException exception) {

            throw new SQLException("Failed to get column information; " + exception.getLocalizedMessage());

        }

    }

    public ResultSetMetaData getMetaData() throws SQLException {

        // Getting meta data

        try {

            long columnCount = this.cqResultSet.GetNumberOfColumns();

            String[] columnNames = new String[(int)columnCount];
            int[] columnTypes = new int[(int)columnCount];

            for (int ipos = 0; ipos < columnCount; ipos++) {

                columnNames[ipos] = this.cqResultSet.GetColumnLabel(ipos + 1);

                // Adds the label in its original case as well, so mapSqlType can find the column
                // by that exact label.
                this.columnIndexes.put(columnNames[ipos], new Integer(ipos + 1));

                columnTypes[ipos] = this.mapSqlType(this.cqResultSet.GetColumnType(ipos + 1), columnNames[ipos]);

            }

            return new OZClearQuestResultSetMetaData(columnNames, columnTypes);

        } catch (CQException exception) {

            throw new SQLException("Failed to get meta data from ClearQuest result set; "
                + exception.getLocalizedMessage());

        }

    }

    public boolean wasNull() {
        return this.nullValue;
    }

    public String getString(String columnLabel) throws SQLException {

        // The lookup uses the exact key, case included.
        Object index = this.columnIndexes.get(columnLabel);

        if (null == index) {

            throw new SQLException("Cannot find value of " + columnLabel);

        }

        try {

            return this.cqResultSet.GetColumnValue(((Integer)index).intValue());

        } catch (CQException exception) {

            throw new SQLException("Failed to retrieve value of field; " + columnLabel + " - "
                + exception.getLocalizedMessage());

        }

    }

    /**
     * columnIndex is 1-based and counts the data set's fields, not the result's columns. For
     * example, 2 reads the column labelled with the second field's name.
     */
    public String getString(int columnIndex) throws SQLException {
        return this.getString(this.fields[columnIndex - 1].getFieldName());
    }

    public boolean next() throws SQLException {

        try {

            // Returns the row mapSqlType already moved to, without moving again.
            if (this.hasPendingRow) {

                this.hasPendingRow = false;
                return true;

            } else {

                // MoveNext returning 1 means a row is available.
                return (1 == this.cqResultSet.MoveNext());

            }

        } catch (CQException exception) {

            throw new SQLException("Failed to read data from ClearQuest result set; "
                + exception.getLocalizedMessage());

        }

    }

    // Maps a ClearQuest column type to a java.sql.Types value
    private int mapSqlType(long typeIndex, String columnName) throws SQLException {

        switch ((int)typeIndex) {

        case 1:

            return Types.CHAR;

        case 2:
            return Types.LONGVARCHAR;

        case 3:
            return Types.LONGVARBINARY;

        case 4:

            return Types.BIGINT;

        case 5:

            // Reads ahead one row to tell a date column from a time column;
            // the row is kept for the next call of next()

            if (this.next()) {

                // For several date-time columns, the same row is reused: next returns the pending
                // row and this line sets the flag again.
                this.hasPendingRow = true;

                String values = this.getString(columnName);

                try {

                    // A value in yyyy-[m]m-[d]d form makes the column DATE; anything else, null
                    // included, makes it TIME. With no rows at all the type is TIMESTAMP.
                    java.sql.Date.valueOf(values);
                    return Types.DATE;

                } catch (Exception exception) {

                    return Types.TIME;

                }

            }

            return Types.TIMESTAMP;

        case 6:

            return Types.DOUBLE;

        }

        return Types.VARCHAR;

    }

}
