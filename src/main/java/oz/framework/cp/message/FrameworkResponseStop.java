/*
 * Stop response with no payload for any type: write sends the class name, the environment and the
 * type code and then flushes, while read restores only the environment and the type.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseStop extends OZCPResponseAbstract
                                 implements OZFrameworkConst {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseStop");
    protected int type;
    
    public FrameworkResponseStop() {
        setClassName("oz.framework.cp.message.FrameworkResponseStop" );
    }	

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {		        	
            env.read(in);
            setType(in.readInt());
            // No type carries data here, so reading ends after the type code.
            switch (type) {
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
            	// The default branch runs for every type, so the flush always happens.
            	default:
            		out.flush();
            		break;
            }
        }
        catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            // The error is logged and rethrown, so the caller still sees the failure.
            throw e;
        }
    }
}
