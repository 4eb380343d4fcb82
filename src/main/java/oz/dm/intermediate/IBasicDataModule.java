/*
 * Holds a data module's body bytes in an in-memory stream, rawData, and reads and writes the
 * module format: address, header, body size, records, then body bytes. Every Read variant parses
 * in that order and then lets ReadBody copy exactly bodySize bytes into rawData. The Write
 * variants emit the same layout using rawData.size(), except the named-group form, which writes a
 * body size of zero and lets the group write its records and data. Extra per-set streams are
 * registered in m_hiddenSetStream under "_" plus an id, and SetConcurrentFlag adds a second body
 * stream, rawRTData.
 */
package oz.dm.intermediate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;

import oz.dm.stream.BAOStream;
import oz.dm.stream.DMOutputStream;
import oz.dm.stream.DOStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public final class IBasicDataModule extends IDataModule {

	public IBasicDataModule() throws IOException {
		rawData = new DOStream(new BAOStream());

		if (rawData == null)
		    throw new IOException("[Basic] : create outstream fail");
	}

	public IBasicDataModule(int size) throws IOException {
		rawData = new DOStream(new BAOStream(size));

		if (rawData == null)
		    throw new IOException("[Basic] : create outstream fail");
	}

	public int GetType() {
		return 1;
	}

	public byte[]  GetBytes() throws IOException {
		if(rawData != null) return rawData.GetBytes();

		return null;
	}


	/**
	 * bodySize must already be read. Each chunk is at most 4096 bytes, and the last asks only for
	 * the remainder, so no bytes past the body are consumed; for example, 10000 bytes arrive as
	 * 4096, 4096 and 1808. A negative read means the input ended early. Close is then called, so
	 * rawData is flushed and closed after the body is loaded.
	 */
	public void ReadBody(OZDataInputStream in) throws IOException {
		byte[] rawbody = new byte[4096];
		if(rawbody == null) throw new IOException("out of memory");

		int read_byte = 0;
		int n = 0;
		
		while(true) {
			if(bodySize == n) break;
			
			if(bodySize-n > rawbody.length)
				read_byte = in.read(rawbody,0,4096);
			else
				read_byte = in.read(rawbody,0,bodySize-n);
				
			if (read_byte < 0) throw new IOException("[Error]: ReadBody => read error");

			n += read_byte;	
			rawData.write(rawbody,0,read_byte);
		}

		rawbody = null;
		this.Close();
	}

	/**
	 * Writes exactly rawData.size() bytes from the stream's buffer.
	 */
	public void WriteBody(OZDataOutputStream out) throws IOException {
		out.write(rawData.GetBytes(),0, rawData.size());
		out.flush();
	}

	/**
	 * Loads the whole file into memory, with its length cast to int, then parses the buffer in the
	 * same order as the stream-based Read.
	 */
	public void Read(String fname) throws IOException {
		RandomAccessFile f = new RandomAccessFile( fname, "r");
		int fileSize = (int)f.length();
		byte buf[] = new byte[fileSize];
		f.read(buf,0,fileSize);
		f.close();

		OZDataInputStream in =  new OZDataInputStream( new ByteArrayInputStream(buf));

		ReadAddress(in);
		ReadHeader(in);
		bodySize = in.readInt();
		ReadRecords(in, 3);
		ReadBody(in);

		in.close();
	}
		
	public void Read(FileInputStream fin) throws IOException {
		OZDataInputStream in = new OZDataInputStream(
				new BufferedInputStream(fin));
		ReadAddress(in);
		ReadHeader(in);
		bodySize = in.readInt();
		new Date();
		ReadRecords(in, 3);
		new Date();
		ReadBody(in);

		in.close();
	}
		
	/**
	 * Mirrors Read: the body size is written before the records, even though the body comes after
	 * them, because readers take bodySize from that position. Closing out also closes fout.
	 */
	public void Write(FileOutputStream fout) throws IOException {
		OZDataOutputStream out = new OZDataOutputStream(fout);

		WriteAddress(out);
		WriteHeader(out);

		if (rawData == null) throw new IOException("raw data is null");
		out.writeInt(rawData.size());

		WriteRecords(out);
		WriteBody(out);

		out.close();
	}

	/**
	 * Unlike the file variants, this leaves the caller's stream open.
	 */
	public void Read(OZDataInputStream in) throws IOException {
		ReadAddress(in);
		ReadHeader(in);
		bodySize = in.readInt();
		ReadRecords(in, 3);
		ReadBody(in);
	}

	public void Write(OZDataOutputStream out) throws IOException {
		WriteAddress(out);
		WriteHeader(out);

		if (rawData == null) throw new IOException("raw data is null");

		//1. write bodysize
		out.writeInt(rawData.size());
		out.flush();
		
		//2. write record size
		WriteRecords(out);
		//3. write body
		WriteBody(out);
	}

	/**
	 * The address and header go out before the group lookup, so an unknown name throws after part
	 * of the output has already been written.
	 */
	public void Write(OZDataOutputStream out, String name, int mode) throws IOException {
		WriteAddress(out);
		WriteHeader(out, name, mode);

		IDataSetGrp grp = GetDataSetGrp(name);
		if(grp == null) {
			throw new IOException("there is not such a "+name+" DataSet");
		}
		out.writeInt(0); //bodyByteSize 0 이기 때문 
		
		grp.WriteRecords(out, mode);
		grp.WriteData(out,rawData, mode); 
	}

	/**
	 * Appends nread bytes of data to the body.
	 */
	public void Write(byte[] data,int nread) throws IOException {
		rawData.write(data,0,nread);
	}
			
	
	public void Close() throws IOException {
		rawData.flush();
		rawData.close();
	}

	public void SetOutputStream(DMOutputStream output) {

	}

	/**
	 * Without caching, all callers share rawData; with caching, each call creates a new stream and
	 * stores it under "_" plus setId.
	 */
	public DMOutputStream GetOutputStream( boolean isCaching, String setId ) {
		if ( !isCaching ) {
			return rawData;
		}
		else {
			DMOutputStream hidden_output = null;
			String key = "_" + setId; 
			hidden_output = new DOStream( new BAOStream() ); 
			m_hiddenSetStream.put(key, hidden_output);
			return hidden_output;
		}
	}

	public DMOutputStream GetShadowSourceStream( String _id) throws IOException {
		DMOutputStream os = null;
		String key = "_" + _id; 
		os = new DOStream( new BAOStream() );
		m_hiddenSetStream.put(key, os);
		return os;
	}

	/**
	 * Any exception, including one from an id that was never registered, is caught and only logged
	 * at debug level.
	 */
	public void cleanShadowSourceStream( String id ) {
		try {
			String key = "_" + id;
			DOStream os = (DOStream)m_hiddenSetStream.remove( key );
			os.close();
			os = null;
		}
		catch(Exception e) {
			cat.debug( "fail to clean GDS source stream of " + id , e );
		}
	}

	public void SetCachedDataStream( OZDataInputStream inputStream ) {
		this.cachedDataStream = inputStream;
	}

	/**
	 * SetCachedDataStream must be called first; the copy runs until read returns 0 or less,
	 * flushing after each chunk.
	 */
	public void WriteCachedDataToOutputStream( OZDataOutputStream outputStream ) throws IOException {
		int n = 0;
		byte[] buf= new byte[4096];
		int len=0;

		while( ( n = cachedDataStream.read(buf,0,4096)) > 0 ) {
			len += n;			
			outputStream.write( buf, 0, n );
			outputStream.flush();
		}
	}

	/**
	 * Thread type 17 writes the full module format; any other value writes only the raw body
	 * bytes, from rawRTData when concurrentFlag is set and otherwise from rawData.
	 */
	public void WriteCachedData( OZDataOutputStream outputStream, int threadType ) throws IOException {
		byte[] buffer = null;
		if ( threadType == 17 ) {
			Write( outputStream );
		}
		else {
			buffer = null; 
			if ( !concurrentFlag ) {
				rawData.flush();
				buffer = rawData.GetBytes();
			}
			else {
				rawRTData.flush();
				buffer = rawRTData.GetBytes();
			}
			outputStream.write( buffer );
			outputStream.flush();
		}

	}

	/**
	 * Creates rawRTData after the parent sets the flag, so WriteCachedData can take the concurrent
	 * branch.
	 */
	public void SetConcurrentFlag() throws IOException {
		super.SetConcurrentFlag();

		rawRTData = new DOStream(new BAOStream());
		if ( rawRTData == null ) throw new IOException("[Basic] : create outstream fail");
	}


	public void PrintInfo(PrintStream p) {
		p.println();
		p.println("<< Intermediate Basic DataModule >>");

		super.PrintInfo(p);

		p.println();
	}

}
