/*
 * Adds function name and type, input parameter map, result set types, execution time and function
 * state to OZDMLogTarget.
 */
package oz.udl;

import java.util.HashMap;

public interface OZSAPLogTarget extends OZDMLogTarget
{
	public String getFunctionName();
	
	public String getFunctionType();
	
	public HashMap getInputParameters();
	
	public String getResultSetTypes();
	
	public long getFunctionExecuteTime();
	
	public String getFunctionState();
}
