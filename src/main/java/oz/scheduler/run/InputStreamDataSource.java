package oz.scheduler.run;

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
		stream = _stream;
		name = fileName;
	}

	public InputStream getInputStream() throws IOException {
		// Rewinds to the last mark so repeated reads start over; a stream without mark support is
		// handed out wherever it currently is.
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
