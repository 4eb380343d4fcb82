/*
 * Reads scheduling settings, checks each one, and writes the accepted value into the matching
 * field of task, so task must be set before any parse method runs. The getter methods fetch values
 * from properties and trim them, with fallbacks for the end date keys. Each parse method takes one
 * such string and throws SchedulerException with a readable message when it is out of format or
 * range; otherwise it stores the value. Separately, encode and decode form a reversible per-byte
 * transform. readEncodedFile loads a whole file, drops its leading header byte and runs decode on
 * the rest.
 */
package oz.scheduler.task;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

public class TaskManager {
    /**
     * Target of every parse method; each one writes only its own field here, as a Calendar, an int
     * code or the checked string itself.
     */
    TaskInfo task;
    /**
     * Source read by the getters below; the parse methods take their strings from callers, not
     * from here.
     */
    SortProperties properties;
    private SortProperties auxProperties;
    private static TaskManager instance;

    /**
     * Rotation amount for a byte index, cycling 0,5,2,7,4,1,6,3 over every 8 bytes, so byte 0 and
     * every eighth byte after it are not rotated.
     */
    private static final int shiftFor(int index) { return (index*5)%8; }
    /**
     * Mask keeping bits shift..7 of a byte, e.g. maskFor(5) = (0xFF>>>5)<<5 = 0xE0, while
     * maskFor(0) is 0xFF and maskFor(8) is 0.
     */
    private static final int maskFor(int shift) { return (0xFF >>> shift) << shift; }

    // XOR, per-byte bit rotation and chaining with the previous byte; the result starts with a header byte
    static byte[] encode(String plain) {
        // getBytes uses the platform default charset, so the same text can give different bytes on
        // different systems.
        byte[] buf = plain.getBytes();
        // Holds the previous output byte; starting at 0 leaves byte 0 unchained.
        byte p_dec = 0;
        for( int i = 0; i < buf.length; i++ ) {
            buf[i] ^= 0xffffff95;
            int k = shiftFor(i);
            int t = 8 - k;
            // b is the upper 8-k bits moved down, and with the next line this rotates the byte
            // right by k, e.g. k=5 moves bits 5..7 to 0..2 and bits 0..4 to 3..7.
            byte b = (byte)((buf[i] & maskFor(k)) >>> k);
            // Chaining on the already transformed previous byte makes each output byte depend on
            // every earlier input byte.
            buf[i] = (byte)( (buf[i] << t | b) ^ p_dec );
            p_dec = buf[i];
        }
        // Output is one byte longer than the input: the header sits at index 0 and the transformed
        // bytes follow.
        byte[] r = new byte[buf.length+1];
        r[0] = -112;
        for( int i = 0; i < buf.length; i++ ) { r[i+1] = buf[i]; }
        return r;
    }

