/*
 * Tests how database values reach scripts, both through a result set built from column names, SQL
 * types and string rows and through the converter, each value being converted by its SQL type.
 * Each test frees its object in a finally block.
 */
package oz.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

import oz.script.js.builtin.common.OZBinary;

import ozs.org.mozilla.javascript.Context;

/**
 * Database values as scripts receive them: a result set's columns and the converter that the data
 * action wrappers use, each by its SQL type.
 */
public class ScriptValuesTest {

	private static final Timestamp AT = Timestamp.valueOf("2024-03-01 10:20:30.123");

	@Test
	public void resultSetColumnsBecomeScriptValuesByTheirType() throws Exception {
		// One row; NOTE is null, to check that a null cell stays null.
		OZJSResultSet rs = new OZJSResultSet(new String[] { "ID", "PRICE", "AT", "NOTE" },
				new int[] { Types.INTEGER, Types.NUMERIC, Types.TIMESTAMP, Types.VARCHAR },
				new String[][] { { "7", "1.5", AT.toString(), null } });
		try {
			// Next must be called to move onto the first row before columns can be read.
			assertTrue(rs.Next());
			assertEquals(Integer.valueOf(7), rs.GetObject("ID"));
			// Columns are indexed from 1: index 2 is PRICE, 1.5.
			assertEquals(1.5, Context.toNumber(rs.GetObject(2)), 0);
			// A timestamp becomes its milliseconds as a number, so the .123 must survive.
			assertEquals(AT.getTime(), (long) Context.toNumber(rs.GetObject("AT")));
			assertNull(rs.GetObject("NOTE"));
			// An unknown column gives null, not an exception.
			assertNull(rs.GetObject("MISSING"));
			assertEquals("7", Context.toString(rs.GetString(1)));
			assertEquals("PRICE", rs.GetMetaData().GetColumnName(2));
		} finally {
			rs.Close();
		}
	}

	@Test
	public void theConverterKeepsTimesToTheMillisecondAndIntegersAsTheyAre() throws Exception {
		OZJSConverter converter = new OZJSConverter();
		try {
			assertEquals(AT.getTime(), (long) Context.toNumber(converter.convertToJavascriptValue(Types.DATE, AT)));
			// A value that does not match the SQL type, such as text for DATE or BLOB, gives null.
			assertNull(converter.convertToJavascriptValue(Types.DATE, "yesterday"));
			assertEquals(Integer.valueOf(3), converter.convertToJavascriptValue(Types.INTEGER, Integer.valueOf(3)));
			assertEquals(2.5, Context.toNumber(converter.convertToJavascriptValue(Types.DOUBLE, Double.valueOf(2.5))), 0);
			// BLOB bytes come back wrapped in OZBinary, whose ToString gives the bytes as text.
			assertEquals("ab", ((OZBinary) converter.convertToJavascriptValue(Types.BLOB, "ab".getBytes())).ToString());
			assertNull(converter.convertToJavascriptValue(Types.BLOB, "ab"));
			assertNull(converter.convertToJavascriptValue(Types.VARCHAR, null));
		} finally {
			converter.release();
		}
	}
}
