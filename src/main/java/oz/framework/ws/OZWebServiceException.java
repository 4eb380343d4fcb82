package oz.framework.ws;

import oz.framework.cp.OZCPException;

/**
 * Error of a web service request: the code and message that the SOAP fault reports.
 */
public class OZWebServiceException extends OZCPException {

	/**
	 * errorCode and message are passed unchanged to OZCPException for the fault.
	 */
	public OZWebServiceException(int errorCode, String message) {
		super(errorCode, message);
	}
}
