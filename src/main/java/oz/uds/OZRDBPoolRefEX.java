/*
 * Names several DB aliases and receives their connections together in a HashMap.
 */
package oz.uds;

import java.util.HashMap;

public interface OZRDBPoolRefEX
{
	public String[] getDBAliasArray();

	public void setDBConnections(HashMap connections);
}
