/*
 * Reads a small integer column with no separate null flag; the sentinel value alone marks null.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.stream.DMInputStream;

/**
 * TINYINT or SMALLINT field, read as an int; Integer.MIN_VALUE on the wire marks a null value.
 */
public final class BasicSmallField extends BasicField {

	private int value;

	public BasicSmallField(int type, int fieldType) {
		super(type, fieldType);
	}

	public void readValue(DMInputStream input) throws IOException {
		value = input.readInt();
		// Since Integer.MIN_VALUE is the sentinel, that number itself can't be carried as a value.
		isNull = (value == Integer.MIN_VALUE);
	}

	public String getString() {
		return isNull ? NULL_MARK : String.valueOf(value);
	}

	/**
	 * Narrowing keeps the low bits: a SMALLINT of 200 reads as (byte) -56.
	 */
	public byte getByte() { return isNull ? 0 : (byte) value; }
	public short getShort() { return isNull ? 0 : (short) value; }
	public int getInt() { return isNull ? 0 : value; }
	public long getLong() { return isNull ? 0 : (long) value; }
	public float getFloat() { return isNull ? 0.0f : (float) value; }
	public double getDouble() { return isNull ? 0.0d : (double) value; }
}
