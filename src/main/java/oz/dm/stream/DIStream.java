package oz.dm.stream;

import java.io.IOException;
import java.io.PrintStream;

import oz.framework.cp.io.OZDataInputStream;

/**
 * DIStream
 * BAIStream, PIStream 객체들을 하나의 입력 스트림으로 사용하기
 * 위해서, 그리고 implementaion을 감추기 위해서 동일한 기능을 제공하는 wrapper class를 구현한다.
 * 이를 위해 DMInputStream interface 의 메소드들을 감싸고 있는 스트림에 위임하여 구현한다.
 * 따라서 상위계층 코드에서는 어떠한 stream인지에 관계없이 데이터를 읽을 수 있다.
 */
public final class DIStream extends OZDataInputStream implements DMInputStream
{
    /** BAIStream을 감싸고 있다는 뜻. */
    public final static int BAI_STREAM = 1;
    /** PIStream을 감싸고 있다는 뜻. */
    public final static int PI_STREAM = 2;

    /** stream 종류 */
    private int kind = -1;

    /**
     * 멤버변수 in인 ByteArrayInputStream을 명확하게 하기 위한 생성자.
     *
     * @param input ByteArrayInputStream
     */
    public DIStream(BAIStream input)
    {
        super(input);
        kind = BAI_STREAM;
    }

    /**
     * 멤버변수 in인 PIStream을 명확하게 하기 위한 생성자.
     *
     * @param input PIStream
     */
    public DIStream(PIStream input)
    {
        super(input);
        kind = PI_STREAM;
    }

    /**
     * 이 스트림이 가지고 있는 바이트들에 대한 레퍼런스
     * @return 이 스트림이 가지고 있는 바이트들에 대한 레퍼런스
     * @throws IOException 에러 발생시
     */
    public byte[] GetBytes() throws IOException {
        // Any kind other than BAI_STREAM is cast to PIStream, so this relies on kind being set by
        // one of the two constructors.
        if (kind == DIStream.BAI_STREAM) {
            return ((BAIStream)in).GetBytes();
        } else {
            return ((PIStream)in).GetBytes();
        }
    }
    
    /**
     * 이 스트림이 가지고 있는 바이트들 중에서 어디부터(beginIndex) 몇 바이트(len)를 복사하여 리턴한다.
     * @param beginIndex 이 스트림에서부터 찾고자 하는 바이트값의 시작 인덱스
     * @param len 의미 있는 바이트 길이
     * @throws IOException 에러 발생시
     */
    public byte[] GetBytes(int beginIndex, int len) throws IOException
    {
        // Same dispatch as GetBytes(): the BAIStream form copies without checking count, while the
        // PIStream form first refreshes its buffer from the connected POStream.
        if (kind == DIStream.BAI_STREAM)
            return ((BAIStream)in).GetBytes(beginIndex, len);
        else
            return ((PIStream)in).GetBytes(beginIndex, len);
    }

    /**
     * PIStream인 경우 읽기 위치를 재초기화한다.
     */
    public void Reset()
    {
        // BAIStream positions are left unchanged; only PIStream is rewound.
        if (kind == DIStream.PI_STREAM)
            ((PIStream)in).Reset();
    }
    
    /**
     * 값을 읽어들이는 시작위치를 지정한다.
     *
     * @param begin 읽기를 시작할 스트림내부 offset
     * @param len 읽을 값의 길이
     * @return 설정 성공여부
     * @exception IOException 에러 발생시
     */
    public boolean SetPos(int begin, int len) throws IOException
    {
        if (kind == DIStream.BAI_STREAM)
        {
            return ((BAIStream)in).SetPos(begin, len);
        }
        else if (kind == DIStream.PI_STREAM)
        {
            return ((PIStream)in).SetPos(begin, len);
        }
        // Reached only if kind is neither known value, which the constructors do not allow.
        return false;
    }

    /**
     * 스트림의 내부에 들어 있는 정보를 화면에 출력한다.
     *
     * @param out 스트림의 내부 정보를 쓸 출력 스트림
     */
    public void PrintInfo(PrintStream out) 
    {
        // A BAIStream prints nothing.
        if (kind == DIStream.BAI_STREAM)
        {
        }
        else if (kind == DIStream.PI_STREAM)
        {
            ((PIStream)in).PrintInfo(out);
        }
    }
}
