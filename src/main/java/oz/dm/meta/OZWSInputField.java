/*
 * Holds one input parameter of a web-service DAC as read from XML attributes: its field type, data
 * type, path, node type, type name and parameter name. It attaches itself to its owning OZWSDAC
 * when setParent is called.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;

public class OZWSInputField extends OZAbstractComponent {
	private String fieldType;
	private String type;
    private String path;
    private int nodeType;
    private String typeName;    
    private String param;
    
	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}	
	public String getTYPE() {
		return type;
	}
	
	public void setTYPE(String type) {
	    this.type = type;
	}
	public String getPATH() {
	    return path;
	}
	public void setPATH(String path) {
	    this.path = path;
	}
	public int getNODETYPE() {
	    return nodeType;
	}
	public void setNODETYPE(int nodeType) {
	    this.nodeType = nodeType;
	}
	public String getTYPENAME() {
	    return typeName;
	}
	public void setTYPENAME(String typeName) {
	    this.typeName = typeName;
	}	
	
	public String getPARAM() {
	    return this.param;
	}
	public void setPARAM(String param) {
	    this.param = param;
	}	
	/**
	 * The parent must be an OZWSDAC; the field is appended to its input list, so the order of
	 * these calls sets lookup order.
	 */
	public void setParent(OZComponent comp) {
		((OZWSDAC)comp).addInputField(this);
	}
	public OZDataModule getDataModule() {
	    return null;
	}	
	
	public void setAttr(AttributeList atts){
		super.setAttr(atts);
		fieldType= atts.getValue("FIELDTYPE");
		type	 = atts.getValue("TYPE");
		path     = atts.getValue("PATH");
	    // NODETYPE must hold an integer or setAttr throws NumberFormatException; the other
	    // attributes stay null when absent.
	    nodeType  = Integer.parseInt(atts.getValue("NODETYPE"));
	    typeName = atts.getValue("TYPENAME");
	    param = atts.getValue("PARAM");
	} 

	public int getODI_ClassID() {
		return OZComponent.OZWSINPUTFIELD;
	}
}
