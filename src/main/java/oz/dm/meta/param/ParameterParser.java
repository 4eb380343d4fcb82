/*
 * Breaks a template string into constant text and delimited references such as #dataset.field#,
 * and returns them in input order as ParseResult objects. parse splits the source on the start
 * delimiter with StringSplitter, puts the delimiter back between the pieces with addDelim, and
 * feeds each token's kind to a fresh ParsingState. The state after each step decides whether the
 * token is kept as a constant, held as a function body, or turned into a function result once its
 * closing delimiter arrives. position, oldToken and currentToken are instance fields that change
 * on every token and are copied into each ParameterParserException. parse2 uses StringTokenizer
 * instead and accepts bodies that lack the function delimiter.
 */
package oz.dm.meta.param;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.util.StringSplitter;

/**
 * ParameterParser. This class parse parameter. paramter delimeter is "#"
 * 예) ...where aaaaa=#dataset.fieldname#
 */
final public class ParameterParser {

	/**
	 * Input symbols of ParsingState.nextState; tokenKind picks one for each token, and parse sends
	 * TOKEN_EOF after the last token.
	 */
	public static final int TOKEN_EOF = 0;
	public static final int TOKEN_DELIM = 1; // #
	public static final int TOKEN_NOT_DELIM = 2; // other token

	// Parameter delimeter
	private String startDelimiter;
	/**
	 * Single character that separates the dataset name from the argument inside a function body;
	 * the constructor rejects any other length.
	 */
	private String functionDelimiter;

	// parsing context information
	private int position;
	/**
	 * Previous and current token, shifted by advanceToken and reported together with position in
	 * every ParameterParserException.
	 */
	private String oldToken;
	private String currentToken;

	public ParameterParser(String start, String function)
		{
			if (start == null)
				{
					throw new IllegalArgumentException(
						"[OZ Internal Error] Start delimeter is null");
				}

			if (function == null)
				{
					throw new IllegalArgumentException(
						"[OZ Internal Error] Function delimeter is null");
				}

			startDelimiter = start;
			functionDelimiter = function;

			// extractFunctionName and extractFunctionArgument cut at indexOf and skip exactly one
			// character, so the separator must be one character long.
			if (functionDelimiter.length() != 1)
				{
					throw new IllegalArgumentException(
						"[OZ Internal Error] Length of function delimeter must be 1");
				}

			// The source is split on the start delimiter, so a function delimiter equal to it
			// could never remain inside a body.
			if (start.equals(functionDelimiter))
				{
					throw new IllegalArgumentException(
						"[OZ Internal Error] Delimeter and function-delimeter is equal");
				}

		}

	/**
	 * These defaults give the #dataset.field# syntax.
	 */
	public ParameterParser() throws ParameterParserException
		{
			this("#", ".");
		}

