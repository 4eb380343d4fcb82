/*
 * Stand-in for jazzlib's net.sf.jazzlib.ZipOutputStream, which no registry serves: hands on to java.util.zip.
 */
package net.sf.jazzlib;

import java.io.OutputStream;

public class ZipOutputStream extends java.util.zip.ZipOutputStream {

	public ZipOutputStream(OutputStream out) {
		super(out);
	}
}
