/*
 * A recursive-descent parser over a hand-written scanner: tokens are scanned only when peek asks
 * for them and are chained through next, so the lookahead of up to three tokens that assignments
 * and casts need never rescans text. Each construct opens its node through treeState before its
 * parts are parsed and finishes it afterwards. Declarations fill variables and globalSymbols as
 * they are parsed, which is how a name used before its declaration is rejected. scriptName and
 * calculatedField are read while parsing, so they must be set before parse; most other public
 * fields are state the nodes read and write while the tree runs.
 */
package script.server;

import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Stack;

import oz.dm.hc.HCDataSet;
import oz.dm.meta.OZDataModule;

/**
 * Parses a server script into the node tree that ScriptCompiler evaluates, and holds what the
 * nodes share while they run. Token kinds index ScriptParserConstants.NAMES, node kinds
 * ScriptParserTreeConstants.NAMES.
 * <pre>
 * script     := statement* EOF     (a calculated field's last expression may omit its ';')
 * statement  := ';' | '{' statement* '}'
 *             | ['global'] type name ['=' expr] {',' name ['=' expr]} ';'
 *             | 'if' '(' expr ')' statement ['else' statement] | 'while' '(' expr ')' statement
 *             | 'read' '(' name ')' ';' | 'write' '(' expr {',' expr} ')' ';'
 *             | reference '=' expr ';' | command '(' [expr {',' expr}] ')' ';' | expr ';'
 * expr       := the operators || &amp;&amp; | ^ &amp; == != &lt; &gt; &lt;= &gt;= + - * / % and the unary
 *               ~ ! - (type), with Java's precedence
 * primary    := literal | reference | function '(' [expr {',' expr}] ')' | '(' expr ')'
 * reference  := name | '::' name (a global) | #field# | #table.field# | #&#64;ARG_...#
 *             | 'getdata' '(' "table.field" ')'
 * </pre>
 * The value of a statement expression is the script's result; setQueryString sets its result
 * string.
 */
public class ScriptParser
{
	/**
	 * Token kinds, each an index into ScriptParserConstants.NAMES; they must stay in step with
	 * that table and with the LITERALS built from it.
	 */
	static final int EOF = 0, SEMICOLON = 13, COMMA = 14, LPAREN = 15, RPAREN = 16, GLOBAL_REF = 17,
		LBRACE = 19, RBRACE = 20, ELSE = 21, IF = 22, WHILE = 23, READ = 24, WRITE = 25, ASSIGN = 103,
		MINUS = 105, GLOBAL = 122, INT = 123, BOOLEAN = 124, STRING = 125, DOUBLE = 126, DATE = 127,
		IDENTIFIER = 131, INTEGER_LITERAL = 132, FLOATING_POINT_LITERAL = 133, STRING_LITERAL = 134,
		FIDENTIFIER = 135;

	/** Binary operators from the loosest: each row is {token, node kind, ...}. */
	static final int[][] BINARY = {{110, 3}, {109, 4}, {113, 5}, {114, 6}, {112, 7}, {116, 8, 117, 9},
		{118, 10, 119, 11, 120, 12, 121, 13}, {104, 14, 105, 15}, {106, 16, 107, 17, 108, 18}};

	/**
	 * The server's commands and functions: {token, node kind, least, most arguments}. Commands
	 * that only the viewer carries out parse here and do nothing.
	 */
	static final int[][] FUNCTIONS = {
		{26, 40, 1, 1}, {50, 41, 1, 9}, {51, 42, 2, 2}, {64, 43, 2, 2}, {52, 44, 3, 3}, {53, 45, 2, 2},
		{55, 46, 2, 2}, {56, 47, 1, 1}, {57, 48, 1, 1}, {58, 49, 1, 1}, {59, 50, 2, 2}, {60, 51, 2, 2},
		{61, 52, 1, 3}, {62, 53, 1, 1},
		{31, 58, 2, 2}, {32, 60, 1, 1}, {33, 61, 1, 1}, {34, 62, 1, 1}, {35, 63, 2, 2}, {37, 64, 2, 2},
		{36, 65, 4, 4}, {54, 73, 1, 1}, {28, 56, 0, 1}, {29, 57, 0, 1}, {30, 59, 0, 0}, {38, 66, 1, 1},
		{39, 67, 1, 1}, {40, 68, 1, 1}, {41, 69, 1, 1}, {42, 70, 1, 1}, {65, 72, 1, 1}, {44, 74, 1, 1},
		{46, 76, 1, 1}, {47, 77, 1, 1}, {48, 78, 1, 1}, {66, 114, 1, 1},
		{67, 80, 2, 2}, {68, 81, 3, 3}, {69, 82, 2, 2}, {70, 83, 2, 2}, {71, 84, 2, 2}, {72, 85, 1, 1},
		{73, 86, 1, 1}, {74, 87, 1, 1}, {75, 88, 3, 3}, {76, 89, 3, 3}, {77, 90, 3, 3}, {78, 91, 1, 1},
		{79, 92, 1, 1}, {80, 93, 2, 2}, {81, 94, 2, 2}, {82, 95, 2, 2}, {83, 96, 2, 2},
		{84, 97, 1, 1}, {85, 98, 1, 1}, {86, 99, 1, 1}, {87, 100, 1, 1}, {88, 101, 2, 2}, {89, 102, 1, 1},
		{90, 103, 1, 1}, {91, 104, 1, 1}, {92, 105, 1, 1}, {93, 106, 1, 1}, {94, 107, 2, 99},
		{95, 108, 2, 99}, {96, 109, 2, 2}, {97, 110, 1, 1}, {98, 111, 1, 1}, {99, 112, 1, 1}, {100, 113, 1, 1}};

