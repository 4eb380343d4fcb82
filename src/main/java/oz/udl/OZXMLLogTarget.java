/*
 * Adds URL, URL access time and access state to OZDMLogTarget.
 */
package oz.udl;

public interface OZXMLLogTarget extends OZDMLogTarget
{
	public String getURL();
	
	public long getURLAccessTime();
	
	public String getURLAccessState();
}
