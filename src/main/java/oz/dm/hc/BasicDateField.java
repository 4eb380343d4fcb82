/*
 * Reads a date column from the stream as a long millisecond value and serves it as a Date, Time,
 * Timestamp, string or number. readValue must run first: until then isNull keeps its inherited
 * true, so every getter returns null, the empty mark or zero.
 */
package oz.dm.hc;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.dm.stream.DMInputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public final class BasicDateField extends BasicField {

	private long timeMillis;
	private java.sql.Date date;
	
	protected static OZLog cat =
		OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".BasicDataField");

	public BasicDateField(int _type, int _fieldType) {
		super(_type, _fieldType);
	}
	
	public void readValue(DMInputStream input) throws IOException {
		timeMillis = input.readLong();
		// Long.MIN_VALUE is the stream's null marker, so a null row gives null dates and zero
		// numbers.
		isNull = (timeMillis == Long.MIN_VALUE);
		if (!isNull)
			try {
				date = new java.sql.Date(timeMillis);
			} catch (Exception e) {
				// If building the date throws, the current time is stored instead and the error is
				// logged.
				date = new java.sql.Date(new java.util.Date().getTime());
				cat.error("cat't make date object: ", e);
			}
		else date = new java.sql.Date(0);
	}

	public java.sql.Time getTime() {
		return isNull ? null : new java.sql.Time(timeMillis);
	}

	public java.sql.Date getDate() {
		return isNull ? null : date;
	}

	public java.sql.Timestamp getTimestamp() {
		return isNull ? null : new java.sql.Timestamp(timeMillis);
	}
	
	/**
	 * Returns the date as a yyyy-mm-dd string value.
	 */
	public String getString() {
		return isNull ? NULL_MARK : date.toString();
	}
	
	public long getLong() {
		return isNull ? 0 : timeMillis;
	}
	
	public double getDouble() {
		return isNull ? 0.0d : timeMillis;
	}
}
