/*
 * Exposes a user-defined data set to scripts as the Rhino host object This_UDSet. Following
 * Rhino's naming convention, each jsGet_/jsSet_ pair becomes a script property that reads or
 * writes straight through to the wrapped set, and each jsFunction_ method becomes a script
 * function. Related objects (the data module, data store, detail sets and fields) are returned by
 * asking the data module's script module for its Event and calling createWrapperClass with the
 * object's script event ID, context and scope. The last group of functions reads field names and
 * values from the set's current data action element, turning values into script values through a
 * converter built on first use.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZUDSet;
import oz.framework.dac.OZDACData;
import oz.framework.dac.OZDACItem;
import oz.script.js.Event;
import oz.script.js.OZJSConverter;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_UDSet extends ScriptableObject {
	/**
	 * The wrapped set stays null until jsConstructor runs, and every accessor dereferences it, so
	 * construction must happen before any property or function is used.
	 */
	private OZUDSet m_source = null;
	/**
	 * Built on the first value conversion from the script module's context and scope, then reused
	 * for later conversions on this wrapper.
	 */
	private OZJSConverter m_converter;

	public This_UDSet() {
	}

	public String getClassName() {
		return "This_UDSet";
	}

	/**
	 * Receives the native set from the script runtime; the argument must be an OZUDSet or the cast
	 * throws ClassCastException.
	 */
	public void jsConstructor(Object object) {
		m_source = (OZUDSet) object;
	}

	public int jsGet_ConcurrentFetchSize() {
		return m_source.getConcurrentFetchSize();
	}

	public void jsSet_ConcurrentFetchSize(int cfs) {
		m_source.setConcurrentFetchSize(cfs);
	}

	public int jsGet_ConcurrentFirstRow() {
		return m_source.getConcurrentFirstRow();
	}

	public void jsSet_ConcurrentFirstRow(int value) {
		m_source.setConcurrentFirstRow(value);
	}

	public boolean jsGet_Hidden() {
		return m_source.getHidden();
	}

	public void jsSet_Hidden(boolean hidden) {
		m_source.setHidden(hidden);
	}

	public boolean jsGet_UseOZScript() {
		return m_source.useScript();
	}

	public void jsSet_UseOZScript(boolean useScript) {
		m_source.setUseScript(useScript);
	}

	public boolean jsGet_UseOZScriptOnInsert() {
		return m_source.useIScript();
	}

	public void jsSet_UseOZScriptOnInsert(boolean useScript) {
		m_source.setIScript(useScript);
	}

	public boolean jsGet_UseOZScriptOnDelete() {
		return m_source.useDScript();
	}

	public void jsSet_UseOZScriptOnDelete(boolean useScript) {
		m_source.setDScript(useScript);
	}

	public boolean jsGet_UseOZScriptOnUpdate() {
		return m_source.useUScript();
	}

	public void jsSet_UseOZScriptOnUpdate(boolean useScript) {
		m_source.setUScript(useScript);
	}

	/**
	 * Prefers the execute query. If computing it throws, the stack trace is printed and the stored
	 * query text is returned instead, so this read does not fail at that step.
	 */
	public String jsGet_Command() {
		try {
			return m_source.getExecuteQuery();
		} catch (Exception ie) {
			ie.printStackTrace();
		}
		return m_source.getQuery();
	}

	public void jsSet_Command(String command) {
		m_source.setQuery(command);
	}

	public String jsGet_InsertCommand() {
		return m_source.getInsertQuery();
	}

	public void jsSet_InsertCommand(String command) {
		m_source.setInsertQuery(command);
	}

	public String jsGet_DeleteCommand() {
		return m_source.getDeleteQuery();
	}

	public void jsSet_DeleteCommand(String command) {
		m_source.setDeleteQuery(command);
	}

	public String jsGet_UpdateCommand() {
		return m_source.getUpdateQuery();
	}

	public void jsSet_UpdateCommand(String command) {
		m_source.setUpdateQuery(command);
	}

	public boolean jsGet_FlushDataBeforeBinding() {
		return m_source.getFlushOnStart();
	}

	public void jsSet_FlushDataBeforeBinding(boolean flush) {
		m_source.setFlushOnStart(flush);
	}

	public boolean jsGet_FlushDataAfterBinding() {
		return m_source.getFlushOnEnd();
	}

	public void jsSet_FlushDataAfterBinding(boolean flush) {
		m_source.setFlushOnEnd(flush);
	}

	/**
	 * Wraps the owning data module using the module's own script event ID; any exception along the
	 * way is swallowed and the script gets null.
	 */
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

	public Object jsFunction_GetDataStore() {
		try {
			OZDataModule dm = m_source.getDataModule();
			OZComponent component = m_source.getDataStore();
			OZScriptModule sm = dm.getScriptModule();
			return sm.getEvent().createWrapperClass(
					component.getJavaScriptEventID(), component,
					sm.getContext(), sm.getScriptableObject());
		} catch (Exception ie) {
			return null;
		}
	}

	public String jsFunction_GetMasterDataSetName() {
		return m_source.getMasterSetName();
	}

	public boolean jsFunction_IsMasterDataSet() {
		return m_source.isMaster();
	}

	/**
	 * Makes two passes over the detail sets. The first counts those with a non-zero script event
	 * ID, and the second wraps exactly those, so the array has no empty slots. For IDs [7, 0, 9],
	 * the result has length 2 and holds wrappers for the first and third sets. Any exception
	 * returns null rather than a partial array.
	 */
	public Object[] jsFunction_GetDetailDataSets() {
		try {
			OZScriptModule sm = m_source.getDataModule().getScriptModule();
			Event event = sm.getEvent();
			OZDataSet[] details = m_source.getDetailSets();
			int ndet = details.length;
			int detSize = 0;
			for (int i = 0; i < ndet; i++) {

				if (details[i].getJavaScriptEventID() != 0x00) {
					detSize++;
				}
			}
			Object[] dets = new Object[detSize];
			int dcount = 0;
			for (int i = 0; i < ndet; i++) {

				if (details[i].getJavaScriptEventID() != 0x00) {
					dets[dcount] = event.createWrapperClass(
							details[i].getJavaScriptEventID(), details[i],
							sm.getContext(), sm.getScriptableObject());
					dcount++;
				}
			}
			return dets;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Names come back in the order getDataFields gives them; an empty field array yields an empty
	 * script array.
	 */
	public NativeArray jsFunction_GetDataFieldNames() {
		OZField[] fields = m_source.getDataFields();
		String[] fnames = new String[fields.length];
		for (int i = 0; i < fnames.length; i++) {
			fnames[i] = fields[i].getFieldName();
		}
		return new NativeArray(fnames);
	}

	public NativeArray jsFunction_GetCalculatedFieldNames() {
		OZField[] fields = m_source.getCalcFields();
		String[] fnames = new String[fields.length];
		for (int i = 0; i < fnames.length; i++) {
			fnames[i] = fields[i].getFieldName();
		}
		return new NativeArray(fnames);
	}

	/**
	 * Chooses wrapper ID 4001 when the field's type is 2 and 4002 otherwise; any exception during
	 * lookup or wrapping yields null.
	 */
	public Object jsFunction_GetField(String fieldName) {
		try {
			OZDataModule dm = m_source.getDataModule();
			OZField field = m_source.getField(fieldName);
			OZScriptModule sm = dm.getScriptModule();
			Event event = sm.getEvent();
			if (field.getType() == 2) {
				return event
						.createWrapperClass(4001,
								field, sm.getContext(), sm.getScriptableObject());
			} else {
				return event.createWrapperClass(
						4002, field,
						sm.getContext(), sm.getScriptableObject());
			}
		} catch (Exception ie) {
			return null;
		}
	}

	/**
	 * Shared by the source and destination name functions; it produces one name per entry and
	 * keeps their order.
	 */
	private NativeArray getNames(OZDACData[] datas) {
		int ln = datas.length;
		String[] names = new String[ln];
		for (int i = 0; i < ln; i++) {
			names[i] = datas[i].getFieldName();
		}
		return new NativeArray(names);
	}

	private NativeArray getValues(OZDACData[] datas) {
		int ln = datas.length;
		Object[] vals = new Object[ln];
		for (int i = 0; i < ln; i++) {
			vals[i] = createScriptObject(datas[i]);
		}
		return new NativeArray(vals);
	}

	/**
	 * Linear search using case-sensitive equals. The first entry whose name matches wins, and null
	 * is returned when none does.
	 */
	private Object getValue(OZDACData[] datas, String fieldName) {
		int ln = datas.length;
		for (int i = 0; i < ln; i++) {
			if (datas[i].getFieldName().equals(fieldName)) {
				return createScriptObject(datas[i]);
			}
		}
		return null;
	}

	/**
	 * Converts one entry using that entry's own field type and data, so each value is typed by its
	 * own record.
	 */
	private Object createScriptObject(OZDACData data) {
		if (null == m_converter) {
			OZScriptModule sm = m_source.getDataModule().getScriptModule();
			m_converter = new OZJSConverter(sm.getContext(), sm
					.getScriptableObject());
		}
		return m_converter.convertToJavascriptValue(data.getFieldType(), data
				.getFieldData());
	}

	/**
	 * Each source and destination function below returns null when the set has no current data
	 * action element, so scripts must check for null before using the result.
	 */
	public NativeArray jsFunction_GetSourceFields() {
		OZDACItem item = m_source.getCurrentDataActionElement();
		if (null == item) {
			return null;
		}
		return getNames(item.m_source);
	}

	public NativeArray jsFunction_GetSourceValues() {
		OZDACItem item = m_source.getCurrentDataActionElement();
		if (null == item) {
			return null;
		}
		return getValues(item.m_source);
	}

	public NativeArray jsFunction_GetDestinationFields() {
		OZDACItem item = m_source.getCurrentDataActionElement();
		if (null == item) {
			return null;
		}
		return getNames(item.m_destination);
	}

	public NativeArray jsFunction_GetDestinationValues() {
		OZDACItem item = m_source.getCurrentDataActionElement();
		if (null == item) {
			return null;
		}
		return getValues(item.m_destination);
	}

	/**
	 * Looks up a single source value by name through getValue; null covers both the no-element
	 * case and the no-match case.
	 */
	public Object jsFunction_GetSourceValue(String fieldName) {
		OZDACItem item = m_source.getCurrentDataActionElement();
		if (null == item) {
			return null;
		}
		return getValue(item.m_source, fieldName);
	}

	public Object jsFunction_GetDestinationValue(String fieldName) {
		OZDACItem item = m_source.getCurrentDataActionElement();
		if (null == item) {
			return null;
		}
		return getValue(item.m_destination, fieldName);
	}

}
