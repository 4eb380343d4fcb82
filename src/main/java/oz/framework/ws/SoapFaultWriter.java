/*
 * Turns a numeric error code and message into a SOAP server fault, wraps it in an RPC response
 * envelope with SOAP encoding, and marshals that envelope to the caller's writer.
 */
package oz.framework.ws;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.RPCMessage;
import org.apache.soap.rpc.Response;

public class SoapFaultWriter {
  public SoapFaultWriter() {
  }

  public void writeFault(OutputStreamWriter out, int code, String exceptionMessage) throws IOException {
    
    SOAPException se;
    
    // The code is folded into the fault string: code 500 with message "bad input" gives "[500] bad
    // input".
    se = new SOAPException(Constants.FAULT_CODE_SERVER
            , "[" +code+ "] " + exceptionMessage);
    
    Fault f = new Fault(se);

    Response resp = new Response(null, null, f, null, null, Constants.NS_URI_SOAP_ENC, null);

    Envelope env = resp.buildEnvelope();

    env.marshall(out, new SOAPMappingRegistry(), ((RPCMessage) resp).getSOAPContext());
    // Pushes buffered characters out; the writer is left open for the caller.
    out.flush();
  }
}
