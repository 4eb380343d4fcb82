package oz.dm;

import java.io.ByteArrayOutputStream;

/**
  * ByteArrayOutputStream을 상속하는 클래스로서, 외부에서 byte[]를 직접 얻어
  * 낼수 있도록 구현하였다.
*/
public class MemoryOutputStream extends ByteArrayOutputStream {

    public byte[] getBuffer(){
        // Returns the internal array without copying; it may be longer than size(), so only the
        // first size() bytes are valid.
        return buf;
    }
}
