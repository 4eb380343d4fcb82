/*
 * Names one DB alias and receives connections for it as an Object array.
 */
package oz.uds;

public interface OZRDBPoolRef
{
	public String getDBAlias();

	public void setDBConnection(Object[] DBConnection);
}
