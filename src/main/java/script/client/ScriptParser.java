/*
 * Parses a viewer script read from a Reader into a tree of nodes on a NodeStack, checking names
 * and counting setFieldData calls as it goes. The scanner scan turns characters from a
 * ScriptCharStream into ScriptTokens only when they are needed and chains them through each
 * token's next field, so peek can look ahead any distance while next consumes one token. The
 * recursive-descent methods statement, binary, unary, primary, reference and call each open a node
 * for their construct and parse the parts that push their own nodes, then close it. The static
 * tables LITERALS and NODE_CLASSES map token texts to kinds and node kinds to the class that
 * create builds by reflection. The public fields such as fields, params and lenient steer the
 * checks during parse, and dataCount and dataSetCount hold its counts afterwards.
 */
package script.client;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Checks a viewer script on the server before the viewer runs it: its tokens, its syntax, that
 * each variable is declared before use, that each #field# is one of the fields handed in, and
 * that setFieldData is called where it must be. It builds the script's parse tree on a NodeStack.
 * Token kinds index ScriptTokenImages.tokenImage, node kinds NodeTypeNames.names.
 * <pre>
 * script     := statement* EOF
 * statement  := ';' | '{' statement* '}' | ['global'] type name ['=' expr] {',' name ['=' expr]} ';'
 *             | 'if' '(' expr ')' statement ['else' statement] | 'while' '(' expr ')' statement
 *             | reference '=' expr ';' | expr ';'
 * expr       := the operators || &amp;&amp; | ^ &amp; == != &lt; &gt; &lt;= &gt;= + - * / % and the unary
 *               ~ ! - (type), with Java's precedence
 * primary    := literal | reference | built-in '(' [expr {',' expr}] ')' | '(' expr ')'
 * reference  := name | '::' name | #field#
 * </pre>
 */
public class ScriptParser implements ScriptTokenImages
{
	/** The token kind of each keyword and operator text. */
	static final Hashtable LITERALS = new Hashtable();
	static
	{
		// Entries from index 13 (SEMICOLON) up to "<LETTER>" are quoted texts; stripping the
		// quotes turns an image such as "\"while\"" into the key while.
		for (int i = 13; i < kind("<LETTER>", tokenImage); i++)
		{
			LITERALS.put(tokenImage[i].substring(1, tokenImage[i].length() - 1), new Integer(i));
		}
	}

	/**
	 * Kinds past the fixed ones are looked up by their text in tokenImage, so they follow that
	 * table; the code treats INT..DATE as the type keywords and FIRST_BUILTIN..LAST_BUILTIN as
	 * built-in calls.
	 */
	static final int EOF = 0, SEMICOLON = 13, COMMA = 14, LPAREN = 15, RPAREN = 16, GLOBAL_REF = 17,
		LBRACE = 19, RBRACE = 20, ELSE = 21, IF = 22, WHILE = 23, FIRST_BUILTIN = 24,
		LAST_BUILTIN = literal("tan"), ASSIGN = literal("="), MINUS = literal("-"), GLOBAL = literal("global"),
		INT = literal("int"), DOUBLE = literal("double"), DATE = literal("Date"),
		IDENTIFIER = kind("<IDENTIFIER>", tokenImage), INTEGER_LITERAL = IDENTIFIER + 1,
		FLOATING_POINT_LITERAL = IDENTIFIER + 2, STRING_LITERAL = IDENTIFIER + 3, FIDENTIFIER = IDENTIFIER + 4;

	/** Binary operators from the loosest: each row is {token, node name, ...}. */
	static final String[][] BINARY = {{"||", "OrNode"}, {"&&", "AndNode"}, {"|", "BitwiseOrNode"},
		{"^", "BitwiseXorNode"}, {"&", "BitwiseAndNode"}, {"==", "EQNode", "!=", "NENode"},
		{"<", "LTNode", ">", "GTNode", "<=", "LENode", ">=", "GENode"}, {"+", "AddNode", "-", "SubtractNode"},
		{"*", "MulNode", "/", "DivNode", "%", "ModNode"}};

