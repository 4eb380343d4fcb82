/*
 * Reports the outcome of a script operation for types 1201 and 1202: a success flag and, only on
 * failure, the error position and text. Write and read use the same field order, so a change to
 * one must be mirrored in the other.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseScript extends OZCPResponseAbstract
                                 implements OZFrameworkConst {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseScript");
    
 	/**
 	 * The error fields are sent only when success is false; on success they keep whatever values
 	 * the object already held.
 	 */
 	protected String error_msg;
 	protected String error_compname;
    protected int error_beginLine, error_beginColumn;
    protected int error_pos;
    protected boolean success;
    protected int type;
    
    public FrameworkResponseScript() {
        setClassName("oz.framework.cp.message.FrameworkResponseScript");
    }	
    
   public String get_error_msg() {
   				return error_msg;
   }

   public void set_error_msg(String amsg) {
	   error_msg = amsg;
   }

    public String get_error_compname() {
        return error_compname;
    }

    public void set_error_compname(String compname) {
        error_compname = compname;
    }
    
    public int get_error_beginLine() {
        return error_beginLine;
    }

    public void set_error_beginLine(int beginLine) {
        error_beginLine = beginLine;
    }

    public int get_error_beginColumn() {
        return error_beginColumn;
    }

    public void set_error_beginColumn(int beginColumn) {
        error_beginColumn = beginColumn;
    }

    public int get_error_pos() {
        return error_pos;
    }

    public void set_error_pos(int errorpos) {
        error_pos = errorpos;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean on) {
        success = on;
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
			switch (type) {
            	case 1201:
                case 1202:
                	// The boolean comes first and decides whether the five error fields follow;
                	// true ends the payload.
                	success = in.readBoolean();
                	if (!success ) {
                   	    // The order is begin line, begin column, position, message, then component
                   	    // name, matching write.
                   	    error_beginLine = in.readInt();
                   	    error_beginColumn = in.readInt();
                   	    error_pos = in.readInt();
                		error_msg = in.readString();
                		error_compname = in.readString();
                	}
                	break;
			}
        }
        catch(IOException e) {
        	cat.error("Error occured during reading Message via networko", e);
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        try {
        	out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());

			switch (type) {
                case 1201:
                case 1202:
          			out.writeBoolean(success);
                	if (!success) {
                   	    out.writeInt(error_beginLine);
                   	    out.writeInt(error_beginColumn);
                   	    out.writeInt(error_pos);
                		out.writeString(error_msg);
                		out.writeString(error_compname);
                	}
          			break;
			}
        	// Types other than 1201 and 1202 send only the environment and the type before the
        	// flush.
        	out.flush();
        }
        catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
