/*
 * Adds URL, HTTP access time and access state to OZDMLogTarget.
 */
package oz.udl;

public interface OZHTTPStoreLogTarget extends OZDMLogTarget {
	
	public String getURL();
	
	public long getHTTPAccessTime();
	
	public String getHTTPAccessState();
	
}
