package script.client;

/**
 * A token of a client script: its kind (an index of ScriptTokenImages.tokenImage), its text, where
 * it begins and ends, its offset in the script, and the token after it.
 */
public class ScriptToken
{
	public int kind;
	public String image;
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;
	public int pos;
	public ScriptToken next;

	/**
	 * Prints as its text alone, so a token shown in a message reads as the script does.
	 */
	public String toString()
	{
		return image;
	}
}
