package oz.dm.stream;

import java.io.IOException;

import oz.framework.cp.io.OZDataOutputStream;

/**
 * BAOStream, POStream 객체들을 하나의 출력 스트림으로
 * 사용하기 위해서, 그리고 implementaion을 감추기 위해서 동일한 기능을 제공하는 wrapper class를 구현한다.
 * 이를 위해 DMOutputStream interface 의 메소드들을 구현하고
 * 필요한 기능을 부가한다.
 * 따라서 상위계층 코드에서는 어떠한 stream인지에 관계없이 데이터를 쓸 수 있다.
 */
public final class DOStream extends OZDataOutputStream implements DMOutputStream
{
    /** BAOStream을 감싸고 있다는 뜻. */
    public final static int BAO_STREAM = 1;
    /** POStream을 감싸고 있다는 뜻. */
    public final static int PO_STREAM = 2;

    /** stream 종류 */
    private int kind = -1;

    /**
     * 멤버변수 out인 ByteArrayOutputStream을 명확하게 하기 위한 생성자.
     *
     * @param out ByteArrayOutputStream
     */
    public DOStream(BAOStream out)
    {
        super(out);
        kind = BAO_STREAM;
    }

    /**
     * 멤버변수 out인 POStream을 명확하게 하기 위한 생성자.
     *
     * @param out POStream
     */
    public DOStream(POStream out)
    {
        super(out);
        kind = PO_STREAM;
    }

    /**
     * 지원하지 않는다. 항상 예외를 던진다.
     *
     * @param offset 설정할 위치(offset)
     * @param size 사용하지 않는다.
     * @return 돌려주지 않는다.
     * @exception IOException 항상
     */
    public boolean SetPos(int offset, int size) throws IOException 
	{
        // Output positioning is not possible through this wrapper even when the target could seek;
        // callers must handle the exception.
        throw new IOException("unsupported");
    }

    /**
     * Stream이 가지고 있는 byte buffer의 복사본을 돌려준다. BAOStream이 아니면 null을 돌려준다.
     *
     * @return byte buffer의 복사본
     * @exception IOException 에러 발생시
     */
    public byte[] GetBytes() throws IOException 
	{
        // Callers must expect null for POStream, whose data is reached through a connected
        // PIStream instead.
        if (kind == DOStream.BAO_STREAM) 
		{
            return ((BAOStream)out).GetBytes();
        } 
		else 
		{
            return null;
        }
    }
    /**
     * Byte buffer의 일부 영역을 돌려준다. BAOStream이 아니면 null을 돌려준다.
     *
     * @param beginIndex byte buffer의 extract할 부분의 시작 offset
     * @param len extract할 byte수
     * @return byte buffer의 일부
     * @exception IOException 에러 발생시
     */
    public byte[] GetBytes(int beginIndex, int len) throws IOException {
        if (kind == DOStream.BAO_STREAM) {
            // Indices are taken against the whole backing array, not the written size.
            return ((BAOStream)out).GetBytes(beginIndex, len);
        } else {
            return null;
        }
    }
}
