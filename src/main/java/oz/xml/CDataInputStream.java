package oz.xml;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The XML body of a file whose header has been read off, handed to the parser as it is.
 */
public class CDataInputStream extends FilterInputStream {

	/**
	 * Reads pass to in unchanged, and closing this closes in.
	 */
	public CDataInputStream(InputStream in) {
		super(in);
	}
}
