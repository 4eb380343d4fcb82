/*
 * Checked exception carrying a public numeric code; toString and getMessage both return only the
 * stored message text.
 */
package oz.framework.sdm;

public class SdmException extends java.lang.Exception {
	private String message = "";

	public int code = 0;

	public SdmException(int code, String str) {
		message = str;

		this.code = code;
	}

	/**Converts exception to the string */
	public String toString() {
		return message;
	}
	
	 public String getMessage() {
		 return message;
	   }  
}
