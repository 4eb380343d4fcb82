/*
 * Helpers shared by the SOAP readers: one finds a named child element of a DOM node, the other
 * maps a type name from a message to a java.sql.Types code.
 */
package oz.framework.ws.wrapper;

import java.sql.Types;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WrapperUtil
{
	/**
	 * Scans only direct children and returns the first whose qualified node name equals name
	 * exactly, so case matters and a prefixed "ns:NAME" does not match; returns null when none
	 * match, and parent must not be null.
	 */
	public static Element getChildElement(Element parent, String name)
	{
		NodeList nodeList = parent.getChildNodes();

		for(int i = 0; i < nodeList.getLength(); i++)
		{
			if(!(nodeList.item(i) instanceof Element))
			{
				continue;
			}
			Element e = (Element)nodeList.item(i);
			if(name.equals(e.getNodeName()))
			{
				return e;
			}
		}
		return null;
	}

	/**
	 * Compares case-insensitively against a fixed list, with "NUMBER" mapping to Types.NUMERIC;
	 * null, empty or unrecognised names fall through to Types.VARCHAR, so "varchar2" also yields
	 * VARCHAR.
	 */
	public static int getDataType(String dataType)
	{

		if("BIT".equalsIgnoreCase(dataType))
			return Types.BIT;

		if("TINYINT".equalsIgnoreCase(dataType))
			return Types.TINYINT;

		if("BIGINT".equalsIgnoreCase(dataType))
			return Types.BIGINT;

		if("LONGVARBINARY".equalsIgnoreCase(dataType))
			return Types.LONGVARBINARY;

		if("VARBINARY".equalsIgnoreCase(dataType))
			return Types.VARBINARY;

		if("BINARY".equalsIgnoreCase(dataType))
			return Types.BINARY;

		if("LONGVARCHAR".equalsIgnoreCase(dataType))
			return Types.LONGVARCHAR;

		if("CHAR".equalsIgnoreCase(dataType))
			return Types.CHAR;

		if("NUMBER".equalsIgnoreCase(dataType))
			return Types.NUMERIC;

		if("DECIMAL".equalsIgnoreCase(dataType))
			return Types.DECIMAL;

		if("INTEGER".equalsIgnoreCase(dataType))
			return Types.INTEGER;

		if("SMALLINT".equalsIgnoreCase(dataType))
			return Types.SMALLINT;

		if("FLOAT".equalsIgnoreCase(dataType))
			return Types.FLOAT;

		if("REAL".equalsIgnoreCase(dataType))
			return Types.REAL;

		if("DOUBLE".equalsIgnoreCase(dataType))
			return Types.DOUBLE;

		if("VARCHAR".equalsIgnoreCase(dataType))
			return Types.VARCHAR;

		if("DATE".equalsIgnoreCase(dataType))
			return Types.DATE;

		if("TIME".equalsIgnoreCase(dataType))
			return Types.TIME;

		if("TIMESTAMP".equalsIgnoreCase(dataType))
			return Types.TIMESTAMP;

		if("BLOB".equalsIgnoreCase(dataType))
			return Types.BLOB;

		if("CLOB".equalsIgnoreCase(dataType))
			return Types.CLOB;

		return Types.VARCHAR;
	}
}
