/*
 * Presents a session Environment through the login-info interface, forwarding each call to it. The
 * numeric user and session IDs are turned into strings by concatenation, and getUserName returns
 * the environment's user value.
 */
package oz.framework.repositoryex.adapter.impl;

import oz.framework.cp.io.Environment;
import oz.framework.repositoryex.info.IOZLoginInfo;

public class OZLoginInfoImpl implements IOZLoginInfo
{
	Environment env;

	/**
	 * A null environment is accepted here, but every getter then throws NullPointerException.
	 */
	public OZLoginInfoImpl(Environment env)
	{
		this.env = env;
	}

	public Environment getEnvironment()
	{
		return env;
	}

	public int getViewerType()
	{
		return env.getViewerType();
	}

	public String getMACAddress()
	{
		return env.getMACAddress();
	}

	public String getIPAddress()
	{
		return env.getIPAddress();
	}

	public String getHDDSerialNo()
	{
		return env.getHDDSerialNo();
	}

	public String getUserID()
	{
		return env.getUserID()+"";
	}

	public String getUserName()
	{
		return env.getUser();
	}

	public int getCPVersion()
	{
		return env.getCPYourVersion();
	}

	public String getSessionID()
	{
		return env.getSessionID()+"";
	}

	public String getClientIP()
	{
		return env.getClientIP();
	}

}
