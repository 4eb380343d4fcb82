package oz.framework.ws;

import oz.framework.ws.wrapper.OZWS_Abstract;
import oz.framework.ws.wrapper.OZWS_ODIService;

/**
 * Creates the web service that a SOAP request's URL path names, for the operation that its body
 * element names.
 */
public class WebServiceFactory {

	/**
	 * Only the exact path "/ODIService" is served, case included; any other path, null too, throws
	 * this error code.
	 */
	public static OZWS_Abstract createService(String servicePath, String operationName) throws OZWebServiceException {
		if ("/ODIService".equals(servicePath)) {
			return new OZWS_ODIService(operationName);
		}
		throw new OZWebServiceException(22001020, "not supported service: " + servicePath);
	}
}
