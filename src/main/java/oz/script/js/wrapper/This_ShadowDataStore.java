/*
 * Exposes a shadow data store to Rhino scripts as the JavaScript class This_ShadowDataStore. Its
 * one property, SourceDataSetName, forwards to the wrapped store's subject set name. GetDataModule
 * wraps the owning module and returns null on any exception.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZShadowDataStore;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_ShadowDataStore extends ScriptableObject
{
	private OZShadowDataStore m_source = null;
	
	
	public String getClassName()
	{
	    return "This_ShadowDataStore";
	}
	
	public void jsConstructor(Object src)
	{
		// The cast throws ClassCastException unless src is an OZShadowDataStore.
		m_source = (OZShadowDataStore)src;
	}
	
	public String jsGet_SourceDataSetName()
	{
		return m_source.getSubjectSetName();
	}
	
	public void jsSet_SourceDataSetName(String v)
	{
		m_source.setSubjectSetName(v);
	}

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

}
