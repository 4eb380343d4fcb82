/*
 * Manages the group tree, the users placed in groups, and each group's single administrator. The
 * data lives in the oz_group and oz_user tables, and the permission tables are cleaned up when a
 * group is deleted. Every public operation takes its own connection from the shared RdbRepository,
 * builds SQL text with quote-escaped values, rolls back on any exception, rethrows it wrapped in
 * OZRepositoryException, and releases the connection in finally. Groups link to their parent
 * through p_id and store a full_path; users store one as well. Renames and moves therefore rewrite
 * the paths of a whole subtree, walked through the adapter's dbtree helper.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.GroupAdapter;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.util.file.FilePathUtil;

public class RDBGroupUserRepository
  implements GroupAdapter
{
  /**
   * Owning RDB adapter. It supplies db, the dbtree tree helper (insert, move, delete, descendant
   * queries), makeFullPath and trimAndSanityCheck, and it is what getOZRepository returns.
   */
  private OZRDBRepositoryAdapter adapter = null;

  /**
   * Supplies min_passwd_length and enable_login_when_user_create to createUserInGroup. It stays
   * null if the factory call in the constructor throws.
   */
  private OZRepositoryAdapterManager adapterManager = null;
  public OZLog log = null;
  /**
   * Database helper taken from the adapter. It provides the connections, the id and path lookups
   * and the quote escaping used by every method here.
   */
  RdbRepository db = null;

  /**
   * The adapter must already have its db set, because it is copied here. Any exception from the
   * adapter factory is swallowed, so construction itself never fails on it.
   */
  public RDBGroupUserRepository(OZRDBRepositoryAdapter adp, OZLog log)
  {
    this.adapter = adp;
    this.log = log;
    this.db = this.adapter.db;
    try
    {
      this.adapterManager = OZRepositoryAdapterFactory.getInstance();
    }
    catch (Exception ignored)
    {
    }
  }

  public int getAccessTypeGroup()
  {
    return 131071;
  }

  public IOZRepository getOZRepository() throws OZRepositoryException {
    return this.adapter;
  }

  /**
   * Creates a child group under the group at path superParent and returns the new group's full
   * path as read back from the table. The caller is allowed if it is the administrator id, or if
   * isAdminOfGroup finds superParent among the descendants of a group the caller administers.
   */
  public String createGroup(Object allocator, String groupName, String superParent, String description)
    throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    ResultSet rs = null;
    String tmpQry = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      // 1048576 is the id of the administrator account
      int allocatorId = this.db.getUserIds(smt, allocator.toString())[0];
      boolean eligible = false;
      if (allocatorId == 1048576)
        eligible = true;
      else
        eligible = isAdminOfGroup(smt, allocatorId, this.db.getIdAndParentByPath(smt, superParent, "oz_group")[0]);
      if (!eligible) {
        throw new OZRepositoryException(
          10702002, "To create group user must have GROUPADMIN or ADMIN permission to group");
      }

      // The name is checked only after the permission test. An unauthorised caller therefore gets
      // the permission error even when the name is invalid.
      groupName = this.adapter.trimAndSanityCheck(groupName, "can't create group", "group");

      int superParentId = this.db.getIdAndParentByPath(smt, superParent, "oz_group")[0];

      // Uniqueness is enforced only among siblings sharing superParentId. The same name may exist
      // under a different parent.
      tmpQry = "SELECT id FROM oz_group WHERE p_id = " + superParentId + " and name = '" + this.db.escapeQuotes(groupName) + "'";
      rs = this.db.executeQuery(smt, tmpQry);

      if (rs.next()) {
        throw new OZRepositoryException(10604002, "group has name '" + groupName + "' already exists.");
      }

      // insertNode returns the new row's id, which is then used to look up the stored path and
      // name.
      int thisGroupId = this.adapter.dbtree.insertNode(
        smt, "oz_group", "group", superParentId, groupName, description);

      // Element 0 of getPathAndName is the full path and element 1 is the name. The same
      // convention is used by the info getters below.
      String[] tmp = this.db.getPathAndName(smt, thisGroupId, "oz_group");
      String thisGroupPath = tmp[0];

      // Every failure, including the permission refusal and the duplicate-name case, is rethrown
      // under code 10604002 with the original message.
      return thisGroupPath;} catch (Exception e) { conn.rollback();
      throw new OZRepositoryException(10604002, e.getMessage());}
     finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Renames the group at path cID and returns its new full path. It then rewrites full_path for
   * that group, for every descendant group and for every user in any of them, because each row
   * stores its complete path.
   */
  public String modifyGroupName(Object allocator, String cID, String name)
    throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    Statement smt2 = null;
    ResultSet rs = null;
    String tmpQry = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();
      // A second Statement carries the updates while user rows are still being read through smt.
      // Executing another query on smt would close its open ResultSet.
      smt2 = conn.createStatement();

      int allocatorId = this.db.getUserIds(smt, allocator.toString())[0];
      boolean eligible = false;
      if (allocatorId == 1048576)
        eligible = true;
      else
        eligible = isGroupAdminUser(smt, allocator.toString());
      if (!eligible) {
        throw new OZRepositoryException(
          10702002, "To create group user must have GROUPADMIN or ADMIN permission to group");
      }

      int gId = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];

      // Id 0 is the root group and is refused.
      if (gId == 0) {
        throw new OZRepositoryException("Illegal operation: Root group could't change name.");
      }

      tmpQry = "SELECT id, p_id, name, full_path FROM oz_group WHERE id = " + gId;
      rs = this.db.executeQuery(smt, tmpQry);

      String fp = null;
      if (rs.next()) {
        int gidtmp = rs.getInt(1);
        int pid = rs.getInt(2);
        String oldName = rs.getString(3);
        String groupPath = rs.getString(4);

        tmpQry = "SELECT id FROM oz_group WHERE p_id = " + pid + " and name = '" + this.db.escapeQuotes(name) + "'";
        rs = this.db.executeQuery(smt, tmpQry);

        if (rs.next()) {
          throw new OZRepositoryException(
            10604004, "group has name '" + name + "' already exists.");
        }

        String newName = name;
        if (newName.startsWith("/")) {
          newName = newName.substring(1);
        }
        newName = this.adapter.trimAndSanityCheck(newName, "can't update groupname", "group");

        // The parent path is everything before the last slash. For "/a/b" it is "/a"; for a
        // top-level "/b" it is "".
        String oldPath = groupPath.substring(0, groupPath.lastIndexOf("/"));
        fp = this.adapter.makeFullPath(oldPath, newName);

        Vector parent = new Vector();
        parent.addElement(new Integer(gId));

        // The loop below relies on the renamed group being among these ids, because that is the
        // only row whose name column is changed.
        Vector rtn = this.adapter.dbtree.getDescendantIds(smt, "oz_group", parent);

        // rewrite the full paths of the renamed group, its sub groups and their users
        for (int i = 0; i < rtn.size(); i++) {
          tmpQry = "SELECT id, name, full_path FROM oz_group WHERE id = " + rtn.elementAt(i);
          rs = this.db.executeQuery(smt, tmpQry);
          if (rs.next()) {
            int tmpid = rs.getInt(1);
            String gname = rs.getString(2);
            // Strips the parent prefix and its slash. With oldPath "/a", the renamed group "/a/b"
            // gives "b" and a descendant "/a/b/x" gives "b/x".
            String relPath = rs.getString(3).substring(oldPath.length() + 1);

            String oldPath2 = relPath.substring(relPath.indexOf("/") + 1);
            // For "b", indexOf returns -1 and substring(0) gives "b" back, so equality marks the
            // renamed group itself. For "b/x" the remainder is "x" and the row is a descendant.
            if (relPath.equals(oldPath2)) {
              oldPath2 = "";
            }

            // Renaming b to c under "/a" passes "/a/c" plus the remainder to makeFullPath: "" for
            // the group itself and "x" for "/a/b/x".
            String newExPath = this.adapter.makeFullPath(oldPath + "/" + newName, oldPath2);

            // Only the renamed group gets its name column changed. Descendants keep their own
            // names, and only their paths and update_time move.
            if ("".equals(oldPath2))
              tmpQry = 
                "UPDATE oz_group SET        name = '" + this.db.escapeQuotes(newName) + "'," +
                "       full_path   = '" + this.db.escapeQuotes(newExPath) + "'" + 
                ", update_time =  " + this.db.formatDate(new Date()) + 
                " WHERE id = " + tmpid;
            else {
              tmpQry = 
                "UPDATE oz_group SET        full_path   = '" + this.db.escapeQuotes(newExPath) + "'" + 
                ", update_time =  " + this.db.formatDate(new Date()) + 
                " WHERE id = " + tmpid;
            }

            this.db.executeUpdate(smt2, tmpQry);

            // Users directly under the current group. They are read on smt while their updates go
            // through smt2.
            tmpQry = "SELECT id, name, full_path FROM oz_user WHERE p_id = " + 
              rtn.elementAt(i);
            rs = this.db.executeQuery(smt, tmpQry);
            while (rs.next()) {
              tmpid = rs.getInt(1);
              gname = rs.getString(2);
              relPath = rs.getString(3).substring(oldPath.length() + 1);

              // A user row always sits under some group, so its relative path has a slash. User
              // "/a/b/u" gives "b/u", then "u", and becomes "/a/c" joined with "u".
              oldPath2 = relPath.substring(relPath.indexOf("/") + 1);

              newExPath = this.adapter.makeFullPath(oldPath + "/" + newName, oldPath2);

              tmpQry = 
                "UPDATE oz_user SET        full_path   = '" + 
                this.db.escapeQuotes(newExPath) + "'" + 
                " WHERE id = " + tmpid;
              this.db.executeUpdate(smt2, tmpQry);
            }

          }

        }

      } else {
        throw new OZRepositoryException(10604004,
          "group has id '" + gId + "' not found");
      }

      return fp;
    } catch (Exception e) {
      String msg = "fail to update group name: ";
      conn.rollback();
      // Repository exceptions already carry a specific message and are not logged here. Every
      // failure is rethrown under 10604004 with the prefix.
      if (!(e instanceof OZRepositoryException)) {
        this.log.error(msg, e);
      }
      throw 
        new OZRepositoryException(10604004, 
        msg + e.getMessage());
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        if (smt2 != null)
          smt2.close();
        smt = null;
        smt2 = null;
        rs = null;
      } catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Sets the description and update_time of the group at path cID. A guest caller is refused
   * before any connection is taken.
   */
  public boolean modifyGroupDesc(Object allocator, String cID, String desc)
    throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    String tmpQry = null;
    if (RdbRepository.isGuestUser(allocator.toString())) {
      throw new OZRepositoryException(
        10604004, "To modify group description, you must have WRITE permission.");
    }
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int gId = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      tmpQry = 
        " update oz_group set description = '" + this.db.escapeQuotes(desc) + "' " + 
        ", update_time =  " + this.db.formatDate(new Date()) + 
        "  where id = " + gId;
      this.db.executeUpdateLogged(smt, tmpQry);
      
      // Success does not depend on how many rows were updated.
      return true;
    } catch (Exception e) {
      conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());
    } finally {
      try {
        if (smt != null)
          smt.close();
        smt = null;
      } catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Deletes the group at path cID together with its subtree, the users in those groups, and the
   * permission rows that name any of them as object or executer. The caller needs the
   * administrator id or group-admin rights over the group or one of its ancestors.
   */
  public boolean deleteGroup(Object allocator, String cID)
    throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    String tmpQry = null;
    int cnt = 0;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int allocatorId = this.db.getUserIds(smt, allocator.toString())[0];

      boolean eligible = false;
      if (allocatorId == 1048576)
        eligible = true;
      else
        eligible = isAdminOfGroup(smt, allocatorId, this.db.getIdAndParentByPath(smt, cID, "oz_group")[0]);
      if (!eligible) {
        throw new OZRepositoryException(
          10702002, "To create group user must have GROUPADMIN or ADMIN permission to group");
      }

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];

      // Id 0 is refused. The second test repeats the same condition with a different message, so
      // only the first one can ever fire.
      if (groupid == 0) {
        throw new OZRepositoryException("deleting administrator group is not allowed.");
      }

      if (groupid == 0) {
        throw new OZRepositoryException("deleting root group is not allowed.");
      }

      Vector parent = new Vector();
      parent.addElement(new Integer(groupid));
      // The subtree ids are gathered before deleteNode runs, so the user and permission deletes
      // below still know which groups were affected.
      Vector rtn = this.adapter.dbtree.getDescendantIds(smt, "oz_group", parent);

      // An empty descendant list is treated as "group not found" and rolled back with code
      // 10604003.
      if (rtn.size() == 0) {
        throw new OZRepositoryException(
          10604003, 
          OZErrorCode.makeMsgCannotFindAhasB("a group", "an id", groupid+""));
      }

      cnt += this.adapter.dbtree.deleteNode(smt, "oz_group", "group", groupid);

      // groupSet is a comma-joined id list used inside the IN clauses below.
      String groupSet = this.db.joinIds(rtn);

      Vector mUSet = this.db.queryIntColumn(smt, 
        "SELECT distinct id FROM oz_user WHERE p_id IN (" + groupSet + ")");

      String whereClause = "";
      if (mUSet.size() > 0) {
        whereClause = this.db.joinIds(mUSet);

        // Removes the users found above, restricted again to the subtree's groups.
        tmpQry = "DELETE FROM oz_user WHERE id IN (" + whereClause + ") " + 
          " AND p_id IN (" + groupSet + ")";
        cnt += this.db.executeUpdate(smt, tmpQry);
      }

      // Re-reading the subtree's users and removing them from mUSet leaves only the ids that were
      // actually deleted. Example: users {10, 11} found and both deleted gives an empty re-read,
      // so mUSet stays {10, 11}.
      mUSet.removeAll(this.db.queryIntColumn(smt, 
        "SELECT distinct id FROM oz_user WHERE p_id IN (" + groupSet + ")"));

      String cSet;
      // cSet lists the deleted users first, then the groups, so permission rows where either kind
      // is the executer are removed. With users {10, 11} and groups {5, 6} it holds all four ids.
      if (mUSet.size() > 0)
        cSet = this.db.joinIds(mUSet) + ", " + groupSet;
      else {
        cSet = groupSet;
      }

      tmpQry = 
        "DELETE FROM oz_perm_item  WHERE executer_id IN (" + cSet + ")";
      cnt += this.db.executeUpdateLogged(smt, tmpQry);

      tmpQry = 
        "DELETE FROM oz_perm_category  WHERE executer_id IN (" + cSet + ")";
      cnt += this.db.executeUpdateLogged(smt, tmpQry);

      // whereClause still holds the user ids collected before the delete. User permission rows are
      // removed where such a user is the object, or where a deleted user or group is the executer.
      if (mUSet.size() > 0) {
        tmpQry = 
          "DELETE FROM oz_perm_user  WHERE object_id IN (" + whereClause + ") " + 
          "    OR executer_id IN (" + cSet + ")";
      } else {
        tmpQry = 
          "DELETE FROM oz_perm_user  WHERE executer_id IN (" + cSet + ")";
      }
      cnt += this.db.executeUpdateLogged(smt, tmpQry);

      // Group permission rows go both when a deleted group is their object and when a deleted user
      // or group is their executer.
      tmpQry = 
        "DELETE FROM oz_perm_group  WHERE object_id IN (" + groupSet + ") " + 
        "    OR executer_id IN (" + cSet + ") ";
      cnt += this.db.executeUpdateLogged(smt, tmpQry);

      return true;
    } catch (Exception e) {
      conn.rollback();
      String msg = "fail to delete group: ";
      this.log.error(msg, e);
      throw new OZRepositoryException(
        10604003, 
        msg + e.getMessage());
    } finally {
      try {
        if (smt != null)
          smt.close();
        smt = null;
      } catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Creates a user named uID with password pw in the group at path cID, and returns uID as passed
   * rather than the trimmed name. The name, password length and guest checks run before a
   * connection is taken, so those failures need no rollback.
   */
  public String createUserInGroup(Object allocator, String uID, String pw, String cID, String desc)
    throws OZRepositoryException
  {
    String userName = this.adapter.trimAndSanityCheck(uID, "create user", "user");

    // The trimmed length is compared. With a minimum of 4, " ab " has length 2 and is rejected.
    if (pw.trim().length() < this.adapterManager.min_passwd_length) {
      throw new OZRepositoryException(
        "password must be larger than " + this.adapterManager.min_passwd_length + " characters");
    }
    if (RdbRepository.isGuestUser(uID.toString())) {
      throw new OZRepositoryException(10605001, "Guest user can not added.");
    }

    OZConnection conn = null;
    Statement smt = null;
    ResultSet rs = null;

    String tmpQry = null;
    try
    {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int allocatorId = this.db.getUserIds(smt, allocator.toString())[0];
      boolean eligible = false;
      if (allocatorId == 1048576)
        eligible = true;
      else
        eligible = isGroupAdminUser(smt, allocator.toString());
      if (!eligible)
      {
        throw new OZRepositoryException(
          10702002, "To create group user must have GROUPADMIN or ADMIN permission to group");
      }

      // User names are unique across the whole oz_user table, not per group.
      tmpQry = "SELECT id FROM oz_user WHERE name = '" + this.db.escapeQuotes(userName) + "'";
      rs = this.db.executeQuery(smt, tmpQry);

      if (rs.next()) {
        throw new OZRepositoryException(10605005, "user has name '" + userName + "' already exists.");
      }

      rs.close();

      int gId = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];

      tmpQry = 
        "SELECT * FROM oz_group WHERE id = " + gId;
      rs = this.db.executeQuery(smt, tmpQry);

      String fp = "";
      if (rs.next()) {
        // The user's full path is the group's full path joined with the checked name.
        fp = this.adapter.makeFullPath(rs.getString("full_path"), userName);
      } else {
        throw new OZRepositoryException(10605024, 
          OZErrorCode.makeMsgCannotFindAhasB("group", "an id", gId+""));
      }

      rs.close();
      rs = null;

      // the guest user always gets the id 1048577
      int uIDNum = -1;
      if ("/guest".equals(fp))
        uIDNum = 1048577;
      else {
        // Every other user id is derived by db.findMissingId from the ids that parseIdPath
        // extracts from the escaped path.
        int[] ids = this.db.parseIdPath(this.db.escapeQuotes(fp));
        uIDNum = this.db.findMissingId(smt, "oz_user", ids);
      }

      // When the marker appears anywhere in pw, the text after it (the marker is 10 characters
      // long) is Base64-decoded and stored as it stands. Any other password is passed through the
      // adapter's crypto.encrypt first.
      if (pw.indexOf("encripted_") >= 0)
      {
        pw = pw.substring(pw.indexOf("encripted_") + 10);
        pw = new String(Base64.decode(pw.getBytes()));
      } else {
        pw = OZRDBRepositoryAdapter.crypto.encrypt(pw);
      }
      // This is a positional VALUES list, so it must match the column order of oz_user exactly.
      // The login-enabled value comes from the manager, and the last value is the date of time
      // zero.
      tmpQry = 
        "INSERT INTO oz_user VALUES(" + uIDNum + ", " + gId + ", " + 
        "'" + this.db.escapeQuotes(userName) + "'," + "'" + this.db.escapeQuotes(fp) + "'," + 
        "'" + this.db.escapeQuotes(desc) + "', " + this.db.formatDate(new Date()) + ", " + 
        "1," + "'" + this.db.escapeQuotes(pw) + "'," + "-1, " + "0," + "'',"+
              (this.adapterManager.enable_login_when_user_create ? 1 : 0)+","+this.db.formatDate(new Date(0))+")";

      this.db.executeUpdateLogged(smt, tmpQry);

      // Creating the guest account turns off the adapter's RDB guest-access flag.
      if (uIDNum == 1048577) {
        OZRDBRepositoryAdapter.setRDBGuestAccess(false);
      }

      return uID;
    } catch (Exception e) {
      conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(10605001, e.getMessage());
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        rs = null;
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Moves the group at path groupID, with its subtree, under the group at path targetID. It
   * refuses the move when the target already has a child with the same name.
   */
  public boolean transferGroup(Object allocator, String groupID, String targetID)
    throws OZRepositoryException
  {
    if ((groupID == null) || ("".equals(groupID))) {
      String msg = "ERROR : Group ID :" + groupID;
      throw new OZRepositoryException(msg);
    }

    OZConnection conn = null;
    Statement smt = null;
    Statement smt2 = null;
    ResultSet rs = null;

    String tmpQry = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();
      smt2 = conn.createStatement();

      int allocatorId = this.db.getUserIds(smt, allocator.toString())[0];
      boolean eligible = false;
      if (allocatorId == 1048576)
        eligible = true;
      else
        eligible = isGroupAdminUser(smt, allocator.toString());
      if (!eligible) {
        throw new OZRepositoryException(
          10702002, "To create group user must have GROUPADMIN or ADMIN permission to group");
      }

      int gId = this.db.getIdAndParentByPath(smt, groupID, "oz_group")[0];
      tmpQry = "SELECT id, p_id, name, full_path FROM oz_group WHERE id = " + gId;
      rs = this.db.executeQuery(smt, tmpQry);

      String src = null;
      if (rs.next()) {
        String name = rs.getString(3);
        // The path the group would have after the move. Target "/x" and name "b" give the
        // normalized "/x/b".
        src = FilePathUtil.normalizePath(targetID + "/" + name);
      } else {
        throw new OZRepositoryException(10604006, 
          "group has id '" + gId + "' not found");
      }

      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException ignored) {
        }
      }
      rs = null;

      // This call opens its own connection. The comparison ignores case, so an existing "/X/B"
      // blocks a move to "/x/b".
      IOZGroupInfoList tmpList = getSubGroupInfoList(allocator, targetID);

      for (int i = 0; i < tmpList.getSize(); i++) {
        if (src.equalsIgnoreCase(tmpList.getGroupInfo(i).getGroupID())) {
          throw new Exception("Same group name exist under the target group.");
        }
      }

      int targetGId = this.db.getIdAndParentByPath(smt, targetID, "oz_group")[0];

      Vector rtn = new Vector();
      rtn.addElement(new Integer(gId));

      // The subtree ids are collected before moveNode so the path rewrite covers every moved
      // group.
      Vector rtnIds = this.adapter.dbtree.getDescendantIds(smt, "oz_group", rtn);

      int rtnNum = 0;
      rtnNum += this.adapter.dbtree.moveNode(smt, "oz_group", "group", gId, targetGId);

      // getGroupInfos reads each group through its own connection. Its array lines up index by
      // index with rtnIds, which updateFullPaths receives alongside it.
      IOZGroupInfo[] oldInfo = getGroupInfos(rtnIds);
      rtnNum += this.adapter.dbtree.updateFullPaths(smt2, rtnIds, oldInfo);

      return true; } catch (Exception e) { String msg = "fail to update target group(cID:" + targetID + ") " + "of given group(gID:" + groupID + ")";
      conn.rollback();
      this.log.error(msg + e.getMessage(), e);
      throw 
        new OZRepositoryException(10604006, 
        msg + e.getMessage()); } finally
    {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        if (smt2 != null)
          smt2.close();
        rs = null;
        smt = null;
        smt2 = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Returns one info per id in the same order as gids, with only the group id (full path) filled.
   * Any id without a row makes the whole call fail.
   */
  private IOZGroupInfo[] getGroupInfos(Vector gids) throws OZRepositoryException { IOZGroupInfo[] gInfos = new IOZGroupInfo[gids.size()];
    for (int i = 0; i < gInfos.length; i++) {
      Integer tmp = (Integer)gids.elementAt(i);
      gInfos[i] = getGroupInfoById(tmp.intValue());
    }
    return gInfos;
  }

  /**
   * Moves the user named uID into the group at path targetID by rewriting its full_path, p_id and
   * update_time in one update.
   */
  public boolean transferUser(Object allocator, String uID, String targetID) throws OZRepositoryException
  {
    if ((targetID == null) || ("".equals(targetID))) {
      String msg = "ERROR : Target Group ID :" + targetID;
      throw new OZRepositoryException(msg);
    }

    OZConnection conn = null;
    Statement smt = null;
    ResultSet rs = null;

    String tmpQry = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      // Element 0 is the user's id and element 1 is used as the id of that user's group.
      int[] allocatorIds = this.db.getUserIds(smt, allocator.toString());
      int allocatorId = allocatorIds[0];
      int allocatorGId = allocatorIds[1];

      int targetGId = this.db.getIdAndParentByPath(smt, targetID, "oz_group")[0];

      boolean eligible = false;
      if (allocatorId == 1048576) {
        eligible = true;
      } else {
        // A non-administrator must administer a group inside its own group's subtree, and that
        // subtree must contain the user's current group. The target group must also lie in the
        // caller's own group subtree.
        eligible = isAdminOfGroupTree(smt, allocatorId, allocatorGId, this.db.getUserIds(smt, uID)[1]);

        if (eligible) {
          eligible = isGroupDescendant(smt, allocatorGId, targetGId);
        }
      }
      if (!eligible) {
        throw new OZRepositoryException(
          10702002, "To create group user must have GROUPADMIN or ADMIN permission to group");
      }

      // Target "/x" and user "u" give "/x/u" after normalization.
      String src = targetID + "/" + uID;
      src = FilePathUtil.normalizePath(src);

      tmpQry = 
        "update oz_user set full_path = '" + this.db.escapeQuotes(src) + "'," + 
        " p_id = " + targetGId + ", " + 
        "update_time =  " + this.db.formatDate(new Date()) + 
        " where name  = '" + this.db.escapeQuotes(uID) + "'";

      this.db.executeUpdate(smt, tmpQry);

      return true; } catch (Exception e) { String msg = "fail to transfer user target group(gID:" + targetID + ") ";
      conn.rollback();
      this.log.error(msg + e.getMessage(), e);
      throw 
        new OZRepositoryException(10607004, 
        msg + e.getMessage()); } finally
    {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        rs = null;
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Lists the users whose p_id is the group at path cID, each with that group's path and name,
   * ordered by update_time. An empty list is returned when the group has no users.
   */
  public IOZUserInfoList getUserInfoListInGroup(Object allocator, String cID) throws OZRepositoryException {
    OZConnection conn = null;
    Statement smt = null;
    ResultSet rs = null;
    String tmpQry = null;
    OZUserInfoListImpl rtn = new OZUserInfoListImpl();
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      tmpQry = 
        " select distinct oz_user.*, oz_group.full_path as gpath, oz_group.name as gname from oz_user, oz_group " + 
        " where oz_user.p_id = " + groupid + " and oz_group.id = oz_user.p_id " + 
        " order by oz_user.update_time";

      if (this.log.isDebugEnabled()) {
        this.log.debug(tmpQry);
      }

      rs = smt.executeQuery(tmpQry);
      while (rs.next()) {
        OZUserInfoImpl tmp = new OZUserInfoImpl();
        tmp.setUserID(rs.getString("name"));
        tmp.setUserName(rs.getString("name"));
        tmp.setDesc(rs.getString("description"));
        tmp.setGroupID(rs.getString("gpath"));
        tmp.setGroupName(rs.getString("gname"));
        // A NULL last_login_time would fail here. Rows written by createUserInGroup store the
        // time-zero date instead.
        tmp.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
        tmp.setLoggedin(rs.getInt("is_logged_in") == 1);
        tmp.setLoginEnabled(rs.getInt("login_enabled") == 1);
        tmp.setLoginIP(rs.getString("login_ip"));
        tmp.setPassword(rs.getString("passwd"));
        tmp.setSessionID(rs.getString("user_session"));
        tmp.setUpdateUserTime(rs.getTimestamp("update_time").getTime());
        rtn.addUserInfo(tmp);
      }

      // A guest entry built in code, not read from the table, is appended only when the caller
      // itself is the guest and cID is "/".
      if ((RdbRepository.isGuestUser(allocator.toString())) && ("/".equals(cID))) {
        rtn.addUserInfo(RdbRepository.createGuestUser());
      }

      return rtn; } catch (Exception e) { conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());}
     finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        rs = null;
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Finds the group whose full_path equals cID. It fills name, description, admin, parent and
   * update time, and throws 10604008 when no row matches.
   */
  public IOZGroupInfo getGroupInfo(Object allocator, String cID) throws OZRepositoryException {
    OZConnection conn = null;
    Statement smt = null;
    Statement smt2 = null;
    ResultSet rs = null;
    String tmpQry = null;
    OZGroupInfoImpl rtn = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();
      smt2 = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      tmpQry = 
        " select * from oz_group where full_path = '" + this.db.escapeQuotes(cID) + "'";

      if (this.log.isDebugEnabled()) {
        this.log.debug(tmpQry);
      }

      rs = smt.executeQuery(tmpQry);

      rtn = new OZGroupInfoImpl();

      if (rs.next()) {
        rtn.setGroupID(rs.getString("full_path"));
        rtn.setGroupName(rs.getString("name"));
        rtn.setDesc(rs.getString("description"));

        // A u_id of -1 means the group has no admin. The admin's name is passed as both id and
        // name.
        int uid = rs.getInt("u_id");
        if (uid != -1) {
          // smt2 is used for the lookup because the group row is still open on smt.
          String[] tmp = this.db.getPathAndName(smt2, uid, "oz_user");
          rtn.addGroupAdmin(tmp[1], tmp[1]);
        }

        // A p_id of -1 marks the top of the tree, which gets empty parent id and name.
        groupid = rs.getInt("p_id");
        if (groupid != -1) {
          String[] tmp = this.db.getPathAndName(smt2, groupid, "oz_group");
          rtn.setParentGroupID(tmp[0]);
          rtn.setParentGroupName(tmp[1]);
        }
        else {
          rtn.setParentGroupID("");
          rtn.setParentGroupName("");
        }

        rtn.setUpdateTime(rs.getTimestamp("update_time").getTime());
      } else {
        throw new OZRepositoryException(10604008, 
          cID + " is not exist group");
      }

      return rtn;
    } catch (Exception e) {
      conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        if (smt2 != null)
          smt2.close();
        rs = null;
        smt = null;
        smt2 = null;
      } catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Fetches the group with this id through a separate connection and fills only its id (full
   * path). It throws 10604008 when no row exists.
   */
  private IOZGroupInfo getGroupInfoById(int gid) throws OZRepositoryException {
    OZConnection conn = null;
    Statement smt = null;
    ResultSet rs = null;
    String tmpQry = null;
    OZGroupInfoImpl rtn = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      tmpQry = " select * from oz_group where id = " + gid;

      if (this.log.isDebugEnabled()) {
        this.log.debug(tmpQry);
      }

      rs = smt.executeQuery(tmpQry);

      rtn = new OZGroupInfoImpl();

      if (rs.next()) {
        rtn.setGroupID(rs.getString("full_path"));
      } else {
        throw new OZRepositoryException(10604008, 
          gid + " is not exist group");
      }

      return rtn;
    } catch (Exception e) {
      conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        rs = null;
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Returns the direct children of the group at path cID, since only rows whose p_id equals its id
   * are read, not deeper descendants. The list is empty when it has none.
   */
  public IOZGroupInfoList getSubGroupInfoList(Object allocator, String cID) throws OZRepositoryException {
    OZConnection conn = null;
    Statement smt = null;
    Statement smt2 = null;
    ResultSet rs = null;
    String tmpQry = null;
    OZGroupInfoListImpl rtn = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();
      smt2 = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      tmpQry = " select * from oz_group  where p_id = " + groupid;

      if (this.log.isDebugEnabled()) {
        this.log.debug(tmpQry);
      }

      rs = smt.executeQuery(tmpQry);

      rtn = new OZGroupInfoListImpl();
      while (rs.next()) {
        OZGroupInfoImpl gInfo = new OZGroupInfoImpl();
        gInfo.setGroupID(rs.getString("full_path"));
        gInfo.setGroupName(rs.getString("name"));
        gInfo.setDesc(rs.getString("description"));

        int uid = rs.getInt("u_id");
        if (uid != -1) {
          // Admin and parent lookups run on smt2 while the children's rows are read on smt.
          String[] tmp = this.db.getPathAndName(smt2, uid, "oz_user");
          gInfo.addGroupAdmin(tmp[1], tmp[1]);
        }

        groupid = rs.getInt("p_id");
        if (groupid != -1) {
          String[] tmp = this.db.getPathAndName(smt2, groupid, "oz_group");
          gInfo.setParentGroupID(tmp[0]);
          gInfo.setParentGroupName(tmp[1]);
        }
        else {
          gInfo.setParentGroupID("");
          gInfo.setParentGroupName("");
        }

        gInfo.setUpdateTime(rs.getTimestamp("update_time").getTime());
        rtn.addGroupInfo(gInfo);
      }

      return rtn; } catch (Exception e) { conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());}
     finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        if (smt2 != null)
          smt2.close();
        rs = null;
        smt = null;
        smt2 = null;
      } catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * The self-join returns the row of the parent of the group at path cID. A group with no parent
   * row gives no result and is reported with code 10604008.
   */
  public IOZGroupInfo getParentGroupInfo(Object allocator, String cID) throws OZRepositoryException {
    OZConnection conn = null;
    Statement smt = null;
    Statement smt2 = null;
    ResultSet rs = null;
    String tmpQry = null;
    OZGroupInfoImpl rtn = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();
      smt2 = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      tmpQry = 
        " select b.* from oz_group a, oz_group b " + 
        " where a.p_id = b.id " + 
        " and a.id = " + groupid;

      if (this.log.isDebugEnabled()) {
        this.log.debug(tmpQry);
      }

      rs = smt.executeQuery(tmpQry);

      rtn = new OZGroupInfoImpl();

      if (rs.next()) {
        rtn.setGroupID(rs.getString("full_path"));
        rtn.setGroupName(rs.getString("name"));
        rtn.setDesc(rs.getString("description"));

        int uid = rs.getInt("u_id");
        if (uid != -1) {
          String[] tmp = this.db.getPathAndName(smt2, uid, "oz_user");
          rtn.addGroupAdmin(tmp[1], tmp[1]);
        }

        groupid = rs.getInt("p_id");
        if (groupid != -1) {
          String[] tmp = this.db.getPathAndName(smt2, groupid, "oz_group");
          rtn.setParentGroupID(tmp[0]);
          rtn.setParentGroupName(tmp[1]);
        }
        else {
          rtn.setParentGroupID("");
          rtn.setParentGroupName("");
        }

        rtn.setUpdateTime(rs.getTimestamp("update_time").getTime());
      } else {
        throw new OZRepositoryException(10604008, 
          cID + " is not exist group");
      }

      return rtn;
    } catch (Exception e) {
      conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        if (smt2 != null)
          smt2.close();
        rs = null;
        smt = null;
        smt2 = null;
      } catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Returns the full path of the group holding the user named uID. The guest gets "/" without any
   * database access.
   */
  public String getGroupIdOfUser(Object allocator, String uID) throws OZRepositoryException
  {
    String rtn = "";
    if (RdbRepository.isGuestUser(uID))
    {
      rtn = "/";
    } else {
      OZConnection conn = null;
      Statement smt = null;
      ResultSet rs = null;
      String tmpQry = null;
      try {
        conn = this.db.getConnection();
        smt = conn.createStatement();

        tmpQry = 
          " select oz_group.* from oz_user, oz_group " + 
          " where oz_user.p_id = oz_group.id " + 
          " and oz_user.name = '" + this.db.escapeQuotes(uID) + "'";

        if (this.log.isDebugEnabled()) {
          this.log.debug(tmpQry);
        }

        rs = smt.executeQuery(tmpQry);

        if (rs.next()) {
          rtn = rs.getString("full_path");
        } else {
          throw new OZRepositoryException(10604008, 
            uID + " is not exist group");
        }

        return rtn; } catch (Exception e) { conn.rollback();
        this.log.error(e.getMessage(), e);
        throw new OZRepositoryException(e.getMessage());}
       finally {
        try {
          if (rs != null)
            rs.close();
          if (smt != null)
            smt.close();
          rs = null;
          smt = null;
        }
        catch (Exception ignored) {
        }
        this.db.releaseConnection(conn);
      }
    }
    // Only the guest branch reaches this line, since the database branch either returns or throws.
    return rtn;
  }

  /**
   * Makes user uID the admin of the group at path cID through db.addAdmin. Guests and changes to
   * group 0 are refused, and a caller other than the administrator id must administer this group
   * or an ancestor.
   */
  public boolean addGroupAdmin(Object allocator, String uID, String cID) throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    if (RdbRepository.isGuestUser(allocator.toString())) {
      throw new OZRepositoryException(10604005, "Guest user can not add GroupAdmin.");
    }

    try
    {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];

      if (groupid == 0) {
        throw new OZRepositoryException(
          10604005, "adding new group admin to Administrators group is not allowed.");
      }

      int allocatorId = this.db.getUserIds(smt, allocator.toString())[0];
      if ((allocatorId != 1048576) && (!isAdminOfGroup(smt, allocatorId, groupid))) {
        throw new OZRepositoryException(
          10604005, "To add group admin user must have GROUPADMIN or ADMIN permission to group");
      }

      int uid = this.db.getUserIds(smt, uID)[0];

      this.db.addAdmin(smt, RdbTableSchema.groupTable, uid, groupid);
      return true; } catch (Exception e) { conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());}
     finally {
      try {
        if (smt != null)
          smt.close();
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * Removes user uID as admin of the group at path cID. Guest callers are refused before a
   * connection is taken.
   */
  public boolean removeGroupAdmin(Object allocator, String uID, String cID) throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    if (RdbRepository.isGuestUser(allocator.toString())) {
      throw new OZRepositoryException(10604007, "Guest user can not remove GroupAdmin.");
    }

    try
    {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];

      int uid = this.db.getUserIds(smt, uID)[0];
      // Only the pair of administrator id and group 0 is blocked. That account may be removed from
      // other groups, and other users may be removed from group 0.
      if ((uid == 1048576) && (groupid == 0)) {
        throw new OZRepositoryException("removing admin account from group admin of Administrators is not allowed.");
      }

      this.db.removeAdmin(smt, "oz_group", uid, groupid);
      return true; } catch (Exception e) { conn.rollback();
      String msg = "fail to remove group admin: ";
      if (!(e instanceof OZRepositoryException)) {
        this.log.error(msg, e);
      }
      throw new OZRepositoryException(
        10604007, 
        msg + e.getMessage());
    }
    finally {
      try {
        if (smt != null)
          smt.close();
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * True only when the group's own u_id equals the user's id, so administering an ancestor does
   * not count. count(*) always returns one row, which is why its value is tested.
   */
  public boolean isUserGroupAdmin(Object allocator, String uID, String cID) throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    boolean res = false;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      int uid = this.db.getUserIds(smt, uID)[0];

      String sql = 
        "SELECT count(*) FROM oz_group  WHERE id = " + groupid + " " + 
        "AND u_id = " + uid;
      Vector rtn = this.db.queryIntColumn(smt, sql);

      if ((rtn.size() > 0) && (((Integer)rtn.elementAt(0)).intValue() > 0))
        res = true;
      return res;
    } catch (Exception e) {
      conn.rollback();
      String msg = "fail to check if the user is group admin: ";
      if (!(e instanceof OZRepositoryException))
        this.log.error(msg, e);
      throw new OZRepositoryException(10605035, 
        msg + e.getMessage());
    } finally {
      try {
        if (smt != null)
          smt.close();
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * True when the user administers any group at all. Each group whose u_id equals uid gives one
   * joined row, and one row is enough.
   */
  private boolean isGroupAdminUser(Statement smt, String uID) throws OZRepositoryException {
    try {
      int uid = this.db.getUserIds(smt, uID)[0];

      String sql = 
        "SELECT * FROM oz_user, oz_group " + 
        "WHERE  oz_user.id  = " + uid + " " + 
        "and oz_group.u_id = " + uid;
      Vector rtn = this.db.queryIntColumn(smt, sql);

      if (rtn.size() > 0) {
        return true;
      }
      return false;
    }
    catch (Exception e) {
      String msg = "fail to check if the user is group admin: ";
      if (!(e instanceof OZRepositoryException))
        this.log.error(msg, e);
      throw new OZRepositoryException(10605035, 
        msg + e.getMessage());
    }
  }

  /**
   * Collects every group whose u_id is uid, then asks isGroupDescendant whether gid lies under any
   * of them. Example: a user who administers group 3 passes for group 7 when 7 is in 3's
   * descendant list.
   */
  private boolean isAdminOfGroup(Statement smt, int uid, int gid) throws OZRepositoryException {
    try {
      Vector adminGroups = new Vector();
      // Prepared on the same connection as smt. Closing it in finally also closes its ResultSet,
      // as JDBC requires.
      PreparedStatement ps = smt.getConnection().prepareStatement("SELECT id FROM oz_group WHERE u_id = ?");
      try {
        ps.setInt(1, uid);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
          adminGroups.addElement(new Integer(rs.getInt(1)));
      } finally {
        ps.close();
      }
      for (int i = 0; i < adminGroups.size(); i++) {
        if (isGroupDescendant(smt, ((Integer)adminGroups.elementAt(i)).intValue(), gid)) {
          return true;
        }
      }
      return false;
    }
    catch (Exception e) {
      String msg = "fail to check if the user is group admin: ";
      if (!(e instanceof OZRepositoryException))
        this.log.error(msg, e);
      throw new OZRepositoryException(10605035, 
        msg + e.getMessage());
    }
  }

  /**
   * Linear scan of curId's descendant list for targetId. An empty list gives false.
   */
  private boolean isGroupDescendant(Statement smt, int curId, int targetId) throws OZRepositoryException
  {
    try {
      Vector parent = new Vector();
      parent.addElement(new Integer(curId));
      Vector tt = this.adapter.dbtree.getDescendantIds(smt, "oz_group", parent);
      for (int i = 0; i < tt.size(); i++) {
        Integer integer = (Integer)tt.elementAt(i);
        if (integer.intValue() == targetId) {
          return true;
        }
      }
      return false;
    }
    catch (Exception e) {
      String msg = "fail to check if the user is group admin: ";
      if (!(e instanceof OZRepositoryException))
        this.log.error(msg, e);
      throw new OZRepositoryException(10605035, 
        msg + e.getMessage());
    }
  }

  /**
   * Returns false unless userGroupId is in gid's subtree. Otherwise it tests whether adminId
   * administers one of that subtree's groups.
   */
  private boolean isAdminOfGroupTree(Statement smt, int adminId, int gid, int userGroupId) throws OZRepositoryException
  {
    try {
      Vector parent = new Vector();
      parent.addElement(new Integer(gid));
      Vector tmp = this.adapter.dbtree.getDescendantIds(smt, "oz_group", parent);

      String groupIdList = "";
      boolean validGroup = false;
      for (int i = 0; i < tmp.size(); i++) {
        int tt = ((Integer)tmp.elementAt(i)).intValue();
        // For descendants [3, 7, 9] this builds "3,7,9,"; the trailing comma is cut below to give
        // "3,7,9".
        groupIdList = groupIdList + tt + ",";
        if (tt == userGroupId) {
          validGroup = true;
        }

      }

      // Returning here also means the IN list below is never built from an empty subtree.
      if (!validGroup) {
        return false;
      }

      groupIdList = groupIdList.substring(0, groupIdList.length() - 1);

      String sql = 
        "SELECT * FROM oz_user, oz_group " + 
        "WHERE  oz_user.id  = " + adminId + " " + 
        "and oz_group.u_id = " + adminId + " " + 
        "and oz_group.id in (" + groupIdList + ")";
      Vector rtn = this.db.queryIntColumn(smt, sql);

      // Passes when a row comes back and its first integer column is positive.
      if ((rtn.size() > 0) && (((Integer)rtn.elementAt(0)).intValue() > 0))
        return true;
      return false;
    }
    catch (Exception e) {
      String msg = "fail to check if the user is group admin: ";
      if (!(e instanceof OZRepositoryException))
        this.log.error(msg, e);
      throw new OZRepositoryException(10605035, 
        msg + e.getMessage());
    }
  }

  /**
   * Lists the admin of the group at path cID, joined to that group's path and name. A group whose
   * u_id is -1 gives an empty list.
   */
  public IOZUserInfoList getUserAdminListInGroup(Object allocator, String cID) throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    ResultSet rs = null;
    String tmpQry = null;
    OZUserInfoListImpl rtn = new OZUserInfoListImpl();
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      tmpQry = 
        "SELECT oz_user.*, oz_group.full_path as gpath, oz_group.name as gname" + 
        " FROM oz_group, oz_user " + 
        " WHERE oz_group.u_id = oz_user.id " + 
        " and oz_group.id = " + groupid + 
        " and oz_group.u_id <> -1 " + 
        " order by oz_user.update_time";

      if (this.log.isDebugEnabled()) {
        this.log.debug(tmpQry);
      }

      rs = smt.executeQuery(tmpQry);
      while (rs.next()) {
        OZUserInfoImpl tmp = new OZUserInfoImpl();
        tmp.setUserID(rs.getString("name"));
        tmp.setUserName(rs.getString("name"));
        tmp.setDesc(rs.getString("description"));
        tmp.setGroupID(rs.getString("gpath"));
        tmp.setGroupName(rs.getString("gname"));
        tmp.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
        tmp.setLoggedin(rs.getInt("is_logged_in") == 1);
        tmp.setLoginEnabled(rs.getInt("login_enabled") == 1);
        tmp.setLoginIP(rs.getString("login_ip"));
        tmp.setPassword(rs.getString("passwd"));
        tmp.setSessionID(rs.getString("user_session"));
        tmp.setUpdateUserTime(rs.getTimestamp("update_time").getTime());
        rtn.addUserInfo(tmp);
      }

      return rtn; } catch (Exception e) { conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(e.getMessage());}
     finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        rs = null;
        smt = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }

  /**
   * With showUser, returns the whole subtree of the group at path cID through queryDescendants,
   * passing an extra column, an extra table and a condition tying P1.u_id to oz_user.id. Without
   * it, the method delegates to getSubGroupInfoList, which returns direct children only.
   */
  public IOZGroupInfoList getGroupList(Object allocator, String cID, boolean showUser)
    throws OZRepositoryException
  {
    OZConnection conn = null;
    Statement smt = null;
    Statement smt2 = null;
    ResultSet rs = null;
    OZGroupInfoListImpl rtn = null;
    try {
      conn = this.db.getConnection();
      smt = conn.createStatement();
      smt2 = conn.createStatement();

      int groupid = this.db.getIdAndParentByPath(smt, cID, "oz_group")[0];
      Vector parent = new Vector();
      parent.addElement(new Integer(groupid));

      if (showUser) {
        rs = this.adapter.dbtree.queryDescendants(smt, "oz_group", parent, ", oz_user.name", ", oz_user", 
          " AND P1.u_id = oz_user.id ");
        rtn = new OZGroupInfoListImpl();
        while (rs.next()) {
          OZGroupInfoImpl gInfo = new OZGroupInfoImpl();
          gInfo.setGroupID(rs.getString("full_path"));
          gInfo.setGroupName(rs.getString("name"));
          gInfo.setDesc(rs.getString("description"));

          int uid = rs.getInt("u_id");
          if (uid != -1) {
            // Rows are read on smt while each lookup uses smt2, for the same reason as in
            // getSubGroupInfoList.
            String[] tmp = this.db.getPathAndName(smt2, uid, "oz_user");
            gInfo.addGroupAdmin(tmp[1], tmp[1]);
          }
          
          groupid = rs.getInt("p_id");
          if (groupid != -1) {
            String[] tmp = this.db.getPathAndName(smt2, groupid, "oz_group");
            gInfo.setParentGroupID(tmp[0]);
            gInfo.setParentGroupName(tmp[1]);
          }
          else {
            gInfo.setParentGroupID("");
            gInfo.setParentGroupName("");
          }

          gInfo.setUpdateTime(rs.getTimestamp("update_time").getTime());
          rtn.addGroupInfo(gInfo);
        }

        return rtn;
      }

      // The delegated call opens a second connection while this one is still held. This one is
      // released only in finally.
      return getSubGroupInfoList(allocator, cID); } catch (Exception e) { conn.rollback();
      this.log.error(e.getMessage(), e);
      throw new OZRepositoryException(10604008, e.getMessage());}
     finally {
      try {
        if (rs != null)
          rs.close();
        if (smt != null)
          smt.close();
        if (smt2 != null)
          smt2.close();
        rs = null;
       
        smt = null;
        smt2 = null;
      }
      catch (Exception ignored) {
      }
      this.db.releaseConnection(conn);
    }
  }
}
