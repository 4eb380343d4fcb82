package oz.framework.monitor;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that keeps existing files whose name starts with the prefix and whose modification
 * time is at or after the given millisecond timestamp.
 */
final class Cozb7Closure implements FileFilter {
    private String prefix;
    private long since;
    private final MonitorLogManager owner;
    public Cozb7Closure(MonitorLogManager mlm_param, String val, long ttSince) {
        this.owner = mlm_param;
        since = 0;
        this.prefix = val;
        this.since = ttSince;
    }

public boolean accept(File f) {
    // A since of 0 admits every matching file, because lastModified returns 0 only for unreadable
    // or missing files, which exists already rejects.
    return f.exists() && f.getName().startsWith(prefix) && f.lastModified() >= since;
}
}
