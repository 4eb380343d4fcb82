/*
 * Exchanges USL names and a check flag: type 900 carries a client name and a server name, and type
 * 901 a boolean. A marker string may come before the server name to tell the reader the sender
 * uses version 30; without it the reader assumes version 25. Write adds the marker whenever
 * uslVersion is not 25, so that field controls the layout.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseUSL extends OZCPResponseAbstract
                                 implements OZFrameworkConst {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseUSL");
    protected int type;
    protected String clientName;
    
    public FrameworkResponseUSL() {
        setClassName("oz.framework.cp.message.FrameworkResponseUSL");
    }	

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Defaults to 25, which makes write send the plain two-name layout.
     */
    int uslVersion = 25;
    protected String serverName;
    protected boolean uslCheck;

    public void setUSLVersion(int ver) {
    	this.uslVersion = ver;
    }
    
    public int getUSLSverion() {
    	return uslVersion;
    }

    public String getClientUSLName() {
    	return clientName;
    }
    
    public void setClientUSLName(String uslName) {
    	this.clientName = uslName;
    }

    public String getServerUSLName() {
    	return serverName;
    }
    
    public void setServerUSLName(String uslName) {
    	this.serverName = uslName;
    }
    
    public boolean useUSL() {
    	return uslCheck;
    }

    public void setUseUSL(boolean use) {
    	this.uslCheck = use;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {		        	
            env.read(in);
            setType(in.readInt());
			switch (type) {
                case 900:
                	clientName = in.readString();                	
                	serverName = in.readString();
                	// a version 3.0 header precedes the actual server name
                	if (serverName.equals("~OZ#USL30")) {
                		serverName = in.readString();
                		uslVersion = 30;
                	} else {
                		uslVersion = 25;
                	}
                	break;
                case 901:
                	// Type 901 carries only this boolean.
                	uslCheck = in.readBoolean();
          			break;
			}
        }
        catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        try {
        	out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());

			switch (type) {
                case 900:             	
                	out.writeString(clientName);  
                	// Only exactly 25 picks the plain form; any other value, such as 30, sends the
                	// marker first so the reader sets version 30.
                	if(uslVersion == 25) {	
                		out.writeString(serverName);
                	} else {
                		out.writeString("~OZ#USL30");
                		out.writeString(serverName);
                	}
                	break;
                case 901:
          			out.writeBoolean(uslCheck);
          			break;
			}
        	out.flush();
        }
        catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
