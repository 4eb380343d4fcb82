package oz.dm.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * ByteArrayInputStream 객체들을 실제 사용하는 곳에서는 ByteArrayInputStream이 직접 사용되지 않고
 * BAIStream을 사용한다. read pointer 설정과 byte buffer 접근 기능을 부가한다.
 *
 * @see oz.dm.stream.DMInputStream
 */
public final class BAIStream extends ByteArrayInputStream
{

    /**
     * 기본생성자.
     *
     * @param buf 입력스트림으로 사용될 바이트배열
     */
    public BAIStream(byte buf[])
    {
        super(buf);
    }

    /**
     * 입력스트림의 read pointer를 설정한다.
     *
     * @param pos read pointer가 설정될 offset
     * @param cnt read pointer offset을 설정후 읽혀질 바이트수
     * @return 설정 성공여부
     * @exception IOException 입출력에러
     */
    public boolean SetPos(int pos, int cnt) throws IOException
    {
        // The check only bounds the end of the range against count; pos + cnt can overflow int and
        // pass, and a negative pos is not rejected here.
        if ((pos + cnt) > count) {
            return false;
        }
        this.pos = pos;
        return true;
    }

    /**
     * 입력스트림이 가지고 있는 byte buffer를 돌려준다.
     *
     * @return byte buffer
     * @exception IOException 입출력에러
     */
    public byte[] GetBytes() throws IOException
    {
        // Returns the live backing array, not a copy, so writes through it change what later reads
        // see; it may be longer than count.
        return buf;
    }

    /**
     * Byte buffer의 부분배열을 돌려준다.
     *
     * @param beginIndex read pointer의 시작 offset
     * @param len 배열에 담길 바이트수
     * @return byte buffer의 부분 배열
     * @exception IOException 입출력에러
     */
    public byte[] GetBytes(int beginIndex, int len) throws IOException
    {
        // Copies from buf without consulting count, so bytes past the valid data can be returned;
        // bad bounds throw from System.arraycopy.
        byte[] su = new byte[len];
        System.arraycopy(buf, beginIndex, su, 0, len);
        return su;
    }
}
