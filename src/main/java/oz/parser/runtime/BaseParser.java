package oz.parser.runtime;

/**
 * What the semantic actions see of the parser: the accepting action stops it.
 */
public abstract class BaseParser
{
	/**
	 * Checked after every reduction; parse clears it before it starts.
	 */
	protected boolean stopped;

	public void stopParsing()
	{
		stopped = true;
	}
}
