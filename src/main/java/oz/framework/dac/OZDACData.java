/*
 * Holds one named, typed column value, where the type is a java.sql.Types code and a null flag
 * overrides whatever data is stored. Readers get the value either as an object or as display text.
 * encoding re-encodes string-like values between two character sets in place.
 */
package oz.framework.dac;

import java.io.UnsupportedEncodingException;
import java.sql.Types;

import oz.util.StringUtil;

public class OZDACData
{
    private String m_fieldName;
    private int    m_fieldType;
    /**
     * When true, getFieldData and toStringData return null even if m_fieldData holds an object.
     */
    private boolean m_isNull;
    /**
     * setIsNull leaves this untouched, so clearing the null flag exposes the earlier data again.
     */
    private Object m_fieldData;

    public OZDACData()
    {
        super();
    }

    public OZDACData(String fieldName, int fieldType, boolean isNull,
                     Object fieldData)
    {
        super();

        m_fieldName = fieldName;
        m_fieldType = fieldType;
        m_isNull = isNull;
        m_fieldData = fieldData;
    }

    public String getFieldName()
    {
        return m_fieldName;
    }

    public int getFieldType()
    {
        return m_fieldType;
    }

    public boolean isNull()
    {
        return m_isNull;
    }

    public Object getFieldData()
    {
        if(m_isNull) {
            return null;
        }

        return m_fieldData;
    }

    /**
     * Binary types give the fixed text <BinaryData> instead of their bytes. Every other type uses
     * the object's toString, so the data must be non-null whenever the null flag is false.
     */
    public String toStringData()
    {
        if(m_isNull) {
            return null;
        }
        
        switch(m_fieldType) {
            case Types.BINARY:
            case Types.BLOB:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                {
                    return "<BinaryData>";
                }

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            default:
                {
                    return m_fieldData.toString();
                }
        }
    }

    public void setFieldName(String fieldName)
    {
        m_fieldName = fieldName;
    }

    public void setFieldType(int fieldType)
    {
        m_fieldType = fieldType;
    }

    public void setIsNull(boolean isNull)
    {
        m_isNull = isNull;
    }

    public void setFieldData(Object fieldData)
    {
        m_fieldData = fieldData;
    }

    /**
     * Numeric, date, time and binary types are left unchanged. Any other type code, unknown ones
     * included, must hold a String, or the cast throws ClassCastException. Example: a VARCHAR
     * field is replaced by its text converted from beforeEncoding to afterEncoding.
     */
    public void encoding(String beforeEncoding, String afterEncoding) 
            throws UnsupportedEncodingException
    {
        switch(m_fieldType) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.BINARY:
            case Types.BLOB:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.NUMERIC:  // BigDecimal 의 toString 하면 숫자만 나오는 string
                                 // 이기 때문에 encoding 을 하지 않음
            case Types.DECIMAL:
                {
                    break;
                }

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
            case Types.OTHER:
            default:
                {
                    // 위의 case 분류 내용이외의 것은 모두 String 으로
                    // casting 해서 encoding 해야함
                    m_fieldData = StringUtil.convertEncoding((String) m_fieldData,
                                                        beforeEncoding,
                                                        afterEncoding);
                    
                    break;
                }
        }
    }
}