	/** The token kind of each keyword and operator text. */
	static final Hashtable LITERALS = new Hashtable();
	/**
	 * Each NAMES entry from SEMICOLON through 128 is held in quotes; cutting the first and last
	 * character gives the raw keyword or operator text the scanner looks up, while identifier and
	 * literal kinds from 131 on stay out of the table.
	 */
	static
	{
		for (int i = SEMICOLON; i < 129; i++)
		{
			String name = ScriptParserConstants.NAMES[i];
			LITERALS.put(name.substring(1, name.length() - 1), new Integer(i));
		}
	}

	/** The globals of getglobal and setglobal, shared by every script. */
	public static Hashtable sharedTable;

	/**
	 * Source of getparam values; GetParamOp treats a null module as a missing parameter.
	 */
	public OZDataModule dataModule;
	/**
	 * The data set whose rows the data set functions read; they fail when it is null.
	 */
	public HCDataSet dataSet;
	public String message;
	/**
	 * Prefix of parse and runtime error messages; read during parsing.
	 */
	public String scriptName;
	public boolean debug;
	/**
	 * Declared local names, each mapped to a FieldReference whose index gives the type and whose
	 * value is the start value; reference and read check names against it at parse time.
	 */
	public Hashtable variables = new Hashtable();
	/**
	 * Declared globals, filled and checked the same way but reached through the '::' form.
	 */
	public Hashtable globalSymbols = new Hashtable();
	/**
	 * Operand stack: a node pushes its value and its parent pops it, as GetParamOp pops its
	 * evaluated argument.
	 */
	public Stack stack = new Stack();
	public Object current;
	public boolean halted;
	public boolean firstPass;
	/**
	 * Lets the script's last expression statement end at EOF without a ';'.
	 */
	public boolean calculatedField;
	public boolean active;
	/**
	 * The three lists GivenValueOp indexes by kind; a null list makes any index an error.
	 */
	public String[] chartLabels;
	public String[] reportCols;
	public String[] reportRows;
	public String[] reportMasterRows;
	public String attr;
	public String resultString;
	public Object result;
	public String prefix = "";
	public String[] sourceFields;
	public String[] destFields;
	public Object[] sourceValues;
	public Object[] destValues;
	public Object extArgValue;
	public ScriptTreeState treeState;

	private ScriptCharStream input;
	/** The last token consumed; its next is the token being looked at. */
	private Token token;

	public ScriptParser(Reader reader)
	{
		input = new ScriptCharStream(reader, 1, 1);
		// A blank starting token: the first peek scans the script's first token into its next, and
		// an empty script's EOF token takes its line and column.
		token = new Token();
	}

	/** Builds the node tree of the whole script; its root is treeState.getRoot(). */
	public void parse() throws ScriptParseException
	{
		treeState = new ScriptTreeState();
		ScriptNode root = node(0);
		treeState.openScope(root);
		while (peek().kind != EOF)
		{
			statement();
		}
		treeState.finish(root, true);
	}

	// ---------------------------------------------------------------- statements

