/*
 * Exposes a stored-procedure data set to scripts as This_OZDBProcedureDataSet, acting on the first
 * set of the source's group. The procedure name and type pass through. The parameter list can be
 * listed by name, fetched one at a time as a script object, added to, replaced by index, or have
 * entries removed. Incoming parameters are taken from script-side
 * oz.script.js.OZProcedureParameter wrappers through getClone, and outgoing ones are wrapped in a
 * new script object each time. Related objects are wrapped through the script module's Event, and
 * exceptions there give null.
 */
package oz.script.js.wrapper;

import java.util.ArrayList;
import java.util.List;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZProcedureDataSet;
import oz.dm.meta.OZProcedureParameter;
import oz.dm.meta.OZScriptModule;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_OZDBProcedureDataSet extends ScriptableObject {
    private OZProcedureDataSet m_source = null;

    public This_OZDBProcedureDataSet() {
    }

    public String getClassName() {
        return "This_OZDBProcedureDataSet";
    }

    public void jsConstructor(Object source) {
        // The next statement then swaps this for element 0 of the group. An empty group throws
        // ArrayIndexOutOfBoundsException, and a member that is not an OZProcedureDataSet makes
        // toArray throw ArrayStoreException.
        m_source = (OZProcedureDataSet) source;
        // 多组数据时取第一组
        m_source = (OZProcedureDataSet) m_source.getGroup().getDataSets().toArray(new OZProcedureDataSet[0])[0];
    }

	public String jsGet_ProcedureName() {
		return m_source.getProcedureName();
	}

	public void jsSet_ProcedureName(String procedureName) {
		m_source.setProcedureName(procedureName);
	}

	public int jsGet_ProcedureType() {
		return m_source.getProcedureType();
	}

	public void jsSet_ProcedureType(int procedureType) {
		m_source.setProcedureType(procedureType);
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
			// Counts and then wraps every group set with a nonzero event id, each built with the
			// fixed wrapper id 3001 rather than the set's own id.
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

    /**
     * Names follow list order; an empty parameter list gives an empty script array.
     */
    public NativeArray jsFunction_GetProcedureParameterNames() {
        ArrayList params = m_source.getParamters();
		String[] paramNames = new String[params.size()];
		for (int i = 0; i < params.size(); i++) {
			OZProcedureParameter param = (OZProcedureParameter) params.get(i);
			paramNames[i] = param.getName();
		}
		return new NativeArray(paramNames);
    }

    public Object jsFunction_GetProcedureParameter(String param) {
		OZScriptModule scriptModule = m_source.getDataModule().getScriptModule();
		ArrayList params = m_source.getParamters();
		// Does a linear search that returns the first parameter whose name equals the argument
		// exactly. The match is wrapped in oz.script.js.OZProcedureParameter and passed as the
		// only constructor argument to a new script object of class "OZProcedureParameter" in the
		// module scope. No match returns null, and exceptions here are not caught.
		for (int i = 0; i < params.size(); i++) {
			OZProcedureParameter sp = (OZProcedureParameter) params.get(i);
			if (sp.getName().equals(param)) {
				Object[] wrapper = new Object[1];
				wrapper[0] = new oz.script.js.OZProcedureParameter(sp);
				return scriptModule.getContext().newObject(scriptModule.getScriptableObject(), "OZProcedureParameter", wrapper);
			}
		}
		return null;
    }

	public void jsFunction_AddProcedureParameter(Object parameter) {
		// Stores what getClone() returns, not the script object itself; an argument of any other
		// type throws ClassCastException.
		m_source.addParameter(((oz.script.js.OZProcedureParameter) parameter).getClone());
	}

    public void jsFunction_SetProcedureParameter(int index, Object parameter) {
		// The index goes to setParameter unchanged, and the stored value is again the getClone()
		// result.
		m_source.setParameter(index, ((oz.script.js.OZProcedureParameter) parameter).getClone());
    }

    public void jsFunction_RemoveProcedureParameter(String parameterName) {
		m_source.removeParameter(parameterName);
    }

    public void jsFunction_RemoveAllProcedureParameter() {
		m_source.removeAllParameter();
    }

	public int jsGet_QueryTimeout() {
		return m_source.getQueryTimeout();
	}

	public boolean jsGet_IgnoreQueryError() {
		return m_source.getIgnoreQueryError();
	}
}
