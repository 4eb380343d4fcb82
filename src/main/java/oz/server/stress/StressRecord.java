/*
 * Holds the timings of one stress-test request, split into a form phase and a data-module phase.
 * It renders them either as a slash-separated text line or as an HTML table row, and their columns
 * match columnHeaders and headerRow. Each rendering call also adds the record's valid durations to
 * class-wide sums and counts under the class lock, so the totals reflect every rendering call.
 */
package oz.server.stress;

import java.text.SimpleDateFormat;
import java.util.Date;

class StressRecord {
	/**
	 * Formats minutes, seconds and milliseconds only, so hours are dropped and two times an hour
	 * apart print alike; each record has its own formatter.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss.SSS");
	Date formStartTime;
	Date formEndTime;
	Date dmStartTime;
	Date dmEndTime;
	int threadId;
	int resultCode;
	String reportName;
	String odiName;

	long dmTimeDelta;
	long formTimeDelta;

	/**
	 * Running sums and counts shared by all records, updated only under the StressRecord.class
	 * lock; a mean is total over count, e.g. 600 ms over 3 records gives 200 ms.
	 */
	static double totalFormTime= 0;
	static double formCount =0;
	
	static double totalDmTime= 0;
	static double dmCount = 0;

	
	/**
	 * Returns -1 if either time is missing; otherwise it returns the milliseconds from start to
	 * end and caches them in formTimeDelta, e.g. 1000 and 1250 give 250. A negative value means
	 * the end precedes the start.
	 */
	long computeFormDelta() {
		if (formEndTime == null || formStartTime == null)
			return -1;
		formTimeDelta = formEndTime.getTime() - formStartTime.getTime();

		return formTimeDelta;
	}

	/**
	 * Same as computeFormDelta for the data-module phase, caching the result into dmTimeDelta.
	 */
	long computeDmDelta() {
		if (dmEndTime == null || dmStartTime == null)
			return -1;
		dmTimeDelta = dmEndTime.getTime() - dmStartTime.getTime();
		return dmTimeDelta;
	}




	/**
	 * Column order must stay in step with the fields appended by toString.
	 */
	public static String columnHeaders() {
		StringBuffer sb = new StringBuffer();
		sb.append("threadID");
		sb.append(" / ");
		sb.append("reportName");
		sb.append(" / ");
		sb.append("resultCode");
		sb.append(" / ");
		sb.append("formStartTime");
		sb.append(" / ");
		sb.append("formEndTime");
		sb.append(" / ");
		sb.append("formTimeDelte");
		sb.append(" / ");
		sb.append("dmStartTime");
		sb.append(" / ");
		sb.append("dmEndTime");
		sb.append(" / ");
		sb.append("dmTimeDelta");

		return sb.toString();
	}

	/**
	 * Cell order must stay in step with toHtmlRow.
	 */
	public static String headerRow() {
		StringBuffer sb = new StringBuffer();

		sb.append("<tr><td width=100>");
		sb.append("threadID");
		sb.append("</td><td width=150>");
		sb.append("reportName");
		sb.append("</td><td width=100>");
		sb.append("resultCode");
		sb.append("</td><td width=100>");
		sb.append("formStartTime");
		sb.append("</td><td width=100>");
		sb.append("formEndTime");
		sb.append("</td><td width=100>");
		sb.append("formTimeDelte");
		sb.append("</td><td width=100>");
		sb.append("dmStartTime");
		sb.append("</td><td width=100>");
		sb.append("dmEndTime");
		sb.append("</td><td width=100>");
		sb.append("dmTimeDelta");
		sb.append("</td>");

		return sb.toString();
	}

	/**
	 * Unset times print as null, and their delta prints as -1.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.threadId);
		sb.append(" / ");
		sb.append(this.reportName);
		sb.append(" / ");
		sb.append(this.resultCode);
		sb.append(" / ");
		sb.append( (this.formStartTime == null) ? "null" : this.dateFormat.
				  format(this.formStartTime));
		sb.append(" / ");

		sb.append( (this.formEndTime == null) ? "null" : this.dateFormat.
				  format(this.formEndTime));
		sb.append(" / ");
		sb.append(computeFormDelta());
		sb.append(" / ");

		sb.append( (this.dmStartTime == null) ? "null" : this.dateFormat.
				  format(this.dmStartTime));
		sb.append(" / ");

		sb.append( (this.dmEndTime == null) ? "null" : this.dateFormat.
				  format(this.dmEndTime));
		sb.append(" / ");
		sb.append(computeDmDelta());
		
		// common data update
		synchronized (StressRecord.class) {
			if(this.formEndTime != null && computeFormDelta() >= 0) {
				formCount += 1;
				totalFormTime += this.formTimeDelta;			
			}
			if(this.dmEndTime != null && computeDmDelta() >= 0) {
				dmCount += 1;
				totalDmTime += this.dmTimeDelta;
			}
		}
		
		return sb.toString();
	}

	/**
	 * Synchronized on the record, and it also takes the class lock inside for the shared totals,
	 * using the same accumulation rule as toString.
	 */
	public synchronized String toHtmlRow() {
		StringBuffer sb = new StringBuffer();
		sb.append("<tr><td width=100 align=right>");
		sb.append(this.threadId);
		sb.append("</td><td width=150 align=right>");
		sb.append(this.reportName);
		sb.append("</td><td width=100 align=right>");
		sb.append(this.resultCode);
		sb.append("</td><td width=100 align=right>");
		sb.append( (this.formStartTime == null) ? "null" : this.dateFormat.
				  format(this.formStartTime));
		sb.append("</td><td width=100 align=right>");

		sb.append( (this.formEndTime == null) ? "null" : this.dateFormat.
				  format(this.formEndTime));
		sb.append("</td><td width=100 align=right>");

		sb.append(computeFormDelta());
		sb.append("</td><td width=100 align=right>");

		sb.append( (this.dmStartTime == null) ? "null" : this.dateFormat.
				  format(this.dmStartTime));
		sb.append("</td><td width=100 align=right>");

		sb.append( (this.dmEndTime == null) ? "null" : this.dateFormat.
				  format(this.dmEndTime));

		sb.append("</td><td width=100 align=right>");

		sb.append(computeDmDelta());
		sb.append("</td>");
		
		// common data update
		synchronized (StressRecord.class) {
			if(this.formEndTime != null && computeFormDelta() >= 0) {
				formCount += 1;
				totalFormTime += this.formTimeDelta;			
			}
			if(this.dmEndTime != null && computeDmDelta() >= 0) {
				dmCount += 1;
				totalDmTime += this.dmTimeDelta;
			}
		}
		
		return sb.toString();
	}
}
