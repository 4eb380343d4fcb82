/*
 * Exposes a SOAP store to Rhino scripts as the JavaScript class This_SOAPStore. The WSDL URL,
 * target namespace, SOAP action and end point are read-write properties forwarded to the wrapped
 * OZSOAPStore. The service, port and operation names are read-only, available through Get methods.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZSOAPStore;
import oz.dm.meta.OZScriptModule;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_SOAPStore extends ScriptableObject
{
	/**
	 * Set only by jsConstructor, and every member uses it.
	 */
	private OZSOAPStore _source = null;

	public String getClassName()
	{
	    return "This_SOAPStore";
	}
	
	public void jsConstructor(Object src)
	{
		_source = (OZSOAPStore)src;
	}
	
	public String jsGet_WSDLURL() {
		return _source.getWSDLURL();
	}
	public void jsSet_WSDLURL(String v) {
		_source.setWSDLURL(v);
	}
	
	/**
	 * TargetNamespace is stored through the store's TNS accessors.
	 */
	public String jsGet_TargetNamespace() {
		return _source.getTNS();
	}
	public void jsSet_TargetNamespace(String v) {
		_source.setTNS(v);
	}
	
	public String jsGet_SOAPAction() {
		return _source.getSOAPAction();
	}
	public void jsSet_SOAPAction(String v) {
		_source.setSOAPAction(v);
	}
	
	public String jsGet_EndPoint() {
		return _source.getEndPoint();
	}
	public void jsSet_EndPoint(String v) {
		_source.setEndPoint(v);
	}

	public String jsFunction_GetServiceName() {
		return _source.getService();
	}

	public String jsFunction_GetPortName() {
		return _source.getPort();
	}
	
	public String jsFunction_GetOperationName() {
		return _source.getOperation();
	}
	
	/**
	 * The wrapper kind is the data module's own event ID, and any exception returns null.
	 */
	public Object jsFunction_GetDataModule() {
		try {
			OZDataModule obj = _source.getDataModule();
			
			OZScriptModule sm = obj.getScriptModule();
			return sm.getEvent().createWrapperClass(obj.getJavaScriptEventID(), obj, sm.getContext(), sm.getScriptableObject());
		} catch (Exception e) {
		}
		return null;
	}

	public String jsFunction_GetName() {
		return this._source.getName();
	}

}
