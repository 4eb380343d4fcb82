/*
 * Calls ScriptClient.execute directly, without a server, on encoded or plain scripts. Valid
 * scripts return quietly, and broken ones throw ScriptParseException, or ScriptTokenException for
 * a bad token, whose fields carry the error's position.
 */
package script.client;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** Viewer scripts checked by ScriptClient, as the script request checks them. */
public class ScriptClientTest
{
	/**
	 * These are the only fields the strict check accepts, which is why #Orders.nosuch# below
	 * fails.
	 */
	private static final String[] FIELDS = {"Orders.price", "Orders.qty"};

	/** The strict check of request 1202: declared fields only, setFieldData required. */
	private static void check(String script) throws ScriptParseException
	{
		ScriptClient.execute(ScriptCodec.encode(script), FIELDS, "comp", null, false, true, false, true, false, true);
	}

	@Test
	public void validScriptsPass() throws Exception
	{
		check("int i = 0; global string s;\n"
				+ "while (i < 3) { i = i + 1; if (i % 2 == 0 && !(i == 4)) s = s + (string) i; else { msgBox(\"odd\"); } }\n"
				+ "/* fields */ double total = #Orders.price# * #Orders.qty#; setFieldData(formatNumber(total, \"#,##0\"));");
		// Both calls get the same table, so the global g that the Init Script declares is known
		// when the next script assigns ::g.
		Hashtable shared = new Hashtable();
		ScriptClient.execute("global int g;", null, "Init Script", shared, false, false, true, false, true, false);
		ScriptClient.execute("::g = 1; x = #any.field#;", null, "comp", shared, false, false, true, false, false, false);
	}

	@Test
	public void codecRestoresLinesAndTabs()
	{
		String script = "int a;\r\n\tsetFieldData(a);\n";
		String encoded = ScriptCodec.encode(script);
		// Encoding leaves no raw newline, and decoding turns the \r\n back into \n while keeping
		// the tab.
		assertEquals(-1, encoded.indexOf('\n'));
		assertEquals("int a;\n\tsetFieldData(a);\n", ScriptCodec.decodeLines(encoded));
		assertEquals("ab\ncd", ScriptCodec.decodeLines("!2,!abXcd"));
	}

	@Test
	public void errorsCarryTheirPosition() throws Exception
	{
		// Each of these is expected to fail: a missing expression, an undeclared j, a field
		// outside FIELDS, no setFieldData, and an unclosed brace.
		String[] bad = {"int i = ;", "int i; i = j;", "setFieldData(#Orders.nosuch#);", "int i = 1;", "if (true) { setFieldData(1);"};
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				check(bad[i]);
				fail(bad[i]);
			}
			catch (ScriptParseException e)
			{
				assertNotNull(bad[i], e.currentToken);
				assertTrue(bad[i] + ": " + e.getMessage(), e.getMessage().length() > 0);
			}
		}
		try
		{
			check("int i;\nstring s = \"open;");
			fail();
		}
		catch (ScriptTokenException e)
		{
			assertEquals(2, e.beginLine);
			assertEquals(12, e.beginColumn);
			assertEquals(18, e.pos);
		}
	}
}
