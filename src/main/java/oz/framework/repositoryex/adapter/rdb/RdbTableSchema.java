/*
 * Describes the repository tables as string arrays in which element 0 is the table name and the
 * elements after it come in pairs of column name and SQL type. All fields of the interface are
 * implicitly public static final, so the arrays without modifiers are visible in the same way as
 * systemTable.
 */
package oz.framework.repositoryex.adapter.rdb;

public interface RdbTableSchema {

    /**
     * This table has one column, a VARCHAR(127) named version.
     */
    public static final String systemTable[] = { "oz_system", "version", "VARCHAR(127)" };

    /**
     * Besides the naming columns, this table holds checkout state (is_chked_out, chkout_folder,
     * chkout_uid, chkout_cmt) and a version number.
     */
    static final String itemTable[] = { "oz_item", "id", "INT", "p_id", "INT", "name", "VARCHAR(127)",
	    "full_path", "VARCHAR(255)", "description", "VARCHAR(255)", "update_time", "DATE", "org", "INT",
	    "u_id", "INT", "item_type", "INT", "is_chked_out", "INT", "chkout_folder", "VARCHAR(255)", "chkout_uid", "INT",
	    "version", "INT", "chkout_cmt", "VARCHAR(1000)" };

    static final String itemHistoryTable[] = { "oz_item_history", "id", "INT", "version", "INT", "chkin_user_name",
	    "VARCHAR(63)", "chkin_time", "DATE", "chkin_folder", "VARCHAR(255)" };

    /**
     * This table has the same columns as oz_item_history, plus chkin_cmt and reserved.
     */
    static final String itemHistoryExTable[] = { "oz_item_history_ex", "id", "INT", "version", "INT", "chkin_user_name",
	    "VARCHAR(63)", "chkin_time", "DATE", "chkin_folder", "VARCHAR(255)", "chkin_cmt", "VARCHAR(1000)", "reserved", "VARCHAR(1000)" };

    /**
     * oz_category and oz_group declare the same column list, including lft and rgt.
     */
    static final String categoryTable[] = { "oz_category", "id", "INT", "p_id", "INT", "name", "VARCHAR(127)",
	    "full_path", "VARCHAR(255)", "description", "VARCHAR(255)", "update_time", "DATE", "org", "INT",
	    "u_id", "INT", "lft", "INT", "rgt", "INT" };

    static final String userTable[] = { "oz_user", "id", "INT", "p_id", "INT", "name", "VARCHAR(63)", "full_path",
	    "VARCHAR(255)", "description", "VARCHAR(255)", "update_time", "DATE", "org", "INT", "passwd",
	    "VARCHAR(31)", "user_session" , "INT", "is_logged_in", "INT", "login_ip", "VARCHAR(16)",
	    "login_enabled", "INT", "last_login_time", "DATE" };

    static final String groupTable[] = { "oz_group", "id", "INT", "p_id", "INT", "name", "VARCHAR(127)",
	    "full_path", "VARCHAR(255)", "description", "VARCHAR(255)", "update_time", "DATE", "org", "INT",
	    "u_id", "INT", "lft", "INT", "rgt", "INT" };

    /**
     * Each row pairs an executer_id with an object_id and carries five INT mask columns.
     */
    static final String permTable[] = { "oz_perm", "executer_id", "INT", "object_id", "INT", "mask1", "INT", "mask2",
	    "INT", "mask3", "INT", "mask4", "INT", "mask5", "INT" };
}
