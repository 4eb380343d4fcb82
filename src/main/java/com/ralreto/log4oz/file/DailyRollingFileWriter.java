/*
 * Writes formatted log records to one file and, when the date pattern's formatted text changes,
 * renames that file to the name of the period it held and starts a new one. The constructor opens
 * the file, derives a periodicity from the pattern and computes the first archive name from the
 * file's last-modified time. Each writeLog appends the record, and once the clock passes
 * nextCheckMillis it asks the inner calendar for the next boundary and calls rollOver. rollOver
 * compares the archive name for now with scheduledFilename. writeLog, and the rollOver it calls,
 * run under the instance lock.
 */
package com.ralreto.log4oz.file;

import com.ralreto.log4oz.LogWriter;
import com.ralreto.log4oz.OZLogPacket;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import oz.util.SortProperties;

/**
 * This class will automaticlly split logging out by defined time
 * which is configured by DatePattern.Supported DatePatterns are as these:
 *
 * period.name		pattern
 * monthly		'.'yyyy-MM
 * weekly		'.'yyyy-ww
 * daily		'.'yyyy-MM-dd
 * twice-daily	'.'yyyy-MM-dd-a
 * hourly		'.'yyyy-MM-dd-HH
 * minutely 	'.'yyyy-MM-dd-HH-mm
 * 
 */
public class DailyRollingFileWriter implements LogWriter {
	private TimestampLayout layout = null;

	private BufferedWriter out = null;

	private final String fileName;

	private final boolean immediateFlush;

	private final String encoding;

	private final boolean append;

	private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

	/**
	 * Periodicity stays -1 until the constructor sets it; this calendar uses the default time
	 * zone, as sdf does.
	 */
	private PeriodicityCalendar rollingCalendar = new PeriodicityCalendar();

	/**
	 * Starts just behind the construction time, so the first writeLog runs a rollover check.
	 */
	private long nextCheckMillis = System.currentTimeMillis() - 1;

	private String datePattern = "'.'yyyy-MM-dd";

	private Date now = new Date();

	private SimpleDateFormat sdf;

	/**
	 * Name the current file gets at the next rollover: the base name plus the pattern applied to a
	 * time inside the period now being written.
	 */
	private String scheduledFilename;

	public DailyRollingFileWriter(String fileName, boolean append, String datePattern, boolean immediateFlush, String encoding) throws UnsupportedEncodingException {
		this.fileName = fileName;
		this.append = append;
		this.datePattern = datePattern;
		this.immediateFlush = immediateFlush;
		this.encoding = encoding;
		layout = new TimestampLayout();
		openFile();
		if (this.datePattern == null || this.fileName == null)
			throw new IllegalArgumentException("DatePattern is null");
		now.setTime(System.currentTimeMillis());
		sdf = new SimpleDateFormat(this.datePattern);
		// Example: '.'yyyy-MM-dd yields 3, so boundaries fall at local midnight.
		int type = computePeriodicity();
		rollingCalendar.periodicity = type;
		File file = new File(this.fileName);
		// Based on the file's last-modified time, so an appended file is archived under the period
		// of its last write.
		scheduledFilename = this.fileName
				+ sdf.format(new Date(file.lastModified()));
	}

	/**
	 * setProperty do nothing for DailyRollingFileWriter
	 */
	public void setProperty(SortProperties p) throws Exception {
	}

	public synchronized void writeLog(OZLogPacket packet) {
		try {
			String message = layout.format(packet);
			// A failed open or rollover leaves out null; the next write reopens the file in append
			// mode.
			if (out == null)
				out = openAppendWriter();
			out.write(message);
			if (packet.isThrowable()) {
				String throwable = packet.getThrowable();
				out.write(throwable);
			}
			if (immediateFlush)
				out.flush();
			// The check runs after the record is written, so a record that crosses a boundary
			// still goes into the old file before it is renamed.
			long n = System.currentTimeMillis();
			if (n >= nextCheckMillis) {
				now.setTime(n);
				// Example with minutely periodicity: a check at 10:15:42.300 sets the next check
				// to 10:16:00.000.
				nextCheckMillis = rollingCalendar.nextTime(now);
				try {
					rollOver();
				} catch (IOException e) {
				}
			}
		} catch (IOException e) {
		}
	}

	public void release() {
		closeWriter();
	}

