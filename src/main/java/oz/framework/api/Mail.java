/*
 * Wraps an OZFrameworkMailAPI client that manages mail aliases and sends mail, either waiting for
 * a result or not. Alias management covers listing names and reading, adding, removing and
 * modifying an alias's SortProperties settings. Constructors build the client from a host, an
 * optional port, a user name and a password, with optional autoLogin and useUSL flags. Every
 * method forwards to the private client and lets OZCPException propagate.
 */
package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMailAPI;
import oz.util.SortProperties;

public class Mail {

	private OZFrameworkMailAPI mailApi;
	
	public Mail(String ip, int port, String userName, String password, boolean autoLogin) throws OZCPException{
		mailApi = new OZFrameworkMailAPI(ip, port, userName, password, autoLogin);
	}

	/**
	 * Passes false for the autoLogin flag. The ip-only three-argument form likewise passes false
	 * for autoLogin.
	 */
	public Mail(String ip, int port, String userName, String password) throws OZCPException{
		this(ip, port, userName, password, false);
	}

	public Mail(String ip, int port, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(ip, port, userName, password, autoLogin, useUSL);
	}

	public Mail(String ip, String userName, String password, boolean autoLogin) throws OZCPException{
		mailApi = new OZFrameworkMailAPI(ip, userName, password, autoLogin);
	}

	public Mail(String ip, String userName, String password) throws OZCPException{
		this(ip, userName, password, false);
	}

	public Mail(String ip, String userName, String password, boolean autoLogin, boolean useUSL) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(ip, userName, password, autoLogin, useUSL);
	}
	
	public String[] getMailAliasNames() throws OZCPException {
		return mailApi.getMailAliasNames();
	}

	public SortProperties getAliasConfig(String alias) throws OZCPException {
		return mailApi.getAliasConfig(alias);
	}

	public void addAlias(String alias, SortProperties properties) throws OZCPException{
		mailApi.addAlias(alias, properties);
	}

	public void removeAlias(String alias) throws OZCPException{
		mailApi.removeAlias(alias);
	}

	/**
	 * userName is passed on together with the alias and properties, and none of them is checked
	 * here.
	 */
	public void modifyAlias(String alias, String userName, SortProperties properties)  throws OZCPException{
		mailApi.modifyAlias(alias, userName, properties);
	}

	/**
	 * Returns the API's boolean result; send takes the same arguments but returns nothing. The API
	 * takes no content encoding, charset or schedule time, and no sender name, BCC or attachment name.
	 */
	public boolean sendSync(String alias, String mailFrom, String to, String cc, String subject, String content, String contentEncoding, String pathOfAttachments, boolean isHTML, String charset, String scheduleTime) throws OZCPException {
		// The argument order changes on the way through. mailFrom is followed by null, then to and
		// cc, then another null, subject and content. isHTML moves ahead of pathOfAttachments, and
		// the last argument is null.
		return mailApi.sendSync(alias, mailFrom, null, to, cc, null, subject, content, isHTML, pathOfAttachments, null);
	}
	
	public void send(String alias, String mailFrom, String to, String cc, String subject, String content, String contentEncoding, String pathOfAttachments, boolean isHTML, String charset, String scheduleTime) throws OZCPException {
		  // Uses the same argument mapping as sendSync, but the client's result is not returned,
		  // so the caller gets no success flag.
		  mailApi.send(alias, mailFrom, null, to, cc, null, subject, content, isHTML, pathOfAttachments, null);
	}
}
