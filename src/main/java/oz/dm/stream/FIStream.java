package oz.dm.stream;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import oz.dm.Logger;

/**
 * 파일을 DMInputStream으로 사용하기 위해서, 그리고 impplementation을 감추기
 * 위해서 동일한 기능을 제공하는 wrapper class를 구현한다.
 * chunk file에 대한 읽기 기능과 seek 기능 등을 지원하기 위한 것이다.
 */
public final class FIStream implements DMInputStream {

    private RandomAccessFile file = null;
    private String path = null;

    /**
     * 기본 생성자.
     *
     * @param path 읽어들일 chunk 파일 경로
     * @exception IOException 에러발생시
     */
    public FIStream(String path) throws IOException
    {
        // The path is kept only as a copy for diagnostics; it is reset to null if opening fails.
        this.path = new String(path);
        try  {
            this.file = new RandomAccessFile(path, "r");
        } catch (Exception e) {
            this.path = null;
            // Any open failure, including permission errors, is logged and reported as "not
            // found".
            Logger.SetRow("Error", Logger.Cat(path, " is not found"), e, this.getClass().getName(), "FIStream");
            throw new IOException(path + " is not found");
        }
    }

    /**
     * 파일 read pointer를 지정한 offset으로 설정한다.
     *
     * @param offset 읽기를 시작할 스트림내부 offset
     * @param len 읽을 값의 길이
     * @return 설정 성공여부
     * @exception IOException 에러발생시
     */
    public boolean SetPos(int offset, int len) throws java.io.IOException {
        // file.length() is long, so the sum is widened and large files compare correctly, though
        // offset + len can still overflow as int first.
        if ((offset + len) > file.length() ) 
		{
            // Failure is reported on standard output and by the false result; the file pointer is
            // left where it was.
            System.out.println("[Warn] : FIStream is not avaiable");
            return false;
        }
        file.seek(offset);
        return true;
    }

    /**
     * 지원하지 않는다. 항상 예외를 던진다.
     *
     * @param source 연결할 출력 pipe
     * @exception IOException 항상
     */
    public void connect(PipedOutputStream source) throws IOException {
        // Piped input does not apply to a file-backed stream.
        throw new IOException("unsupported");
    }

    /**
     * 스트림을 닫는다.
     *
     * @exception IOException 에러 발생시
     */
    public void close() throws java.io.IOException {
        this.file.close();
    }

    /**
     * 파일의 전체 길이를 돌려준다.
     *
     * @return 파일의 길이
     * @exception IOException 에러 발생시
     */
    public int available() throws java.io.IOException {
        // Returns the total file length, not the bytes remaining after the pointer, and truncates
        // files over Integer.MAX_VALUE.
        return (int)this.file.length();
    }

    /**
     * file을 읽어서 buffer에 넣어준다.
     *
     * @param b 읽어들인 바이트를 저장할 배열
     * @return 읽어들인 바이트 수
     * @exception IOException 에러발생시
     */
    public int read(byte[] b) throws java.io.IOException {
        return this.file.read(b);
    }

    /**
     * file을 읽어서 buffer에 넣어준다.
     *
     * @param b 읽어들인 바이트를 저장할 배열
     * @param off 읽어들인 바이트를 저장할 시작 offset
     * @param len 읽어들인 바이트를 저장할 바이트수
     * @return 읽어들인 바이트 수
     * @exception IOException 에러발생시
     */
    public int read(byte[] b, int off, int len) throws java.io.IOException {
        return this.file.read(b, off, len);
    }

    /**
     * file에서 하나의 boolean을 읽어 들인다.
     *
     * @return 읽혀진 boolean 값
     * @exception IOException 에러발생시
     */
    public boolean readBoolean() throws java.io.IOException {
        return this.file.readBoolean();
    }

    /**
     * file에서 하나의 byte를 읽어 들인다.
     *
     * @return 읽혀진 byte 값
     * @exception IOException 에러발생시
     */
    public byte readByte() throws java.io.IOException {
        return this.file.readByte();
    }

    /**
     * readChar
     * file에서 하나의 char를 읽어 들인다.
     *
     * @return 읽혀진 char 값
     * @exception IOException 에러 발생시
     */
    public char readChar() throws java.io.IOException {
        return this.file.readChar();
    }

    /**
     * file에서 하나의 double를 읽어 들인다.
     *
     * @return 읽혀진 double 값
     * @exception IOException 에러 발생시
     */
    public double readDouble() throws java.io.IOException {
        return this.file.readDouble();
    }

    /**
     * file에서 하나의 float를 읽어 들인다.
     *
     * @return 읽혀진 float 값
     * @exception IOException 에러 발생시
     */
    public float readFloat() throws java.io.IOException {
        return this.file.readFloat();
    }

