/*
 * Getter and setter pair through which an OZServerInfo is handed to a component.
 */
package oz.uds;

public interface OZServerInfoRef 
{
	public OZServerInfo getOZServerInfo();
	public void setOZServerInfo(OZServerInfo info);
}
