/*
 * Java handle for a native filter node: BuildFilterOperator returns a further CQQueryFilterNode
 * handle, so nodes can nest, and BuildFilter passes a field name, an operator code and a string
 * array to native code.
 */
package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQQueryFilterNode class.
 */
public class CQQueryFilterNode extends CQJNIBaseObj {

	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQQueryFilterNode newObj);

	public CQQueryFilterNode() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQQueryFilterNode lObj = (CQQueryFilterNode)super.clone();
		// super.clone copies the Java fields first, then native code sets up the copy.
		_jni_clone(lObj);
		return lObj;
	}


	protected native synchronized void realDetach() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryFilterNode BuildFilterOperator(long operator) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized void BuildFilter(String fieldname, long operator, String[] filters) throws CQException;

}
