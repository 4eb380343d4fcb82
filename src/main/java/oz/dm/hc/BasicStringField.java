/*
 * Reads a string column as a boolean null flag, followed by a UTF2 string only when the flag is
 * false. A null value gives the empty NULL_MARK from getString and null from getBytes.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.stream.DMInputStream;

public final class BasicStringField extends BasicField {
	
	private String value;
	
	public BasicStringField(int type, int fieldType) {
		super(type, fieldType);
	}
	
	public void readValue(DMInputStream input) throws IOException {	
		isNull = input.readBoolean();
		if (!isNull) {
			value = input.readUTF2();
		} else {
			// Clears any value left over from an earlier row.
			value = null;
		}
	}
	
	public String getString() {
		return isNull ? BasicField.NULL_MARK : value;
	}
	
	public byte[] getBytes() {
		return isNull ? null : value.getBytes();
	}
}
