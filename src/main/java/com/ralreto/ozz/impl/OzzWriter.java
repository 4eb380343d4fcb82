package com.ralreto.ozz.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;

/**
 * Writes the body of an OZ document (.ozd), after its file header: a zip, encrypted with the
 * document's password when it has one, whose members are the report's connection parameters
 * (report), its form (form), its data (data), the list of documents joined to it (list) and whether
 * the form may be edited (form.edited).
 */
public class OzzWriter {

	/**
	 * Stored as the text true or false in the form.edited member.
	 */
	public boolean formEdited;

	/**
	 * Every part starts empty, so each member is written even when its part was never added.
	 */
	private byte[] report = new byte[0];
	private byte[] form = new byte[0];
	private byte[] data = new byte[0];
	private byte[] list = new byte[0];

	public void addReport(InputStream in) throws IOException {
		report = readAll(in);
	}

	/**
	 * Form and data are replaced together; a null stream leaves that part empty.
	 */
	public void addContent(InputStream formIn, InputStream dataIn) throws IOException {
		form = readAll(formIn);
		data = readAll(dataIn);
	}

	public void addList(InputStream in) throws IOException {
		list = readAll(in);
	}

	public void write(OutputStream out, String password) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		// A null or empty password writes the zip unencrypted.
		if (password != null && password.length() > 0) {
			// The zip key comes from the UTF-8 bytes, so a reader must encode the password the
			// same way.
			zip.setPassword(password.getBytes("UTF-8"));
		}
		put(zip, "report", report);
		put(zip, "form", form);
		put(zip, "data", data);
		put(zip, "list", list);
		put(zip, "form.edited", String.valueOf(formEdited).getBytes("UTF-8"));
		zip.close();
	}

	private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(bytes, 0, bytes.length);
		zip.closeEntry();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			// Reads to the end of the stream; the caller keeps the stream and closes it.
			for (int n; (n = in.read(buffer)) >= 0;) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}
}
