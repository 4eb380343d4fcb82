/*
 * Exposes an OZPivotingSet to scripts as the class This_DynamicDataSet, using the
 * jsGet_/jsSet_/jsFunction_ naming that Rhino's ScriptableObject maps to script properties and
 * methods. jsConstructor must run first, because every member reads the one wrapped set held in
 * m_source. Property accessors pass straight through to the set, some under other names, such as
 * MaxRowCount to getMaxRow and FlushDataBeforeBinding to getFlushOnStart. Methods that return
 * related objects go up to the set's data module and its script module, then ask that module's
 * Event to build a script wrapper from an event id, the object, the script context and the scope;
 * if any step throws, they return null.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZPivotingSet;
import oz.dm.meta.OZScriptModule;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_DynamicDataSet extends ScriptableObject {
	/**
	 * Starts null, so any accessor used before jsConstructor throws an uncaught
	 * NullPointerException, except in the try-wrapped methods, which return null instead.
	 */
	private OZPivotingSet m_source = null;

	public This_DynamicDataSet() {
	}

	public String getClassName() {
		return "This_DynamicDataSet";
	}

	public void jsConstructor(Object source) {
		// The cast throws ClassCastException if the script passes anything other than an
		// OZPivotingSet.
		m_source = (OZPivotingSet) source;
	}

	public int jsGet_ConcurrentFetchSize() {
		return m_source.getConcurrentFetchSize();
	}

	public void jsSet_ConcurrentFetchSize(int concurrentFetchSize) {
		m_source.setConcurrentFetchSize(concurrentFetchSize);
	}

	public int jsGet_ConcurrentFirstRow() {
		return m_source.getConcurrentFirstRow();
	}

	public void jsSet_ConcurrentFirstRow(int concurrentFirstRow) {
		m_source.setConcurrentFirstRow(concurrentFirstRow);
	}

	public boolean jsGet_Hidden() {
		return m_source.getHidden();
	}

	public void jsSet_Hidden(boolean isHidden) {
		m_source.setHidden(isHidden);
	}

	public int jsGet_MaxRowCount() {
		return m_source.getMaxRow();
	}

	public void jsSet_MaxRowCount(int maxRow) {
		m_source.setMaxRow(maxRow);
	}

	public String jsGet_SourceDataSetName() {
		return m_source.getSourceSetName();
	}

	public void jsSet_SourceDataSetName(String sourceSetName) {
		m_source.setSourceSetName(sourceSetName);
	}

	public int jsGet_StartRowIndex() {
		return m_source.getStartIndex();
	}

	public void jsSet_StartRowIndex(int startIndex) {
		m_source.setStartIndex(startIndex);
	}

	public boolean jsGet_FlushDataBeforeBinding() {
		return m_source.getFlushOnStart();
	}

	public void jsSet_FlushDataBeforeBinding(boolean flushOnStart) {
		m_source.setFlushOnStart(flushOnStart);
	}

	public boolean jsGet_FlushDataAfterBinding() {
		return m_source.getFlushOnEnd();
	}

	public void jsSet_FlushDataAfterBinding(boolean flushOnEnd) {
		m_source.setFlushOnEnd(flushOnEnd);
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

	public boolean jsFunction_IsMasterDataSet() {
		return m_source.isMaster();
	}

	public Object[] jsFunction_GetDetailDataSets() {
		try {
			OZScriptModule scriptModule = m_source.getDataModule().getScriptModule();
			Event event = scriptModule.getEvent();
			// Makes two passes over the detail sets: the first counts those with a nonzero event
			// id so the result array has exactly that size, and the second wraps each of them, in
			// order, with its own id. Example: ids 0, 5, 7 give an array of length 2 holding
			// wrappers built with 5 and 7.
			OZDataSet dataSets[] = m_source.getDetailSets();
			int dataSetsLength = dataSets.length;
			int SpecialLength = 0;
			for (int i = 0; i < dataSetsLength; i++) {
				if (dataSets[i].getJavaScriptEventID() != 0)
					SpecialLength++;
			}
			Object[] dsWrapper = new Object[SpecialLength];
			int j = 0;
			for (int i = 0; i < dataSetsLength; i++) {
				if (dataSets[i].getJavaScriptEventID() != 0) {
					dsWrapper[j] = event.createWrapperClass(dataSets[i].getJavaScriptEventID(), dataSets[i], scriptModule.getContext(), scriptModule.getScriptableObject());
					j++;
				}
			}
			return dsWrapper;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Copies each data field's name into a script array in field order; a set with no data fields
	 * gives an empty array.
	 */
	public NativeArray jsFunction_GetDataFieldNames() {
		OZField[] fields = m_source.getDataFields();
		String[] fieldNames = new String[fields.length];
		for (int i = 0; i < fieldNames.length; i++)
			fieldNames[i] = fields[i].getFieldName();
		return new NativeArray(fieldNames);
	}

	public NativeArray jsFunction_GetCalculatedFieldNames() {
		OZField[] calcFields = m_source.getCalcFields();
		String[] fieldNames = new String[calcFields.length];
		for (int i = 0; i < fieldNames.length; i++)
			fieldNames[i] = calcFields[i].getFieldName();
		return new NativeArray(fieldNames);
	}

	public Object jsFunction_GetField(String fieldName) {
		try {
			OZDataModule dataModule = m_source.getDataModule();
			OZField field = m_source.getField(fieldName);
			OZScriptModule scriptModule = dataModule.getScriptModule();
			Event event = scriptModule.getEvent();
			// The wrapper id is 4001 when the field's getType() returns 2 and 4002 for any other
			// value; any exception, including one from a null field returned by getField, makes
			// the method return null.
			if (field.getType() == 2)
				return event.createWrapperClass(4001, field, scriptModule.getContext(), scriptModule.getScriptableObject());
			else
				return event.createWrapperClass(4002, field, scriptModule.getContext(), scriptModule.getScriptableObject());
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
