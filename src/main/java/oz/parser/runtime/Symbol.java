package oz.parser.runtime;

/**
 * A grammar symbol on the parse stack: its number, the span of text it covers, its value and the
 * parser state in which it was pushed.
 */
public class Symbol
{
	public int sym;
	public int left;
	public int right;
	public Object value;
	/**
	 * Not set by the constructor; 0 until the parser pushes the symbol with the state it goes to.
	 */
	public int state;

	public Symbol(int sym, int left, int right, Object value)
	{
		this.sym = sym;
		this.left = left;
		this.right = right;
		this.value = value;
	}
}
