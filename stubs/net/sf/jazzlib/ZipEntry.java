/*
 * Stand-in for jazzlib's net.sf.jazzlib.ZipEntry, which no registry serves: hands on to java.util.zip.
 */
package net.sf.jazzlib;

public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}
}
