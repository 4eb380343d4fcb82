/*
 * Accepts a file only when it exists, its name starts with the given prefix and its last-modified
 * time is at or after the given time.
 */
package oz.framework.monitor;

import java.io.File;
import java.io.FileFilter;

final class MonitorLogFileFilter implements FileFilter {
    private String prefix;
    private long since;
    private final MonitorLogManager owner;
    public MonitorLogFileFilter(MonitorLogManager owner, String namePrefix, long minLastModifiedTime) {
        this.owner = owner;
        since = 0;
        this.prefix = namePrefix;
        this.since = minLastModifiedTime;
    }

public boolean accept(File f) {
    // exists() is tested first, so a missing file is rejected before its name or time is read.
    return f.exists() && f.getName().startsWith(prefix) && f.lastModified() >= since;
}
}
