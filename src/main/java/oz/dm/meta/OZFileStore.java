/*
 * Data store whose init and free do nothing. PrintInfo brackets the superclass output with
 * OZFileStore markers, and the store reports OZComponent.OZFILESTORE as its class ID.
 */
package oz.dm.meta;

import java.io.PrintStream;

import oz.dm.OZBindException;

/**
 * @type	final concrete class
 */
public final class OZFileStore extends OZAbstractDataStore {
    public void init() throws OZBindException {

    }
    
    public void free() {

    }
   
    /**
     * @param ps
     */
    public void PrintInfo(PrintStream ps) {
        ps.println("<<OZFileStore Info>>");
        super.PrintInfo(ps);
        ps.println("<</OZFileStore Info>>");
		ps.println();
    }
    
    public int getODI_ClassID() {
    	return OZComponent.OZFILESTORE;
    }
    
}
