/*
 * Exposes an OZDBQuerySet to JavaScript as the class This_DBQuerySet, using the engine's naming
 * rule: jsGet_/jsSet_ pairs become script properties that read or write the wrapped query set, and
 * jsFunction_ methods become script calls. jsConstructor must run first, because every member
 * reads m_source. Methods that return other model objects ask the data module's script module for
 * its Event, which builds a wrapper from a component's JavaScript event ID plus the module's
 * context and scope; each of these returns null if any step throws. The data-action accessors read
 * the query set's current data action item and turn its source and destination entries into script
 * arrays through one converter that is created on first use.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDBQuerySet;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZProcedureDataSet;
import oz.dm.meta.OZRDBMultiDataSet;
import oz.dm.meta.OZScriptModule;
import oz.framework.dac.OZDACData;
import oz.framework.dac.OZDACItem;
import oz.script.js.Event;
import oz.script.js.OZJSConverter;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

/**
 * wrapping class. OZDBQuerySet
 */
public class This_DBQuerySet extends ScriptableObject
{

    /**
     * The wrapped query set. It is assigned only by jsConstructor, so members called before it
     * dereference null.
     */
    private OZDBQuerySet m_source = null;
    /**
     * Created by createScriptObject on its first call and reused for every later value this
     * wrapper converts.
     */
    private OZJSConverter m_converter;


    public String getClassName()
    {
        return "This_DBQuerySet";
    }

    public void jsConstructor(Object obj)
    {
        // The cast is unchecked, so passing anything other than an OZDBQuerySet throws
        // ClassCastException here.
        m_source = (OZDBQuerySet) obj;
    }

    /**
     * concurrent fetch 된 데이타를 넘겨받을 버퍼사이즈
     */
    public int jsGet_ConcurrentFetchSize()
    {
        // The engine rejects a script property with no getter, so both the getter and the setter
        // are kept for each property.
        return m_source.getConcurrentFetchSize();
    }

    /**
     * concurrent fetch 된 데이타를 넘겨받을 버퍼사이즈
     */
    public void jsSet_ConcurrentFetchSize( int fetch_size )
    {
        m_source.setConcurrentFetchSize( fetch_size );
    }


    /**
     * concurrent fetch 된 데이타를 넘겨받을 시작 Row Index
     */
    public int jsGet_ConcurrentFirstRow()
    {
        return m_source.getConcurrentFirstRow();
    }

    /**
     * concurrent fetch 된 데이타를 넘겨받을 시작 Row Index
     */
    public void jsSet_ConcurrentFirstRow( int firstrow )
    {
        m_source.setConcurrentFirstRow( firstrow );
    }


    public boolean jsGet_Hidden()
    {
        return m_source.getHidden();
    }

    public void jsSet_Hidden( boolean hidden )
    {
        m_source.setHidden( hidden );
    }


    public int jsGet_MaxRowCount()
    {
        return m_source.getMaxRow();
    }

    public void jsSet_MaxRowCount( int count )
    {
        m_source.setMaxRow( count );
    }


    public int jsGet_JDBCFetchRow()
    {
        // Reads the JDBC fetch row from the query set's data store. This only works when that
        // store is an OZDBMS; any other store type makes the cast throw.
        return ((OZDBMS)m_source.getDataStore()).getFetchRow();
    }

    public void jsSet_JDBCFetchRow( int row )
    {
        ((OZDBMS)m_source.getDataStore()).setFetchRow( row );
    }


    public boolean jsGet_UseCompiledSQL()
    {
        // The script name UseCompiledSQL maps to the query set's prepared-statement flag. The
        // setter below writes the same flag.
        return m_source.getUsePrepared();
    }

    public void jsSet_UseCompiledSQL(boolean on)
    {
        m_source.setUsePrepared( on );
    }

    public boolean jsGet_UseOZScript()
    {
        return m_source.useScript();
    }

    public void jsSet_UseOZScript(boolean on)
    {
        m_source.setUseScript( on );
    }