	private void statement() throws ScriptParseException
	{
		int kind = peek().kind;
		// A lone ';' is an empty statement and builds no node.
		if (kind == SEMICOLON)
		{
			next();
		}
		else if (kind == LBRACE)
		{
			// open is called before next so the block node takes the position of the '{' still
			// being looked at.
			ScriptNode block = open(34);
			next();
			while (peek().kind != RBRACE)
			{
				if (peek().kind == EOF)
				{
					// Reaching EOF inside a block calls expect only for its error, which reports
					// that '}' was expected.
					expect(RBRACE);
				}
				statement();
			}
			next();
			treeState.finish(block, true);
		}
		else if (kind == GLOBAL || (kind >= INT && kind <= DATE))
		{
			// Both 'global' and a type keyword from INT to DATE start a declaration.
			declaration();
		}
		else if (kind == IF || kind == WHILE)
		{
			ScriptNode n = open(kind == IF ? 36 : 37);
			next();
			expect(LPAREN);
			expression();
			expect(RPAREN);
			statement();
			// The body is parsed first, so with nested ifs an else binds to the innermost if; kind
			// is the keyword seen at the start, so a while never takes an else.
			if (kind == IF && peek().kind == ELSE)
			{
				next();
				statement();
			}
			treeState.finish(n, true);
		}
		else if (kind == READ)
		{
			ReadInputOp n = (ReadInputOp) open(38);
			next();
			expect(LPAREN);
			// The target must be a plain identifier declared as a local: '::' globals and #...#
			// names fail at expect, an undeclared name at the lookup.
			n.variableName = expect(IDENTIFIER).image;
			if (variables.get(n.variableName) == null)
			{
				throw new ScriptParseException(scriptName + ": undefined variable '" + n.variableName + "'", token);
			}
			expect(RPAREN);
			expect(SEMICOLON);
			treeState.finish(n, true);
		}
		else if (kind == WRITE)
		{
			ScriptNode n = open(39);
			next();
			// write takes 1 to 99 comma-separated expressions.
			arguments(1, 99);
			expect(SEMICOLON);
			treeState.finish(n, true);
		}
		else if (function(kind) != null && function(kind)[1] < 54)
		{
			// Rows whose node kind is below 54 are commands, which stand only as statements and
			// end in ';'; kinds 54 and up are functions, parsed in primary.
			call(function(kind));
		}
		else if ((kind == IDENTIFIER || kind == FIDENTIFIER || kind == GLOBAL_REF) && peek(kind == GLOBAL_REF ? 3 : 2).kind == ASSIGN)
		{
			// An assignment needs '=' as the second token, or the third after '::'; anything else,
			// such as x == 1, falls to an expression statement.
			ScriptNode n = open(2);
			reference();
			expect(ASSIGN);
			expression();
			expect(SEMICOLON);
			treeState.finish(n, true);
		}
		else
		{
			// Kind 35 is also an AssignOp; it wraps a bare expression statement.
			ScriptNode n = open(35);
			expression();
			// In a calculated field the final expression may end at EOF, e.g. a whole script of
			// #price# * 2.
			if (!(calculatedField && peek().kind == EOF))
			{
				expect(SEMICOLON);
			}
			treeState.finish(n, true);
		}
	}

	/** A declared variable is a reference whose index tells its type: 1 to 5, plus 50 for a global. */
	private void declaration() throws ScriptParseException
	{
		boolean global = peek().kind == GLOBAL;
		if (global)
		{
			next();
		}
		// After an optional 'global' a type keyword is required; the error lists the five accepted
		// types.
		if (peek().kind < INT || peek().kind > DATE)
		{
			throw new ScriptParseException(token, new int[][] {{INT}, {BOOLEAN}, {STRING}, {DOUBLE}, {DATE}}, ScriptParserConstants.NAMES);
		}
		Token type = next();
		do
		{
			Token name = expect(IDENTIFIER);
			FieldReference variable = global ? new GlobalSymbolReference(this, 27) : new FieldReference(this, 26);
			variable.symbolName = name.image;
			// Index by type: int 2, boolean 1, string 4, double 3, date 5, plus 50 for a global;
			// e.g. global double rate gets 53.
			variable.index = new int[] {2, 1, 4, 3, 5}[type.kind - INT] + (global ? 50 : 0);
			// Start values in the same order: 0, false, empty text, 0.0, and a NullValue for a
			// date.
			variable.value = new Object[] {new Integer(0), Boolean.FALSE, "", new Double(0), new NullValue()}[type.kind - INT];
			(global ? globalSymbols : variables).put(name.image, variable);
			// The name is already registered here, so its own initializer may refer to it; a
			// repeated declaration has replaced the earlier table entry.
			if (peek().kind == ASSIGN)
			{
				// An initializer becomes an AssignOp whose target is a fresh reference node built
				// from the name token, not the table entry.
				ScriptNode n = open(2);
				treeState.push(reference(global ? 27 : 26, name));
				next();
				expression();
				treeState.finish(n, true);
			}
		}
		while (peek().kind == COMMA && next() != null);
		// The loop goes on while a ',' follows; next never returns null, so that test only
		// consumes the comma; e.g. int a = 1, b; gives a the value 1 and b the start value 0.
		expect(SEMICOLON);
	}

