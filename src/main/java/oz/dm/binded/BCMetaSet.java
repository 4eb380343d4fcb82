/*
 * Holds the data and calc field arrays of one set list and serializes them as two count-prefixed
 * runs, data fields first, with read consuming them in the same order.
 */
package oz.dm.binded;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public final class BCMetaSet {

	public BCBasicField[] dataFields;

	public BCBasicField[] calcFields;

	BCMetaSet() {
	}

	public BCBasicField[] getDataFields() {
		return dataFields;
	}

	public BCBasicField[] getCalcFields() {
		return calcFields;
	}

	/**
	 * Both arrays must already be set, by setFieldInfo or read, or taking their length throws.
	 */
	void write(OZDataOutputStream os) throws IOException {
		int count = dataFields.length;
		os.writeInt(count);
		for (int i = 0; i < count; i++) {
			dataFields[i].send(os);
		}

		count = calcFields.length;
		os.writeInt(count);
		for (int i = 0; i < count; i++) {
			calcFields[i].send(os);
		}
	}

	void read(OZDataInputStream is) throws IOException {
		dataFields = readFields(is);
		calcFields = readFields(is);
	}

	private static BCBasicField[] readFields(OZDataInputStream is) throws IOException {
		int count = is.readInt();
		// A negative count rejects the stream; zero yields an empty array.
		if (count < 0) {
			throw new IOException("Invalid field count : " + count);
		}
		Vector fields = new Vector();
		for (int i = 0; i < count; i++) {
			fields.addElement(BCBasicField.read(is));
		}
		BCBasicField[] result = new BCBasicField[fields.size()];
		fields.copyInto(result);
		return result;
	}
}
