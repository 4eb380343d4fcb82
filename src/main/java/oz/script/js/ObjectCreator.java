/*
 * Creates objects for scripts, either by reflection or from a fixed set of built-in names. It
 * keeps the built-ins it hands out so Release can reach them, and publishes chosen objects as
 * named globals in the scope.
 */
package oz.script.js;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.script.js.builtin.common.OZBinary;
import oz.script.js.builtin.common.OZMail;
import oz.script.js.builtin.db.DBConnection;
import oz.script.js.builtin.repository.RepositoryAPI;

import ozs.org.mozilla.javascript.Scriptable;

public class ObjectCreator
{
	private Scriptable m_scope = null;
	private Vector m_objBank = new Vector();
	private Hashtable m_globalBank = new Hashtable();

	public ObjectCreator(Scriptable scope)
	{
		m_scope = scope;
	}

	public Object GetInstance(String className) throws OZJavaScriptException
	{
		try
		{
			Class cls = Class.forName(className);
			return cls.newInstance();
		}
		catch (Exception e)
		{
			throw new OZJavaScriptException(0,0,e.toString());
		}
	}

	public Object GetBuiltInObject(String className)
	{
		Object obj = null;

      // Only these four names are recognized; any other name returns null and records nothing.
      if (className.equals("OZDBConnection"))
			obj = new DBConnection();
		else if (className.equals("OZRepository"))
			obj = new RepositoryAPI();
		else if (className.equals("OZBinary"))
			obj = new OZBinary();
		else if (className.equals("OZMail"))
			obj = new OZMail();

		if(obj != null)
		{
			m_objBank.add(obj);
			return obj;
		}
		else
			return null;
	}

	public void SetGlobal(Object obj,String name) throws IllegalArgumentException
	{
		// Hashtable.contains checks values, so one object cannot be registered under two names.
		// Reusing a name with a new object replaces the earlier entry.
		if(obj instanceof IBuiltInObject && !m_globalBank.contains(obj))
		{
			m_globalBank.put(name,obj);
			m_scope.put(name,m_scope,obj);
		}
		else
			throw new IllegalArgumentException(name+"("+obj+") is not a instance of IBuiltInObject");
	}

	public void Release()
	{
		// Calls Release on every object GetBuiltInObject handed out. The bank is not cleared, so a
		// second call releases the same objects again.
		for(Enumeration e = m_objBank.elements();
			e.hasMoreElements();
			)
		{
			((IBuiltInObject)e.nextElement()).Release();
		}
	}
}
