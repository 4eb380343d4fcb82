/*
 * Exposes an SAP data store's connection settings to Rhino scripts as the JavaScript class
 * This_SAPDataStore. These cover client, host, user, password, language, system number, SID,
 * function list and connection-pool alias. Each property forwards to the wrapped OZSAPDataStore,
 * several under other names. GetDataModule wraps the owning data module through its script
 * module's Event.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZSAPDataStore;
import oz.dm.meta.OZScriptModule;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_SAPDataStore extends ScriptableObject
{
	/**
	 * Null until jsConstructor casts the argument in, and every member depends on it.
	 */
	private OZSAPDataStore m_source = null;
	
	
	public String getClassName()
	{
	    return "This_SAPDataStore";
	}
	
	public void jsConstructor(Object src)
	{
		m_source = (OZSAPDataStore)src;
	}

	public String jsGet_ClientName()
	{
		return m_source.getClientName();
	}
	
	public void jsSet_ClientName(String v)
	{
		m_source.setClientName(v);
	}
	
	public String jsGet_HostName()
	{
		return m_source.getHostName();
	}
	
	public void jsSet_HostName(String v)
	{
		m_source.setHostName(v);
	}
	
	/**
	 * The script property UserID reads and writes the store's user name.
	 */
	public String jsGet_UserID()
	{
		return m_source.getUserName();
	}
	
	public void jsSet_UserID(String v)
	{
		m_source.setUserName(v);
	}
	
	public String jsGet_UserPassword()
	{
		return m_source.getPassword();
	}
	
	public void jsSet_UserPassword(String v)
	{
		m_source.setPassword(v);
	}
	
	public String jsGet_Language()
	{
		return m_source.getLanguage();
	}
	
	public void jsSet_Language(String v)
	{
		m_source.setLanguage(v);
	}
	
	public String jsGet_SystemNumber()
	{
		return m_source.getSystemNumber();
	}
	
	public void jsSet_SystemNumber(String v)
	{
		m_source.setSystemNumber(v);
	}
	
	public Object jsGet_FunctionList()
	{
		return m_source.getFunctionList();
	}
	
	/**
	 * The value must already be a Java String[], as the cast requires; any other object throws
	 * ClassCastException.
	 */
	public void jsSet_FunctionList(Object v)
	{
		String[] array = (String[])v;
		m_source.setFunctionList(array);
	}
	
	/**
	 * UseConnectionPoolAlias maps to the store's use-alias flag, and ConnectionPoolAlias to its
	 * SAP alias.
	 */
	public boolean jsGet_UseConnectionPoolAlias()
	{
		return m_source.getUseAlias();
	}
	
	public void jsSet_UseConnectionPoolAlias(boolean v)
	{
		m_source.setUseAlias(v);
	}
	
	public String jsGet_ConnectionPoolAlias()
	{
		return m_source.getSAPAlias();
	}
	
	public void jsSet_ConnectionPoolAlias(String v)
	{
		m_source.setSAPAlias(v);
	}
	
	/**
	 * Any exception while resolving the module or building its wrapper yields null.
	 */
	public Object jsFunction_GetDataModule()
	{
		try
		{
			OZDataModule obj = m_source.getDataModule();
			
			OZScriptModule sm = obj.getScriptModule();
			return sm.getEvent().createWrapperClass(obj.getJavaScriptEventID(), obj, sm.getContext(), sm.getScriptableObject());
		}
		catch (Exception e)
		{
		}
		return null;		
	}
	
	public String jsFunction_GetName()
	{
		return m_source.getName();
	}
	
	public String jsGet_SID()
	{		
		return m_source.getSid();
	}
	
	public void jsSet_SID(String v)
	{
		m_source.setSid(v);
	}
	
}
