/*
 * Exposes one OZField to scripts as This_DataField. It reports the field's name, SQL type name,
 * null state and calculated state, and converts the field's session string into a script value
 * chosen by its java.sql.Types code. jsConstructor must set m_source before any other member is
 * used.
 */
package oz.script.js.wrapper;

import java.sql.Types;
import java.util.Date;

import oz.dm.meta.OZField;
import oz.uds.ResultSetMetaSkeleton;

import ozs.org.mozilla.javascript.ScriptableObject;

/**
 * wrapping class. OZField
 */
public class This_DataField extends ScriptableObject
{
    private OZField m_source = null;
    
    public String getClassName()
    {
        return "This_DataField";
    }
    
    public void jsConstructor( Object obj )
    {
        m_source = (OZField)obj;
    }        
    
    public String jsFunction_GetFieldName()
    {
        return m_source.getFieldName();
    }
    
    public String jsFunction_GetFieldType()
    {
        // Turns the field's numeric java.sql.Types code into a type name through
        // ResultSetMetaSkeleton.
        return ResultSetMetaSkeleton.typeName( m_source.getFieldType() );
    }
    
    public boolean jsFunction_IsNull() 
    {
        return m_source.isNull();
    }

    public boolean jsFunction_IsCalculatedField()
    {
        // type 2: calculated field
        return m_source.getType() == 2;
    }
    public Object  jsFunction_GetValue()
    {
        try
        {
            // The type and the session string are read once. Every branch below works from these
            // two values, or from the typed date getters.
            int type = m_source.getFieldType();
            String str = m_source.getStringFromSession();

            switch( type )
            {
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
                if( str == null )
                {
                    // Character types never return null: a missing value becomes an empty string.
                    return new String("");
                }

                return new String(str);

            case Types.INTEGER:
            	try
            	{
            		if( str == null )
                    {
                		// A missing or unparsable integer becomes 0. Example: "12a" throws
                		// NumberFormatException and yields 0.
                		return new Integer(0);
                    }
            		
            		return new Integer( Integer.parseInt(str) );
            	}
            	catch( NumberFormatException e )
            	{
            		return new Integer(0);
            	}
            	
            case Types.BIT:
                // Only "true" in any letter case gives true, so "1" gives false. A null string
                // throws here, and the outer catch then returns null.
                return new Boolean( str.equalsIgnoreCase( "true" ) );

            // a date/time value that cannot be read but has a non-empty string
            // falls through to the following conversions
            case Types.DATE:
                try
                {
                    return new Date( m_source.getDate().getTime() );
                }
                catch( Exception fe )
                {
                    if( str == null || str.length() == 0 )
                    {
                        // A missing or empty string becomes Date(0), the epoch.
                        return new Date(0);
                    }
                }

            case Types.TIME:
                try
                {
                    return new Date( m_source.getTime().getTime() );
                }
                catch( Exception fe )
                {
                    if( str == null || str.length() == 0 )
                    {
                        return new Date(0);
                    }
                }

            case Types.TIMESTAMP:
                try
                {
                    return new Date( m_source.getTimestamp().getTime() );
                }
                catch( Exception fe )
                {
                    if( str == null || str.length() == 0 )
                    {
                        return new Date(0);
                    }
                }

            case Types.TINYINT:
            case Types.BIGINT:
            case Types.SMALLINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                // All numeric types come back as Double. Example: "3" gives 3.0. A null string
                // gives 0.0, and an empty string that fails to parse also gives 0.0.
                try
                {
                    if( str == null )
                    {
                        return new Double( 0 );
                    }

                    return new Double( Double.valueOf(str).doubleValue() );
                }
                catch( NumberFormatException e )
                {
                    if( str.length() == 0 )
                    {
                        return new Double(0);
                    }
                }
                // A non-empty string that fails to parse reaches this break and returns null. The
                // same happens to date text that reached here by falling through.
                break;
            }
            // Type codes that are not listed, such as binary types, return null.
            return null;
        }
        catch( Exception e )
        {
            return null;
        }
    }

}
