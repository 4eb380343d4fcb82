/*
 * Base for data sets that serialize rows into one growing byte buffer, remember where each row
 * starts, and move the whole set over a data stream. When writing, a subclass's fillData writes
 * fields through dataBuffer into byteBuffer, next marks each row boundary, endup freezes the row
 * offsets, and send emits count, bytes, offsets and an optional SHA digest. When reading, read
 * restores that layout and checks the digest if the owning list signs data, and the Get methods
 * slice records out by offset. The list's doSign flag must match on both ends, since it changes
 * the layout.
 */
package oz.dm.binded;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oz.framework.cp.io.OZDataOutputStream;

abstract public class BCAbstractDataSet implements BCDataSet
{
    /**
     * Every field write goes through dataBuffer, which wraps this buffer, so its position is the
     * offset that next() records.
     */
    protected final _ByteBuffer byteBuffer = new _ByteBuffer(64);
    protected final OZDataOutputStream dataBuffer  = new OZDataOutputStream(byteBuffer);

    /**
     * Row offsets collected by next() while writing; endup copies them into recordPositions, which
     * send and the Get methods use.
     */
    protected Vector _recordPositions;
    protected int [] recordPositions;

    protected int rowCount;
	protected BCSetList list;
	// in client(read)
	int rawDataSize;
	/**
	 * Filled from byteBuffer on the first GetRecordData call and reused by later calls.
	 */
	byte[] rowData = null;
	
	/**
	 * Scratch arrays reused across calls by writeInputStream and writeReader, allocated lazily
	 * with 1024 elements.
	 */
	private byte[] streamBuffer;
    private char[] charBuffer;
    private byte[] digest;


    public abstract String fillData(ResultSet rs, String fName, int type) throws java.sql.SQLException, java.io.IOException;
    /**
     * Only the ResultSet form is required; subclasses that accept text values override this, and
     * otherwise calling it fails with SQLException.
     */
    public String fillData(String rs, String fName, int type) throws java.sql.SQLException, java.io.IOException {
        throw new SQLException("fatal error: BCAbstractDataset.fillData must not be called!");
    }
    public abstract void _write(PrintStream sw);




	/**
	 * Adds itself to the list during construction; the list also supplies doSign and, to
	 * subclasses, decode, so it must not be null.
	 */
	public BCAbstractDataSet(BCSetList list)
	{
		this.list = list;
		this.list.addDataSet(this);
	}

	/**
	 * Called once per row; the first call seeds offset 0, then every call appends the current
	 * buffer position, so after n calls the vector holds n+1 offsets. Example: calls after rows of
	 * 10 and 6 bytes give 0, 10, 16.
	 */
	public void next()
	{
		if(rowCount == 0) {
			_recordPositions = new Vector();
			_recordPositions.addElement(new Integer(0));
		}
		rowCount++;
		_recordPositions.addElement(new Integer(byteBuffer.getPosition()));
	}
	/**
	 * Keeps only the first rowCount offsets, which are each row's start; the last row's end is
	 * given by the total size that send writes. With 0, 10, 16 and two rows the result is {0, 10}.
	 * Must run after the last next() and before send.
	 */
	public void endup()
	{
		recordPositions = new int[rowCount];
		for(int i = 0; i < rowCount; i++) {
			recordPositions[i] = ((Integer)_recordPositions.elementAt(i)).intValue();
		}
	}
	public final int getDataSize() { return byteBuffer.size(); }
	public abstract String encode2(String s);


	public final byte[] getByteBuffer()
	{
		return byteBuffer.getBytes();
	}

	/**
	 * Wire order is row count, data length, data bytes, one int offset per row, then, only when
	 * the list signs, digest length and digest; read consumes exactly this order.
	 */
	public final void send(DataOutputStream dataWriter) throws IOException
	{
		dataWriter.writeInt(rowCount); // rowCount
		dataWriter.writeInt(byteBuffer.size()); // dataBufferLen
		dataWriter.write(byteBuffer.getBytes(), 0, byteBuffer.size()); // data
		for(int i = 0; i < rowCount; i++) {
			dataWriter.writeInt(recordPositions[i]);
		}
		/**  add sign data
		*/
		if(list.doSign) {
			digest  = computeDigest();
			dataWriter.writeInt(digest.length);
			dataWriter.write(digest);
		}
	}

	/**
	 * Mirror of send; it sets rawDataSize, which GetRecordLength needs for the last row, so record
	 * lookups hold only after read. A digest mismatch throws IOException after the buffer has
	 * already been replaced.
	 */
	public final void read(DataInputStream dataReader) throws IOException
	{
		this.rowCount     = dataReader.readInt();
		this.rawDataSize  = dataReader.readInt();
		byte arr[]  = new byte[rawDataSize];
		readup(dataReader, arr, 0, arr.length);
		byteBuffer.setBytes(arr);
		this.recordPositions = new int[rowCount];
		for(int i = 0; i < rowCount; i++) {
			recordPositions[i] = dataReader.readInt();
		}
        if(list.doSign) {
            int signLength = dataReader.readInt();
            digest = new byte[signLength];
            readup(dataReader, digest, 0, digest.length);  
            byte digest2[]  = computeDigest();            
            if(!digestsEqual(digest,digest2)) {            
                throw new IOException("[OZ Error Code : 150001] The data has modified illegally.");
            }
        }        
    }
    /**
     * Loops because InputStream.read may return fewer bytes than asked; reaching end of stream
     * before size bytes throws IOException.
     */
    protected final void readup(InputStream d, byte[] arr,int offset, int size)
        throws IOException {
        int readsize  = 0;
        while(readsize<size) {
            int rs = d.read(arr, offset+readsize, size-readsize);
            if(rs<0)  throw new IOException("[OZ Error Code : 150001] Can't read more from I/O.");
            readsize += rs;
        }
    }

