/*
 * Contract for objects that serialize themselves: write puts their state on an OZ data stream, and
 * read restores it.
 */
package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public interface IOZCPable {
	public void read(OZDataInputStream ois) throws IOException;
	public void write(OZDataOutputStream oos) throws IOException;
}