    public boolean jsGet_UseCompiledDataAction()
    {
        // UseCompiledDataAction maps to the separate DAC prepared flag, not to the SQL prepared
        // flag above.
        return m_source.useDACPrepared();
    }

    public void jsSet_UseCompiledDataAction(boolean on)
    {
        m_source.setDACUsePrepared( on );
    }

    public boolean jsGet_UseOZScriptOnInsert()
    {
        // There is one script-use flag for each of insert, delete and update, each separate from
        // the general UseOZScript flag.
        return m_source.useIScript();
    }

    public void jsSet_UseOZScriptOnInsert(boolean on)
    {
        m_source.setIScript( on );
    }

    public boolean jsGet_UseOZScriptOnDelete()
    {
        return m_source.useDScript();
    }

    public void jsSet_UseOZScriptOnDelete(boolean on)
    {
        m_source.setDScript( on );
    }

    public boolean jsGet_UseOZScriptOnUpdate()
    {
        return m_source.useUScript();
    }

    public void jsSet_UseOZScriptOnUpdate(boolean on)
    {
        m_source.setUScript( on );
    }

    public String jsGet_QueryString()
    {
    	// Prefers the execute-time query text. If getExecuteQuery throws, the design-time query
    	// from getQuery is returned instead.
    	try
    	{
    		return m_source.getExecuteQuery();
    	}
    	catch(Exception e)
    	{
    		return m_source.getQuery();
    	}
    }

    public void jsSet_QueryString( String query )
    {
    	// Writes the execute-time query when possible. If setExecuteQuery throws, the same text is
    	// stored as the design-time query instead.
    	try
    	{
    		m_source.setExecuteQuery( query );
    	}
    	catch(Exception e)
    	{
    		m_source.setQuery( query );
    	}
    }

    public String jsGet_InsertQueryString()
    {
        return m_source.getInsertQuery();
    }

    public void jsSet_InsertQueryString( String query )
    {
        m_source.setInsertQuery( query );
    }

    public String jsGet_DeleteQueryString()
    {
        return m_source.getDeleteQuery();
    }

    public void jsSet_DeleteQueryString( String query )
    {
        m_source.setDeleteQuery( query );
    }

    public String jsGet_UpdateQueryString()
    {
        return m_source.getUpdateQuery();
    }

    public void jsSet_UpdateQueryString( String query )
    {
        m_source.setUpdateQuery( query );
    }

    public boolean jsGet_FlushDataBeforeBinding()
    {
        return m_source.getFlushOnStart();
    }

    public void jsSet_FlushDataBeforeBinding( boolean on )
    {
        m_source.setFlushOnStart( on );
    }

    public boolean jsGet_FlushDataAfterBinding()
    {
        return m_source.getFlushOnEnd();
    }

    public void jsSet_FlushDataAfterBinding( boolean on )
    {
        m_source.setFlushOnEnd( on );
    }

    public String jsGet_TargetParameter()
    {
        // Only procedure data sets have a target parameter. Any other query set reads null here,
        // and the setter below silently ignores writes.
        if ( m_source instanceof OZProcedureDataSet )
        {
            return ((OZProcedureDataSet)m_source).getTargetParameter();
        }
        else return null;
    }

    public void jsSet_TargetParameter( String parameter )
    {
        if ( m_source instanceof OZProcedureDataSet )
        {
            ((OZProcedureDataSet)m_source).setTargetParameter( parameter );
        }
    }

/** function */

    public Object jsFunction_GetDataModule()
    {
        try
        {
            // Wraps the data module using the module's own event ID, inside the script module's
            // context and scope.
            OZDataModule dm = m_source.getDataModule();
            OZScriptModule smod = dm.getScriptModule();
            return smod.getEvent().createWrapperClass( dm.getJavaScriptEventID(),
                                  dm, smod.getContext(), smod.getScriptableObject() );
        }
        catch ( Exception e ) {}
        return null;
    }


    public String jsFunction_GetName()
    {
        return m_source.getName();
    }


