/*
 * Turns JDBC column values, chosen by a java.sql.Types code, into Rhino script values built in a
 * held Context and scope. The no-argument constructor enters a new Context and sets up the
 * standard objects, and release exits that Context; with the two-argument constructor the caller's
 * Context and scope are borrowed, and release does nothing. Rhino ties an entered Context to the
 * current thread, so create, convert and release on one thread.
 */
package oz.script.js;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import oz.script.js.builtin.common.OZBinary;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.ScriptRuntime;
import ozs.org.mozilla.javascript.ScriptableObject;

public class OZJSConverter {
	private Context m_context = null;

	private ScriptableObject m_scope = null;

	/**
	 * True when the Context and scope belong to the caller; release checks it so that it never
	 * exits a Context it did not enter.
	 */
	private boolean m_alienResources = false;

	public OZJSConverter() {
		m_context = Context.enter();
		m_scope = m_context.initStandardObjects();
	}

	public OZJSConverter(Context cx, ScriptableObject scope) {
		m_alienResources = true;

		m_context = cx;
		m_scope = scope;
	}

	public void release() {
		if (m_alienResources) {
			return;
		}

		if (m_context != null) {
			Context.exit();
		}
	}

	/**
	 * Returns null for a null value. Text types become script String objects, wide numeric types
	 * become script Number objects, and TINYINT, SMALLINT and INTEGER are passed through
	 * unchanged.
	 */
	public Object convertToJavascriptValue(int sqlType, Object value) {
		if (null == value) {
			return null;
		}

		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB: {
			return ScriptRuntime.newObject(m_context, m_scope, "String", new Object[] { value instanceof String ? value : value.toString() });
		}
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE: {
			return ScriptRuntime.newObject(m_context, m_scope, "Number", new Object[] { value });
		}
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER: {
			return value;
		}
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP: {
			// Every date or time type is reduced to epoch milliseconds first, so a Timestamp
			// holding 1000 ms becomes new Date(1000); a value of any other Java type gives null.
			Long v = null;
			if (value instanceof Long) {
				v = (Long) value;
			} else if (value instanceof Timestamp) {
				v = new Long(((Timestamp) value).getTime());
			} else if (value instanceof Time) {
				v = new Long(((Time) value).getTime());
			} else if (value instanceof Date) {
				v = new Long(((Date) value).getTime());
			} else {
				return null;
			}
			return ScriptRuntime.newObject(m_context, m_scope, "Date", new Object[] { v });
		}

		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.BINARY:
		case Types.VARBINARY: {
			// Only a byte[] is read into an OZBinary; an IOException while reading is caught and
			// ozb is still returned. Any other value gives null.
			if (value instanceof byte[]) {
				OZBinary ozb = new OZBinary();
				try {
					ozb.ReadFromInputStream(new ByteArrayInputStream((byte[]) value));
				} catch (IOException ex) {
				}
				return ozb;
			} else {
				return null;
			}
		}
		case Types.BIT: {
			return ScriptRuntime.newObject(m_context, m_scope, "Object", new Object[] { value });
		}
		default: {
			// Any other type code becomes a script String of value.toString().
			return ScriptRuntime.newObject(m_context, m_scope, "String", new Object[] { value.toString() });
		}
		}
	}

}
