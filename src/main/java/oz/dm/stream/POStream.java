package oz.dm.stream;

import java.io.ByteArrayOutputStream;

/**
 * Application level의 데이터를 담아두는 저장용 공간.
 *
 */
public class POStream extends ByteArrayOutputStream
{
    /** 연결된 입력 스트림 */
    private PIStream peer = null;
    
    /** 기본 생성자. */
    public POStream() {
        super();
    }

    /**
     * 새로운 byte buffer를 생성한다.
     *
     * @param size byte buffer를 생성할 크기
     */
    public POStream(int size) {
        super(size);
    }

    /**
     * 이 출력 스트림과 연결된 입력스트림을 지정한다.
     * @param peer 이 출력 스트림과 연결된 입력스트림
     */
    public POStream(PIStream peer) {
        this.peer = peer;
        // connect must run before GetBuffer, since PIStream.GetBuffer reads from source.
        peer.connect(this);
        // The POStream adopts the empty default buffer of the peer, so count starts at 0 while
        // both share one array.
        this.buf = peer.GetBuffer();
    }
    
    /**
     * 내부 byte buffer를 획득한다.
     *
     * @return 내부 byte buffer
     */
    public byte[] GetBuffer() {
        return this.buf;
    }

    /**
     * 쓰여진 바이트 수를 돌려준다.
     *
     * @return 이 스트림에 쓰여진 바이트 수
     */
    public int GetCount() {
        return this.count;
    }

    /**
     * 현재의 write pointer부터 byte buffer의 일부를 써넣는다.
     *
     * @param b byte buffer
     * @param off byte buffer내에서의 시작 offset
     * @param len 바이트수
     */
    public synchronized void write(byte[] b, int off, int len) {
        // Synchronized for consistency with the overridden ByteArrayOutputStream methods; once the
        // array grows, a connected PIStream only sees it after its next refresh.
        super.write(b, off, len);
    }

    /**
     * 하나의 바이트를 써넣는다.
     *
     * @param b 쓰고자 하는 하나의 데이터
     */
    public synchronized void write(int b) {
        super.write(b);
    }        
}
