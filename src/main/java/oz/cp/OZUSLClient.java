/*
 * Abstract base for a client that turns plain data streams into secure ones. Callers store the
 * server IP, server URL and a Parameter array through the setters, and each subclass supplies
 * getSecureInputStream and getSecureOutputStream to wrap the given streams.
 */
package oz.cp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oz.dm.Parameter;

public abstract class OZUSLClient {
    String serverIP;
    String serverURL;
    protected Parameter[] parameters;
    
    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }
    
    public void setParameters(Parameter[] parameters) {
    	this.parameters = parameters;
    }
    
    public abstract InputStream getSecureInputStream(DataInputStream input);
    
    public abstract OutputStream getSecureOutputStream(DataOutputStream output);
}
