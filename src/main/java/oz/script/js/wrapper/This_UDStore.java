/*
 * Exposes a user-defined store to scripts as the Rhino host object This_UDStore. ClassName reads
 * and writes the store's class name, GetName returns its name, and GetDataModule wraps the owning
 * data module through its script module's Event, returning null on any exception.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZUDStore;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_UDStore extends ScriptableObject {
	private OZUDStore m_source = null;

	public This_UDStore() {
	}

	public String getClassName() {
		return "This_UDStore";
	}

	public void jsConstructor(Object object) {
		m_source = (OZUDStore) object;
	}

	public String jsGet_ClassName() {
		return m_source.getClassName();
	}

	public void jsSet_ClassName(String name) {
		m_source.setClassName(name);
	}

	public Object jsFunction_GetDataModule() {
		try {
			OZDataModule dm = m_source.getDataModule();
			OZScriptModule sm = dm.getScriptModule();
			return sm.getEvent().createWrapperClass(dm.getJavaScriptEventID(),
					dm, sm.getContext(), sm.getScriptableObject());
		} catch (Exception ie) {
			return null;
		}
	}

	public String jsFunction_GetName() {
		return m_source.getName();
	}
}
