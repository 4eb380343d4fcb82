/*
 * An error response that carries only a code and a message, with no environment or type code.
 * Write sends a SOAP fault through the raw output stream when the service type ends in XML.
 * Otherwise it sends an int followed by a string, which read consumes in that order.
 */
package oz.framework.cp.message;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.ws.SoapFaultWriter;

public class OZCPExceptionMessage extends OZCPResponseAbstract {
    private String message;
    private int code = -1905;
   
    public OZCPExceptionMessage() {
		message = "";
		code = 0;
    }

    public OZCPExceptionMessage(String message){
		code = 0;
    	this.message = message;
    }
    
    public OZCPExceptionMessage(int code, String message){
		this.code = code;    	
    	this.message = message;
    }
    public String getMessage() {
        return message;
    }

    public int getCode(){
    	return code;
    }
    
    @Override
    public void read(OZDataInputStream in) 
			throws IOException {
		code = in.readInt();
		message = in.readString();
	}

    @Override
	public void write(OZDataOutputStream out) 
			throws IOException {
			if(getServiceType().endsWith("XML")) {
				OutputStream os = out.getOriginalOutputStream();
				// The fault is written as UTF-8 to the stream under the framework wrapper, not
				// through the int/string encoding.
				OutputStreamWriter ps = new OutputStreamWriter(os, "UTF-8");
				
				new SoapFaultWriter().writeFault(ps, this.code, this.message);
			} else {
				out.writeInt(this.code);
				// A null message is sent as an empty string, so the reader always gets a string.
				out.writeString((this.message == null) ? "" : this.message);
				out.flush();
			}
		}

    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Exception Message ::  ErrCode=");
		sb.append(code);
		sb.append(" Message= ");
		sb.append(message);
		sb.append(" }");
		return sb.toString();
	}
}
