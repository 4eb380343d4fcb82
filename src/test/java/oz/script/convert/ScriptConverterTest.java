/*
 * Tests the conversion of scripts to newer names with the group name "g": attribute names, data
 * references between # signs and the string first argument of data functions get their full names,
 * OZParam becomes OZFormParam, and OZSystem stays as it is.
 */
package oz.script.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 2.5 scripts brought to the 3.0 names, as the designer file converter brings them. */
public class ScriptConverterTest
{
	@Test
	public void attributesAndDataReferencesGetTheirFullNames() throws Exception
	{
		String script = "setattr(\"capt\", 1); x = #ds.f# + #OZParam.p# + #OZSystem.d#;\n"
				+ "y = getdata(\"ds.f\") + dbsum(\"OZParam.q\"); n = totalRowCount(\"ds\");";
		assertEquals("setattr(\"caption\", 1); x = #g.ds.f# + #OZFormParam.p# + #OZSystem.d#;\n"
				+ "y = getdata(\"g.ds.f\") + dbsum(\"OZFormParam.q\"); n = totalRowCount(\"g.ds\");",
				ScriptConverter.convertScript(script, "g"));
	}

	@Test
	public void callsWhoseFirstArgumentIsNoStringLeaveLaterStringsAsTheyAre() throws Exception
	{
		// When the first argument is a variable, the strings after it, even ones that look like
		// names, must stay unchanged.
		String script = "setattr(obj, \"capt\"); y = getdata(ref) + \"ds.f\";";
		assertEquals(script, ScriptConverter.convertScript(script, "g"));
	}
}
