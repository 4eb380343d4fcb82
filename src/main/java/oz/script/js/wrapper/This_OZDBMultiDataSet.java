/*
 * Exposes a relational multi data set to scripts as This_OZDBMultiDataSet, always acting on the
 * first data set of the source's group rather than on the object passed in. Query settings pass
 * through to that set, while the script-visible name comes from the group. Related objects are
 * wrapped through the script module's Event, and any exception while doing so yields null.
 */
package oz.script.js.wrapper;

import java.util.List;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZRDBMultiDataSet;
import oz.dm.meta.OZScriptModule;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_OZDBMultiDataSet extends ScriptableObject {
	private OZRDBMultiDataSet m_source = null;

	public This_OZDBMultiDataSet() {
	}

	public String getClassName() {
		return "This_OZDBMultiDataSet";
	}

	public void jsConstructor(Object source) {
		m_source = (OZRDBMultiDataSet) source;
		// Replaces the passed set with element 0 of its group's list. An empty group throws
		// ArrayIndexOutOfBoundsException, and a group member that is not an OZRDBMultiDataSet
		// makes toArray throw ArrayStoreException; neither is caught.
		m_source = (OZRDBMultiDataSet) m_source.getGroup().getDataSets().toArray(new OZRDBMultiDataSet[0])[0];
	}

	public boolean jsGet_UseCompiledSQL() {
		return m_source.getUsePrepared();
	}

	public void jsSet_UseCompiledSQL(boolean usePrepared) {
		m_source.setUsePrepared(usePrepared);
	}

	public boolean jsGet_UseOZScript() {
		return m_source.useScript();
	}

	public void jsSet_UseOZScript(boolean useScript) {
		m_source.setUseScript(useScript);
	}

	public String jsGet_QueryString() {
		try {
			// If building the executable query throws, the raw query text from getQuery is
			// returned instead.
			return m_source.getExecuteQuery();
		} catch (Exception ex) {
			return m_source.getQuery();
		}
	}

	public void jsSet_QueryString(String query) {
		m_source.setQuery(query);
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
		return m_source.getGroupName();
	}

	public Object jsFunction_GetDataStore() {
		try {
			OZDataModule dataModule = m_source.getDataModule();
			OZComponent component = m_source.getDataStore();
			OZScriptModule scriptModule = dataModule.getScriptModule();
			return scriptModule.getEvent().createWrapperClass(component.getJavaScriptEventID(), component, scriptModule.getContext(), scriptModule.getScriptableObject());
		} catch (Exception ex) {
			return null;
		}
	}

	public String jsFunction_GetMasterDataSetName() {
		return m_source.getMasterSetName();
	}

	public Object[] jsFunction_GetDrivenDataSets() {
		try {
			OZScriptModule scriptModule = m_source.getDataModule().getScriptModule();
			Event event = scriptModule.getEvent();
			// Counts and then wraps every set in the group whose event id is nonzero, so the array
			// size matches. Each wrapper uses the fixed id 3001, not the set's own id. Example:
			// ids 0, 8, 9 give two wrappers, both built with 3001.
			List drivenDataSets = m_source.getGroup().getDataSets();
			int drivenDataSetsSize = drivenDataSets.size();
			int SpecialSize = 0;
			for (int i = 0; i < drivenDataSetsSize; i++) {
				if (((OZDataSet) drivenDataSets.get(i)).getJavaScriptEventID() != 0)
					SpecialSize++;
			}
			Object[] dsWrapper = new Object[SpecialSize];
			int j = 0;
			for (int i = 0; i < drivenDataSetsSize; i++) {
				OZDataSet dataSet = (OZDataSet) drivenDataSets.get(i);
				if (dataSet.getJavaScriptEventID() != 0) {
					dsWrapper[j] = event.createWrapperClass(3001, dataSet, scriptModule.getContext(), scriptModule.getScriptableObject());
					j++;
				}
			}
			return dsWrapper;
		} catch (Exception ex) {
			return null;
		}
	}

	public int jsGet_QueryTimeout() {
		return m_source.getQueryTimeout();
	}

	public boolean jsGet_IgnoreQueryError() {
		return m_source.getIgnoreQueryError();
	}
}
