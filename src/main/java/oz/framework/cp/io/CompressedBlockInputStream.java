package oz.framework.cp.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads the framing that CompressedBlockOutputStream writes. Each block is a 4-byte little-endian
 * length followed by that many bytes of a standalone gzip stream, and a length of -1 marks the end
 * of the data.
 */
public class CompressedBlockInputStream extends FilterInputStream {
	protected DrainableBuffer buffer = new DrainableBuffer();
	protected int blockSize;
	
	/**
	 * Holds decompressed bytes, which are handed out from readPos onward. Nothing here resets it,
	 * so it keeps everything decompressed so far.
	 */
	private class DrainableBuffer extends ByteArrayOutputStream {
		private final CompressedBlockInputStream owner;
		private int readPos = 0;
		
		DrainableBuffer() { owner = CompressedBlockInputStream.this; }
		
		public int available() { return owner.buffer.size()-readPos; }

		/**
		 * pulls specified number of bytes from the readPos and advances
		 * the pointer accordingly.
		 *
		 * @param buf the destination array
		 * @param off the offset in the destination array
		 * @param count the number of bytes to pull from readpos
		 */
		synchronized void drainTo(byte[] buf, int off, int count) {
			// count must not exceed available(), or the copy reads beyond the bytes written so
			// far.
			System.arraycopy(this.buf, readPos, buf, off, count);
			readPos += count;
		}
	}
	/**
	 * Creates a new compressed block input stream with a gzip block size of
	 * 4096
	 * @param is the input stream to decompress
	 * 
	 */
	public CompressedBlockInputStream(InputStream is) throws IOException { this(is, 4096); }

	/**
	 * Creates a new compressed block output stream with a specified gzip block
	 * size
	 * @param is the input stream to decompress
	 * @param blockSize the gzip block size
	 * 
	 */
	public CompressedBlockInputStream(InputStream is, int blockSize) throws IOException {
		super(is);
		this.blockSize = blockSize;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		// This is -1 when a terminator was read and 0 when the stream ended with nothing buffered.
		// Either way read() reports end of stream.
		int val = fillBuffer(b.length);
		if (val < 1) return -1;
		buffer.drainTo(b, 0, b.length);
		return ((int) b[0] & 0xff);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) throw new NullPointerException();
		if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) throw new IndexOutOfBoundsException();
		// The return value is ignored and availability is checked next, so bytes buffered before a
		// terminator are still returned.
		fillBuffer(b.length);
		int avail = buffer.available();
		if (avail < 1) return -1;
		int count = avail < len ? avail : len;
		buffer.drainTo(b, off, count);
		return count;
	}

	public int read(byte[] b) throws IOException { return read(b, 0, b.length); }

	protected int fillBuffer(int count) throws IOException {
		int bufferSize = buffer.available();
		while ((bufferSize = buffer.available()) < count) {
			// read in the compressed block boundary
			byte[] b = new byte[4];
			int r = 0, rn;
			while (r < b.length && (rn = in.read(b, r, b.length - r)) >= 0) r += rn;
			if(r<b.length) break; // end of the underlying stream
			// The length is little-endian: bytes 10 00 00 00 give 16.
			int val = ((b[0] & 0xff) << 0) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
			// Four 0xff bytes decode to -1, which is the terminator finish() writes.
			if (val == -1) return val; // Reached a terminator
			if (val < 0) throw new IOException("Invalid compressed block length: " + val);
			// read in the compressed block
			ByteArrayOutputStream block = new ByteArrayOutputStream(Math.min(val, 8192));
			byte[] chunk = new byte[Math.min(val, 8192)];
			int q = 0;
			for (int remaining = val; remaining > 0; ) {
				int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
				if (n < 0) throw new EOFException("Unexpected end of stream in compressed block");
				block.write(chunk, 0, n);
				remaining -= n;
			}
			b = block.toByteArray();
			// un-compress the block and write it to the buffer
			ByteArrayInputStream babio = new ByteArrayInputStream(b);
			// Each block is a complete gzip member, so each one gets a fresh decoder.
			GZIPInputStream gzin = new GZIPInputStream(babio);
			// uncompress this puppy
			b = new byte[blockSize]; int l;
			while ((l = gzin.read(b)) > 0) buffer.write(b,0,l);
		}
		return bufferSize;
	}
}
