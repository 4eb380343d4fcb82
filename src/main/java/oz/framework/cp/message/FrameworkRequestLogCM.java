/*
 * Wire form of log configuration requests. It holds a configuration string for type 408 and a
 * priority for type 410. write sends the class name, the environment, the type and that one
 * string. read expects the stream to be positioned after the class name and fills the matching
 * field. Other types have no body, and prop is kept by its setter only and is neither read nor
 * written here.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Properties;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestLogCM extends OZCPRequestAbstract implements OZFrameworkConst {
	protected static final OZLog        cat       = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestLogCM"   );

	public FrameworkRequestLogCM() {
		setClassName("oz.framework.cp.message.FrameworkRequestLog");
	}

    protected Properties prop = null;

    public void setProperty(Properties prop) {
        this.prop = prop;
    }
    public Properties getProperty() {
        return prop;
    }

    /**
     * Starts empty, so write sends an empty string when setPriority was never called.
     */
    protected String priority = "";

    public void setPriority(String pty) {
        priority = pty;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Starts empty, so a type 408 message sends an empty string when setPropertyString was never
     * called.
     */
    protected String strProp = "";

    public void setPropertyString(String str) {
        strProp = str;
    }
    public String getPropertyString() {
        return strProp;
    }

	public void read(OZDataInputStream zis) throws IOException {
		try {
			env.read(zis);
			setType(zis.readInt());

			// Type 408 also appends a marker to serviceParameter, while 410 only stores the
			// priority.
			switch (type) {
				case 408 :
					strProp = zis.readString();
					serviceParameter.append("Log property String;");
					break;
				case 410 :
					setPriority(zis.readString());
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

			switch (type) {
				case 408 :
					zos.writeString(strProp);
					break;
				case 410 :
					zos.writeString(getPriority());
					break;
			}

			zos.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
