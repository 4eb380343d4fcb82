package oz.dm.stream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * DIStream, FIStream 등 입력 스트림의 공통 interface.
 * 데이터셋은 이 interface로 byte buffer나 chunk file에서 값을 읽는다.
 */
public interface DMInputStream {

    public void close() throws IOException;

    public int available() throws IOException;

    /**
     * read and the read* methods below carry the names and signatures of InputStream and
     * DataInput.
     */
    public int read(byte b[]) throws IOException;

    public int read(byte b[], int off, int len) throws IOException;

    public boolean readBoolean() throws IOException;

    public byte readByte() throws IOException;

    public char readChar() throws IOException;

    public double readDouble() throws IOException;

    public float readFloat() throws IOException;

    public void readFully(byte b[]) throws IOException;

    public void readFully(byte b[], int off, int len) throws IOException;

    public int readInt() throws IOException;

    public String readLine() throws IOException;

    public long readLong() throws IOException;

    public short readShort() throws IOException;

    public int readUnsignedByte() throws IOException;

    public int readUnsignedShort() throws IOException;

    public String readUTF() throws IOException;

    /** String에 대한 byte data를 읽는다 (DMOutputStream.writeUTF2의 짝). */
    public String readUTF2() throws IOException;

    /**
     * 읽기 pointer를 지정한 offset으로 설정한다.
     * @return offset부터 len 바이트를 읽을 수 있으면 true
     */
    public boolean SetPos(int offset, int len) throws IOException;

    public byte[] GetBytes() throws IOException;

    public byte[] GetBytes(int beginIndex, int len) throws IOException;

    /** 읽기 위치를 재초기화한다. */
    public void Reset();

    public void PrintInfo(PrintStream out);
}
