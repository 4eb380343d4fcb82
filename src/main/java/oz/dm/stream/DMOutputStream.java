package oz.dm.stream;

import java.io.IOException;

/**
 * DOStream, FOStream 등 출력 스트림의 공통 interface.
 * 값은 BAOStream의 buf에 byte로 쓴다.
 * chuck local file에 쓸때는 FOStream으로 내용을 쓴다.
 */
public interface DMOutputStream {

    /**
     * Stream을 flush한다.
     * @throws java.io.IOException 에러발생시
     */
    public void flush() throws IOException;

    /**
     * Stream을 close한다.
     * @throws java.io.IOException 에러발생시
     */
    public void close() throws IOException;

    /**
     * data의 size를 알려 주며, file을 이용하는 FOSteam 의 경우에도 일관성있는 구현이 가능하도록 한다.
     *
     * @return File 또는 byte buffer의 크기
     */
    public int size();

    /**
     * 현재의 write pointer부터 byte buffer의 일부를 써넣는다.
     *
     * @param buf byte buffer
     * @param off byte buffer내에서의 시작 offset
     * @param len 바이트수
     * @exception IOException 에러발생시
     */
    public void write(byte buf[], int off, int len) throws IOException;

    /**
     * 하나의 바이트를 써넣는다.
     *
     * @param b 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void write(int b) throws IOException;

    /**
     * 현재 offset이 가리키는 곳에 단일 byte로 data를 써넣는다.
     *
     * @param b 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeBoolean(boolean b) throws IOException;

    /**
     * 지정한 byte buffer offset 위치에 단일 byte로 data를 써넣는다.
     *
     * @param b 하나의 byte
     * @exception IOException 에러발생시
     */
    public void writeByte(int b) throws IOException;

    /**
     * String내 각각의 문자를 byte로 변환하여 byte buffer에 쓴다.
     *
     * @param s 쓰고자 하는 문자열
     * @exception IOException 에러발생시
     */
    public void writeBytes(String s) throws IOException;

    /**
     * 지정한 위치에 하나의 문자에 대한 byte data를 써넣는다.
     *
     * @param v 하나의 문자
     * @exception IOException 에러발생시
     */
    public void writeChar(int v) throws IOException;

    /**
     * String내 각각의 문자를 byte로 변환하여 byte buffer에 쓴다.
     *
     * @param s 쓰고자 하는 문자열
     * @exception IOException 에러발생시
     */
    public void writeChars(String s) throws IOException;

    /**
     * 지정한 위치에 각각의 double값에 대한 byte data를 써넣는다.
     *
     * @param v 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeDouble(double v) throws IOException;

    /**
     * 지정한 위치에 하나의 float 값에 대한 byte data를 써넣는다.
     *
     * @param v 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeFloat(float v) throws IOException;

    /**
     * 지정한 위치에 하나의 int 값에 대한 byte data(4byte)를 써넣는다.
     *
     * @param v 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeInt(int v) throws IOException;

    /**
     * 지정한 offset 위치에 하나의 long 값(8 byte)을 써넣는다.
     *
     * @param v 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeLong(long v) throws IOException;

    /**
     * 지정한 offset 위치에 하나의 short 값(2 byte)을 써넣는다.
     *
     * @param v 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeShort(int v) throws IOException;

    /**
     * String의 길이를 2 byte로 포함하여 지정한 위치에 String에 대한 byte data를 써넣는다.
     *
     * @param str 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeUTF(String str) throws java.io.IOException;

    /**
     * String에 대한 byte data를 써넣는다.
     *
     * @param str 쓰고자 하는 하나의 데이터
     * @exception IOException 에러발생시
     */
    public void writeUTF2(String str) throws java.io.IOException;

    /**
     * 현재의 pointer를 지정한 offset으로 설정한다.
     *
     * @param offset pointer를 설정할 offset
     * @param len 설정후 다룰 바이트수
     * @return true : offset 설정 성공
     * false : offset 설정 실패
     * @throws IOException 에러 발생시
     */
    public boolean SetPos(int offset, int len) throws IOException;

    /**
     * stream에 포함된 data에 대한 byte 배열를 돌려준다.
     *
     * @return byte arrary에 대한 참조
     * @exception IOException 에러발생시
     */
    public byte[] GetBytes() throws IOException;

    /**
     * data의 일부분에 대한 byte 배열를 돌려준다.
     *
     * @param beginIndex 얻고자하는 이진값의 시작 offset
     * @param len data의 길이
     * @return byte arrary에 대한 참조
     * @exception IOException 에러발생시
     */
    public byte[] GetBytes(int beginIndex, int len) throws IOException;
}
