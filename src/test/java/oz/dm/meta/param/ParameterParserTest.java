package oz.dm.meta.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** A query's #set.field# references, as a data module reads them before it binds its parameters. */
public class ParameterParserTest {

	@Test
	public void findsTheFieldReferencesOfAQuery() throws Exception {
		// The text splits into a constant, the reference and a constant. The reference gives the
		// set as the function name and the field as its argument.
		ParseResult[] r = new ParameterParser().parse("where a=#Master.ACCT_CD# and b='x'");
		assertEquals(3, r.length);
		assertEquals("where a=", r[0].getConst());
		assertEquals(ParseResult.FUNCTION, r[1].getKind());
		assertEquals("Master", r[1].getFunctionName());
		assertEquals("ACCT_CD", r[1].getFunctionArgument());
		assertEquals(" and b='x'", r[2].getConst());
	}

	@Test
	public void refusesAnUnclosedReference() {
		try {
			// A reference with no closing # fails at the end of the input, which is reported as
			// the token EOF.
			new ParameterParser().parse("where a=#Master.ACCT_CD");
			fail();
		} catch (ParameterParserException e) {
			assertEquals("EOF", e.getCurrentToken());
		}
	}
}
