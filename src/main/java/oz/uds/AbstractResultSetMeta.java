package oz.uds;

import java.sql.SQLException;

import oz.uds.rs.DefaultResultSetMeta;

/**
 * The base of the metadata of the data stores' result sets: a subclass supplies the column
 * count, names and types; a column's label is its name.
 */
public abstract class AbstractResultSetMeta extends DefaultResultSetMeta {

    /**
     * A label request gets the column's name, so a subclass only supplies names.
     */
    public String getColumnLabel(int column) throws SQLException {
        return getColumnName(column);
    }
}
