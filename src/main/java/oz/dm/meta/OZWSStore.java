/*
 * Holds the web-service connection settings of a data store: the WSDL location, service and port,
 * endpoint URL, operation name, SOAP action, target namespace and operation request, all read as
 * text from XML attributes. Unlike database stores it keeps no resources. init and free do
 * nothing, and it reports a fixed name and an empty session ID.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;

/**
 * <STRONG>메타객체</STRONG>
 */
public class OZWSStore extends OZAbstractDataStore {
    private String wsdlUrl;
    private String serviceName;
    private String portBinding;
    private String portName;
    
    private String serviceUrl;
    private String opName;
    private String soapAction;
    private String tns;
    private String opRequest;

    
    public String getWSDLURL() {
        return wsdlUrl;
    }
    public void setWSDLURL(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }
    public String getServiceName() {
        return serviceName;
    }
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    public String getPortBinding() {
        return portBinding;
    }
    public void setPortBinding(String portBinding) {
        this.portBinding = portBinding;
    }
    public String getPortName() {
        return portName;
    }
    public void setPortName(String portName) {
        this.portName = portName;
    }
    public String getServiceURL() {
        return serviceUrl;
    }
    public void setServiceURL(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
    public String getOPName() {
        return opName;
    }
    public void setOPName(String opName) {
        this.opName = opName;
    }
    public String getSoapAction() {
        return soapAction;
    }
    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }
    public String getTNS() {
        return tns;
    }
    public void setTNS(String tns) {
        this.tns = tns;
    }
    public String getOP_Request() {
        return opRequest;
    }
    public void setOP_Request(String opRequest) {
        this.opRequest = opRequest;
    }

	/**
	 * Returns the same fixed name for every instance.
	 */
	public String getName() {
		return "WSDLStore";		
	}
	/**
	 * No database session is held, so the session ID is always the empty string.
	 */
	public String getDBSessionID() {
		return "";
	}
		
	public void init() throws OZBindException {
	}
	
	public void free() {
	}
	
	/**
	 * Attributes are stored as given; a missing one leaves its field null, and no value is checked
	 * or parsed.
	 */
	public void setAttr(AttributeList atts){
		super.setAttr(atts);
	    wsdlUrl      = atts.getValue("WSDLURL");
	    serviceName  = atts.getValue("SERVICENAME");
	    portBinding  = atts.getValue("PORTBINDING");
	    portName     = atts.getValue("PORTNAME");
	    serviceUrl   = atts.getValue("SERVICEURL");
	    opName       = atts.getValue("OPNAME");
	    soapAction   = atts.getValue("SOAPACTION");
        tns          = atts.getValue("TNS");
        opRequest    = atts.getValue("OP_REQUEST"); 
	}
		
	
	public int getODI_ClassID() {
		return OZComponent.OZWSSTORE;
	}
	
}
