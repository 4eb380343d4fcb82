/*
 * Holds a named resource whose description is parsed, as the body of a JSON object, into a
 * key-to-string map. The constructor and setDesc both run the parse, so the map tracks the latest
 * description. setName and setValue leave the map as it is.
 */
package oz.udr;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Resource 
{
	private String m_name;
	private String m_desc;
	private String[] m_value;
	
	private HashMap m_descHashmap;
	
	public Resource(String name, String desc, String[] value)
	{
		m_name = name;
		m_desc = desc;
		m_value = value;
		m_descHashmap = new HashMap();
		
		parser();
	}

	public String getName() {
		return m_name;
	}

	public void setName(String m_name) {
		this.m_name = m_name;
	}

	public String getDesc() {
		return m_desc;
	}

	public void setDesc(String m_desc) {
		this.m_desc = m_desc;
		// A new map replaces the old one, so a map returned earlier by getDescHash keeps the
		// previous entries.
		m_descHashmap = new HashMap();
		parser();
	}

	public String[] getValue() {
		return m_value;
	}

	public void setValue(String[] m_value) {
		this.m_value = m_value;
	}
	
	public HashMap getDescHash() {
		return m_descHashmap;
	}

	private void parser()
	{
		m_descHashmap.clear();
		// Braces are added around the text, so a description like "lang":"en","size":"10" parses
		// as an object. A null description becomes the text {null}.
		String text = "{" + m_desc + "}";
		JSONObject obj = null;
		
		try
		{
			obj = (JSONObject)new JSONTokener(text).nextValue();

			Iterator it = obj.keys();
			while(it.hasNext())
			{
				String key = (String)it.next();
				String value = obj.getString(key);
				
				m_descHashmap.put(key, value);
			}
		}
		catch (Exception e) 
		{
			// Any parse failure empties the map, so no partial keys survive from a bad
			// description.
			m_descHashmap.clear();
		}
	}
}
