/*
 * Finds the end record by scanning back from the end of the file, then loads every central
 * directory header into a ZipEntry whose Zlist keeps the flags, method, CRC, sizes and local
 * header offset. The RandomAccessFile stays open after the constructor. getInputStream seeks to a
 * member's local header and skips its name and extra field. It then reads the whole stored member
 * into memory, checks the password and decrypts it, inflates it, and compares its CRC and length
 * before returning a byte-array stream. Every read seeks the one shared file, so reads from
 * several threads at once would mix up their positions, and no read works after close.
 */
package com.ralreto.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Reads a zip file through its central directory, as InfoZIP's unzip does. Members encrypted
 * with the traditional zip encryption are read with the password set by setPassword; a member
 * whose check byte does not match the password is refused with a ZipException, and a member
 * whose data does not match its CRC is refused too.
 */
public class ZipFile implements InfoZIP_Zip {

	/**
	 * These are the little-endian signatures that open a local header, a central directory header
	 * and the end record.
	 */
	private static final int LOCSIG = 0x04034b50;
	private static final int CENSIG = 0x02014b50;
	private static final int ENDSIG = 0x06054b50;

	private RandomAccessFile file;
	private byte[] password = null;
	private ArrayList entries = new ArrayList();

	public ZipFile(File f) throws IOException {
		file = new RandomAccessFile(f, "r");
		readCentralDirectory();
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	/**
	 * The members, in the order of the central directory.
	 */
	public Iterator getEntriesIterator() {
		return entries.iterator();
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		Zlist z = entry.z;
		// This is the fixed part of the local header, signature included. Its offsets 26 and 28
		// hold the name and extra field lengths, which need not match the central directory's, so
		// the start of the data is worked out from this header.
		byte[] head = new byte[4 + LOCHEAD];
		file.seek(z.off);
		file.readFully(head);
		if (getInt(head, 0) != LOCSIG) {
			throw new ZipException("bad local header: " + entry.getName());
		}
		file.seek(z.off + head.length + getShort(head, 26) + getShort(head, 28));
		// siz is the stored size, and for an encrypted member it counts the 12-byte encryption
		// header too.
		byte[] data = new byte[(int) z.siz];
		file.readFully(data);

		int start = 0;
		if ((z.flg & 0x0001) != 0) {
			// A member with fewer than 12 stored bytes has no room for the encryption header.
			if (password == null || data.length < ZipCrypt.RAND_HEAD_LEN) {
				throw new ZipException("password required: " + entry.getName());
			}
			ZipCrypt crypt = new ZipCrypt(password);
			byte[] check = new byte[ZipCrypt.RAND_HEAD_LEN];
			System.arraycopy(data, 0, check, 0, check.length);
			// This is the same check byte that ZipOutputStream writes. With flag bit 3 set it is
			// the high byte of the time word: tim 0x5A3C7B21 gives 0x7B. Without that bit it is
			// the top byte of the CRC.
			int expected = (z.flg & 0x0008) != 0 ? (z.tim >>> 8) & 0xff : (z.crc >>> 24) & 0xff;
			// checkHeader decrypts the copy with crypt and moves crypt's keys past the 12 header
			// bytes. The data decryption below goes on from that key state, so it must use the
			// same crypt object, after the check.
			if (!crypt.checkHeader(check, expected)) {
				throw new ZipException("incorrect password: " + entry.getName());
			}
			start = ZipCrypt.RAND_HEAD_LEN;
			crypt.decrypt(data, start, data.length - start);
		}

		byte[] plain;
		// Method 0 is stored and method 8 is deflate; any other method is refused.
		if (z.how == 0) {
			plain = new byte[data.length - start];
			System.arraycopy(data, start, plain, 0, plain.length);
		} else if (z.how == 8) {
			Inflater inflater = new Inflater(true);
			// without the zlib wrapper the inflater wants one byte past the compressed data
			byte[] input = new byte[data.length - start + 1];
			System.arraycopy(data, start, input, 0, data.length - start);
			inflater.setInput(input);
			// The buffer starts at the uncompressed length, or at 64 when that length is 0 or
			// negative.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(z.len > 0 ? z.len : 64);
			byte[] buf = new byte[InfoZIP_Tailor.CBSZ];
			try {
				while (!inflater.finished()) {
					int n = inflater.inflate(buf);
					// No output while the inflater wants more input means the compressed data
					// ended before its last block.
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						throw new ZipException("truncated member: " + entry.getName());
					}
					bos.write(buf, 0, n);
				}
			} catch (DataFormatException e) {
				throw new ZipException("bad compressed data of " + entry.getName() + ": " + e.getMessage());
			} finally {
				// end frees the inflater's native memory on every path, error or not.
				inflater.end();
			}
			plain = bos.toByteArray();
		} else {
			throw new ZipException("unsupported compression method " + z.how + ": " + entry.getName());
		}

		CRC32 crc = new CRC32();
		crc.update(plain);
		// getValue gives an unsigned long. The int cast matches the signed int that was read, so
		// 0xFFFFFFFF becomes -1 on both sides.
		if ((int) crc.getValue() != z.crc || plain.length != z.len) {
			throw new ZipException("bad CRC or size: " + entry.getName());
		}
		return new ByteArrayInputStream(plain);
	}

