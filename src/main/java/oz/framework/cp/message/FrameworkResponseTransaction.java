/*
 * Reports a transaction result for type 1801 as a success flag, an error code and an error
 * message, written and read in that order. The fields are filled through setters before write;
 * read fills them too, but they have no getters here. Other types carry no payload.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseTransaction extends OZCPResponseAbstract
                                 implements OZFrameworkConst {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseTransaction");
    protected int type;
    private boolean result;
    private int errorCode;
    private String errorMsg;
    
    public FrameworkResponseTransaction() {
        setClassName("oz.framework.cp.message.FrameworkResponseTransaction");
    }

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public void setResult(boolean result) {
    	this.result = result;
    }

    public void setErrorCode(int errorCode) {
    	this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
    	this.errorMsg = errorMsg;
    }

    public void read(OZDataInputStream in) throws IOException, OZCPException {
        try {		        	
            env.read(in);
            setType(in.readInt());
            switch (type) {
            case 1801:
            	 // The order must match write: boolean, then int, then string.
            	 result = in.readBoolean();
            	 errorCode = in.readInt();
            	 errorMsg = in.readString();
                break;
            }
        }
        catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);
            // Logged and then rethrown, so the caller still sees the failure.
            throw e;
        }
    }
  
    public void write(OZDataOutputStream out) throws IOException, OZCPException {
        try {
        	out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            switch (type) {
            case 1801:
            	out.writeBoolean(result);
            	out.writeInt(errorCode);
            	out.writeString(errorMsg);
            	// The flush sits inside case 1801, so this method writes other types without
            	// flushing.
            	out.flush();
                break;
            }
        }
        catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
