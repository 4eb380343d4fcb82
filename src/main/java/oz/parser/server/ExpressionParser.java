package oz.parser.server;

import java.util.Hashtable;
import java.util.Vector;

import oz.parser.runtime.ParseSymbol;
import oz.parser.runtime.Scanner;

/**
 * Evaluates the expression of a calculated field with ServerParser (grammar: src/main/cup/ServerParser.cup).
 * An expression holds numbers, "text", the operators + - * / and the comparisons == != &lt; &lt;=
 * &gt; &gt;= in IF(...), functions such as STRLEN("abc") or GETDATA("set", "field"), and references
 * to data set fields written set.field, whose values come from setVariables.
 */
public class ExpressionParser implements Scanner
{
	// terminal numbers of the grammar
	static final int EOF = 0, PLUS = 2, MINUS = 3, TIMES = 4, DIVIDE = 5, LPAREN = 6, RPAREN = 7,
		LBRACE = 8, RBRACE = 9, COMMA = 10, IF = 11, ELSE = 12, EQ = 13, NE = 14, LT = 15, LE = 16,
		GT = 17, GE = 18, NUMBER = 20, TEXT = 21, FUNCTION = 22, VARIABLE = 23;

	/**
	 * OPERATORS and OPERATOR_SYMBOLS run in step: the char at index i scans as the symbol at index
	 * i, so both must change together.
	 */
	private static final String OPERATORS = "+-*/(){},";
	private static final int[] OPERATOR_SYMBOLS = {PLUS, MINUS, TIMES, DIVIDE, LPAREN, RPAREN, LBRACE, RBRACE, COMMA};

	private String expression = "";
	private Hashtable variables = new Hashtable();
	private int pos;
	/**
	 * False makes a reference's value its name; true makes it the value looked up in variables.
	 */
	private boolean lookUp;

	public void setExpression(String expression)
	{
		this.expression = expression;
	}

	public void setVariables(Hashtable variables)
	{
		this.variables = variables;
	}

	/**
	 * The field references of the expression: the names written set.field, and the two
	 * arguments of GETDATA("set", "field") joined with a dot.
	 */
	public String[] getVariableNames() throws Exception
	{
		Vector names = new Vector();
		Vector tokens = new Vector();
		// The scan starts over with lookUp off, so references come out as names.
		pos = 0;
		lookUp = false;
		for (ParseSymbol t = nextToken(); t.sym != EOF; t = nextToken())
		{
			tokens.addElement(t);
			// A name written several times is listed once, in order of first appearance.
			if (t.sym == VARIABLE && !names.contains(t.value))
			{
				names.addElement(t.value);
			}
		}
		// Needs six tokens from i, as GETDATA("set", "field") gives; only the name, the two texts
		// and the comma between them are checked.
		for (int i = 0; i + 5 < tokens.size(); i++)
		{
			if (symbolAt(tokens, i) == FUNCTION && "GETDATA".equals(((ParseSymbol) tokens.elementAt(i)).value)
					&& symbolAt(tokens, i + 2) == TEXT && symbolAt(tokens, i + 3) == COMMA && symbolAt(tokens, i + 4) == TEXT)
			{
				String name = ((ParseSymbol) tokens.elementAt(i + 2)).value + "." + ((ParseSymbol) tokens.elementAt(i + 4)).value;
				if (!names.contains(name))
				{
					names.addElement(name);
				}
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	private static int symbolAt(Vector tokens, int i)
	{
		return ((ParseSymbol) tokens.elementAt(i)).sym;
	}

	/**
	 * Parses and evaluates the expression.
	 *
	 * @return the value as text, null for an empty expression
	 * @throws Exception a syntax error, or a value that an operator can't take
	 */
	public Object calculate() throws Exception
	{
		ServerParser parser = new ServerParser(this);
		parser.symbols = variables;
		// The scan restarts here, so calculate can follow getVariableNames on the same expression.
		pos = 0;
		lookUp = true;
		return parser.parse().value;
	}

	// Scanner: the next terminal of the expression; a reference's value is looked up here.
	public ParseSymbol nextToken() throws Exception
	{
		// Whitespace is skipped; a token's left is where its first char is.
		while (pos < expression.length() && Character.isWhitespace(expression.charAt(pos)))
		{
			pos++;
		}
		int start = pos;
		if (pos >= expression.length())
		{
			// pos stays at the end, so further calls keep returning EOF.
			return new ParseSymbol(EOF, start, start, null);
		}
		char c = expression.charAt(pos++);
		if (OPERATORS.indexOf(c) >= 0)
		{
			// The token's value is the operator char as text.
			return new ParseSymbol(OPERATOR_SYMBOLS[OPERATORS.indexOf(c)], start, pos, String.valueOf(c));
		}
		if ("=!<>".indexOf(c) >= 0)
		{
			// "<=" is one token; "=" and "==" both scan as EQ.
			boolean withEqual = pos < expression.length() && expression.charAt(pos) == '=';
			if (withEqual)
			{
				pos++;
			}
			int sym = c == '<' ? (withEqual ? LE : LT) : c == '>' ? (withEqual ? GE : GT) : c == '!' ? NE : EQ;
			if (c == '!' && !withEqual)
			{
				throw new Exception("Syntax error at position " + start + ": '!' must be followed by '='");
			}
			return new ParseSymbol(sym, start, pos, expression.substring(start, pos));
		}
		if (c == '"')
		{
			// There is no escape: text ends at the next quote, and the value leaves the quotes
			// out.
			int end = expression.indexOf('"', pos);
			if (end < 0)
			{
				throw new Exception("Syntax error at position " + start + ": unterminated text");
			}
			pos = end + 1;
			return new ParseSymbol(TEXT, start, pos, expression.substring(start + 1, end));
		}
		if (Character.isDigit(c) || c == '.')
		{
			// Digits and dots are taken as one run, so "1.2.3" or a lone "." reaches
			// Double.valueOf and throws NumberFormatException.
			while (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.'))
			{
				pos++;
			}
			return new ParseSymbol(NUMBER, start, pos, Double.valueOf(expression.substring(start, pos)));
		}
		if (Character.isJavaIdentifierStart(c))
		{
			// Dots belong to the name, so set.field is one token.
			while (pos < expression.length() && (Character.isJavaIdentifierPart(expression.charAt(pos)) || expression.charAt(pos) == '.'))
			{
				pos++;
			}
			String name = expression.substring(start, pos);
			// IF and ELSE are keywords in any case.
			if (name.equalsIgnoreCase("IF") || name.equalsIgnoreCase("ELSE"))
			{
				return new ParseSymbol(name.equalsIgnoreCase("IF") ? IF : ELSE, start, pos, name);
			}
			// The look past whitespace leaves pos alone, so in "STRLEN (" the name is a function
			// and the paren is still the next token.
			int next = pos;
			while (next < expression.length() && Character.isWhitespace(expression.charAt(next)))
			{
				next++;
			}
			if (next < expression.length() && expression.charAt(next) == '(')
			{
				return new ParseSymbol(FUNCTION, start, pos, name);
			}
			// A name missing from variables gives a null value.
			return new ParseSymbol(VARIABLE, start, pos, lookUp ? variables.get(name) : name);
		}
		// Any other char, such as '#', fails the scan.
		throw new Exception("Syntax error at position " + start + ": unexpected '" + c + "'");
	}
}
