package oz.framework.cp.message;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public abstract class OZCPResponseAbstract extends OZCPMessageAbstract {
	
	public abstract void read ( OZDataInputStream input )  throws IOException, OZCPException;
	public abstract void write( OZDataOutputStream output ) throws IOException, OZCPException;
	
	/**
	 * Wire format: an int for the number of bytes after the first size bytes, then the bytes
	 * themselves; a null stream writes just 0.
	 */
	protected void writeStream( OZDataOutputStream out, InputStream in, int size ) throws IOException {
		if ( in == null )
		{
			out.writeInt( 0 );
			return;
		}
		
		// read stream.
		OffsetByteArrayOutputStream bout = new OffsetByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int read;
		// Buffers the whole stream in memory, since the total length must be known before the
		// header is written.
		while ( ( read = in.read( buffer ) ) >= 0 )
			bout.write( buffer, 0, read );
		
		// Example: with size 100 and 250 bytes read, it writes 150 and then bytes 100 to 249; with
		// 80 bytes read, it writes 0 and no bytes.
		if ( bout.size() <= size )
		{
			out.writeInt( 0 );
			bout.writeTo( out, bout.size() );
		}
		else
		{
			out.writeInt( bout.size() - size );
			bout.writeTo( out, size );
		}
		// Only closed on the normal path; if a read or write throws, the stream is left open.
		in.close();
	}
}
