/*
 * Exposes a CSV data set to scripts through the bundled JavaScript engine, where jsGet_/jsSet_
 * methods become script properties and jsFunction_ methods become script functions. Nearly every
 * property passes straight through to the wrapped OZCSVSet. Source settings read the set's current
 * statement on every call: an HTTP statement supplies URL, encoding, logging, POST and retry
 * values, and any other statement is treated as a file statement. Navigation functions such as
 * GetDataModule, GetDetailDataSets and GetField do not return raw objects. They ask the data
 * module's script module for its Event and build wrapper objects keyed by a JavaScript event ID,
 * so scripts only ever see wrapped objects.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZCSVSet;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZFileStatement;
import oz.dm.meta.OZFileStore;
import oz.dm.meta.OZHTTPStatement;
import oz.dm.meta.OZHTTPStore;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZStatement;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

/* JavaScript This 객체의 Wrapper Class */
public class This_CSVDataSet extends ScriptableObject {

	/**
	 * Wrapped CSV set; it stays null until jsConstructor runs, so every property and function
	 * depends on construction happening first.
	 */
	private OZCSVSet m_source = null;


	public String getClassName() {
		return "This_CSVDataSet";
	}

	/**
	 * The engine calls this when a script constructs the object; the argument must be an OZCSVSet
	 * or the cast throws ClassCastException.
	 */
	public void jsConstructor(Object src) {
		m_source = (OZCSVSet) src;
	}


	public int jsGet_ConcurrentFetchSize() {
		return m_source.getConcurrentFetchSize();
	}
    
    public void jsSet_ConcurrentFetchSize( int netxCnt ) {
		m_source.setConcurrentFetchSize( netxCnt );
    }  
    
	public int jsGet_ConcurrentFirstRow() {
		return m_source.getConcurrentFirstRow();
	}
    
	public void jsSet_ConcurrentFirstRow( int firstRow ) {
		m_source.setConcurrentFirstRow( firstRow );
    }
        
	public boolean jsGet_Hidden() {
		return m_source.getHidden();
	}
    
	public void jsSet_Hidden( boolean hidden ) {
		m_source.setHidden( hidden );
    }

	public int jsGet_MaxRowCount() {
		return m_source.getMaxRow();
	}
    
	public void jsSet_MaxRowCount( int maxRow ) {
		m_source.setMaxRow( maxRow );
    }
    
	public String jsGet_CharacterSet() {
		return m_source.getCharacterSet();
	}
    
	public void jsSet_CharacterSet( String characterSet ) {
		m_source.setCharacterSet( characterSet );
    }
    
	public boolean jsGet_HasFieldType() {
		return m_source.getHasFieldType();
	}
    
	public void jsSet_HasFieldType( boolean hasFieldType ) {
		m_source.setHasFieldType( hasFieldType );
    }
    
	/**
	 * The script property ColumnDelimiter maps onto the set's field delimiter, and RowDelimiter
	 * below maps onto its line delimiter.
	 */
	public String jsGet_ColumnDelimiter() {
		return m_source.getFieldDelimeter();
	}
    
	public void jsSet_ColumnDelimiter( String fieldDelimiter ) {
		m_source.setFieldDelimeter( fieldDelimiter );
    }
    
	public String jsGet_RowDelimiter() {
		return m_source.getLineDelimiter();
	}
    
	public void jsSet_RowDelimiter( String lineDelimiter ) {
		m_source.setLineDelimiter( lineDelimiter );
    }

    public String jsGet_NullMark() {
        return m_source.getNullMark();
    }

    public void jsSet_NullMark( String nullMark ) {
        m_source.setNullMark( nullMark );
    }

	/**
	 * ParseErrorCode is backed by the set's check-error string rather than a separate field.
	 */
	public String jsGet_ParseErrorCode() {
		return m_source.getCheckError();
	}
    
	public void jsSet_ParseErrorCode( String checkError ) {
		m_source.setCheckError( checkError );
    }

	/**
	 * URL is overloaded: for an HTTP statement it is the request URL; otherwise the statement is
	 * cast to a file statement and the value is its file name.
	 */
	public String jsGet_URL() {
        OZStatement stmt    = m_source.getStatement();
        
        if( stmt instanceof OZHTTPStatement ) {
            return( ((OZHTTPStatement)stmt).getURL() );
        } else {
            return( ((OZFileStatement)stmt).getFileName() );
        }
	}
    
