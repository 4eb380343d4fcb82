package oz.dm.util;

/**
 * This exception may be thrown by methods that have detected concurrent
 * modification of a backing object when such modification is not permissible.<p>.
 *
 * 
 */

public class OZConcurrentModificationException extends RuntimeException {
    /**
     * Constructs a OZConcurrentModificationException with no
     * detail message.
     */
    public OZConcurrentModificationException() {
    }

    /**
     * Constructs a OZConcurrentModificationException with the
     * specified detail message.
     *
     * @param   s   the detail message.
     */
    public OZConcurrentModificationException(String s) {
        // Passes s to RuntimeException so getMessage returns it. Being unchecked, callers need not
        // declare it.
        super(s);
    }
}
