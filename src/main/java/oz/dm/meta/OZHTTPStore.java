/*
 * Data store for HTTP access with no setup or teardown of its own: init and free do nothing, and
 * PrintInfo wraps the parent's output in OZHTTPStore markers.
 */
package oz.dm.meta;

import java.io.PrintStream;

import oz.dm.OZBindException;

public class OZHTTPStore extends OZAbstractDataStore {

	public void init() throws OZBindException {
		// Nothing to do.
	}

	public void free() {
		// Nothing to do.
	}


	public void PrintInfo(PrintStream out){
	    out.println("<<OZHTTPStore Info>>");
	    super.PrintInfo(out);
	    out.println("<</OZHTTPStore Info>>");
	    out.println();
    }
	
	public int getODI_ClassID(){
	    return OZComponent.OZHTTPSTORE;
	}
}
