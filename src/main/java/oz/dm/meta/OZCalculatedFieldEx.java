/*
 * Extends the calculated field so scripts can query data: it reads its script type from the
 * SCRIPTTYPE attribute, reports event 4004, and exposes the owning data set's name, the evaluation
 * counter and other fields' values converted to typed Java objects. getDataSetValue resolves a
 * "DataSet.Field" or bare field name, and it prefers a shadow data set set just before the call,
 * which it clears after every lookup. setFieldData writes the inherited value, which the parent
 * returns when no event handler calculates a result. Two convertValue overloads apply the same
 * SQL-type mapping to HCField and OZField.
 */
package oz.dm.meta;

import java.util.Date;

import org.xml.sax.AttributeList;

import oz.dm.hc.HCDataSet;
import oz.dm.hc.HCField;

public class OZCalculatedFieldEx extends OZCalculatedField
{
    /**
     * Serves exactly one lookup: getDataSetValue reads from it instead of resolving a name, then
     * sets it back to null.
     */
    HCDataSet shadowDataSet;


    /**
     * Overrides the parent's 4001.
     */
    public int getJavaScriptEventID(){
    	return 4004;
    }
    
    protected void setShowdowDataSet( HCDataSet shadowDataSet )
    {
        this.shadowDataSet = shadowDataSet;
    }


    public String getDataSetName()
    {
        return dataSet.getName();
    }


    /**
     * Returns the inherited counter: -1 before any JavaScript evaluation and 0 during the first
     * one.
     */
    public int getDataSetRowIndex()
    {
        return rowIndex;
    }


    public Object getDataSetValue( String name )
    {
        int n;
        String pre = getDataSetName();
        Object dat;

        // Only a dot after the first character splits the name: "ORDERS.QTY" gives pre "ORDERS"
        // and name "QTY", and "A.B.C" gives "A" and "B.C". ".QTY" keeps the whole string as the
        // field name with this field's own data set.
        if ( ( n = name.indexOf( "." ) ) > 0 )
        {
            pre = name.substring( 0, n );
            name = name.substring( n + 1 );
        }

        // With a shadow data set the prefix is ignored and only the bare field name is looked up
        // there.
        if ( shadowDataSet != null )
        {
            dat = convertValue( shadowDataSet.getField( name ) );
        }
        else
        {
            // If getDataSet returns null for pre, the getField call throws NullPointerException
            // out of this method. A null field, by contrast, is caught inside convertValue and
            // yields null.
            dat = convertValue( getDataModule().getDataSet( pre ).getField( name ) );
        }
        // Cleared on every call, including calls from IsDataSetValueNull, so the shadow must be
        // set again before each lookup meant for it.
        shadowDataSet = null;
        return dat;
    }


    /**
     * This value is what the parent returns when no handler calculated a result, and while it is
     * non-null the expression path returns it instead of evaluating.
     */
    public void setFieldData( Object object )
    {
        value = object;
    }


