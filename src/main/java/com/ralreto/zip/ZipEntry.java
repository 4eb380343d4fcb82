package com.ralreto.zip;

import java.io.UnsupportedEncodingException;

/**
 * One member of a zip file; its header fields are kept in a Zlist node. A name that ends with '/'
 * is a directory.
 */
public class ZipEntry {

	Zlist z = new Zlist();

	private String name;

	public ZipEntry(String name) {
		this.name = name;
		try {
			// UTF-8, to match flag bit 11, which ZipOutputStream always sets.
			z.name = name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			z.name = name.getBytes();
		}
		// nam is the byte length; for a non-ASCII name it exceeds the char count.
		z.nam = z.name.length;
		z.zname = z.name;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return name.endsWith("/");
	}
}
