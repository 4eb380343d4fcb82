package oz.dm.util;

/**
 * Thrown by the next method of an iterator to indicate that there
 * are no more elements in the iteration.
 * 
 */

public class OZNoSuchElementException extends RuntimeException {
    /**
     * Constructs a OZNoSuchElementException with null
     * as its error message string.
     */
    public OZNoSuchElementException() {
    }

    /**
    * Constructs a OZNoSuchElementException, saving a reference
    * to the error message string s for later retrieval by the
    * getMessage method.
    * @param s the detail message.
    */
    public OZNoSuchElementException(String s) {
        // Passes s to RuntimeException so getMessage returns it. The no-argument form leaves the
        // message null.
        super(s);
    }
}
