/*
 * Exposes an extended XML field to scripts as the Rhino host object This_XMLExDataField, mapping
 * script properties and functions onto the field's script flag, base condition, XPath and type
 * information.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZXMLExField;
import oz.uds.ResultSetMetaSkeleton;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_XMLExDataField extends ScriptableObject {
	private OZXMLExField m_source = null;

	public This_XMLExDataField() {
	}

	public String getClassName() {
		return "This_XMLExDataField";
	}

	public void jsConstructor(Object object) {
		m_source = (OZXMLExField) object;
	}

	/**
	 * Compares the stored text to "true" case-insensitively, so "TRUE" reads as true and any other
	 * text as false; the setter writes only lowercase "true" or "false".
	 */
	public boolean jsGet_UseOZScript() {
		return m_source.getUSESCRIPT().equalsIgnoreCase("true");
	}

	public void jsSet_UseOZScript(boolean useScript) {
		if (useScript) {
			m_source.setUSESCRIPT("true");
		} else {
			m_source.setUSESCRIPT("false");
		}
	}

	public String jsGet_BaseXPathCondition() {
		return m_source.getCONDITION();
	}

	public void jsSet_BaseXPathCondition(String bxpc) {
		m_source.setCONDITION(bxpc);
	}

	public String jsFunction_GetFieldName() {
		return m_source.getFieldName();
	}

	/**
	 * Turns the numeric field type into a name through ResultSetMetaSkeleton.typeName.
	 */
	public String jsFunction_GetFieldType() {
		return ResultSetMetaSkeleton.typeName(m_source.getFieldType());
	}

	public boolean jsFunction_IsNull() {
		return m_source.isNull();
	}

	/**
	 * Uses the same type-2 test that the data set wrappers use to pick wrapper ID 4001.
	 */
	public boolean jsFunction_IsCalculatedField() {
		return (m_source.getType() == 2);
	}

	public String jsFunction_GetXPath() {
		return m_source.getXPATH();
	}

}