	/**
	 * Mirrors jsGet_URL, so the same string becomes a URL or a file name depending on which
	 * statement is in place at call time.
	 */
	public void jsSet_URL( String url ) {
        OZStatement stmt    = m_source.getStatement();
        
        if( stmt instanceof OZHTTPStatement ) {
            ((OZHTTPStatement)stmt).setURL( url );
        } else {
            ((OZFileStatement)stmt).setFileName( url );
        }
    }

	/**
	 * The HTTP-only settings from here to ConnectionRetryCount share one pattern: for a non-HTTP
	 * statement the getter returns a fixed fallback (false, null, false, 5) and the setter does
	 * nothing.
	 */
	public boolean jsGet_EncodingURL() {
        OZStatement stmt    = m_source.getStatement();
        
        if( stmt instanceof OZHTTPStatement ) {
            return( ((OZHTTPStatement)stmt).getURLEncode() );
        } else {
            return( false );
        }
	}
    
	public void jsSet_EncodingURL( boolean encodingURL ) {
        OZStatement stmt    = m_source.getStatement();
        
        // The statement is fetched anew on every call, so a value set while a file statement is
        // active is dropped, not stored for a later HTTP statement.
        if( stmt instanceof OZHTTPStatement ) {
            ((OZHTTPStatement)stmt).setURLEncode( encodingURL );
        }
    }

	public String jsGet_HTTPLogFileName() {
        OZStatement stmt    = m_source.getStatement();
        
        if( stmt instanceof OZHTTPStatement ) {
            return( ((OZHTTPStatement)stmt).getFileNameToLog() );
        } else {
            return( null );
        }
	}
    
	public void jsSet_HTTPLogFileName( String httpLogFileName ) {
        OZStatement stmt    = m_source.getStatement();
        
        if( stmt instanceof OZHTTPStatement ) {
            ((OZHTTPStatement)stmt).setFileNameToLog( httpLogFileName );
        }
    }

	public boolean jsGet_DoPost() {
        OZStatement stmt    = m_source.getStatement();

        if( stmt instanceof OZHTTPStatement ) {
            return( ((OZHTTPStatement)stmt).getDoPost() );
        } else {
            return( false );
        }
	}
    
	public void jsSet_DoPost( boolean doPost ) {
        OZStatement stmt    = m_source.getStatement();
        
        if( stmt instanceof OZHTTPStatement ) {
            ((OZHTTPStatement)stmt).setDoPost( doPost );
        }
    }

	public int jsGet_ConnectionRetryCount() {
        OZStatement stmt    = m_source.getStatement();

        if( stmt instanceof OZHTTPStatement ) {
            return( ((OZHTTPStatement)stmt).getErrorRetryCount() );
        } else {
            return( 5 );
        }
	}
    
	public void jsSet_ConnectionRetryCount( int cnt ) {
        OZStatement stmt    = m_source.getStatement();
        
        if( stmt instanceof OZHTTPStatement ) {
            ((OZHTTPStatement)stmt).setErrorRetryCount( cnt );
        }
    }
    
    /**
     * FlushDataBeforeBinding maps onto the set's flush-on-start flag, and FlushDataAfterBinding
     * below maps onto flush-on-end.
     */
    public boolean jsGet_FlushDataBeforeBinding() {
        return( m_source.getFlushOnStart() );
    }
    
    public void jsSet_FlushDataBeforeBinding( boolean flush ) {
        m_source.setFlushOnStart( flush );
    }
    
    public boolean jsGet_FlushDataAfterBinding() {
        return( m_source.getFlushOnEnd() );
    }
    
    public void jsSet_FlushDataAfterBinding( boolean flush ) {
        m_source.setFlushOnEnd( flush );
    }    
    