	/** The node class of each node kind. */
	static final String[] NODE_CLASSES = new String[NodeTypeNames.names.length];
	static
	{
		// Class names handed out in order to the node kinds that the fixed assignments below leave
		// unset.
		String[] pool = ("ExecBravo ExecCharlie ExecDelta ExecEcho ExecEight ExecFive ExecFour ExecFoxtrot ExecIndia "
			+ "ExecJuliet ExecKilo ExecMike ExecNine ExecNovember ExecOne ExecOscar ExecPapa ExecQuebec ExecRomeo ExecSeven "
			+ "ExecSierra ExecSix ExecTango ExecThree ExecTwo ExecUniform ExecVictor ExecWhiskey ExecXray ExecYankee ExecZulu "
			+ "LoadAlpha LoadBravo LoadCharlie LoadDelta LoadEcho LoadEight LoadFive LoadFour LoadFoxtrot LoadGolf LoadHotel "
			+ "LoadIndia LoadJuliet LoadKilo LoadLima LoadMike LoadNine LoadNovember LoadOne LoadOscar LoadPapa LoadQuebec "
			+ "LoadRomeo LoadSeven LoadSierra LoadSix LoadTango LoadThree LoadTwo LoadUniform LoadVictor LoadWhiskey LoadXray "
			+ "LoadYankee LoadZero LoadZulu StoreAlpha StoreBravo StoreCharlie StoreDelta StoreEcho StoreEight StoreFive "
			+ "StoreFour StoreFoxtrot StoreGolf StoreHotel StoreIndia StoreJuliet StoreKilo StoreLima StoreMike StoreNine "
			+ "StoreNovember StoreOne StoreOscar StorePapa StoreQuebec StoreRomeo StoreSierra StoreSix StoreThree StoreTwo "
			+ "StoreZero").split(" ");
		// Kind 0 is the root node that parse opens.
		NODE_CLASSES[0] = "ExecZero";
		NODE_CLASSES[node("Id")] = "QualifiedNames";
		NODE_CLASSES[node("GlobalId")] = "ExecAlpha";
		NODE_CLASSES[node("IntConstNode")] = NODE_CLASSES[node("DoubleConstNode")] = "ScriptValueNode";
		NODE_CLASSES[node("StringConstNode")] = "Localizer";
		NODE_CLASSES[node("SOstrreplace")] = "ScriptStringUtil";
		// Each remaining kind takes the next pool name in kind order, and ParseNodeLeaf once the
		// pool runs out, so inserting a kind into NodeTypeNames.names shifts the class of every
		// later kind.
		for (int kind = 1, next = 0; kind < NODE_CLASSES.length; kind++)
		{
			if (NODE_CLASSES[kind] == null)
			{
				NODE_CLASSES[kind] = next < pool.length ? pool[next++] : "ParseNodeLeaf";
			}
		}
	}

	/**
	 * When true, check lets failed name and field checks pass; syntax errors still throw.
	 */
	public boolean lenient;
	public boolean requireFieldData;
	/**
	 * Leads every message of check and of the scanner's errors.
	 */
	public String sourceName;
	public boolean initScript;
	/** Shared by the scripts of one request: the globals that one declares, the next may use. */
	public Hashtable params;
	/**
	 * Each global declared by this script, mapped to its type text.
	 */
	public Hashtable globals = new Hashtable();
	/**
	 * Locals visible in the current block, mapped to their type text.
	 */
	public Hashtable locals = new Hashtable();
	/** The locals of each enclosing block. */
	public Stack scopes = new Stack();
	/** The field names a #field# may name; null for any. */
	public String[] fields;
	public boolean trace;
	public boolean debug;
	public boolean strictTypes;
	/**
	 * setFieldData calls with at most one argument; dataSetCount counts those with more.
	 */
	public int dataCount;
	public int dataSetCount;

	private NodeStack nodes = new NodeStack();
	private ScriptCharStream input;
	/**
	 * Characters read so far, raised by each read and lowered by backup; it gives each token's
	 * pos.
	 */
	private int offset;
	/** The last token consumed; its next is the token being looked at. */
	private ScriptToken token = new ScriptToken();

