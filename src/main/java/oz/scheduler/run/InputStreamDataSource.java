package oz.scheduler.run;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

/**
 * Wraps a stream that the caller owns; the source never closes it.
 */
public class InputStreamDataSource implements DataSource {

	private String name;
	private InputStream stream;

	public InputStreamDataSource(InputStream _stream, String fileName) {
		stream = _stream.markSupported() ? _stream : new BufferedInputStream(_stream);
		stream.mark(Integer.MAX_VALUE);
		name = fileName;
	}

	public InputStream getInputStream() throws IOException {
		// Rewinds to the mark set at construction so repeated reads start over; a stream without
		// mark support is buffered at construction so that it can be rewound.
		if (stream.markSupported()) {
			stream.reset();
		}
		return stream;
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("InputStreamDataSource object does not support output-stream");
	}

	public String getContentType() {
		// The content type is guessed from the file name's extension.
		return FileTypeMap.getDefaultFileTypeMap().getContentType(name);
	}

	public String getName() {
		return name;
	}
}