	public void close() throws IOException {
		file.close();
	}

	private void readCentralDirectory() throws IOException {
		long length = file.length();
		// With no archive comment the end record starts here, and each miss moves back one byte.
		long pos = length - (4 + ENDHEAD);
		// An archive comment holds at most 0xffff bytes, so the record can start no earlier than
		// this. A file shorter than the record makes pos negative and fails on the first pass.
		long stop = Math.max(0, pos - 0xffff);
		byte[] end = new byte[4 + ENDHEAD];
		for (;; pos--) {
			if (pos < stop) {
				throw new ZipException("not a zip file");
			}
			file.seek(pos);
			file.readFully(end);
			if (getInt(end, 0) == ENDSIG) {
				break;
			}
		}
		// The record holds the entry count, the directory size and the directory offset at offsets
		// 10, 12 and 16. The mask reads the offset as unsigned.
		int total = getShort(end, 10);
		int size = getInt(end, 12);
		file.seek(getInt(end, 16) & 0xffffffffL);
		byte[] cen = new byte[size];
		file.readFully(cen);

		int p = 0;
		for (int i = 0; i < total; i++) {
			if (getInt(cen, p) != CENSIG) {
				throw new ZipException("bad central directory");
			}
			int nam = getShort(cen, p + 28);
			int ext = getShort(cen, p + 30);
			int com = getShort(cen, p + 32);
			int flg = getShort(cen, p + 8);
			// Flag bit 11 marks a UTF-8 name; any other name is decoded as ISO-8859-1, one char
			// per byte.
			String name = new String(cen, p + 4 + CENHEAD, nam, (flg & 0x0800) != 0 ? "UTF-8" : "ISO-8859-1");
			ZipEntry entry = new ZipEntry(name);
			Zlist z = entry.z;
			z.vem = getShort(cen, p + 4);
			z.ver = getShort(cen, p + 6);
			z.flg = flg;
			z.how = getShort(cen, p + 10);
			z.tim = getInt(cen, p + 12);
			z.crc = getInt(cen, p + 16);
			// siz and off are masked so they read as unsigned values.
			z.siz = getInt(cen, p + 20) & 0xffffffffL;
			z.len = getInt(cen, p + 24);
			z.dsk = getShort(cen, p + 34);
			z.att = getShort(cen, p + 36);
			z.atx = getInt(cen, p + 38);
			z.off = getInt(cen, p + 42) & 0xffffffffL;
			entries.add(entry);
			// This moves past the fixed header, the name, the extra field and the comment to the
			// next header.
			p += 4 + CENHEAD + nam + ext + com;
		}
	}

	private static int getShort(byte[] b, int off) {
		// Low byte first: the bytes 0x34, 0x12 give 0x1234.
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	private static int getInt(byte[] b, int off) {
		// The low half comes first. A top half of 0x8000 or more makes the int negative, and
		// callers mask it where they need it unsigned.
		return getShort(b, off) | (getShort(b, off + 2) << 16);
	}
}
