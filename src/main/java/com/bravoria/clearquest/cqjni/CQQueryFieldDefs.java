/*
 * Java handle for a native object whose ItemByName returns a CQQueryFieldDef handle for a given
 * name; construction and clone both pass the Java object to native code to set up, and realDetach
 * releases the native side.
 */
package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQQueryFieldDefs class.
 */
public class CQQueryFieldDefs extends CQJNIBaseObj {

	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQQueryFieldDefs newObj);

	public CQQueryFieldDefs() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQQueryFieldDefs lObj = (CQQueryFieldDefs)super.clone();
		_jni_clone(lObj);
		return lObj;
	}


	protected native synchronized void realDetach() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryFieldDef ItemByName(String queryFieldName) throws CQException;

}