	// ---------------------------------------------------------------- expressions

	private void expression() throws ScriptParseException
	{
		binary(0);
	}

	private void binary(int level) throws ScriptParseException
	{
		// Past the last BINARY row come the unary operators, the tightest level.
		if (level == BINARY.length)
		{
			unary();
			return;
		}
		// The left operand is parsed at the next tighter level first; the loop then makes each
		// level left-associative, so a - b - c groups as (a - b) - c.
		binary(level + 1);
		for (int kind = operator(level); kind >= 0; kind = operator(level))
		{
			next();
			// The node is opened only after its left operand is parsed, so it is closed with
			// unwind and an operand count of 2 rather than with finish.
			ScriptNode n = open(kind);
			binary(level + 1);
			treeState.unwind(n, 2);
		}
	}

	/** The node kind of the operator being looked at if it is one of the level, else -1. */
	private int operator(int level) throws ScriptParseException
	{
		// Each BINARY row holds token and node-kind pairs, hence the step of 2.
		for (int i = 0; i < BINARY[level].length; i += 2)
		{
			if (peek().kind == BINARY[level][i])
			{
				return BINARY[level][i + 1];
			}
		}
		return -1;
	}

	private void unary() throws ScriptParseException
	{
		int kind = peek().kind;
		// The second token is read ahead to tell a cast such as (int) x from a parenthesized
		// expression.
		int castTo = peek(2).kind;
		if (kind == 115 || kind == 111 || kind == MINUS)
		{
			// Token 115 gives a BitwiseNotOp, 111 a LogicalNotOp and '-' a NegateOp; the operand
			// is again a unary, so - - x nests two NegateOps.
			ScriptNode n = open(kind == 115 ? 19 : kind == 111 ? 20 : 21);
			next();
			unary();
			treeState.finish(n, true);
		}
		else if (kind == 104)
		{
			// Token 104, the '+' of BINARY's additive row, is a unary plus that builds no node.
			next();
			unary();
		}
		else if (kind == LPAREN && castTo >= INT && castTo <= DOUBLE && peek(3).kind == RPAREN)
		{
			// Only int, boolean, string and double casts exist, nodes 22 to 25; a type in
			// parentheses followed by anything but ')', or '(date)', is not taken as a cast.
			ScriptNode n = open(new int[] {22, 23, 24, 25}[castTo - INT]);
			// The three tokens '(' type ')' are consumed.
			next();
			next();
			next();
			unary();
			treeState.finish(n, true);
		}
		else
		{
			primary();
		}
	}

	private void primary() throws ScriptParseException
	{
		Token t = peek();
		switch (t.kind)
		{
			case LPAREN:
				next();
				expression();
				expect(RPAREN);
				return;
			case INTEGER_LITERAL:
				IntConst i = (IntConst) node(28);
				try
				{
					// The literal is parsed as a positive int, so text beyond Integer.MAX_VALUE
					// such as 2147483648 is a parse error.
					i.value = Integer.parseInt(next().image);
				}
				catch (NumberFormatException e)
				{
					throw new ScriptParseException(scriptName + ": integer out of range: " + t.image, t);
				}
				treeState.push(i);
				return;
			case FLOATING_POINT_LITERAL:
				DoubleConst d = (DoubleConst) node(29);
				d.value = Double.parseDouble(next().image);
				treeState.push(d);
				return;
			case STRING_LITERAL:
				LocalizedStringConst s = (LocalizedStringConst) node(30);
				s.value = literal();
				treeState.push(s);
				return;
			// Tokens 101, 102 and 128 build TrueConst, FalseConst and NullConst leaves.
			case 101:
			case 102:
			case 128:
				treeState.push(node(t.kind == 101 ? 31 : t.kind == 102 ? 32 : 33));
				next();
				return;
			case IDENTIFIER:
			case FIDENTIFIER:
			case GLOBAL_REF:
				reference();
				return;
		}
		int[] function = function(t.kind);
		if (function == null || function[1] < 54)
		{
			// A command in expression position, or any keyword kind 26 to 100 without a FUNCTIONS
			// row, is reported as no server function; other tokens get an expected-token error.
			if (function != null || (t.kind >= 26 && t.kind <= 100))
			{
				throw new ScriptParseException(scriptName + ": '" + t.image + "' is not a function of server scripts", t);
			}
			throw new ScriptParseException(token, new int[][] {{IDENTIFIER}, {INTEGER_LITERAL}, {STRING_LITERAL}, {LPAREN}}, ScriptParserConstants.NAMES);
		}
		call(function);
	}

