/*
 * Checked exception carrying only a message, declared by IExternal's init and release.
 */
package oz.external;

public class OZExternalException extends Exception {
    
    public OZExternalException(String message) {
        super(message);
    }
    
}
