package oz.dm.hc;

import java.io.IOException;

import oz.dm.stream.DMInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Base field: the typed getters parse getString() unless a subclass overrides them, and every
 * getter returns null, 0 or false when isNull is set.
 */
public abstract  class BasicField implements HCField {
	
	public final static boolean 	NULL_FLAG		= true;
	public final static boolean 	NOT_NULL_FLAG	= false;
	public final static String 		NULL_MARK = "";
	
	protected int fieldType;
	protected int type;
	private String name;
	private boolean isParameter;
	/**
	 * Starts true, so a field reads as null until readValue sets the flag.
	 */
	protected boolean isNull = true;
    
	public BasicField(int type, int fieldType) {
		this.type = type;
		this.fieldType = fieldType;
	}

	public final String getName() {
		return getFieldName();
	}
    
    /**
     * set field name
     * @param name - name of the field
     */
    public final void setFieldName(String name) {
    	this.name = name;
    }
	
	/**
	 * @return field name
     */
    public final String getFieldName() {
    	return name;
    }

	/**
	 * Internal type of field
	 * @return int, 1 for a data field, 2 for a calc field
     */
    public final int getType() {
    	return type;
    }
	
	/**
	 * Type is the type of SQL field type
	 */
	public final int getFieldType() {
		return fieldType;
	}
	
	public final boolean isNull() {
		return isNull;
	}
    
	/**
	 * get data stream object; none by default
     */
	public java.io.InputStream getInputStream() {
		return null;
	}

	public byte[] getBytes() {
		return null;
	}

    public java.sql.Date getDate() {
    	// Needs getString() in yyyy-mm-dd form; any other text makes valueOf throw
    	// IllegalArgumentException.
    	return isNull ? null : java.sql.Date.valueOf(getString());
    }

	public java.sql.Time getTime() {
		return isNull ? null : java.sql.Time.valueOf(getString());
	}
	
	public java.sql.Timestamp getTimestamp() {
		return isNull ? null : java.sql.Timestamp.valueOf(getString());
	}

	public byte getByte() {
		// A non-numeric or out-of-range string throws NumberFormatException from this and the
		// other number getters.
		return isNull ? 0 : Byte.parseByte(getString());
	}
	
	public short getShort() {
		return isNull ? 0 : Short.parseShort(getString());
	}

	public int getInt() {
		return isNull ? 0 : Integer.parseInt(getString());
	}

	public long getLong() {
		return isNull ? 0 : Long.parseLong(getString());
	}
	
	public float getFloat() {
		return isNull ? 0.0f : Float.valueOf(getString());
	}
	public double getDouble() {
		return isNull ? 0.0d : Double.valueOf(getString());
	}

	public boolean getBoolean() {
		// Only the text "true", in any case, gives true; "1" or "yes" give false.
		return isNull ? false : "TRUE".equalsIgnoreCase(getString());
	}

	public abstract String getString();
	public abstract void readValue(DMInputStream stream) throws IOException;
	
	/**
	 * does nothing here; might be overriden
	 */
	public void setExpression(String expression){
	}
		
	/**
	 * set isParameter flag
	 *
	 * @param isPar -
	 * if value is true, the field is a parameter in calculation formula,
	 * otherwise it's not.
	 */
	public final void setIsParameter(boolean isPar) {
		isParameter = isPar;
	}

	/**
	 * get isParameter flag.
	 *
	 * @return boolean - isParameter flag
	 *
	 */
	public final boolean getIsParameter() {
		return isParameter;
	}
	
	/**
	 * Writes type, fieldType, name and isParameter in that order, so a reader must take them back
	 * in the same order.
	 */
	public void Write(OZDataOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeInt(fieldType);		
		out.writeUTF2(name);
		out.writeBoolean(isParameter);
	}

	public void PrintInfo(java.io.PrintStream pr) {
		pr.println();
		pr.println("<< Basic Field Info >>");
		pr.println("field name : " + name);
		pr.println("field type : " + fieldType);
		pr.println("is parameter : " + isParameter);
		if (type == 1)
			pr.println("fmtType : data field");
		else if (type == 2)
			pr.println("fmtType : calc field");
		else
			pr.println("fmtType : error");
		pr.println();
	}
}