	private void reference() throws ScriptParseException
	{
		// Callers reach here only with an IDENTIFIER, FIDENTIFIER or GLOBAL_REF being looked at.
		Token t = next();
		if (t.kind == GLOBAL_REF)
		{
			// '::' must be followed by a declared global's name, and the node is built from that
			// name token.
			t = expect(IDENTIFIER);
			if (globalSymbols.get(t.image) == null)
			{
				throw new ScriptParseException(scriptName + ": undefined global symbol '" + t.image + "'", t);
			}
			treeState.push(reference(27, t));
		}
		else
		{
			// A plain name must be a declared local; #...# text is not checked while parsing.
			if (t.kind == IDENTIFIER && variables.get(t.image) == null)
			{
				throw new ScriptParseException(scriptName + ": undefined symbol '" + t.image + "'", t);
			}
			treeState.push(reference(26, t));
		}
	}

	/** A reference node: to a variable, or for #...# to an argument or a data set field. */
	private FieldReference reference(int kind, Token t)
	{
		FieldReference n = kind == 27 ? new GlobalSymbolReference(this, kind) : new FieldReference(this, kind);
		n.line = t.line;
		n.column = t.column;
		n.symbolName = t.image;
		// isArgReference is set for every #...# token, field names included.
		n.isArgReference = t.kind == FIDENTIFIER;
		// #@ARG_...# keeps only its symbolName; other #...# text loses its '#' marks and is split,
		// e.g. #orders.amount# gives splitName("orders.amount").
		if (n.isArgReference && !t.image.startsWith("#@"))
		{
			String[] name = FieldRef.splitName(t.image.substring(1, t.image.length() - 1));
			n.tableName = name[0];
			n.fieldName = name[1];
		}
		return n;
	}

	// ---------------------------------------------------------------- commands and functions

	private static int[] function(int kind)
	{
		// Linear search returning the first row for the token kind, or null when the token is no
		// command or function.
		for (int i = 0; i < FUNCTIONS.length; i++)
		{
			if (FUNCTIONS[i][0] == kind)
			{
				return FUNCTIONS[i];
			}
		}
		return null;
	}

	/** A command or function call; the text arguments that a date or number node keeps are read here. */
	private void call(int[] function) throws ScriptParseException
	{
		if (function[1] == 72) // getdata("table.field") reads the field as #table.field# does
		{
			// getdata builds no node of its own: it makes up a FIDENTIFIER token '#' + text + '#',
			// so getdata("orders.amount") yields the same reference node as #orders.amount#,
			// placed at the string literal.
			next();
			expect(LPAREN);
			Token field = new Token();
			field.kind = FIDENTIFIER;
			field.image = "#" + literal() + "#";
			field.line = token.line;
			field.column = token.column;
			treeState.push(reference(26, field));
			expect(RPAREN);
			return;
		}
		// The node is opened while the name is still being looked at, so it carries the name's
		// position; next then consumes the name.
		ScriptNode n = open(function[1]);
		next();
		switch (function[1])
		{
			case 58: // setDate(date, "year|month|date|hour|minute|second", int)
				expect(LPAREN);
				expression();
				expect(COMMA);
				// The date field must be a string literal, read at parse time and matched
				// regardless of case.
				String field = literal().toLowerCase();
				// The two arrays align by position: 'date' and 'day' both map to Calendar.DATE;
				// e.g. "Hour" becomes hour, index 5, HOUR_OF_DAY.
				int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.DATE, Calendar.DAY_OF_WEEK,
					Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
				int at = java.util.Arrays.asList(new String[] {"year", "month", "date", "day", "dayofweek", "hour", "minute", "second"}).indexOf(field);
				if (at < 0)
				{
					throw new ScriptParseException(scriptName + ": setDate: unknown date field '" + field + "'", token);
				}
				((SetDateOperator) n).calendarField = fields[at];
				expect(COMMA);
				expression();
				expect(RPAREN);
				break;
			case 60: // parseDate(text [, "pattern" [, "time zone"]])
			case 61: // formatDate(date [, "pattern" [, "time zone"]])
				expect(LPAREN);
				expression();
				String pattern = null, zone = null;
				// Each optional ',' is consumed only when present; pattern and zone stay null when
				// omitted and must be literals when given.
				if (peek().kind == COMMA && next() != null)
				{
					pattern = literal();
					if (peek().kind == COMMA && next() != null)
					{
						zone = literal();
					}
				}
				expect(RPAREN);
				// Cases 60 and 61 share their parsing; the node's class decides which fields
				// receive pattern and zone.
				if (n instanceof ParseDateOperator)
				{
					((ParseDateOperator) n).pattern = pattern;
					((ParseDateOperator) n).timeZoneId = zone;
				}
				else
				{
					((FormatDateOperator) n).pattern = pattern;
					((FormatDateOperator) n).timeZoneId = zone;
				}
				break;
			case 62: // formatNumber(number, "pattern")
				expect(LPAREN);
				expression();
				expect(COMMA);
				((FormatNumberOperator) n).pattern = literal();
				expect(RPAREN);
				break;
			case 65: // dateRollAndGet(year, month, day, days to add, "day|month|year|dayofweek")
				// The four numeric arguments are parsed without the closing ')': the argument loop
				// stops at its maximum of 4 without consuming the next ',', which expect then
				// takes before the field-name literal.
				arguments(4, 4, false);
				expect(COMMA);
				((DateRollOp) n).fieldName = literal().toLowerCase();
				expect(RPAREN);
				break;
			default:
				// Every other row is a plain expression list checked against the row's least and
				// most counts.
				arguments(function[2], function[3]);
		}
		// Commands end in ';' here; a function leaves the following token to its enclosing
		// expression.
		if (function[1] < 54)
		{
			expect(SEMICOLON);
		}
		treeState.finish(n, true);
	}

