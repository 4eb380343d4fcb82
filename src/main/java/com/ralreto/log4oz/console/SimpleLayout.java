package com.ralreto.log4oz.console;

import com.ralreto.log4oz.OZLogPacket;
import com.ralreto.log4oz.LogWriterManager;
import com.ralreto.log4oz.LogLayout;

/**
 * SimpleLayout consists of the time relative to the logging start, the thread name,
 * the level of log statement and finally the subcategory and message being logged.<BR>
 * Sample output: 176 [main] DEBUG dummy - Message 1 <BR>
 * 
 */
public class SimpleLayout implements LogLayout {
	private final int initialCapacity = 256;

	private final int maxCapacity = 1024;

	/**
	 * This buffer is reused by every call, so calls must not overlap; ConsoleWriter calls format
	 * only inside its synchronized writeLog.
	 */
	private StringBuffer buffer = new StringBuffer(initialCapacity);

	private char[] timeChars = new char[20];

	/**
	 * format the output
	 * 
	 * @param packet
	 *            the information to be logged
	 * 
	 * @return the formated information
	 */
	public String format(OZLogPacket packet) {

		// A buffer that a long message grew past 1024 chars is dropped and replaced; a smaller one
		// is reused.
		if (buffer.capacity() > maxCapacity) {
			buffer = new StringBuffer(initialCapacity);
		} else {
			buffer.setLength(0);
		}

		// Milliseconds since the logging start, e.g. stamp 1176 with start time 1000 prints "176".
		buffer.append(Long.toString(packet.getTimeStamp()
				- OZLogPacket.getStartTime()));
		buffer.append(" [");
		buffer.append(packet.getThreadName());
		buffer.append("] ");
		buffer.append(LogWriterManager.priorityName(packet.getPriority()));
		buffer.append(" ");
		buffer.append(packet.getSubCategory());
		buffer.append(" - ");
		buffer.append(packet.getMessage());
		buffer.append("\r\n");
		return buffer.toString();
	}
}
