/*
 * Base for named persistent components. Attributes are applied one by one through the subclass's
 * setAttr(String, String), and XML output goes through the final xmlSave, which delegates to
 * xmlBind. Both paths let an OZException through as thrown and wrap any other throwable in an
 * AttrException naming the object and, when known, the attribute.
 */
package oz;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.AttributeList;

public abstract class OZObject implements OZPersistent, Cloneable {
	protected String				name = "";
	
	public final static int ERROR   = -1;
	
	public boolean equals(Object obj) {
		if(obj instanceof OZObject) {
			// super.equals is Object's identity check, so two distinct objects with the same name
			// are unequal.
			return 	super.equals(obj);
		} else {
			return false;
		}
		
	}
	
	public String toString() {
		return name;
	}
	
	public int getType() {
		return OZObject.ERROR;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getComponentName() {
		return this.getClass().getName();
	}
	
	public Object getETC() {
		return null;
	}

	public PropertyDescriptor[] getETCDescriptors() throws IntrospectionException {
		return null;
	}
	
	public PropertyDescriptor[] getOptionPropertyDescriptor() {
		return null;
	}
	
	
	/*********************************************
	 * Implements OZPersistent
	 *********************************************/
	public void setAttr(AttributeList atts) throws OZException {
		// Declared outside the try so the catch can name the attribute being set; it stays null if
		// the failure comes before the first name is read.
		String name_key = null;
		
		try {
			for (int i = 0; i < atts.getLength(); i++) {
				name_key = atts.getName(i);
				setAttr(name_key, atts.getValue(i));
			}
		} catch(OZException oz) {
			oz.printStackTrace();
			throw oz;
		} catch(Throwable th) {
			th.printStackTrace();
			throw new AttrException(this.getName(), name_key, th);
		}
	}
	
	public boolean isDeleted(){
		return false;
	}
	protected abstract boolean  setAttr(String name, String value) throws OZException ;
	
	protected abstract Element xmlBind(Document doc, Element parent) throws OZException;	
	
	public final Element xmlSave(Document doc, Element parent) throws OZException {
		try{
		return this.xmlBind(doc, parent);
		}catch(OZException oz){
			throw oz;
		}catch(Throwable th){
			throw new AttrException(this.getName(),null, th);
		}
	}
	
	
}
