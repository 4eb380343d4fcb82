/*
 * Wraps one alias-selected JDBC connection pool with helpers that build SQL strings for repository
 * tables: creating and checking tables, reading five-column permission masks, resolving paths and
 * ids, deleting and reassigning owned rows, and formatting dates and literals for the configured
 * database vendor. The constructor resolves the pool, the vendor name and the vendor settings,
 * then parses the vendor's date expression into token arrays that formatDate later fills, so those
 * fields must be set before parsing. Most query methods take a caller-supplied Statement and run
 * it through executeQuery, executeUpdate, queryIntColumn or queryStringColumn for logging and
 * error wrapping, leaving transaction control to the caller. getTableNames is the one method that
 * borrows and releases its own connection. The static logger is shared by every instance and
 * replaced by each constructor call.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;
import com.ralreto.log4oz.Log4jLogger;
import com.ralreto.log4oz.SingleWriterLogger;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.ConnectionPool;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.IdPathParser;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.server.ResourceManager;
import oz.util.StringUtil;

public class RdbRepository {
    /**
     * Static, so every instance writes errors to whichever log the most recently constructed
     * instance passed in.
     */
    protected static OZLog logger = null;
    protected final OZLog queryLog;
    private String alias = "";

    private String vendorName = "";

    private Vendor vendor;

    /**
     * Created lazily by makeConcat from the vendor's handler class name and reused on later calls.
     */
    private com.ralreto.db.IVendorHandler vendorHandler;

    private ConnectionPool connectionPool = null;

    /**
     * Fails with OZRepositoryException when the alias has no pool or the vendor name has no
     * configured entry; any exception from the vendor lookup is rewrapped keeping only its
     * message.
     */
    public RdbRepository(OZLog log, String aAlias) throws OZRepositoryException {
        logger = log;
        this.alias = aAlias;
        connectionPool = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(aAlias);
        if (connectionPool == null) {
            throw new OZRepositoryException(
                    "fail to get DB connection in Repository: No matched alias name [" + aAlias + "]");
        }

        // The built-in alias is forced to the vendor name "HSSQL", which parseDateExpression and
        // convertFieldType test for; every other alias takes the name the pool reports.
        if (aAlias.equals("@builtin_hssql"))
            this.vendorName = "HSSQL";
        else
            this.vendorName = connectionPool.getVendor();
        try {
            // Looked up in upper case, so a lower-case vendor name from the pool still finds the
            // upper-case entry.
            this.vendor = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendorName.toUpperCase());
        } catch (Exception e) {
            throw new OZRepositoryException(e.getMessage());
        }

        if (vendor == null) {
            throw new OZRepositoryException(
                    "DB vendor is null [" + vendorName + "], your dbconfig.xml file setting please.");
        }
        // Must follow the vendor lookup because parsing reads vendorName and, for vendors other
        // than HSSQL, the vendor's DATE_EXPRESSION setting.
        parseDateExpression();

        // A single-writer logger is used when built-in logging is on, otherwise a logger named
        // "query_mirror".
        if (OZLogManager.isBuiltinLogging())
            this.queryLog = SingleWriterLogger.getInstance();
        else
            this.queryLog = new Log4jLogger("query_mirror");
    }

    // DB main function
    /**
     * get connection.
     */
    public final OZConnection getConnection() throws SQLException {
        OZConnection conn = null;
        try {
            if (connectionPool != null)
                conn = connectionPool.getConnection2();
        } catch (SQLException e) {
            logger.error(e.getMessage());
            throw e;
        }
        return conn;
    }

    /**
     * release connection to the connection pool
     */
    public final void releaseConnection(OZConnection conn) {
        if (connectionPool == null || conn == null) {
            return;
        }

        try {
            // Commits before handing the connection back so work done on it is kept; a failed
            // commit is only logged, and the finally block still returns the connection to the
            // pool.
            conn.getConnection().commit();
        } catch (SQLException e) {
            logger.error("[ " + e.getMessage() + " ]", e);
        } finally {
            connectionPool.releaseConnection(conn);
        }
    }

    /**
     * Builds the body of an SQL IN list from a Vector of Integer, walking from the last element to
     * the first, so the text comes out reversed: [3, 5, 7] gives "7, 5, 3". An empty Vector leaves
     * i at -1, skips both steps and yields "", which is why callers check sizes first to avoid "IN
     * ()". Any element that is not an Integer fails the cast.
     */
    public String joinIds(Vector ids) {
        String result = "";

        int i = ids.size() - 1;
        for (; i > 0; i--) {
            result += ((Integer) ids.elementAt(i)).toString() + ", ";
        }
        // After the loop i is 0 for a non-empty Vector, so the first element is appended without a
        // trailing separator.
        if (i == 0) {
            result += ((Integer) ids.elementAt(i)).toString();
        }
        return result;
    }

    /*
    **         DB SQL access common utility methods
    **
    */
    public void logEntries(Vector entries) {
        // Entries are mirrored only for the built-in alias; for every other alias the method does
        // nothing.
        if ("@builtin_hssql".equals(alias))
        {
            for (int i = 0; i < entries.size(); i++) {
                queryLog.info(entries.elementAt(i));
            }
            return;
        }
    }

    public int executeUpdate(Statement stmt, String query) throws OZRepositoryException {
        int result = -1;
        try {
            // The query goes to the debug log before it runs, so a failing statement is still
            // visible.
            if (logger.isDebugEnabled()) {
                logger.debug(query);
            }
            result = stmt.executeUpdate(query);
            // Mirrored only after executeUpdate returns, so failed statements never reach
            // queryLog.
            if ("@builtin_hssql".equals(alias)) {
                queryLog.info(query);
            }
            return result;
        } catch (Exception e) {
            String errmsg = "fail to execute query: " + query + " ";
            logger.error(errmsg, e);
            throw new OZRepositoryException(errmsg + e.getMessage());
        }
    }

    /**
     * Runs the same steps as executeUpdate: debug log, execute, mirror to queryLog for the
     * built-in alias, and wrap failures.
     */
    public int executeUpdateLogged(Statement stmt, String query) throws OZRepositoryException {
        int result = -1;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(query);
            }
            result = stmt.executeUpdate(query);
            if ("@builtin_hssql".equals(alias)) {
                queryLog.info(query);
            }
            return result;
        } catch (Exception e) {
            String errmsg = "fail to execute query: " + query + " ";
            logger.error(errmsg, e);
            throw new OZRepositoryException(errmsg + e.getMessage());
        }
    }

    /**
     * Returns an open ResultSet that the caller must close; the Statement stays open as well.
     */
    public ResultSet executeQuery(Statement stmt, String query) throws OZRepositoryException {
        ResultSet result = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(query);
            }
            result = stmt.executeQuery(query);
            // A null ResultSet is turned into an exception inside the try, so the catch below logs
            // and rewraps it like any other failure.
            if (result != null) {
                return result;
            } else {
                throw new OZRepositoryException("fail to execute query: ResultSet is null: " + query);
            }
        } catch (Exception e) {
            String errmsg = "fail to execute query: " + query + " ";
            logger.error(errmsg, e);
            // Closes a ResultSet that was already obtained before rethrowing, so it is not left
            // open.
            if (result != null) {
                try {
                    result.close();
                    result = null;
                } catch (Exception ee) {
                    logger.error("fail to close ResultSet:", ee);
                }
            }
            throw new OZRepositoryException(errmsg + e.getMessage());
        }
    }

    /**
     * Collects the first column of every row as an Integer in row order; a SQL NULL reads as 0
     * through getInt. An empty result gives an empty Vector, and the ResultSet is closed on both
     * the normal and the error path.
     */
    public Vector queryIntColumn(Statement stmt, String query) throws OZRepositoryException {
        Vector result = new Vector();
        ResultSet rs = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(query);
            }
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                result.add(new Integer(rs.getInt(1)));
            }
            rs.close();
            rs = null;
            return result;
        } catch (Exception e) {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ee) {
                    logger.error("fail to close ResultSet:", ee);
                }
            }
            // The error text names a permission check whatever query ran; the callers in this
            // class are getObjectIds and countPermissions.
            String errmsg = "fail to execute permission check query:";
            logger.error(errmsg, e);
            throw new OZRepositoryException(errmsg + e.getMessage());
        }
    }

    /**
     * Works like queryIntColumn but reads column 1 with getString, so SQL NULL values arrive as
     * null entries.
     */
    public Vector queryStringColumn(Statement stmt, String query) throws OZRepositoryException {
        Vector result = new Vector();
        ResultSet rs = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(query);
            }
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                result.add(rs.getString(1));
            }
            rs.close();
            rs = null;
            return result;
        } catch (Exception e) {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ee) {
                    logger.error("fail to close ResultSet:", ee);
                }
            }
            String errmsg = "fail to execute permission check query:";
            logger.error(errmsg, e);
            throw new OZRepositoryException(errmsg + e.getMessage());
        }
    }

    /**
     * Uses its own pooled connection rather than a caller's Statement and always hands it back
     * through releaseConnection in the finally block, including after the early null return.
     */
    public Vector getTableNames() throws OZRepositoryException, SQLException {
        Vector tableNames = new Vector();
        ResultSet rs = null;
        OZConnection conn = null;
        try {
            conn = getConnection();
            if (conn.getConnection() == null)
                return null;

            // Null catalog, schema and name pattern ask the driver for every object of the listed
            // types; column 3 of the metadata result is TABLE_NAME, so views, synonyms and aliases
            // are returned alongside tables.
            rs = conn.getConnection().getMetaData().getTables(null, null, null, new String[]{"TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM"});
            while (rs.next()) {
                tableNames.addElement(rs.getString(3));
            }
            return tableNames;
        } catch (SQLException e) {
            // Rolls back before rethrowing; releaseConnection in the finally block then commits
            // the rolled-back state and returns the connection.
            conn.getConnection().rollback();
            throw e;
        } catch (NullPointerException e) {
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }
            releaseConnection(conn);
        }
    }

    /*
    ** For DB vendor independent: Make Date parsing functions.
    */
    String[] dateTokens = null;
    /**
     * Parallel arrays filled by parseDateExpression: type 1 marks literal text held in dateTokens,
     * and types 2 to 7 mark the year, month, day, hour, minute and second placeholders, whose
     * dateTokens slot stays null.
     */
    int[] dateTokenTypes = null;

    public void parseDateExpression() throws OZRepositoryException {
        String expression = null;

        if (vendorName.equals("HSSQL")) {
            expression = "'@YYYY-@MM-@DD @hh:@mm:@ss'";
        } else {
            expression = vendor.getAddInfo("DATE_EXPRESSION");
            if (expression == null || "".equals(expression)) {
                expression = "TO_DATE('@YYYY/@MM/@DD @hh:@mm:@ss', 'YYYY/MM/DD hh24:mi:ss')";
            }
        }

        int i = 0;
        int str_start = 0;
        // Fixed capacity of 100 slots; each placeholder uses two of them, one for the literal
        // before it and one for the placeholder itself.
        String[] temp_tokens = new String[100];
        int[] temp_types = new int[100];
        int n_tokens = 0;

        while (i < expression.length()) {
            if (expression.startsWith("@", i)) {
                // Closes the literal running from str_start up to the "@"; it is empty when two
                // placeholders are adjacent or the expression starts with "@".
                temp_tokens[n_tokens] = expression.substring(str_start, i);
                temp_types[n_tokens] = 1;
                i++;
                // Checked after every increment so n_tokens never exceeds 99 and the trailing
                // literal written after the loop still fits in the 100-slot arrays.
                if (++n_tokens >= 100) {
                    throw new OZRepositoryException("fail to parse date expression. to many tokens");
                }

                if (expression.startsWith("YYYY", i)) {
                    temp_types[n_tokens] = 2;
                    i += 4;
                } else if (expression.startsWith("MM", i)) {
                    temp_types[n_tokens] = 3;
                    i += 2;
                } else if (expression.startsWith("DD", i)) {
                    temp_types[n_tokens] = 4;
                    i += 2;
                } else if (expression.startsWith("hh", i)) {
                    temp_types[n_tokens] = 5;
                    i += 2;
                } else if (expression.startsWith("mm", i)) {
                    temp_types[n_tokens] = 6;
                    i += 2;
                } else if (expression.startsWith("ss", i)) {
                    temp_types[n_tokens] = 7;
                    i += 2;
                } else {
                    throw new OZRepositoryException(
                            "fail to parse date expression at " + i + " in '" + expression + "'");
                }

                if (++n_tokens >= 100) {
                    throw new OZRepositoryException("fail to parse date expression. to many tokens");
                }

                // The next literal starts right after the placeholder name.
                str_start = i;
            } else {
                i++;
            }
        }

        // The text after the last placeholder becomes the final literal, so the arrays always end
        // with a type-1 token. For "'@YYYY-@MM-@DD @hh:@mm:@ss'" this gives 13 tokens: "'", year,
        // "-", month, "-", day, " ", hour, ":", minute, ":", second, "'".
        temp_tokens[n_tokens] = expression.substring(str_start, i);
        temp_types[n_tokens] = 1;

        // Arrays sized n_tokens + 1 replace the fixed 100-slot buffers, so formatDate walks only
        // the parsed tokens.
        dateTokens = new String[n_tokens + 1];
        dateTokenTypes = new int[n_tokens + 1];
        for (int ii = 0; ii <= n_tokens; ii++) {
            dateTokens[ii] = temp_tokens[ii];
            dateTokenTypes[ii] = temp_types[ii];
        }
    }

    /**
     * Fills the parsed tokens with the date's fields in the default time zone, padding month, day,
     * hour, minute and second to two digits. getMonth is zero-based, so 2 becomes "03"; getYear
     * counts from 1900, so 1900 is added back; 7 minutes becomes "07". Needs parseDateExpression
     * to have run, which the constructor does.
     */
    public String formatDate(Date date) {
        String yyyy = Integer.toString(date.getYear() + 1900);
        String MM = date.getMonth() + 1 >= 10 ? (date.getMonth() + 1) + "" : "0" + (date.getMonth() + 1);
        String DD = date.getDate() >= 10 ? date.getDate() + "" : "0" + date.getDate();
        String hh = date.getHours() >= 10 ? date.getHours() + "" : "0" + date.getHours();
        String mm = date.getMinutes() >= 10 ? date.getMinutes() + "" : "0" + date.getMinutes();
        String ss = date.getSeconds() >= 10 ? date.getSeconds() + "" : "0" + date.getSeconds();

        String formatted = "";
        for (int i = 0; i < dateTokens.length; i++) {
            switch (dateTokenTypes[i]) {
                case 1:
                    formatted += dateTokens[i];
                    break;
                case 2:
                    formatted += yyyy;
                    break;
                case 3:
                    formatted += MM;
                    break;
                case 4:
                    formatted += DD;
                    break;
                case 5:
                    formatted += hh;
                    break;
                case 6:
                    formatted += mm;
                    break;
                case 7:
                    formatted += ss;
                    break;
                // parseDateExpression produces only types 1 to 7, so this branch is not reached
                // with parsed tokens.
                default:
                    return formatted;
            }
        }
        return formatted;
    }

    public String makeConcat(String[] strs) {
        // The handler is created once by reflection from the vendor's handler class name; if that
        // class cannot be loaded or instantiated, a general handler class is tried instead.
        if (this.vendorHandler == null) {
            final String handlerClass = this.vendor.getHandlerClass();
            try {
                this.vendorHandler = (com.ralreto.db.IVendorHandler) Class.forName(handlerClass).newInstance();
            } catch (Exception mainE) {
                try {
                    this.vendorHandler = (com.ralreto.db.IVendorHandler) Class
                            .forName("com.ralreto.db.OZGeneralHandler")
                            .newInstance();
                } catch (Exception handlerE) {
                }
            }
        }
        // Concatenation syntax differs per vendor, so the SQL text comes from the handler rather
        // than being built here.
        return this.vendorHandler.makeConcatStatement(strs);
    }

    /**
     * The HSSQL DATE to DATETIME mapping is checked before the vendor table; otherwise a non-empty
     * vendor mapping wins, and with none the type passes through unchanged.
     */
    public String convertFieldType(String dataType) {
        if (vendorName.equals("HSSQL") && dataType.equalsIgnoreCase("DATE")) {
            return "DATETIME";
        }
        String convType = this.vendor.getFieldTypeConv(dataType);
        if (convType != null && !"".equals(convType)) {
            return convType;
        }
        return dataType;
    }

    /**
     * Copies the org = 1 rows of table[0] back into the same table with chosen columns replaced.
     * table holds the table name followed by (field, type) pairs; field2col holds (field, value)
     * pairs. Example: table {"t","id","INT","u_id","INT"} and field2col {"u_id","5"} give INSERT
     * INTO t (id, u_id) SELECT id, 5 u_id FROM t WHERE org = 1 followed by where, which must
     * therefore begin with its own AND.
     */
    public int insertSelectColumns(Statement stmt, String[] table, String[] field2col, String where)
            throws OZRepositoryException {
        String cols = "";
        String select = "";
        for (int i = 1; i < table.length; i += 2) {
            String fieldName = table[i];
            String colName = table[i + 1];

            // Searched from the last pair backwards, so if a field appears twice in field2col the
            // later value is used; j ends below 0 only when nothing matched.
            int j = field2col.length - 2;
            for (; j >= 0; j -= 2) {
                if (fieldName.equalsIgnoreCase(field2col[j])) {    // the field gets an explicit value
                    select += field2col[j + 1] + " " + field2col[j];
                    cols += field2col[j];
                    break;
                }
            }
            if (j < 0) {
                select += fieldName;
                cols += fieldName;
            }
            // i < length - 2 holds for every pair except the last, so no trailing comma is
            // emitted; a table array of length 5 gets a comma after i = 1 only.
            if (i < table.length - 2) {
                select += ", ";
                cols += ", ";
            }
        }
        String insert = "INSERT INTO " + table[0] + " (" + cols + ")" + "  SELECT " + select + "    FROM " + table[0] +
                " WHERE org = 1 " + where;
        return executeUpdate(stmt, insert);
    }

    /**
     * table is the name followed by (field, type) pairs, so {"t","id","INT","d","DATE"} yields
     * "create table t(id INT, d <converted DATE>)". Each statement goes through executeUpdate
     * separately, so if a later index fails the table is already created.
     */
    public void createTable(Statement stmt, String[] table) throws OZRepositoryException {
        String table_creation = "create table " + table[0];
        String query = table_creation + "(";
        for (int i = 1; i < table.length; i += 2) {
            String fieldName = table[i];
            String dataType = table[i + 1];
            query += fieldName + " " + convertFieldType(dataType);
            if (i + 2 < table.length)
                query += ", ";
        }
        query += ")";
        executeUpdate(stmt, query);

        // create indexes for the repository tables
        if (table[0].equals("oz_item") || table[0].equals("oz_category") || table[0].equals("oz_user") || table[0].equals("oz_group")) {
            // Index names use the first seven characters of the table name, so oz_category yields
            // oz_cate_idx_id and oz_group yields oz_grou_idx_id.
            String ll = table[0].substring(0, 7);
            query = "CREATE INDEX " + ll + "_idx_id ON " + table[0] +
                    "  (id)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + ll + "_idx_p_id ON " + table[0] +
                    "  (p_id)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + ll + "_idx_fpath ON " + table[0] +
                    "  (full_path)";
            executeUpdate(stmt, query);
        }
        if (table[0].equals("oz_item") || table[0].equals("oz_category") || table[0].equals("oz_group")) {
            String ll = table[0].substring(0, 7);
            query = "CREATE INDEX " + ll + "_u_id ON " + table[0] +
                    "  (u_id)";
            executeUpdate(stmt, query);
        }
        if (table[0].startsWith("oz_perm")) {
            // Takes twelve characters, so any table name starting with oz_perm must be at least
            // twelve long or substring throws StringIndexOutOfBoundsException.
            String ll = table[0].substring(0, 12);
            query = "CREATE INDEX " + ll + "_eid ON " + table[0] +
                    "  (executer_id)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + ll + "_oid ON " + table[0] +
                    "  (object_id)";
            executeUpdate(stmt, query);
        }
        if (table[0].equals("oz_category") || table[0].equals("oz_group")) {
            String ll = table[0].substring(0, 7);
            query = "CREATE INDEX " + ll + "_lft ON " + table[0] +
                    "  (lft)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + ll + "_rgt ON " + table[0] +
                    "  (rgt)";
            executeUpdate(stmt, query);
        }

    }

    /**
     * Returns true when the table was missing or its columns differ from the spec, and false when
     * it already matches. With f_fix set, a missing table is created and a differing one is
     * dropped and recreated, which discards its rows; with f_fix false the database is not
     * changed. The name is matched case-insensitively against the tables Vector.
     */
    public boolean checkAndFixTable(Statement stmt, String[] table, Vector tables, boolean f_fix)
            throws OZRepositoryException {
        // check if the table already exists
        int i = tables.size() - 1;
        for (; i >= 0; i--) {
            if (((String) tables.elementAt(i)).equalsIgnoreCase(table[0]))
                break;
        }
        if (i < 0) {
            if (f_fix == false)
                return true;

            createTable(stmt, table);
            return true;
        }

        // table exist, check the schema
        ResultSet rs = null;
        try {
            // The full select is used only to read the result metadata; no rows are fetched.
            rs = stmt.executeQuery("select * from " + table[0]);
            ResultSetMetaData rsmd = rs.getMetaData();
            i = 1;
            for (; i <= rsmd.getColumnCount(); i++) {
                // Database column i is compared with spec field (i - 1) * 2 + 1, so column 1
                // against table[1] and column 2 against table[3]. With spec fields id, name and
                // database columns ID, NAME the loop runs to i = 3, i - 1 equals the count and
                // false is returned; columns ID, TITLE break at i = 2 and count as a mismatch.
                if (!rsmd.getColumnName(i).equalsIgnoreCase(table[(i - 1) * 2 + 1])) {
                    break;
                }
            }
            // Only as many spec fields as the database table has columns are compared, so a table
            // whose columns match the leading spec fields is treated as matching.
            if (i - 1 == rsmd.getColumnCount())
                return false;

            // rebuild table if f_fix is true
            if (f_fix == false) {
                return true;
            }
            stmt.executeUpdate("drop table " + table[0]);
            createTable(stmt, table);

            return true;
        } catch (Exception e) {
            throw new OZRepositoryException(
                    "fail to create Statment for RDBRepository sanity check query." + e.getMessage());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception e) {
                    logger.error("fail to close ResultSet:", e);
                }
            }
        }
    }

    // check existance of the table
    public boolean checkTable(Statement stmt, String[] table, Vector tables) throws OZRepositoryException {
        // Always passes f_fix as true, so a missing or differing table is created or rebuilt.
        return checkAndFixTable(stmt, table, tables, true);
    }

    /*
    ** Permission Checking functions
    */
    public int[] getPermissionMasks(Statement stmt, String tableName, Vector userIds, Vector objectIds)
            throws OZRepositoryException {
        // ORs the five mask columns of every row linking any listed executer to any listed object,
        // so mask1 values 1 and 4 combine to 5. Masks are read by position 3 to 7 of SELECT *, so
        // the table's column order matters. An empty userIds returns all zeros without querying.
        String query;
        ResultSet result = null;
        try {
            // get permission from database
            int[] mask_array = new int[5];
            mask_array[0] = 0;
            mask_array[1] = 0;
            mask_array[2] = 0;
            mask_array[3] = 0;
            mask_array[4] = 0;
            if (userIds.size() == 0) {
                return mask_array;
            }

            query =
                    "SELECT *  " +
                            " FROM " + tableName +
                            " WHERE executer_id IN (" + joinIds(userIds) + ")" +
                            "   AND object_id IN (" + joinIds(objectIds) + ")";

            result = executeQuery(stmt, query);
            // An empty result closes the ResultSet and returns the zero masks; otherwise the
            // do-while consumes the already positioned first row.
            if (!result.next()) {
                result.close();
                result = null;

                return mask_array;
            }

            do {
                mask_array[0] |= result.getInt(3);
                mask_array[1] |= result.getInt(4);
                mask_array[2] |= result.getInt(5);
                mask_array[3] |= result.getInt(6);
                mask_array[4] |= result.getInt(7);
            }
            while (result.next());
            result.close();
            result = null;

            return mask_array;
        } catch (SQLException e) {
            if (result != null) {
                try {
                    result.close();
                    result = null;
                } catch (Exception ee) {
                    logger.error("fail to clean up permission query: ", ee);
                }
            }
            String errmsg = "fail to get permission: ";
            logger.error(errmsg, e);
            throw new OZRepositoryException(errmsg + e.getMessage());
        }
    }

    /**
     * Thresholds are compared numerically with >=, not bitwise: mask_array {1,0,0,0,0} keeps rows
     * whose mask1 is at least 1 and whose other masks are at least 0. Returns the distinct object
     * ids; an empty userIds returns an empty Vector without querying.
     */
    public Vector getObjectIds(Statement stmt, String tableName, int[] mask_array, Vector userIds)
            throws OZRepositoryException {
        if (userIds.size() == 0) {
            return new Vector();
        }

        String query = "SELECT distinct object_id " +
                " FROM " + tableName +
                " WHERE executer_id IN (" + joinIds(userIds) + ") ";
        query += "   AND mask1  >= " + mask_array[0] +
                "   AND mask2 " + " >= " + mask_array[1] +
                "   AND mask3 " + " >= " + mask_array[2] +
                "   AND mask4 " + " >= " + mask_array[3] +
                "   AND mask5 " + " >= " + mask_array[4];
        Vector objids = queryIntColumn(stmt, query);
        return objids;
    }

    /**
     * Returns {Vector, Hashtable}: the Vector gets column 2 of each returned row as an object id,
     * so an object reached through several rows appears more than once, and the Hashtable maps
     * column 1 and the object id joined by "-", such as "12-40", to that row's five masks. join
     * follows the table name and fields and where follow the executer clause directly, so each
     * must carry its own leading space and keyword.
     */
    public Object[] getPermissionsWithJoin(Statement stmt, String tableName, int[] mask_array, Vector userIds, String join, String fields, String where)
            throws OZRepositoryException {
        String query;
        ResultSet result = null;
        try {
            // get permission from database
            Vector resultVector = new Vector();
            Hashtable maskArrays = new Hashtable();

            Object ret[] = new Object[2];
            ret[0] = resultVector;
            ret[1] = maskArrays;

            // Both containers are returned empty when there are no executer ids, so callers can
            // read ret[0] and ret[1] either way.
            if (userIds.size() == 0) {
                return ret;
            }

            query =
                    "SELECT distinct " + tableName + ".* " +
                            "  FROM " + tableName + join +
                            " WHERE " + tableName + ".executer_id IN (" + joinIds(userIds) + ") " +
                            fields +
                            where;


            query += "   AND mask1  >= " + mask_array[0] +
                    "   AND mask2 " + " >= " + mask_array[1] +
                    "   AND mask3 " + " >= " + mask_array[2] +
                    "   AND mask4 " + " >= " + mask_array[3] +
                    "   AND mask5 " + " >= " + mask_array[4];

            result = executeQuery(stmt, query);

            while (result.next()) {
                int[] mask_array1 = new int[5];
                mask_array1[0] = result.getInt(3);
                mask_array1[1] = result.getInt(4);
                mask_array1[2] = result.getInt(5);
                mask_array1[3] = result.getInt(6);
                mask_array1[4] = result.getInt(7);
                Integer objid = new Integer(result.getInt(2));
                resultVector.addElement(objid);
                // Rows with the same first two columns share a key, so the last one read wins.
                maskArrays.put("" + result.getInt(1) + "-" + objid, mask_array1);
            }
            return ret;
        } catch (SQLException e) {
            if (result != null) {
                try {
                    result.close();
                    result = null;
                } catch (Exception ee) {
                    logger.error("fail to clean up permission query: ", ee);
                }
            }
            String errmsg = "fail to get permission: ";
            logger.error(errmsg, e);
            throw new OZRepositoryException(10701000, errmsg + e.getMessage());
        }
    }

    /**
     * Works like getPermissionsWithJoin but filters by object: ret[0] collects column 1 of each
     * matching row as a user id and ret[1] maps "user-object" to its masks. An empty objids
     * returns both containers empty without querying.
     */
    public Object[] getPermissionsByObject(Statement stmt, String tableName, int[] mask_array, Vector objids)
            throws OZRepositoryException {
        String query;
        ResultSet result = null;
        try {
            // get permission from database
            Vector resultVector = new Vector();
            Hashtable maskArrays = new Hashtable();

            Object ret[] = new Object[2];
            ret[0] = resultVector;
            ret[1] = maskArrays;

            if (objids.size() == 0) {
                return ret;
            }

            query =
                    "SELECT *  " +
                            " FROM " + tableName +
                            " WHERE object_id IN (" + joinIds(objids) + ") ";
            query += "   AND mask1  >= " + mask_array[0] +
                    "   AND mask2 " + " >= " + mask_array[1] +
                    "   AND mask3 " + " >= " + mask_array[2] +
                    "   AND mask4 " + " >= " + mask_array[3] +
                    "   AND mask5 " + " >= " + mask_array[4];

            result = executeQuery(stmt, query);

            while (result.next()) {
                int[] mask_array1 = new int[5];
                mask_array1[0] = result.getInt(3);
                mask_array1[1] = result.getInt(4);
                mask_array1[2] = result.getInt(5);
                mask_array1[3] = result.getInt(6);
                mask_array1[4] = result.getInt(7);
                Integer userid = new Integer(result.getInt(1));
                resultVector.addElement(userid);
                maskArrays.put("" + userid + "-" + result.getInt(2), mask_array1);
            }
            return ret;
        } catch (SQLException e) {
            if (result != null) {
                try {
                    result.close();
                    result = null;
                } catch (Exception ee) {
                    logger.error("fail to clean up permission query: ", ee);
                }
            }
            String errmsg = "fail to get permission: ";
            logger.error(errmsg, e);
            throw new OZRepositoryException(10701000, errmsg + e.getMessage());
        }
    }

    // masks permission
    public int[] getMaxPermission(Statement stmt, String tableName, int[] mask_array, Vector objects, Vector userIds)
            throws OZRepositoryException {
        String query = null;
        try {
            ResultSet result = null;
            // ORs the masks of every row that links one of the objects to one of the executers and
            // passes all five thresholds; either list empty returns zeros, which also keeps the IN
            // lists from being empty.
            int[] max = new int[5];
            max[0] = 0;
            max[1] = 0;
            max[2] = 0;
            max[3] = 0;
            max[4] = 0;

            if (objects.size() == 0 || userIds.size() == 0) {
                return max;
            }

            query =
                    "SELECT *  " +
                            " FROM " + tableName +
                            " WHERE object_id IN (" + joinIds(objects) + ") " +
                            "   AND executer_id IN (" + joinIds(userIds) + ") " +
                            "   AND mask1 " + " >= " + mask_array[0] +
                            "   AND mask2 " + " >= " + mask_array[1] +
                            "   AND mask3 " + " >= " + mask_array[2] +
                            "   AND mask4 " + " >= " + mask_array[3] +
                            "   AND mask5 " + " >= " + mask_array[4];

            result = executeQuery(stmt, query);
            while (result.next()) {
                max[0] |= result.getInt(3);
                max[1] |= result.getInt(4);
                max[2] |= result.getInt(5);
                max[3] |= result.getInt(6);
                max[4] |= result.getInt(7);
            }
            return max;
        } catch (SQLException e) {
            String errmsg = "fail to get max permission: ";
            logger.error(errmsg, e);
            throw new OZRepositoryException(10701000, errmsg + e.getMessage());
        }
    }

    /**
     * Counts rows under the same object, executer and threshold filters as getMaxPermission;
     * count(*) without grouping returns one row, and the empty-Vector branch only guards against
     * none.
     */
    public int countPermissions(Statement stmt, String tableName, int[] mask_array, Vector objects, Vector userIds)
            throws OZRepositoryException {
        String query = "";

        if (objects.size() == 0 || userIds.size() == 0) {
            return 0;
        }

        query =
                "SELECT count(*)  " +
                        " FROM " + tableName +
                        " WHERE object_id IN (" + joinIds(objects) + ") " +
                        "   AND executer_id IN (" + joinIds(userIds) + ") " +
                        "   AND mask1 " + " >= " + mask_array[0] +
                        "   AND mask2 " + " >= " + mask_array[1] +
                        "   AND mask3 " + " >= " + mask_array[2] +
                        "   AND mask4 " + " >= " + mask_array[3] +
                        "   AND mask5 " + " >= " + mask_array[4];

        Vector counts = queryIntColumn(stmt, query);
        if (counts.size() == 0) {
            return 0;
        } else {
            return ((Integer) counts.elementAt(0)).intValue();
        }
    }

    /**
     * One query fetches both the parent row (id = pId) and any existing child of pId named
     * childName. The parent's full_path is returned; a clashing child or a missing parent throws
     * code 10604000 with func and pName in the message. The child name is quote-escaped before
     * going into the literal.
     */
    public String getChildPath(Statement stmt, String tableName, String func, String pName, int pId, String childName)
            throws OZRepositoryException {
        String query = null;
        ResultSet rs = null;
        String parentpath = null;

        try {
            query =
                    "SELECT distinct id, p_id, full_path" +
                            " FROM " + tableName +
                            " WHERE id = " + pId +
                            "    OR ( p_id = " + pId +
                            " AND name = '" + escapeQuotes(childName) + "' )";
            rs = executeQuery(stmt, query);

            while (rs.next()) {
                // Checked first so the parent row itself is never taken for a clashing child.
                if (rs.getInt(1) == pId) {
                    parentpath = rs.getString(3);
                    continue;
                }

                if (rs.getInt(2) == pId) {
                    rs.close();
                    rs = null;
                    throw new OZRepositoryException(10604000,
                            func + ": " + pName + " name '" + childName + "' " + "already exists under parent " + pName + " id '" + pId + "'.");
                }
            }
            rs.close();
            rs = null;

            if (parentpath == null)
                throw new OZRepositoryException(10604000,
                        func + ": " + " parent " + pName + " id " + "'" + pId + "' is not exists.");

            return parentpath;
        } catch (SQLException e) {
            try {
                rs.close();
            } catch (SQLException ee) {
                logger.error(func, ee);
            }
            logger.error(func, e);
            throw new OZRepositoryException(10604000, func + ": " + e.getMessage());
        }
    }

    /*
    ** Block for DELETE functions
    */
    public int deleteById(Statement stmt, String tableName, String strId)
            throws OZRepositoryException {
        // strId is inserted as is, so it must already be a comma-separated list of ids such as "3,
        // 9".
        String query =
                "DELETE FROM " + tableName +
                        " WHERE id IN ("
                        + strId + ")";
        return executeUpdate(stmt, query);
    }

    /**
     * Runs one DELETE per table and returns the summed row counts; deletes on earlier tables stay
     * done if a later one fails, unless the caller's transaction undoes them.
     */
    public int deleteByExecuter(Statement stmt, String[] tablelist, String strId)
            throws OZRepositoryException {
        String query;
        int res = 0;
        for (int i = 0; i < tablelist.length; i++) {
            query =
                    "DELETE FROM " + tablelist[i] +
                            " WHERE executer_id IN ("
                            + strId + ")";
            res += executeUpdate(stmt, query);
        }
        return res;
    }

    /**
     * Removes rows matching either the executer list or the object list from each table and
     * returns the total count.
     */
    public int deleteByExecuterOrObject(Statement stmt, String[] tablelist, String strObj, String strUsr)
            throws OZRepositoryException {
        String query;
        int res = 0;
        for (int i = 0; i < tablelist.length; i++) {
            query =
                    "DELETE FROM " + tablelist[i] +
                            " WHERE executer_id IN (" + strUsr + ")" +
                            "    OR object_id IN (" + strObj + ")";
            res += executeUpdate(stmt, query);
        }
        return res;
    }

    /**
     * For each table, first deletes the user's org = 0 rows, then sets u_id to -1 on the user's
     * remaining rows; deleting first keeps those rows out of the update. For oz_item it also
     * clears checkout fields where chkout_uid equals uid, compared with "=", so uid must be a
     * single id there even though the IN clauses accept a list. Returns the sum of all counts.
     */
    public int deleteByUser(Statement stmt, String[] tablelist, String uid)
            throws OZRepositoryException, SQLException {
        String query;
        int res = 0;
        int r = 0;

        for (int i = 0; i < tablelist.length; i++) {
            query =
                    "DELETE FROM " + tablelist[i] +
                            " WHERE u_id IN (" + uid + ") AND org = 0"
                    ;
            res = res + executeUpdate(stmt, query);

            query =
                    "UPDATE " + tablelist[i] +
                            " SET u_id = -1" +
                            " WHERE u_id IN (" + uid + ")";
            r = executeUpdate(stmt, query);
            res += r;

            if ("oz_item".equals(tablelist[i])) {    /* release documents checked out by the user */
                query =
                        "UPDATE " + tablelist[i] +
                                " SET " +
                                "is_chked_out=0, " +
                                "chkout_folder='', " +
                                "chkout_uid=-1 " +
                                "WHERE chkout_uid = " + uid;
                r = executeUpdate(stmt, query);
                res += r;
            }
        }
        return res;
    }


    /**
     * Makes a user the admin (owner) of an object.
     *
     * @param stmt           database statement
     * @param tablename      table name
     * @param uid            user id
     * @param oid            object id
     * @return number of affected rows
     * @exception OZRepositoryException
     */
    public int addAdmin(Statement stmt, String[] tablename, int uid, int oid) throws OZRepositoryException {
        // Every branch inside the loop returns or throws, so the first row for oid decides: u_id
        // -1 assigns uid to the org = 1 row and returns its count, u_id equal to uid throws, and
        // any other owner throws code 10604005. The code after the loop runs only when no row has
        // id oid. Messages use tablename[0].substring(3), so "oz_group" reads as "group".
        String query;
        ResultSet rs = null;
        try {
            int res = 0;
            query = "SELECT org, u_id, name " +
                    " FROM " + tablename[0] +
                    " WHERE id = " + oid;
            rs = executeQuery(stmt, query);
            while (rs.next()) {
                // the object has no owner yet
                if (rs.getInt(2) == -1) {
                    rs.close();
                    rs = null;
                    query = "UPDATE " + tablename[0] +
                            "   SET u_id = " + uid + ", " +
                            "       update_time = " + formatDate(new Date()) +
                            " WHERE id = " + oid + " AND org = 1";
                    res = executeUpdate(stmt, query);
                    return res;
                }

                // check wheter passed 'uid' is an admin of the table id
                if (rs.getInt(2) == uid) {
                    String emsg = "user has id '" + uid + "' is already an admin of " +
                            tablename[0].substring(3) + " has id '" + rs.getString(3) + "'";
                    rs.close();
                    rs = null;
                    throw new OZRepositoryException(emsg);
                }

                // Somebody have the owner
                if (rs.getInt(2) != -1) {
                    String emsg = "GroupAdmin already exists.";
                    rs.close();
                    rs = null;
                    throw new OZRepositoryException(10604005, emsg);
                }
            }
            rs.close();
            rs = null;

            // Sets u_id to the new user, org to 0 and update_time to the current formatted date;
            // every other column is copied from the org = 1 row.
            String[] fname = {"u_id", Integer.toString(uid), "org", "0", "update_time", formatDate(new Date())};
            // copy the object row as an owner row for the user
            res = insertSelectColumns(stmt, tablename, fname, " AND id = " + oid);
            // Exactly one copied row is expected; zero or several throw code 10702000.
            if (res != 1) {
                final String emsg = "fail to add user('" + uid + "') to " +
                        tablename[0].substring(3) + "('" + oid + "') as " +
                        tablename[0].substring(3) + " admin. something goes wrong!";
                throw new OZRepositoryException(10702000, emsg);
            }
            return res;
        } catch (SQLException e) {
            String emsg = "fail to add new " + tablename[0].substring(3) + " admin: " + e.getMessage();
            logger.error(emsg, e);
            throw new OZRepositoryException(10702000, emsg);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                    logger.error("fail to clean up add new admin: ", e);
                }
            }
        }
    }

    /**
     * uid 0 is refused outright. Otherwise deletes the user's org = 0 row for the object and
     * clears u_id on the object's org = 1 row if this user owns it; either step alone is enough,
     * but if neither changed a row code 10702000 is thrown.
     */
    public int removeAdmin(Statement stmt, String tableName, int uid, int oid)
            throws OZRepositoryException {
        int res = 0;
        if (uid == 0)
            throw new OZRepositoryException(10702001,
                    "Remove admin account from " + tableName.substring(3) + " admin is not allowed");

        String query =
                "DELETE FROM " + tableName +
                        " WHERE id = " + oid +
                        " AND u_id = " + uid + " AND org = 0";
        res += executeUpdate(stmt, query);

        query =
                "UPDATE " + tableName +
                        "   SET u_id = -1"
                        + " WHERE id = " + oid + " AND org = 1" +
                        " AND u_id = " + uid;
        res += executeUpdate(stmt, query);
        if (res != 0)
            return res;

        // no row was removed or updated
        throw new OZRepositoryException(10702000,
                "user has id '" + uid + "' is not an admin of " +
                        tableName.substring(3) + " has id '" + oid);

    }


    // Utility function: escape single quotation(')
    public final String escapeQuotes(String str) {

        // Doubles each single quote so the value can sit inside an SQL string literal: it's
        // becomes it''s. A null input returns null.
        if (null == str) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        int n = str.length();
        char quote = "'".charAt(0);
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            if (quote == c) {
                buf.append("''");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Quote-escapes the value, then applies the vendor's expression pairs in order Key0, Key1 and
     * so on, replacing the kvtMap[0] value under each key with the kvtMap[1] value under the same
     * key. The pair count is the size of kvtMap[0], so its keys must run from Key0 without gaps,
     * and later replacements see the output of earlier ones.
     */
    public final String applyExpressions(String orgValue) {
        String newValue = escapeQuotes(orgValue);

        HashMap[] kvtMap = vendor.getExpression();
        for (int i = 0; i < kvtMap[0].size(); i++) {
            String key = "Key" + i;
            newValue = StringUtil.replaceAll(newValue, (String) kvtMap[0].get(key), (String) kvtMap[1].get(key));
        }
        return newValue;
    }

    /**
     * Joins a directory path and a name with exactly one "/" between them.
     */
    public final String joinPath(String path, String name) {
        // ("/a", "b"), ("/a/", "b"), ("/a/", "/b") and ("/a", "/b") all give "/a/b"; ("/a/", "/")
        // gives "/a/" because a bare "/" name adds nothing.
        StringBuffer newpath_sb = new StringBuffer();
        newpath_sb.append(path);
        if (path.endsWith("/")) {
            if (name.startsWith("/"))
                newpath_sb.append(name.length() > 1 ? name.substring(1) : "");
            else
                newpath_sb.append(name);
        } else {
            if (name.startsWith("/"))
                newpath_sb.append(name);
            else
                newpath_sb.append("/").append(name);
        }
        return newpath_sb.toString();
    }

    public int[] parseIdPath(String path) {
        return IdPathParser.parse(path);
    }

    /**
     * Returns the first id in the array that has no row in the table, checking them all in one IN
     * query. With ids {10, 11, 12} and rows for 10 and 12, only "11" is left in vcId and returned;
     * with no rows at all id[0] is returned, and when every id exists code 10606000 is thrown. id
     * must hold at least one element.
     */
    public int findMissingId(Statement stmt, String tableName, int[] id) throws OZRepositoryException, SQLException {

        Vector vcId = new Vector();
        vcId.addElement(id[0] + "");

        String query = "SELECT id FROM " + tableName + " WHERE id in ( " + id[0];

        for (int i = 1; i < id.length; i++) {
            query += ", " + id[i];
            vcId.addElement(id[i] + "");
        }
        query += ")";

        ResultSet rs = executeQuery(stmt, query);

        int intIndex = 0;
        while (rs.next()) {
            // Removal matches on the string form, so it relies on getString returning the id text
            // exactly as id + "" renders it.
            vcId.remove(rs.getString(1));
            intIndex++;
        }
        if (intIndex == 0)
            return id[0];

        if (intIndex == id.length)
            throw new OZRepositoryException(10606000, "Does not insert table id :" + tableName);

        // vcId keeps the input order, so its first remaining entry is the earliest missing id.
        return Integer.parseInt((String) vcId.firstElement());
    }

    /**
     * Looks up the id and parent id of the entry with the given full path.
     */
    public int[] getIdAndParentByPath(Statement stmt, String full_path, String tableName)
            throws OZRepositoryException, SQLException {
        // A path without a leading slash is prefixed, so "a/b" is looked up as "/a/b".
        if (full_path.startsWith("/") == false)
            full_path = "/" + full_path;

        String query = "select id, p_id from " + tableName + " where full_path = '" +
            escapeQuotes(full_path) + "'";
        ResultSet rs = null;

        // Integer.MIN_VALUE in both positions is the not-found result; only the first matching row
        // is read.
        int n_id = Integer.MIN_VALUE;
        int n_p_id = Integer.MIN_VALUE;

        try {
            rs = executeQuery(stmt, query);

            if (rs.next()) {
                n_id = rs.getInt(1);
                n_p_id = rs.getInt(2);
            }
            return new int[]{
                n_id, n_p_id
            };
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        }
    }

    /**
     * Returns {full_path, name} for the id, or throws code 10606009 when no row has it.
     */
    public String[] getPathAndName(Statement stmt, int id, String tableName)
            throws OZRepositoryException, SQLException {
        String query = "select full_path, name from " + tableName + " where id = " + id;

        ResultSet rs = null;
        String[] ret = new String[2];

        try {
            rs = executeQuery(stmt, query);
            if (rs.next()) {
                ret[0] = rs.getString(1);
                ret[1] = rs.getString(2);
            } else
                throw new OZRepositoryException(10606009, "Id not exist :" + id);

            return ret;
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        }
    }

    public static boolean isGuestUser(String username) {
        // True only while the adapter allows guest access and the name is exactly "guest"; a
        // different case such as "Guest" does not match.
        return (OZRDBRepositoryAdapter.isRDBGuestAccess() && "guest".equals(username));
    }

    // 1048577 is the id reserved for the RDB guest user
    public static boolean isGuestId(int userid) {
        // Matches only while guest access is enabled, so the same id is treated as an ordinary
        // user otherwise.
        return (OZRDBRepositoryAdapter.isRDBGuestAccess() && (1048577 == userid));
    }

    public static OZUserInfoImpl createGuestUser() {
        // Builds an in-memory guest record without touching the database: id, name and password
        // are all "guest", the group is "/", both timestamps are the current time, the user is not
        // logged in but login is enabled, and the permission value is 3.
        OZUserInfoImpl userInfo = new OZUserInfoImpl();
        String id = "guest";
        userInfo.setUserID(id);
        userInfo.setUserName(id);
        userInfo.setDesc("");
        String groupid = "/";
        userInfo.setGroupID(groupid);
        userInfo.setGroupName(groupid);
        userInfo.setLastLoginTime(System.currentTimeMillis());
        userInfo.setLoggedin(false);
        userInfo.setLoginEnabled(true);
        userInfo.setLoginIP("");
        userInfo.setPassword(id);
        userInfo.setSessionID("");
        userInfo.setUpdateUserTime(System.currentTimeMillis());
        userInfo.setPerm(3);
        return userInfo;
    }

    public int[] getUserIds(Statement stmt, String userName) throws OZRepositoryException, SQLException {
        // The guest name returns the reserved id as both id and parent without a query; any other
        // name is looked up in oz_user by exact quote-escaped name, and an unknown name throws
        // code 10605025.
        if (isGuestUser(userName))
            return new int[]{
                1048577, 1048577
            };
        else {
            String query = "select id, p_id from oz_user where name = '" + escapeQuotes(userName) + "'";
            ResultSet rs = null;

            int id = Integer.MIN_VALUE;
            int p_id = Integer.MIN_VALUE;

            try {
                rs = executeQuery(stmt, query);

                if (rs.next()) {
                    id = rs.getInt(1);
                    p_id = rs.getInt(2);
                } else
                    throw new OZRepositoryException(10605025, "Name is not exist :" + userName);

                return new int[]{
                    id, p_id
                };
            } finally {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            }
        }
    }

    // rdb time stamp handle: modification time truncated to whole seconds
    public static long getFileTimestamp(File file) throws OZRepositoryException {
        if (file == null || !file.exists())
            throw new OZRepositoryException(10606032, "Can't find file in system repository.");

        // Integer division drops the milliseconds: 1234567 becomes 1234000.
        return (file.lastModified() / 1000) * 1000;
    }
}
