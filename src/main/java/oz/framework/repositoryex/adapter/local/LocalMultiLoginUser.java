/*
 * Stands in for multi-login control on the local repository. Apart from the fixed access type,
 * every method throws OZRepositoryException code 10611001, getOZRepository included, so login
 * enabling and disabling cannot be used through it.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;

public class LocalMultiLoginUser implements IOZRepositoryMultiLoginUser {

	private OZLocalRepositoryAdapter adapter = null;
	
	private OZRepositoryAdapterManager adapterManager = null;
	
	public OZLog log = null;
	
	public LocalMultiLoginUser(OZLocalRepositoryAdapter adapter, OZLog log) {
		this.adapter = adapter;
		this.log = log;
		
		try {
			// Factory lookup failures are swallowed and leave adapterManager null.
			adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception e) {}
	}
	
	@Override
	public int getAccessTypeMultiLoginUser() {
		return 7;
	}

	/**
	 * Unlike the other local adapter classes, this one does not hand back its adapter; asking for
	 * the repository throws.
	 */
	@Override
	public IOZRepository getOZRepository() throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public void disableUserLogin(Object sid) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public void enableUserLogin(Object sid) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public boolean isLoginEnabled(Object sid) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

}
