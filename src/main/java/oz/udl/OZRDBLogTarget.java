/*
 * Adds DB alias, executed query, prepared values, query state, execution time, a prepared flag and
 * a CRUD flag name to OZDMLogTarget.
 */
package oz.udl;

import java.util.Vector;

public interface OZRDBLogTarget extends OZDMLogTarget
{
	public String getDBAlias();
	
	public String getDBExecuteQuery();
	
	public Vector getPreparedQueryValue();
	
	public String getExecuteQueryState();
	
	public long getQueryExecuteTime();
	
	public boolean isPrepared();
	
	public String getCRUDFlagName();
	
	
}
