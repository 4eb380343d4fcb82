/*
 * Exposes a shadow data set to Rhino scripts as the JavaScript class This_ShadowDataSet. It
 * follows the same defineClass convention and wrapper lookups as the SAP data set wrapper. It has
 * a maximum row count and a query command in place of the SAP function settings. Properties
 * forward to the wrapped OZShadowDataSet. GetDataModule, GetDataStore, GetDetailDataSets and
 * GetField ask the data module's script module Event to wrap related components, and they return
 * null when anything throws.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZShadowDataSet;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_ShadowDataSet extends ScriptableObject
{
	/**
	 * Null until jsConstructor runs, and every member dereferences it.
	 */
	private OZShadowDataSet m_source = null;
	
	
	public String getClassName()
	{
	    return "This_ShadowDataSet";
	}
	
	public void jsConstructor(Object src)
	{
		m_source = (OZShadowDataSet)src;
	}
	
	public int jsGet_ConcurrentFetchSize()
	{
		return m_source.getConcurrentFetchSize();
	}
	
	
	public void jsSet_ConcurrentFetchSize(int v)
	{
		m_source.setConcurrentFetchSize(v);
	}
	
	public int jsGet_ConcurrentFirstRow()
	{
		return m_source.getConcurrentFirstRow();
	}
	
	
	public void jsSet_ConcurrentFirstRow(int v)
	{
		m_source.setConcurrentFirstRow(v);
	}
	
	
	public boolean jsGet_Hidden()
	{
		return m_source.getHidden();
	}
	
	
	public void jsSet_Hidden(boolean v)
	{
		m_source.setHidden(v);
	}
	
	
	/**
	 * MaxRowCount maps to the set's max-row value.
	 */
	public int jsGet_MaxRowCount()
	{
		return m_source.getMaxRow();
	}
	
	public void jsSet_MaxRowCount(int v)
	{
		m_source.setMaxRow(v);
	}
	
	/**
	 * Reads through GetText but writes through setQuery, so the script-side Command pairs two
	 * different accessors.
	 */
	public String jsGet_Command()
	{
		return m_source.GetText();
	}
	
	
	public void jsSet_Command(String v)
	{
		m_source.setQuery(v);
	}
	
	
	/**
	 * FlushDataBeforeBinding and FlushDataAfterBinding map to the flush-on-start and flush-on-end
	 * flags.
	 */
	public boolean jsGet_FlushDataBeforeBinding()
	{
		return m_source.getFlushOnStart();
	}
	
	
	public void jsSet_FlushDataBeforeBinding(boolean v)
	{
		m_source.setFlushOnStart(v);
	}
	
	public boolean jsGet_FlushDataAfterBinding()
	{
		return m_source.getFlushOnEnd();
	}
	
	
	public void jsSet_FlushDataAfterBinding(boolean v)
	{
		m_source.setFlushOnEnd(v);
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
	
	
	/**
	 * The module supplies the script context, and the wrapper kind is the data store's event ID.
	 */
	public Object jsFunction_GetDataStore()
	{
		try
		{
			OZDataModule dm = m_source.getDataModule();
			OZComponent obj = m_source.getDataStore();

			OZScriptModule sm = dm.getScriptModule();
			return sm.getEvent().createWrapperClass(obj.getJavaScriptEventID(), obj, sm.getContext(), sm.getScriptableObject());
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	
	public String jsFunction_GetMasterDataSetName()
	{
		return m_source.getMasterSetName();
	}
	
	
	public boolean jsFunction_IsMasterDataSet()
	{
		return m_source.isMaster();
	}
	
	
	/**
	 * First counts detail sets with a nonzero event ID so the result array is exact, then fills it
	 * in a second pass. For example, IDs 3, 0 and 0 give a one-element array. Any exception
	 * returns null rather than a partial array.
	 */
	public Object[] jsFunction_GetDetailDataSets()
	{
		try
		{
			OZScriptModule sm = m_source.getDataModule().getScriptModule();
			Event e = sm.getEvent();
	
			OZDataSet[] objs = m_source.getDetailSets();
			int cnt = objs.length;
			
			int cnt2 = 0;
			for (int i=0; i<cnt; i++)
			{
				if (objs[i].getJavaScriptEventID() != 0)
					cnt2++;
			}
		
			Object[] ret = new Object[cnt2];
			
			cnt2 = 0;
			for (int i=0; i<cnt; i++)
			{
				if (objs[i].getJavaScriptEventID() != 0)
				{
					ret[cnt2] = e.createWrapperClass(objs[i].getJavaScriptEventID(), objs[i], sm.getContext(), sm.getScriptableObject());
					cnt2++;
				}
			}
					
			return ret;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * An empty field list gives an empty script array, and exceptions are not caught here.
	 */
	public NativeArray jsFunction_GetDataFieldNames()
	{
		OZField[] flds = m_source.getDataFields();
		String[] fldnames = new String[flds.length];
		for (int i=0; i<fldnames.length; i++)
		{
			fldnames[i] = flds[i].getFieldName();
		}
		return new NativeArray(fldnames);
	}
	
	
	/**
	 * The wrapper kind depends on the field type, not an event ID, and any failure yields null.
	 */
	public Object jsFunction_GetField(String f)
	{
		try
		{
			OZDataModule dm = m_source.getDataModule();
			OZField obj = m_source.getField(f);

			OZScriptModule sm = dm.getScriptModule();
			Event e = sm.getEvent();

			// fields of type 2 get wrapper 4001, all others wrapper 4002
			if (obj.getType() == 2)
				return e.createWrapperClass(4001, obj, sm.getContext(), sm.getScriptableObject());
			else
				return e.createWrapperClass(4002, obj, sm.getContext(), sm.getScriptableObject());
		}
		catch (Exception e)
		{
		}
		return null;
	}


	
	
}
