/*
 * Describes one named holiday rule made of a base-day pattern, a calendar type, and two ints,
 * start and end. setBaseDay checks the pattern's shape, and setType folds unknown values to
 * "solar". read goes through those same setters, so a value from the stream can be rejected or
 * changed on the way in. read and write both use the order name, baseDay, type, start, end.
 */
package oz.scheduler.holiday;

import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;

public class TaskHolidayInfo implements Serializable {
	static final long	serialVersionUID	= 4353921262927783000L;

	private String		name				= null;
	private String		baseDay				= null;
	private String		type				= null;
	private int			start				= 0;
	private int			end					= 0;

	public TaskHolidayInfo(String name) throws SchedulerException {
		if (name == null || name.indexOf(";") != -1) {
			throw (new SchedulerException("name must not be null and consist ';' character. [" + name + "]"));
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Accepts a 10-character value that splits on '-' into exactly three parts of widths 4, 2 and
	 * 2. Each part is either the literal placeholder yyyy, MM or dd, or something Integer.parseInt
	 * accepts. For example, "yyyy-12-25" passes, but "2007-1-015" fails: it is 10 characters long,
	 * yet its month part "1" has one character. Only shape and parsing are checked, not the date's
	 * values, and a failure leaves the previous baseDay unchanged.
	 */
	public void setBaseDay(String baseDay) throws SchedulerException {
		String message = "baseDay must not be null and must be yyyy-MM-dd, yyyy-MM-01, yyyy-01-01, 2007-01-01 pattern. ["
				+ this.getName() + ", " + baseDay + "]";

		if (baseDay == null || baseDay.length() != 10) {
			throw new SchedulerException(message);
		}

		StringTokenizer st = new StringTokenizer(baseDay, "-");
		if (st.countTokens() != 3) {
			throw new SchedulerException(message);
		}
		String yyyy = (String) st.nextElement();
		if (yyyy.length() != 4) {
			throw new SchedulerException(message);
		} else {
			if (!yyyy.equals("yyyy")) {
				try {
					Integer.parseInt(yyyy);
				} catch (NumberFormatException ne) {
					throw new SchedulerException(message);
				}
			}
		}
		
		String MM = (String) st.nextElement();
		if (MM.length() != 2) {
			throw new SchedulerException(message);
		} else {
			if (!MM.equals("MM")) {
				try {
					Integer.parseInt(MM);
				} catch (NumberFormatException ne) {
					throw new SchedulerException(message);
				}
			}
		}

		String dd = (String) st.nextElement();
		if (dd.length() != 2) {
			throw new SchedulerException(message);
		} else {
			if (!dd.equals("dd")) {
				try {
					Integer.parseInt(dd);
				} catch (NumberFormatException ne) {
					throw new SchedulerException(message);
				}
			}
		}

		this.baseDay = baseDay;
	}

	public String getBaseDay() {
		return baseDay;
	}

	/**
	 * Null, or any value other than "solar" and "lunar", is stored as "solar".
	 */
	public void setType(String type) {
		if (!"solar".equals(type) && !"lunar".equals(type)) {
			type = "solar";
		}
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public boolean isLunar() {
		if ("lunar".equals(getType())) {
			return true;
		}
		return false;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStart() {
		return start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getEnd() {
		return end;
	}
	
	/**
	 * The name is assigned as read, without the constructor's ';' check. baseDay goes through
	 * setBaseDay and throws SchedulerException for a malformed value.
	 */
	public void read(OZDataInputStream in) throws IOException, SchedulerException {
		this.name = in.readString();
		this.setBaseDay(in.readString());
		this.setType(in.readString());
		this.setStart(in.readInt());
		this.setEnd(in.readInt());
	}
	
	public void write(OZDataOutputStream out) throws IOException {
		out.writeString( this.getName() );
		out.writeString( this.getBaseDay() );
		out.writeString( this.getType() );
		out.writeInt( this.getStart() );
		out.writeInt( this.getEnd() );
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[Name=" + name + "]");
		buffer.append("[BaseDay=" + baseDay + "]");
		buffer.append("[type=" + type+ "]");
		buffer.append("[start=" + start+ "]");
		buffer.append("[end=" + end+ "]");

		return buffer.toString();
	}
}
