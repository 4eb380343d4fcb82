/*
 * Holds one nullable long from the stream; every numeric getter returns zero when the value is
 * null.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.stream.DMInputStream;

/**
 * BIGINT field: a boolean null flag, then the long only when the flag is false.
 */
public final class BasicLongField extends BasicField {

	private long value;

	public BasicLongField(int type, int fieldType) {
		super(type, fieldType);
	}

	public void readValue(DMInputStream input) throws IOException {
		isNull = input.readBoolean();
		// A null value resets the value to 0, so no earlier row's number is left in it.
		value = isNull ? 0 : input.readLong();
	}

	public String getString() {
		return isNull ? NULL_MARK : String.valueOf(value);
	}

	public byte getByte() { return isNull ? 0 : (byte) value; }
	public short getShort() { return isNull ? 0 : (short) value; }
	/**
	 * The int cast keeps the low 32 bits: 4294967297L gives 1.
	 */
	public int getInt() { return isNull ? 0 : (int) value; }
	public long getLong() { return isNull ? 0 : value; }
	public float getFloat() { return isNull ? 0.0f : (float) value; }
	public double getDouble() { return isNull ? 0.0d : (double) value; }
}
