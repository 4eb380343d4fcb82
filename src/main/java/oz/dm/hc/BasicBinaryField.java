package oz.dm.hc;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oz.dm.stream.DMInputStream;

/**
 * Binary field: an int length, then that many bytes. A null value is written as length 0, so an
 * empty value reads as null too.
 */
public final class BasicBinaryField extends BasicField {

	private byte[] value;

	public BasicBinaryField(int type, int fieldType) {
		super(type, fieldType);
	}

	public void readValue(DMInputStream input) throws IOException {
		int length = input.readInt();
		// A negative length also reads as null, and then no bytes are read.
		isNull = (length <= 0);
		value = isNull ? null : new byte[length];
		if (!isNull)
			input.readFully(value);
	}

	public byte[] getBytes() {
		// Returns the array itself, so changes to it show in this field.
		return value;
	}

	public java.io.InputStream getInputStream() {
		return isNull ? null : new ByteArrayInputStream(value);
	}

	public String getString() {
		// Decoded with the platform default charset.
		return isNull ? NULL_MARK : new String(value);
	}
}
