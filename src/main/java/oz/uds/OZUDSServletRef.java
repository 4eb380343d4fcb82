/*
 * Lets a component be given an HttpServlet and an HttpServletRequest through two setters.
 */
package oz.uds;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public interface OZUDSServletRef
{
	public void setServlet(HttpServlet servlet);
	public void setHttpRequest(HttpServletRequest request);
}
