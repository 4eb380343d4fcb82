package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQQueryDef class.
 */
public class CQQueryDef extends CQJNIBaseObj {

	/**
	 * Binds this wrapper to a fresh native object. The constructor calls it before any other
	 * method.
	 */
	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQQueryDef newObj);

	public CQQueryDef() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQQueryDef lObj = (CQQueryDef)super.clone();
		// super.clone() copies only the Java fields, so the copy needs its own native state from
		// _jni_clone.
		_jni_clone(lObj);
		return lObj;
	}


	/**
	 * Frees the native object. It is called once, from CQJNIBaseObj.detach(), and any exception it
	 * throws is ignored.
	 */
	protected native synchronized void realDetach() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized String GetSQL() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryFilterNode BuildFilterOperator(long operator) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryFieldDefs GetQueryFieldDefs() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized String GetPrimaryEntityDefName() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryFieldDef BuildQueryFieldDef(String fieldname) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryFilterNode CreateTopNode(long doesHonorOpenParens) throws CQException;

}