	public ScriptParser(Reader reader)
	{
		input = new ScriptCharStream(reader, 1, 1);
	}

	/**
	 * Linear search; -1 when no entry equals image.
	 */
	private static int kind(String image, String[] images)
	{
		for (int i = 0; i < images.length; i++)
		{
			if (images[i].equals(image))
			{
				return i;
			}
		}
		return -1;
	}

	private static int literal(String text)
	{
		return kind("\"" + text + "\"", tokenImage);
	}

	private static int node(String name)
	{
		return kind(name, NodeTypeNames.names);
	}

	/**
	 * Statements are parsed until the next token is EOF, then the root node is closed over all of
	 * them.
	 */
	public void parse() throws ScriptParseException
	{
		ChainLink root = open(0);
		while (peek(1).kind != EOF)
		{
			statement();
		}
		nodes.closeNodesIf(root, true);
	}

	// ---------------------------------------------------------------- statements

	private void statement() throws ScriptParseException
	{
		int kind = peek(1).kind;
		if (kind == SEMICOLON)
		{
			next();
		}
		else if (kind == LBRACE)
		{
			// A block saves the enclosing locals and works on a copy, so names declared inside
			// vanish at '}' while outer names stay visible.
			ChainLink block = open(node("Block"));
			next();
			scopes.push(locals);
			locals = new Hashtable(locals);
			while (peek(1).kind != RBRACE)
			{
				// Reaching EOF inside a block makes expect report the missing '}'.
				if (peek(1).kind == EOF)
				{
					expect(RBRACE);
				}
				statement();
			}
			next();
			locals = (Hashtable) scopes.pop();
			nodes.closeNodesIf(block, true);
		}
		else if (kind == GLOBAL || (kind >= INT && kind <= DATE))
		{
			// next never returns null, so this only consumes the keyword when it is global.
			boolean global = kind == GLOBAL && next() != null;
			if (peek(1).kind < INT || peek(1).kind > DATE)
			{
				// After global a type keyword must follow; the error lists INT as the expected
				// kind.
				throw new ScriptParseException(token, new int[][] {{INT}}, tokenImage);
			}
			String type = next().image;
			do
			{
				// The name is recorded before its initializer is parsed, so in int a = a; the
				// right-hand a already passes the check.
				ScriptToken name = expect(IDENTIFIER);
				(global ? globals : locals).put(name.image, type);
				// Globals also go into the shared params, where reference lets later scripts of
				// the request find them.
				if (global && params != null)
				{
					params.put(name.image, type);
				}
				if (peek(1).kind == ASSIGN)
				{
					// Only a declarator with '=' yields an Assignment node; a bare declaration
					// leaves none.
					ChainLink n = open(node("Assignment"));
					ChainLink id = create(node(global ? "GlobalId" : "Id"));
					// Only the Id kind, whose class is QualifiedNames, takes the name.
					if (id instanceof QualifiedNames)
					{
						((QualifiedNames) id).name = name.image;
					}
					nodes.pushNode(id);
					next();
					expression();
					nodes.closeNodesIf(n, true);
				}
			}
			while (peek(1).kind == COMMA && next() != null);
			expect(SEMICOLON);
		}
		else if (kind == IF || kind == WHILE)
		{
			ChainLink n = open(node(kind == IF ? "IfStatement" : "WhileStatement"));
			next();
			expect(LPAREN);
			expression();
			expect(RPAREN);
			statement();
			// The inner statement call consumes any else first, so an else belongs to the nearest
			// if.
			if (kind == IF && peek(1).kind == ELSE && next() != null)
			{
				statement();
			}
			nodes.closeNodesIf(n, true);
		}
		else if ((kind == IDENTIFIER || kind == FIDENTIFIER || kind == GLOBAL_REF) && peek(kind == GLOBAL_REF ? 3 : 2).kind == ASSIGN)
		{
			ChainLink n = open(node("Assignment"));
			reference();
			expect(ASSIGN);
			expression();
			expect(SEMICOLON);
			nodes.closeNodesIf(n, true);
		}
		else
		{
			ChainLink n = open(node("StatementExpression"));
			expression();
			expect(SEMICOLON);
			nodes.closeNodesIf(n, true);
		}
	}