    /**
     * Reads the whole file into memory in 2048-byte chunks, then returns decode of everything
     * after the first byte; a file holding only the header gives an empty array.
     */
    public static byte[] readEncodedFile(String filename) throws IOException {
        BufferedInputStream bis = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(filename));
            byte[] buf = new byte[2048];
            int count = -1;
            // read returns -1 at end of stream, which ends the loop; a blocking file read returns
            // at least one byte while data remains.
            while( (count=bis.read(buf)) > 0 ) { bos.write(buf,0,count); }
            bos.flush();
            bos.close();
            byte[] buf2 = bos.toByteArray();
            // header byte; its value is not checked
            byte ver = (byte)(buf2[0] ^ 0xffffff95);
            if( buf2.length == 1 ) { return new byte[0]; }
            // Copies the payload without the header so decode can work in place on it.
            byte[] buf3 = new byte[buf2.length-1];
            for( int i = 0; i < buf3.length; i++ ) { buf3[i] = buf2[i+1]; }
            return decode(buf3);
        } finally {
            // Closing in finally releases the file handle even when reading or decoding throws.
            if( bis != null ) { bis.close(); }
        }
    }

    /**
     * Reverses encode in place and returns the same array. It runs from the last byte down because
     * undoing the chain at index i needs buf[i-1] still in transformed form; going upward would
     * XOR with an already restored byte. readEncodedFile only calls it with at least one byte,
     * which the buf[0] step below requires.
     */
    private static byte[] decode(byte[] buf) {
        int a = buf.length;
        for( int i = a-1; i > 0; i-- ) {
            buf[i] ^= buf[i-1];
            int k = shiftFor(i);
            int t = 8 - k;
            // Takes the top k bits down, and with the next line this rotates left by k, undoing
            // encode's right rotation at the same index.
            byte b = (byte)((buf[i] & maskFor(t)) >>> t);
            buf[i] = (byte)((buf[i] << k) | b);
            // The fixed XOR is undone last, mirroring encode, which applied it first.
            buf[i] ^= 0xffffff95;
        }
        // Index 0 has no chain partner, so it is handled outside the loop; shiftFor(0) is 0, so
        // the rotation leaves it unchanged and only the XOR remains.
        int k = shiftFor(0);
        int t = 8 - k;
        byte b = (byte)((buf[0] & maskFor(t)) >>> t);
        buf[0] = (byte)((buf[0] << k) | b);
        buf[0] ^= 0xffffff95;
        return buf;
    }

    /**
     * Maps the launch type name, ignoring case, to 0, 1 or 2 and stores that code in
     * task.scheduleType; any other text, including one with surrounding spaces, is rejected.
     */
    final int parseLaunchType(String v) throws SchedulerException {
        int r;
        if( v.equalsIgnoreCase("immediately") ) {
            r = 0;
        } else if( v.equalsIgnoreCase("once") ) {
            r = 1;
        } else if( v.equalsIgnoreCase("periodically") ) {
            r = 2;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'launch_type' is invalid. ");
            sb.append("Should be 'immediately' or 'once' or 'periodically'");
            throw new SchedulerException(sb.toString());
        }
        task.scheduleType = r;
        return r;
    }

    /**
     * Strict parse of yyyy-MM-dd/HH:mm into task.nextTime; non-lenient mode rejects out-of-range
     * fields such as month 13 or minute 60 instead of rolling them over. SimpleDateFormat.parse
     * reads from the start of the text and may leave trailing characters unused.
     */
    final String parseExecutionTime(String v) throws SchedulerException {
        try {
            Calendar c = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd/HH:mm");
            sdf.setLenient(false);
            c.setTime(sdf.parse(v));
            task.nextTime = c;
            return v;
        } catch( ParseException pe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'execution_...'(");
            sb.append("execution time").append(") is invalid.");
            throw new SchedulerException(sb.toString());
        }
    }

    /**
     * Same strict scheme as parseExecutionTime but for a date only, so task.startTime holds
     * midnight of that day in the default time zone.
     */
    final String parseStartDate(String v) throws SchedulerException {
        try {
            Calendar c = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setLenient(false);
            c.setTime(sdf.parse(v));
            task.startTime = c;
            return v;
        } catch( ParseException pe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'start_...'(");
            sb.append("scheduling start time").append(") is invalid.");
            throw new SchedulerException(sb.toString());
        }
    }

    /**
     * Unlike the two parsers above, this one keeps the default lenient mode, so an out-of-range
     * field such as hour 25 is carried into the next unit rather than rejected.
     */
    final String parseEndTime(String v) throws SchedulerException {
        try {
            Calendar c = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            c.setTime(sdf.parse(v));
            task.endTime = c;
            return v;
        } catch( ParseException pe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'end...'(");
            sb.append("scheduling end time").append(") is invalid.");
            throw new SchedulerException(sb.toString());
        }
    }

    /**
     * Accepts any non-negative integer, so 0 passes here while the weekly and monthly intervals
     * need at least 1. The SchedulerException thrown inside the try is not a
     * NumberFormatException, so it passes straight out past the catch.
     */
    final String parseDailyEveryDays(String v) throws SchedulerException {
        int day;
        try {
            day = Integer.parseInt(v);
            if( day < 0 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(v).append(") of 'daily_every_days' is lower than 0.");
                throw new SchedulerException(sb.toString());
            }
        } catch( NumberFormatException nfe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'daily_every_days' is invalid number format.");
            throw new SchedulerException(sb.toString());
        }
        task.dayInterval = day;
        return v;
    }

    /**
     * Interval in weeks, 1 or more; e.g. "0" is rejected by the range check and "two" by the
     * number-format catch.
     */
    final String parseWeeklyEveryWeeks(String v) throws SchedulerException {
        int week;
        try {
            week = Integer.parseInt(v);
            if( week < 1 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(v).append(") of 'weekly_every_weeks' should have been bigger than 0.");
                throw new SchedulerException(sb.toString());
            }
        } catch( NumberFormatException nfe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'weekly_every_weeks' is invalid number format.");
            throw new SchedulerException(sb.toString());
        }
        task.weekInterval = week;
        return v;
    }

    /**
     * Only emptiness is checked; the text is stored as given, with no check of which days it
     * names.
     */
    final String parseWeekDays(String v) throws SchedulerException {
        if( v.length() == 0 ) {
            throw new SchedulerException("Any day of the week is not checked.");
        }
        task.weekDays = v;
        return v;
    }

    /**
     * Same rule as parseWeeklyEveryWeeks, storing the month interval instead.
     */
    final String parseMonthlyEveryMonths(String v) throws SchedulerException{
        int month;
        try {
            month = Integer.parseInt(v);
            if( month < 1 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(v).append(") of 'monthly_every_months' should have been bigger than 0.");
                throw new SchedulerException(sb.toString());
            }
        } catch( NumberFormatException nfe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'monthly_every_months' is invalid number format.");
            throw new SchedulerException(sb.toString());
        }
        task.monthInterval = month;
        return v;
    }

    /**
     * Accepts three forms and stores the possibly rewritten string in task.monthDay: a
     * week-of-month form starting with T or t, the word LAST in any case, or a plain day number 1
     * to 31 kept as typed.
     */
    final String parseMonthlyDay(String v) throws SchedulerException {
        int day;
        // The week form is T, a week character, then a day name, e.g. "T2monday" or "tLfriday"; at
        // least three characters are needed for the day part to be non-empty.
        if( v.charAt(0) == 'T' || v.charAt(0) == 't' ) {
            if( v.length() < 3 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(v).append(") of '");
                sb.append("monthly_which_week").append("'+'").append("monthly_which_week_day").append("' is invalid.");
                throw new SchedulerException(sb.toString());
            }
            // L is rewritten to 5, the highest week accepted below, so "TLfriday" becomes
            // "T5friday"; no day name contains an uppercase L, so only the week character changes.
            v = v.replace('L', '5');
            char c = v.charAt(1);
            if( c < '1' || c > '5' ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(v).append(") of '");
                sb.append("monthly_which_week").append("' should have been between '1' and '5'.");
                throw new SchedulerException(sb.toString());
            }
            // The day name is replaced by its number from Sunday 1 to Saturday 7, matching
            // Calendar's DAY_OF_WEEK values, so "T5friday" is stored as "T5-6"; the T keeps its
            // original case.
            String dayOfWeek = v.substring(2);
            String weekstr = v.substring(0, 2);
            if( dayOfWeek.equalsIgnoreCase("sunday") ) {
                v = weekstr + "-1";
            } else if( dayOfWeek.equalsIgnoreCase("monday") ) {
                v = weekstr + "-2";
            } else if( dayOfWeek.equalsIgnoreCase("tuesday") ) {
                v = weekstr + "-3";
            } else if( dayOfWeek.equalsIgnoreCase("wednesday") ) {
                v = weekstr + "-4";
            } else if( dayOfWeek.equalsIgnoreCase("thursday") ) {
                v = weekstr + "-5";
            } else if( dayOfWeek.equalsIgnoreCase("friday") ) {
                v = weekstr + "-6";
            } else if( dayOfWeek.equalsIgnoreCase("saturday") ) {
                v = weekstr + "-7";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(dayOfWeek).append(") of '");
                sb.append("monthly_which_week_day").append("' is wrong day of the week.");
                throw new SchedulerException(sb.toString());
            }
        } else if( v.equalsIgnoreCase("LAST") ) {
            // "LAST" is taken as it is
        } else {
            try {
                // The number is only checked; v is stored unchanged, so "07" stays "07".
                day = Integer.parseInt(v);
                if( day < 1 || day > 31 ) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("The value (").append(v).append(") of 'monthly_days' should have been between '1' and '31'.");
                    throw new SchedulerException(sb.toString());
                }
            } catch( NumberFormatException nfe ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(v).append(") of 'monthly_days' is invalid number format.");
                throw new SchedulerException(sb.toString());
            }
        }
        task.monthDay = v;
        return v;
    }

    /**
     * Checks a comma-separated list of days of the month, each 1 to 31 and strictly rising, then
     * stores the original text in task.weekdayDates. For "1, 15,31" the trimmed tokens pass; "5,5"
     * fails as unsorted because equal values count as out of order. An empty string has no tokens
     * and is stored as is.
     */
    final void parseMonthlyUserDays(String v) throws SchedulerException {
        StringTokenizer stok = new StringTokenizer(v, ",");
        // str keeps the token being parsed so the number-format message can name it.
        String str = "";
        // -1 is below every valid day, so the first token always passes the order check.
        int prevDay = -1;
        try {
            while( stok.hasMoreTokens() ) {
                str = stok.nextToken().trim();
                int day = Integer.parseInt(str);
                if( day < 1 || day > 31 ) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("The value ('").append(str).append("' in ").append(v).append(") of '");
                    sb.append("monthly_user_defined_days").append("' should have been between '1' and '31'.");
                    throw new SchedulerException(sb.toString());
                }
                if( prevDay >= day ) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("The value (").append(v).append(") of '");
                    sb.append("monthly_user_defined_days").append("' is not sorted.");
                    throw new SchedulerException(sb.toString());
                }
                prevDay = day;
            }
        } catch( NumberFormatException nfe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value ('").append(str).append("' in ").append(v).append(") of '");
            sb.append("monthly_user_defined_days").append("' is invalid number format.");
            throw new SchedulerException(sb.toString());
        }
        task.weekdayDates = v;
    }

    /**
     * Splits at the first colon into hour and minute, e.g. "7:05" gives 7 and 5, checks 0-23 and
     * 0-59, and stores the original string in task.fixedTime.
     */
    final String parseOnceTime(String v) throws SchedulerException {
        int hour = 0;
        int minute = 0;
        try {
            hour = Integer.parseInt(v.substring(0, v.indexOf(':')));
            if( hour < 0 || hour > 23 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(hour).append(") of 'once_hour' should have been between '0' and '23'.");
                throw new SchedulerException(sb.toString());
            }
            minute = Integer.parseInt(v.substring(v.indexOf(':')+1));
            if( minute < 0 || minute > 59 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(minute).append(") of 'once_min' should have been between '0' and '59'.");
                throw new SchedulerException(sb.toString());
            }
        } catch( NumberFormatException nfe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value (").append(v).append(") of 'once_hour'+'once_min' is invalid number format.");
            throw new SchedulerException(sb.toString());
        }
        task.fixedTime = v;
        return v;
    }

    /**
     * Reads six integers separated by any of ':', ',' or '-' as period, start and end, each as
     * hours then minutes, and stores the original text in task.timeWindow. For "1:30,09:00-17:00"
     * the period is 90, start 540 and end 1020; 540+90 = 630 stays within 1020, so it passes.
     * Tokens after the sixth are not read.
     */
    final String parseRepeatPeriod(String v) throws SchedulerException {
        int a = 0;
        int[] intArray = new int[6];
        try {
            StringTokenizer stz = new StringTokenizer(v, ":,-");
            for( int i = 0; i < 6; i++ ) {
                // a records the index being parsed, for the error message in the catch.
                intArray[a=i] = Integer.parseInt(stz.nextToken());
            }
            if( intArray[0] < 0 || intArray[0] > 23 || intArray[1] < 0 || intArray[1] > 59 
            || intArray[2] < 0 || intArray[2] > 23 || intArray[3] < 0 || intArray[3] > 59
            || intArray[4] < 0 || intArray[4] > 23 || intArray[5] < 0 || intArray[5] > 59 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The value (").append(v).append(") of 'repeat_.....");
                sb.append("' is wrong hour or minute format.");
                throw new SchedulerException(sb.toString());
            }
            int period = intArray[0] * 60 + intArray[1];
            int start_time = intArray[2] * 60 + intArray[3];
            int end_time = intArray[4] * 60 + intArray[5];
            // Hours and minutes are already non-negative, so only a period of 0:00 fails here;
            // this check alone passes a numeric code to SchedulerException.
            if( period <= 0 ) {
                StringBuilder sb = new StringBuilder();
                sb.append("The period-time value(").append(intArray[0]).append(":").append(intArray[1]).append(") is wrong hour or minute format.");
                throw new SchedulerException(20101009, sb.toString());
            }
            if( start_time >= end_time ) {
                StringBuilder sb = new StringBuilder();
                sb.append("In 'repeat_.....");
                sb.append("', start-time is not smaller than finish-time. : ").append(v);
                throw new SchedulerException(sb.toString());
            }
            // At least one full period must fit in the window, e.g. period 90 from 16:00 (960)
            // reaches 1050, past an end of 1020, and is rejected.
            if( start_time + period > end_time ) {
                StringBuilder sb = new StringBuilder();
                sb.append("In 'repeat_.....");
                sb.append("', period-time added to start-time is greater than finish-time. : ").append(v);
                throw new SchedulerException(sb.toString());
            }
        } catch( NumberFormatException nfe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value ('").append(intArray[a]).append("' in ").append(v).append(") of '");
            sb.append("repeat_.....").append("' is invalid.");
            throw new SchedulerException(sb.toString());
        }
        task.timeWindow = v;
        return v;
    }

    /**
     * Checks a comma-separated list of HH:mm times, strictly rising, and stores the original text
     * in task.timeList; an empty string has no tokens and passes.
     */
    final void parseUserDefinedTimes(String v) throws SchedulerException {
        StringTokenizer stok = new StringTokenizer(v, ",");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String aString = "";
        // Starting both at -1 gives -61 minutes, below any real time, so the first entry always
        // passes.
        int prevHour = -1;
        int prevMinute = -1;
        Calendar cal = new GregorianCalendar();
        sdf.setLenient(false);
        try {
            while( stok.hasMoreTokens() ) {
                aString = stok.nextToken().trim();
                cal.setTime(sdf.parse(aString));
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                // Compares minutes since midnight, so equal times count as unsorted: "08:00,08:00"
                // is rejected, while "08:00,09:30" compares 480 with 570 and passes.
                if( prevHour*60 + prevMinute >= hour*60 + minute ) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("The value (").append(v).append(") of 'user_defined_time' is not sorted.");
                    throw new SchedulerException(sb.toString());
                }
                prevHour = hour;
                prevMinute = minute;
            }
        } catch( ParseException pe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value ('").append(aString).append("' in ").append(v).append(") of '");
            sb.append("user_defined_time").append("' is invalid.");
            throw new SchedulerException(sb.toString());
        } catch( NumberFormatException nfe ) {
            StringBuilder sb = new StringBuilder();
            sb.append("The value ('").append(aString).append("' in ").append(v).append(") of '");
            sb.append("user_defined_time").append("' is invalid number format.");
            throw new SchedulerException(sb.toString());
        }
        task.timeList = v;
    }

    /**
     * Returns the trimmed value, failing with separate messages when the key is absent and when it
     * holds only whitespace.
     */
    final String getRequiredProperty(String key) throws SchedulerException {
        final String v = properties.getProperty(key);
        if( v == null ) {
            StringBuilder sb = new StringBuilder();
            sb.append("There is no '").append(key).append("' field at properties.");
            throw new SchedulerException(sb.toString());
        }
        final String v2 = v.trim();
        if( v2.equals("") ) {
            StringBuilder sb = new StringBuilder();
            sb.append("There is no value in '").append(key).append("' field at properties.");
            throw new SchedulerException(sb.toString());
        }
        return v2;
    }

    /**
     * Like getRequiredProperty, but a missing or blank end_year, end_month or end_day falls back
     * to 9999, 12 or 31; any other key still fails.
     */
    final String getEndProperty(String key) throws SchedulerException {
        final String v = properties.getProperty(key);
        if( v == null ) {
            if( key.equals("end_year") ) {
                return "9999";
            } else if( key.equals("end_month") ) {
                return "12";
            } else if( key.equals("end_day") ) {
                return "31";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("There is no '").append(key).append("' field at properties.");
                throw new SchedulerException(sb.toString());
            }
        }
        final String v2 = v.trim();
        if( v2.equals("") ) {
            if( key.equals("end_year") ) {
                return "9999";
            } else if( key.equals("end_month") ) {
                return "12";
            } else if( key.equals("end_day") ) {
                return "31";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("There is no value in '").append(key).append("' field at properties.");
                throw new SchedulerException(sb.toString());
            }
        }
        return v2;
    }

    /**
     * Returns the raw value without trimming, with an empty string when the key is missing.
     */
    final String getPropertyOrEmpty(String key) {
        String value = properties.getProperty(key, "");
        return (null==value ? "" : value);
    }
    /**
     * A missing key gives an empty string; trim only controls whether surrounding whitespace is
     * removed, and nothing here throws the declared SchedulerException.
     */
    final String getPropertyValue(String key, boolean trim) throws SchedulerException {
        final String value = properties.getProperty(key, "");
        if( trim ) {
            return value.trim();
        } else {
            return value;
        }
    }
    /**
     * Shorthand for the trimmed form of getPropertyValue, so a missing key gives an empty string
     * rather than the error getRequiredProperty raises.
     */
    final String getTrimmedProperty(String key) throws SchedulerException {
        return getPropertyValue(key, true);
    }
}
