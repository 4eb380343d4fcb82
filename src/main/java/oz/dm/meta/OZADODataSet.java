/*
 * OZRSDataSet2 subclass whose getResultSet returns null for any module and whose releaseResultSet
 * does nothing.
 */
package oz.dm.meta;

import java.sql.ResultSet;

import oz.dm.intermediate.IDataModule;

public class OZADODataSet extends OZRSDataSet2 {
	public ResultSet getResultSet(IDataModule dataModule){
		return null;
	}
	public void releaseResultSet(ResultSet rs){
	}
}
