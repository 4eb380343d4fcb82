/*
 * Collects small writes in a fixed-size array and passes them to the wrapped stream as one write
 * followed by a flush, either when the array fills or when flush is called.
 */
package oz.framework.cp.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FixedBufferOutputStream extends FilterOutputStream {
    protected byte[] buffer;
    protected int count;

    public FixedBufferOutputStream(OutputStream out, int size) {
        super(out);
        if(size<=0)
            throw new IllegalArgumentException( "Buffer size <= 0");
        buffer = new byte[size];
    }

    /** Flush the internal buffer */
    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            out.flush();
            count = 0;
        }
    }

    public synchronized void write(int b) throws IOException {
        if (count >= buffer.length)
            flushBuffer();
        buffer[count++] = (byte) b;
    }

    public synchronized void write(byte b[], int off, int len)
        throws IOException {
        // Writes at least as large as the buffer go straight through once pending bytes are sent,
        // which keeps the output in order.
        if (len >= buffer.length) {
            flushBuffer();
            out.write(b, off, len);
            out.flush();
            return;
        }
        // For example, with size 8, 6 bytes held and len 3, the six bytes are flushed first so the
        // copy never overruns the array.
        if (len > buffer.length - count)
            flushBuffer();
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }
    
    public synchronized void flush() throws IOException {
        flushBuffer();
    }
}
