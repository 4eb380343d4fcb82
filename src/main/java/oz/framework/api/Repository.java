/*
 * Each constructor opens a repository client, by host and port or by URL, and keeps it for later
 * calls; OZCPException passes up unchanged.
 */
package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkRepositoryAPI;

/**
 * Thin wrapper in which each method forwards to OZFrameworkRepositoryAPI.
 */
public class Repository {

	/**
	 * Package-private, so other classes in oz.framework.api can reach the client directly.
	 */
	OZFrameworkRepositoryAPI repositoryApi;

	public Repository(String ip, int port, String userName, String password, boolean autoLogin) throws OZCPException {
		repositoryApi = new OZFrameworkRepositoryAPI(ip, port, userName, password, autoLogin);
	}

	public Repository(String url, String userName, String password, boolean autoLogin) throws OZCPException {
		repositoryApi = new OZFrameworkRepositoryAPI(url, userName, password, autoLogin);
	}

	/**
	 * Returns whatever user id the repository client gives for the name.
	 */
	public int getUserIdbyName(String userName) throws OZCPException {
		return repositoryApi.getUserIdbyName(userName);
	}
}
