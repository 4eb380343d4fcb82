/*
 * Extracts every entry of a zip stream under a target directory and returns true once the stream
 * is exhausted. Both the target and each entry path pass through normalizePath. Each entry's
 * canonical path must equal the canonical target or sit beneath it, or extraction stops. Any
 * failure is rethrown as an IOException carrying only the message. unzip is synchronized, so
 * concurrent calls on one instance run one after another.
 */
package oz.util.file;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipInputStream;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class ZipExtractor {
	private final static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Unzip");
	
public synchronized boolean unzip(String dir, InputStream zipStream) throws IOException{
		
		String startDir = dir;
		startDir = normalizePath(startDir);
		long startTime = System.currentTimeMillis();
		long endTime = 0L;
		long diffTime = 0L;
		
		String fName = null;
		String fPath = null;

		byte[] buffer = new byte[65536];

		ZipEntry zEntry = null;
		ZipInputStream zipInput = new ZipInputStream(zipStream);
		try {
			String basePath = new File(startDir).getCanonicalPath();
			// Appending the separator keeps a sibling such as "/base2" from passing a prefix test
			// against "/base".
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			while ((zEntry = zipInput.getNextEntry()) != null) {
				fName = zEntry.getName();
				fPath = startDir + "/" + fName;
				fPath = normalizePath(fPath);

				File f = new File(fPath);
				// 대상 디렉토리 밖으로 나가는 항목은 거부
				String canonicalPath = f.getCanonicalPath();
				if (!canonicalPath.equals(basePath) && !canonicalPath.startsWith(basePrefix)) {
					throw new IOException("entry is outside of the target dir: " + fName);
				}
				if (zEntry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				(f.getParentFile()).mkdirs();
				FileOutputStream fos = new FileOutputStream(f);
				int len;
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((len = zipInput.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				};
				fos.flush();
				if (fos != null)
					fos.close();
			}
		} catch (Exception ex){
			throw new IOException("unzip runtime error:" + ex.getMessage());
		}

		endTime = System.currentTimeMillis();
		diffTime = endTime - startTime;
		// Splits milliseconds into seconds and remainder, e.g. 1234 ms logs "1.234".
		log.debug("Unzip success Time Check :: >> "+diffTime/1000+"."+diffTime%1000+" sec. elapsed...");
		return true;
		
	}
	
	/**
	 * Keeps the first character, splits the rest on '/' or '\', rejoins the tokens with '/' and
	 * drops the trailing slash. For example, "/x//y/" becomes "/x/y". An empty path throws.
	 */
	private String normalizePath(String path) {
		StringBuffer buf = new StringBuffer(path.substring(0, 1));
		StringTokenizer st = new StringTokenizer(path.substring(1,
				path.length()), "/\\");
		while (st.hasMoreTokens()) {
			buf.append(st.nextToken() + "/");
		}
		if (buf.charAt(buf.length() - 1) == '/') {
			int length = buf.length();
			buf.replace(length - 1, length, "");
		}
		return buf.toString();
	}
}
