/*
 * Extends OZBean with loading from SAX attributes and saving into a DOM element under a parent.
 */
package oz;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.AttributeList;

/**
 * Persistent object
 */
public interface OZPersistent extends OZBean{
	public void setAttr(AttributeList atts) throws OZException; 

	public Element xmlSave(Document doc, Element parent) throws OZException;
}
