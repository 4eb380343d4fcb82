package oz.dm.hc;

import java.io.IOException;

import oz.dm.stream.DMInputStream;

/**
 * BIT field: one boolean on the wire with no null flag, so the value is never null.
 */
public final class BasicBooleanField extends BasicField {

	private boolean value;

	public BasicBooleanField(int type, int fieldType) {
		super(type, fieldType);
	}

	public void readValue(DMInputStream input) throws IOException {
		value = input.readBoolean();
		// Set on every read, so an earlier null flag never carries over.
		isNull = false;
	}

	public String getString() {
		return String.valueOf(value);
	}

	public boolean getBoolean() {
		return value;
	}

	public int getInt() {
		// 1 for true, 0 for false.
		return value ? 1 : 0;
	}
}
