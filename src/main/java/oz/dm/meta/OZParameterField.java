/*
 * Resolves a parameter field's value either from an HTTP session attribute or from the field's own
 * default, then converts it to a SQL date or time type, a number or a boolean. The session key
 * comes from the SESSION_KEY attribute in setAttr. setUseSession and setSession must be called
 * before the getters if the session is to be read. Every typed getter goes through
 * getStringFromSession.
 */
package oz.dm.meta;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.servlet.http.HttpSession;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.policy.PolicyExceptionFactory;

public class OZParameterField extends OZBasicDataField {
	
	public static final String _SESSION_KEY = "SESSION_KEY";
	
	private boolean useSession;
	private String sessionKey;
	private HttpSession session;
	
	public void setAttr(AttributeList attr) {
		super.setAttr(attr);
		sessionKey = attr.getValue(_SESSION_KEY);
	}
	
	public void setUseSession(boolean useSession) {
		this.useSession = useSession;
	}
	
	public void setSession(HttpSession session) {
		this.session = session;
	}
	
	// get string value from session using session key
	public String getStringFromSession() throws OZBindException {
		if (sessionKey == null ||  sessionKey.length() == 0) return getString();
		
		if (useSession) {
			if (session != null) {
				Object obj = session.getAttribute(sessionKey);
				if (obj != null) return obj.toString();
			}
			throw PolicyExceptionFactory.createBindException(10101013, getName(), "no assigned value in Session");
		} else {
			cat.warn("No Session. use default for " + getName());
			return getString();
		}
	}

	public Date getDateFromSession() throws OZBindException {
		// isNull tests the field's own value, not the session attribute. A null field yields null
		// here and 0 or false in the primitive getters below. A malformed session string throws
		// the parser's runtime exception.
		if (isNull()) return null;
		return java.sql.Date.valueOf(getStringFromSession());
	}

	public Time getTimeFromSession() throws OZBindException {
		if (isNull()) return null;
		return java.sql.Time.valueOf(getStringFromSession());
	}

	public Timestamp getTimestampFromSession() throws OZBindException {
		if (isNull()) return null;
		return java.sql.Timestamp.valueOf(getStringFromSession());
	}

	public byte getByteFromSession() throws OZBindException {
		if (isNull()) return 0;
		return Byte.parseByte(getStringFromSession());
	}

	public short getShortFromSession() throws OZBindException {
		if (isNull()) return 0;
		return Short.parseShort(getStringFromSession());
	}

	public int getIntFromSession() throws OZBindException {
		if (isNull()) return 0;
		return Integer.parseInt(getStringFromSession());
	}

	public long getLongFromSession() throws OZBindException {
		if (isNull()) return 0l;
		return Long.parseLong(getStringFromSession());
	}

	public float getFloatFromSession() throws OZBindException {
		if (isNull()) return 0.0f;
		return Float.valueOf(getStringFromSession()).floatValue();
	}

	public double getDoubleFromSession() throws OZBindException {
		if (isNull()) return 0.0d;
		return Double.valueOf(getStringFromSession()).doubleValue();
	}

	public boolean getBooleanFromSession() throws OZBindException {
		if (isNull()) return false;
		// Only "true" in any letter case gives true, so "1" or "yes" give false.
		return "TRUE".equalsIgnoreCase(getStringFromSession());
	}

}
