package oz.dm.stream;

import java.io.IOException;
import java.io.RandomAccessFile;

import oz.dm.Logger;

/**
 * 파일을 DMOutputStream으로 사용하기 위해서, 그리고 impplementation을
 * 감추기 위해서 동일한 기능을 제공하는 wrapper class를 구현한다.
 * Chunk file에 대한 쓰기 기능과 seek 기능 등을 지원하기 위한 것이다.
 */
public final class FOStream implements DMOutputStream {

    private RandomAccessFile file = null;
    private String path = null;

    /**
     * 지정한 파일을 읽기/쓰기 모드로 여는 생성자.
     *
     * @param path 쓸 chuck file에 대한 path
     * @exception IOException 에러발생
     */
    public FOStream(String path) throws IOException
    {
        // Kept for diagnostics; set to null when opening fails.
        this.path = new String(path);
        try  {
            // Mode "rw" creates the file if it is absent and does not truncate an existing one, so
            // old bytes past the new writes remain.
            this.file = new RandomAccessFile(path, "rw");
        }catch (Exception e) {
            this.path = null;
            // Any open failure is logged and reported as "not found".
            Logger.SetRow("Error", Logger.Cat(path, " is not found"), e, this.getClass().getName(), "FOStream");
            throw new IOException(path + " is not found");
        }
    }

    /**
     * 스트림을 닫는다.
     * @throws java.io.IOException close 실패한 에러
     */
    public void close() throws IOException {
        this.file.close();
    }

    /**
     * 아무 동작도 하지 않는다.
     * @throws java.io.IOException flush 실패한 에러
     */
    public void flush() throws IOException {
    }

    /**
     * byte 배열의 내용을 파일에 write한다.
     *
     * @param b write될 데이터배열
     * @exception IOException 쓰기 에러발생
     */
    public void write(byte[] b) throws IOException {
        this.file.write(b);
    }

    /**
     * byte 배열의 일부내용을 파일에 write한다.
     *
     * @param b write될 데이터배열
     * @param off write될 바이트배열내부 시작 offset
     * @param len write될 바이트수
     * @exception IOException 쓰기 에러발생
     */
    public void write(byte[] b, int off, int len) throws IOException {
        this.file.write(b, off, len);
    }

    /**
     * 하나의 바이트를 파일에 write한다.
     *
     * @param b write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void write(int b) throws IOException {
        this.file.write(b);
    }

    /**
     * boolean값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeBoolean(boolean v) throws IOException {
        this.file.writeBoolean(v);
    }

    /**
     * 1바이트 값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeByte(int v) throws IOException {
        this.file.writeByte(v);
    }

    /**
     * 바이트로 표현된 String을 파일에 write한다.
     *
     * @param s write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeBytes(String s) throws IOException {
        this.file.writeBytes(s);
    }

    /**
     * char값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeChar(int v) throws IOException {
        this.file.writeChar(v);
    }

    /**
     * String의 각 문자를 파일에 write한다.
     *
     * @param s write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeChars(String s) throws IOException {
        this.file.writeChars(s);
    }

    /**
     * double값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeDouble(double v) throws IOException {
        this.file.writeDouble(v);
    }

    /**
     * float값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeFloat(float v) throws IOException {
        this.file.writeFloat(v);
    }

    /**
     * int값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeInt(int v) throws IOException {
        this.file.writeInt(v);
    }

    /**
     * long값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeLong(long v) throws IOException {
        this.file.writeLong(v);
    }

    /**
     * short값을 파일에 write한다.
     *
     * @param v write될 데이터
     * @exception IOException 쓰기 에러발생
     */
    public void writeShort(int v) throws IOException {
        this.file.writeShort(v);
    }

    /**
     * 유니코드로 변환하여 String을 파일에 write한다.
     *
     * @param str write될 String
     * @exception IOException 쓰기 에러발생
     */
    public void writeUTF(String str) throws java.io.IOException {
        this.file.writeUTF(str);
    }

    /**
     * writeUTF()와 같이 String을 파일에 write한다.
     *
     * @param str write될 string
     * @exception IOException 에러 발생시
     */
    public void writeUTF2(String str) throws java.io.IOException {
        // Uses the same modified UTF-8 with a 2-byte length prefix as writeUTF.
        this.file.writeUTF(str);
    }

    /**
     * 지정한 offset으로 file pointer를 이동시킨다.
     *
     * @param offset write pointer를 설정할 offset
     * @param size 그러나 사용하지 않는다.
     * @return 항상 true
     * @exception IOException 쓰기 에러발생
     */
    public boolean SetPos(int offset, int size) throws java.io.IOException {
        // No bounds check: seeking past the end is allowed and a later write extends the file.
        // size is ignored.
        this.file.seek(offset);
        return true;
    }

    /**
     * 파일의 길이를 정수로 표현한다.
     * @return 파일의 길이, 얻지 못하면 -1
     */
    public int size()
    {
        // -1 signals that the length could not be read; files above Integer.MAX_VALUE are
        // truncated by the cast.
        long fileLength = -1;
        try { fileLength = this.file.length(); } catch (IOException e) {}
        return (int)fileLength;
    }
    
    /**
     * 파일의 데이터들에 대한 배열를 돌려준다.
     *
     * @return 파일의 전체데이터배열
     * @exception IOException 쓰기 에러발생
     */
    public byte[] GetBytes() throws java.io.IOException {
        long fileLength = this.file.length();
        byte[] b = new byte[(int)fileLength];
        // Rewinds before reading so the whole file is returned; the pointer ends at the file end,
        // so further writes append.
        SetPos(0, (int)fileLength);
        // A single read may return fewer bytes than requested, or -1 on an empty file after seek;
        // the check below turns any shortfall into an exception.
        int realReadBytes = this.file.read(b);
        // 읽은 바이트 수가 파일 길이와 다르면 예외를 던진다
        if (realReadBytes != fileLength)
        {
            StringBuffer error = new StringBuffer("Failt to read data from file");
            error.append(":");
            error.append("[original size: ");
            error.append(fileLength);
            error.append("],");
            error.append("[read size: ");
            error.append(realReadBytes);
            error.append("]");
            throw new IOException(error.toString());
        }
        return b;
    }
    
    /**
     * 파일 데이터 중에서 지정한 부분을 읽은 배열를 돌려준다.
     *
     * @param beginIndex 얻고자하는 이진값의 시작 offset
     * @param len 이진값의 길이
     * @return 파일의 정보배열
     * @exception IOException 쓰기 에러발생
     */
    public byte[] GetBytes(int beginIndex, int len) throws java.io.IOException
    {
        byte[] b = new byte[len];
        SetPos(beginIndex, len);
        // The count from read is not checked, so a short read leaves trailing zeros in b.
        this.file.read(b);
        return b;
    }
}
