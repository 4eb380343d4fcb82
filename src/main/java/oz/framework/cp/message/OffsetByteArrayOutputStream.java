/*
 * A byte buffer whose writeTo writes only the bytes from a given offset to the end.
 */
package oz.framework.cp.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class OffsetByteArrayOutputStream extends ByteArrayOutputStream {

  public synchronized void writeTo(OutputStream os, int from) throws IOException {
    os.write(buf, from, count-from);
  }
}
