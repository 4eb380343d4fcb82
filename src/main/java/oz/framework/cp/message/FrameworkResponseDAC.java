/*
 * Carries a list of strings as a response message. read restores the list after the shared env
 * block, and write sends it either as an XML document or in a binary layout. The binary layout is
 * the class name, then the env block, an int count and that many strings. read starts at the env
 * block, so it does not consume the class name that writeDefault puts first. The result vector is
 * the state shared by the accessors and both directions, and read replaces it wholesale.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.ws.SoapResponseWriter;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseDAC extends OZCPResponseAbstract implements OZFrameworkConst {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseCache");

    public FrameworkResponseDAC() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseDAC");
	}

    /**
     * Ordered list of response strings; setResult appends, so repeated calls accumulate until read
     * swaps in a new list.
     */
    protected Vector result = new Vector();

    /**
     * Copies into a fresh array sized to the current count, so an empty result gives a zero-length
     * array and edits to the array leave the vector unchanged.
     */
    public String[] getResult() {
        String[] arg = new String[result.size()];
        result.copyInto(arg);
        return arg;
    }

    public void setResult(String contents) {
        result.add(contents);
    }

    public void read(OZDataInputStream z) throws IOException {
        try {
            env.read(z);
            // The count is used as sent: a negative value makes the loop run zero times and leaves
            // an empty list.
            int nSize = z.readInt();  
            result = new Vector();
            for (int i = 0 ; i < nSize; i++) {
                String value = z.readString();
                result.add(value);
            }
    
        } catch(IOException e) {
            // Logged and rethrown so the caller still sees the failure; any strings read before
            // the error stay in the new list.
            cat.error("Error occured during reading Message via network", e);            
            throw e;
        }   
    }

    public void write(OZDataOutputStream z) throws IOException {
        try {
            // The service type picks the encoding: "XML" uses the SOAP writer and any other value
            // uses the binary layout.
            if( getServiceType().equals("XML") )
                writeXml(z);
            else 
                writeDefault(z);
        } catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }

    private void writeXml(OZDataOutputStream z) throws IOException {
        try {
            // The XML goes to the underlying stream taken from z rather than through z, so it
            // carries none of the binary framing; flushing os pushes it out.
            OutputStream os = z.getOriginalOutputStream();
            SoapResponseWriter xmlwriter = new SoapResponseWriter();
            xmlwriter.writeMessages(os, result);   
            os.flush();
        } catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }

    private void writeDefault(OZDataOutputStream z) throws IOException {
        z.writeString(getClassName());

        env.write(z);
        
        int nSize = result.size();
        
        // For two entries the body after env is int 2 followed by both strings in list order,
        // which read rebuilds in the same order.
        z.writeInt(nSize);

        for (int i = 0; i < nSize; i++){
			z.writeString((String)result.elementAt(i));
        }       
        z.flush();
    }
}
