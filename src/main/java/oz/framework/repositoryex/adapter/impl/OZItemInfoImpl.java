/*
 * Holds the metadata of one repository item (ids, names, category, timestamps, check-out state,
 * permission bits and size) and moves it between three forms. Those forms are another IOZItemInfo,
 * an OZRepositoryItem, and a keyed attribute list on an OZ data stream. write puts each interface
 * field into an OZAttributeList under a fixed key, and read takes them back under the same keys,
 * so the two methods must change together. getItemType, in its instance and static forms, maps the
 * file-name extension to one of the integer type codes declared below.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.OZRepositoryItem;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.util.PathUtils;

public class OZItemInfoImpl implements IOZItemInfo, IOZCPable
{
	/**
	 * Several codes share a value, so the returned int cannot tell them apart: OZA and PRJ are
	 * both 20000, SDM, OZC and USDM are all 20002, and OZD and OZS are both 20004.
	 */
	public static final int ODI_FILE = 10000;
	public static final int OZA_FILE = 20000;
	public static final int PRJ_FILE = 20000;
	public static final int OZR_FILE = 20001;
	public static final int SDM_FILE = 20002;
	public static final int OZC_FILE = 20002;
	public static final int OZF_FILE = 20003;
	public static final int USDM_FILE = 20002;
	public static final int OZD_FILE = 20004;
	public static final int OZS_FILE = 20004;
	public static final int IMG_FILE = 30001;
	public static final int BMP_FILE = 30002;
	public static final int DEFAULT_FILE = 40000;

	private String iID;
	private String iName;
	private String cID;
	private String cName;
	private long updateTime;
	private String desc;
	private String comment;
	private String createUserID;
	private String createUserName;
	private String checkOutUser;
	private String checkOutLocalPath;
	private boolean isCheckOut;
	private boolean isDeletable;

	/**
	 * Leaves every field at its Java default (null strings, 0, false); read relies on this to
	 * build an instance before filling it from a stream.
	 */
	public OZItemInfoImpl()
	{
	}

	/**
	 * Copies each field exposed by IOZItemInfo, including the permission bits; the size is not
	 * part of that interface and stays 0 in the copy.
	 */
	public OZItemInfoImpl(IOZItemInfo itemInfo)
	{
		setItemID(itemInfo.getItemID());
		setItemName(itemInfo.getItemName());
		setCategoryID(itemInfo.getCategoryID());
		setCategoryName(itemInfo.getCategoryName());
		setUpdateTime(itemInfo.getUpdateTime());
		setDesc(itemInfo.getDesc());
		setComment(itemInfo.getComment());
		setCreateUserID(itemInfo.getCreateUserID());
		setCreateUserName(itemInfo.getCreateUserName());
		setCheckOutUser(itemInfo.getCheckOutUser());
		setCheckOutLocalPath(itemInfo.getCheckOutLocalPath());
		setCheckOut(itemInfo.isCheckOut());
		setDeletable(itemInfo.isDeletable());
		setPerm(itemInfo.getPerm());
	}

	public OZItemInfoImpl(OZRepositoryItem item)
	{
		setItemID(item.getItemId()+"");
		setItemName(item.getItemName());
		Vector categoryList = item.getCategoryList();
		// Each pass overwrites cID and cName, so only the last category entry is kept, and with an
		// empty list both stay null. The id is the full category path, and the name is derived
		// from it by PathUtils.getFileName.
		for (int i = 1 ; i <= categoryList.size() ; ++i)
		{
			OZFrameworkRepositoryExAPI.CategoryEntry category =
			(OZFrameworkRepositoryExAPI.CategoryEntry)categoryList.elementAt(i-1);
			setCategoryID(category.path);
			setCategoryName(PathUtils.getFileName(category.path));
		}
		// getTime gives milliseconds since the epoch, the unit that updateTime holds and that
		// toString formats as a date.
		setUpdateTime(item.getUpdateTime().getTime());
		setDesc(item.getDescription());
		// Fields the source item lacks are filled with empty strings and deletable false rather
		// than left null.
		setComment(""); // RepositoryItem에 없음
		setCreateUserID(""); // RepositoryItem에 없음
		setCreateUserName(""); // RepositoryItem에 없음
		setCheckOutUser(item.getCheckOutUserName());
		setCheckOutLocalPath(item.getCheckOutFolder());
		setCheckOut(item.getIsCheckedOut());
		setDeletable(false); // RepositoryItem에 없음
		// Direct and indirect permissions are merged bitwise, so a bit set in either is set in the
		// result; e.g. 5 | 3 gives 7.
		setPerm(item.getDirectPermission() | item.getInDirectPermission());
	}

	public String getItemID()
	{
		return iID;
	}

	public String getItemName()
	{
		return iName;
	}

	public String getCategoryID()
	{
		return cID;
	}

	public String getCategoryName()
	{
		return cName;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getComment()
	{
		return comment;
	}

	public String getCreateUserID()
	{
		return createUserID;
	}

	public String getCreateUserName()
	{
		return createUserName;
	}

	public String getCheckOutUser()
	{
		return checkOutUser;
	}

	public String getCheckOutLocalPath()
	{
		return checkOutLocalPath;
	}

	public boolean isCheckOut()
	{
		return isCheckOut;
	}

	public boolean isDeletable()
	{
		return isDeletable;
	}

	public int getPerm()
	{
		return perm;
	}

	public int getItemType()
	{
		// The extension is everything after the last dot, compared case-insensitively: "Sales.OZR"
		// yields "OZR" and so OZR_FILE (20001). With no dot, lastIndexOf gives -1 and the whole
		// name is tested. "a.jpeg" gives DEFAULT_FILE because only jpg, tif, tiff and gif map to
		// IMG_FILE. A null name throws NullPointerException.
		String extend = iName.substring(iName.lastIndexOf(".")+1,iName.length());
		if (extend.equalsIgnoreCase("odi"))
			return ODI_FILE;
		else if (extend.equalsIgnoreCase("ozr"))
			return OZR_FILE;
		else if (extend.equalsIgnoreCase("oza"))
			return OZA_FILE;
		else if (extend.equalsIgnoreCase("ozc"))
			return OZC_FILE;
		else if (extend.equalsIgnoreCase("ozf"))
			return OZF_FILE;
		else if (extend.equalsIgnoreCase("ozs"))
			return OZS_FILE;
		else if (extend.equalsIgnoreCase("ozd"))
			return OZD_FILE;
		else if (extend.equalsIgnoreCase("jpg"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("tiff"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("tif"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("gif"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("bmp"))
			return BMP_FILE;
		else if (extend.equalsIgnoreCase("sdm"))
			return SDM_FILE;
		else
			return DEFAULT_FILE;
	}
	
	/**
	 * Same extension mapping as the instance method, applied to a given name so a file can be
	 * classified without building an item.
	 */
	public static int getItemType(String iName)
	{

		String extend = iName.substring(iName.lastIndexOf(".")+1,iName.length());
		if (extend.equalsIgnoreCase("odi"))
			return ODI_FILE;
		else if (extend.equalsIgnoreCase("ozr"))
			return OZR_FILE;
		else if (extend.equalsIgnoreCase("oza"))
			return OZA_FILE;
		else if (extend.equalsIgnoreCase("ozc"))
			return OZC_FILE;
		else if (extend.equalsIgnoreCase("ozf"))
			return OZF_FILE;
		else if (extend.equalsIgnoreCase("ozs"))
			return OZS_FILE;
		else if (extend.equalsIgnoreCase("ozd"))
			return OZD_FILE;
		else if (extend.equalsIgnoreCase("jpg"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("tiff"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("tif"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("gif"))
			return IMG_FILE;
		else if (extend.equalsIgnoreCase("bmp"))
			return BMP_FILE;
		else if (extend.equalsIgnoreCase("sdm"))
			return SDM_FILE;
		else
			return DEFAULT_FILE;

	}

	/**
	 *@see IOZCPable#read(OZDataInputStream)
	 */
	public void read(OZDataInputStream in) throws IOException
	{
		OZAttributeList attributeList = new OZAttributeList();
		attributeList.read(in);
		setItemID(attributeList.get("iID"));
		setItemName(attributeList.get("iName"));
		setCategoryID(attributeList.get("cID"));
		setCategoryName(attributeList.get("cName"));
		// Long.parseLong throws NumberFormatException for a value that is not a decimal number,
		// and the fields after this line then keep their earlier values; the same applies to perm
		// at the end.
		setUpdateTime(Long.parseLong(attributeList.get("updateTime")));
		setDesc(attributeList.get("desc"));
		setComment(attributeList.get("comment"));
		setCreateUserID(attributeList.get("createUserID"));
		setCreateUserName(attributeList.get("createUserName"));
		setCheckOutUser(attributeList.get("checkOutUser"));
		setCheckOutLocalPath(attributeList.get("checkOutLocalPath"));
		// Booleans travel as the strings "true" or "false" produced by write's concatenation.
		setCheckOut(StringUtil.parseBoolean(attributeList.get("isCheckOut")));
		setDeletable(StringUtil.parseBoolean(attributeList.get("isDeletable")));
		setPerm(Integer.parseInt(attributeList.get("perm")));
	}

	/**
	 * @see IOZCPable#write(OZDataOutputStream)
	 */
	public void write(OZDataOutputStream out) throws IOException
	{
		// Every value is stored as a string, with numbers and booleans converted by concatenation;
		// e.g. updateTime 1000 becomes "1000". The size is not written, and read does not touch
		// it.
		OZAttributeList attributeList = new OZAttributeList();
		attributeList.put("iID",getItemID());
		attributeList.put("iName",getItemName());
		attributeList.put("cID",getCategoryID());
		attributeList.put("cName",getCategoryName());
		attributeList.put("updateTime",""+getUpdateTime());
		attributeList.put("desc",getDesc());
		attributeList.put("comment",getComment());
		attributeList.put("createUserID",getCreateUserID());
		attributeList.put("createUserName",getCreateUserName());
		attributeList.put("checkOutUser",getCheckOutUser());
		attributeList.put("checkOutLocalPath",getCheckOutLocalPath());
		attributeList.put("isCheckOut",isCheckOut+"");
		attributeList.put("isDeletable",isDeletable()+"");
		attributeList.put("perm",getPerm()+"");
		attributeList.write(out);
	}

	@Override
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append("Item ID = " + getItemID() + "\n");
		b.append("Item Name = " + getItemName() + "\n");
		b.append("Category ID = " + getCategoryID() + "\n");
		b.append("Category Name = " + getCategoryName() + "\n");
		// The timestamp is shown in the JVM's default locale and time zone, so the same item can
		// print differently on different machines.
		b.append("UpdateTime = " + (new Date(getUpdateTime())).toLocaleString() + "\n");
		b.append("Desc = " + getDesc() + "\n");
		b.append("Comment = " + getComment() + "\n");
		b.append("Create User ID = " + getCreateUserID() + "\n");
		b.append("Create User Name = " + getCreateUserName() + "\n");
		b.append("CheckOutUser = " + getCheckOutUser() + "\n");
		b.append("checkOutLocalPath = " + getCheckOutLocalPath() + "\n");
		b.append("isCheckOut = " + isCheckOut() + "\n");
		b.append("isDeletable = " + isDeletable() + "\n");
		b.append("Perm = " + getPerm() + "\n");
		return b.toString();
	}

	public void setItemID(String iID)
	{
		this.iID = iID;
	}

	public void setItemName(String iName)
	{
		this.iName = iName;
	}

	public void setCategoryID(String cID)
	{
		this.cID = cID;
	}

	public void setCategoryName(String cName)
	{
		this.cName = cName;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setCreateUserID(String createUserID)
	{
		this.createUserID = createUserID;
	}

	public void setCreateUserName(String createUserName)
	{
		this.createUserName = createUserName;
	}

	public void setCheckOutUser(String checkOutUser)
	{
		this.checkOutUser = checkOutUser;
	}

	public void setCheckOutLocalPath(String checkOutLocalPath)
	{
		this.checkOutLocalPath = checkOutLocalPath;
	}

	public void setCheckOut(boolean isCheckOut)
	{
		this.isCheckOut = isCheckOut;
	}

	public void setDeletable(boolean isDeletable)
	{
		this.isDeletable = isDeletable;
	}

	/**
	 * Permission bits as an int, 0 until a constructor, read or setPerm assigns them.
	 */
	private int perm = 0;

	public void setPerm(int perm)
	{
		this.perm = perm;
	}

	/**
	 * Size lives only in memory: no constructor, read or write sets it, so it must be assigned
	 * with setSize after the object is built.
	 */
	private long _size = 0;
	public long getSize()
	{
		return _size;
	}
	
	public void setSize(long l)
	{
		_size = l;
	}
}
