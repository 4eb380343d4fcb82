/*
 * Checked exception carrying a message and an optional integer code, which stays 0 when only a
 * message is given. toString and getMessage both return the bare message, without the class name
 * that Throwable's toString would otherwise add.
 */
package oz.framework.repository;

/**
 * Clz containing error details.
 * 
 */
public class RepositoryException extends Exception {

    private String message = "";
    private int code = 0;

    /**
     * Constructor
     * 
     * @param message
     */
    public RepositoryException(String message) {
        this.message = message;
    }

    /**
     * Constructor
     * 
     * @param code
     * @param message
     */
    public RepositoryException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toString() {

        return message;

    }

    public String getMessage() {
        return (this.message);

    }

}
