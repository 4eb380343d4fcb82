/*
 * Holds one byte array for script code, filled from a stream, a file, an HTTP or HTTPS URL, or a
 * Base64 string, and read back as a stream, text, Base64 or a saved file. The stream, file and URL
 * loaders all pass their stream to initBuff, which replaces the whole buffer. Release,
 * jsConstructor and finalize set the buffer back to null, after which the Base64 encoders and
 * SaveToFile throw IOException and ToString returns an empty string.
 */
package oz.script.js.builtin.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.SSLUtilities;
import oz.script.js.IBuiltInObject;

public class OZBinary implements IBuiltInObject {
	private String _name = "no name.";
	private byte[] _buff = null;

	public void Release() {
		_buff = null;
	}

	/**
	 * Wraps the current array without copying it, so a later load that assigns a new array to
	 * _buff does not change a stream returned earlier.
	 */
	public InputStream GetInputStream() {
		return new ByteArrayInputStream(_buff);
	}

	public void ReadFromInputStream(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);

		this.initBuff(bis);
	}

	public String GetClassName() {
		return "OZBinary";
	}

	public void jsConstructor() {
		_name = "no name.";
		_buff = null;
	}

	public String GetName() {
		return _name;
	}

	public void SetName(String name) {
		_name = name;
	}

	/**
	 * A FileNotFoundException is rethrown as a plain IOException carrying its text; the stream is
	 * closed in finally and a failure to close is ignored.
	 */
	public void ReadFromFile(String fileName) throws IOException {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(fileName));
			this.initBuff(bis);
		} catch (FileNotFoundException e) {
			throw new IOException(e.toString());
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * For POST, the query part of the URL is written as the request body with the platform default
	 * charset, and a URL without a query sends POST with no body; a non-HTTP connection with
	 * isPost set is rejected before any request is made.
	 */
	public void ReadFromHTTP(String strURL, boolean isPost) throws IOException {
		BufferedInputStream in = null;
		try {
			// Only URLs whose lowercased text begins with https cause SSLUtilities.configure to be
			// called before the connection is opened.
			if (strURL.toLowerCase().startsWith("https")) {
				SSLUtilities.configure();
			}
			URL orl = new URL(strURL);
			URLConnection conn = orl.openConnection();
			if (isPost) {
				if (!(conn instanceof HttpURLConnection)) {
					throw new IOException ("The protocol of this connection is not HTTP. So do post option is ignored");
				}
				conn.setDoOutput(true);
				conn.setDoInput(true);
				((HttpURLConnection)conn).setRequestMethod("POST");
				String text = orl.getQuery();
				if (text != null) {
					OutputStream  o = conn.getOutputStream();
					OutputStreamWriter  wr = new OutputStreamWriter(o);
					wr.write(text);
					wr.flush();
				}
			}
			in = new BufferedInputStream(conn.getInputStream());
			this.initBuff(in);
		} catch (ProtocolException e) {
			throw new IOException(e.toString());
		} catch (MalformedURLException e) {
			throw new IOException(e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The string is turned into bytes with the platform default charset before decoding, and the
	 * result replaces the buffer.
	 */
	public void Base64decode(String src) {
		_buff = Base64.decode(src.getBytes());
	}
	
	public String ToString() {
		if (_buff == null) return "";

		return new String(_buff);
	}
	
	public String Base64encode() throws IOException {
		if (_buff == null) throw new IOException("not initialized..");

		return new String(Base64.encode(_buff));
	}
	
	public String Base64encode(String charset) throws IOException {
		if (_buff == null) throw new IOException("not initialized..");

		// The bytes first become a String through the platform default charset; the charset
		// argument is only passed on to Base64.encode.
		return Base64.encode(new String(_buff), charset);
	}
	
	public void SaveToFile(String fileName) throws IOException {
		if (_buff == null) throw new IOException("not initialized..");
		BufferedOutputStream bos= null;
	    
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			bos.write(_buff, 0, _buff.length);
			bos.flush();
		} catch (FileNotFoundException e) {
			throw new IOException(e.toString());
		} finally {
			if (bos != null) {
				try{bos.close();}catch (IOException e){}
			}
		}
	}

	public void finalize() {
		_buff = null;
	}

	/**
	 * Copies the stream in 2048-byte chunks until read returns -1, then flushes the buffered
	 * wrapper so every byte is in bao before toByteArray; closing the input stream is left to the
	 * caller.
	 */
	private void initBuff(BufferedInputStream ips) throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		BufferedOutputStream obuf = new BufferedOutputStream(bao);
		byte[] buff = new byte[2048];
		int length = -1;

		while ((length = ips.read(buff, 0, buff.length)) > 0) obuf.write(buff, 0, length);
        obuf.flush();
        _buff = bao.toByteArray();
	}
}
