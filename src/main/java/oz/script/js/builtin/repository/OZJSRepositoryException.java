/*
 * Carries a numeric error code alongside the message for repository errors raised to scripts;
 * toString combines both as "[code] message", with the no-argument form using code 0.
 */
package oz.script.js.builtin.repository;

public class OZJSRepositoryException extends Exception {
    private long    _errorCode;


    public OZJSRepositoryException() {
        super( );

        _errorCode  = 0;
    }

    public OZJSRepositoryException( long errorcode,String message ) {
        super( message );

        _errorCode  = errorcode;
    }


    public long getErrorCode() {
        return( _errorCode );
    }

    public String getErrorMessage() {
        return( getMessage() );
    }

    public String toString() {
        return( "[" + _errorCode + "] " + getMessage() );
    }

}
