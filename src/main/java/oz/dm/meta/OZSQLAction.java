/*
 * Runs a parameterised SQL update on a database store and commits or rolls back on request. act
 * creates one statement on first use and reuses it and its connection after that; free closes it.
 */
package oz.dm.meta;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oz.dm.meta.param._ParamterHandler;
import oz.server.ResourceManager;

public class OZSQLAction extends OZAction {
  private Statement statement = null;

  // msgType: 0 executes the action, 1 commits, 2 rolls back
  public String act(int msgType) throws Exception {
    if (statement == null) {
      DBConnectionManager manager = (DBConnectionManager) ResourceManager.getInstance().findManager(203);
      OZDBMS store = (OZDBMS) dataStore;

      // The store must be an OZDBMS. Its key and password pass through realKey before a connection
      // is requested.
      Connection conn = manager.getConnection(store.realKey(store.getKey()), store.realKey(store.getPassword())).getConnection();
      if (conn == null) {
        throw new Exception("Can't find connection in " + dataStore.getName());
      }
      statement = conn.createStatement();
    }

    Connection conn = statement.getConnection();

    // Auto-commit is set to needsCommit only if it differs, then restored after the update. The
    // update count is returned as text.
    if (msgType == 0) {
      boolean needAutoCommit = conn.getAutoCommit();
      if (needAutoCommit != super.needsCommit) {
        conn.setAutoCommit(super.needsCommit);
      }

      _ParamterHandler h = new _ParamterHandler(name);
      h.setup(dataStore.getDataModule(), actionString);
      String source = h.getParsedString();
      int cnt = statement.executeUpdate(source);

      conn.setAutoCommit(needAutoCommit);
      return Integer.toString(cnt);

    } else if (msgType == 1) {
      conn.commit();
    } else if (msgType == 2) {
      conn.rollback();
    }

    // Commit, rollback and unknown msgType values return an empty string.
    return "";
  }

  public void free() throws SQLException {
    if (statement != null) statement.close();
  }

  public void _write(PrintStream out) {
    out.println("  <OSQLZAction> [NAME:" + getName() + "] [ACTIONSTRING :" + actionString + "]");
    out.println("  </OZSQLAction>");
  }
}
