package oz.framework.cp.io;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what EncryptingOutputStream wrote with the same key: it runs the same key schedule, and
 * feeds each recovered plain byte back into the key as the writer did.
 */
public class DecryptingInputStream extends FilterInputStream {

	private final EncryptingOutputStream cipher;

	public DecryptingInputStream(InputStream in, byte[] keyBytes) {
		super(in);
		// The writer is used only for its key state. It gets no stream, so nothing is written
		// through it.
		cipher = new EncryptingOutputStream(null, keyBytes);
	}

	public int read() throws IOException {
		int c = in.read();
		return c < 0 ? c : decryptByte(c);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) decryptByte(b[off + i] & 0xFF);
		}
		return n;
	}

	/**
	 * Skipped bytes are still decrypted to keep the key in step, which is also why mark is
	 * refused. Stops early at end of stream.
	 */
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() >= 0) {
			skipped++;
		}
		return skipped;
	}

	public boolean markSupported() {
		return false;
	}

	/**
	 * Order matters: the key words come from the key as it stands, and then the plain byte is
	 * folded into all 16 key bytes. Every byte therefore depends on all earlier ones, and a byte
	 * lost or read twice garbles the rest.
	 */
	private int decryptByte(int c) {
		cipher.deriveKeyWords();
		int plain = (c ^ ((cipher.keyWord >> 8) ^ (cipher.keyWord & 0xFF))) & 0xFF;
		for (int i = 0; i <= 15; i++) {
			cipher.key[i] = (byte) (plain ^ cipher.key[i]);
		}
		return plain;
	}

	/**
	 * Reverses EncryptingOutputStream.encryptToHex: the hex text is decoded and decrypted with the
	 * key, and the plain bytes are read in the platform's encoding.
	 */
	public static String decrypt(byte[] keyBytes, String hex) {
		byte[] digits = hex.getBytes();
		// An odd trailing hex digit is dropped. The loop below ends because the source holds
		// exactly plain.length bytes.
		byte[] encrypted = new byte[digits.length / 2];
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] = (byte) (HexCodec.digitValue(digits[2 * i]) * 16 + HexCodec.digitValue(digits[2 * i + 1]));
		}
		byte[] plain = new byte[encrypted.length];
		try {
			DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(encrypted), keyBytes);
			int n = 0;
			while (n < plain.length) {
				n += in.read(plain, n, plain.length - n);
			}
		} catch (IOException e) {
		}
		return new String(plain);
	}
}
