/*
 * Getter and setter pair for a parameter Hashtable held by a component.
 */
package oz.uds;

import java.util.Hashtable;

public interface OZUDSParameterRef
{
	public Hashtable getParameters();
	public void setParameters(Hashtable data);
}
