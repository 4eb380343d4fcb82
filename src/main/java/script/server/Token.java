package script.server;

/**
 * A token of a script: its kind (an index of ScriptParserConstants.NAMES), its text, the line and
 * column of its first character, and the token after it.
 */
public class Token
{
	public int kind;
	public String image;
	public int line;
	public int column;
	public Token next;

	/**
	 * Gives only the text, without kind or position, so messages show what was written.
	 */
	public String toString()
	{
		return image;
	}
}
