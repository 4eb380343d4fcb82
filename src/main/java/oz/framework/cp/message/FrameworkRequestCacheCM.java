/*
 * Defines the wire form of a cache-management request, and read and write must mirror each other
 * field by field. Write emits the class name, then the environment and an int type; read does not
 * consume the class name and starts at the environment. A type-specific body follows. For 421 it
 * is a count followed by that many key and value string pairs, for 1100 a single key string, and
 * other types carry no body.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestCacheCM extends OZCPRequestAbstract implements OZFrameworkConst {

	protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestCache");
	protected SortProperties prop;
	protected String cacheKey;

	public FrameworkRequestCacheCM() {
		// The class name written first on the wire is that of the server-side subclass, not this
		// one.
		setClassName("oz.framework.cp.message.FrameworkRequestCache");
	}

	public SortProperties getProperty() {
		return prop;
	}

	public void setProperty(SortProperties p) {
		this.prop = p;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getCacheKey() {
		return this.cacheKey;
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
			int i = 0, len = 0;
			switch (type) {
				case 421:
					prop = new SortProperties();
					len = in.readInt();
					for (i = 0; i < len; i++) {
						prop.setProperty(in.readString(), in.readString());
					}
					// Three pairs, for example, append CacheConfigProperty;Properties::3 to the
					// service parameter.
					serviceParameter.append("CacheConfigProperty;Properties::").append(len);
					break;
				case 1100:
					cacheKey = in.readString();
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
			int i = 0;
			switch (type) {
				case 421:
					// The count must equal the number of pairs written below, because read loops
					// exactly that many times.
					out.writeInt(prop.size());
					String key2 = null;
					Vector v = prop.propertyNames();
					for (i = 0; i < v.size(); i++) {
						key2 = (String) v.elementAt(i);
						out.writeString(key2);
						// A missing value goes out as an empty string, so the receiver still reads
						// one value per key.
						out.writeString(prop.getProperty(key2, ""));
					}
					break;
				case 1100:
					out.writeString(cacheKey);
					break;
			}
			// Flushing pushes the whole message out before the caller waits for a reply.
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
