/*
 * Extends the user-defined log target with ODI, data set and data store names and a parameter map.
 */
package oz.udl;

import java.util.HashMap;

public interface OZDMLogTarget extends OZUserDefinedLogTarget {
	
	public String getODIName();
	
	public String getDataSetName();
	
	public String getDataStoreName();
	
	public HashMap getOZParam();
	
}
