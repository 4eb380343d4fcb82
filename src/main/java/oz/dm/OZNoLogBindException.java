/*
 * A variant of `OZBindException` that also carries the `SilentThrowable` type. Each constructor
 * forwards unchanged to the matching superclass constructor, so error code -1905 applies when none
 * is given.
 */
package oz.dm;

import com.ralreto.log4oz.SilentThrowable;

public class OZNoLogBindException extends OZBindException implements SilentThrowable {
	public OZNoLogBindException(int errCode, String compName, String msg, Throwable originErr) {
		super(errCode, compName, msg, originErr);
	}

	public OZNoLogBindException(int errCode, String compName, String msg) {
		super(errCode, compName, msg);
	}

	public OZNoLogBindException(String compName, String msg, Throwable originErr) {
		super(compName, msg, originErr);
	}

	public OZNoLogBindException(String compName, String msg) {
		super(compName, msg);
	}

	public OZNoLogBindException(String msg) {
		super(msg);
	}

}
