/*
 * Checked exception that idle-time implementations throw, carrying only a message.
 */
package oz.scheduler.idletime;

public class OZSchedulerIdleTimeException extends Exception {

    public OZSchedulerIdleTimeException(String message) {
        super(message);
    }
}
