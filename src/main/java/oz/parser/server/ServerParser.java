package oz.parser.server;

import java.util.Hashtable;
import java.util.Stack;

import oz.parser.runtime.LrParser;
import oz.parser.runtime.Scanner;
import oz.parser.runtime.Symbol;

public class ServerParser extends LrParser {
	protected static final short actionTable[][] = LrParser.decodeTable(new String[] {
		""
		});
	public short[][] getActionTable() { return actionTable; }

	protected static final short gotoTable[][] = LrParser.decodeTable(new String[] {
		""
		});
	public short[][] getGotoTable() { return gotoTable; }

	protected static final short lengthTable[][] = LrParser.decodeTable(new String[] {
		""
		});
	public short[][] getLengthTable() { return lengthTable; }

	public ServerParser()
	{
	}

	public ServerParser(Scanner ob)
	{
		super(ob);
	}

	protected SemanticActions driver;

	public Hashtable symbols;

	protected void createDriver()
	{
		driver = new SemanticActions(this);
	}

	public Symbol runAction(int rule, LrParser p, Stack symbols, int top) throws Exception
	{
		return driver.reduce(rule, p, symbols, top);
	}

	public int getEofSymbol() { return 0; }
	public int getErrorSymbol() { return 0; }

	public int getStartState() { return 0; }
	public int getTableVersion() { return 1; }

	// Hands the symbol table over to the semantic actions
    public void attachSymbols()
	throws Exception
	{
		driver.data = symbols;
	}

}
