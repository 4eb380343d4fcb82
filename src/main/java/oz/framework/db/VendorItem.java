/*
 * One vendor item key and whether makeProperties passes it as a property.
 */
package oz.framework.db;

public class VendorItem {
	public String key;
	public boolean useProperty;
	
	public String toString(){
		return "[key="+key+",useProperty="+useProperty+"]";
	}
}
