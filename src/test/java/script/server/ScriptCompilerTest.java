/*
 * Runs the server script language through ScriptCompiler: construct it, call parse and then
 * evaluate, and read variables or results afterwards. run does this with no module and no data
 * set. The data test instead builds dynamic proxies for OZDataModule, HCDataSet and HCField, which
 * share a one-element row array so the test can see where the cursor stands. The negative tests
 * separate failures into ScriptParseException and ScriptExecutionException.
 */
package script.server;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import oz.dm.hc.HCDataSet;
import oz.dm.hc.HCField;
import oz.dm.meta.OZDataModule;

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
		// The loop leaves i at 5. Even values 2 and 4 add to sum, which is never assigned and
		// counts as 0, giving 6. Odd values 1, 3 and 5 append to s, giving 135. The last
		// expression, 6 * 10 + (int) 2.7, is the result 62, so a numeric cast truncates.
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
		assertEquals("0.1", run("test", "(string) 0.1;").getResult());
		// Casting a string to int rounds rather than truncates: -6 * 10 - 6 gives the expected
		// -66, where truncation would give -55.
		assertEquals(new Integer(-66), run("test", "(int) \"-5.7\" * 10 - (int) \"5.6\";").getResult());
	}

	@Test
	public void builtInFunctions() throws Exception
	{
		// a is AB + ell + x+y. n is 5 + 9 = 14. r is 1024 + 1.5 + 2 = 1027.5. The year check uses
		// the current date, so it does not depend on when the test runs.
		ScriptCompiler c = run("test",
				"string a = strupper(strtrim(\"  ab \")) + substr(\"hello\", 1, 3) + strreplace(\"x-y\", \"-\", \"+\");\n"
				+ "int n = strlen(\"hello\") + max(3, 9, 4); boolean eq = strcmp(\"a\", \"a\");\n"
				+ "double r = pow(2.0, 10.0) + abs(-1.5) + floor(2.7);\n"
				+ "Date d = parseDate(\"2024-02-28\", \"yyyy-MM-dd\"); Date e = dateAdd(d, 2); Date s = setDate(d, \"year\", 2020);\n"
				+ "string f = formatDate(e, \"yyyy/MM/dd\") + formatNumber(1234.5, \"#,##0.00\") + formatDate(s, \"yyyy\") + formatDate(d, \"yyyy\");\n"
				+ "int days = dateInterval(d, e) + dateRollAndGet(2024, 2, 28, 2, \"month\");\n"
				+ "setglobal(\"k\", \"v\"); string g = getglobal(\"k\"); string y = formatDate(getDate(), \"yyyy\");");
		assertEquals("ABellx+y", c.getVariable("a"));
		assertEquals(new Integer(14), c.getVariable("n"));
		assertEquals(Boolean.TRUE, c.getVariable("eq"));
		assertEquals(new Double(1027.5), c.getVariable("r"));
		assertEquals("2024/03/01" + "1,234.50" + "2020" + "2024", c.getVariable("f"));
		assertEquals(new Integer(5), c.getVariable("days"));
		assertEquals("v", c.getVariable("g"));
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), c.getVariable("y"));
	}

	/** A data set "sales" whose field "amount" holds the values, null for a null value. */
	private static HCDataSet sales(final Double[] amounts, final int[] row)
	{
		// The field reads amounts[row[0] - 1], so rows are numbered from 1. getFieldType answers
		// Types.DOUBLE, getType answers 0, isNull reports a null entry, getDouble returns the
		// value, and any other method returns the value as text.
		final HCField amount = (HCField) proxy(HCField.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				Double v = amounts[row[0] - 1];
				String n = m.getName();
				return n.equals("getFieldType") ? new Integer(Types.DOUBLE) : n.equals("getType") ? new Integer(0)
						: n.equals("isNull") ? Boolean.valueOf(v == null) : n.equals("getDouble") ? v : String.valueOf(v);
			}
		});
		return (HCDataSet) proxy(HCDataSet.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				String n = m.getName();
				if (n.equals("move") || n.equals("first"))
				{
					row[0] = a == null ? 0 : ((Integer) a[0]).intValue();
				}
				// getField answers only for amount, and any unlisted method returns null.
				return n.equals("getName") ? "sales" : n.equals("getRowCount") ? new Integer(amounts.length)
						: n.equals("getRowNo2") ? new Integer(row[0]) : n.equals("getField") && a[0].equals("amount") ? amount : null;
			}
		});
	}

	private static Object proxy(Class type, InvocationHandler handler)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
	}

	@Test
	public void dataAndAttributeAccess() throws Exception
	{
		// The cursor starts on row 2, whose amount is 4.5. dbsum is 3 + 4.5 + 1.5 = 9 and dbavg is
		// 9 / 3 = 3, so the null is skipped; s = 9 + 30. m is 4.5 - 1.5 = 3, n is 4 * 10 + 3
		// non-null values = 43, v is 4.5 + 4.5 = 9, and currentRowIndex gives 1 for row 2.
		int[] row = {2};
		OZDataModule module = (OZDataModule) proxy(OZDataModule.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				return m.getName().equals("getParameterValue") && a[0].equals("region") ? "east" : null;
			}
		});
		ScriptCompiler c = new ScriptCompiler(module, sales(new Double[] {new Double(3), new Double(4.5), null, new Double(1.5)}, row), "test",
				"double s = dbsum(\"sales.amount\") + dbavg(\"amount\") * 10; double m = dbmax(\"sales.amount\") - dbmin(\"amount\");\n"
				+ "int n = totalRowCount(\"sales\") * 10 + dbfreq(\"amount\"); int r = currentRowIndex();\n"
				+ "double v = getdata(\"sales.amount\") + #amount#; string p = getparam(\"region\") + getattr(\"caption\") + getColPivot(1);");
		// Set before parse: getColPivot(1) returns c1 and getattr of caption returns Sales, giving
		// eastSalesc1.
		c.setValueLists(null, new String[] {"c0", "c1"}, null, null, "Sales");
		c.parse();
		c.evaluate();
		assertEquals(new Double(9 + 30), c.getVariable("s"));
		assertEquals(new Double(3), c.getVariable("m"));
		assertEquals(new Integer(43), c.getVariable("n"));
		assertEquals(new Integer(1), c.getVariable("r"));
		assertEquals(new Double(9), c.getVariable("v"));
		assertEquals("eastSalesc1", c.getVariable("p"));
		// The row is still 2 after the aggregates have run, so they leave the cursor where they
		// found it.
		assertEquals(2, row[0]);
	}

	@Test
	public void syntaxAndLexicalErrorsAreParseExceptions()
	{
		// Each of these must fail with a ScriptParseException that has a message, including an
		// undeclared variable, an unclosed string and a call with the wrong number of arguments;
		// any other exception fails the test.
		String[] bad = {"int i = ;", "i = 1;", "if (true) { x", "int j = \"open;", "nosuch(1);", "int k = strlen(1, 2);",
			"int m = 1 @ 2;", "getsystem(\"a\");"};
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
		// These parse but fail while running: type mixes, a non-boolean condition, an out-of-range
		// substr, arithmetic on null, and data, parameter or attribute calls, which fail because
		// run passes null for both the module and the data set.
		String[] bad = {"int i = \"x\" * 2;", "if (1) {}", "string s = substr(\"ab\", 1, 9);", "int i; i = \"abc\";",
			"int n = totalRowCount();", "string p = getparam(\"x\");", "string a = getattr(\"caption\");",
			"double d = (double) \"abc\";", "int i = 2 * null;"};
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
