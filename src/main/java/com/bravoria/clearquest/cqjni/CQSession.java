package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQSession class.
 */
public class CQSession extends CQJNIBaseObj implements Cloneable {

	/**
	 * Binds this wrapper to a fresh native object. The constructor calls it before UserLogon or
	 * any query builder.
	 */
	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQSession newObj);

	public CQSession() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQSession lObj = (CQSession)super.clone();
		// super.clone() copies only Java fields, so the session's native state is cloned into the
		// copy here.
		_jni_clone(lObj);
		return lObj;
	}


	/**
	 * Frees the native object, once, from CQJNIBaseObj.detach(). Its exceptions are ignored there.
	 */
	protected native synchronized void realDetach() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized void UserLogon(String dbUserName, String userPassword, String DBSet, String dbDriver) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQResultSet BuildResultSet(CQQueryDef queryDef) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQResultSet BuildSQLQuery(String queryDef) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQQueryDef BuildQuery(String queryDefName) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized CQWorkSpaceMgr GetWorkSpace() throws CQException;

}
