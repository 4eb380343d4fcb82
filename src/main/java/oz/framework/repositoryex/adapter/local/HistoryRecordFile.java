/*
 * Stores one history record per file as four text fields (check-in time, user, label and comment)
 * joined by the separator "$OZ$" and encoded as UTF-8. Every helper goes through the private pair
 * readRecordFields and writeRecordFields. A label or comment update is therefore a full cycle on
 * the same path: read, replace one field, rewrite. writeHistoryRecord builds a fresh record with a
 * blank label, while setHistoryLabel and setHistoryComment keep the other fields as they were
 * read. Nothing here locks the file between the read and the rewrite.
 */
package oz.framework.repositoryex.adapter.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.util.StringSplitter;
import oz.util.StringUtil;

public class HistoryRecordFile {
	/**
	 * Reads the whole file into memory in 64-char chunks and splits it on "$OZ$". A missing file
	 * yields four null fields instead of an error, which lets setHistoryLabel and
	 * setHistoryComment create a record from nothing. A file that splits into fewer than four
	 * fields is rejected, while extra fields are returned and later written back unchanged.
	 */
	private static String[] readRecordFields(String path) throws OZRepositoryException {
		if(false == (new File(path).exists())) {
			return new String[4];
		}
		
		InputStreamReader in = null;
		StringBuffer buff = new StringBuffer();
		
		try {
			in = new InputStreamReader(new FileInputStream(path), "utf-8");
			char[] buf = new char[64];
			int cnt;

			while((cnt = in.read(buf)) > 0) {
				buff.append(buf, 0, cnt);
			}
		} catch(UnsupportedEncodingException e) {
			throw new OZRepositoryException("Invalid encoding. " + e.getMessage());
		} catch(IOException e) {
			throw new OZRepositoryException("Failed to read history record. " + e.getMessage());
		} finally {
			// An exception thrown here from close replaces any read exception already in flight.
			try {
				if(null != in) {
					in.close();
				}
			} catch(IOException e) {
				throw new OZRepositoryException("Failed to close history record file. ");
			}
		}
		String[] fields = StringSplitter.split(buff.toString(), "$OZ$");
		if(null != fields && fields.length >= 4) {
			return fields;
		} else {
			throw new OZRepositoryException("Invalid history information. ");
		}
	}
	
	/**
	 * Joins the fields with "$OZ$" between them and none after the last, so
	 * ["42","kim","v1","fix"] becomes "42$OZ$kim$OZ$v1$OZ$fix". The array must hold at least one
	 * element. StringBuffer writes a null field as the text "null", and the file is overwritten,
	 * not appended to.
	 */
	private static void writeRecordFields(String path, String[] fields) throws OZRepositoryException {
		StringBuffer buff = new StringBuffer();
		for(int i=0; i<fields.length - 1; i++) {
			buff.append(fields[i]);
			buff.append("$OZ$");
		}
		
		buff.append(fields[fields.length - 1]);
		
		OutputStreamWriter out = null;
		try {
			File file = new File(path);
			// Creates any missing parent directories, so the first record for a new folder can be
			// written.
			file.getParentFile().mkdirs();
			
			out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			out.write(buff.toString());
		} catch(UnsupportedEncodingException e) {
			throw new OZRepositoryException("Invalid encoding. " + e.getMessage());
		} catch(IOException e) {
			throw new OZRepositoryException("Failed to write history record. " + e.getMessage());
		} finally {
			try {
				if(null != out) {
					out.close();
				}
			} catch(IOException e) {
				throw new OZRepositoryException("Failed to close history record file. ");
			}
		}
	}
	
	/**
	 * Maps field 0 to the check-in time, field 1 to the user and field 3 to the comment. The label
	 * in field 2 is read separately through getHistoryLabel, and item id, name, version and paths
	 * are left for the caller to fill in.
	 */
	protected static OZHistoryInfoImpl readHistoryInfo(String path) throws OZRepositoryException {
		String[] fields = readRecordFields(path);
		
		OZHistoryInfoImpl ret = new OZHistoryInfoImpl();
		ret.setHistoryCheckInTime(StringUtil.parseLong(fields[0]));
		ret.setHistoryCheckInUser(fields[1]);
		ret.setHistoryCheckInComment(fields[3]);
		
		return ret;
	}
	
	protected static String getHistoryLabel(String path) throws OZRepositoryException {
		return readRecordFields(path)[2];
	}
	
	/**
	 * Always writes exactly four fields with the label left blank, so re-recording a path replaces
	 * any label it held.
	 */
	protected static void writeHistoryRecord(String path, long checkinTime, String username, String comment) throws OZRepositoryException {
		String[] fields = new String[4];
		fields[0] = checkinTime + "";
		fields[1] = username;
		fields[2] = "";
		fields[3] = comment;
	
		writeRecordFields(path, fields);
	}
	
	protected static void setHistoryLabel(String path, String label) throws OZRepositoryException {
		String[] fields = readRecordFields(path);
		fields[2] = label;
		
		writeRecordFields(path, fields);
	}
	
	protected static void setHistoryComment(String path, String cmt) throws OZRepositoryException {
		String[] fields = readRecordFields(path);
		fields[3] = cmt;
		
		writeRecordFields(path, fields);
	}
}