    /**
     * byte 배열이 full 찰때까지 읽어들인다.
     *
     * @param b 읽어들인 바이트를 저장할 배열
     * @exception IOException 에러발생시
     */
    public void readFully(byte[] b) throws java.io.IOException {
        this.file.readFully(b);
    }

    /**
     * byte 배열이 full 찰때까지 읽어들인다.
     *
     * @param b 읽어들인 바이트를 저장할 배열
     * @param off 읽어들인 바이트를 저장할 시작 offset
     * @param len 읽어들인 바이트를 저장할 바이트수
     * @exception IOException 에러발생시
     */
    public void readFully(byte[] b, int off, int len) throws java.io.IOException {
        this.file.readFully(b, off, len);
    }

    /**
     * file에서 하나의 int를 읽어 들인다.
     *
     * @return 읽혀진 int 값
     * @exception IOException 에러 발생시
     */
    public int readInt() throws java.io.IOException {
        return this.file.readInt();
    }

    /**
     * file에서 string을 읽어 들인다.
     *
     * @return 읽혀진 String 값
     * @exception IOException 에러 발생시
     */
    public String readLine() throws java.io.IOException {
        return this.file.readLine();
    }

    /**
     * file에서 long 값을 읽어 들인다.
     *
     * @return 읽혀진 long 값
     * @exception IOException 에러 발생시
     */
    public long readLong() throws java.io.IOException{
        return this.file.readLong();
    }

    /**
     * file에서 short 값을 읽어 들인다.
     *
     * @return 읽혀진 값
     * @exception IOException 에러발생시
     */
    public short readShort() throws java.io.IOException {
        return this.file.readShort();
    }

    /**
     * file에서 unsigned byte를 읽어 들인다.
     *
     * @return 읽혀진 unsigned byte 값
     * @exception IOException 에러 발생시
     */
    public int readUnsignedByte() throws java.io.IOException {
        return this.file.readUnsignedByte();
    }

    /**
     * file에서 unsigned short를 읽어 들인다.
     *
     * @return 읽혀진 unsigned short 값
     * @exception IOException 에러 발생시
     */
    public int readUnsignedShort() throws java.io.IOException {
        return this.file.readUnsignedShort();
    }

    /**
     * file에서 string을 읽어 들인다.
     *
     * @return 읽혀진 string 값
     * @exception IOException 에러 발생시
     */
    public String readUTF() throws java.io.IOException {
        return this.file.readUTF();
    }

    /**
     * readUTF()와 같이 file에서 string을 읽어 들인다.
     *
     * @return 읽힌 UTF 문자열
     * @throws java.io.IOException
     */
    public String readUTF2() throws java.io.IOException {
        // Same encoding as readUTF, so data written with either writeUTF or writeUTF2 of FOStream
        // reads back here.
        return this.file.readUTF();
    }

    /**
     * 파일 전체를 처음부터 읽어 돌려준다.
     *
     * @return 파일 전체의 rawdata를 담은 byte arrary
     * @exception IOException 에러발생시
     */
    public byte[] GetBytes() throws java.io.IOException {
        // Rewinds first so the whole file is returned; afterwards the pointer sits at the end of
        // the file.
        this.file.seek(0);
        // The cast truncates lengths above Integer.MAX_VALUE.
        byte[] su = new byte [(int)this.file.length()];
        file.readFully(su);
        return su;
    }

    /**
     * 파일의 일부를 retreive하고 read pointer를 이동시킨다.
     * Read offset은 read기능 수행 후 beginIndex + len 로 설정된다.
     *
     * @param beginIndex 읽기를 시작할 파일 offset
     * @param len 읽으려는 바이트 수
     * @return 파일의 일부
     * @exception IOException 에러 발생시
     */
    public byte[] GetBytes(int beginIndex, int len) throws java.io.IOException {
        // Moves the read pointer as a side effect: afterwards it is beginIndex + len. readFully
        // throws EOFException if the file is shorter.
        this.file.seek(beginIndex);
        byte[] su = new byte[len];
        file.readFully(su);
        return su;
    }

    /**
     * 아무 동작도 하지 않는다.
     */
    public void Reset()
    {
    }

    /**
     * 스트림의 내부에 들어 있는 정보를 화면에 출력한다.
     *
     * @param out 스트림의 내부 정보를 쓸 출력 스트림
     */
    public void PrintInfo(PrintStream out)
    {
        // Exceptions from length() are swallowed so that diagnostics never throw.
        try
        {
            out.println("<< FIStream Info >>");
            // Prints the RandomAccessFile object, not the stored path.
            out.println("FIStream : "+file);
            out.println("file size : "+file.length());
            out.println();
        }
        catch(Exception e)
        {
        }
    }
}
