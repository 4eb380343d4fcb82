/*
 * Adds service name, port, operation, endpoint, request XML, execution time and service state to
 * OZDMLogTarget.
 */
package oz.udl;

public interface OZSOAPLogTarget extends OZDMLogTarget
{
	public String getServiceName();
	
	public String getPort();
	
	public String getOperation();
	
	public String getEndPoint();
	
	public String getRequestXML();
	
	public long getServiceExecuteTime();
	
	public String getServiceState();
}
