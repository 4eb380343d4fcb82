/*
 * Carries a data-bind configuration request as a set of string properties. write emits the class
 * name, the environment and an int type; read expects the stream to be positioned after the class
 * name and reads the same fields from the environment on. Only type 386 has a body: a count, then
 * that many key/value string pairs. Every other type ends after the type.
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

public class FrameworkRequestDataBindCM extends OZCPRequestAbstract implements OZFrameworkConst {
	protected static final OZLog        cat       = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestDataBind"        );

	public FrameworkRequestDataBindCM() {
		setClassName("oz.framework.cp.message.FrameworkRequestDataBind");
	}

	protected SortProperties m_prop;
	public SortProperties getProperty() {
		return m_prop;
	}

	public void setProperty(SortProperties prop) {
		m_prop  = prop;
	}

	public void read(OZDataInputStream zis) throws IOException {
		try {
			env.read(zis);
			setType(zis.readInt());

			int sizeOfData = 0;
			int i = 0;

			// Only type 386 is parsed. For example, a count of 2 followed by k1, v1, k2, v2 fills
			// a fresh m_prop with two entries and appends "DataBindConfigProperty;Properties::2"
			// to serviceParameter.
			switch (type) {
				case 386:
	                m_prop = new SortProperties();
					sizeOfData = zis.readInt();

					for ( i = 0; i < sizeOfData; i++) {
						m_prop.setProperty(zis.readString(), zis.readString());
					}

					serviceParameter.append("DataBindConfigProperty;");
					serviceParameter.append("Properties::").append(sizeOfData);
					break;
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	public void write(OZDataOutputStream zos) throws IOException {
		try {
			zos.writeString(getClassName());
			env.write(zos);
			zos.writeInt(getType());

			int i = 0;
			switch (type) {
				case 386:
					// m_prop must be set before a type 386 message is written. Keys come from
					// propertyNames, and a key with no value is sent as an empty string so the
					// reader still gets a pair.
					zos.writeInt(m_prop.size());
					Vector vec = m_prop.propertyNames();
					String k = "";
					for ( i = 0; i < vec.size(); i++) {
						k = (String) vec.elementAt(i);
						zos.writeString(k);
						zos.writeString(m_prop.getProperty(k, ""));
					}
					break;
			}

			zos.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
