/*
 * Adds execute type, query subtype, query text, execution time and query state to the
 * OZDMLogTarget fields.
 */
package oz.udl;

public interface OZClearQuestLogTarget extends OZDMLogTarget {
	
	public String getExecuteType();
	
	public String getQuerySubType();
	
	public String getQuery();
	
	public long getQueryExecuteTime();
	
	public String getQueryState();
	
}
