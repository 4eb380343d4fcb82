package oz.uds.basic;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;

/**
 * URL에 저장된 객체 하나를 읽어 ResultSet을 만드는 data store (OFileBasedUds의 URL 판).
 */
public abstract class OURLBasedUds extends DefaultUserDataStore {

	/**
	 * Each call opens the URL again and hands the one object read to the subclass's
	 * getResultSet(Object).
	 */
	public ResultSet getResultSet(String cmd) throws OZUserDataStoreException {

		if (log)
			log("############### getResultSet ##################");

		return getResultSet(getRawData(cmd));
	}

	/**
	 * URL에서 읽은 객체를 해석하여 ResultSet을 만들어 낸다.
	 */
	protected abstract ResultSet getResultSet(Object obj)
			throws OZUserDataStoreException;

	/**
	 * getURLString() 뒤에 명령 문자열을 붙인 URL을 ObjectInputStream으로 열어 저장된 객체 하나를 읽어 온다.
	 */
	public Object getRawData(String cmd) throws OZUserDataStoreException {

		// trim works on the joined text, so it only drops spaces at the two outer ends, not
		// between the two parts.
		String url = (getURLString() + processCommand(cmd)).trim();

		if (log)
			log("URL : " + url);

		ObjectInputStream ois = null;
		try {
			// Only the first object in the stream is read; anything after it is ignored.
			ois = new ObjectInputStream(new URL(url).openStream());
			return ois.readObject();
		} catch (IOException e) {
			// Both failures are printed to the data store's stream and rethrown as
			// OZUserDataStoreException with the message kept.
			e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]URL Error : " + e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace(ps);
			throw new OZUserDataStoreException("[UDS]ClassNotFound : " + e.getMessage());
		} finally {
			// A failure to close is dropped so it cannot replace the object read or the first
			// exception.
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Unless a subclass overrides this, the processed command alone must be the whole URL.
	 */
	protected String getURLString() {
		return "";
	}
}
