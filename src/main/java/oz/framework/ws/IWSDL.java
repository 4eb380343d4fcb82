package oz.framework.ws;

/**
 * A web service described by the WSDL: the path it is served under.
 */
public interface IWSDL {

	/**
	 * The path this web service is served under.
	 */
	public String getServiceName();
}