	private void arguments(int least, int most) throws ScriptParseException
	{
		arguments(least, most, true);
	}

	/** '(' expr {',' expr} [')'], between least and most of them. */
	private void arguments(int least, int most, boolean close) throws ScriptParseException
	{
		// token is the command or function name, consumed just before, and the count error names
		// it.
		Token name = token;
		expect(LPAREN);
		int count = 0;
		// '()' gives zero arguments without parsing any expression.
		if (peek().kind != RPAREN)
		{
			do
			{
				expression();
				count++;
			}
			while (count < most && peek().kind == COMMA && next() != null);
		}
		// The loop parses no more than most, except when most is 0: one expression is then parsed
		// before this check, so a 0-argument function given 1 fails with takes 0 argument(s), not
		// 1; a ',' beyond the maximum is left for expect(RPAREN) to reject.
		if (count < least || count > most)
		{
			throw new ScriptParseException(scriptName + ": '" + name.image + "' takes " + (least == most ? "" + least : least + " or more")
					+ " argument(s), not " + count, name);
		}
		// close is false only for dateRollAndGet, which reads one more literal before ')'.
		if (close)
		{
			expect(RPAREN);
		}
	}

	/** A string literal's text, its escapes translated. */
	private String literal() throws ScriptParseException
	{
		String image = expect(STRING_LITERAL).image;
		// The first and last characters, the quotes, are cut before escapes are translated.
		return LocalizedStringConst.translate(image.substring(1, image.length() - 1));
	}

	// ---------------------------------------------------------------- nodes and tokens

	private ScriptNode open(int kind) throws ScriptParseException
	{
		ScriptNode n = node(kind);
		treeState.openScope(n);
		return n;
	}

	private ScriptNode node(int kind) throws ScriptParseException
	{
		ScriptNode n = create(kind);
		// The position comes from the token about to be consumed, so callers create a node before
		// next to give it their keyword's position.
		Token t = peek();
		n.line = t.line;
		n.column = t.column;
		return n;
	}

