/*
 * Exposes a calculated field to scripts and converts its value into a JavaScript-friendly Java
 * object. GetValue reads the field's session value as a string and picks a conversion from its
 * JDBC type code. Missing or empty input usually becomes a zero value, while failures return null
 * instead of throwing.
 */
package oz.script.js.wrapper;

import java.sql.Types;
import java.util.Date;

import oz.dm.meta.OZCalculatedField;
import oz.uds.ResultSetMetaSkeleton;

import ozs.org.mozilla.javascript.ScriptableObject;

/* JavaScript This 객체의 Wrapper Class */
public class This_CalculatedField extends ScriptableObject {

	private OZCalculatedField m_source = null;


	public String getClassName() {
		return "This_CalculatedField";
	}

	/**
	 * The argument must be an OZCalculatedField or the cast throws; all other methods need this to
	 * have run first.
	 */
	public void jsConstructor(Object src) {
		m_source = (OZCalculatedField) src;
	}


	/* function list */
	

	public String jsFunction_GetFieldName() {
		return(m_source.getFieldName());
	}


	public String jsFunction_GetFieldType() {
		return(ResultSetMetaSkeleton.typeName(m_source.getFieldType()));
	}

    public boolean jsFunction_IsNull() {
        return( m_source.isNull() );
    }

	public boolean jsFunction_IsCalculatedField() {
		// Type 2 marks a calculated field, the same code This_CSVDataSet.GetField uses to choose
		// the wrapper ID.
		return(m_source.getType() == 2);
	}

	public Object jsFunction_GetValue() {
		try {

			int fieldType = m_source.getFieldType();
			String value = m_source.getStringFromSession();
			switch (fieldType) {
				case Types.BIT:
                    // A null string throws here and the outer catch returns null; only "true", in
                    // any letter case, gives true.
                    return( new Boolean( value.equalsIgnoreCase( "true" ) ) );
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					if (value == null)
						return(new String(""));
					return(new String(value));
				case Types.INTEGER:
					// Null text and unparsable text both give 0; for example, "12a" yields 0, not
					// an error.
					try {
						if (value == null)
							return(new Integer(0));
						return(new Integer(Integer.parseInt(value)));
					} catch (NumberFormatException e) {
						return(new Integer(0));
					}
				// an unparsable non-empty date/time value falls through to the next conversion
				case Types.DATE:
					try {
						return(new Date((m_source.getDate()).getTime()));
					} catch (Exception e) {
						if (value == null)
							return(new Date(0));
						if (value.length() == 0)
							return(new Date(0));
					}
				case Types.TIME:
					try {
						return(new Date((m_source.getTime()).getTime()));
					} catch (Exception e) {
						if (value == null)
							return(new Date(0));
						if (value.length() == 0)
							return(new Date(0));
					}
				case Types.TIMESTAMP:
					try {
						return(new Date((m_source.getTimestamp()).getTime()));
					} catch (Exception e) {
						if (value == null)
							return(new Date(0));
						if (value.length() == 0)
							return(new Date(0));
					}
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.BIGINT:
					// Every numeric type, including integer codes such as TINYINT and BIGINT,
					// becomes a Double; "" yields 0.0, and non-numeric text reaches the null
					// return.
					try {
						if (value == null)
							return(new Double(0.0));
						return(new Double(Double.valueOf(value).doubleValue()));
					} catch (NumberFormatException e) {
						if (value.length() == 0)
							return(new Double(0.0));
					}
					return( null );
				// Any type code not listed above, such as Types.BLOB, returns null.
				default :
					return( null );
			}
            
		} catch (Exception e) {
			return( null );
		}
	}

}
