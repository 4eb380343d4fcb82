package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZGroupInfo;

/**
 * The tree of the oz_category and oz_group tables. Each row holds its parent (p_id) and its
 * place in the tree as a nested set: a node's lft and rgt enclose the lft and rgt of every node
 * below it, so a node's subtree is the rows whose lft lies between the node's lft and rgt. The
 * root has id 0 and p_id -1. After a node is inserted, moved or deleted, lft and rgt are numbered
 * again from p_id. The queries name the listed rows P1 and the given nodes P2, so callers can add
 * fields, tables and conditions on either.
 */
public class RdbTreeRepository {

	private OZLog log;

	private RdbRepository db;

	public RdbTreeRepository(OZLog log, RdbRepository db) {
		this.log = log;
		this.db = db;
	}

	/**
	 * Adds a node named name under parentId and returns its id; kind names the node in messages.
	 */
	public int insertNode(Statement stmt, String table, String kind, int parentId, String name, String description)
			throws OZRepositoryException {
		try {
			// A null path in parent[0] is taken as a missing parent row.
			String[] parent = db.getPathAndName(stmt, parentId, table);
			if (parent[0] == null) {
				throw new OZRepositoryException("parent " + kind + " of '" + name + "' is not found.");
			}
			String fullPath = db.joinPath(parent[0], name);
			// The first candidate id for the full path that is not yet in the table.
			int id = db.findMissingId(stmt, table, db.parseIdPath(fullPath));
			// lft and rgt start at 0 here and get their values from renumber below.
			PreparedStatement ps = stmt.getConnection().prepareStatement("INSERT INTO " + table
					+ " (id, p_id, name, full_path, description, update_time, org, u_id, lft, rgt) VALUES (?, ?, ?, ?, ?, ?, 1, -1, 0, 0)");
			try {
				ps.setInt(1, id);
				ps.setInt(2, parentId);
				ps.setString(3, name);
				ps.setString(4, fullPath);
				ps.setString(5, description);
				ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			// Numbering starts at 1, so until this runs the new row's lft of 0 lies outside every
			// range and subtree queries miss it.
			renumber(stmt, table);
			return id;
		} catch (SQLException e) {
			throw failed("insert " + kind + " '" + name + "'", e);
		}
	}

	/**
	 * Deletes the node and every node below it, and returns the number of rows deleted.
	 */
	public int deleteNode(Statement stmt, String table, String kind, int id) throws OZRepositoryException {
		Vector ids = new Vector();
		ids.addElement(new Integer(id));
		// The node itself is in the result when its row exists, so an empty result means no such
		// id.
		ids = getDescendantIds(stmt, table, ids);
		if (ids.size() == 0) {
			throw new OZRepositoryException(kind + " has id '" + id + "' is not found.");
		}
		// The whole subtree is removed in one statement.
		int count = db.executeUpdate(stmt, "DELETE FROM " + table + " WHERE id IN (" + db.joinIds(ids) + ")");
		// Renumbering closes the gap the deleted ranges leave.
		renumber(stmt, table);
		return count;
	}

	/**
	 * Puts the node, with the nodes below it, under newParentId. Full paths are left as they were
	 * (see updateFullPaths and updatePaths).
	 */
	public int moveNode(Statement stmt, String table, String kind, int id, int newParentId)
			throws OZRepositoryException {
		Vector ids = new Vector();
		ids.addElement(new Integer(id));
		// The node counts as its own descendant, so a move under itself or any node below it is
		// refused; it would cut the subtree off from the root.
		if (getDescendantIds(stmt, table, ids).contains(new Integer(newParentId))) {
			throw new OZRepositoryException(kind + " can not be moved under itself.");
		}
		// A missing id updates no row and returns 0.
		int count = db.executeUpdate(stmt, "UPDATE " + table + " SET p_id = " + newParentId + " WHERE id = " + id);
		renumber(stmt, table);
		return count;
	}

	/**
	 * The ids of the given nodes and of every node below them, in tree order.
	 */
	public Vector getDescendantIds(Statement stmt, String table, Vector ids) throws OZRepositoryException {
		// Ordered by lft, so every parent comes before its children; updatePaths relies on that.
		return readIds(queryDescendants(stmt, table, ids, "", "", ""));
	}

	/**
	 * The ids of the given nodes and of every node above them.
	 */
	public Vector getAncestorIds(Statement stmt, String table, Vector ids) throws OZRepositoryException {
		if (ids.size() == 0) {
			return new Vector();
		}
		// P1 encloses P2, so P1 is a given node or one above it, up to the root. P1.lft is
		// selected so the DISTINCT rows can be ordered by it; readIds keeps only the first column.
		return readIds(db.executeQuery(stmt, "SELECT DISTINCT P1.id, P1.lft FROM " + table + " P1, " + table + " P2"
				+ " WHERE P2.lft BETWEEN P1.lft AND P1.rgt AND P2.id IN (" + db.joinIds(ids) + ") ORDER BY P1.lft"));
	}

	/**
	 * The rows (P1) of the given nodes (P2) and of every node below them, in tree order, with the
	 * fields, tables and condition added.
	 */
	public ResultSet queryDescendants(Statement stmt, String table, Vector ids, String fields, String tables, String where)
			throws OZRepositoryException {
		// fields and tables are appended right after P1.* and P2, so each must start with a comma
		// when not empty; where must start with AND or OR. Overlapping given nodes return shared
		// rows more than once.
		return db.executeQuery(stmt, "SELECT P1.*" + fields + " FROM " + table + " P1, " + table + " P2" + tables
				+ " WHERE P1.lft BETWEEN P2.lft AND P2.rgt AND " + idCondition("P2", ids) + where + " ORDER BY P1.lft");
	}

	/**
	 * The rows (P2) of the given nodes, in tree order, with the fields, tables and condition added.
	 */
	public ResultSet queryNodes(Statement stmt, String table, Vector ids, String fields, String tables, String where)
			throws OZRepositoryException {
		// fields, tables and where follow the same rules as in queryDescendants.
		return db.executeQuery(stmt, "SELECT P2.*" + fields + " FROM " + table + " P2" + tables
				+ " WHERE " + idCondition("P2", ids) + where + " ORDER BY P2.lft");
	}

	/**
	 * After a move, sets the full path of each group from its parent's, and the full paths of the
	 * users in it; oldInfo holds the groups as they were, in the order of ids.
	 */
	public int updateFullPaths(Statement stmt, Vector ids, IOZGroupInfo[] oldInfo) throws OZRepositoryException {
		String[] oldPaths = new String[oldInfo.length];
		for (int i = 0; i < oldInfo.length; i++) {
			oldPaths[i] = oldInfo[i].getGroupID();
		}
		return updatePaths(stmt, "oz_group", "oz_user", ids, oldPaths);
	}

	/**
	 * After a move, sets the full path of each category from its parent's, and the full paths of
	 * the items in it; oldInfo holds the categories as they were, in the order of ids.
	 */
	public int updatePaths(Statement stmt, Vector ids, IOZCategoryInfo[] oldInfo) throws OZRepositoryException {
		String[] oldPaths = new String[oldInfo.length];
		for (int i = 0; i < oldInfo.length; i++) {
			oldPaths[i] = oldInfo[i].getCategoryID();
		}
		return updatePaths(stmt, "oz_category", "oz_item", ids, oldPaths);
	}

	/**
	 * ids must list every node whose path may change, parents first, with oldPaths[i] for ids[i];
	 * per node only its direct rows in childTable are rewritten. Returns the rows updated in both
	 * tables.
	 */
	private int updatePaths(Statement stmt, String table, String childTable, Vector ids, String[] oldPaths)
			throws OZRepositoryException {
		// New paths of the nodes handled in this call, by id.
		Hashtable newPaths = new Hashtable();
		int count = 0;
		try {
			PreparedStatement nodeUpdate = stmt.getConnection().prepareStatement("UPDATE " + table + " SET full_path = ? WHERE id = ?");
			PreparedStatement childUpdate = stmt.getConnection().prepareStatement("UPDATE " + childTable + " SET full_path = ? WHERE id = ?");
			try {
				// tree order: a parent's new path is known before its children's
				for (int i = 0; i < ids.size(); i++) {
					int id = ((Integer) ids.elementAt(i)).intValue();
					ResultSet rs = db.executeQuery(stmt, "SELECT p_id, name FROM " + table + " WHERE id = " + id);
					int parentId = -1;
					String name = "";
					if (rs.next()) {
						parentId = rs.getInt(1);
						name = rs.getString(2);
					}
					rs.close();
					// A parent not handled in this call keeps its stored full path, which is read
					// instead.
					String parentPath = (String) newPaths.get(new Integer(parentId));
					if (parentPath == null) {
						parentPath = db.getPathAndName(stmt, parentId, table)[0];
					}
					String path = db.joinPath(parentPath, name);
					newPaths.put(new Integer(id), path);
					// An unchanged path leaves the node and its child rows as they are.
					if (path.equals(oldPaths[i])) {
						continue;
					}
					nodeUpdate.setString(1, path);
					nodeUpdate.setInt(2, id);
					count += nodeUpdate.executeUpdate();

					// Child rows are copied out and the result set closed before any child update
					// runs.
					Vector children = new Vector();
					Vector names = new Vector();
					rs = db.executeQuery(stmt, "SELECT id, name FROM " + childTable + " WHERE p_id = " + id);
					while (rs.next()) {
						children.addElement(new Integer(rs.getInt(1)));
						names.addElement(rs.getString(2));
					}
					rs.close();
					for (int j = 0; j < children.size(); j++) {
						childUpdate.setString(1, db.joinPath(path, (String) names.elementAt(j)));
						childUpdate.setInt(2, ((Integer) children.elementAt(j)).intValue());
						count += childUpdate.executeUpdate();
					}
				}
			} finally {
				nodeUpdate.close();
				childUpdate.close();
			}
		} catch (SQLException e) {
			throw failed("update the full paths of " + table, e);
		}
		log.debug("full paths updated in " + table + ": " + count);
		return count;
	}

	private String idCondition(String alias, Vector ids) {
		if (ids.size() == 0) {
			// An empty list gives a condition that matches nothing, since IN () is not valid SQL.
			return "1 = 0";
		}
		return alias + ".id IN (" + db.joinIds(ids) + ")";
	}

	private Vector readIds(ResultSet rs) throws OZRepositoryException {
		Vector ids = new Vector();
		try {
			try {
				while (rs.next()) {
					Integer id = new Integer(rs.getInt(1));
					// Overlapping nodes yield the same row more than once; only the first is kept,
					// so tree order holds.
					if (!ids.contains(id)) {
						ids.addElement(id);
					}
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw failed("read ids", e);
		}
		return ids;
	}

	/**
	 * Numbers lft and rgt again from p_id, walking the tree from the root in name order.
	 */
	private void renumber(Statement stmt, String table) throws OZRepositoryException {
		Hashtable children = new Hashtable();
		try {
			// Siblings are numbered in name order. Rows whose p_id chain never reaches -1 are
			// never numbered and keep their old lft and rgt.
			ResultSet rs = db.executeQuery(stmt, "SELECT id, p_id FROM " + table + " ORDER BY name");
			try {
				while (rs.next()) {
					Integer parent = new Integer(rs.getInt(2));
					Vector list = (Vector) children.get(parent);
					if (list == null) {
						list = new Vector();
						children.put(parent, list);
					}
					list.addElement(new Integer(rs.getInt(1)));
				}
			} finally {
				rs.close();
			}
			PreparedStatement ps = stmt.getConnection().prepareStatement("UPDATE " + table + " SET lft = ?, rgt = ? WHERE id = ?");
			try {
				// Numbering starts from the rows with p_id -1, the root, at 1.
				number(ps, children, new Integer(-1), 1);
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw failed("number the tree of " + table, e);
		}
	}

	/**
	 * Logs the SQL error and returns the exception for the caller to throw.
	 */
	private OZRepositoryException failed(String what, SQLException e) {
		log.error("fail to " + what + ": " + e.getMessage(), e);
		return new OZRepositoryException("fail to " + what + ": " + e.getMessage());
	}

	/**
	 * Numbers the children of parent from next and returns the value after the last rgt. Example:
	 * a root with children A and B gives root 1..6, A 2..3, B 4..5. One UPDATE per row; recursion
	 * is as deep as the tree.
	 */
	private int number(PreparedStatement ps, Hashtable children, Integer parent, int next) throws SQLException {
		Vector list = (Vector) children.get(parent);
		if (list == null) {
			return next;
		}
		for (int i = 0; i < list.size(); i++) {
			Integer id = (Integer) list.elementAt(i);
			int lft = next;
			next = number(ps, children, id, next + 1);
			ps.setInt(1, lft);
			ps.setInt(2, next);
			ps.setInt(3, id.intValue());
			ps.executeUpdate();
			next++;
		}
		return next;
	}
}
