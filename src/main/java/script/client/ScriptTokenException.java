package script.client;

/**
 * A lexical error of a client script: text that is no token, such as an unterminated string.
 */
public class ScriptTokenException extends Error
{
	public int beginLine;
	public int beginColumn;
	public int pos;
	public String errorMessage;

	public ScriptTokenException(String errorMessage, int beginLine, int beginColumn, int pos)
	{
		super(errorMessage);
		// errorMessage holds the same text as the Error's own message, readable as a field without
		// getMessage.
		this.errorMessage = errorMessage;
		this.beginLine = beginLine;
		this.beginColumn = beginColumn;
		this.pos = pos;
	}
}
