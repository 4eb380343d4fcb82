/*
 * Answers permission questions for users and groups on categories and items, using the relational
 * tables oz_perm_category and oz_perm_item, which hold five mask words per executer and object
 * pair. Each public method takes a connection from dbHelper, resolves user, group, category or
 * item paths to row ids, and builds the set of executer ids that count for the subject. That set
 * depends on the with_G, with_GIPG, with_C and with_CIPC flags of the shared adapterManager and
 * comes from collectExecuterIds, getCategoryPermission or the check methods. It then reads or
 * writes masks and turns them into a permission value or an info list through the adapter's
 * helpers. Writes go through updatePermission, listings through loadGroupInfoList,
 * loadUserInfoList or the adapter's makeItemInfoList and makeCategoryInfoList. Every failure is
 * rolled back, logged and rethrown as OZRepositoryException with a method-specific code, and the
 * connection is released in finally.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

/**
 * Apart from the fields set in the constructor, an instance keeps no state between calls. Each
 * public call opens and releases its own connection and statements, so calls share no statement or
 * result set.
 */
public class RdbAuthorizationManager
    implements IOZRepositoryAuthGroupCategory, IOZRepositoryAuthGroupItem,
               IOZRepositoryAuthUserCategory, IOZRepositoryAuthUserItem{

  /**
   * Supplies mask conversion (makePermMask, makePermByte, makePermString), the tree helper dbtree,
   * base_perm_mask, authImpl and the item and category list builders used below.
   */
  private OZRDBRepositoryAdapter    adapter               = null;
  /**
   * Its with_G, with_GIPG, with_C and with_CIPC flags decide which groups and categories take part
   * when permissions are gathered. It stays null if the factory call in the constructor throws.
   */
  private OZRepositoryAdapterManager adapterManager       = null;
  public  OZLog                     log                   = null;
  /**
   * Taken from the adapter's db. It is the source of connections, path-to-id lookups, id joining
   * and the permission queries on the mask tables.
   */
  RdbRepository                        dbHelper              = null;

  public RdbAuthorizationManager(OZRDBRepositoryAdapter adapter, OZLog log) {
    this.adapter = adapter;
    this.log = log;
    dbHelper = this.adapter.db;
    // Any exception from the factory is swallowed, so construction never fails here. Methods that
    // read adapterManager flags need the call to have succeeded.
    try{
      adapterManager = OZRepositoryAdapterFactory.getInstance();
    }catch(Exception e){

    }
  }
  /**
   * Returns the adapter given to the constructor. getUserAuthToCategory and getUserAuthToItem use
   * it as the repository for their admin check.
   */
  public IOZRepository getOZRepository() throws OZRepositoryException{
    return this.adapter;
  }
  // implements IOZRepositoryAuthGroupCategory
  public int getAccessTypeAuthGroupCategory(){
    // Fixed value reported through the interface; nothing else in this class reads it.
    return 65551;
  }

  // implements IOZRepositoryAuthGroupCategory
  public boolean modifyCategoryGroupAuth(Object executer, String categoryPath,
                                         String groupPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      // Element 0 of each array returned by getIdAndParentByPath is the row id, and only that
      // element is used here.
      int id[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      int gid[] = dbHelper.getIdAndParentByPath(st, groupPath, "oz_group");
      // Table type 1 makes updatePermission write to oz_perm_category. An existing row for the
      // pair is updated, otherwise a new one is inserted.
      updatePermission(st, gid[0], id[0], (byte)permission, 1);
      return true;
    }catch(Exception ex){
      // Any failure, including a path that does not resolve, ends here. The connection is rolled
      // back, the cause logged, and a new exception with this method's code and the cause's
      // message is thrown.
      errmsg = "fail to update group permission to category: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608004,
                                      errmsg + ex.getMessage());
    }finally{
      // Errors while closing are swallowed so that releaseConnection below still runs and the
      // connection is always handed back.
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthGroupCategory
  public int getGroupAuthToCategory(Object executer,
                                    String categoryPath,
                                    String groupPath) throws OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int id[] = dbHelper.getIdAndParentByPath(st, groupPath, "oz_group");
      int cid[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      // The executer set is built from the group id: with_G adds p_id values read from oz_user for
      // that id, with_GIPG expands them through getAncestorIds, and the id itself is appended
      // last. With both flags off the set is just [gid].
      Vector ids = collectExecuterIds(st, id[0], adapterManager.with_G, adapterManager.with_GIPG);
      Vector oids = new Vector();
      oids.addElement(new Integer(cid[0]));
      // Reads the masks that any executer in the set holds on this one category. makePermByte with
      // table type 0 folds the five words into the returned value.
      int[] perms = dbHelper.getPermissionMasks(st, "oz_perm_category", ids, oids);
      return adapter.makePermByte(perms, 0);
    }catch(Exception ex){
      errmsg = "fail to get group permission to category: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608008,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthGroupCategory
  public IOZGroupInfoList getGroupListAuthToCategory(Object executer,
      String categoryPath, int permission) throws OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int cid[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      Vector oids = new Vector();
      oids.addElement(new Integer(cid[0]));
      // Finds every executer with a matching grant on this category under the mask built from the
      // requested bits. o[0] holds their ids and o[1] a table that loadGroupInfoList reads under
      // keys of the form executerId-categoryId.
      Object[] o = dbHelper.getPermissionsByObject(st, "oz_perm_category", adapter.makePermMask((byte)permission, 1), oids);
      Vector executerIds = (Vector)o[0];
      Hashtable permissionTable = (Hashtable)o[1];
      // The suffix is the category id as text. For example, category 21 makes group 8's masks be
      // looked up under "8-21".
      return loadGroupInfoList(executerIds, "" + cid[0], permissionTable);
    }catch(Exception ex){
      errmsg = "fail to get group list which has permission over [" + adapter.makePermString((byte)permission) + 
        "] to category has id '" + categoryPath + "': ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10604011,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  /**
   * Builds a group info list ordered by update_time from its own connection. A null id vector
   * selects every group, and an empty one returns an empty list without querying. A second
   * statement st1 runs the per-row name lookups, because executing another query on st would close
   * the result set still being read.
   */
  protected OZGroupInfoListImpl loadGroupInfoList(Vector groupids, String suffix, Hashtable permissionTable) throws OZRepositoryException{
    OZConnection con = null;
    Statement st = null;
    Statement st1 = null;
    ResultSet rs = null;
    String errmsg = null;
    OZGroupInfoListImpl groupInfoList = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      st1 = con.createStatement();
      String sqltxt = "SELECT oz_group.*, oz_user.name FROM oz_group, oz_user ";
      groupInfoList = new OZGroupInfoListImpl();
      if(groupids == null){
        sqltxt += " WHERE oz_user.id = oz_group.u_id ORDER BY oz_group.update_time";
      }else{
        if(groupids.size() <= 0){
          return groupInfoList;
        }
        sqltxt += " WHERE oz_group.id IN (" + dbHelper.joinIds(groupids) + ")" +
                  "   AND oz_user.id = oz_group.u_id ORDER BY oz_group.update_time";
      }
      rs = dbHelper.executeQuery(st, sqltxt);
      Hashtable tb = new Hashtable();
      String uid= "";
      OZGroupInfoImpl ginfo = null;
      int[] perms = null;
      while(rs.next()){
        ginfo = (OZGroupInfoImpl)tb.get(rs.getString(4));
        if(ginfo == null){
          // A row found in the join fills a new entry. full_path is used as the group id and the
          // group row's name as the group name.
          ginfo = new OZGroupInfoImpl();
          ginfo.setGroupID(rs.getString("full_path"));
          ginfo.setGroupName(rs.getString("name"));
          ginfo.setDesc(rs.getString("description"));

          // A u_id of -1 skips the admin lookup. Otherwise the user's row is read through st1, and
          // its name (element 1) is passed for both arguments.
          uid= rs.getInt("u_id") + "";
          if (!uid.equals("-1")) {
            String [] tmp = dbHelper.getPathAndName(st1, rs.getInt("u_id"), "oz_user");
            ginfo.addGroupAdmin(tmp[1], tmp [1]);
          }
          uid= rs.getInt("p_id") + "";
          // A p_id of -1 marks a group with no parent, reported with empty parent id and name
          // instead of a lookup.
          if(!uid.equals("-1")){
            String [] tmp = dbHelper.getPathAndName(st1, rs.getInt("p_id"), "oz_group");
            ginfo.setParentGroupID(tmp[0]);
            ginfo.setParentGroupName(tmp[1]);
          }else{
            ginfo.setParentGroupID("");
            ginfo.setParentGroupName("");
          }
          ginfo.setUpdateTime(rs.getTimestamp("update_time").getTime());
        }
        // The key joins the group id and the suffix; for example, group 8 with object 21 gives
        // "8-21". Groups without an entry are added without setPerm being called.
        perms = (int[])permissionTable.get("" + rs.getInt("id") + "-" + suffix);
        if(perms != null){
          ginfo.setPerm(adapter.makePermByte(perms, 0));
        }
        groupInfoList.addGroupInfo(ginfo);
      }
      return groupInfoList;
    }catch(Exception ex){
      errmsg = "fail to get group info list: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10604008,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        if(st1 != null){
          st1.close();
        }
        rs = null;
        st = null;
        st1 = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthGroupCategory
  public IOZItemInfoList getItemListAuthToGroupInCategory(Object executer,
      String groupPath, String categoryPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      OZItemInfoListImpl itemInfoList = new OZItemInfoListImpl();
      String itemPart = "";
      Vector items = new Vector();
      Vector ids = new Vector();
      Hashtable permTable = new Hashtable();
      int gid[] = dbHelper.getIdAndParentByPath(st, groupPath, "oz_group");
      int cid[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      // These defaults stay when the resolved group id is 0. The query below then lists every item
      // in the category with permission byte 0 and no per-item table.
      int[] perms = {0, 0, 0, 0, 0};
      byte bperm = 0;
      // 그루빠에 퍼미션이 있는가를 먼저 검사한다.
      if(gid[0] != 0){
        // Runs on this method's statement, so no second connection is opened. It returns the
        // strongest category grant reaching the group under the requested mask.
        perms = getCategoryPermission(st, gid[0], adapter.makePermMask((byte)permission, 0), cid[0]);
        bperm = adapter.makePermByte(perms, 0);
        // 그루빠에 permission이 없으면 아이템들에 대해서 퍼미션을 따진다.
        if((bperm & permission) == 0){
          ids = collectExecuterIds(st, gid[0], adapterManager.with_G, adapterManager.with_GIPG);
          // Item grants for the group's executer set. The join keeps only grants on items whose
          // p_id is this category, and o[0] holds the granted item ids.
          Object[] o = dbHelper.getPermissionsWithJoin(st, "oz_perm_item", adapter.makePermMask((byte)permission, 0), ids,
            ", oz_item", " AND oz_item.id = oz_perm_item.object_id ", " AND oz_item.p_id = " + cid[0]);
          items = (Vector)o[0];
          permTable = (Hashtable)o[1];
          // With no granted item there is nothing to list, so the item query is never built.
          if(items.size() <= 0){
            return itemInfoList;
          }
          itemPart = " AND (oz_item.id IN (" + dbHelper.joinIds(items) + "))";
        }
      }
      // The inner join with oz_item_history_ex on id and version keeps only items whose current
      // version has a history row. oz_user1 provides the check-out user's name, and oz_user2
      // requires a matching owner row.
      String sqltxt = "SELECT oz_item.*," +
                      "        oz_user1.name chkout_user_name," +
                      "        oz_category.name category_name," +
                      "        oz_category.full_path category_full_path , chkin_cmt  " +
                      " FROM oz_item, oz_user oz_user1, oz_user oz_user2, oz_category ,oz_item_history_ex " +
                      " WHERE oz_item.p_id = " + cid[0] + 
                      "   AND oz_category.id = " + cid[0] + 
                      itemPart +
                      "   AND oz_user1.id = oz_item.chkout_uid " +
                      "   AND oz_user2.id = oz_item.u_id" +
                      " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) ";
      rs = dbHelper.executeQuery(st, sqltxt);
      // The category-level byte, the group id as text, the executer ids and the item grant table
      // are all handed to makeItemInfoList with the open result set.
      itemInfoList = adapter.makeItemInfoList(itemInfoList, rs, bperm, "" + gid[0], ids, permTable);
      return itemInfoList;
    }catch(Exception ex){
      errmsg = "fail to get item list which has permission to group: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608010,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthGroupCategory
  public IOZCategoryInfoList getCategoryListAuthToGroupInCategory(Object executer,
      String groupPath, String categoryPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int gid[] = dbHelper.getIdAndParentByPath(st, groupPath, "oz_group");
      int cid[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      byte perm = 0;
      Vector ids = new Vector();
      ids.addElement(new Integer(cid[0]));
      // Descendants of the starting category limit which granted categories are returned.
      Vector subCategories = adapter.dbtree.getDescendantIds(st, "oz_category", ids);
      ids.clear();
      ids.addElement(new Integer(gid[0]));
      // Here the executer set is whatever getAncestorIds returns for the group, not the output of
      // collectExecuterIds.
      ids = adapter.dbtree.getAncestorIds(st, "oz_group", ids);
      int[] perms = {0};
      // With empty join fragments this returns every category on which any of these executers
      // holds a matching grant, anywhere in the tree.
      Object[] o = dbHelper.getPermissionsWithJoin(st, "oz_perm_category", adapter.makePermMask((byte)permission, 1), ids, "", "", "");
      Vector cids = (Vector)o[0];
      Hashtable permissionTable = (Hashtable)o[1];
      // Keeps only the granted categories that are descendants. intersectIds also removes the
      // matched ids from subCategories.
      cids = intersectIds(cids, subCategories);
      // The extra fragments refer to P2, the alias queryNodes gives the category table. They join
      // its u_id to oz_user so the owner's name comes back as an added column.
      rs = adapter.dbtree.queryNodes(st, "oz_category", cids, " , oz_user.name ", " , oz_user ", " AND P2.u_id = oz_user.id ");
      OZCategoryInfoListImpl cil = new OZCategoryInfoListImpl();
      Vector categories = new Vector();
      // The category-level byte passed here is always 0 in this method. Grants reach the list only
      // through permissionTable and ids.
      cil = adapter.makeCategoryInfoList(st, cil, rs, categories, perm, ids, permissionTable);
      return cil;
    }catch(Exception ex){
      errmsg = "fail to get child category list of category(cid:" + categoryPath + 
        ") " + "auth to group(gid:" + groupPath + 
        ") with permission over '" + adapter.makePermString((byte)permission) + "'";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10607015,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // Returns the ids of ids1 that also occur in ids2; matched entries are removed from ids2.
  private Vector intersectIds(Vector ids1, Vector ids2){
    Vector groupCategories = new Vector();
    ResultSet rs = null;
    Integer intID = null;
    // Both loops run from the end, so removing from ids2 keeps the remaining indexes valid. The
    // break consumes one ids2 entry per match. For example, ids1 [5,7,9] and ids2 [7,9,11] give
    // [9,7] and leave ids2 as [11]: matches come back in reverse ids1 order.
    for(int i=ids1.size()-1;i>=0;i--){
      intID = (Integer)ids1.elementAt(i);
      for(int j=ids2.size()-1;j>=0;j--){
        if(((Integer)ids2.elementAt(j)).intValue() == intID.intValue()){
          ids2.remove(j);
          groupCategories.addElement(intID);
          break;
        }
      }
    }
    return groupCategories;
  }

  // implements IOZRepositoryAuthGroupItem
  public int getAccessTypeAuthGroupItem(){
    // Fixed value reported through the interface; nothing else in this class reads it.
    return 240;
  }

  // implements IOZRepositoryAuthGroupItem
  public boolean modifyItemGroupAuth(Object executer, String groupPath,
                                     String itemPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int gid[] = dbHelper.getIdAndParentByPath(st, groupPath, "oz_group");
      int iid[] = dbHelper.getIdAndParentByPath(st, itemPath, "oz_item");
      // Unless isCheckAdmin accepts the executer, it needs the item grant built from 0X04 on this
      // item, checked through the adapter's auth object. Otherwise code 10702009 is raised, which
      // the catch below rewraps as 10608002.
      if (!this.adapter.getRepositoryUser().isCheckAdmin(executer, executer.toString()) &&
                  !this.adapter.getAuth().checkUserPermission(executer.toString(), this.adapter.makePermMask((byte)0X04, 0), itemPath))
       {
          throw new OZRepositoryException(10702009, executer + " is not permission by item : "+itemPath);
       }
      // Permission 0 deletes the row for this group and item instead of storing zero masks. Any
      // other value goes through updatePermission with table type 0, that is oz_perm_item.
      if(permission == 0){
        dbHelper.executeUpdateLogged(st, "DELETE FROM oz_perm_item WHERE executer_id = " + gid[0] + " and object_id = " + iid[0]);
      }else{
        updatePermission(st, gid[0], iid[0], (byte)permission, 0);
      }
      return true;
    }catch(Exception ex){
      errmsg = "fail to update group permission to item: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608002,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthGroupItem
  public int getGroupAuthToItem(Object executer, String groupPath, String itemPath) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int gid[] = dbHelper.getIdAndParentByPath(st, groupPath, "oz_group");
      int iid[] = dbHelper.getIdAndParentByPath(st, itemPath, "oz_item");
      // Same executer set as for categories: groups reached from gid under the manager's flags,
      // then gid itself.
      Vector ids = collectExecuterIds(st, gid[0], adapterManager.with_G, adapterManager.with_GIPG);
      Vector oids = new Vector();
      oids.addElement(new Integer(iid[0]));
      // Masks that any executer in the set holds on this single item, folded by makePermByte with
      // table type 0.
      int[] perms = dbHelper.getPermissionMasks(st, "oz_perm_item", ids, oids);
      return adapter.makePermByte(perms, 0);
    }catch(Exception ex){
      errmsg = "fail to get group permission to item: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608006,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthGroupItem
  public IOZGroupInfoList getGroupListAuthToItem(Object executer, String itemPath,
      int permission) throws OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int iid[] = dbHelper.getIdAndParentByPath(st, itemPath, "oz_item");
      Vector oids = new Vector();
      oids.addElement(new Integer(iid[0]));
      // Executers holding a matching grant on this item. The table is read in loadGroupInfoList
      // under keys of the form executerId-itemId.
      Object o[] = dbHelper.getPermissionsByObject(st, "oz_perm_item", adapter.makePermMask((byte)permission, 0), oids);
      Vector ids = (Vector)o[0];
      Hashtable permissionTable = (Hashtable)o[1];
      o = null;
      return loadGroupInfoList(ids, "" + iid[0], permissionTable);
    }catch(Exception ex){
      errmsg = "fail to get group list which has permission over [" + adapter.makePermString((byte)permission) + "]"+
        "to item has id '" + itemPath + "': ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10604012,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthGroupItem
  public IOZItemInfoList getItemListAuthToGroup(Object executer, String groupPath,
      int permission) throws OZRepositoryException{
    // "/" is resolved like any other category path. The listing query filters on oz_item.p_id, so
    // only items directly under that category come back, not items in its sub-categories.
    return getItemListAuthToGroupInCategory(executer, groupPath, "/", permission);
  }

  // implements IOZRepositoryAuthUserCategory
   public int getAccessTypeAuthUserCategory(){
    // Fixed value reported through the interface; nothing else in this class reads it.
    return 134912;
  }

  // implements IOZRepositoryAuthUserCategory
  public boolean modifyCategoryUserAuth(Object executer, String userPath,
                                        String categoryPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      // getUserIds resolves the user path, and element 0 is the user id checked below.
      int uids[] = dbHelper.getUserIds(st, userPath);
      // 1048576 is the id of the admin account
      if(uids[0] == 1048576){
        throw new OZRepositoryException("permission of admin account is not changable");
      }
      // Guest ids are refused like the admin id. Both checks come before the category path is
      // resolved.
      if(RdbRepository.isGuestId(uids[0])){
        throw new OZRepositoryException("permission of guest account is not changable");
      }
      int id[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");

      // Table type 1 stores the user's masks in oz_perm_category. Unlike the item variant,
      // permission 0 is written as masks rather than deleted.
      updatePermission(st, uids[0], id[0], (byte)permission, 1);
      return true;
    }catch(Exception ex){
      errmsg = "fail to update user permission to category: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608003,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserCategory
  public int getUserAuthToCategory(Object executer, String userPath,
                                   String categoryPath) throws OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int uids[] = dbHelper.getUserIds(st, userPath);
      // The admin id, or any user that isCheckAdmin accepts for this executer, gets 7, and guests
      // get 3, without reading any grant. These returns come before the category is resolved, so
      // an unknown category path does not fail for them.
      if(uids[0] == 1048576 || getOZRepository().getRepositoryUser().isCheckAdmin(executer, userPath))
      {
        return 7;
      }else if(RdbRepository.isGuestId(uids[0])){
        return 3;
      }
      int id[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      // For other users the set is the groups found from the user's p_id (with_G), optionally
      // their ancestors (with_GIPG), and the user id last.
      Vector ids = collectExecuterIds(st, uids[0], this.adapterManager.with_G, this.adapterManager.with_GIPG);
      Vector oids = new Vector();
      oids.addElement(new Integer(id[0]));
      // Masks from that set on this one category, folded into the returned value with table type
      // 0.
      int[] perms = dbHelper.getPermissionMasks(st, "oz_perm_category", ids, oids);
      return adapter.makePermByte(perms, 0);
    }catch(Exception ex){
      errmsg = "fail to get user permission to category: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608007,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserCategory
  public IOZUserInfoList getUserListAuthToCategory(Object executer,
      String categoryPath, int permission) throws OZRepositoryException{
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    String errmsg = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      // The executer string is resolved as a user. Unless its id is the admin id, it needs the
      // grant built from 4 at table type 1 on this category, checked through authImpl. Otherwise
      // code 10702006 is raised and rewrapped as 10605033.
      int eid[] = dbHelper.getUserIds(st, executer.toString());

      int id[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      if(eid[0] != 1048576 &&
         !adapter.authImpl.checkCategoryPermission(eid[0], adapter.makePermMask ((byte) 4, 1), id [0])){
        throw new OZRepositoryException(10702006,
                                        "To delete category in category user must have WRITE permission to category");
      }
      Vector oids = new Vector();
      oids.addElement(new Integer(id[0]));
      // Users and groups with a matching category grant are all returned in o[0]. loadUserInfoList
      // keeps only those found in oz_user.
      Object[] o = dbHelper.getPermissionsByObject(st, "oz_perm_category", adapter.makePermMask((byte)permission, 1), oids);
      Vector ids = (Vector)o[0];
      Hashtable permissionTable = (Hashtable)o[1];
      oids = null;
      o = null;

      // The suffix is the category id, so user 40 on category 21 is looked up under "40-21".
      return loadUserInfoList(executer, ids, "" + id[0], permissionTable);
    }catch(Exception ex){
      errmsg = "fail to get UserList Auth To Category: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10605033,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserCategory
  public IOZItemInfoList getItemListAuthToUserInCategory(Object executer,
      String userPath, String categoryPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      OZItemInfoListImpl itemInfoList = new OZItemInfoListImpl();
      con = dbHelper.getConnection();
      st = con.createStatement();
      // admin일 경우 그대로 전체 목록을 준다.
      String itemPart = "";
      int[] perms = {0, 0, 0, 0, 0};
      int eid2 = 0;
      Vector ids = new Vector();
      Hashtable permTable = new Hashtable();
      int eid[] = dbHelper.getUserIds(st, userPath);
      int[] id = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");

      Vector oids = null;

      byte bperm = 0;
      // Admin branch: every item in the category is listed with the fixed byte 7, and no executer
      // set is built.
      if(eid[0] == 1048576){
        bperm = (byte)(1 | 2 | 4);
          oids = dbHelper.queryIntColumn(st, "SELECT distinct id FROM oz_item WHERE p_id = " +id[0]);
          if(oids.size() <= 0){
              return itemInfoList;
          }
          // 안에 있는 아이템을 모두 준다.
          itemPart = " (oz_item.id IN (" + dbHelper.joinIds(oids) + "))";
          // Each item gets its own array, so no two table entries share one. Word k is the OR of
          // base_perm_mask[0][0][k], [0][1][k] and [0][2][k].
          for(int i=oids.size()-1;i>=0;i--){
              perms = new int[5];
              perms[0] = adapter.base_perm_mask[0] [0] [0] |
                         adapter.base_perm_mask[0] [1] [0] |
                         adapter.base_perm_mask[0] [2] [0];
              perms[1] = adapter.base_perm_mask[0] [0] [1] |
                         adapter.base_perm_mask[0] [1] [1] |
                         adapter.base_perm_mask[0] [2] [1];
              perms[2] = adapter.base_perm_mask[0] [0] [2] |
                         adapter.base_perm_mask[0] [1] [2] |
                         adapter.base_perm_mask[0] [2] [2];
              perms[3] = adapter.base_perm_mask[0] [0] [3] |
                         adapter.base_perm_mask[0] [1] [3] |
                         adapter.base_perm_mask[0] [2] [3];
              perms[4] = adapter.base_perm_mask[0] [0] [4] |
                         adapter.base_perm_mask[0] [1] [4] |
                         adapter.base_perm_mask[0] [2] [4];
              // The key is the Integer item id taken from oids.
              permTable.put(oids.elementAt(i), perms);
          }
      }else if(RdbRepository.isGuestId(eid[0])){
    	// guest일 경우 그대로 전체 목록을 준다.
          bperm = (byte)(1 | 2);
              oids = dbHelper.queryIntColumn(st, "SELECT distinct id FROM oz_item WHERE p_id = " +id[0]);
              if(oids.size() <= 0){
                  return itemInfoList;
              }
              // 안에 있는 아이템을 모두 준다.
              itemPart = " (oz_item.id IN (" + dbHelper.joinIds(oids) + "))";
              // Guests get only rows 0 and 1 of base_perm_mask in every word, in line with the
              // byte 3 set above.
              for(int i=oids.size()-1;i>=0;i--){
                  perms = new int[5];
                  perms[0] = adapter.base_perm_mask[0] [0] [0] |
                             adapter.base_perm_mask[0] [1] [0];
                  perms[1] = adapter.base_perm_mask[0] [0] [1] |
                             adapter.base_perm_mask[0] [1] [1];
                  perms[2] = adapter.base_perm_mask[0] [0] [2] |
                             adapter.base_perm_mask[0] [1] [2];
                  perms[3] = adapter.base_perm_mask[0] [0] [3] |
                             adapter.base_perm_mask[0] [1] [3];
                  perms[4] = adapter.base_perm_mask[0] [0] [4] |
                             adapter.base_perm_mask[0] [1] [4];
                  permTable.put(oids.elementAt(i), perms);
              }
          }else{
          // 카테고리 읽기 권한이 있는가를 먼저 확인한다.
          perms = getCategoryPermission(st, eid[0], adapter.makePermMask((byte)permission, 1), id[0]);
          // 카테고리 읽기 권한이 있으면
          bperm = adapter.makePermByte(perms, 1);
          // A category grant lets every item in the category be listed. Item grants from the join
          // still go into permTable, but the granted id list o[0] is not used in this branch.
          if(bperm >= 1){
              oids = dbHelper.queryIntColumn(st, "SELECT distinct id FROM oz_item WHERE p_id = " +id[0]);
              if(oids.size() <= 0){
                  return itemInfoList;
              }
              // 안에 있는 아이템을 모두 준다.
              itemPart = " (oz_item.id IN (" + dbHelper.joinIds(oids) + "))";

              ids = collectExecuterIds(st, eid[0], this.adapterManager.with_G, this.adapterManager.with_GIPG);
              Object[] o = dbHelper.getPermissionsWithJoin(st, "oz_perm_item", adapter.makePermMask((byte)permission, 0), ids,
                  ", oz_item", " AND oz_item.id = oz_perm_item.object_id ", " AND oz_item.p_id = " + id[0]);
             permTable = (Hashtable)o[1];
          }else{
              // 카테고리에서 읽기 권한이 없으면 아이템 권한이 있는지를 본다.
              ids = collectExecuterIds(st, eid[0], this.adapterManager.with_G, this.adapterManager.with_GIPG);
              Object[] o = dbHelper.getPermissionsWithJoin(st, "oz_perm_item", adapter.makePermMask((byte)permission, 0), ids,
                  ", oz_item", " AND oz_item.id = oz_perm_item.object_id ", " AND oz_item.p_id = " + id[0]);

              // Without a category grant, the item ids come from the item grants themselves. An
              // empty id list or an empty table ends the call with an empty list.
              oids = (Vector)o[0];
              permTable = (Hashtable)o[1];
              if(oids.size() <= 0){
                  return itemInfoList;
              }
              if(permTable.size()<=0){
                  return itemInfoList;
              }
              // When bit 1 is clear, only granted items are kept. Otherwise the category's full
              // item list is read again.
              if((bperm & 1) == 0){
                  itemPart = " (oz_item.id IN (" + dbHelper.joinIds(oids) + "))";
              }else{
                  oids = dbHelper.queryIntColumn(st, "SELECT distinct id FROM oz_item WHERE p_id = " +id[0]);
                  itemPart = " (oz_item.id IN (" + dbHelper.joinIds(oids) + "))";
              }
          }
      }
      // Only the re-read above can reach here empty without having returned already. Every branch
      // that gets here has set itemPart, which opens the WHERE clause below.
      if(oids.size() == 0){
          return itemInfoList;
      }
      // 해당 카테고리에 속한 사용자 아이템 가져오기.
      String sqltxt =
          "SELECT oz_item.*," +
          "        oz_user1.name chkout_user_name," +
          "        oz_category.name category_name," +
          "        oz_category.full_path category_full_path , chkin_cmt  " +
          " FROM oz_item, oz_user oz_user1, oz_user oz_user2, oz_category,oz_item_history_ex " +
          " WHERE " +itemPart +
          "   AND oz_category.id = oz_item.p_id" +
          "   AND oz_user1.id = oz_item.chkout_uid " +
          "   AND oz_user2.id = oz_item.u_id " +
          " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) ";

      // Rows are tied to categories through oz_item.p_id. The history join keeps only items whose
      // current version has a oz_item_history_ex row.
      rs = dbHelper.executeQuery(st, sqltxt);
      // The user id is passed as text together with the executer set. The executer set is left
      // empty for the admin and guest branches.
      itemInfoList = adapter.makeItemInfoList(itemInfoList, rs, bperm, "" + eid[0], ids, permTable);
      return itemInfoList;
    }catch(Exception ex){
      errmsg = "fail to get item list which has permission to user: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608009,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserCategory
  public IOZCategoryInfoList getCategoryListAuthToUserInCategory(Object
      executer, String userPath, String categoryPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    Statement st2 = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      // st2 is kept for makeCategoryInfoList, because rs stays open on st while the list is built.
      st2 = con.createStatement();
      int eid[] = dbHelper.getUserIds(st, userPath);
      int id[] = dbHelper.getIdAndParentByPath(st, categoryPath, "oz_category");
      byte bperm = 0;
      Vector ids1 = new Vector();
      ids1.addElement(new Integer(id[0]));
      // Every descendant of the starting category, used as the full answer for admins, guests and
      // users with a grant reaching the start.
      Vector subcategories = adapter.dbtree.getDescendantIds(st, "oz_category", ids1);
      Hashtable permissionTable = new Hashtable();
      Vector ids = new Vector();
      // admin일 경우 전체 카테고리를 리턴한다.
      if(eid[0] == 1048576){
        // Admin and guest both get every descendant; only the byte differs, 7 versus 3.
        ids1 = subcategories;
        bperm = (byte)(1 | 2 | 4);
      }else if(RdbRepository.isGuestId(eid[0])){
          // guest일 경우 전체 카테고리를 리턴한다.
          ids1 = subcategories;
    	  bperm = (byte)(1 | 2);
      }else{
          // 주어진 현재 카테고리 아래에 속한 카테고리에 대해서 권한이 있는 것들을 가져온다.
          // 카테고리 읽기, 쓰기 권한이 있는가를 먼저 확인한다.
          int[] perms = {0, 0, 0, 0, 0};
          // The user's strongest grant reaching the starting category, folded with table type 1.
          perms = getCategoryPermission(st, eid[0], adapter.makePermMask((byte)permission, 1), id[0]);
          bperm = adapter.makePermByte(perms, 1);
          ids = collectExecuterIds(st, eid[0], this.adapterManager.with_G, this.adapterManager.with_GIPG);
          int[] emptyMask = {0};
          // Every category granted directly to the user's executer set, anywhere in the tree.
          Object[] o = dbHelper.getPermissionsWithJoin(st, "oz_perm_category", adapter.makePermMask((byte)permission, 1), ids, "", "", "");
          ids1 = (Vector)o[0];
          permissionTable = (Hashtable)o[1];
          if(bperm <= 0){
              boolean notThere = true;
              for(int i=ids1.size()-1;i>=0;i--){
                  // If the starting category itself is among the granted ids, ids1 switches to the
                  // full descendant vector. The item parents found below are then appended to that
                  // vector.
                  if(((Integer)ids1.elementAt(i)).intValue() == id[0]){
                      ids1 = subcategories;
                      notThere = false;
                      break;
                  }
              }
              // Categories that hold an item granted to the user are added through each item's
              // p_id. These can repeat ids already in ids1.
              Vector itemIds = dbHelper.getObjectIds(st, "oz_perm_item", adapter.makePermMask((byte)permission, 0), ids);
              if(itemIds.size() != 0){
                  String sqltxt = "SELECT DISTINCT p_id FROM oz_item WHERE id IN (" + dbHelper.joinIds(itemIds) + ")";
                  Vector ps = dbHelper.queryIntColumn(st, sqltxt);
                  Integer ii = null;
                  for(int i=ps.size()-1;i>=0;i--){
                      ii = (Integer)ps.elementAt(i);
                      ids1.addElement(ii);
                  }
                  ii = null;
                  ps = null;
              }
              // When the start was not granted, only ids that are descendants and whose parent is
              // the starting category are kept, reading column 1 of queryNodes as the id. If
              // nothing overlaps, found is empty and ids1 keeps everything collected above.
              if(notThere){
            	  Vector found = intersectIds(subcategories, ids1);
            	  if(found.size() > 0){
            		  ResultSet childRs = adapter.dbtree.queryNodes(st, "oz_category", found, "", "", " AND P2.p_id = " + id[0]);
            		  ids1.clear();
            		  while(childRs.next()){
            			  ids1.addElement(new Integer(childRs.getInt(1)));
            		  }
            		  childRs.close();
            	  }
              }
          }else{
              // A grant reaching the start category shows every descendant.
              ids1 = subcategories;
          }
      }
      OZCategoryInfoListImpl cil = new OZCategoryInfoListImpl();
      // An empty id set skips queryNodes and returns an empty list.
      if(ids1.size() > 0){
          rs = adapter.dbtree.queryNodes(st, "oz_category", ids1, " , oz_user.name ", " , oz_user ", " AND P2.u_id = oz_user.id ");
          Vector categories = new Vector();
          adapter.makeCategoryInfoList(st2, cil, rs, categories, bperm, ids, permissionTable);
      }
      return cil;
    }catch(Exception ex){
      errmsg = "fail to get child category list of category(cid:" + categoryPath + 
        ") " + "auth to user(uid:" + userPath + 
        ") with permission over '" + adapter.makePermString((byte)permission) + "'";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10607014,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        if(st2 != null){
          st2.close();
        }
        rs = null;
        st = null;
        st2 = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserItem
  public int getAccessTypeAuthUserItem(){
    // Fixed value reported through the interface; nothing else in this class reads it.
    return 61440;
  }

  // implements IOZRepositoryAuthUserItem
  public boolean modifyItemUserAuth(Object executer, String userPath,
                                    String itemPath, int permission) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int uids[] = dbHelper.getUserIds(st, userPath);
      int iid[] = dbHelper.getIdAndParentByPath(st, itemPath, "oz_item");
      // The item path is resolved before these checks, so an unknown item fails even for the admin
      // and guest ids, which are never changeable here.
      if(uids[0] == 1048576){
        throw new OZRepositoryException("permission of admin account is not changable");
      }
      if(RdbRepository.isGuestId(uids[0])){
    	  throw new OZRepositoryException("permission of guest account is not changable");
      }
      // Same gate as modifyItemGroupAuth: either isCheckAdmin passes, or the executer holds the
      // 0X04-based grant on this item.
      if (!this.adapter.getRepositoryUser().isCheckAdmin(executer, executer.toString()) &&
            !this.adapter.getAuth().checkUserPermission(executer.toString(), this.adapter.makePermMask((byte)0X04, 0), itemPath))
      {
         throw new OZRepositoryException(10702009, executer + " is not permission by item : "+itemPath);
      }
      // Zero deletes the user's row for this item; any other value is written through
      // updatePermission with table type 0.
      if(permission == 0){
        dbHelper.executeUpdateLogged(st, "DELETE FROM oz_perm_item WHERE executer_id = " + uids[0] + " and object_id = " + iid[0]);
      }else{
        updatePermission(st, uids[0], iid[0], (byte)permission, 0);
      }
      return true;
    }catch(Exception ex){
      errmsg = "fail to update user permission to item: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608001,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserItem
  public int getUserAuthToItem(Object executer, String userPath, String itemPath) throws
      OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int uids[] = dbHelper.getUserIds(st, userPath);
      int iid[] = dbHelper.getIdAndParentByPath(st, itemPath, "oz_item");
      // The item path is resolved before the admin and guest returns, so an unknown item fails
      // even for them. Admins get 7, guests 3.
      if(uids[0] == 1048576 || getOZRepository().getRepositoryUser().isCheckAdmin(executer, userPath))
      {
        return 7;
      }else if(RdbRepository.isGuestId(uids[0])){
        return 3;
      }
      Vector ids = collectExecuterIds(st, uids[0], adapterManager.with_G, adapterManager.with_GIPG);
      Vector oids = new Vector();
      oids.addElement(new Integer(iid[0]));
      // Masks that the user, their groups and optionally the ancestor groups hold on this single
      // item.
      int[] perms = dbHelper.getPermissionMasks(st, "oz_perm_item", ids, oids);
      return adapter.makePermByte(perms, 0);
    }catch(Exception ex){
      errmsg = "fail to get user permission to item: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10608005,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserItem
  public IOZUserInfoList getUserListAuthToItem(Object
      executer, String itemPath, int permission) throws OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      int iid[] = dbHelper.getIdAndParentByPath(st, itemPath, "oz_item");
      Vector oids = new Vector();
      oids.addElement(new Integer(iid[0]));
      // Executers with a matching grant on this item. Only ids present in oz_user end up in the
      // list.
      Object[] o = dbHelper.getPermissionsByObject(st, "oz_perm_item", adapter.makePermMask((byte)permission, 0), oids);
      Vector ids = (Vector)o[0];
      Hashtable permissionTable = (Hashtable)o[1];
      o = null;
      // The suffix is the item id, so the table is read under keys such as "40-77" for user 40 and
      // item 77.
      return loadUserInfoList(executer, ids, "" + iid[0], permissionTable);
    }catch(Exception ex){
      errmsg = "fail to rollback item: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10605034,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  /**
   * Builds a user info list from its own connection. A null id vector selects every user in
   * oz_user joined to its parent group, and an empty vector returns an empty list at once. Each
   * user's masks come from permissionTable under executerId-suffix.
   */
  private OZUserInfoListImpl loadUserInfoList(Object executer, Vector userids, String suffix, Hashtable permissionTable) throws OZRepositoryException{
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    String errmsg = null;
    OZUserInfoListImpl userInfoList = null;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      String sqltxt = null;
      userInfoList = new OZUserInfoListImpl();
      if(userids == null){
        sqltxt = "SELECT distinct oz_user.*, oz_group.full_path as gpath, oz_group.name as gname " +
                 " FROM oz_user, oz_group WHERE oz_user.p_id = oz_group.id";
      }else{
        if(userids.size() <= 0){
          return userInfoList;
        }
        sqltxt = "SELECT distinct oz_user.*, oz_group.full_path as gpath, oz_group.name as gname " +
                 "  FROM oz_user, oz_group " +
                 " WHERE oz_user.id IN (" + dbHelper.joinIds(userids) + ")" +
                 "   AND oz_user.p_id = oz_group.id";
      }
      rs = dbHelper.executeQuery (st, sqltxt);
      OZUserInfoImpl u = null;
      int[] perms = null;
      while (rs.next ()){
        u = new OZUserInfoImpl();
        // The login name fills both the user id and the user name.
        u.setUserID(rs.getString("name"));
        u.setUserName(rs.getString("name"));
        u.setDesc(rs.getString("description"));

        u.setGroupID(rs.getString("gpath"));
        u.setGroupName(rs.getString("gname"));

        // A null last_login_time or update_time makes getTime throw, which is reported as code
        // 10605029.
        u.setLastLoginTime(rs.getTimestamp("last_login_time").getTime ());
        u.setLoggedin(rs.getInt("is_logged_in") == 1);
        u.setLoginEnabled(rs.getInt("login_enabled") == 1);
        u.setLoginIP(rs.getString("login_ip"));
        u.setPassword(rs.getString("passwd"));
        u.setSessionID (rs.getString("user_session"));
        u.setUpdateUserTime(rs.getTimestamp("update_time").getTime());

        // The key is the id column as text plus the suffix; for example, id 40 with suffix 21
        // gives "40-21".
        perms = (int [])permissionTable.get("" + rs.getString("id") + "-" + suffix);
        if(perms != null){
          u.setPerm(adapter.makePermByte(perms, 0));
        }
        userInfoList.addUserInfo (u);
      }
      // A guest executer gets a guest entry appended after the database rows. This applies for
      // null and non-empty id vectors, because the empty case returned above.
      if(RdbRepository.isGuestUser(executer.toString())){
        userInfoList.addUserInfo(RdbRepository.createGuestUser());
      }
      return userInfoList;
    }catch(Exception ex){
      errmsg = "fail to read user info list: ";
      con.rollback();
      log.error(errmsg+ex.getMessage(), ex);
      throw new OZRepositoryException(10605029,
                                      errmsg + ex.getMessage());
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
  }

  // implements IOZRepositoryAuthUserItem
  public IOZItemInfoList getItemListAuthToUser(Object executer, String userPath,
                                               int permission) throws
      OZRepositoryException{
    return getItemListAuthToUserInCategory(executer, userPath, "/", permission);
  }

  // 사용자나 그루빠 아이디에서 윗그루빠의 아이디 목록을 따서
  // 이를 돌려준다.
  public Vector collectExecuterIds(Statement st, int eid, boolean with_G, boolean with_GIPG) throws OZRepositoryException{
    Vector ids = new Vector();
    if(eid >= Integer.MIN_VALUE){
      String sqltxt = null;
      // 사용자의 경우에만 자신이 속한 그루빠를 추가적으로 가져온다.
      if(with_G){
        // with_G starts from the p_id of the oz_user row whose id is eid. If no row matches, the
        // vector stays empty.
        sqltxt = "SELECT p_id FROM oz_user WHERE id = " + eid;
        ids = dbHelper.queryIntColumn(st, sqltxt);
      }
    }else{
      ids.addElement(new Integer(eid));
    }
    if(with_GIPG){
      // with_GIPG replaces the vector with what getAncestorIds returns for it.
      ids = adapter.dbtree.getAncestorIds(st, "oz_group", ids);
    }
    if(eid >= Integer.MIN_VALUE){
      // eid is appended last. For example, with_G on and with_GIPG off, user 40 in group 3 gives
      // [3, 40].
      ids.addElement(new Integer(eid));
    }
    return ids;
  }

  /**
   * Answers whether the named executer holds perm on the item at path. First it checks category
   * grants on the item's parent, then grants on the item itself, using its own connection.
   */
  public boolean checkUserPermission(String executer, int[] perm, String path) throws OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    String sqltxt = "";
    // For a guest only perm[0] decides: 2 or less grants access and anything higher denies it,
    // with no query.
    if(RdbRepository.isGuestUser(executer)){
      if(perm[0] <= 2){
        return true;
      }else{
        return false;
      }
    }
    Vector ids = new Vector();
    Vector oids = new Vector();
    // Stays Integer.MIN_VALUE if no user has this name, and is added to ids anyway.
    int eid = Integer.MIN_VALUE;
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      if(adapterManager.with_G){
        // Every row with this name adds its p_id, and the last row's id becomes eid.
        sqltxt = "SELECT id, p_id FROM oz_user WHERE name = '" + dbHelper.escapeQuotes(executer) + "'";
        rs = dbHelper.executeQuery(st, sqltxt);
        while(rs.next()){
          eid = rs.getInt(1);
          ids.add(new Integer(rs.getInt(2)));
        }
        rs.close();
      }
      if(adapterManager.with_GIPG){
        ids = adapter.dbtree.getAncestorIds(st, "oz_group", ids);
      }
      ids.addElement(new Integer(eid));
      int oid = Integer.MIN_VALUE;
      // 자신
      if(adapterManager.with_C){
        // with_C looks the item up by full path. Its id becomes oid and its parent category id
        // goes into oids.
        sqltxt = "SELECT id, p_id FROM oz_item WHERE full_path = '" + dbHelper.escapeQuotes(path) + "'";
        rs = dbHelper.executeQuery(st, sqltxt);
        while(rs.next()){
          oid = rs.getInt(1);
          oids.add(new Integer(rs.getInt(2)));
        }
        rs.close();
      }
      if(adapterManager.with_CIPC){
        oids = adapter.dbtree.getAncestorIds(st, "oz_category", oids);
      }
      // Category grants on the parent, or also its ancestors with with_CIPC, are checked first. A
      // hit returns true without looking at item grants.
      int count = dbHelper.countPermissions(st, "oz_perm_category", perm, oids, ids);
      if(count > 0){
        return true;
      }else{
        // Otherwise only the item itself is checked. oid is still Integer.MIN_VALUE when with_C is
        // off or the path matched no item.
        oids.clear();
        oids.addElement(new Integer(oid));
      }
      count = dbHelper.countPermissions(st, "oz_perm_item", perm, oids, ids);
      if(count > 0){
        return true;
      }
    }catch(Exception ex){
      errmsg = ex.getMessage();
      con.rollback();
      log.error(errmsg, ex);
      throw new OZRepositoryException(errmsg);
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
    // Reached when neither count is positive.
    return false;
  }

  /**
   * Answers whether user uid holds perm on category parentID, or also on its ancestors when
   * with_CIPC is set. It builds the same executer set as getCategoryPermission but opens its own
   * connection.
   */
  public boolean checkCategoryPermission(int uid, int[] perm, int parentID) throws OZRepositoryException{
    String errmsg = null;
    OZConnection con = null;
    Statement st = null;
    ResultSet rs = null;
    String sqltxt = "";
    // Guest ids are decided by perm[0] alone, 2 or less meaning true, before any connection is
    // taken.
    if(RdbRepository.isGuestId(uid)){
      if(perm[0] <= 2){
        return true;
      }else{
        return false;
      }
    }
    Vector ids = new Vector();
    Vector oids = new Vector();
    try{
      con = dbHelper.getConnection();
      st = con.createStatement();
      if(adapterManager.with_G){
        sqltxt = "SELECT p_id FROM oz_user WHERE id = " + uid;
        ids = dbHelper.queryIntColumn(st, sqltxt);
      }
      if(adapterManager.with_GIPG){
          ids = adapter.dbtree.getAncestorIds(st, "oz_group", ids);
      }
      ids.addElement(new Integer(uid));
      oids.addElement(new Integer(parentID));
      if(adapterManager.with_CIPC){
        oids = adapter.dbtree.getAncestorIds(st, "oz_category", oids);
      }
      // Any positive count of matching oz_perm_category rows means the user holds the permission;
      // otherwise the method falls through to false.
      int count = dbHelper.countPermissions(st, "oz_perm_category", perm, oids, ids);
      if(count > 0){
        return true;
      }
    }catch(Exception ex){
      errmsg = ex.getMessage();
      con.rollback();
      log.error(errmsg, ex);
      throw new OZRepositoryException(errmsg);
    }finally{
      try{
        if(rs != null){
          rs.close();
        }
        if(st != null){
          st.close();
        }
        rs = null;
        st = null;
      }catch(Exception ex){;}
      dbHelper.releaseConnection(con);
    }
    return false;
  }

  /**
   * Runs on the caller's statement, so the lookup shares the caller's connection. Callers must not
   * still need a result set open on that statement.
   */
  public int[] getCategoryPermission(Statement st, int uid, int[] perm, int parentID) throws
      OZRepositoryException{
    ResultSet rs = null;
    String sqltxt = "";
    Vector ids = new Vector();
    Vector oids = new Vector();
    if(adapterManager.with_G){
      sqltxt = "SELECT p_id FROM oz_user WHERE id = " + uid;
      ids = dbHelper.queryIntColumn(st, sqltxt);
    }
    if(adapterManager.with_GIPG){
      ids = adapter.dbtree.getAncestorIds(st, "oz_group", ids);
    }
    ids.addElement(new Integer(uid));
    // with_CIPC wins and uses the category plus what getAncestorIds returns. With only with_C, the
    // category alone is used; with neither flag, oids is empty.
    if(adapterManager.with_CIPC){
      oids.addElement(new Integer(parentID));
      oids = adapter.dbtree.getAncestorIds(st, "oz_category", oids);
    }else if(adapterManager.with_C){
      oids.addElement(new Integer(parentID));
    }
    // getMaxPermission returns the five mask words gathered from matching rows for these executers
    // and categories. Callers fold them with makePermByte.
    return dbHelper.getMaxPermission(st, "oz_perm_category", perm, oids, ids);
  }

  /**
   * Indexed by tableType: 0 item, 1 category, 2 user, 3 group. This class only passes 0 or 1.
   */
  protected String[] permTableNames = {"oz_perm_item", "oz_perm_category", "oz_perm_user", "oz_perm_group"};

  /**
   * Stores the masks made from permission for the pair (uid, objectID) in the table picked by
   * tableType. The UPDATE runs first so an existing pair keeps one row.
   */
  protected int updatePermission(Statement st, int uid, int objectID, byte permission, int tableType) throws OZRepositoryException{
    int[] perms = adapter.makePermMask(permission, tableType);
    String sqltxt =
      "UPDATE " + permTableNames[tableType] +
      "   SET mask1 = " + perms[0] + ", " +
      "       mask2 = " + perms[1] + ", " +
      "       mask3 = " + perms[2] + ", " +
      "       mask4 = " + perms[3] + ", " +
      "       mask5 = " + perms[4] + " WHERE object_id = " + objectID +
      "   AND executer_id = " + uid;

    int count = dbHelper.executeUpdateLogged(st, sqltxt);

    // No updated row means the pair had no entry, so a row is inserted. The INSERT gives no column
    // names, so it depends on the table's column order: executer id, object id, then mask1 to
    // mask5.
    if(count == 0){
      sqltxt =
        "INSERT INTO " + permTableNames[tableType] +
        " VALUES(" + uid + ", " + objectID + ", " + perms[0] + ", " + perms[1] +
        ", " + perms[2] + ", " + perms[3] + ", " + perms[4] + ")";

      count = dbHelper.executeUpdateLogged(st, sqltxt);
    }

    // Returns the row count of whichever statement ran last, e.g. 1 after a successful update or
    // insert.
    return count;
  }
}
