/*
 * Parses a DTD once at construction and answers lookups against its element table. It finds an
 * element by name, lists an element's attributes as an array, and lists the declared elements that
 * an element's content model names. Child listing walks nested content groups recursively and
 * resolves each name against the same parsed DTD, dropping names that have no declaration.
 */
package oz.dm.meta.xmldtd;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDParser;

import java.util.Enumeration;
import java.util.Vector;

public class DTDParserWrapper {
	private DTD dtd = null;

	/**
	 * Depth-first walk that flattens nested groups into vector in source order, so a model like
	 * (a,(b|c)) adds a, b, c when all three are declared.
	 */
	private void collectElements(DTDContainer container, Vector vector, DTD dtd){
		DTDItem[] item = container.getItems();

		for(int i=0;i<item.length;i++){
			if(item[i] instanceof DTDContainer)
				collectElements((DTDContainer)item[i], vector, dtd);
			else if(item[i] instanceof DTDName){
				DTDElement elem = (DTDElement)dtd.elements.get(((DTDName)item[i]).value);
				if(elem!=null)
					vector.addElement(elem);
			}
		}
	}

	public DTDParserWrapper(String fname, String encoding) throws Exception{
		DTDParser parser = new DTDParser(XMLUtil.CreateURL(fname));
		dtd = parser.parse(false);
	}

	public Object[] GetAttributes(DTDElement elem){
		Object[] item = null;
		// The array is sized from the attribute table, then filled in the table's enumeration
		// order.
		item = new Object[elem.attributes.size()];
		int idx = 0;
		for(Enumeration e = elem.attributes.elements();e.hasMoreElements();){
			item[idx] = e.nextElement();
			idx++;
		}
		return item;
	}

	public DTDElement FindElement(String name){
		return (DTDElement)(dtd.elements.get(name));
	}

	public Vector GetChildren(DTDElement parent){
		// Content that is not a group, such as EMPTY or ANY, yields null rather than an empty
		// Vector.
		if(!(parent.content instanceof DTDContainer))
			return null;

		DTDItem[] item = ((DTDContainer)(parent.content)).getItems();
		Vector items = new Vector();
		for(int i=0;i<item.length;i++){
			if(item[i] instanceof DTDContainer)
				collectElements((DTDContainer)item[i], items, dtd);
			else if(item[i] instanceof DTDName){
				DTDElement elem = (DTDElement)dtd.elements.get(((DTDName)item[i]).value);
				if(elem!=null)
					items.addElement(elem);
			}
		}

		// Null also means that no named child resolved to a declared element.
		if(items.size()==0)
			return null;
		else
			return items;
	}

}