    /**
     * True only when conversion produced null: an unsupported type, non-numeric text in a numeric
     * column, a null BIT value or any other exception. Null INTEGER or CHAR values map to 0 or ""
     * and so count as non-null. This call also consumes any shadow data set.
     */
    public boolean IsDataSetValueNull( String name )
    {
        if ( getDataSetValue( name ) == null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * The match is case-insensitive, so "javascript" counts. A missing SCRIPTTYPE attribute
     * explicitly sets the flag to false.
     */
    public void setAttr( AttributeList atts )
    {
        super.setAttr( atts );

        String s = atts.getValue( "SCRIPTTYPE" );
        if ( s != null )
        {
            this.setIsJavaScript( s.equalsIgnoreCase( "JavaScript" ) );
        }
        else
        {
            this.setIsJavaScript( false );
        }
    }


    /**
     * Maps the field by its java.sql.Types code, using its string form for parsing. Any exception
     * not handled inside a case reaches the outer catch and yields null, and so does an unlisted
     * type.
     */
    private Object convertValue( HCField field )
    {
        try
        {
            int type = field.getFieldType();

            String v = field.getString();

            switch ( type )
            {
                // Both a null string and unparsable text such as "7.5" give Integer 0.
                case java.sql.Types.INTEGER:
                {
                    try
                    {
                        if ( v == null )
                        {
                            return new Integer( 0 );
                        }
                        return new Integer( Integer.parseInt( v ) );
                    }
                    catch ( NumberFormatException e )
                    {
                        return new Integer( 0 );
                    }
                }

                // If getDate throws and the string is null or empty, the result is Date(0), the
                // epoch. A non-empty string has no return or break here, so control falls through
                // to the TIME attempt, then TIMESTAMP, then the numeric parse. Text like "abc"
                // fails all of them and returns null.
                case java.sql.Types.DATE:
                {
                    try
                    {
                        return new Date( field.getDate().getTime() );
                    }
                    catch ( Exception e )
                    {
                        if ( v == null || v.length() == 0 )
                        {
                            // 값이 없는 경우이다 NullPointException 을 내보내지 않는다.
                            return new Date( 0 );
                        }
                        // 값이 있으면 Time 형식으로 다시 시도한다.
                    }
                }

                // Reached directly for TIME columns or by fall-through from DATE.
                case java.sql.Types.TIME:
                {
                    // Time 형식도 Timestamp 형식처럼 값을 처리한다
                    try
                    {
                        return new Date( field.getTime().getTime() );
                    }
                    catch ( Exception e )
                    {
                        if ( v == null || v.length() == 0 )
                        {
                            // 값이 없는 경우이다 NullPointException 을 내보내지 않는다.
                            return new Date( 0 );
                        }
                        // 값이 있으면 Timestamp 형식으로 다시 시도한다.
                    }
                }

                // This is the last date-style attempt; a non-empty string that fails here falls
                // through to the numeric parse below.
                case java.sql.Types.TIMESTAMP:
                {
                    try
                    {
                        return new Date( field.getTimestamp().getTime() );
                    }
                    catch ( Exception e )
                    {
                        if ( v == null || v.length() == 0 )
                        {
                            // 값이 없는 경우이다 NullPointException 을 내보내지 않는다.
                            return new Date( 0 );
                        }
                        // 값이 있으면 숫자로 다시 시도한다.
                    }
                }

                // tinyint, smallint, bigint, float, double
                case java.sql.Types.TINYINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.BIGINT:
                case java.sql.Types.FLOAT:
                case java.sql.Types.DOUBLE:
                {
                    // "12.5" gives 12.5, and null gives 0.0. Double.valueOf("") throws, so an
                    // empty string reaches the catch and also gives 0.0, while other non-numeric
                    // text gives null.
                    try
                    {
                        if ( v == null )
                        {
                            return new Double( 0 );
                        }
                        return new Double( Double.valueOf( v ).doubleValue() );
                    }
                    catch ( NumberFormatException e )
                    {
                        /* double 형의 경우 값이 없는 경우에는 double형의 0으로 셋팅 */
                        if ( v.length() == 0 )
                        {
                            return new Double( 0 );
                        }
                        else
                        {
                            return null;
                        }
                    }
                }

                // Parsed to Double like the case above, so DECIMAL and NUMERIC digits beyond
                // double precision are lost.
                case java.sql.Types.DECIMAL:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.REAL:
                {
                    try
                    {
                        if ( v == null )
                        {
                            return new Double( 0 );
                        }
                        return new Double( Double.valueOf( v ).doubleValue() );
                    }
                    catch ( NumberFormatException e )
                    {
                        /* double 형의 경우 값이 없는 경우에는 double형의 0으로 셋팅 */
                        if ( v.length() == 0 )
                        {
                            return new Double( 0 );
                        }
                        else
                        {
                            return null;
                        }
                    }
                }

                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:
                {
                    // A null string becomes "" rather than null.
                    if ( v == null )
                    {
                        return new String( "" );
                    }
                    return new String( v );
                }

                case java.sql.Types.BIT:
                {
                    // "TRUE" in any case gives true and anything else gives false. A null string
                    // throws here, and the outer catch turns that into null.
                    return new Boolean( v.equalsIgnoreCase( "true" ) );
                }

                // Unlisted types fall out of the switch and return null.
                default:
                {}
            }
        }
        catch ( Exception e )
        {

        }
        return null;
    }


    /**
     * Applies the same mapping as the HCField overload to OZField. The two must stay in step, or
     * lookups with and without a shadow data set would convert the same data differently.
     */
    private Object convertValue( OZField field )
    {
        try
        {
            int type = field.getFieldType();

            String v = field.getString();

            switch ( type )
            {
                case java.sql.Types.INTEGER:
                {
                    try
                    {
                        if ( v == null )
                        {
                            return new Integer( 0 );
                        }
                        return new Integer( Integer.parseInt( v ) );
                    }
                    catch ( NumberFormatException e )
                    {
                        return new Integer( 0 );
                    }
                }

                // A non-empty string that getDate rejects falls through to the TIME, TIMESTAMP and
                // numeric attempts, exactly as in the HCField overload.
                case java.sql.Types.DATE:
                {
                    try
                    {
                        return new Date( field.getDate().getTime() );
                    }
                    catch ( Exception e )
                    {
                        if ( v == null || v.length() == 0 )
                        {
                            // 값이 없는 경우이다 NullPointException 을 내보내지 않는다.
                            return new Date( 0 );
                        }
                        // 값이 있으면 Time 형식으로 다시 시도한다.
                    }
                }

                case java.sql.Types.TIME:
                {
                    // Time 형식도 Timestamp 형식처럼 값을 처리한다
                    try
                    {
                        return new Date( field.getTime().getTime() );
                    }
                    catch ( Exception e )
                    {
                        if ( v == null || v.length() == 0 )
                        {
                            // 값이 없는 경우이다 NullPointException 을 내보내지 않는다.
                            return new Date( 0 );
                        }
                        // 값이 있으면 Timestamp 형식으로 다시 시도한다.
                    }
                }

                case java.sql.Types.TIMESTAMP:
                {
                    try
                    {
                        return new Date( field.getTimestamp().getTime() );
                    }
                    catch ( Exception e )
                    {
                        if ( v == null || v.length() == 0 )
                        {
                            // 값이 없는 경우이다 NullPointException 을 내보내지 않는다.
                            return new Date( 0 );
                        }
                        // 값이 있으면 숫자로 다시 시도한다.
                    }
                }

                // tinyint, smallint, bigint, float, double
                case java.sql.Types.TINYINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.BIGINT:
                case java.sql.Types.FLOAT:
                case java.sql.Types.DOUBLE:
                {
                    try
                    {
                        if ( v == null )
                        {
                            return new Double( 0 );
                        }
                        return new Double( Double.valueOf( v ).doubleValue() );
                    }
                    catch ( NumberFormatException e )
                    {
                        /* double 형의 경우 값이 없는 경우에는 double형의 0으로 셋팅 */
                        if ( v.length() == 0 )
                        {
                            return new Double( 0 );
                        }
                        else
                        {
                            return null;
                        }
                    }
                }

                case java.sql.Types.DECIMAL:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.REAL:
                {
                    try
                    {
                        if ( v == null )
                        {
                            return new Double( 0 );
                        }
                        return new Double( Double.valueOf( v ).doubleValue() );
                    }
                    catch ( NumberFormatException e )
                    {
                        /* double 형의 경우 값이 없는 경우에는 double형의 0으로 셋팅 */
                        if ( v.length() == 0 )
                        {
                            return new Double( 0 );
                        }
                        else
                        {
                            return null;
                        }
                    }
                }

                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:
                {
                    if ( v == null )
                    {
                        return new String( "" );
                    }
                    return new String( v );
                }

                case java.sql.Types.BIT:
                {
                    // A null string throws here and comes back as null through the outer catch.
                    return new Boolean( v.equalsIgnoreCase( "true" ) );
                }

                default:
                {}
            }
        }
        catch ( Exception e )
        {

        }
        return null;
    }

}
