package oz.framework.cp.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import oz.framework.bind.DataBindConfigManager;
import oz.server.ResourceManager;

/**
 * Cuts written bytes into blocks of blockSize and gzips each block on its own. Each block goes out
 * as a 4-byte little-endian length plus the gzip bytes. Writes emit only full blocks, and the
 * remainder waits for flush.
 */
public class CompressedBlockOutputStream extends FilterOutputStream {
    protected int blockSize;
    protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Creates a new compressed block output stream with a specified gzip block
     * size
     * @param os the output stream to compress
     * @param k the block size factor; the block size is k * 12 bytes
     * 
     */
    public CompressedBlockOutputStream(OutputStream os, int k)
            throws IOException {
        super(os);
        // With the default factor of 4096, each block is 49152 bytes.
        this.blockSize = k * 12;
    }

    /**
     * Creates a new compressed block output stream with a block size factor of
     * 4096
     * @param os the output stream to compress
     * 
     */
    public CompressedBlockOutputStream(OutputStream os) throws IOException {
        this(os, 4096);
    }

    /**
     * Write a single byte to the compressed output stream
     * @param b the byte to compress
     * 
     */
    public void write(int b) throws IOException {
        try {
            buffer.write(b);
            drainBlocks();
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        try {
            buffer.write(b);
            drainBlocks();
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            buffer.write(b, off, len);
            drainBlocks();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Compresses and writes any buffered data, then runs the garbage collector
     * if that is enabled.
     */
    public void flush() throws IOException {
        try {
            // drainBlocks leaves fewer than blockSize bytes, and these go out as one short block.
            // Every flush with pending data therefore adds a block, and the buffer is always empty
            // afterwards.
            int stale = drainBlocks();
            if (stale > 0) {
                byte[] buf = buffer.toByteArray();
                byte[] compressed = compress(buf, 0, buf.length);
                writeBlock(compressed);
                buffer.reset();
            }
            
            ResourceManager.getInstance().getDataBindInfoManager();
            if(DataBindConfigManager.isGcEnabled()) {
            	Runtime.getRuntime().gc();
            }
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Finishes up the output stream and writes the EOF code, but does not close
     * the underlying stream
     * 
     */
    public void finish() throws IOException {
        try {
            flush();
            // write the terminator
            int val = -1;
            // -1 produces four 0xff bytes, which the reader treats as the terminator.
            byte[] b = {(byte) ((val & 0xff) >> 0),
                    (byte) ((val & 0xff00) >> 8), (byte) ((val & 0xff0000) >> 16),
                    (byte) ((val & 0xff000000) >> 24)};
            out.write(b);
            out.flush();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Closes this stream and the underlying stream
     * 
     */
    public void close() throws IOException {
        // Only finish writes the terminator; close does not.
        try {
            flush();
            out.flush();
            out.close();
        } catch (IOException e) {
            throw e;
        }
    }
    
    /**
     * Compresses and writes every full block, keeps the tail, and returns the number of bytes
     * still buffered. With blockSize 12 and 30 bytes buffered, it writes two blocks and keeps 6
     * bytes.
     */
    protected int drainBlocks() throws IOException {
        int stale = buffer.size();
        // number of full blocks in the buffer
        int k = stale / blockSize;
        if (k > 0) {
            try {
                byte[] buf = buffer.toByteArray();
                int i;
                for (i = 0; i < k; i++) {
                    int pos = i * blockSize;
                    byte[] compressed = compress(buf, pos, blockSize);
                    writeBlock(compressed);
                }
                // The tail is copied back from buf, the snapshot taken before the reset, which
                // moves it to the front.
                buffer.reset();
                int pos = i * blockSize;
                int length = stale - pos;
                if (length > 0)
                    buffer.write(buf, pos, length);
                return length;
            } catch (IOException e) {
                throw e;
            }
        }
        return stale;
    }

    protected int writeBlock(byte[] buf) throws IOException {
        int val = buf.length;
        // Little-endian, the byte order the reader decodes.
        byte[] b = {(byte) ((val & 0xff) >> 0), (byte) ((val & 0xff00) >> 8),
                (byte) ((val & 0xff0000) >> 16),
                (byte) ((val & 0xff000000) >> 24)};
        try {
            out.write(b);
            out.write(buf);
            out.flush();
        } catch (IOException e) {
            throw e;
        }
        return val;
    }

    protected byte[] compress(byte[] buf, int pos, int size) throws IOException {
        // compress the data into a standalone gzip block
        if (buf.length <= 0)
            return null;
        ByteArrayOutputStream bab = new ByteArrayOutputStream();
        try {
            // blockSize is also the internal buffer size of the gzip writer.
            GZIPOutputStream gzos = new GZIPOutputStream(bab, blockSize);
            gzos.write(buf, pos, size);
            gzos.close();
        } catch (IOException e) {
            throw e;
        }
        return bab.toByteArray();
    }
}
