/*
 * Exposes an OZXMLExDataStore to Rhino scripts: jsConstructor stores the store, and each
 * jsGet_/jsSet_ pair forwards a script property to the store's getter and setter. GetDataModule
 * builds a module wrapper through the script module's Event and returns null on any exception.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZXMLExDataStore;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_XMLExDataStore extends ScriptableObject
{
    private OZXMLExDataStore m_source = null;


    public String getClassName()
    {
        return "This_XMLExDataStore";
    }


    public void jsConstructor(Object source)
    {
        // This must run first, because the other members use m_source without a null check.
        m_source = (OZXMLExDataStore)source;
    }


    // プロパティ処理

    public String jsGet_XMLURL()
    {
        return m_source.getXMLURL();
    }


    public void jsSet_XMLURL(String url)
    {
        m_source.setXMLURL(url);
    }


    public String jsGet_SchemaURL()
    {
        // SchemaURL maps to SCHEMAPATH, and TestXMLURL below maps to SAMPLEXMLURL.
        return m_source.getSCHEMAPATH();
    }


    public void jsSet_SchemaURL(String url)
    {
        m_source.setSCHEMAPATH(url);
    }


    public String jsGet_TestXMLURL()
    {
        return m_source.getSAMPLEXMLURL();
    }


    public void jsSet_TestXMLURL(String url)
    {
        m_source.setSAMPLEXMLURL(url);
    }


    public String jsGet_XMLPARSER()
    {
        return m_source.getXMLParser();
    }


    public void jsSet_XMLPARSER(String parser)
    {
        m_source.setXMLParser(parser);
    }


    // メソッド処理

    public Object jsFunction_GetDataModule()
    {
        try
        {
            OZDataModule module = m_source.getDataModule();
            OZScriptModule sm = module.getScriptModule();

            return sm.getEvent().createWrapperClass(
                module.getJavaScriptEventID(), module, sm.getContext(), sm.getScriptableObject());
        }
        catch(Exception e)
        {
            return null;
        }
    }


    /**
     * EncodingURL maps to the model's URLEncode flag, and DoPost maps to doPost.
     */
    public boolean jsGet_EncodingURL()
    {
        return m_source.getURLEncode();
    }


    public void jsSet_EncodingURL(boolean useEncode)
    {
        m_source.setURLEncode(useEncode);
    }


    public boolean jsGet_DoPost()
    {
        return m_source.getDoPost();
    }


    public void jsSet_DoPost(boolean usePost)
    {
        m_source.setDoPost(usePost);
    }


    public String jsFunction_GetName()
    {
        return m_source.getName();
    }
}
