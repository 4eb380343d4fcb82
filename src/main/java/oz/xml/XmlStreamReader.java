package oz.xml;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an XML file's bytes as characters, in the encoding that its byte order mark or its XML
 * declaration names (UTF-8 when neither does); commons-io's reader does the detection.
 */
public class XmlStreamReader extends org.apache.commons.io.input.XmlStreamReader {

	/**
	 * Encoding detection reads the start of in here, before any char is returned.
	 */
	public XmlStreamReader(InputStream in) throws IOException {
		super(in);
	}
}
