package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQResultSet class.
 */
public class CQResultSet extends CQJNIBaseObj {

	/**
	 * Binds this wrapper to a fresh native object. The constructor calls it.
	 */
	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQResultSet newObj);

	public CQResultSet() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQResultSet lObj = (CQResultSet)super.clone();
		// super.clone() copies only Java fields, so the clone needs its native result state set
		// here.
		_jni_clone(lObj);
		return lObj;
	}


	/**
	 * Frees the native object, once, from CQJNIBaseObj.detach(). Any exception it throws is
	 * swallowed there, so a failed free goes unreported.
	 */
	protected native synchronized void realDetach() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized long GetColumnType(long index) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized String GetColumnLabel(long index) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized long GetNumberOfColumns() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized String GetColumnValue(long columnIndex) throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized long MoveNext() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized void Execute() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized void SetMaxResultSetRows(long maxRows) throws CQException;

}
