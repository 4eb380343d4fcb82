/*
 * Carries no state; its write method writes nothing to the given output stream.
 */
package oz.framework.cp.client;

import oz.framework.cp.io.OZDataOutputStream;

public class OZQueryDesignerInfo extends Object {

	public OZQueryDesignerInfo(){
		
	}

	public void write ( OZDataOutputStream out) {
	}

}
