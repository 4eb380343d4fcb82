package oz.cp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpSession;

/**
 * The server side of the older user security logic, the peer of OZUSLClient: the class that a
 * client names is loaded by the server and wraps the connection's streams.
 */
public abstract class OZUSLServer {

	protected HttpSession session;

	protected String clientIP;

	/**
	 * These setters pass the session and the client address to the wrapper; subclasses read the
	 * protected fields.
	 */
	public void setHttpSession(HttpSession session) {
		this.session = session;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	/**
	 * @return the stream to read the request from, or null to read the plain input
	 */
	public abstract InputStream getSecureInputStream(DataInputStream input);

	/**
	 * @return the stream to write the response to, or null to write the plain output
	 */
	public abstract OutputStream getSecureOutputStream(DataOutputStream output);
}
