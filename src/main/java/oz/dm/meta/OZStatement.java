/*
 * Contract for a data-set statement that yields results as a stream or ResultSet and can release
 * them.
 */
package oz.dm.meta;

import java.io.InputStream;
import java.sql.ResultSet;

import oz.dm.OZBindException;

public interface OZStatement extends OZComponent
{
	InputStream getStream() throws OZBindException;
	ResultSet getResultSet()  throws OZBindException;
	void release();
	OZDataSet getDataSet();
}
