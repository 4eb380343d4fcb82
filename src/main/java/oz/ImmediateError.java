/*
 * Accessors for an error's original throwable, its code, and its messages as text or as an array.
 */
package oz;

public interface ImmediateError {
	
	public Throwable getOriginError();
	public String getMessages();
	public String[] getMessageArray();
	public int getErrorCode();
	public String getMessage();
	public String getAllInformation();	
}
