package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQQueryFieldDef class.
 */
public class CQQueryFieldDef extends CQJNIBaseObj {

	/**
	 * Binds this wrapper to a fresh native object. The constructor calls it before any setter.
	 */
	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQQueryFieldDef newObj);

	public CQQueryFieldDef() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQQueryFieldDef lObj = (CQQueryFieldDef)super.clone();
		// Without this call the clone would hold only copied Java fields and no native state of
		// its own.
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
	public native synchronized void SetIsShown(boolean isShown) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized void SetSortType(long sorttype) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized void SetSortOrder(long sortorder) throws CQException;

}
