/*
 * Immutable record of one log event, filled entirely in the constructor: names, priority, message,
 * the throwable rendered as stack-trace text, the creation time and the name of the calling
 * thread.
 */
package com.ralreto.log4oz;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class OZLogPacket {

	private final String m_subCategory;

	private final String m_category;

	private final int m_priority;

	private final String m_message;

	private final boolean m_isThrowable;

	private final String m_throwable;

	private final long m_timeStamp;

	private final String m_threadName;

	/**
	 * Set once when the class loads and shared by all packets.
	 */
	private static long m_startTime = System.currentTimeMillis();

	/**
	 * 생성자
	 * 
	 * @param subCategory
	 *            서브 카테고리명
	 * @param category
	 *            카테고리명
	 * @param priority
	 *            로그 우선순위
	 * @param message
	 *            로그 메시지
	 * @param throwable
	 *            예외
	 */
	public OZLogPacket(String subCategory, String category, int priority, String message, Throwable throwable) {
		m_subCategory = subCategory;
		m_category = category;
		m_priority = priority;
		// A null message becomes an empty string, so getMessage never returns null.
		m_message = message == null ? "" : message;
		if (throwable == null) {
			m_throwable = null;
			m_isThrowable = false;
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The writer flushes automatically; any exception while printing is swallowed, and
			// whatever text was already written is kept.
			try {
				throwable.printStackTrace(new PrintWriter(out, true));
				out.flush();
			} catch (Exception ex) {
			}
			// Decoded with the platform default charset, the same charset the PrintWriter used to
			// encode.
			m_throwable = new String(out.toByteArray());
			m_isThrowable = true;
		}
		m_timeStamp = System.currentTimeMillis();
		m_threadName = Thread.currentThread().getName();
	}

	public static long getStartTime() {
		return m_startTime;
	}

	public long getTimeStamp() {
		return m_timeStamp;
	}

	public String getThreadName() {
		return m_threadName;
	}

	public int getPriority() {
		return m_priority;
	}

	public String getSubCategory() {
		return m_subCategory;
	}

	public String getMessage() {
		return m_message;
	}

	public boolean isThrowable() {
		return m_isThrowable;
	}

	public String getThrowable() {
		return m_throwable;
	}

}
