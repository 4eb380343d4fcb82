/*
 * Copies seven ResultSet codes as plain ints: three scroll types, two concurrency modes and two
 * holdability modes. Each comes from a compile-time constant, so classes compiled against these
 * fields keep the value inlined.
 */
package oz.script.js.constant;

import java.sql.ResultSet;

/**
 * Result set type, concurrency and holdability, for the statements that scripts create.
 */
public class OZJSResultSetConst {

    public static final int TYPE_FORWARD_ONLY = ResultSet.TYPE_FORWARD_ONLY;
    public static final int TYPE_SCROLL_INSENSITIVE = ResultSet.TYPE_SCROLL_INSENSITIVE;
    public static final int TYPE_SCROLL_SENSITIVE = ResultSet.TYPE_SCROLL_SENSITIVE;
    public static final int CONCUR_READ_ONLY = ResultSet.CONCUR_READ_ONLY;
    public static final int CONCUR_UPDATABLE = ResultSet.CONCUR_UPDATABLE;
    public static final int HOLD_CURSORS_OVER_COMMIT = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    public static final int CLOSE_CURSORS_AT_COMMIT = ResultSet.CLOSE_CURSORS_AT_COMMIT;

}
