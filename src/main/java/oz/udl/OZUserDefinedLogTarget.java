/*
 * Base log target exposing client IP, HTTP request, servlet and user ID. Every other log target
 * interface here extends it, directly or through OZDMLogTarget.
 */
package oz.udl;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public interface OZUserDefinedLogTarget
{
	public String getIPAddress();
	
	public HttpServletRequest getHttpRequest();
	public HttpServlet getHttpServlet();
	
	public String getUserID();
}
