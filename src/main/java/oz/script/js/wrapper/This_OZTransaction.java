/*
 * Forwards execute, commit and rollback to the wrapped transaction, and returns its input data to
 * scripts as a parsed JSON value.
 */
package oz.script.js.wrapper;

import oz.dm.OZBindException;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZTransaction;

import ozs.org.mozilla.javascript.NativeJSON;
import ozs.org.mozilla.javascript.NullCallable;
import ozs.org.mozilla.javascript.ScriptableObject;

/**
 * Script-side wrapper over an OZTransaction; most failures are turned into null or silently ignored.
 */
public class This_OZTransaction extends ScriptableObject {
	private OZTransaction m_source = null;

	public This_OZTransaction() {
	}

	public String getClassName() {
		return "This_OZTransaction";
	}

	public void jsConstructor(Object source) {
		m_source = (OZTransaction) source;
	}

	public Object jsFunction_ExecuteTransaction(String name, Object param) {
		try {
			// Whatever ExecuteTransaction returns goes to the script unchanged; any exception
			// yields null.
			return m_source.ExecuteTransaction(name, param);
		} catch (Exception ex) {
			return null;
		}
	}

	public Object jsFunction_GetInputData() {
		try {
			OZScriptModule scriptModule = m_source.getDataModule().getScriptModule();
            // Parses the input data string as JSON in the module's context and scope, with a
            // NullCallable as the reviver; invalid JSON or any other failure gives null.
            return NativeJSON.parse(scriptModule.getContext(), scriptModule.getScriptableObject(),
				m_source.getInputData(), new NullCallable());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A failed commit is passed on to the script, so it can tell whether the commit succeeded;
	 * other exceptions are swallowed.
	 */
	public void jsFunction_CommitTransaction() {
		try {
			m_source.CommitTransaction();
		} catch (OZBindException ex) {
			// Wrapping in RuntimeException lets the checked OZBindException leave a method that
			// declares no checked exceptions.
			throw new RuntimeException(ex);
		} catch (Exception ex) {
		}
	}

	public void jsFunction_RollbackTransaction() {
		try {
			// Every rollback failure is swallowed, so the script cannot tell whether the rollback
			// took place.
			m_source.RollbackTransaction();
		} catch (Exception ex) {
		}
	}

	public Object jsFunction_GetDataModule() {
		try {
			OZDataModule dataModule = m_source.getDataModule();
			OZScriptModule scriptModule = dataModule.getScriptModule();
			return scriptModule.getEvent().createWrapperClass(dataModule.getJavaScriptEventID(), dataModule, scriptModule.getContext(), scriptModule.getScriptableObject());
		} catch (Exception ex) {
			return null;
		}
	}

	public String jsFunction_GetName() {
		return m_source.getName();
	}
}
