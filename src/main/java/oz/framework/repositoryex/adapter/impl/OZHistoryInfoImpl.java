/*
 * Holds one check-in history record for an item: its ID, name, version, check-in time, user and
 * comment, plus two File paths. It converts from another IOZHistoryInfo or from repository
 * HistoryData, and to and from a stream as a single OZAttributeList of text values. The two File
 * paths are set only through their setters; neither the copy constructor nor read or write carries
 * them, so they are lost on a copy or a round trip.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.HistoryData;
import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.util.OZAttributeList;
import oz.util.PathUtils;

public class OZHistoryInfoImpl implements IOZHistoryInfo, IOZCPable {

	public OZHistoryInfoImpl() {
	}

	/**
	 * Copies the six record fields; the item and comment paths stay null.
	 */
	public OZHistoryInfoImpl(IOZHistoryInfo historyInfo) {
		setItemID(historyInfo.getItemID());
		setItemName(historyInfo.getItemName());
		setHistoryItemVersion(historyInfo.getHistoryItemVersion());
		setHistoryCheckInTime(historyInfo.getHistoryCheckInTime());
		setHistoryCheckInUser(historyInfo.getHistoryCheckInUser());
		setHistoryCheckInComment(historyInfo.getHistoryCheckInComment());
	}

	/**
	 * The item ID is the full history path, and the name is the second element that
	 * PathUtils.split returns for that path.
	 */
	public OZHistoryInfoImpl(HistoryData historyData) {
		DateFormat df = new SimpleDateFormat();
		setItemID(historyData.getHistoryItemPath());
		setItemName(PathUtils.split(historyData.getHistoryItemPath())[1]);
		setHistoryItemVersion(historyData.getHistoryItemVersion());
		try {
			// The date string is parsed with SimpleDateFormat's default locale pattern; any
			// failure, including a string in another format, sets the time to 0 instead of
			// propagating.
			setHistoryCheckInTime(df.parse(historyData.getHistoryDate())
					.getTime());
		} catch (Exception e) {
			setHistoryCheckInTime(0);
		}
		setHistoryCheckInUser(historyData.getHistoryCheckInUser());
		// HistoryData supplies no comment here, so the comment is empty.
		setHistoryCheckInComment("");
	}

	public void setItemID(String id) {
		iID = id;
	}

	public String getItemID() {
		return iID;
	}

	public void setItemName(String id) {
		iName = id;
	}

	public String getItemName() {
		return iName;
	}

	public void setHistoryItemVersion(int id) {
		version = id;
	}

	public int getHistoryItemVersion() {
		return version;
	}

	public void setHistoryCheckInTime(long id) {
		checkInTime = id;
	}

	public long getHistoryCheckInTime() {
		return checkInTime;
	}

	public void setHistoryCheckInUser(String id) {
		checkInUser = id;
	}

	public String getHistoryCheckInUser() {
		return checkInUser;
	}

	public void setHistoryCheckInComment(String id) {
		comment = id;
	}

	public String getHistoryCheckInComment() {
		return comment;
	}
	
	public void setItemPath( File itemPathi ) {
		itemPath = itemPathi;
	}

	public File getItemPath(){
		return itemPath;
	}
	
	public void setCommentPath( File commentPath) {
		this.commentPath = commentPath;
	}

	public File getCommentPath(){
		return commentPath;
	}


	private String iID;
	private String iName;
	private int version;
	private long checkInTime;
	private String checkInUser;
	private String comment;
	private File itemPath;
	private File commentPath;
	
	/**
	 * Key names must match write exactly; version and time are parsed from text, so a non-numeric
	 * value throws NumberFormatException, not IOException.
	 */
	public void read( OZDataInputStream ois ) throws IOException {
		OZAttributeList obj = new OZAttributeList();
		obj.read(ois);
		setItemID(obj.get("iID"));
		setItemName(obj.get("iName"));
		setHistoryItemVersion(Integer.parseInt(obj.get("version")));
		setHistoryCheckInTime(Long.parseLong(obj.get("time")));
		setHistoryCheckInUser(obj.get("checkInUser"));
		setHistoryCheckInComment(obj.get("comment"));
	}
	
	public void write( OZDataOutputStream oos ) throws IOException {
		OZAttributeList obj = new OZAttributeList();
		obj.put("iID",getItemID());
		obj.put("iName",getItemName());
		obj.put("version",getHistoryItemVersion()+"");
		obj.put("time",getHistoryCheckInTime()+"");
		obj.put("checkInUser",getHistoryCheckInUser());
		obj.put("comment",getHistoryCheckInComment());
		obj.write(oos);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ItemID = " + getItemID()+"\n");
		buf.append("ItemName = " + getItemName()+"\n");
		buf.append("ItemVersion = " + getHistoryItemVersion()+"\n");
		// Printed with Date's default toString in the local time zone; a time of 0 from a failed
		// parse shows as the epoch.
		buf.append("CheckInTime = " + new Date(getHistoryCheckInTime())+"\n");
		buf.append("CheckInUser = " + getHistoryCheckInUser()+"\n");
		buf.append("Comment = " + getHistoryCheckInComment()+"\n");
		return buf.toString();
	}

}