	/* OZDataSet 함수들 */
    /**
     * same as this.OZDataModule
     * @return this.OZDataModule
     */
    public Object jsFunction_GetDataModule() {
        // Builds a new wrapper on each call, using the data module's own event ID; a failure
        // anywhere in the chain gives the script null instead of an exception.
        try {
            OZDataModule        dataModule  = m_source.getDataModule();
            OZScriptModule  ozScript    = dataModule.getScriptModule();
            Event           event       = ozScript.getEvent();
            return( event.createWrapperClass(
                    dataModule.getJavaScriptEventID(),
                    dataModule,
                    ozScript.getContext(),
                    ozScript.getScriptableObject() ) );
        } catch ( Exception ex ) {
            return( null );	
        }
    }
	public String jsFunction_GetName( ) {
		return m_source.getName();
	}
	public String jsFunction_GetMasterDataSetName( ) {
		return m_source.getMasterSetName();
	}        
	public boolean jsFunction_IsMasterDataSet( ) {
		return m_source.isMaster();
	}
    /**
     * Builds the array in two passes over the detail sets, first to count and then to fill, so it
     * is sized exactly without a growable list.
     */
    public Object[] jsFunction_GetDetailDataSets() {
        try {
            OZDataModule    dm  = m_source.getDataModule();
            OZScriptModule  sm  = dm.getScriptModule();
            Event           e   = sm.getEvent();
            
            OZDataSet[]     ods = m_source.getDetailSets();
            int             size    = ods.length;
            Object[]        os;
            int             count   = 0;
            
            for( int i = 0; i < size; i++ ) {
                // Only detail sets with a nonzero event ID get wrappers; for example, details with
                // IDs 7, 0 and 9 yield a two-element array in their original order.
                if( ods[i].getJavaScriptEventID() != 0 ) {
                    count++;
                }
            }
            
            os      = new Object[count];
            // The counter is reset so the second pass can reuse it as the write index into os.
            count   = 0;
            
            for( int i = 0; i < size; i++ ) {
                if( ods[i].getJavaScriptEventID() != 0 ) {
                    os[count]   = e.createWrapperClass(
                        ods[i].getJavaScriptEventID(),
                        ods[i],
                        sm.getContext(),
                        sm.getScriptableObject() );
                    count++;
                }
            }            
            return( os );
        } catch( Exception e ) {
            // Any exception, even after some wrappers were built, returns null rather than a
            // partial array.
            return( null );
        }
    }    

	/**
	 * Copies each data field's name, in order, into a JavaScript array; unlike the
	 * wrapper-building functions, no exception is caught here.
	 */
	public NativeArray jsFunction_GetDataFieldNames( ) {
		OZField [] fields = m_source.getDataFields();	
		
		String [] names = new String[fields.length];
		
		for (int i=0; i<names.length; i++) {
			names[i] = fields[i].getFieldName();
		}
		
		return new NativeArray(names);
	}

    public NativeArray jsFunction_GetCalculatedFieldNames() {
        OZField[] fields    = m_source.getCalcFields();

        String[] names      = new String[fields.length];

        for( int i = 0; i < names.length; i++ ) {
            names[i] = fields[i].getFieldName();
        }
        return( new NativeArray(names) );
    }
		
	public Object jsFunction_GetField( String fName ) {
		try {
            OZDataModule    dataModule  = m_source.getDataModule();
			OZField         field       = m_source.getField( fName );
            OZScriptModule  ozScript    = dataModule.getScriptModule();
            Event           event       = ozScript.getEvent();

            // Type 2 is the same test This_CalculatedField.IsCalculatedField uses; it selects
            // wrapper ID 4001, and every other field type gets 4002.
            if( field.getType() == 2 ) {
                return( event.createWrapperClass(
                    4001,
                    field,
                    ozScript.getContext(),
                    ozScript.getScriptableObject() ) );
            } else {
                return( event.createWrapperClass(
                    4002,
                    field,
                    ozScript.getContext(),
                    ozScript.getScriptableObject() ) );
            }
         } catch( Exception e ) {
             // An unknown name or any wrapping failure reaches the script as null.
             return( null );
         }       
	}
    
	public boolean jsFunction_ISFileStore() {
		// Both store checks are plain instanceof tests, so a store of neither class makes
		// ISFileStore and ISHTTPStore both false.
		return ( m_source.getDataStore() instanceof OZFileStore );
	}

	public boolean jsFunction_ISHTTPStore() {
		return ( m_source.getDataStore() instanceof OZHTTPStore );
	}

}
