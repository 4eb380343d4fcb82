package oz.helper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Properties that load from and store to a file given by its path.
 */
public class OZProperties extends Properties {

	public OZProperties() {
	}

	/**
	 * A copy of the given properties.
	 */
	public OZProperties(Properties properties) {
		putAll(properties);
	}

	/**
	 * The file is closed even when reading fails; its keys are added to the ones already held,
	 * replacing equal keys.
	 */
	public void load(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public void store(String filePath) throws IOException {
		OutputStream out = new FileOutputStream(filePath);
		try {
			// With a null comment only the date comment line that Properties.store always writes
			// heads the file.
			store(out, null);
		} finally {
			out.close();
		}
	}
}
