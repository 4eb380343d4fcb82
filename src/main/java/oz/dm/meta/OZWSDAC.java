/*
 * Holds the settings of one web-service data access component, read from XML attributes: the WSDL
 * location, service, port binding and name, endpoint, namespace and SOAP action. It also holds the
 * input fields nested under it. Parsing calls setAttr, then setParent registers this object with
 * its OZWSSet, and each child input field adds itself through addInputField. Lookups afterwards
 * scan that list in insertion order.
 */
package oz.dm.meta;

import java.util.Vector;

import org.xml.sax.AttributeList;

/**
 * <STRONG>메타객체</STRONG>
 */
public class OZWSDAC extends OZAbstractComponent {

    /**
     * Input fields in the order they were added; fields with the same name are all kept, and name
     * lookups return the first.
     */
    private Vector inputFields;
    
	private int dacType;
    private String wsdlUrl;
    private String serviceName;
    private String portBinding;
    private String portName;
    
    private String serviceUrl;
    private String tns;
    private String soapAction;
    private boolean multi;

    public int getDACTYPE() {
        return dacType;
    }

    public void setDACTYPE(int dacType) {
        this.dacType  = dacType;
    }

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
    public String getTNS() {
        return tns;
    }
    public void setTNS(String tns) {
        this.tns = tns;
    }
    public String getSoapAction() {
        return soapAction;
    }
    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }
    public boolean isMulti() {
        return multi;
    }
    public void setMulti(boolean multi) {
        this.multi = multi;
    }
    
	
	/**
	 * Starts with an empty input list so that lookups and size calls work before any field is
	 * added.
	 */
	protected OZWSDAC() {
		inputFields = new Vector();
	}
	/**
	 * Assumes the parent is an OZWSSet; any other component type makes the cast throw
	 * ClassCastException.
	 */
	public void setParent(OZComponent comp) {
		((OZWSSet)comp).addWSDAC(this);
	}
	
	/**
	 * Linear scan by exact, case-sensitive name; returns null when no field matches.
	 */
	public OZWSInputField getWSDAC(String name) {
		OZWSInputField fld = null;
		for(int i = 0; i < inputFields.size(); i++) {
			fld = (OZWSInputField)inputFields.elementAt(i);
			if(fld.getName().equals(name)) {
				return fld;
			}
		}
		return null;
	}
	
	/**
	 * Returns a new array copied from the list, so changes to the array do not affect this object.
	 */
	public OZWSInputField[] getInputField() {
		OZWSInputField[] fld = new OZWSInputField[getInputFieldSize()];
		inputFields.copyInto(fld);
		return fld;
	}
	
	/**
	 * 입력 필드의 수를 리턴한다.
	 */
	public int getInputFieldSize() {
		return inputFields.size();
	}

	public OZDataModule getDataModule() {
	    return null;
	}

	public void setAttr(AttributeList atts){
		super.setAttr(atts);
		// DACTYPE must be present and numeric, or Integer.parseInt throws NumberFormatException.
		// ISMULTI becomes true only for the text true in any letter case; a missing value gives
		// false.
		dacType      = Integer.parseInt(atts.getValue("DACTYPE"));
		wsdlUrl      = atts.getValue("WSDLURL");
	    serviceName  = atts.getValue("SERVICENAME");
	    portBinding  = atts.getValue("PORTBINDING");
	    portName     = atts.getValue("PORTNAME");
	    serviceUrl   = atts.getValue("SERVICEURL");
	    tns          = atts.getValue("TNS");
	    soapAction   = atts.getValue("SOAPACTION");
	    multi        = Boolean.valueOf(atts.getValue("ISMULTI")).booleanValue();
	}
	public void addInputField(OZWSInputField fld) {
		inputFields.add(fld);
	}	
	public OZWSInputField getInputField(String name) {
		OZWSInputField fld = null;
		for(int i = 0; i < inputFields.size(); i++) {
			fld = (OZWSInputField)inputFields.elementAt(i);
			if(fld.getName().equals(name)) {
				return fld;
			}
		}
		return null;
	}

	public int getODI_ClassID() {
		return OZComponent.OZWSDAC;
	}
	
}
