/*
 * Exception that also records the component name and attribute involved in a failure; toString
 * adds them as labelled lines after OZException's text.
 */
package oz;

public class AttrException extends OZException {
	protected String compName;
	protected String attr;
	
	public AttrException(String msg, String compName, String attr, Throwable ex) {
		super(msg, ex);
		
		this.compName = compName;
		this.attr     = attr;
	}
	
	public AttrException(String compName, String attr, Throwable ex) {
		super(ex);
		
		this.compName = compName;
		this.attr     = attr;
	}
	public void setCompName(String compName){
		this.compName=compName;
	}
	public String toString() {
		StringBuffer buff = new StringBuffer();
		
		buff.append(super.toString());
		// Null or empty values are left out, so a null attr gives only the component line.
		if( (null != compName) && (0 < compName.length())) {
			buff.append(" Name      : " + compName + "\n");
		}
		if( (null != attr) && (0 < attr.length())) {
			buff.append(" Attribute : " + attr + "\n");
		}
		
		return buff.toString();
	}
}
