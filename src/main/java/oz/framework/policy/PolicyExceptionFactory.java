package oz.framework.policy;

import com.ralreto.log4oz.SilentThrowable;

import oz.dm.OZBindException;
import oz.dm.OZNoLogBindException;
import oz.framework.cp.OZCPException;
import oz.framework.cp.CPCodedException;

/**
 * The type Policy exception factory.
 */
public class PolicyExceptionFactory {
	
	/**
	 * The constant mode.
	 */
	public static int mode = 1;
	/**
	 * The constant modeAlt.
	 */
	public static int modeAlt = 2;
	
	/**
	 * Create bind exception OZ bind exception.
	 *
	 * @param code      the code
	 * @param shortMsg  the short msg
	 * @param detailMsg the detail msg
	 * @param t         the t
	 * @return the OZ bind exception
	 */
	public static OZBindException createBindException(int code, String shortMsg, String detailMsg, Throwable t) {
		
		// mode selects how much detail reaches the client: 2 drops shortMsg and the cause, 3 drops
		// both messages, any other value keeps everything.
		OZBindException bindExcep = null;
		
		switch(mode) {
			case 2:
				bindExcep =  new OZBindException(code, "", detailMsg, null);
				break;
			case 3:
				bindExcep =  new OZBindException(code, "", "", null);
				break;
			default:
				// Only in the default mode does a SilentThrowable cause pick the no-log variant;
				// modes 2 and 3 always build a plain OZBindException with no cause.
				if(t != null && (t instanceof SilentThrowable)) {
					bindExcep =  new OZNoLogBindException(code, shortMsg, detailMsg, t);
				} else {
					bindExcep =  new OZBindException(code, shortMsg, detailMsg, t);
				}
				break;
		}
		
		return bindExcep;
	}
	
	/**
	 * Create bind exception OZ bind exception.
	 *
	 * @param code      the code
	 * @param shortMsg  the short msg
	 * @param detailMsg the detail msg
	 * @return the OZ bind exception
	 */
	public static OZBindException createBindException(int code, String shortMsg, String detailMsg) {
		
		return createBindException(code, shortMsg, detailMsg, null);
	}
	
	/**
	 * Create bind exception OZ bind exception.
	 *
	 * @param shortMsg  the short msg
	 * @param detailMsg the detail msg
	 * @param t         the t
	 * @return the OZ bind exception
	 */
	public static OZBindException createBindException(String shortMsg, String detailMsg, Throwable t) {
		
		// -1905 is the default code for every overload that takes no code.
		int code = -1905;
		
		return createBindException(code, shortMsg, detailMsg, t);
	}
	
	/**
	 * Create bind exception OZ bind exception.
	 *
	 * @param shortMsg  the short msg
	 * @param detailMsg the detail msg
	 * @return the OZ bind exception
	 */
	public static OZBindException createBindException(String shortMsg, String detailMsg) {
		
		int code = -1905;
		
		return createBindException(code, shortMsg, detailMsg, null);
	}
	
	/**
	 * Create bind exception OZ bind exception.
	 *
	 * @param shortMsg the short msg
	 * @return the OZ bind exception
	 */
	public static OZBindException createBindException(String shortMsg) {
		
		int code = -1905;
		
		// The single message goes into the detail slot with an empty short message, so mode 2
		// still shows it.
		return createBindException(code, "", shortMsg, null);
	}
	
	/**
	 * Create cp exception oz cp exception.
	 *
	 * @param code      the code
	 * @param detailMsg the detail msg
	 * @param t         the t
	 * @return the oz cp exception
	 */
	public static OZCPException createCPException(int code, String detailMsg, Throwable t) {
		// A SilentThrowable picks CPCodedException; in both branches t itself is not attached to
		// the result.
		if(t != null && (t instanceof SilentThrowable)) {
			return new CPCodedException(code, detailMsg);
		} else {
			return new OZCPException(code, detailMsg);
		}
	}
}
