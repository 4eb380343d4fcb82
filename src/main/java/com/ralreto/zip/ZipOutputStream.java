package com.ralreto.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes a zip file as InfoZIP's zip does: each file member deflated and, once a password is set,
 * encrypted with the traditional zip encryption; its CRC and sizes follow its data (flag bit 3),
 * and the central directory and end record close the file. Names are written in UTF-8 (flag bit
 * 11). Directory members (names ending with '/') are stored empty and not encrypted.
 */
public class ZipOutputStream extends OutputStream implements InfoZIP_Zip, InfoZIP_Tailor, InfoZIP_Revision {

	private static final int LOCSIG = 0x04034b50;
	private static final int EXTSIG = 0x08074b50;
	private static final int CENSIG = 0x02014b50;
	private static final int ENDSIG = 0x06054b50;

	private OutputStream out;
	/**
	 * Bytes written so far; it gives each member's local header offset and the directory's start.
	 */
	private long written = 0;
	private byte[] password = null;

	/**
	 * Members in write order, linked by nxt, for the central directory.
	 */
	private Zlist first = null;
	private Zlist last = null;
	private int count = 0;

	private Zlist current = null;
	private ZipCrypt crypt = null;
	private Deflater deflater = null;
	private CRC32 crc = new CRC32();
	private byte[] buf = new byte[CBSZ];

	public ZipOutputStream(OutputStream out) {
		this.out = out;
	}

	/**
	 * The password of the members put after this call.
	 */
	public void setPassword(byte[] password) {
		this.password = password;
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		// Starting a member closes the open one, so closeEntry is optional between members.
		if (current != null) {
			closeEntry();
		}
		Zlist z = entry.z;
		boolean directory = entry.isDirectory();
		z.ver = Z_MAJORVER * 10;
		z.vem = OS_CODE_UNIX | (Z_MAJORVER * 10 + Z_MINORVER);
		// UTF-8 names always; bit 3 only for file members, and encryption only for file members
		// written after a password is set.
		z.flg = 0x0800 | (directory ? 0 : 0x0008) | (directory || password == null ? 0 : 0x0001);
		z.lflg = z.flg;
		z.how = directory ? 0 : 8;
		z.tim = dosTime(System.currentTimeMillis());
		z.crc = 0;
		z.siz = 0;
		z.len = 0;
		// Unix mode in the high 16 bits (directory 755, file 644); 0x10 is the DOS directory
		// attribute.
		z.atx = directory ? (040755 << 16) | 0x10 : 0100644 << 16;
		z.off = written;

		writeInt(LOCSIG);
		writeShort(z.ver);
		writeShort(z.lflg);
		writeShort(z.how);
		writeInt(z.tim);
		// CRC and both sizes are zero here; for file members they follow the data in the
		// descriptor.
		writeInt(0);
		writeInt(0);
		writeInt(0);
		writeShort(z.nam);
		// No extra field.
		writeShort(0);
		writeBytes(z.name, 0, z.nam);

		if (first == null) {
			first = z;
		} else {
			last.nxt = z;
		}
		last = z;
		count++;

		current = z;
		crc.reset();
		crypt = null;
		deflater = null;
		// Directory members get no deflater, which write uses to refuse data.
		if (!directory) {
			// Raw deflate, as zip members carry no zlib header.
			deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
			if ((z.flg & 0x0001) != 0) {
				crypt = new ZipCrypt(password);
				// with the sizes after the data, the check byte is the high byte of the time
				writeData(crypt.header((z.tim >>> 8) & 0xff), ZipCrypt.RAND_HEAD_LEN);
			}
		}
	}

	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (current == null) {
			throw new IOException("no current zip entry");
		}
		if (deflater == null) {
			if (len > 0) {
				throw new IOException("a directory entry holds no data: " + new String(current.name, "UTF-8"));
			}
			return;
		}
		// CRC and len count plain bytes; siz counts what reaches the stream after compression and
		// encryption.
		crc.update(b, off, len);
		current.len += len;
		deflater.setInput(b, off, len);
		// Drains output until the deflater has taken all of this input; some output may stay held
		// until finish.
		while (!deflater.needsInput()) {
			deflate();
		}
	}

	private void deflate() throws IOException {
		int n = deflater.deflate(buf, 0, buf.length);
		if (n > 0) {
			if (crypt != null) {
				// Encrypted in place after compression, just before it is written.
				crypt.encrypt(buf, 0, n);
			}
			writeData(buf, n);
		}
	}

	private void writeData(byte[] data, int len) throws IOException {
		writeBytes(data, 0, len);
		// siz also counts the 12-byte encryption header, as zip requires.
		current.siz += len;
	}

	public void closeEntry() throws IOException {
		if (current == null) {
			return;
		}
		if (deflater != null) {
			// finish, then drain, flushes the held output before the descriptor is written.
			deflater.finish();
			while (!deflater.finished()) {
				deflate();
			}
			deflater.end();
			current.crc = (int) crc.getValue();
			// Data descriptor: signature, CRC, compressed size, uncompressed size.
			writeInt(EXTSIG);
			writeInt(current.crc);
			writeInt((int) current.siz);
			writeInt(current.len);
		}
		// Directory members need no descriptor: bit 3 is off, and their local CRC and sizes of
		// zero are right.
		current = null;
		crypt = null;
		deflater = null;
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		closeEntry();
		// The directory starts here; its size and this offset go in the end record.
		long start = written;
		for (Zlist z = first; z != null; z = z.nxt) {
			writeInt(CENSIG);
			writeShort(z.vem);
			writeShort(z.ver);
			writeShort(z.flg);
			writeShort(z.how);
			writeInt(z.tim);
			writeInt(z.crc);
			writeInt((int) z.siz);
			writeInt(z.len);
			writeShort(z.nam);
			// Extra field, comment, disk number and internal attributes are all zero.
			writeShort(0);
			writeShort(0);
			writeShort(0);
			writeShort(0);
			writeInt(z.atx);
			writeInt((int) z.off);
			writeBytes(z.name, 0, z.nam);
		}
		int size = (int) (written - start);
		writeInt(ENDSIG);
		writeShort(0);
		writeShort(0);
		// The same count twice, entries on this disk and in all, as the zip is one disk.
		writeShort(count);
		writeShort(count);
		writeInt(size);
		writeInt((int) start);
		writeShort(0);
		out.flush();
		// Closes the underlying stream too.
		out.close();
	}

	/**
	 * The DOS date in the high 16 bits, the DOS time (2-second steps) in the low 16 bits.
	 */
	private static int dosTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// DOS dates start at 1980, so an earlier clock is written as 1980.
		int year = Math.max(c.get(Calendar.YEAR), 1980);
		// Seconds are halved: 13:45:31 gives (13 << 11) | (45 << 5) | 15 in the low 16 bits.
		return ((year - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21) | (c.get(Calendar.DAY_OF_MONTH) << 16)
				| (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
	}

	private void writeBytes(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		written += len;
	}

	private void writeShort(int v) throws IOException {
		// Little-endian: low byte first.
		out.write(v & 0xff);
		out.write((v >>> 8) & 0xff);
		written += 2;
	}

	private void writeInt(int v) throws IOException {
		writeShort(v & 0xffff);
		writeShort((v >>> 16) & 0xffff);
	}
}
