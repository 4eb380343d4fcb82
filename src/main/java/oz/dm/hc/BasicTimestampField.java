/*
 * Keeps one instant as epoch milliseconds and returns it as Date, Time or Timestamp, or as raw
 * numbers. Every getter gives null or zero when the Long.MIN_VALUE sentinel was read.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.stream.DMInputStream;

/**
 * TIMESTAMP field read from the stream as epoch milliseconds; Long.MIN_VALUE on the wire marks a
 * null value.
 */
public final class BasicTimestampField extends BasicField {

	private long timeMillis;

	public BasicTimestampField(int type, int fieldType) {
		super(type, fieldType);
	}

	public void readValue(DMInputStream input) throws IOException {
		timeMillis = input.readLong();
		isNull = (timeMillis == Long.MIN_VALUE);
	}

	/**
	 * Each call builds a new object from the same milliseconds, so changing one returned object
	 * does not change this field.
	 */
	public java.sql.Date getDate() {
		return isNull ? null : new java.sql.Date(timeMillis);
	}

	public java.sql.Time getTime() {
		return isNull ? null : new java.sql.Time(timeMillis);
	}

	public java.sql.Timestamp getTimestamp() {
		return isNull ? null : new java.sql.Timestamp(timeMillis);
	}

	/**
	 * Timestamp.toString prints yyyy-mm-dd hh:mm:ss.f in the JVM's default time zone, keeping the
	 * fraction of a second.
	 */
	public String getString() {
		return isNull ? NULL_MARK : getTimestamp().toString();
	}

	/**
	 * The raw milliseconds let callers compare or store the instant without building a date
	 * object.
	 */
	public long getLong() {
		return isNull ? 0 : timeMillis;
	}

	public double getDouble() {
		return isNull ? 0.0d : timeMillis;
	}
}
