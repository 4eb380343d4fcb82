package oz.xml;

/**
 * An XML parser that can't be made or configured; it carries an error code.
 */
public class XmlParserException extends Exception {

	/**
	 * Only the message-only constructor keeps this default; the other sets the code it is given.
	 */
	private int errorCode = -1905;

	public XmlParserException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public XmlParserException(String message) {
		super(message);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
