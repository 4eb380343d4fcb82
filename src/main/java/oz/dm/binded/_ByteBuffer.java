/*
 * Exposes ByteArrayOutputStream's internal array and count; getBytes returns the whole backing
 * array, which can be longer than getPosition.
 */
package oz.dm.binded;

import java.io.ByteArrayOutputStream;

public class _ByteBuffer extends ByteArrayOutputStream {

	public _ByteBuffer(int size) {
		super(size);
	}

	public final byte[] getBytes() {
		return buf;
	}

	public final void setBytes(byte[] bytes) {
		buf = bytes;
		count = buf.length;
	}

	public int getPosition() {
		return count;
	}

}
