/*
 * Accepts regular-file names that start with a fixed prefix and always rejects directories. On
 * Windows it ignores case by upper-casing the prefix once and each candidate name on every call.
 */
package oz.framework.repositoryex.adapter.local;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilenameFilter implements FilenameFilter {
	private String prefix;
	private boolean isWindows = false;
	
	PrefixFilenameFilter(final String prefix) {
		isWindows = System.getProperty("os.name").startsWith("Windows");
		if(isWindows) {
			this.prefix = prefix.toUpperCase();
		} else {
			this.prefix = prefix;
		}
	}
	
	public boolean accept(final File dir, final String name) {
		if(new File(dir, name).isDirectory()) {
			return false;
		} else {
			if(isWindows) {
				return name.toUpperCase().startsWith(prefix);
			} else {
				return name.startsWith(prefix);
			}
		}
	}
}
