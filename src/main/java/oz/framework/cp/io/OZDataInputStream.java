package oz.framework.cp.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the protocol's data: Java's big-endian primitives, and strings as an int byte count (-1 for
 * null) followed by their UTF-8 bytes, as OZDataOutputStream writes them.
 */
public class OZDataInputStream extends DataInputStream {

	public OZDataInputStream(InputStream in) {
		super(in);
	}

	public String readString() throws IOException {
		int length = readInt();
		// Any negative length reads as null, not only -1.
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		// Throws EOFException when the stream ends before length bytes.
		readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	/**
	 * Same format as readString, without readUTF's 64K limit.
	 */
	public String readUTF2() throws IOException {
		return readString();
	}
}
