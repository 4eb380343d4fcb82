/*
 * Tests an expression parser through one helper that sets the expression, checks the variable
 * names the parser finds, binds a string value to each name in a Hashtable and calculates. Valid
 * expressions return their result as a string or null, and bad expressions must throw an exception
 * that carries a message.
 */
package oz.parser.server;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** Calculated-field expressions, parsed by ServerParser's tables and evaluated by SemanticActions. */
public class ExpressionParserTest
{
	/**
	 * Values are matched to names by position, so values needs as many entries as names; with no
	 * names the loop never runs and values may be null.
	 */
	private static Object calculate(String expression, String[] expectedNames, String[] values) throws Exception
	{
		ExpressionParser parser = new ExpressionParser();
		parser.setExpression(expression);
		String[] names = parser.getVariableNames();
		assertArrayEquals(expectedNames, names);
		Hashtable table = new Hashtable();
		for (int i = 0; i < names.length; i++)
		{
			table.put(names[i], values[i]);
		}
		parser.setVariables(table);
		return parser.calculate();
	}

	@Test
	public void calculatedFieldOfReferencesOperatorsAndFunctions() throws Exception
	{
		// 10 * 2 + 1 = 21, and the number comes back as the string "21.0".
		assertEquals("21.0", calculate("Orders.price * 2 + 1", new String[] {"Orders.price"}, new String[] {"10"}));
		// Braces group like parentheses: -(1 + 6) / 2 = -3.5, plus (1.5 - 2) = -0.5, gives -4.0.
		assertEquals("-4.0", calculate("-(1 + 2 * 3) / 2 + {1.5 - 2}", new String[0], null));
		assertEquals("many", calculate("IF(Orders.qty >= 5) {\"many\"} ELSE \"few\"", new String[] {"Orders.qty"}, new String[] {"5"}));
		// A false condition with no ELSE yields the text "null", not a null result.
		assertEquals("null", calculate("IF(\"a\" != \"a\") \"x\"", new String[0], null));
		assertEquals("bcd", calculate("SUBSTR(\"abcdef\", 1, 3)", new String[0], null));
		// GETDATA("t", "f") is reported as the variable t.f; STRLEN gives 3 with no decimal part,
		// so CAT joins "3" and "ab".
		assertEquals("3ab", calculate("CAT(STRLEN(\"xyz\"), GETDATA(\"t\", \"f\"))", new String[] {"t.f"}, new String[] {"ab"}));
		assertNull(calculate("", new String[0], null));
	}

	@Test
	public void syntaxErrorsAndBadOperandsAreReported()
	{
		String[] bad = {"1 +", "(1", "1 2", "\"open", "1 ! 2", "\"a\" * 2"};
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				calculate(bad[i], new String[0], null);
				// fail throws an AssertionError, which catch (Exception) does not catch, so an
				// accepted bad expression fails the test.
				fail(bad[i]);
			}
			catch (Exception e)
			{
				assertNotNull(e.getMessage());
			}
		}
	}
}
