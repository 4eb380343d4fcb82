/*
 * Checked exception for the cache package that carries a message and a numeric error code, which
 * stays 0 when only a message is given.
 */
package oz.framework.cache;

public class CacheException extends Exception {
	private String message = "";

	public int errorCode = 0;

	public CacheException(String s) {
		message = s;
	}

	public CacheException(int errorCode, String message) {
		this.message = message;
		this.errorCode = errorCode;
	}

	public String toString() {
		return message;
	}

	public String getMessage() {
		return message;
	}
}
