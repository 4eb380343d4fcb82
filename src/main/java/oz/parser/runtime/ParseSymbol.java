package oz.parser.runtime;

/**
 * The symbols that the scanner hands in and the semantic actions return: every entry of the
 * parse stack is one.
 */
public class ParseSymbol extends Symbol
{
	/**
	 * The parser sets state when it pushes the symbol.
	 */
	public ParseSymbol(int sym, int left, int right, Object value)
	{
		super(sym, left, right, value);
	}
}