	/** 
	 * Parsing...
	 * @return Parse result list. you can get const and funciton
	 */
	public ParseResult[] parse(String source) throws ParameterParserException
		{
			if (source == null)
				{
					throw new ParameterParserException("[OZ Internal Error] Source string is null");
				}

			// The state machine is new on each call, but position is an instance field that keeps
			// its value from the previous parse, so it must be reset here.
			ParsingState state = new ParsingState();
			position = 0;

			Vector v = new Vector();
			String[] splittedSource;
			String functionName = null;

			// Splitting removes the delimiters, and addDelim puts one back between each pair of
			// pieces so that the state machine still sees them as tokens.
			splittedSource = StringSplitter.split(source, startDelimiter);
			splittedSource = addDelim(splittedSource, startDelimiter);

			for (int i = 0; i < splittedSource.length; i++)
				{
					// The token is recorded before the state changes, so an error thrown below
					// names the offending token as currentToken.
					advanceToken(splittedSource[i]);

					state.nextState(tokenKind(splittedSource[i]));

					// START_PARSING, reached on an opening delimiter, adds nothing, and the body
					// waits for END_FUNCTION. For the tokens 'x=', '#', 'ds.f', '#': CONST adds
					// 'x=', then START_PARSING, then START_FUNCTION stores 'ds.f', then
					// END_FUNCTION adds a function with name ds and argument f.
					switch (state.state)
						{
							case ParsingState.ERROR :
								{
									throw new ParameterParserException(
										state.errorMessage,
										position,
										oldToken,
										currentToken);
								}
							case ParsingState.CONST : // adding simple constant
								{
									v.addElement(new ParseResult(splittedSource[i]));
									break;
								}
							case ParsingState.START_FUNCTION: // function
								{
									functionName = splittedSource[i];
									break;
								}
							case ParsingState.END_FUNCTION: // adding function ..
								{
									// The body is split at the first function delimiter, so
									// 'a.b.c' gives name 'a' and argument 'b.c'; a body with no
									// delimiter throws here.
									v.addElement(
										new ParseResult(
											extractFunctionName(functionName),
											extractFunctionArgument(functionName)));
									break;
								}
						}
					// Advanced only after the switch, so an exception reports the character offset
					// at which the failing token starts.
					position += splittedSource[i].length();
				}

			// End of input: a function left open, as in 'x=#ds.f', fails here with 'Unexpected
			// end. Function closer required'.
			state.nextState(TOKEN_EOF);
			advanceToken("EOF");

			if (state.state == ParsingState.ERROR)
				{
					throw new ParameterParserException(state.errorMessage, position, oldToken, currentToken);
				}
			else
				{
					if(state.state != ParsingState.END_PARSING) {
						throw new ParameterParserException("Not complete expression", position, oldToken, currentToken);
					}
				}

			ParseResult[] result = new ParseResult[v.size()];
			v.copyInto(result);
			return result;
		}

	private void advanceToken(String next)
		{
			oldToken = currentToken;
			currentToken = next;
		}

	/**
	 * Puts delim between neighbouring elements but not at either end: ['a','b','c'] becomes
	 * ['a','#','b','#','c']. A one-element array comes back unchanged and an empty one stays
	 * empty.
	 */
	public static String[] addDelim(String[] splittedSource, String delim)
		{
			ArrayList result = new ArrayList();

			for (int i = 0; i < splittedSource.length; i++)
				{

					result.add(splittedSource[i]);

					if (i != splittedSource.length - 1)
						{
							result.add(delim);
						}
				}

			return (String[]) result.toArray(new String[0]);
		}

	/**
	 * Only a token equal to the whole start delimiter counts as a delimiter; every other token,
	 * including the empty string, is text.
	 */
	private int tokenKind(String token)
		{
			if (token.equals(startDelimiter))
				{
					return TOKEN_DELIM;
				}
			else
				{
					return TOKEN_NOT_DELIM;
				}
		}

	private String extractFunctionName(String functionExpr) throws ParameterParserException
		{
			String result;

			int pos = functionExpr.indexOf(functionDelimiter);
			if (pos >= 0)
				{
					result = functionExpr.substring(0, pos);
				}
			else
				{
					throw new ParameterParserException(
						"Function, "
							+ functionExpr
							+ ", must have '"
							+ functionDelimiter
							+ "'",
						position,
						oldToken,
						currentToken);
				}

			return result;
		}

	/**
	 * Returns everything after the first function delimiter, which may be empty: 'ds.' yields ''.
	 */
	private String extractFunctionArgument(String functionExpr) throws ParameterParserException
		{
			String result;

			int pos = functionExpr.indexOf(functionDelimiter);
			if (pos >= 0)
				{
					result = functionExpr.substring(pos + 1, functionExpr.length());
				}
			else
				{
					throw new ParameterParserException(
						"Function, "
							+ functionExpr
							+ ", must have '"
							+ functionDelimiter
							+ "'",
						position,
						oldToken,
						currentToken);
				}

			return result;
		}

