/*
 * Exposes an OZDataModule to scripts as This_DataModule. It offers properties for concurrent fetch
 * size, the parameter mark and the zero-decimal display. Its functions list and wrap the module's
 * parameters, data stores and data sets, and report fetch, compression, cache and module-type
 * settings. Stores and sets are wrapped by the script module's Event using each component's event
 * ID, and those lookups return null if any step throws. The name lists leave out three named
 * stores and the OZParam set. Several getters return a fixed value when the stored setting is zero
 * or negative.
 */
package oz.script.js.wrapper;

import java.util.Vector;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZDataStore;
import oz.dm.meta.OZField;
import oz.dm.meta.OZScriptModule;
import oz.server.OZServlet;
import oz.server.ResourceManager;
import oz.server.ServerControl;
import oz.server.TcpServer;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

/**
 * wrapping class. OZDataModule
 *   
 */
public class This_DataModule extends ScriptableObject
{
    /**
     * Assigned only by jsConstructor through an unchecked cast; every member below reads it.
     */
    private OZDataModule m_source = null;
    
    public String getClassName()
    {
        return "This_DataModule";
    }

    public void jsConstructor(Object obj)
    {
        m_source = (OZDataModule) obj;
    }

/** property */

    public int jsGet_ConcurrentFetchSize()
    {
        return m_source.getConcurrentFetchSize();
    }

    public void jsSet_ConcurrentFetchSize(int fetch_size)
    {
        m_source.setConcurrentFetchSize( fetch_size );
    }

    public String jsGet_OZParamMark()
    {
        return m_source.getParameterFlag();
    }
    
    public void jsSet_OZParamMark( String s )
    {
        m_source.setParameterFlag( s );
    }

    public int jsGet_ShowZeroDecimalPoint()
    {
        return m_source.getNumericDecimalDisplayZero();
    }

    public void jsSet_ShowZeroDecimalPoint( int dzr )
    {
        m_source.setNumericDecimalDisplayZero( dzr );
    }    
    
/** function*/    

    public boolean jsFunction_IsDesignTime()
    {
        return m_source.isDesignTime();
    }

    /**
     * Returns 1 for a standalone server, 2 for a servlet, -1 otherwise.
     */
    public int jsFunction_GetServerType()
    {
        // The server type is read from the process-wide ResourceManager service, not from this
        // module.
        ServerControl sc = ResourceManager.getInstance().getService();
        if( sc instanceof TcpServer ) return 1;
        else if( sc instanceof OZServlet ) return 2;
        else return -1;
    }

    public String jsFunction_GetFileName()
    {
        return m_source.getODIFilename();
    }

    public NativeArray jsFunction_GetOZParamNames()
    {
        // Parameter names come from the data fields of the module's parameter set, in that set's
        // order.
        OZField[] fa = m_source.getParameterSet().getDataFields();
        String[] fn = new String[ fa.length ];

        for ( int i=0; i<fn.length; i++ )
        {
            fn[i] = fa[i].getFieldName();
        }        

        return new NativeArray( fn );
    }    
    
    public String jsFunction_GetOZParam( String fname )
    {
        // Only the session read is guarded: if it throws, the script gets null.
        OZField fp = m_source.getParameterSet().getField( fname );
        try
        {
            return fp.getStringFromSession();
        }
        catch ( Exception e )
        {
            return null;
        }
    }    
        
    public NativeArray jsFunction_GetDataStoreNames()
    {
        Vector<String> names = new Vector<String>();
        Vector v = m_source.getDataStores();
       
        for( int i = 0 ; i < v.size() ; i++ )
        {
            String name = ((OZDataStore)v.elementAt( i )).getName();
            // The three store names are compared ignoring case, so "paramstore" is excluded too.
            // All other names keep the module's order.
            if( name.equalsIgnoreCase( "PARAMSTORE" ) == false && 
                name.equalsIgnoreCase( "HTTPSTORE" ) == false &&
                name.equalsIgnoreCase( "FILESTORE" ) == false )
                names.addElement( name );
        }
        
        // Copies the filtered names into an array of exactly the kept count before wrapping them
        // as a NativeArray.
        String[] result = new String[ names.size() ];
        names.copyInto( result );
        
        return new NativeArray( result );
    }
    
    public Object jsFunction_GetDataStore( String name )
    {
        try
        {
            OZScriptModule smod = m_source.getScriptModule();
            OZComponent ds = m_source.getDataStore( name );
            return smod.getEvent().createWrapperClass( ds.getJavaScriptEventID(),
                                   ds, smod.getContext(), smod.getScriptableObject() );
        }
        catch( Exception e )
        {
        }
        
        return null;
    }
    
    public NativeArray jsFunction_GetDataSetNames()
    {
        Vector<String> names = new Vector<String>();
        Vector v = m_source.getDataSets();
       
        for( int i = 0 ; i < v.size() ; i++ )
        {
            String name = ((OZDataSet)v.elementAt( i )).getName();
            // The OZParam set is left out ignoring case. Every other data set name is kept in
            // order.
            if( name.equalsIgnoreCase( "OZParam" ) == false )
                names.addElement( name );
        }
        
        String[] result = new String[ names.size() ];
        names.copyInto( result );
        
        return new NativeArray( result );
    }    
    
    public Object jsFunction_GetDataSet( String name )
    {
        try
        {
            OZScriptModule smod = m_source.getScriptModule();
            // A data set is wrapped under its own event ID, inside the module's script context and
            // scope.
            OZComponent ds = m_source.getDataSet( name );
            return smod.getEvent().createWrapperClass( ds.getJavaScriptEventID(),
                                   ds, smod.getContext(), smod.getScriptableObject() );
        }
        catch( Exception e )
        {
        }
        
        return null;
    }    

    public boolean jsFunction_IsEnableDataSet( String name )
    {
        // Reports the negation of IsInvalidSet, so a name the module marks invalid reads as
        // disabled.
        return !m_source.IsInvalidSet( name );
    }
        
    public int jsFunction_GetFetchType()
    {
        // Only zero is replaced here, by 0x0011. A negative fetch type is returned unchanged,
        // unlike the getters below.
        if( m_source.getFetchType() == 0 ) return 0x0011;
        return m_source.getFetchType();
    }
    
    public int jsFunction_GetFetchUnit()
    {
        // Zero or negative fetch units are replaced by 0x017F. Positive values pass through as
        // stored.
        if( m_source.getFetchUnit() <= 0 ) return 0x017F;
        return m_source.getFetchUnit();
    }
    
    public int jsFunction_GetClientDataModuleType()
    {
        // A client module type that is zero or negative becomes 0x0002, and the server type below
        // becomes 0x0020.
        if( m_source.getClientDMType() <= 0 ) return 0x0002;
        return m_source.getClientDMType();
    }
    
    public int jsFunction_GetServerDataModuleType()
    {
        if( m_source.getServerDMType() <= 0 ) return 0x0020;
        return m_source.getServerDMType();
    }
    
    public boolean jsFunction_IsCompressedDataRequest()
    {
        // Compression and cache are plain flags read from the module, with no default substituted.
        return m_source.isCompress();
    }
    
    public boolean jsFunction_IsCachedDataRequest()
    {
        return m_source.useCache();
    }
}
