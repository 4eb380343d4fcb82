/*
 * Exposes an XML data set to scripts as the Rhino host object This_XMLDataSet, passing most
 * properties straight to the wrapped set. The URL-related properties depend on the set's
 * statement. An HTTP statement supplies the URL, encoding, log file, POST and retry settings,
 * while any other statement is treated as a file statement whose file name stands in for URL. For
 * statements that are not HTTP, the HTTP-only setters do nothing and their getters return fixed
 * defaults. Data module, data store, detail set and field wrappers are built through the script
 * module's Event, with null returned on any exception.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZFileStatement;
import oz.dm.meta.OZFileStore;
import oz.dm.meta.OZHTTPStatement;
import oz.dm.meta.OZHTTPStore;
import oz.dm.meta.OZScriptModule;
import oz.dm.meta.OZStatement;
import oz.dm.meta.OZXMLSet;
import oz.script.js.Event;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_XMLDataSet extends ScriptableObject {
	/**
	 * Null until jsConstructor sets it; every accessor dereferences it, so construction must come
	 * first.
	 */
	private OZXMLSet m_source = null;

	public This_XMLDataSet() {
	}

	public String getClassName() {
		return "This_XMLDataSet";
	}

	public void jsConstructor(Object object) {
		m_source = (OZXMLSet) object;
	}

	/**
	 * The concurrent fetch settings pass straight through to the set with no range checks at this
	 * level.
	 */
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

	public int jsGet_MaxRowCount() {
		return m_source.getMaxRow();
	}

	public void jsSet_MaxRowCount(int value) {
		m_source.setMaxRow(value);
	}

	public String jsGet_DataSetNodeName() {
		return m_source.getDatasetNodeName();
	}

	public void jsSet_DataSetNodeName(String nodeName) {
		m_source.setDatasetNodeName(nodeName);
	}

	public String jsGet_RecordNodeName() {
		return m_source.getRecordNodeName();
	}

	public void jsSet_RecordNodeName(String nodeName) {
		m_source.setRecordNodeName(nodeName);
	}

	/**
	 * Returns the HTTP URL for an HTTP statement. Otherwise it casts to a file statement and
	 * returns its file name, so the statement must be one of these two kinds or the cast throws.
	 */
	public String jsGet_URL() {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			return ((OZHTTPStatement) statement).getURL();
		} else {
			return ((OZFileStatement) statement).getFileName();
		}
	}

	/**
	 * Mirrors the getter: it writes either the URL or the file name, depending on the statement's
	 * runtime type, which is read fresh on each call.
	 */
	public void jsSet_URL(String url) {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			((OZHTTPStatement) statement).setURL(url);
		} else {
			((OZFileStatement) statement).setFileName(url);
		}
	}

	/**
	 * Reads as false for any statement that is not HTTP, whatever was set earlier, because the
	 * setter ignores such statements.
	 */
	public boolean jsGet_EncodingURL() {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			return ((OZHTTPStatement) statement).getURLEncode();
		}
		return false;
	}

	public void jsSet_EncodingURL(boolean encode) {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			((OZHTTPStatement) statement).setURLEncode(encode);
		}
	}

	/**
	 * Null when the statement is not HTTP.
	 */
	public String jsGet_HTTPLogFileName() {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			return ((OZHTTPStatement) statement).getFileNameToLog();
		}
		return null;
	}

	public void jsSet_HTTPLogFileName(String fileName) {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			((OZHTTPStatement) statement).setFileNameToLog(fileName);
		}
	}

	public boolean jsGet_DoPost() {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			return ((OZHTTPStatement) statement).getDoPost();
		}
		return false;
	}

	public void jsSet_DoPost(boolean doPost) {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			((OZHTTPStatement) statement).setDoPost(doPost);
		}
	}

	/**
	 * Returns 5 when the statement is not HTTP. The setter below ignores that case, so the value
	 * always reads as 5 for such statements.
	 */
	public int jsGet_ConnectionRetryCount() {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			return ((OZHTTPStatement) statement).getErrorRetryCount();
		}
		return 5;
	}

	public void jsSet_ConnectionRetryCount(int errorRetryCount) {
		OZStatement statement = m_source.getStatement();
		if (statement instanceof OZHTTPStatement) {
			((OZHTTPStatement) statement).setErrorRetryCount(errorRetryCount);
		}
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
	 * Wraps the owning data module using its own script event ID; null on any exception.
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
	 * Counts and then fills, skipping details whose script event ID is zero, so the returned array
	 * is exactly sized; any exception returns null.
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
	 * Field type 2 selects wrapper ID 4001 and any other type selects 4002; a failed lookup or
	 * wrap gives null.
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
	 * Tests the data store's runtime type; this check and ISHTTPStore can both be false for a
	 * store of another kind.
	 */
	public boolean jsFunction_ISFileStore() {
		return (m_source.getDataStore() instanceof OZFileStore);
	}

	public boolean jsFunction_ISHTTPStore() {
		return (m_source.getDataStore() instanceof OZHTTPStore);
	}

}