	private ScriptNode create(int kind)
	{
		// Several kinds share a class that tells them apart by kind, as DataSetFunctionOp and
		// GivenValueOp do; kind 113, the last FUNCTIONS row, falls to the default TanOp.
		switch (kind)
		{
			case 0: case 34: return new BlockNode(this, kind);
			case 2: case 35: return new AssignOp(this, kind);
			case 3: return new LogicalOrOperator(this, kind);
			case 4: return new LogicalAndOperator(this, kind);
			case 5: return new BitwiseOrOperator(this, kind);
			case 6: return new BitwiseXorOperator(this, kind);
			case 7: return new BitwiseAndOperator(this, kind);
			case 8: return new EqualNode(this, kind);
			case 9: return new NotEqualsOperator(this, kind);
			case 10: return new LessThanNode(this, kind);
			case 11: return new GreaterThanNode(this, kind);
			case 12: return new LessOrEqualNode(this, kind);
			case 13: return new GreaterOrEqualNode(this, kind);
			case 14: return new AddNode(this, kind);
			case 15: return new SubtractNode(this, kind);
			case 16: return new MultiplyOp(this, kind);
			case 17: return new DivideOp(this, kind);
			case 18: return new ModuloOperator(this, kind);
			case 19: return new BitwiseNotOp(this, kind);
			case 20: return new LogicalNotOp(this, kind);
			case 21: return new NegateOp(this, kind);
			case 22: return new CastToIntOp(this, kind);
			case 23: return new CastToBoolOp(this, kind);
			case 24: return new CastToStringOp(this, kind);
			case 25: return new CastToDoubleOp(this, kind);
			case 28: return new IntConst(this, kind);
			case 29: return new DoubleConst(this, kind);
			case 30: return new LocalizedStringConst(this, kind);
			case 31: return new TrueConst(this, kind);
			case 32: return new FalseConst(this, kind);
			case 33: return new NullConst(this, kind);
			case 36: return new IfOp(this, kind);
			case 37: return new WhileOp(this, kind);
			case 38: return new ReadInputOp(this, kind);
			case 39: return new PrintOp(this, kind);
			case 40: return new NopOp(this, kind);
			case 41: return new NopOperator(this, kind);
			case 42: return new SetAttrOp(this, kind);
			case 43: return new SetReportOptionOp(this, kind);
			case 44: return new SetCompAttrOp(this, kind);
			case 45: return new SetChartLabelOp(this, kind);
			case 46: return new SetGlobalOp(this, kind);
			case 47: return new SetLinkServerOp(this, kind);
			case 48: return new SetLinkURLOp(this, kind);
			case 49: return new StringConstantOperator(this, kind);
			case 50: return new PairStringOperator(this, kind);
			case 51: return new PairStringPlaceholderOperator(this, kind);
			case 52: return new SetFieldDataOp(this, kind);
			case 53: return new SetQueryStringOp(this, kind);
			case 56: case 57: case 66: case 67: case 68: case 69: case 70: return new DataSetFunctionOp(this, kind);
			case 58: return new SetDateOperator(this, kind);
			case 60: return new ParseDateOperator(this, kind);
			case 61: return new FormatDateOperator(this, kind);
			case 62: return new FormatNumberOperator(this, kind);
			case 63: return new DateIntervalOperator(this, kind);
			case 64: return new DateAddOperator(this, kind);
			case 65: return new DateRollOp(this, kind);
			case 59: return new GetDateOp(this, kind);
			case 73: return new GetGlobalOp(this, kind);
			case 74: case 76: case 77: case 78: return new GivenValueOp(this, kind);
			case 114: return new GetParamOp(this, kind);
			case 80: return new GetCharOperator(this, kind);
			case 81: return new SetCharOperator(this, kind);
			case 82: return new StrCmpOperator(this, kind);
			case 83: return new StrICmpOperator(this, kind);
			case 84: return new StrStrOperator(this, kind);
			case 85: return new StrLenOperator(this, kind);
			case 86: return new StrByteLenOperator(this, kind);
			case 87: return new StrTrimOperator(this, kind);
			case 88: return new SubstrOperator(this, kind);
			case 89: return new SubstrOp(this, kind);
			case 90: return new StrReplaceNode(this, kind);
			case 91: return new StrLowerOp(this, kind);
			case 92: return new StrUpperOp(this, kind);
			case 93: return new StrLeftOp(this, kind);
			case 94: return new StrRightOp(this, kind);
			case 95: return new StrChopOp(this, kind);
			case 96: return new StrDoubleOp(this, kind);
			case 97: return new AbsOp(this, kind);
			case 98: return new AcosOp(this, kind);
			case 99: return new AsinOp(this, kind);
			case 100: return new AtanOp(this, kind);
			case 101: return new Atan2Op(this, kind);
			case 102: return new CeilOp(this, kind);
			case 103: return new CosOp(this, kind);
			case 104: return new ExpOp(this, kind);
			case 105: return new FloorOp(this, kind);
			case 106: return new LogOp(this, kind);
			case 107: return new MaxOp(this, kind);
			case 108: return new MinOp(this, kind);
			case 109: return new PowOp(this, kind);
			case 110: return new RandomOp(this, kind);
			case 111: return new SinOp(this, kind);
			case 112: return new SqrtOp(this, kind);
			default: return new TanOp(this, kind);
		}
	}

	private Token expect(int kind) throws ScriptParseException
	{
		if (peek().kind != kind)
		{
			// The error is built from the last consumed token and the single expected kind.
			throw new ScriptParseException(token, new int[][] {{kind}}, ScriptParserConstants.NAMES);
		}
		return next();
	}

	private Token next() throws ScriptParseException
	{
		// Consuming moves token to its cached successor, scanning it first when needed.
		token = peek();
		return token;
	}

	private Token peek() throws ScriptParseException
	{
		return peek(1);
	}

	/** The n-th token after the last one consumed. */
	private Token peek(int n) throws ScriptParseException
	{
		// Missing links are scanned and stored, so each token is scanned once however often it is
		// peeked; peek(3) on :: name = scans up to the '='.
		Token t = token;
		for (int i = 0; i < n; i++)
		{
			if (t.next == null)
			{
				t.next = scan(t);
			}
			t = t.next;
		}
		return t;
	}

	// ---------------------------------------------------------------- token manager

