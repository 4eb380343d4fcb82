package script.server;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Server scripts compiled and run by ScriptCompiler, as the data modules run them. */
public class ScriptCompilerTest
{
	private static ScriptCompiler run(String name, String code) throws Exception
	{
		ScriptCompiler compiler = new ScriptCompiler(null, null, name, code);
		compiler.parse();
		compiler.evaluate();
		return compiler;
	}

	@Test
	public void statementsVariablesAndResult() throws Exception
	{
		ScriptCompiler c = run("test",
				"int i = 0; int sum; string s = \"\"; boolean big;\n"
				+ "while (i < 5) { i = i + 1; if (i % 2 == 0) { sum = sum + i; } else s = s + (string) i; }\n"
				+ "big = sum > 5 && !(s == \"\");  // comment\n"
				+ "/* a block\n comment */ global double g = 1.5; ::g = ::g * 2;\n"
				+ "setQueryString(\"select \" + (string) sum);\n"
				+ "sum * 10 + (int) 2.7;");
		assertEquals(new Integer(5), c.getVariable("i"));
		assertEquals(new Integer(6), c.getVariable("sum"));
		assertEquals("135", c.getVariable("s"));
		assertEquals(Boolean.TRUE, c.getVariable("big"));
		assertEquals("select 6", c.getResultString());
		assertEquals(new Integer(62), c.getResult());
		assertEquals(new Integer(62), run("CalculatedField", "!0,! 2*31").getResult());
	}

	@Test
	public void builtInFunctions() throws Exception
	{
		ScriptCompiler c = run("test",
				"string a = strupper(strtrim(\"  ab \")) + substr(\"hello\", 1, 3) + strreplace(\"x-y\", \"-\", \"+\");\n"
				+ "int n = strlen(\"hello\") + max(3, 9, 4); boolean eq = strcmp(\"a\", \"a\");\n"
				+ "double r = pow(2.0, 10.0) + abs(-1.5) + floor(2.7);\n"
				+ "Date d = parseDate(\"2024-02-28\", \"yyyy-MM-dd\"); Date e = dateAdd(d, 2);\n"
				+ "string f = formatDate(e, \"yyyy/MM/dd\") + formatNumber(1234.5, \"#,##0.00\");\n"
				+ "int days = dateInterval(d, e) + dateRollAndGet(2024, 2, 28, 2, \"month\");\n"
				+ "setglobal(\"k\", \"v\"); string g = getglobal(\"k\");");
		assertEquals("ABellx+y", c.getVariable("a"));
		assertEquals(new Integer(14), c.getVariable("n"));
		assertEquals(Boolean.TRUE, c.getVariable("eq"));
		assertEquals(new Double(1027.5), c.getVariable("r"));
		assertEquals("2024/03/01" + "1,234.50", c.getVariable("f"));
		assertEquals(new Integer(5), c.getVariable("days"));
		assertEquals("v", c.getVariable("g"));
	}

	@Test
	public void syntaxAndLexicalErrorsAreParseExceptions()
	{
		String[] bad = {"int i = ;", "i = 1;", "if (true) { x", "int j = \"open;", "nosuch(1);", "int k = strlen(1, 2);",
			"int m = 1 @ 2;", "getattr(\"a\");"};
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				run("test", bad[i]);
				fail(bad[i]);
			}
			catch (ScriptParseException e)
			{
				assertTrue(bad[i] + ": " + e.getMessage(), e.getMessage().length() > 0);
			}
			catch (Exception e)
			{
				fail(bad[i] + ": " + e);
			}
		}
	}

	@Test
	public void runtimeTypeErrorsAreExecutionExceptions() throws Exception
	{
		String[] bad = {"int i = \"x\" * 2;", "if (1) {}", "string s = substr(\"ab\", 1, 9);", "int i; i = \"abc\";"};
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				run("test", bad[i]);
				fail(bad[i]);
			}
			catch (ScriptExecutionException e)
			{
				assertTrue(e.getMessage(), e.getMessage().startsWith("Error[L1,C"));
			}
		}
	}
}
