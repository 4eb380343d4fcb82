/*
 * Exposes an OZDBMS connection store to scripts as This_OZDBStore. Connection settings and
 * connection-key items pass through to the wrapped store. GetConnection builds a script-side
 * connection once and caches it in this wrapper.
 */
package oz.script.js.wrapper;

import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZScriptModule;
import oz.script.js.builtin.db.OZJSConnection;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.ScriptableObject;

public class This_OZDBStore extends ScriptableObject {
	private OZDBMS m_source = null;

	public This_OZDBStore() {
	}

	public String getClassName() {
		return "This_OZDBStore";
	}

	public void jsConstructor(Object source) {
		m_source = (OZDBMS) source;
	}

	public String jsGet_VendorName() {
		return m_source.getVendorName();
	}

	public void jsSet_VendorName(String vendorName) {
		m_source.setVendorName(vendorName);
	}

	public boolean jsGet_UseConnectionPoolAlias() {
		return m_source.getUseAlias();
	}

	public void jsSet_UseConnectionPoolAlias(boolean useAlias) {
		m_source.setUseAlias(useAlias);
	}

	public String jsGet_ConnectionPoolAlias() {
		return m_source.getPoolAlias();
	}

	public void jsSet_ConnectionPoolAlias(String poolAlias) {
		m_source.setPoolAlias(poolAlias);
	}

	public boolean jsGet_AutoCommit() {
		return m_source.getAutoCommit();
	}

	public void jsSet_AutoCommit(boolean autoCommit) {
		m_source.setAutoCommit(autoCommit);
	}

	public String jsGet_EncodeCharacterSet() {
		return m_source.getEncodeSet();
	}

	public void jsSet_EncodeCharacterSet(String encodeSet) {
		m_source.setEncodeSet(encodeSet);
	}

	public String jsGet_DecodeCharacterSet() {
		return m_source.getDecodeSet();
	}

	public void jsSet_DecodeCharacterSet(String decodeSet) {
		m_source.setDecodeSet(decodeSet);
	}

	/**
	 * Wraps the store's data module through its script module's Event, returning null if any step
	 * throws.
	 */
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

	public int jsFunction_GetConnectionKeyItemCount() {
		return m_source.getItemCount();
	}

	public NativeArray jsFunction_GetConnectionKeyItemNames() {
		return new NativeArray(m_source.getItemKeys());
	}

	public String jsFunction_GetConnectionKeyItemValue(String key) {
		return m_source.getItemValue(key);
	}

	public void jsFunction_SetConnectionKeyItem(String key, String value) {
		m_source.putItemValue(key, value);
	}

	/**
	 * Returns the key only when no pool alias is used; when an alias is in use, this returns null.
	 */
	public String jsFunction_GetConnectionKey() {
		if (!m_source.getUseAlias())
			return m_source.getKey();
		return null;
	}

	private OZJSConnection ozjsconn = null;

	public OZJSConnection jsFunction_GetConnection() {
		// Created on the first call from the store's connection and the query timeout at that
		// moment. Later calls return the same object without reading either value again, so later
		// changes to the store do not reach it.
		if (ozjsconn == null)
			ozjsconn = new OZJSConnection(m_source.getOZConnection(), m_source.getQueryTimeout());
		return ozjsconn;
	}
}
