/*
 * Java handle for a native object: the constructor has native code initialise it, clone has native
 * code set up the copied handle, and realDetach is the native release that CQJNIBaseObj's detach
 * calls.
 */
package com.bravoria.clearquest.cqjni;

/**
 * Wrapper class for the native CQClearQuest class.
 */
public class CQClearQuest extends CQJNIBaseObj {

	private native synchronized void _jni_initialize();
	private native synchronized void _jni_clone(CQClearQuest newObj);

	public CQClearQuest() {
		super();
		_jni_initialize();
	}
	public Object clone() throws CloneNotSupportedException {
		CQClearQuest lObj = (CQClearQuest)super.clone();
		_jni_clone(lObj);
		return lObj;
	}


	protected native synchronized void realDetach() throws CQException;

	/**
	 * Wrapper for native method.
	 */
	public native synchronized void SessionLogoff(CQSession session, long option) throws CQException;

}
