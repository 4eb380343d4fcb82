/*
 * Serializes and parses a connection-pool request. Write emits the class name, environment and
 * type; read skips the class name and consumes the environment and type in that order. Each then
 * handles a body chosen by type. Types 400 and 404 carry a pool alias string, and 403 carries a
 * full pool description that ConnectionPoolInfo reads and writes itself. Other types, such as 401,
 * 402 and 405, carry nothing further.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestConnectionPoolCM extends OZCPRequestAbstract implements OZFrameworkConst{

	protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestConnectionPoolCM");
	protected String alias;
	protected ConnectionPoolInfo poolInfo;

	public FrameworkRequestConnectionPoolCM() {
		// Names the server-side subclass that handles the request, not this class.
		setClassName("oz.framework.cp.message.FrameworkRequestConnectionPool");
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public ConnectionPoolInfo getPoolInfo() {
		return poolInfo;
	}

	public void setPoolInfo(ConnectionPoolInfo poolInfo) {
		this.poolInfo = poolInfo;
	}

	/**
	 * 
	 * @param in OZDataInputStream 
	 * @throws IOException
	 */
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());

			switch (type) {
				case 400:
					setAlias(in.readString());
					// An alias of main, for example, appends PoolAlias;main to the service
					// parameter.
					serviceParameter.append("PoolAlias;").append(alias);
					break;
				case 403:
					poolInfo = new ConnectionPoolInfo();
					poolInfo.read(in);
					// The alias comes from inside the parsed description, since type 403 sends no
					// separate alias.
					serviceParameter.append("PoolInfo;").append(poolInfo.getAlias());
					break;
				case 404:
					setAlias(in.readString());
					serviceParameter.append("PoolAlias;").append(alias);					
					break;
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	/**
	 * 
	 * @param out OZDataOutputStream 
	 * @throws IOException
	 */
	public void write(OZDataOutputStream out) throws IOException {

		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());
			switch (type) {
				case 400:
					out.writeString(getAlias());
					break;
				case 403:
					// poolInfo must be set before writing type 403, or this call throws
					// NullPointerException.
					poolInfo.write(out);
					break;
				case 404:
					out.writeString(getAlias());
					break;
			}
			// Flushing sends the buffered message before the caller waits for the response.
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
