/*
 * Reads and writes length-prefixed items on OZDataInputStream and OZDataOutputStream: each item is
 * an int byte count followed by that many bytes, optionally gzip-compressed. A reader must use the
 * counterpart of the method the writer used, such as writeItem with readItem or writeZipItem with
 * readGzipItem. The writers buffer the whole payload in memory first, because the count goes
 * before the data. Helpers for copying, closing, hex conversion, property lists and file copying
 * share the class logger.
 */
package oz.util;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class StreamUtils
{	
	protected static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZStream");
	
	/**
	 * Reads an int count, then exactly that many bytes.
	 */
	public static byte[] readBytes(OZDataInputStream inputstream)
		throws IOException
	{
		int size = inputstream.readInt();
		return readFully(inputstream, size);
	}

	/**
	 * Fills an array of exactly size bytes, reading at most 8192 at a time so a large declared
	 * size is not allocated in full before the data arrives. A size of 0 gives an empty array, a
	 * negative size throws IOException, and a stream that ends early throws EOFException.
	 */
	private static byte[] readFully(OZDataInputStream in, int size) throws IOException {
		if (size < 0) {
			throw new IOException("Invalid item size: " + size);
		}
		int chunkSize = Math.min(size, 8192);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = size;
		while (remaining > 0) {
			// read may return fewer bytes than requested, so the loop counts remaining down until
			// all of them have arrived.
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException("Unexpected end of stream");
			}
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	
	/**
	 * Copies until the end of input in 2048-byte reads; neither stream is flushed or closed.
	 */
	public static void copy(InputStream inputstream, OutputStream outputstream)
		throws IOException
	{
		byte buf[] = new byte[2048];
		int cnt = 0;
		for (; (cnt = inputstream.read(buf)) != -1; outputstream.write(buf, 0, cnt));
	}
	

	public static void closeQuietly(InputStream inputstream)
	{
		try {
			if (null != inputstream)
				inputstream.close();
		} catch (IOException e) {
		}
	}

	public static void closeQuietly(OutputStream outputstream)
	{
		try {
			if (null != outputstream)
				outputstream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * A null input is written as count 0, which readGzipItem turns back into an empty stream.
	 */
	public static void writeZipItem(OZDataOutputStream oz, InputStream input) throws IOException {
		if (input == null) {
			//null이면 size = 0
			log.debug("write zip Item stream null.");
			oz.writeInt(0);
			return;
		}

		// The compressed bytes are collected in memory so their count can be written before them.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		gzipTo(input, baos);
		oz.writeInt(baos.size());

		baos.writeTo(oz);

		log.debug("write Item zip size = " + baos.size());
	}
	
	/**
	 * Compresses all of input into sendOutStream, then closes input and the gzip stream, which
	 * also closes sendOutStream; errors while closing are ignored.
	 */
	public static void gzipTo(InputStream input, OutputStream sendOutStream) throws IOException 
	{
		byte[] buf = new byte[1024];
		int len;
		GZIPOutputStream gzipOut = null;
		try {
			gzipOut = new GZIPOutputStream(sendOutStream);
			while ((len = input.read(buf)) >= 0) {
				gzipOut.write(buf, 0, len);
			}
			gzipOut.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (input != null) input.close();
				if (gzipOut != null) gzipOut.close();
			} catch (IOException e) {
			}
		}
	}

	public static InputStream readGzipItem(OZDataInputStream oz) throws IOException {
		int size = oz.readInt();

		// A count of 0 means the writer had a null input, so an empty stream is returned without
		// reading further.
		if (size != 0) {
			InputStream is = readSizedItem(oz, size);
			return gunzip(is);
		} else {
			return new ByteArrayInputStream(new byte[]{});
		}
	}

	/**
	 * Decompresses the whole stream into memory and returns a stream over the result; the stream
	 * passed in is not closed here.
	 */
	public static InputStream gunzip(InputStream gzipInStream) throws IOException 
	{
		ByteArrayOutputStream gunzipOutStream = null;
		ByteArrayInputStream gunzipInStream = null;
		try {
			gunzipOutStream = new ByteArrayOutputStream();
			GZIPInputStream gzipIn = new GZIPInputStream(gzipInStream);
			byte[] buf = new byte[1024];
			int len;
			while ((len = gzipIn.read(buf)) >= 0) {
				gunzipOutStream.write(buf, 0, len);
			}
			gunzipOutStream.flush();
			gunzipInStream = new ByteArrayInputStream(gunzipOutStream.toByteArray(), 0, gunzipOutStream.size());
			return gunzipInStream;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				gunzipOutStream.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Uses a count the caller has already read, unlike readItem, which reads the count from the
	 * stream itself.
	 */
	public static InputStream readSizedItem(OZDataInputStream oz, int size) throws IOException {
		byte[] buf = readFully(oz, size);

		log.debug("read Item size = " + size);
		return new ByteArrayInputStream(buf);
	}

	public static InputStream readItem(OZDataInputStream oz) throws IOException {
		int size = oz.readInt();
		byte[] buf = readFully(oz, size);
		
		log.debug("read Item size = " + size);

		return new ByteArrayInputStream(buf);
	}

	
	/**
	 * isZip selects the ZIP archive format, not gzip; only the first entry's data is read and
	 * returned, and any later entries are ignored.
	 */
	public static InputStream readZippedItem(OZDataInputStream oz, boolean isZip) throws IOException {
		int size = oz.readInt();
		byte[] buf = readFully(oz, size);
		
		if (isZip) {
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(buf, 0, buf.length));
			
			zis.getNextEntry();
			byte[] unzipBuffer = new byte[2048];
			int readLen;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((readLen = zis.read(unzipBuffer, 0 ,unzipBuffer.length)) != -1) {
				baos.write(unzipBuffer, 0, readLen);
			}
			zis.closeEntry();
			zis.close();
				
			baos.flush();
			baos.close();
			return new ByteArrayInputStream(baos.toByteArray());
		} else {
			return new ByteArrayInputStream(buf);	
		}
	}

	/**
	 * Buffers the whole input to learn its length, writes the count and then the bytes, and closes
	 * input afterwards; a null input is written as count 0.
	 */
	public static void writeItem(OZDataOutputStream oz, InputStream input) throws IOException {
		if (input == null) {
			//null이면 size = 0
			log.debug("write Item stream null.");
			oz.writeInt(0);
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buf = new byte[1024];
		int len;

		while ((len = input.read(buf)) >= 0) {
			baos.write(buf, 0, len);
		}
		
		log.debug("write Item size = " + baos.size());
		
		oz.writeInt(baos.size());
		baos.writeTo(oz);

		input.close();
	}
	
	/**
	 * Returns null instead of throwing if anything fails while reading; the stream is closed only
	 * when reading succeeds.
	 */
	public static byte[] readAllBytes(InputStream inStream) {
		BufferedInputStream bin = new BufferedInputStream(inStream);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[10000];
		int read;
		try {
			while ((read = bin.read(buff)) >= 0) {
				bos.write(buff, 0, read);
			}
			bin.close();
		} catch (Throwable th) {
			return null;
		}
		return bos.toByteArray();
	}
	
	/**
	 * Each pair of ASCII hex digits becomes one byte, so {'4','1','f','f'} gives 0x41 and 0xFF; an
	 * odd final digit is ignored.
	 */
	public static byte[] hexToBytes(byte[] b) {
		byte result[] = new byte[b.length / 2];
		for (int j = 0; j < result.length; j++)
		{
			int tmp = Character.digit((char) b[j * 2], 16) << 4 | Character.digit((char) b[j * 2 + 1], 16);
			if(tmp > 0x7F) tmp = tmp - 256;
			result[j] = (byte) tmp;
		}
		return result;
	}

	/**
	 * Writes the count, then each key and value as strings in propertyNames order, with an empty
	 * string for a key that has no value; readProperties reads this same layout.
	 */
	public static void writeProperties(OZDataOutputStream out, SortProperties props) throws IOException {
		Vector v = props.propertyNames();
		out.writeInt(props.size());
		String key = "";
		String value = "";
		for (int i = 0; i < v.size(); i++) {
			key = (String)v.elementAt(i);
			value = props.getProperty(key, "");
			out.writeString(key);
			out.writeString(value);
		}
	}

	public static SortProperties readProperties(OZDataInputStream is) throws IOException {
		int size = is.readInt();
		SortProperties props = new SortProperties();
		String key = "";
		String value = "";
		for (int i = 0; i < size; i++) {
			key = is.readString();
			value = is.readString();
			props.setProperty(key, value);
		}
		return props;
	}
	
	/**
	 * Copies sFile over tFile, flushing after each 4096-byte chunk; any exception is logged and
	 * makes the method return false.
	 */
	public static boolean copyFile(File sFile, File tFile) {	
		try {		
			BufferedInputStream oFcin = new BufferedInputStream(new FileInputStream(sFile));	
			BufferedOutputStream oFcout = new BufferedOutputStream(new FileOutputStream(tFile));

			int READ_SIZE = 4096 ;
			byte buf[] = new byte[READ_SIZE] ;

			int readLen = 0 ;

			while((readLen = oFcin.read(buf, 0, READ_SIZE)) != -1) {
				oFcout.write(buf, 0, readLen) ;
				oFcout.flush() ;
			}
			oFcout.close();
			oFcin.close();
		} catch (Exception e) {
			log.error("Fail to replace [" + tFile.getName()  + "] file to Scheduler Repository. " + e.getMessage());
			return false;
		}
		return true;
	}

}