    /**
     * Buffers the whole stream first so the length prefix can precede the bytes; a null stream and
     * an empty stream both produce a prefix of 0 and no data.
     */
    protected final void writeInputStream(InputStream is) throws IOException {
        if(is == null){
        	dataBuffer.writeInt(0);
        }else{
			_ByteBuffer arr  = new _ByteBuffer(1024);
			int          size = 0;
			byte[]       b2   = new byte[1024];
			int readsize = 0;
			while((readsize = is.read(b2)) != -1) {
				arr.write(b2, 0, readsize);
			}
	    	size = arr.size();
			byte[] arr2 = arr.getBytes();
			dataBuffer.writeInt(size);
			dataBuffer.write(arr2, 0, size);
        }
    }

    /**  Writes the given size, then copies the stream into the data buffer.
    */
	protected final void writeInputStream(int streamSize, InputStream is)
        throws IOException {
        // A zero size or a null stream writes only a 0 prefix; otherwise the caller's size becomes
        // the prefix and the stream is copied to its end in 1024-byte chunks through the shared
        // streamBuffer.
        if(streamSize==0 || is==null) dataBuffer.writeInt(0);
        else {
            dataBuffer.writeInt(streamSize);
            int size = 0;
            if(streamBuffer==null) {
                streamBuffer  = new byte[1024];
            }
            int readsize = 0;
            while((readsize = is.read(streamBuffer)) != -1) {
                dataBuffer.write(streamBuffer, 0, readsize);
            }
        }
    }

    /**
     * Writes a null flag rather than a length: true for size 0 or a null reader, else false
     * followed by the whole text, read to its end, passed through encode2 and written with
     * writeUTF2. The reader is closed after reading.
     */
    protected final void writeReader(long streamSize, Reader is)
        throws IOException {
        if(streamSize==0 || is==null) {
            dataBuffer.writeBoolean(true);    // isNull
        } else {
            if(charBuffer==null) {
                charBuffer  = new char[1024];
            }
            StringBuffer sb      = new StringBuffer();
            int          len     = 0;
            int          readsize= 0;
            while((readsize = is.read(charBuffer, 0, 1024)) != -1) {
                sb.append(charBuffer, 0, readsize);
            }
            is.close();
            dataBuffer.writeBoolean(false);   // isNull
            dataBuffer.writeUTF2(encode2(sb.toString()));
        }
    }

	/**
	 * SHA digest over the buffer's current bytes; on the read side it runs after setBytes, so both
	 * ends hash the same payload.
	 */
	private byte[] computeDigest() throws IOException {
		byte [] digest2;
		try {
			MessageDigest md  = MessageDigest.getInstance("SHA");
			md.reset();
			md.update(byteBuffer.getBytes());
			digest2           = md.digest();
		}
		catch(NoSuchAlgorithmException ex) {
			throw new IOException("[OZ Internal Error] There is no sign algorithm.");
		}
		return  digest2;
	}

    /** Checks whether the given byte arrays are equal to one another.
    */
    private boolean digestsEqual(byte b1[], byte b2[]) {
        if(b1 == null)  throw new RuntimeException("[OZ Internal Error]. B1 is null");
        if(b2 == null)  throw new RuntimeException("[OZ Internal Error]. B2 is null");
        // Arrays of different lengths are unequal without comparison; otherwise any single
        // differing byte returns false.
        int len   = b1.length;
        if(len != b2.length)  return false;
        for(int i = 0; i < len; i++) {
        	if(b1[i] != b2[i]) return false;

        }
        return true;
    }

	/** @return data record count
	 */
	public int GetRowCount() {
		return rowCount;
	}

	/** @return record data length
	 */
	public int GetRecordLength(int rowIndex) {
		// Lengths come from neighbouring offsets, and the last row runs to rawDataSize. Example:
		// offsets {0, 10} and rawDataSize 16 give 10 for row 0 and 6 for row 1. rowIndex is not
		// range checked.
		if(rowCount == 0) return 0;
		if(rowIndex<rowCount-1)
			return recordPositions[rowIndex+1]-recordPositions[rowIndex];
		else
			return rawDataSize-recordPositions[rowCount-1];
	}

	/** @return record data.
	 */
	public byte[] GetRecordData(int rowIndex,int recordLen) {
		if(rowCount == 0) return null;
		// Returns a fresh copy of recordLen bytes from the row's start, normally the value from
		// GetRecordLength.
		if(rowData==null) rowData = byteBuffer.getBytes();
		byte [] dataBuffer = new byte[recordLen];
		System.arraycopy(rowData,recordPositions[rowIndex],dataBuffer, 0,recordLen);
		return dataBuffer;
	}

	/** @return raw data size
	*/
	public int GetRawDataSize() { return rawDataSize; }

	public abstract String getProtocolName();
}
