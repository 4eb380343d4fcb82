/*
 * Wraps an in-memory byte array and a fixed content type as a read-only mail data source. Each
 * getInputStream call returns a new stream over the same bytes, and any request for an output
 * stream fails.
 */
package oz.scheduler.run;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource {

	private byte[] data;
	private String contentType;

	public ByteArrayDataSource(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	public ByteArrayDataSource(String data, String contentType) {
		try {
			// ISO-8859-1 turns each char below 256 into one byte. If the charset lookup fails,
			// data stays null, so getInputStream later throws.
			this.data = data.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException uee) {
		}
		this.contentType = contentType;
	}

	public InputStream getInputStream() throws IOException {
		if (this.data == null)
			throw new IOException("no data");
		return new ByteArrayInputStream(this.data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("cannot do this");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return "dummy";
	}
}
