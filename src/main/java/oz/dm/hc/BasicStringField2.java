/*
 * Reads a string column that has no separate null flag, so an empty UTF2 string from the stream is
 * itself taken as null.
 */
package oz.dm.hc;

import oz.dm.stream.DMInputStream;

public final class BasicStringField2 extends BasicField {

	String value;
	public BasicStringField2(int type, int fieldType) {
		super(type, fieldType);
	}
	
	public void readValue(DMInputStream input) throws java.io.IOException {	
		value = input.readUTF2();
		isNull = BasicField.NULL_MARK.equals(value);
	}
	
	public String getString(){
		return isNull ? BasicField.NULL_MARK : value;
	}

}
