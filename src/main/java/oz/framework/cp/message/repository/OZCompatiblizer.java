/*
 * Translates between the string ids used by the repository adapter layer and the int ids carried
 * in messages, and converts adapter info objects into the message-side data and list classes. Four
 * static maps, one each for users, groups, items and categories, hold the pairs for the life of
 * the class and are shared by every caller. Registering a string returns its existing number or
 * assigns a new one, while the get methods only look up and throw when a number was never
 * registered. Each convert method registers the string ids it meets, so a number resolves back
 * only after some earlier conversion or registration produced it.
 */
package oz.framework.cp.message.repository;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oz.framework.repository.CategoryData;
import oz.framework.repository.UserList;
import oz.framework.repository.GroupList;
import oz.framework.repository.ItemList;
import oz.framework.repository.CategoryList;
import oz.framework.repository.HistoryList;
import oz.framework.repository.ItemData;
import oz.framework.repository.HistoryData;
import oz.framework.repository.OZRepositoryUserData;
import oz.framework.repository.OZRepositoryGroupData;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.util.IntBiMap;

public class OZCompatiblizer {
	
	/**
	 * Each map pairs an int with a string id; the four are independent, so one number can stand
	 * for different strings in different maps.
	 */
	private static IntBiMap userIds = new IntBiMap();
	private static IntBiMap groupIds = new IntBiMap();
	private static IntBiMap itemIds = new IntBiMap();
	private static IntBiMap categoryIds = new IntBiMap();
	
	static {
		// Seeded pairs win over hashing: registering "admin" as a user, "/" as a group or
		// category, or the empty string as a user or category returns the seeded number, because
		// getKey finds the pair first.
		userIds.put(1048576,"admin");
		groupIds.put(0,"/");
		categoryIds.put(0,"/");
		categoryIds.put(-1,"");
		userIds.put(-1,"");
	}
	
	public static String getUserID(int id) throws OZRepositoryException {
		if (userIds.containsKey(id) == false) 
			throw new OZRepositoryException("Cannot find user id of " + id);
		else
			return userIds.get(id);
	}

	public static int registerUserID(String id) {
		return registerId(userIds, id);
	}	
	
	/**
	 * Binds curr to the number prev already holds, so numbers handed out before a rename keep
	 * resolving.
	 */
	public static void updateUserID(String prev, String curr) {
		updateId(userIds, prev, curr);
	}
	
	public static String getGroupID(int id) throws OZRepositoryException {
		if (groupIds.containsKey(id) == false) 
			throw new OZRepositoryException("Cannot find group id of " + id);
		else
			return groupIds.get(id);
	}
	
	public static int registerGroupID(String id) {
		return registerId(groupIds, id);
	}
	
	public static void updateGroupID(String prev, String curr) {
		updateId(groupIds, prev, curr);
	}

	public static String getItemID(int id) throws OZRepositoryException {
		if (itemIds.containsKey(id) == false) 
			throw new OZRepositoryException("Cannot find item id of " + id);
		else
			return itemIds.get(id);
	}
	
	public static int registerItemID(String id) {
		return registerId(itemIds, id);
	}
	
	public static void updateItemID(String prev, String curr) {
		updateId(itemIds, prev, curr);
	}

	public static String getCategoryID(int id) throws OZRepositoryException {
		if (categoryIds.containsKey(id) == false) 
			throw new OZRepositoryException("Cannot find item id of " + id);
		else
			return categoryIds.get(id);
	}
	
	public static int registerCategoryID(String id) {
		return registerId(categoryIds, id);
	}
	
	public static void updateCategoryID(String prev, String curr) {
		updateId(categoryIds, prev, curr);
	}
	
	// Integer.MIN_VALUE means the string id has no numeric id yet
	private static int registerId(IntBiMap ids, String id) {
		int u = ids.getKey(id);
		if (u != Integer.MIN_VALUE) return u;
		// New numbers start at the string's hashCode, so a string keeps the same number across
		// runs unless it collides; findFreeId starts probing with a step of 1.
		u = findFreeId(ids, id.hashCode(), 1);
		ids.put(u, id);
		return u;
	}
	
	private static void updateId(IntBiMap ids, String prev, String curr) {
		int u = ids.getKey(prev);
		ids.put(u, curr);
	}
	
	// probes forward with a doubling step until an unused numeric id is found
	private static int findFreeId(IntBiMap ids, int u, int step) {
		// Example: with h and h+1 taken, the probes are h, h+1, h+3, h+7, and the first free one
		// is returned.
		if(ids.containsKey(u) == true) return findFreeId(ids, u + step, step * 2);
		return u;
	}
	
	public static CategoryData convert(IOZCategoryInfo cinfo) {

		CategoryData d = new CategoryData();
		
        d.categoryId = OZCompatiblizer.registerCategoryID(cinfo.getCategoryID());
        d.categoryName = cinfo.getCategoryName(); 
		// The parent is registered as well, so its number resolves later even if the parent is
		// never converted itself.
		d.parentCategoryId = OZCompatiblizer.registerCategoryID(cinfo.getParentCategoryID());
        
        // Direct and indirect permission both take the same getPerm value, and the byte cast keeps
        // only its low eight bits.
        d.directPermission = (byte)cinfo.getPerm();
        
        d.inDirectPermission = (byte)cinfo.getPerm(); 
		d.description = cinfo.getDesc(); 

        d.fullPath = cinfo.getCategoryID();

        return d;
    
    }

