/*
 * Holds one category's metadata as plain fields and moves it between three forms: another
 * IOZCategoryInfo, a repository CategoryData, and a stream. The stream form is a single
 * OZAttributeList of string values under short keys, so write and read must use the same keys, and
 * numeric fields travel as decimal text. The list class serializes any IOZCategoryInfo by first
 * copying it into this class.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Date;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.CategoryData;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.util.OZAttributeList;
import oz.util.PathUtils;

public class OZCategoryInfoImpl implements IOZCategoryInfo, IOZCPable {

	public OZCategoryInfoImpl() {
	}
	
	/**
	 * Copies field by field; the String fields are shared with the source, which does no harm
	 * because strings are immutable.
	 */
	public OZCategoryInfoImpl( IOZCategoryInfo categoryInfo ) {
		setCategoryID(categoryInfo.getCategoryID());
		setCategoryName(categoryInfo.getCategoryName());
		setParentCategoryID(categoryInfo.getParentCategoryID());
		setParentCategoryName(categoryInfo.getParentCategoryName());
		setComment(categoryInfo.getComment());
		setDesc(categoryInfo.getDesc());
		setUpdateTime(categoryInfo.getUpdateTime());
		setCreateUserID(categoryInfo.getCreateUserID());
		setCreateUserName(categoryInfo.getCreateUserName());
		setPerm(categoryInfo.getPerm());
	}
	
	/**
	 * The category ID is the full path, and both the parent ID and the parent name are derived
	 * from that path through PathUtils rather than read from the data. Comment, creator and update
	 * time have no source here, so they get empty strings and 0.
	 */
	public OZCategoryInfoImpl( CategoryData categoryData ) {
		setCategoryID(categoryData.getFullPath());
		setCategoryName(categoryData.getCategoryName());
		String pcid = PathUtils.getParent(categoryData.getFullPath());
		setParentCategoryID(pcid);
		setParentCategoryName(PathUtils.getFileName(pcid));
		setComment("");
		setDesc(categoryData.getDescription());
		setUpdateTime(0);
		setCreateUserID("");
		setCreateUserName("");
		// Effective permission is the bitwise OR of the direct and indirect bits; for example,
		// direct 1 and indirect 4 give 5.
		setPerm(categoryData.getDirectPermission() | categoryData.getInDirectPermission());
	}

	public void setCategoryID(String id) {
		cID = id;
	}

	public String getCategoryID() {
		return cID;
	}

	public void setCategoryName(String id) {
		cName = id;
	}

	public String getCategoryName() {
		return cName;
	}

	public void setParentCategoryID(String id) {
		pcID = id;
	}

	public String getParentCategoryID() {
		return pcID;
	}

	public void setParentCategoryName(String id) {
		pcName = id;
	}

	public String getParentCategoryName() {
		return pcName;
	}

	public void setComment(String id) {
		comment = id;
	}

	public String getComment() {
		return comment;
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

	
	public void setCreateUserID(String id) {
		createUserID = id;
	}

	public String getCreateUserID(){
		return createUserID;
	}	

	
	public void setCreateUserName(String id) {
		createUserName = id;
	}

	public String getCreateUserName(){
		return createUserName;
	}	

	public void setPerm(int level){
		perm = level;
	}
	
	public int getPerm(){
		return perm;
	}
	
	private String cID;
	private String cName;
	private String pcID;
	private String pcName;
	private String comment;
	private String desc;
	private long updateTime;
	private String createUserID;
	private String createUserName;
	/**
	 * Stays 0 until a constructor or read sets it; with the no-argument constructor, the String
	 * fields stay null until they are set.
	 */
	private int perm = 0;
	
	/**
	 * Reverses write: it reads one attribute list and copies each key back into its field. The
	 * time and perm values are parsed from decimal text, so a non-numeric value makes parseLong or
	 * parseInt throw an unchecked NumberFormatException rather than an IOException.
	 */
	public void read ( OZDataInputStream ois ) throws IOException {
		OZAttributeList obj = new OZAttributeList();
		obj.read(ois);
		setCategoryID(obj.get("cID"));
		setCategoryName(obj.get("cName"));
		setParentCategoryID(obj.get("pcID"));
		setParentCategoryName(obj.get("pcName"));
		setComment(obj.get("comment"));
		setDesc(obj.get("desc"));
		setUpdateTime(Long.parseLong(obj.get("time")));
		setCreateUserID(obj.get("uID"));
		setCreateUserName(obj.get("uName"));
		setPerm(Integer.parseInt(obj.get("perm")));
	}
	
	public void write( OZDataOutputStream oos ) throws IOException {
		OZAttributeList obj = new OZAttributeList();
		obj.put("cID",getCategoryID());
		obj.put("cName",getCategoryName());
		obj.put("pcID",getParentCategoryID());
		obj.put("pcName",getParentCategoryName());
		obj.put("comment",getComment());
		obj.put("desc",getDesc());
		// Numbers are stored as text by concatenating them with an empty string; an updateTime of
		// 1500 becomes "1500", which read parses back.
		obj.put("time",getUpdateTime()+"");
		obj.put("uID",getCreateUserID());
		obj.put("uName",getCreateUserName());
		obj.put("perm",getPerm()+"");
		obj.write(oos);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("CategoryID = " + getCategoryID()+"\n");
		buf.append("CategoryName = " + getCategoryName()+"\n");
		buf.append("ParentCategoryID = " + getParentCategoryID()+"\n");
		buf.append("ParentCategoryName = " + getParentCategoryName()+"\n");
		buf.append("Comment = " + getComment()+"\n");
		buf.append("Desc = " + getDesc()+"\n");
		// The millisecond timestamp is shown in the local time zone; the 0 set by the CategoryData
		// constructor prints as the epoch instant.
		buf.append("UpdateTime = " + new Date(getUpdateTime()).toLocaleString()+"\n");
		buf.append("CreateUserID = " + getCreateUserID()+"\n");
		buf.append("CreateUserName = " + getCreateUserName()+"\n");
		buf.append("Perm = " + getPerm()+"\n");
		return buf.toString();
	}
}