	private void openFile() throws UnsupportedEncodingException {
		try {
			if (encoding == null || encoding.length() == 0) {
				FileOutputStream ostream = new FileOutputStream(fileName,
						append);
				OutputStreamWriter osw = new OutputStreamWriter(ostream);
				out = new BufferedWriter(osw);
			} else {
				FileOutputStream ostream = new FileOutputStream(fileName,
						append);
				OutputStreamWriter osw = new OutputStreamWriter(ostream,
						encoding);
				out = new BufferedWriter(osw);
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException extends IOException, so it is caught first to reach the
			// caller instead of being printed as a failed open.
			throw e;
		} catch (IOException e) {
			// Other open failures are printed to stderr and leave out null for writeLog to retry.
			out = null;
			System.err.println("Could not open log file " + fileName + ": " + e);
		}
	}

	// Finds the smallest periodicity whose next roll time changes the formatted pattern.
	private int computePeriodicity() {
		// GMT and the epoch make the result depend only on the pattern, not on the local clock.
		PeriodicityCalendar cal = new PeriodicityCalendar(GMT_ZONE,
				Locale.ENGLISH);

		Date epoch = new Date(0);
		if (datePattern != null) {
			// Tries periods from minute (0) to month (5) and returns the first whose next boundary
			// changes the formatted text. Example: for '.'yyyy-MM-dd the minute, hour and half-day
			// boundaries still show the same day, the day boundary does not, giving 3.
			for (int i = 0; i <= 5; i++) {
				DateFormat DAILY_ROLLING_FILE_PATTERN = new SimpleDateFormat(
						datePattern);
				DAILY_ROLLING_FILE_PATTERN.setTimeZone(GMT_ZONE);
				String r0 = DAILY_ROLLING_FILE_PATTERN.format(epoch);
				cal.periodicity = i;

				String r1 = DAILY_ROLLING_FILE_PATTERN.format(new Date(cal
						.nextTime(epoch)));

				if (r0 != null && r1 != null && !r0.equals(r1))
					return i;
			}
		}
		// No supported period changes the text, as with a year-only pattern; computeRollTime
		// rejects -1.
		return -1;
	}

	private void rollOver() throws IOException {
		if (datePattern == null)
			return;
		String datedFilename = fileName +
				sdf.format(now);
		// The last days of December can fall in week 1 of the next year; raising the year keeps
		// the name from pairing the old year with week 1.
		if (datePattern.equals("'.'yyyy-ww")) {
			Calendar c = Calendar.getInstance();
			c.setTime(now);
			if (c.get(Calendar.WEEK_OF_YEAR) == 1
					&& c.get(Calendar.MONTH) == 11) {
				c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
				datedFilename = fileName +
						sdf.format(c.getTime());
			}
		}
		// Same period as the current file, so nothing is renamed.
		if (scheduledFilename.equals(datedFilename))
			return;
		closeWriter();
		File target = new File(scheduledFilename);
		// An old archive with the same name is removed so renameTo can take its place.
		if (target.exists()) {
			target.delete();
		}
		File file = new File(fileName);
		boolean result = file.renameTo(target);
		if (result) {
		}
		try {
			// If the rename failed, writing continues into the same file in append mode instead of
			// truncating it.
			if (result)
				openFile();
			else
				out = openAppendWriter();
		} catch (IOException e) {
			out = null;
		}
		// Set even when the rename failed, so the next archive is named after the period now
		// starting.
		scheduledFilename = datedFilename;
	}

	// Reopens the current file without truncating it, keeping what it already holds.
	private BufferedWriter openAppendWriter() throws IOException {
		FileOutputStream ostream = new FileOutputStream(fileName, true);
		if (encoding == null || encoding.length() == 0)
			return new BufferedWriter(new OutputStreamWriter(ostream));
		return new BufferedWriter(new OutputStreamWriter(ostream, encoding));
	}

	private void closeWriter() {
		if (this.out != null) {
			try {
				this.out.flush();
				this.out.close();
			} catch (IOException e) {
			}
		}
	}

	private class PeriodicityCalendar extends GregorianCalendar {

		public int periodicity = -1;

		PeriodicityCalendar() {
		}

		PeriodicityCalendar(TimeZone timeZone, Locale locale) {
			super(timeZone, locale);
		}

		public long nextTime(Date now) {

			return computeRollTime(now).getTime();

		}

		public Date computeRollTime(Date now) {

			// Truncates this calendar to the start of the current period, then adds one period,
			// giving the first instant of the next.
			setTime(now);

			switch (periodicity) {

			case 0:
				set(MILLISECOND, 0);

				set(SECOND, 0);

				add(MINUTE, 1);

				break;

			case 1:
				set(MILLISECOND, 0);

				set(SECOND, 0);

				set(MINUTE, 0);

				add(HOUR_OF_DAY, 1);

				break;

			case 2:

				set(MILLISECOND, 0);

				set(SECOND, 0);

				set(MINUTE, 0);

				// Before noon the boundary is 12:00 the same day; from noon on it is midnight of
				// the next day.
				if (get(HOUR_OF_DAY) < 12) {

					set(HOUR_OF_DAY, 12);

				} else {

					set(HOUR_OF_DAY, 0);

					add(DATE, 1);

				}

				break;

			case 3:

				set(MILLISECOND, 0);

				set(SECOND, 0);

				set(MINUTE, 0);

				set(HOUR_OF_DAY, 0);

				add(DATE, 1);

				break;

			case 4:

				set(MILLISECOND, 0);

				set(SECOND, 0);

				set(MINUTE, 0);

				set(HOUR_OF_DAY, 0);

				set(DAY_OF_WEEK, getFirstDayOfWeek());

				// Starts from the first day of the current week per the calendar's locale, then
				// adds one week.
				add(WEEK_OF_YEAR, 1);

				break;

			case 5:

				set(MILLISECOND, 0);

				set(SECOND, 0);

				set(MINUTE, 0);

				set(HOUR_OF_DAY, 0);

				set(DAY_OF_MONTH, 1);

				add(MONTH, 1);

				break;

			default:

				// Reached with periodicity -1, when the pattern matched no period.
				throw new IllegalStateException("Unknown periodicity type.");

			}

			return getTime();

		}

	}
}
