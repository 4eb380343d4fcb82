package oz.framework.cp.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the protocol's data: Java's big-endian primitives, and strings as an int byte count (-1
 * for null) followed by their UTF-8 bytes.
 */
public class OZDataOutputStream extends DataOutputStream {

	public OZDataOutputStream(OutputStream out) {
		super(out);
	}

	public void writeString(String s) throws IOException {
		if (s == null) {
			writeInt(-1);
			return;
		}
		byte[] bytes = s.getBytes("UTF-8");
		// The count is of UTF-8 bytes, not chars. For example, "é" writes 2, then its two bytes.
		writeInt(bytes.length);
		write(bytes);
	}

	/**
	 * Same format as writeString, without writeUTF's 64K limit.
	 */
	public void writeUTF2(String s) throws IOException {
		writeString(s);
	}

	/**
	 * The stream this one writes to.
	 */
	public OutputStream getOriginalOutputStream() {
		// The underlying stream, below this stream's own buffering and counting.
		return out;
	}
}
