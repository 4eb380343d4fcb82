package oz.parser.runtime;

/**
 * Hands the parser its input one terminal symbol at a time; the end of input is a symbol whose
 * number is the parser's end symbol.
 */
public interface Scanner
{
	/**
	 * Each call yields the terminal after the previous one; the parser calls it again after each
	 * shift.
	 */
	public ParseSymbol nextToken() throws Exception;
}