    public Object jsFunction_GetDataStore()
    {
        try
        {
            OZDataModule dm = m_source.getDataModule();
            // The store is wrapped under its own event ID but still inside the data module's
            // script context.
            OZComponent ds = m_source.getDataStore();
            OZScriptModule smod = dm.getScriptModule();
            return smod.getEvent().createWrapperClass( ds.getJavaScriptEventID(),
                                  ds, smod.getContext(), smod.getScriptableObject() );
        }
        catch ( Exception e ) {}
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

    public Object[] jsFunction_GetDetailDataSets()
    {
        try
        {
            OZScriptModule smod = m_source.getDataModule().getScriptModule();
            Event ev = smod.getEvent();

            // Detail sets with event ID 0 are left out. A first pass counts the wrappable details
            // so the array has exact size, and a second pass fills it. Example: details with IDs
            // 5, 0 and 7 give an array of two wrappers, for the first and third sets.
            OZDataSet[] ds = m_source.getDetailSets();

            Object[] da;
            int i, idx, len = ds.length, alen = 0;
            for ( i=0; i<len; i++ )
            {
                if ( ds[i].getJavaScriptEventID() != 0 ) alen++;
            }
            da = new Object[alen];
            for ( i=0, idx=0; i<len; i++ )
            {
                if ( ds[i].getJavaScriptEventID() != 0 )
                {
                    da[idx] = ev.createWrapperClass( ds[i].getJavaScriptEventID(), ds[i],
                                       smod.getContext(), smod.getScriptableObject() );
                    idx++;
                }
            }
            return da;
        }
        catch ( Exception e ) {}
        return null;
    }

    public NativeArray jsFunction_GetDataFieldNames()
    {
        // Returns names in the order getDataFields gives them. Calculated fields come from
        // getCalcFields in the next method, not from this one.
        OZField[] fa = m_source.getDataFields();
        String[] fn = new String[ fa.length ];

        for ( int i=0; i<fn.length; i++ )
        {
            fn[i] = fa[i].getFieldName();
        }

        return new NativeArray( fn );
    }

    public NativeArray jsFunction_GetCalculatedFieldNames()
    {
        OZField[] fa = m_source.getCalcFields();
        String[] fn = new String[ fa.length ];

        for ( int i=0; i<fn.length; i++ )
        {
            fn[i] = fa[i].getFieldName();
        }

        return new NativeArray( fn );
    }

    public Object jsFunction_GetField( String fname )
    {
        try
        {
            OZDataModule dm = m_source.getDataModule();
            OZField f = m_source.getField( fname );
            OZScriptModule smod = dm.getScriptModule();

            Event ev = smod.getEvent();
            // type 2: calculated field
            if ( f.getType() == 2 )
            {
                // Calculated fields are wrapped with ID 4001 and all other fields with ID 4002. If
                // the lookup or the wrapping throws, the script gets null.
                return ev.createWrapperClass( 4001, f,
                                             smod.getContext(), smod.getScriptableObject() );
            }
            else
            {
                return ev.createWrapperClass( 4002, f,
                                             smod.getContext(), smod.getScriptableObject() );
            }
        }
        catch ( Exception e ) {}
        return null;
    }

    public Object jsFunction_GetMultiDataSet()
    {
        // Returns a second wrapper, ID 3009, around this same m_source, but only when it is a
        // multi data set; otherwise it returns null.
        if ( m_source instanceof OZRDBMultiDataSet )
        {
            try
            {
                OZScriptModule smod = m_source.getDataModule().getScriptModule();
                return smod.getEvent().createWrapperClass( 3009,
                                       m_source, smod.getContext(), smod.getScriptableObject() );
            }
            catch ( Exception e ) {}
        }

        return null;
    }

    public Object jsFunction_GetProcedureDataSet()
    {
        // Same pattern with ID 3010 for procedure data sets. Both wrappers share the one
        // underlying object.
        if ( m_source instanceof OZProcedureDataSet )
        {
            try
            {
                OZScriptModule smod = m_source.getDataModule().getScriptModule();
                return smod.getEvent().createWrapperClass( 3010,
                                       m_source, smod.getContext(), smod.getScriptableObject() );
            }
            catch ( Exception e ) {}
        }

        return null;
    }

    public int jsFunction_GetDrivenDataSetIndex()
    {
        // Returns -1 when the query set is not a multi data set, or when getIndex throws.
        if ( m_source instanceof OZRDBMultiDataSet )
        {
            try
            {
                return ((OZRDBMultiDataSet)m_source).getIndex( );
            }
            catch ( Exception e ) {}
        }

        return -1;
    }

    private NativeArray getNames(OZDACData[] dac)
    {
        // Returns field names in entry order, so index i here matches index i in getValues for the
        // same array.
        int size = dac.length;
        String[] names = new String[size];
        
        for( int i = 0 ; i < size ; i++ )
        {
            names[i] = dac[i].getFieldName();
        }
        
        return new NativeArray( names );
    }
    
    private NativeArray getValues(OZDACData[] dac)
    {
        int size = dac.length;
        Object[] values = new Object[size];
        
        for( int i = 0 ; i < size ; i++ )
        {
            // Each entry's data is converted according to its own field type, so one array can mix
            // script types.
            values[i] = createScriptObject( dac[i] );
        }
        
        return new NativeArray( values );
    }
    
    private Object getValue( OZDACData[] dac, String name )
    {
        int size = dac.length;

        // Returns the first entry whose field name matches exactly, case included. It returns null
        // when no entry matches, including when name is null.
        for( int i = 0 ; i < size ; i++ )
        {
            if( dac[i].getFieldName().equals( name ) == true )
                return createScriptObject( dac[i] );
        }
        
        return null;        
    }
    
    private Object createScriptObject( OZDACData data )
    {
        // The converter is bound to the context and scope of the script module that exists at the
        // first conversion.
        if( null == m_converter )
        {
            OZScriptModule smod = m_source.getDataModule().getScriptModule();
            m_converter = new OZJSConverter( smod.getContext(), smod.getScriptableObject() );
        }
        
        return m_converter.convertToJavascriptValue( data.getFieldType(), data.getFieldData() );
    }    
    
    public NativeArray jsFunction_GetSourceFields()
    {
        // The current data action element is re-read on every call. When no item is current, the
        // script gets null rather than an empty array.
        OZDACItem item = m_source.getCurrentDataActionElement();
        if( null == item ) return null;
        
        return getNames( item.m_source );
    }    
    
    public NativeArray jsFunction_GetSourceValues()
    {
        OZDACItem item = m_source.getCurrentDataActionElement();
        if( null == item ) return null;

        // Source values are index-aligned with GetSourceFields, because both walk item.m_source in
        // order.
        return getValues( item.m_source );
    }
    
    public NativeArray jsFunction_GetDestinationFields()
    {
        OZDACItem item = m_source.getCurrentDataActionElement();
        if( null == item ) return null;        
        
        return getNames( item.m_destination );
    }
    
    public NativeArray jsFunction_GetDestinationValues()
    {
        OZDACItem item = m_source.getCurrentDataActionElement();
        if( null == item ) return null;

        // Destination values are index-aligned with GetDestinationFields in the same way.
        return getValues( item.m_destination );
    }
    
    public Object jsFunction_GetSourceValue( String name )
    {
        OZDACItem item = m_source.getCurrentDataActionElement();
        if( null == item ) return null;        
       
        return getValue( item.m_source, name );
    }
    
    public Object jsFunction_GetDestinationValue( String name )
    {
        OZDACItem item = m_source.getCurrentDataActionElement();
        if( null == item ) return null;
        
        return getValue( item.m_destination, name );
    }   
    
    public int jsGet_QueryTimeout()
    {
    	// QueryTimeout and IgnoreQueryError have getters only, so scripts can read these settings
    	// but not change them.
    	return m_source.getQueryTimeout();
    }
    
    public boolean jsGet_IgnoreQueryError()
    {
    	return m_source.getIgnoreQueryError();
    }
    

}