	private int read()
	{
		try
		{
			return input.readChar();
		}
		catch (IOException e)
		{
			// An IOException counts as end of input, -1.
			return -1;
		}
	}

	private Token scan(Token previous) throws ScriptParseException
	{
		Token t = new Token();
		// Copied from the previous token so an EOF token still has a position.
		t.line = previous.line;
		t.column = previous.column;
		while (true)
		{
			int c;
			try
			{
				// BeginToken starts a new image; its IOException marks end of input.
				c = input.BeginToken();
			}
			catch (IOException e)
			{
				t.kind = EOF;
				t.image = "";
				return t;
			}
			// Taken after the first character is read, so these give the token's start.
			t.line = input.getEndLine();
			t.column = input.getEndColumn();
			// Whitespace is skipped by starting a new token.
			if (Character.isWhitespace((char) c))
			{
				continue;
			}
			int d;
			if (c == '/' && (d = read()) != -1)
			{
				if (d == '/')
				{
					while ((d = read()) != -1 && d != '\n')
					{
					}
					continue;
				}
				if (d == '*')
				{
					int last = 0;
					while ((d = read()) != -1 && !(last == '*' && d == '/'))
					{
						last = d;
					}
					if (d == -1)
					{
						throw lexicalError(t, "unterminated comment");
					}
					continue;
				}
				input.backup(1);
			}
			if (Character.isLetter((char) c) || c == '_')
			{
				// Letters, digits and '_' continue an identifier; the character that stops it is
				// backed up at the end.
				while ((d = read()) != -1 && (Character.isLetterOrDigit((char) d) || d == '_'))
				{
				}
				t.kind = IDENTIFIER;
			}
			else if (Character.isDigit((char) c))
			{
				t.kind = INTEGER_LITERAL;
				// A '.' is accepted only while the token is still an integer, so 1.5 is one
				// floating token and 1.5.2 ends before the second '.'.
				while ((d = read()) != -1 && (Character.isDigit((char) d) || d == '.' && t.kind == INTEGER_LITERAL))
				{
					if (d == '.')
					{
						t.kind = FLOATING_POINT_LITERAL;
					}
				}
				// An exponent with an optional sign also makes a floating literal, e.g. 2e-3.
				if (d == 'e' || d == 'E')
				{
					t.kind = FLOATING_POINT_LITERAL;
					if ((d = read()) == '+' || d == '-')
					{
						d = read();
					}
					while (d != -1 && Character.isDigit((char) d))
					{
						d = read();
					}
				}
			}
			else if (c == '"' || c == '#')
			{
				boolean escaped = false;
				// Strings and #...# names end at the matching delimiter, a newline or end of
				// input; only in strings does a backslash escape the next character, and escaped
				// resets after use, so "a\\" ends at its last quote.
				while ((d = read()) != -1 && d != '\n' && (d != c || escaped))
				{
					escaped = c == '"' && d == '\\' && !escaped;
				}
				if (d != c)
				{
					throw lexicalError(t, c == '"' ? "unterminated string" : "unterminated field name");
				}
				t.kind = c == '"' ? STRING_LITERAL : FIDENTIFIER;
				// The closing delimiter belongs to the image, so d is zeroed to stop it being
				// backed up.
				d = 0;
			}
			else
			{
				// Operators take at most two characters: when c and the next character together
				// are no known text, that character is backed up and c is looked up alone, e.g.
				// the grammar's <= is one token while <x gives '<'.
				d = read();
				if (d == -1 || LITERALS.get("" + (char) c + (char) d) == null)
				{
					if (d != -1)
					{
						input.backup(1);
					}
					d = 0;
				}
				Integer kind = (Integer) LITERALS.get(input.getImage());
				if (kind == null)
				{
					throw lexicalError(t, "unexpected character '" + (char) c + "'");
				}
				t.kind = kind.intValue();
				d = 0;
			}
			// A character read past the token is returned to the stream; d is 0 or -1 when there
			// is none.
			if (d > 0)
			{
				input.backup(1);
			}
			t.image = input.getImage();
			// Identifier text that is a keyword, e.g. while, takes the keyword's kind.
			if (t.kind == IDENTIFIER && LITERALS.get(t.image) != null)
			{
				t.kind = ((Integer) LITERALS.get(t.image)).intValue();
			}
			return t;
		}
	}

	private ScriptParseException lexicalError(Token t, String text)
	{
		// The error's token is marked EOF with an empty image and keeps the start position of the
		// bad text, which the message also reports.
		t.kind = EOF;
		t.image = "";
		return new ScriptParseException(scriptName + ": lexical error at line " + t.line + ", column " + t.column + ": " + text, t);
	}
}
