/*
 * Returns TimeZone.getTimeZone's zone for the ID; unknown IDs yield GMT.
 */
package script.server;

import java.util.TimeZone;

public class TimeZoneLookup {

    public static TimeZone findTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
