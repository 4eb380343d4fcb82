/*
 * Server-side handler for item index requests. Its fetchMessage body is empty, so it writes
 * nothing to out and throws nothing.
 */
package oz.framework.cp.message.repository;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;

public class OZRepositoryRequestItemIndex extends OZRepositoryRequestItemIndexCM {
	
	public OZRepositoryRequestItemIndex() {
		super();
	}
	
	
	public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
	}
}
