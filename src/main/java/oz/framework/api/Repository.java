package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkRepositoryAPI;

/**
 * Thin wrapper in which each method forwards to OZFrameworkRepositoryAPI.
 */
public class Repository {

	OZFrameworkRepositoryAPI repositoryApi;

	public Repository(String ip, int port, String userName, String password, boolean encrypted) throws OZCPException {
		repositoryApi = new OZFrameworkRepositoryAPI(ip, port, userName, password, encrypted);
	}

	public Repository(String url, String userName, String password, boolean encrypted) throws OZCPException {
		repositoryApi = new OZFrameworkRepositoryAPI(url, userName, password, encrypted);
	}

	public int getUserIdbyName(String userName) throws OZCPException {
		return repositoryApi.getUserIdbyName(userName);
	}
}
