/*
 * Exposes an OZXMLExDataSet to Rhino scripts: jsConstructor stores the data set, each
 * jsGet_/jsSet_ pair forwards one script property to a getter or setter on it, and each
 * jsFunction_ method becomes a script method. Methods that return other model objects (data
 * module, data store, detail sets, fields) get the data module's script module and build a wrapper
 * through its Event with createWrapperClass. Those methods turn any exception into a null result.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZXMLExDataSet;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_XMLExDataSet extends ScriptableObject
{
    /**
     * Set by jsConstructor; until then every accessor throws NullPointerException, except the
     * jsFunction_ methods with try blocks, which return null.
     */
    private OZXMLExDataSet m_source = null;


    public String getClassName()
    {
        return "This_XMLExDataSet";
    }


    public void jsConstructor(Object source)
    {
        // The cast throws ClassCastException for anything that is not an OZXMLExDataSet.
        m_source = (OZXMLExDataSet)source;
    }


    // プロパティ処理

    public int jsGet_ConcurrentFetchSize()
    {
        return m_source.getConcurrentFetchSize();
    }


    public void jsSet_ConcurrentFetchSize(int size)
    {
        m_source.setConcurrentFetchSize(size);
    }


    public int jsGet_ConcurrentFirstRow()
    {
        return m_source.getConcurrentFirstRow();
    }


    public void jsSet_ConcurrentFirstRow(int row)
    {
        m_source.setConcurrentFirstRow(row);
    }


    public boolean jsGet_Hidden()
    {
        return m_source.getHidden();
    }


    public void jsSet_Hidden(boolean hidden)
    {
        m_source.setHidden(hidden);
    }


    /**
     * The script name BaseXPath maps to the model's BASEXPATH; UseOZScript and BaseXPathCondition
     * below map to USESCRIPT and CONDITION in the same way.
     */
    public String jsGet_BaseXPath()
    {
        return m_source.getBASEXPATH();
    }


    public void jsSet_BaseXPath(String path)
    {
        m_source.setBASEXPATH(path);
    }


    public String jsGet_UseOZScript()
    {
        return m_source.getUSESCRIPT();
    }


    public void jsSet_UseOZScript(String script)
    {
        m_source.setUSESCRIPT(script);
    }


    public String jsGet_BaseXPathCondition()
    {
        return m_source.getCONDITION();
    }


    public void jsSet_BaseXPathCondition(String condition)
    {
        m_source.setCONDITION(condition);
    }


    /**
     * FlushDataBeforeBinding reads the model's flushOnStart flag and FlushDataAfterBinding reads
     * flushOnEnd.
     */
    public boolean jsGet_FlushDataBeforeBinding()
    {
        return m_source.getFlushOnStart();
    }


    public void jsSet_FlushDataBeforeBinding(boolean flush)
    {
        m_source.setFlushOnStart(flush);
    }


    public boolean jsGet_FlushDataAfterBinding()
    {
        return m_source.getFlushOnEnd();
    }


    public void jsSet_FlushDataAfterBinding(boolean flush)
    {
        m_source.setFlushOnEnd(flush);
    }


    // メソッド処理

    public Object jsFunction_GetDataModule()
    {
        try
        {
            OZDataModule module = m_source.getDataModule();
            // A null module or script module ends in the catch, so the script gets null.
            OZScriptModule sm = module.getScriptModule();

            return sm.getEvent().createWrapperClass(
                module.getJavaScriptEventID(), module, sm.getContext(), sm.getScriptableObject());
        }
        catch(Exception e)
        {
            return null;
        }
    }


    public String jsFunction_GetName()
    {
        return m_source.getName();
    }


    public Object jsFunction_GetDataStore()
    {
        try
        {
            OZDataModule module = m_source.getDataModule();
            // The store is wrapped with its own event ID but through the data module's script
            // module, so a data set without a module yields null.
            OZComponent comp = m_source.getDataStore();
            OZScriptModule sm = module.getScriptModule();

            return sm.getEvent().createWrapperClass(
                comp.getJavaScriptEventID(), comp, sm.getContext(), sm.getScriptableObject());
        }
        catch(Exception e)
        {
            return null;
        }
    }


    public String jsFunction_GetMasterDataSetName()
    {
        return m_source.getMasterSetName();
    }


    public boolean jsFunction_IsMasterDataSet()
    {
        return m_source.isMaster();
    }


    public Object[] jsFunction_GetDetailDataSets()
    {
        try
        {
            OZScriptModule sm = m_source.getDataModule().getScriptModule();
            Event event = sm.getEvent();

            OZDataSet[] sets = m_source.getDetailSets();
            int len = sets.length;
            int setCount = 0;

            // The first pass counts the sets with a nonzero event ID, so the array has no empty
            // slots and sets with ID 0 get no wrapper. Example: IDs 5, 0, 7 give setCount 2 and an
            // array with the wrappers of the first and third set, in that order.
            for(int i = 0; i < len; i++)
                if(sets[i].getJavaScriptEventID() != 0) setCount++;

            Object[] objects = new Object[setCount];
            int num = 0;

            for(int i = 0; i < len; i++)
                if(sets[i].getJavaScriptEventID() != 0)
                {
                    objects[num++] = event.createWrapperClass(
                        sets[i].getJavaScriptEventID(), sets[i],
                        sm.getContext(), sm.getScriptableObject());
                }

            return objects;
        }
        catch(Exception e)
        {
            return null;
        }
    }


    public NativeArray jsFunction_GetDataFieldNames()
    {
        // There is no try block here, so a failure propagates to the calling script instead of
        // becoming null. The names keep the field order.
        OZField[] fields = m_source.getDataFields();
        String[] names = new String[fields.length];

        for(int i = 0; i < names.length; i++)
            names[i] = fields[i].getFieldName();

        return new NativeArray(names);
    }


    public Object jsFunction_GetField(String name)
    {
        try
        {
            OZDataModule module = m_source.getDataModule();
            // Here the wrapper kind comes from the field's type, not from a JavaScript event ID. A
            // null field ends in the catch and returns null.
            OZField field = m_source.getField(name);
            OZScriptModule sm = module.getScriptModule();

            Event event = sm.getEvent();
            // field type 2 gets wrapper 4001, every other type wrapper 4003
            if(field.getType() == 2)
            {
                return event.createWrapperClass(
                    4001,
                    field, sm.getContext(), sm.getScriptableObject());
            }
            else
            {
                return event.createWrapperClass(
                    4003,
                    field, sm.getContext(), sm.getScriptableObject());
            }
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
