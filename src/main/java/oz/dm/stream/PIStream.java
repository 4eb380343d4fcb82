package oz.dm.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Application level의 데이터를 담아두는 저장용 공간.
 * POStream과 연결되어 그 buffer를 읽는다.
 */
public class PIStream extends ByteArrayInputStream {

    private POStream source = null;

    /**
     * 주어진 byte 배열을 읽는 스트림을 생성한다.
     *
     * @param buf 읽을 데이터를 포함하고 있는 바이트 버퍼
     */
    public PIStream(byte[] buf) {
        super(buf);
    }

    /**
     * 지정한 크기의 빈 buffer를 가진 스트림을 생성한다.
     *
     * @param size buffer의 크기
     */
    public PIStream(int size) {
        // The superclass gets an empty array, then buf and count are replaced, so all size bytes
        // are readable and start at zero.
        super(new byte[0]);
        this.buf = new byte[size];
        this.count = size;
    }

    /**
     * 지정한 POStream의 buffer를 읽는 스트림을 생성한다.
     *
     * @param source 연결될 POStream
     */
    public PIStream(POStream source)
    {
        // count stays 0 until available() or connect() pulls it from the POStream.
        super(new byte[0]);
        this.source = source;
        // Shares the POStream array by reference; after a write that grows that array, this one is
        // stale until refreshed.
        this.buf = source.GetBuffer();
        this.pos = 0;
    }

    /**
     * read pointer를 지정된 위치로 설정한다.
     *
     * @param offset read pointer를 설정할 위치(offset)
     * @param len 설정후 읽혀질 바이트수
     * @return 설정 성공여부
     * @exception IOException 에러발생시
     */
    public boolean SetPos(int offset, int len) throws IOException
    {
        // available() refreshes buf and count from source, so the range is checked against what
        // has been written so far. With no source the current count is used.
        if ((offset + len) > this.available()) {
            return false;
        }
        this.pos = offset;
        return true;
    }

    /**
     * 연결된 POStream에서 buffer와 크기를 다시 얻어 유효크기를 돌려준다.
     *
     * @return 입력스트림의 내부 유효크기
     */
    public int available()
    {
        // Re-read on each call because the POStream replaces its array as it grows.
        if (source != null) {
            this.buf = source.GetBuffer();
            this.count = source.GetCount();
        }
        return this.count;
    }

    /**
     * 읽기 위치를 처음으로 재초기화한다.
     */
    public void Reset()
    {
        this.pos = 0;
    }

    /**
     * byte 배열을 획득한다.
     *
     * @return byte 배열
     */
    public byte[] GetBuffer()
    {
        this.buf = source.GetBuffer();
        return this.buf;
    }

    /**
     * @return 이 스트림이 가지고 있는 byte buffer를 reference로 돌려준다.
     * @exception IOException 에러발생시
     */
    public byte[] GetBytes() throws IOException
    {
        // Returns the whole shared array, which may extend past the written count.
        this.buf = source.GetBuffer();
        return this.buf;
    }

    /**
     * 이 스트림이 가지고 있는 byte buffer중에서 일부를 retreive한다.
     * Read pointer를 이동하지 않고 Byte buffer의 일부를 복사하여 돌려준다.
     *
     * @param offByPI 읽기가 시작될 input stream buffer의 offset
     * @param lenOfPI 돌려줄 바이트 수
     * @return byte buffer의 일부를 돌려준다.
     * @exception IOException 에러발생시
     */
    public byte[] GetBytes(int offByPI, int lenOfPI) throws IOException
    {
        // Refreshed before copying so that recently written bytes are seen; the copy is bounded by
        // the array length, not the written count.
        this.buf = source.GetBuffer();
        byte[] su = new byte[lenOfPI];
        System.arraycopy(this.buf, offByPI, su, 0, lenOfPI);
        return su;
    }

    /**
     * POStream을 이 입력스트림에 연결시킨다.
     *
     * @param source 연결될 POStream
     */
    public void connect(POStream source)
    {
        this.source = source;
        this.buf = source.GetBuffer();
        // Uses the written count, so unwritten trailing bytes are not readable.
        this.count = source.GetCount();
    }

    /**
     * 아무것도 출력하지 않는다.
     *
     * @param out 스트림의 내부 정보를 쓸 출력 스트림
     */
    public void PrintInfo(PrintStream out) {
        
    }
}
