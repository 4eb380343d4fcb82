package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQWorkSpaceMgr class.
 */
public class CQWorkSpaceMgr extends CQJNIBaseObj {

	/**
	 * Binds this wrapper to a fresh native object. The constructor calls it.
	 */
	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQWorkSpaceMgr newObj);

	public CQWorkSpaceMgr() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQWorkSpaceMgr lObj = (CQWorkSpaceMgr)super.clone();
		// super.clone() copies only Java fields, so the native side is cloned separately.
		_jni_clone(lObj);
		return lObj;
	}


	/**
	 * Frees the native object, once, from CQJNIBaseObj.detach().
	 */
	protected native synchronized void realDetach() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryDef GetQueryDef(String queryDefName) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryDef GetChartDef(String chartDefName) throws CQException;

}
