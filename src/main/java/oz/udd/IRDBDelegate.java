/*
 * Extends the delegate contract with a setter for a JDBC Connection.
 */
package oz.udd;

import java.sql.Connection;

public interface IRDBDelegate extends IDelegate
{
	public void setConnection(Connection connection);
}
