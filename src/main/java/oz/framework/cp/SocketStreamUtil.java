/*
 * Reads exactly length bytes into buffer starting at offset, looping because one read may return
 * fewer bytes.
 */
package oz.framework.cp;

import java.io.IOException;
import java.io.InputStream;

public class SocketStreamUtil {
   public final static void readFully(InputStream input, byte[] buffer, int offset, int length) throws IOException {
      int count = 0;
      while( count < length ) {
         int read = input.read(buffer, offset + count, length-count);
         // If the stream ends early this throws, and the bytes read so far stay in buffer.
         if(read<0) throw new IOException("[SocketUtil] Can't read more");
         count += read;
      }
   }
}