	// ---------------------------------------------------------------- expressions

	private void expression() throws ScriptParseException
	{
		binary(0);
	}

	/**
	 * Level 0 is || and each level binds tighter; past the last row comes unary. The loop folds
	 * each new right operand into the node already pushed, so a - b - c groups as (a - b) - c.
	 */
	private void binary(int level) throws ScriptParseException
	{
		if (level == BINARY.length)
		{
			unary();
			return;
		}
		binary(level + 1);
		for (String name = operator(level); name != null; name = operator(level))
		{
			next();
			ChainLink n = open(node(name));
			binary(level + 1);
			// Closes the operator node with 2, the left and right operands pushed by the two
			// binary calls.
			nodes.closeNodes(n, 2);
		}
	}

	/**
	 * Returns the node name of the level's operator that the next token is, or null to end the
	 * level.
	 */
	private String operator(int level) throws ScriptParseException
	{
		for (int i = 0; i < BINARY[level].length; i += 2)
		{
			if (peek(1).kind == ((Integer) LITERALS.get(BINARY[level][i])).intValue())
			{
				return BINARY[level][i + 1];
			}
		}
		return null;
	}

	private void unary() throws ScriptParseException
	{
		String image = peek(1).image;
		// The second token is looked at so that '(' type ')' can be taken as a cast.
		int castTo = peek(2).kind;
		if (image.equals("~") || image.equals("!") || image.equals("-") || image.equals("+"))
		{
			ChainLink n = open(node(image.equals("~") ? "BitwiseComplNode" : image.equals("!") ? "NotNode" : "MinusNode"));
			next();
			unary();
			nodes.closeNodesIf(n, !image.equals("+"));
		}
		else if (peek(1).kind == LPAREN && castTo >= INT && castTo < DATE && peek(3).kind == RPAREN)
		{
			// castTo - INT picks the cast node, so the order of the type kinds in tokenImage
			// decides which cast each keyword gets; DATE is left out by the test above.
			ChainLink n = open(node(new String[] {"Cast2IntNode", "Cast2BooleanNode", "Cast2StringNode", "Cast2DoubleNode"}[castTo - INT]));
			next();
			next();
			next();
			unary();
			nodes.closeNodesIf(n, true);
		}
		else
		{
			primary();
		}
	}

	private void primary() throws ScriptParseException
	{
		ScriptToken t = peek(1);
		if (t.kind == LPAREN)
		{
			next();
			expression();
			expect(RPAREN);
		}
		else if (t.kind == IDENTIFIER || t.kind == FIDENTIFIER || t.kind == GLOBAL_REF)
		{
			reference();
		}
		else if (t.kind == INTEGER_LITERAL || t.kind == FLOATING_POINT_LITERAL || t.kind == STRING_LITERAL
				|| t.image.equals("true") || t.image.equals("false") || t.image.equals("null"))
		{
			String name = t.kind == INTEGER_LITERAL ? "IntConstNode" : t.kind == FLOATING_POINT_LITERAL ? "DoubleConstNode"
					: t.kind == STRING_LITERAL ? "StringConstNode" : t.image.equals("true") ? "TrueNode" : t.image.equals("false") ? "FalseNode" : "NullNode";
			ChainLink n = create(node(name));
			// Only int and double constants, whose class is ScriptValueNode, keep their text.
			if (n instanceof ScriptValueNode)
			{
				((ScriptValueNode) n).stringValue = t.image;
			}
			next();
			nodes.pushNode(n);
		}
		else if (t.kind >= FIRST_BUILTIN && t.kind <= LAST_BUILTIN && t.kind != GLOBAL)
		{
			call(t);
		}
		else
		{
			throw new ScriptParseException(token, new int[][] {{IDENTIFIER}, {INTEGER_LITERAL}, {STRING_LITERAL}, {LPAREN}}, tokenImage);
		}
	}

