/*
 * Exposes an SAP data set to Rhino scripts as the JavaScript class This_SAPDataSet. Under Rhino's
 * defineClass naming, jsGet_/jsSet_ pairs become script properties, jsFunction_ methods become
 * script methods, and jsConstructor receives the Java object to wrap. Most members forward
 * straight to the wrapped OZSAPDataSet, some under other names; for example,
 * FlushDataBeforeBinding maps to the flush-on-start flag. Methods that return related components
 * (data module, data store, detail sets, fields) get the data module's script module and ask its
 * Event to build the matching wrapper. They return null if anything throws.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZSAPDataSet;
import oz.dm.meta.OZScriptModule;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_SAPDataSet extends ScriptableObject
{
	/**
	 * Wrapped data set, null until jsConstructor runs. Every other member dereferences it, so
	 * construction must come first.
	 */
	private OZSAPDataSet m_source = null;
	
	
	public String getClassName()
	{
	    return "This_SAPDataSet";
	}
	
	/**
	 * The argument must be an OZSAPDataSet, or the cast throws ClassCastException.
	 */
	public void jsConstructor(Object src)
	{
		m_source = (OZSAPDataSet)src;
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
	
	
	public String jsGet_FunctionType()
	{
		return m_source.getFunctionType();
	}
	
	
	public void jsSet_FunctionType(String v)
	{
		m_source.setFunctionType(v);
	}
	
	public String jsGet_FunctionName()
	{
		return m_source.getFunctionName();
	}
	
	
	public void jsSet_FunctionName(String v)
	{
		m_source.setFunctionName(v);
	}
	
	public String jsGet_MappingKey()
	{
		return m_source.getMappingKey();
	}
	
	
	public void jsSet_MappingKey(String v)
	{
		m_source.setMapplingKey(v);
	}
	
	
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
	
	
	/**
	 * Wraps the owning data module, using the module's own JavaScript event ID as the wrapper
	 * kind, in that module's script context and scope. Any exception is swallowed and null is
	 * returned, including the NullPointerException from a null module.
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
	
	
	/**
	 * The data module is fetched only to reach the script module. The wrapper kind comes from the
	 * data store's own event ID.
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
	 * Builds wrappers in two passes. The first counts detail sets whose event ID is nonzero so the
	 * result array is sized exactly, and the second fills it. For example, details with IDs 5, 0
	 * and 7 give an array of two wrappers, and the 0 one is skipped.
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
			
			// Reset so it now serves as the write index into ret.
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
	 * Copies each field's name in order, so an empty field array yields an empty script array.
	 * There is no try block, so exceptions reach the calling script.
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
	
	public NativeArray jsFunction_GetCalculatedFieldNames()
	{
		OZField[] flds = m_source.getCalcFields();
		String[] fldnames = new String[flds.length];
		for (int i=0; i<fldnames.length; i++)
		{
			fldnames[i] = flds[i].getFieldName();
		}
		return new NativeArray(fldnames);
	}
	
	
	/**
	 * Unlike the other lookups, the wrapper kind here depends on the field's type rather than an
	 * event ID. Any exception, such as a null field, leads to null.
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
	

	public NativeArray jsFunction_GetInputParamNames()
	{
		String[] fldnames = m_source.getInputParamNames();
		return new NativeArray(fldnames);
	}
	
	
	/**
	 * Input parameters are looked up by name, and names and values are both plain strings.
	 */
	public String jsFunction_GetInputParam(String n)
	{
		return m_source.getInputParameter(n);
	}
	
	
	public void jsFunction_SetInputParam(String n, String v)
	{
		m_source.setInputParameter(n,v);
	}
	
	
}