    public static OZRepositoryGroupData convert(IOZGroupInfo ginfo) {

    	OZRepositoryGroupData d = new OZRepositoryGroupData();
        
        d.groupID = OZCompatiblizer.registerGroupID(ginfo.getGroupID());
        d.groupName = ginfo.getGroupName(); 
		d.parentGroupID = OZCompatiblizer.registerGroupID(ginfo.getParentGroupID());
		d.description = ginfo.getDesc(); 
		// Only the map's keys are used, each taken as a user string id and registered; the values
		// are ignored.
		Map hash = ginfo.getGroupAdminList();
		Set key = hash.keySet();
		Iterator i = key.iterator();
		
		while(i.hasNext()) {
			String uid = (String)i.next();
			int id = OZCompatiblizer.registerUserID(uid);
			d.addAdmin(id, uid);
		}
		
        d.fullPath = ginfo.getGroupID();
        d.directPermission = (byte)ginfo.getPerm();

        return d;
    
    }

    public static OZRepositoryUserData convert(IOZUserInfo uinfo) {

    	OZRepositoryUserData d = new OZRepositoryUserData();

        d.userID = OZCompatiblizer.registerUserID(uinfo.getUserID());
		d.userName = uinfo.getUserName(); 
		d.description = uinfo.getDesc(); 
		// The session id string must parse as a decimal int, or Integer.parseInt throws
		// NumberFormatException, which is not caught here.
		d.sessionID = Integer.parseInt(uinfo.getSessionID());
		d.isLoggedIn = uinfo.isLoggedIn();
		d.isLoginEnabled = uinfo.isLoginEnabled();
		// Only the one group from getGroupID is attached, paired with its registered number.
		d.addGroup(OZCompatiblizer.registerGroupID(uinfo.getGroupID()), uinfo.getGroupID());
		d.directPermission = (byte)uinfo.getPerm();
        
        return d;
    
    }

	public static ItemData convert(IOZItemInfo iinfo) {

		ItemData d = new ItemData();
		
		d.itemId = OZCompatiblizer.registerItemID(iinfo.getItemID());
		d.checkOutFolder = iinfo.getCheckOutLocalPath();
		// The check-out user string is registered as a user id and also kept verbatim as the name.
		d.checkOutUserId = OZCompatiblizer.registerUserID(iinfo.getCheckOutUser());
		d.checkOutUserName = iinfo.getCheckOutUser();
		d.description = iinfo.getDesc();
		d.itemName = iinfo.getItemName();
		d.updateTimeMillis = iinfo.getUpdateTime();
		// updatedBy holds Date.toString of the update time in the default time zone, not a user.
		d.updatedBy = new Date(iinfo.getUpdateTime()).toString();
		int registerCategoryID = OZCompatiblizer.registerCategoryID(iinfo.getCategoryID());
		d.directPermission = (byte)iinfo.getPerm();
		d.inDirectPermission = (byte)iinfo.getPerm();
		d.itemType = ItemData.getItemTypeByExtension(iinfo.getItemID());
        d.addCategory(registerCategoryID, iinfo.getCategoryID());
		
        return d;
    
    }
    
    public static HistoryData convert(IOZHistoryInfo hinfo) {
    	
    	// No ids are registered here: the item stays a string id in itemPath and the check-in time
    	// becomes a date string.
    	HistoryData d = new HistoryData();
    	d.checkInUser = hinfo.getHistoryCheckInUser();
    	d.date = new Date(hinfo.getHistoryCheckInTime()).toString();
    	d.itemPath = hinfo.getItemID();
    	d.itemVersion = hinfo.getHistoryItemVersion();
    	
    	return d;
    	
    }

    
	public static CategoryList convert(IOZCategoryInfoList infoList) {

		CategoryList result = new CategoryList();
		// Elements are converted in index order from 0 to getSize minus 1, so the result keeps the
		// source order and each element's ids get registered along the way.
		for(int i = 0; i < infoList.getSize(); i++) {
			result.addCategory(OZCompatiblizer.convert(infoList.getCategoryInfo(i)));
		}
		return result;
	}
    
	public static GroupList convert(IOZGroupInfoList infoList) {

		GroupList result = new GroupList();
		for(int i = 0; i < infoList.getSize(); i++) {
			result.addGroup(OZCompatiblizer.convert(infoList.getGroupInfo(i)));
		}
		return result;
	}
    
	public static UserList convert(IOZUserInfoList infoList) {

		UserList result = new UserList();
		for(int i = 0; i < infoList.getSize(); i++) {
			result.addUser(OZCompatiblizer.convert(infoList.getUserInfo(i)));
		}
		return result;
	}
    
	public static ItemList convert(IOZItemInfoList infoList) {

		ItemList result = new ItemList();
		for(int i = 0; i < infoList.getSize(); i++) {
			result.addItem(OZCompatiblizer.convert(infoList.getItemInfo(i)));
		}
		return result;
	}
    
	public static HistoryList convert(IOZHistoryInfoList infoList) {
		
		HistoryList result = new HistoryList();
		for(int i = 0; i < infoList.getSize(); i++) {
			result.addHistory(OZCompatiblizer.convert(infoList.getHistoryInfo(i)));
		}
		return result;
	}


}
