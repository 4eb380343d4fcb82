package com.ralreto.zip;

/**
 * The traditional zip encryption of InfoZIP's crypt code: three 32-bit keys set up from the
 * password and moved on by every plain byte. An encrypted member starts with a 12-byte header
 * whose last plain byte is the check byte: the high byte of the CRC, or of the DOS time when the
 * sizes follow the data (general purpose flag bit 3).
 */
class ZipCrypt {

	static final int RAND_HEAD_LEN = 12;

	/**
	 * The standard CRC-32 table, used here one byte at a time to move the keys.
	 */
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private int key0;
	private int key1;
	private int key2;

	ZipCrypt(byte[] password) {
		key0 = 0x12345678;
		key1 = 0x23456789;
		key2 = 0x34567890;
		for (int i = 0; i < password.length; i++) {
			updateKeys(password[i]);
		}
	}

	private static int crc32(int crc, int b) {
		return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	private void updateKeys(int c) {
		key0 = crc32(key0, c);
		// Every key depends on the previous ones, so the order of these three steps must stay as
		// it is.
		key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
		key2 = crc32(key2, key1 >>> 24);
	}

	private int decryptByte() {
		int temp = (key2 | 2) & 0xffff;
		return ((temp * (temp ^ 1)) >>> 8) & 0xff;
	}

	void encrypt(byte[] buf, int off, int len) {
		for (int i = off; i < off + len; i++) {
			int c = buf[i] & 0xff;
			buf[i] = (byte) (c ^ decryptByte());
			// The keys move on with the plain byte, not the cipher byte, in both directions.
			updateKeys(c);
		}
	}

	void decrypt(byte[] buf, int off, int len) {
		for (int i = off; i < off + len; i++) {
			int c = (buf[i] & 0xff) ^ decryptByte();
			// The plain byte moves the keys, so it must be decrypted before the update.
			updateKeys(c);
			buf[i] = (byte) c;
		}
	}

	/**
	 * The encrypted header: random bytes, then the check byte.
	 */
	byte[] header(int check) {
		byte[] head = new byte[RAND_HEAD_LEN];
		// Random bytes move the keys before the member data, so equal passwords give different key
		// streams.
		new java.security.SecureRandom().nextBytes(head);
		head[RAND_HEAD_LEN - 1] = (byte) check;
		encrypt(head, 0, RAND_HEAD_LEN);
		return head;
	}

	/**
	 * Decrypts the header and tells whether its check byte is the expected one, that is whether
	 * the password is right.
	 */
	boolean checkHeader(byte[] head, int check) {
		decrypt(head, 0, RAND_HEAD_LEN);
		// Only one byte is checked, so about one wrong password in 256 passes here; a CRC check of
		// the data is then needed.
		return (head[RAND_HEAD_LEN - 1] & 0xff) == (check & 0xff);
	}
}
