/*
 * Holds one group's metadata plus a map of group administrators from ID to name, and converts
 * among another IOZGroupInfo, repository group data and a stream. The stream form is one
 * OZAttributeList, in which the admin map is flattened into a count key, gASize, and numbered key
 * pairs from gAID1/gAName1 onward; read walks these back from 1 up to the count. The map must be
 * non-null before write, toString or isGroupAdmin, because each of them uses it without a check.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.OZRepositoryGroupData;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.util.OZAttributeList;
import oz.util.PathUtils;

public class OZGroupInfoImpl implements IOZGroupInfo, IOZCPable {
	public OZGroupInfoImpl() {
		map = new HashMap();
	}
	
	/**
	 * The map returned by the source's getGroupAdminList is stored as is, not copied, so if that
	 * map is the source's own, additions made through either object appear in both.
	 */
	public OZGroupInfoImpl( IOZGroupInfo groupInfo ) {
		setGroupID(groupInfo.getGroupID());
		setGroupName(groupInfo.getGroupName());
		setParentGroupID(groupInfo.getParentGroupID());
		setParentGroupName(groupInfo.getParentGroupName());
		setDesc(groupInfo.getDesc());
		setUpdateTime(groupInfo.getUpdateTime());
		setGroupAdmin(groupInfo.getGroupAdminList());
		setPerm(groupInfo.getPerm());
	}
	
	public OZGroupInfoImpl( OZRepositoryGroupData groupData ){
		setGroupID(groupData.getFullPath());
		setGroupName(groupData.getGroupName());
		String pgid = PathUtils.getParent(groupData.getFullPath());
		setParentGroupID(pgid);
		setParentGroupName(PathUtils.getFileName(pgid));
		setDesc(groupData.getDescription());
		setUpdateTime(0);
		// Admins are keyed and valued by user name alone, since each entry supplies only userName
		// here. The 1-based counter reads elements at i-1, so a list of 3 visits indexes 0 to 2,
		// and a repeated user name collapses into one map entry.
		Vector admins = groupData.getGroupAdminList();
		HashMap admap = new HashMap();
		for(int i=1; i<=admins.size(); i++){
			OZRepositoryGroupData.AdminEntry ua = (OZRepositoryGroupData.AdminEntry) admins.elementAt(i-1);
			admap.put(ua.userName, ua.userName);
		}
		setGroupAdmin(admap);
		// Effective permission combines the direct and indirect bits with OR.
		setPerm(groupData.getDirectPermission() | groupData.getInDirectPermission());
	}

	/**
	 * Creates the map if it is null, for example after setGroupAdmin(null); a repeated ID
	 * overwrites the earlier name.
	 */
	public void addGroupAdmin( String id, String name ) {
		if( map == null )
			map = new HashMap();
		map.put(id,name);
	}

	public void setGroupAdmin( HashMap map ) {
		this.map = map;
	}

	public boolean isGroupAdmin( String id) {
		return map.containsKey(id);
	}

	public HashMap getGroupAdminList() {
		return map;
	}

	public void setGroupID(String id) {
		gID = id;
	}

	public String getGroupID(){
		return gID;
	}	

	public void setGroupName(String id) {
		gName = id;
	}

	public String getGroupName(){
		return gName;
	}	

	public void setParentGroupID(String id) {
		pgID = id;
	}

	public String getParentGroupID(){
		return pgID;
	}	

	public void setParentGroupName(String id) {
		pgName = id;
	}

	public String getParentGroupName(){
		return pgName;
	}	

	public void setDesc(String id) {
		desc = id;
	}

	public String getDesc(){
		return desc;
	}	

	public void setUpdateTime(long id) {
		updateTime = id;
	}

	public long getUpdateTime(){
		return updateTime;
	}	
	
	private int perm = 0;
	public void setPerm(int i){
		perm = i;
	}
	
	public int getPerm(){
		return perm;
	}
	
	private HashMap map;
	private String gID;
	private String gName;
	private String pgID;
	private String pgName;
	private String desc;
	private long updateTime;
	
	public void read( OZDataInputStream ois ) throws IOException {
		OZAttributeList obj = new OZAttributeList();
		obj.read(ois);
		setGroupID(obj.get("gID"));
		setGroupName(obj.get("gName"));
		setParentGroupID(obj.get("pgID"));
		setParentGroupName(obj.get("pgName"));
		setDesc(obj.get("desc"));
		setUpdateTime(Long.parseLong(obj.get("time")));
		// The admin count must be read before the loop; with gASize "2", the keys gAID1, gAName1,
		// gAID2 and gAName2 are read.
		String s = obj.get("gASize");
		int size = Integer.parseInt(s);
		HashMap aMap = new HashMap();
		for( int i=1; i<=size; i++){
			String gaid = obj.get("gAID"+i);
			String gaName = obj.get("gAName"+i);
			aMap.put(gaid,gaName);
		}
		setGroupAdmin(aMap);
		setPerm(Integer.parseInt(obj.get("perm")));
	}
	
	public void write( OZDataOutputStream oos ) throws IOException {
		OZAttributeList obj = new OZAttributeList();
		obj.put("gID",getGroupID());
		obj.put("gName",getGroupName());
		obj.put("pgID",getParentGroupID());
		obj.put("pgName",getParentGroupName());
		obj.put("desc",getDesc());
		obj.put("time",getUpdateTime()+"");
		// Numbering follows the HashMap's iteration order, which is unspecified, so admins may be
		// written in a different order each time; read relies only on the numbers 1 to gASize
		// matching the count.
		obj.put("gASize",map.size()+"");
		int i=1;
		for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
			String gaid = (String) iterator.next();
			String gaName = (String) map.get(gaid);
			obj.put("gAID"+i,gaid);
			obj.put("gAName"+i,gaName);
			i++;
		}
		obj.put("perm",getPerm()+"");
		obj.write(oos);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("GroupID = " + getGroupID()+"\n");
		buf.append("GroupName = " + getGroupName()+"\n");
		buf.append("ParentGroupID = " + getParentGroupID()+"\n");
		buf.append("ParentGroupName = " + getParentGroupName()+"\n");
		buf.append("Desc = " + getDesc()+"\n");
		buf.append("Time = " + new Date(getUpdateTime()).toLocaleString()+"\n");
		int i=1;
		for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
			String gaid = (String) iterator.next();
			String gaName = (String) map.get(gaid);
			buf.append("GroupAdminID" + i + " = " + gaid+"\n");
			buf.append("GroupAdminName" + i + " = " + gaName+"\n");
			i++;
		}
		buf.append("Perm = " + getPerm());
		return buf.toString();
	}
}
