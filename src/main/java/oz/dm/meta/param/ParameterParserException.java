/*
 * Checked exception for a syntax error in a parameter template; it carries the offset where
 * parsing stopped and the previous and current tokens, all three filled in by ParameterParser.
 */
package oz.dm.meta.param;

/**
 * Syntax error.
 */
@SuppressWarnings("serial")
public class ParameterParserException extends Exception {

	/**
	 * The defaults -1 and "" remain when one of the shorter constructors is used.
	 */
	private int column = -1;
	private String oldToken = "";
	private String currentToken = "";
	
	/** Constructor with message */
	public ParameterParserException(String msg)
		{
			super(msg);
		}

	/** Constructor */
	public ParameterParserException(String msg, int column )
		{
			this(msg);
			this.column = column;			
		}

	/** Constructor */
	public ParameterParserException(String msg, int column, String oldToken, String currentToken)
		{
			this(msg, column);
			this.oldToken = oldToken;
			this.currentToken = currentToken;
		}

	public int getColumn() {
		return this.column;
	}
	
	public String getOldToken() {
		return this.oldToken;
	}
	
	public String getCurrentToken() {
		return this.currentToken;
	}
}
