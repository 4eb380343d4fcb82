package oz.parser.runtime;

import java.util.Stack;

/**
 * Table-driven LR parser. A subclass supplies the tables and runs the semantic action of each
 * production.
 * <ul>
 * <li>action table: one row a state, pairs of (terminal, action) closed by the default pair
 * (-1, action); an action above 0 shifts to state action-1, below 0 reduces production -action-1,
 * 0 is a syntax error.</li>
 * <li>goto table: one row a state, pairs of (non-terminal, next state) closed by (-1, -1).</li>
 * <li>length table: one row a production: its left-hand non-terminal and the number of symbols
 * on its right-hand side.</li>
 * </ul>
 */
public abstract class LrParser extends BaseParser
{
	protected Scanner scanner;

	public LrParser()
	{
	}

	public LrParser(Scanner scanner)
	{
		this.scanner = scanner;
	}

	public abstract short[][] getActionTable();
	public abstract short[][] getGotoTable();
	public abstract short[][] getLengthTable();
	public abstract Symbol runAction(int rule, LrParser p, Stack symbols, int top) throws Exception;
	protected abstract void createDriver();
	public abstract int getStartState();
	public abstract int getEofSymbol();
	public abstract int getErrorSymbol();

	/** Called once the semantic actions exist, before the first symbol is read. */
	public void attachSymbols() throws Exception
	{
	}

	/**
	 * Parses the scanner's input and returns the symbol of the accepting production.
	 *
	 * @throws Exception a syntax error, or what a semantic action throws
	 */
	public Symbol parse() throws Exception
	{
		// The driver is created before attachSymbols, and stopped is cleared so the same parser
		// can parse again.
		createDriver();
		attachSymbols();
		stopped = false;

		Stack stack = new Stack();
		// The bottom entry carries the start state, so the first lookup has a row to read.
		ParseSymbol start = new ParseSymbol(0, 0, 0, null);
		start.state = getStartState();
		stack.push(start);

		ParseSymbol token = scanner.nextToken();
		while (true)
		{
			// The row is that of the state on top of the stack; the lookahead is one token ahead
			// of the shifted input.
			int action = find(getActionTable()[((Symbol) stack.peek()).state], token.sym);
			if (action > 0)
			{
				// An action of 5 shifts the token and enters state 4.
				token.state = action - 1;
				stack.push(token);
				token = scanner.nextToken();
			}
			else if (action < 0)
			{
				// An action of -3 reduces production 2.
				int rule = -action - 1;
				// The action sees the right-hand side still on the stack, top being the index of
				// its last symbol.
				Symbol lhs = runAction(rule, this, stack, stack.size() - 1);
				// The accepting action returns its symbol before anything is popped.
				if (stopped)
				{
					return lhs;
				}
				// An empty right-hand side pops nothing.
				for (int i = getLengthTable()[rule][1]; i > 0; i--)
				{
					stack.pop();
				}
				// The goto is looked up from the state uncovered by the pops, under the
				// production's left-hand non-terminal.
				lhs.state = find(getGotoTable()[((Symbol) stack.peek()).state], getLengthTable()[rule][0]);
				stack.push(lhs);
			}
			else
			{
				throw new Exception("Syntax error at position " + token.left
						+ (token.sym == getEofSymbol() ? ": unexpected end of input" : ": unexpected '" + token.value + "'"));
			}
		}
	}

	/** The entry of a row for a key, or the row's default entry. */
	private static int find(short[] row, int key)
	{
		int i = 0;
		// Keys sit at even positions; the scan stops at the last pair, so a key not listed gets
		// the default entry.
		while (i < row.length - 2 && row[i] != key)
		{
			i += 2;
		}
		return row[i + 1];
	}

	/**
	 * Unpacks a table from string constants: the row count in two chars (high, low), then for each
	 * row its length in two chars and its entries, one char each, stored as value + 2.
	 */
	public static short[][] decodeTable(String[] parts)
	{
		// A table may be split over several constants; they are read as one text.
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			text.append(parts[i]);
		}
		// No text gives a table with no rows.
		if (text.length() == 0)
		{
			return new short[0][];
		}
		int pos = 0;
		// Two chars make one count: chars 1 and 2 give 1 * 65536 + 2 = 65538.
		short[][] table = new short[(text.charAt(pos++) << 16) | text.charAt(pos++)][];
		for (int r = 0; r < table.length; r++)
		{
			table[r] = new short[(text.charAt(pos++) << 16) | text.charAt(pos++)];
			for (int c = 0; c < table[r].length; c++)
			{
				// A char of 1 gives -1, the key of a default pair.
				table[r][c] = (short) (text.charAt(pos++) - 2);
			}
		}
		return table;
	}
}
