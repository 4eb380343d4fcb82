/*
 * Gives a file-based store the master-detail behaviour of a DefaultMDHelper. Commands go to the
 * helper with this store passed as the raw data source. Freeing or closing runs the parent's
 * handling first and then resets the helper's state.
 */
package oz.uds.md;

import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.string.FileBasedUDS;

public abstract class FileBasedMDUds extends FileBasedUDS {

	protected DefaultMDHelper core;

	protected FileBasedMDUds(DefaultMDHelper core) {
		this.core = core;
	}

	public ResultSet getResultSet(
	String commandString)
	throws OZUserDataStoreException {
		if (DefaultUserDataStore.log) log("############### getResultSet ##################");
		return core.getResultSet(commandString, this);
	}

	public void freeResultSet(ResultSet resultSet) {
		super.freeResultSet(resultSet);
		core.freeResultSet(resultSet);
	}

	public void close() {
		super.close();
		core.close();
	}
}
