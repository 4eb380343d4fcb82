package oz.dm.stream;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream 객체들을 실제 사용하는 곳에서는 ByteArrayOutputStream 을 직접 사용하지 않고
 * BAOStream을 사용한다. byte buffer 접근 기능을 부가한다.
 * @see oz.dm.stream.DMOutputStream
 */
public final class BAOStream extends ByteArrayOutputStream
{

    /**
     * 기본 생성자.
     */
    public BAOStream()
    {
        super();
    }

    /**
     * 새로운 byte buffer를 생성한다.
     *
     * @param size byte buffer를 생성할 크기
     */
    public BAOStream(int size)
    {
        super(size);
    }

    /**
     * 버퍼배열중 지정한 위치의 바이트를 돌려준다.
     *
     * @param beginIndex read pointer의 시작 offset
     * @param len 반환할 byte buffer배열의 크기
     * @return byte buffer의 부분 배열을 새 배열에 담아서 돌려준다.
     */
    public byte[] GetBytes(int beginIndex, int len)
    {
        byte[] su = new byte[len];
        // Reads buf directly, so indices past size() return stale or zero bytes rather than
        // failing, as long as they fit the array.
        System.arraycopy(buf, beginIndex, su, 0, len);
        return su;
    }

    /**
     * 이 스트림에 쓰여진 데이터의 복사본을 돌려준다.
     *
     * @return byte buffer
     */
    public byte[] GetBytes()
    {
        // Unlike the two-argument form, this copies only the bytes written so far.
        return toByteArray();
    }
}