	/**
	 * Lenient form of extractFunctionArgument, used by parse2: with no delimiter the whole
	 * expression is returned as the argument.
	 */
	private String stripFunctionName(String functionExpr)
		{
			String result;

			int pos = functionExpr.indexOf(functionDelimiter);
			if (pos >= 0)
				{
					result = functionExpr.substring(pos + 1, functionExpr.length());
				}
			else
				{
					result = functionExpr;
				}

			return result;
		}

	/**
	 * Lenient form of extractFunctionName: returns null when the expression has no delimiter.
	 */
	private String extractNameOrNull(String functionExpr)
		{
			String result;

			int pos = functionExpr.indexOf(functionDelimiter);
			if (pos >= 0)
				{
					result = functionExpr.substring(0, pos);
				}
			else
				{
					result = null;
				}

			return result;
		}

	/**
	 * Runs the same state machine as parse, but StringTokenizer with returned delimiters gives
	 * each delimiter character as its own token and never an empty token. Bodies are split
	 * leniently, so '#abc#' gives a function with a null name and the argument 'abc'.
	 */
	public ParseResult[] parse2(String source) throws ParameterParserException
		{
			if (source == null)
				{
					throw new ParameterParserException("[OZ Internal Error] Source string is null");
				}

			StringTokenizer st = new StringTokenizer(source, startDelimiter, true);
			ParsingState state = new ParsingState();
			position = 0;

			Vector v = new Vector();
			String next;
			String functionName = null;

			while (st.hasMoreTokens())
				{
					next = st.nextToken();
					advanceToken(next);

					state.nextState(tokenKind(next));

					switch (state.state)
						{
							case ParsingState.ERROR :
								{
									throw new ParameterParserException(
										state.errorMessage,
										position,
										oldToken,
										currentToken);
								}

							case ParsingState.CONST :
								{
									v.addElement(new ParseResult(next));
									break;
								}

							case ParsingState.START_FUNCTION :
								{
									functionName = next;
									break;
								}

							case ParsingState.END_FUNCTION :
								{
									String name = extractNameOrNull(functionName);
									String argument = stripFunctionName(functionName);

									v.addElement(new ParseResult(name, argument));
									break;
								}
						}
					position += next.length();
				}

			state.nextState(TOKEN_EOF);
			advanceToken("EOF");

			if (state.state == ParsingState.ERROR)
				{
					throw new ParameterParserException(state.errorMessage, position, oldToken, currentToken);
				}
			else
				{
					if(state.state != ParsingState.END_PARSING) {
						throw new ParameterParserException("Not complete expression", position, oldToken, currentToken);
					}
				}

			ParseResult[] result = new ParseResult[v.size()];
			v.copyInto(result);
			return result;
		}

	// For test
	public static void main(String[] args)
		{
			String src;
			// Test driver: parses the first argument, or a built-in sample when there is none, and
			// prints each result's kind and contents, or the exception's column and tokens.
			if (args.length == 0)
				{
					src = "#ACCT_CD#==#Master.ACCT_CD#&&#year_month#==#Master.year_month#";
				}
			else
				{
					src = args[0];
				}

			try
				{
					ParseResult[] posResult = null;
					ParameterParser p = new ParameterParser("#", ".");
					posResult = p.parse(src);
					for (int i = 0; i < posResult.length; i++)
						{
							if (posResult[i].getKind() == ParseResult.CONST)
								{
									System.out.println("Const : " + posResult[i].getConst());
								}
							else
								{
									if (posResult[i].getKind() == ParseResult.FUNCTION)
										{
											System.out.println(
												"Func  : [Name="
													+ posResult[i].getFunctionName()
													+ "]"
													+ "  [Argument="
													+ posResult[i].getFunctionArgument()
													+ "]");
										}
									else
										{
											System.out.println("ERROR");
										}
								}
						}
				}
				catch (ParameterParserException pe)
				{
					System.out.println("Column = " + pe.getColumn());
					System.out.println("CurrentToken = " + pe.getCurrentToken());
					System.out.println("Old Token = " + pe.getOldToken());
					pe.printStackTrace();
				}

		}
}