	private void reference() throws ScriptParseException
	{
		// '::' name must name a global of this script or of params; locals are not searched.
		ScriptToken t = next();
		if (t.kind == GLOBAL_REF)
		{
			t = expect(IDENTIFIER);
			check(globals.get(t.image) != null || (params != null && params.get(t.image) != null), "undefined global '" + t.image + "'", t);
			nodes.pushNode(create(node("GlobalId")));
			return;
		}
		if (t.kind == IDENTIFIER)
		{
			// A plain name passes when it is local or global.
			check(locals.get(t.image) != null || globals.get(t.image) != null, "undefined variable '" + t.image + "'", t);
		}
		else if (fields != null)
		{
			// A field token such as #price# is stripped to price; names starting with '@' are
			// always accepted, and with fields null no field is checked.
			String name = t.image.substring(1, t.image.length() - 1);
			boolean known = name.startsWith("@");
			for (int i = 0; i < fields.length && !known; i++)
			{
				known = name.equals(fields[i]);
			}
			check(known, "unknown field '" + name + "'", t);
		}
		QualifiedNames n = (QualifiedNames) create(node("Id"));
		// The node keeps the full image, with the '#' signs of a field.
		n.name = t.image;
		nodes.pushNode(n);
	}

	/** A built-in call; setFieldData counts as the field data that requireFieldData asks for. */
	private void call(ScriptToken t) throws ScriptParseException
	{
		// Names are compared in lower case; the last match wins, else SetQueryString. A name
		// matches as it is, with "statement" appended, without its first two letters, or a gf name
		// called as db: strReplace matches SOstrreplace through the third rule.
		String name = t.image.toLowerCase();
		int kind = node("SetQueryString");
		for (int i = 0; i < NodeTypeNames.names.length; i++)
		{
			String n = NodeTypeNames.names[i].toLowerCase();
			if (n.equals(name) || n.equals(name + "statement") || n.substring(2).equals(name)
					|| n.startsWith("gf") && name.equals("db" + n.substring(2)))
			{
				kind = i;
			}
		}
		ChainLink n = open(kind);
		next();
		expect(LPAREN);
		int count = 0;
		if (peek(1).kind != RPAREN)
		{
			do
			{
				expression();
				count++;
			}
			while (peek(1).kind == COMMA && next() != null);
		}
		expect(RPAREN);
		// setFieldData with more than one argument counts as a data set; with none or one it
		// counts as data.
		if (name.equals("setfielddata"))
		{
			if (count > 1)
			{
				dataSetCount++;
			}
			else
			{
				dataCount++;
			}
		}
		nodes.closeNodesIf(n, true);
	}

	private void check(boolean ok, String message, ScriptToken t) throws ScriptParseException
	{
		if (!ok && !lenient)
		{
			// The message carries the token's line and column.
			throw new ScriptParseException(sourceName + ": " + message + " at line " + t.beginLine + ", column " + t.beginColumn, t);
		}
	}

	// ---------------------------------------------------------------- nodes and tokens

	private ChainLink open(int kind)
	{
		ChainLink n = create(kind);
		nodes.openNodeScope(n);
		return n;
	}

	private ChainLink create(int kind)
	{
		try
		{
			// The class is script.client plus NODE_CLASSES[kind], built through its (ScriptParser,
			// int) constructor; any failure becomes an IllegalStateException naming the kind.
			return (ChainLink) Class.forName("script.client." + NODE_CLASSES[kind])
				.getConstructor(new Class[] {ScriptParser.class, int.class}).newInstance(new Object[] {this, new Integer(kind)});
		}
		catch (Exception e)
		{
			throw new IllegalStateException("node class of " + NodeTypeNames.names[kind] + ": " + e);
		}
	}

	private ScriptToken expect(int kind) throws ScriptParseException
	{
		if (peek(1).kind != kind)
		{
			throw new ScriptParseException(token, new int[][] {{kind}}, tokenImage);
		}
		return next();
	}

	private ScriptToken next()
	{
		// peek(1) has already scanned the token, so nothing is read here.
		token = peek(1);
		return token;
	}

