package oz.server.user;

/**
 * Resolves the client and server USL class names.
 */
public interface UslLogic
{
	
	/**
	 * Returns the client USL class name, or null when none is configured.
	 */
	public String getClientUSL2(String reportName, String path);
	
	public String getServerUSL2(String reportName, String path);
}
