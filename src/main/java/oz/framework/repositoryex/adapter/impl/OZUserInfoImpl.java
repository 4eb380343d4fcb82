/*
 * Holds one repository user's account data (ids, group, login state, session, permission bits) and
 * converts it between three forms. Those forms are another IOZUserInfo, an OZRepositoryUserData
 * plus an API that resolves group names, and a keyed attribute list on an OZ data stream. read and
 * write use the same fixed keys and must change together. write sends an empty password, toString
 * omits it and read blanks it, so a streamed copy always carries an empty password.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.OZRepositoryUserData;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

public class OZUserInfoImpl implements IOZUserInfo, IOZCPable
{
	private String uID;
	private String pwd;
	private String uName;
	private String gID;
	private String gName;
	private String desc;
	private long updateUserTime;
	private boolean isLogin;
	private String sessionID;
    private boolean loginEnabled;
    private String loginIP;
    private long lastLoginTime;

    public OZUserInfoImpl()
    {
    }

	/**
	 * Copies every interface field, including the password, so unlike a streamed copy this one
	 * keeps it.
	 */
	public OZUserInfoImpl(IOZUserInfo userInfo)
    {
		setUserID(userInfo.getUserID());
        setPassword(userInfo.getPassword());
        setUserName(userInfo.getUserName());
        setGroupID(userInfo.getGroupID());
        setGroupName(userInfo.getGroupName());
        setDesc(userInfo.getDesc());
        setUpdateUserTime(userInfo.getUpdateUserTime());
        setLoggedin(userInfo.isLoggedIn());
        setSessionID(userInfo.getSessionID());
        setLoginEnabled(userInfo.isLoginEnabled());
        setLoginIP(userInfo.getLoginIP());
        setLastLoginTime(userInfo.getLastLoginTime());
        setPerm(userInfo.getPerm());
    }

    public OZUserInfoImpl(OZRepositoryUserData user, OZFrameworkRepositoryExAPI api)
    {
    	// The user name fills both the user ID and the user name, so the two are equal for users
    	// built this way.
    	setUserID(user.getUserName());
    	setPassword(user.getPassWord());
    	setUserName(user.getUserName());
    	Vector groupList = user.getGroupList();
    	// Each pass overwrites the group fields, so only the last group is kept; with no groups
    	// both stay null.
    	for (int i = 1 ; i <= groupList.size() ; ++i)
    	{
    		OZRepositoryUserData.GroupEntry group = 
    		(OZRepositoryUserData.GroupEntry)groupList.elementAt(i-1);
    		try 
    		{
				// If resolving the group id through the API throws any exception, the group id
				// falls back to "/", while the group name still comes from the entry.
				setGroupID(api.getGroupName(group.groupID));
			} catch (Exception e) 
			{
				setGroupID("/");
			}
	    	setGroupName(group.groupName);
    	}
        setDesc(user.getDescription());
        setUpdateUserTime(0); // RepositoryUser에 없음
        setLoggedin(user.getIsLoggedIn());
        setSessionID(user.getSessionID()+"");
        setLoginEnabled(user.getIsLoginEnabled());
        setLoginIP(""); // RepositoryUser에 없음
        setLastLoginTime(0); // RepositoryUser에 없음
        // Direct, indirect and plain permission bits are merged bitwise; e.g. 1 | 4 | 2 gives 7.
        setPerm(user.getDirectPermission() | user.getInDirectPermission() | user.getPermission());
    }

    public void setUserID(String uID)
    {
        this.uID = uID;
    }

    public String getUserID()
    {
        return uID;
    }

    public void setPassword(String pwd)
    {
        this.pwd = pwd;
    }

    public String getPassword()
    {
        return pwd;
    }

    public void setUserName(String uName)
    {
        this.uName = uName;
    }

    public String getUserName()
    {
        return uName;
    }

    public void setGroupID(String gID)
    {
        this.gID = gID;
    }

    public String getGroupID()
    {
        return gID;
    }

    public void setGroupName(String gName)
    {
        this.gName = gName;
    }

    public String getGroupName()
    {
        return gName;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setUpdateUserTime(long updateUserTime)
    {
        this.updateUserTime = updateUserTime;
    }

    public long getUpdateUserTime()
    {
        return updateUserTime;
    }

    public void setLoggedin(boolean isLogin)
    {
        this.isLogin = isLogin;
    }

    public boolean isLoggedIn()
    {
        return this.isLogin;
    }

	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public void setLoginEnabled(boolean loginEnabled)
	{
		this.loginEnabled = loginEnabled;
	}

	public boolean isLoginEnabled()
	{
		return loginEnabled;
	}

	public void setLoginIP(String loginIP)
	{
		this.loginIP = loginIP;
	}

	public String getLoginIP()
	{
		return loginIP;
	}

	public void setLastLoginTime(long lastLoginTime)
	{
		this.lastLoginTime = lastLoginTime;
	}

	public long getLastLoginTime()
	{
		return lastLoginTime;
	}

	/**
	 * Permission bits as an int, 0 until assigned.
	 */
	private int perm = 0;
	public void setPerm(int perm)
	{
		this.perm = perm;
	}
	public int getPerm()
	{
		return perm;
	}

	/**
	 * @see IOZCPable#read(OZDataInputStream)
	 */
	public void read(OZDataInputStream in) throws IOException
	{
		OZAttributeList attributeList = new OZAttributeList();
		attributeList.read(in);
		setUserID(attributeList.get("uID"));
		// The password read from the stream is discarded at once; write only ever sends an empty
		// one.
		setPassword(attributeList.get("pwd"));
		setPassword("");
		setUserName(attributeList.get("uName"));
		setGroupID(attributeList.get("gID"));
		setGroupName(attributeList.get("gName"));
		setDesc(attributeList.get("desc"));
		// Long.parseLong throws NumberFormatException for a non-numeric value and stops the read,
		// leaving the later fields unset; the same holds for lastLoginTime.
		setUpdateUserTime(Long.parseLong(attributeList.get("updateUserTime")));
		setLoggedin(StringUtil.parseBoolean(attributeList.get("isLogin")));
		setSessionID(attributeList.get("sessionID"));
		setLoginEnabled(StringUtil.parseBoolean(attributeList.get("loginEnabled")));
		setLoginIP(attributeList.get("loginIP"));
		setLastLoginTime(Long.parseLong(attributeList.get("lastLoginTime")));
		// Unlike the time fields, an unparsable permission value is not an error: any exception
		// here sets perm to 0.
		try
        {
            setPerm(Integer.parseInt(attributeList.get("perm")));
        }
        catch (Exception e)
        {
            setPerm(0);
        }
	}

	/**
	 * @see IOZCPable#write(OZDataOutputStream)
	 */
	public void write(OZDataOutputStream out) throws IOException
	{
		OZAttributeList attributeList = new OZAttributeList();
		attributeList.put("uID",getUserID());
		// An empty string goes in place of the password, so the real one never reaches the stream.
		attributeList.put("pwd","");
		attributeList.put("uName",getUserName());
		attributeList.put("gID",getGroupID());
		attributeList.put("gName",getGroupName());
		attributeList.put("desc",getDesc());
		attributeList.put("updateUserTime",""+getUpdateUserTime());
		attributeList.put("isLogin",""+isLoggedIn());
		attributeList.put("sessionID",getSessionID());
		attributeList.put("loginEnabled",isLoginEnabled()+"");
		attributeList.put("loginIP",getLoginIP());
		attributeList.put("lastLoginTime",""+getLastLoginTime());
		attributeList.put("perm",getPerm()+"");
		attributeList.write(out);
	}

	@Override
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append("UserID = " + getUserID() + "\n");
		// The password label is printed with no value after it.
		b.append("Userpwd = "+ "\n");
		b.append("UserName = " + getUserName() + "\n");
		b.append("GroupID = " + getGroupID() + "\n");
		b.append("GroupName = " + getGroupName() + "\n");
		b.append("Desc = " + getDesc() + "\n");
		// This time is printed in the JVM's default locale and time zone, while lastLoginTime
		// below is printed as raw milliseconds.
		b.append("UpdateUserTime = " + (new Date(getUpdateUserTime())).toLocaleString() + "\n");
		b.append("IsLogin = " + isLoggedIn() + "\n");
		b.append("SessionID = " + getSessionID() + "\n");
		b.append("LoginEnabled = " + isLoginEnabled() + "\n");
		b.append("LoginIP = " + getLoginIP() + "\n");
		b.append("LastLoginTime = " + getLastLoginTime() + "\n");
		b.append("Perm = " + getPerm() + "\n");
		return b.toString();
	}


}
