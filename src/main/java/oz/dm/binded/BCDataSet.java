/*
 * Declares the contract for a bound data set: stream serialization, a protocol name that selects
 * the concrete class when reading, and per-row access to raw record bytes by position and length.
 */
package oz.dm.binded;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface BCDataSet {

	public static final boolean NULL_FLAG = true;

	public static final boolean NOT_NULL_FLAG = false;

	public static final String NULL_MARK = "";

	public void send(DataOutputStream os) throws IOException;

	public void read(DataInputStream is) throws IOException;

	public String getProtocolName();

	public int getDataSize();

	public int GetRowCount();

	public int GetRecordLength(int pos);

	public byte[] GetRecordData(int pos, int len);

	public int GetRawDataSize();
}