	/** The n-th token after the last one consumed. */
	private ScriptToken peek(int n)
	{
		ScriptToken t = token;
		for (int i = 0; i < n; i++)
		{
			if (t.next == null)
			{
				// Each token is scanned once and cached in next, so peeking again costs no
				// reading.
				t.next = scan();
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
			int c = input.readChar();
			offset++;
			return c;
		}
		catch (IOException e)
		{
			// An IOException counts as the end of the input.
			return -1;
		}
	}

	private void backup()
	{
		input.backup(1);
		offset--;
	}

	private ScriptToken scan()
	{
		ScriptToken t = new ScriptToken();
		while (true)
		{
			int c;
			try
			{
				c = input.beginToken();
				offset++;
			}
			catch (IOException e)
			{
				// At the end of the input the EOF token sits one column after the last token.
				t.kind = EOF;
				t.image = "";
				t.beginLine = t.endLine = token.endLine;
				t.beginColumn = t.endColumn = token.endColumn + 1;
				t.pos = offset;
				return t;
			}
			t.beginLine = input.getBeginLine();
			t.beginColumn = input.getBeginColumn();
			// offset has already counted the first character, hence the minus one.
			t.pos = offset - 1;
			if (Character.isWhitespace((char) c))
			{
				continue;
			}
			int d;
			if (c == '/' && (d = read()) != -1)
			{
				if (d == '/' || d == '*')
				{
					int last = 0, e;
					while ((e = read()) != -1 && !(d == '/' ? e == '\n' : last == '*' && e == '/'))
					{
						last = e;
					}
					if (e == -1 && d == '*')
					{
						throw new ScriptTokenException(sourceName + ": unterminated comment", t.beginLine, t.beginColumn, t.pos);
					}
					continue;
				}
				// Not a comment: the character is put back and '/' is scanned as an operator
				// below.
				backup();
			}
			if (Character.isLetter((char) c) || c == '_')
			{
				while ((d = read()) != -1 && (Character.isLetterOrDigit((char) d) || d == '_'))
				{
				}
				if (d != -1)
				{
					backup();
				}
				// A word is its keyword's kind when LITERALS holds it, else IDENTIFIER: while
				// gives WHILE, whilex an identifier.
				t.kind = LITERALS.get(input.getImage()) != null ? ((Integer) LITERALS.get(input.getImage())).intValue() : IDENTIFIER;
			}
			else if (Character.isDigit((char) c))
			{
				t.kind = INTEGER_LITERAL;
				// The first '.' makes the number a floating-point literal and stops further dots:
				// 1.2.3 scans as 1.2, then '.'.
				while ((d = read()) != -1 && (Character.isDigit((char) d) || d == '.' && t.kind == INTEGER_LITERAL))
				{
					t.kind = d == '.' ? FLOATING_POINT_LITERAL : t.kind;
				}
				if (d != -1)
				{
					backup();
				}
			}
			else if (c == '"' || c == '#')
			{
				boolean escaped = false;
				// Strings and #fields# end at the same character on the same line; a backslash
				// escapes the next character only inside strings, so "a\"b" is one string.
				while ((d = read()) != -1 && d != '\n' && (d != c || escaped))
				{
					escaped = c == '"' && d == '\\' && !escaped;
				}
				if (d != c)
				{
					throw new ScriptTokenException(sourceName + ": unterminated " + (c == '"' ? "string" : "field name")
							+ " at line " + t.beginLine + ", column " + t.beginColumn, t.beginLine, t.beginColumn, t.pos);
				}
				t.kind = c == '"' ? STRING_LITERAL : FIDENTIFIER;
			}
			else
			{
				d = read();
				// The second character is kept only when the pair is an operator: <= is one token,
				// while <x gives < and puts x back.
				if (d != -1 && LITERALS.get("" + (char) c + (char) d) == null)
				{
					backup();
				}
				Integer kind = (Integer) LITERALS.get(input.getImage());
				if (kind == null)
				{
					throw new ScriptTokenException(sourceName + ": unexpected character '" + (char) c + "' at line " + t.beginLine
							+ ", column " + t.beginColumn, t.beginLine, t.beginColumn, t.pos);
				}
				t.kind = kind.intValue();
			}
			t.image = input.getImage();
			t.endLine = input.getEndLine();
			t.endColumn = input.getEndColumn();
			return t;
		}
	}
}
