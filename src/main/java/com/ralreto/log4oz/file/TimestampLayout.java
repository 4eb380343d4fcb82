/*
 * Formats a log record as a local date-time with milliseconds, then thread name, priority name,
 * subcategory and message, ending in CRLF. One StringBuffer, Calendar and Date are reused across
 * calls, and the text up to the seconds is cached, so calls on one instance must not overlap; the
 * file writers here call it only inside their synchronized writeLog.
 */
package com.ralreto.log4oz.file;

import com.ralreto.log4oz.OZLogPacket;
import com.ralreto.log4oz.LogWriterManager;
import com.ralreto.log4oz.LogLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * Timestamp layout
 * 
 */
public class TimestampLayout implements LogLayout{
	// initial capacity of the output buffer
	private final int initialCapacity = 256;
	// buffers grown beyond this are replaced
	private final int maxCapacity = 1024;

	private StringBuffer buffer = new StringBuffer(initialCapacity);
	// to give the timestamp format
	private Calendar calendar;
	// supplies the timestamp
	private Date date;
	// start of the second whose formatted text is cached in timeChars
	private long lastSecondMillis;
	// cached "yyyy-MM-dd HH:mm:ss," text
	private char[] timeChars = new char[20];

	public TimestampLayout() {
		date = new Date();
		// Calendar.getInstance uses the default time zone, so timestamps are local time.
		calendar = Calendar.getInstance();
	}

	/**
	 *format the packet and return the string it will be logged
	 * 
	 * @param packet the information to be logged
	 *  
	 * @return the formated string which waits to be logged
	 */
	public String format(OZLogPacket packet) {
		// A buffer grown past 1024 chars by a long message is replaced instead of kept at that
		// size; otherwise it is only emptied.
		if (buffer.capacity() > maxCapacity) {
			buffer = new StringBuffer(initialCapacity);
		} else {
			buffer.setLength(0);
		}
		date.setTime(packet.getTimeStamp());
		formatDate(date, buffer);
		buffer.append(" [");
		buffer.append(packet.getThreadName());
		buffer.append("] ");
		buffer.append(LogWriterManager.priorityName(packet.getPriority()));
		buffer.append(" ");
		buffer.append(packet.getSubCategory());
		buffer.append(" - ");
		buffer.append(packet.getMessage());
		buffer.append("\r\n");
		// toString copies the text, so the buffer can be reused on the next call.
		return buffer.toString();
	}

	private StringBuffer formatDate(Date date, StringBuffer buffer) {
		long currentMillis = date.getTime();
		int milliseconds = (int) (currentMillis % 1000);
		// Example: 12:00:05.007 gives milliseconds 7 and the second start 12:00:05.000; if that
		// equals lastSecondMillis, the cached 20 chars are appended instead of querying the
		// calendar.
		if (currentMillis - milliseconds != lastSecondMillis) {
			calendar.setTime(date);
			int start = buffer.length();
			buffer.append(calendar.get(Calendar.YEAR));
			// Calendar.MONTH counts from 0, so 0 maps to -01-.
			switch (calendar.get(Calendar.MONTH)) {
			case 0:
				buffer.append("-01-");
				break;
			case 1:
				buffer.append("-02-");
				break;
			case 2:
				buffer.append("-03-");
				break;
			case 3:
				buffer.append("-04-");
				break;
			case 4:
				buffer.append("-05-");
				break;
			case 5:
				buffer.append("-06-");
				break;
			case 6:
				buffer.append("-07-");
				break;
			case 7:
				buffer.append("-08-");
				break;
			case 8:
				buffer.append("-09-");
				break;
			case 9:
				buffer.append("-10-");
				break;
			case 10:
				buffer.append("-11-");
				break;
			case 11:
				buffer.append("-12-");
				break;
			default:
				buffer.append("-NA-");
				break;
			}
			int date1 = calendar.get(Calendar.DATE);
			if (date1 < 10) {
				buffer.append('0');
			}
			buffer.append(date1);
			buffer.append(' ');
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour < 10) {
				buffer.append('0');
			}
			buffer.append(hour);
			buffer.append(':');
			int mins = calendar.get(Calendar.MINUTE);
			if (mins < 10) {
				buffer.append('0');
			}
			buffer.append(mins);
			buffer.append(':');
			int secs = calendar.get(Calendar.SECOND);
			if (secs < 10) {
				buffer.append('0');
			}
			buffer.append(secs);
			buffer.append(',');
			// Caches the 20 chars of yyyy-MM-dd HH:mm:ss, for reuse within the same second.
			buffer.getChars(start, buffer.length(), timeChars, 0);
			lastSecondMillis = currentMillis - milliseconds;
		} else {
			buffer.append(timeChars);
		}
		// Pads to three digits: 7 becomes 007, 45 becomes 045, 250 stays 250.
		if (milliseconds < 100) {
			buffer.append('0');
		}
		if (milliseconds < 10) {
			buffer.append('0');
		}
		buffer.append(milliseconds);
		return buffer;
	}
}
