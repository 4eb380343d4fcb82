package oz.olap.cp.io;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * An object that writes itself to the protocol stream and reads itself back.
 */
public interface OZStreamable {

	/**
	 * Must read the same fields, in the same order and types, that write puts out.
	 */
	public void read(OZDataInputStream in) throws IOException;

	public void write(OZDataOutputStream out) throws IOException;
}
