/*
 * Adds DB alias, procedure name, parameter list, execution time and procedure state to
 * OZDMLogTarget.
 */
package oz.udl;

import java.util.ArrayList;

public interface OZProcedureLogTarget extends OZDMLogTarget
{
	public String getDBAlias();
	
	public String getProcedureName();
	
	public ArrayList getParameterList();
	
	public long getProcedureExecuteTime();
	
	public String getProcedureState();
}
