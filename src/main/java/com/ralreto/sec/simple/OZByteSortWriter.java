/*
 * Writes data as a header followed by a transformed body. Both write overloads and sort end up in
 * write(byte[], OutputStream), which keeps the data and the wrapped stream in fields. writeHeader
 * then emits the marker, tag, four version bytes, security level and data length, and writeBody
 * emits the bytes transformed for the current level.
 */
package com.ralreto.sec.simple;

import com.ralreto.util.OZStreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oz.framework.cp.io.OZDataOutputStream;

public class OZByteSortWriter extends OZByteSort
{
	private OZDataOutputStream out;
	private byte[] data;

	public OZByteSortWriter() {
	}

	public OZByteSortWriter(int secLevel) {
		this.versionHeader = new OZByteSortVersionHeader(defaultVersion,
				defaultVersion, defaultVersion, defaultVersion);
		setSecurityLevel(secLevel);
	}

	/**
	 * Levels above the maximum are ignored, so the previous level stays in place.
	 */
	public void setSecurityLevel(int secLevel) {
		if (secLevel <= maxSecurityLevel)
			this.secLevel = secLevel;
	}

	/**
	 * Returns null for null input or when writing fails; otherwise returns the header and body as
	 * one array.
	 */
	public byte[] sort(byte[] src) {
		if(src == null)
			return null;
		
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream(src.length);
			write(src, bo);
			byte[] retData = bo.toByteArray();
			bo.close();
			return retData;
		} catch(IOException e) {
			return null;
		}
	}
	
	public void write(InputStream ins, OutputStream os) throws IOException {
		try {
			byte[] data = OZStreamUtil.getBytes(ins);
			write(data, os);
		} catch (IOException e) {
			throw e;
		}
	}

	public void write(byte[] data, OutputStream os) throws IOException {
		if (data == null)
			throw new IOException("Data is null");

		// The private header and body writers read these fields, so they must be set before
		// writeAll runs.
		this.data = data;
		this.out = new OZDataOutputStream(os);

		writeAll();

		try {
			this.out.flush();
			this.out.close();
		} catch (IOException e) {
			throw e;
		}
	}

	private void writeAll() {
		writeHeader();
		writeBody();
	}

	private void writeHeader() {
		try {
			this.out.writeBytes(magic);
			this.out.writeByte(headerTag);
			this.out.writeByte(this.versionHeader.version0);
			this.out.writeByte(this.versionHeader.version1);
			this.out.writeByte(this.versionHeader.version2);
			this.out.writeByte(this.versionHeader.version3);
			this.out.writeByte(this.secLevel);
			this.out.writeInt(this.data.length);
		} catch (Exception e) {
		}
	}

	private void writeBody() {
		try {
			this.out.write(getSortedData());
		} catch (Exception e) {
		}
	}

	/**
	 * Any level other than 0, 1 or 2, such as a negative one that setSecurityLevel accepts, gets
	 * the level 2 transform.
	 */
	private byte[] getSortedData() {
		switch (this.secLevel) {
		case 0:
			return getLevel0Data(this.data);
		case 1:
			return getLevel1Data(this.data);
		case 2:
			return getLevel2Data(this.data);
		default:
			break;
		}
		return getLevel2Data(this.data);
	}
}
