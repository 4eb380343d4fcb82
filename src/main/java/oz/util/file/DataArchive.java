package oz.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipFile;
import com.ralreto.zip.ZipOutputStream;

/**
 * An archive of entries kept by folder and name, stored as a zip file; given a password, the
 * entries are written with the zip encryption.
 */
public class DataArchive {

	/**
	 * LinkedHashMap keeps entries in the order they were first added, which is the order save
	 * writes them.
	 */
	private final Map entries = new LinkedHashMap();

	/**
	 * Adds the rest of the stream under the folder and name; the same folder and name again
	 * replaces the entry.
	 */
	public void addEntry(String folder, String name, InputStream data) throws IOException {
		// The whole rest of the stream is held in memory; data is left open for the caller to
		// close.
		entries.put(entryName(folder, name), data.readAllBytes());
	}

	/**
	 * Writes the entries in order and closes the zip stream; a null or empty password writes them
	 * without encryption.
	 */
	public void save(OutputStream out, String password) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		if (password != null && password.length() > 0) {
			// The password's bytes come from the platform default charset.
			zip.setPassword(password.getBytes());
		}
		for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			zip.putNextEntry(new ZipEntry((String) entry.getKey()));
			zip.write((byte[]) entry.getValue());
			zip.closeEntry();
		}
		zip.close();
	}

	/**
	 * Reads every entry of the archive file.
	 */
	public void load(String path) throws IOException {
		// Loaded entries join those already added and replace ones of equal name. Names are kept
		// as the zip stores them, without entryName, so readEntry finds only names already in that
		// form.
		ZipFile zip = new ZipFile(new File(path));
		try {
			for (Iterator it = zip.getEntriesIterator(); it.hasNext();) {
				ZipEntry entry = (ZipEntry) it.next();
				// Directory entries hold no data and are skipped.
				if (!entry.isDirectory()) {
					InputStream in = zip.getInputStream(entry);
					entries.put(entry.getName(), in.readAllBytes());
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * The entry's bytes, or null when the archive has no such entry.
	 */
	public byte[] readEntry(String folder, String name) {
		return (byte[]) entries.get(entryName(folder, name));
	}

	/**
	 * Folder "/a\b" and name "c" give "a/b/c": runs of separators collapse first, then the one
	 * leading '/' is dropped.
	 */
	private static String entryName(String folder, String name) {
		String path = FilePathUtil.normalizePath(folder + "/" + name);
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
