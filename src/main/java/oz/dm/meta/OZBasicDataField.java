/*
 * A data field that holds its content in the inherited value field and hands it out through typed
 * getters, converting the string form on demand. A null value gives null for the date and time
 * types, zero or false for primitives, and an empty string from getString. Timestamps are parsed
 * by a local routine that also accepts a colon before the fraction. setAttr fills the value from
 * an XML element's VALUE attribute, and _write and PrintInfo print the field to a stream.
 */
package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.PrintStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.xml.sax.AttributeList;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZBasicDataField extends OZAbstractField {
	protected OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.field");

	public int getType() {
		return 1;
	}

	public String getString() {
		return(value == null) ? "" : value.toString();
	}

	public boolean isNull(){
		return(value == null);
	}

    public Date getDate(){
		if (isNull()) return null;
		if (value instanceof java.sql.Date) return (java.sql.Date)value;
		// Date.valueOf needs the yyyy-[m]m-[d]d form and throws IllegalArgumentException on any
		// other string.
		return Date.valueOf(getString());
    }

    public Time getTime(){
		if (isNull()) return null;
		if (value instanceof java.sql.Time) return (java.sql.Time)value;
		return Time.valueOf(getString());
	}

    public java.sql.Timestamp getTimestamp(){
		if (isNull()) return null;
		if (value instanceof java.sql.Timestamp) return (java.sql.Timestamp)value;
		// The local valueOf is called here instead of Timestamp.valueOf, so that a colon before
		// the fractional seconds is also accepted.
		return valueOf(getString());
	}
	
	/**
	 * Splits at the first space into date and time parts, then splits those at dashes, colons and
	 * the fraction separator; each part goes through Integer.parseInt, so non-numeric parts throw
	 * NumberFormatException.
	 */
	protected Timestamp valueOf(String str){
	      int                     year = 0;
          int                     month = 0;
          int                     day = 0;
          int                     hour = 0;
          int                     minute = 0;
          int                     second = 0;
          int                     nano = 0;
          String          leadingZeros = "000000000";

          String formatError = "Timestamp format must be yyyy-mm-dd hh:mm:ss.fffffffff";	  
          if( str == null)
            throw new IllegalArgumentException("null string");

          str = str.trim();

          int firstSpace = str.indexOf(' ');
          // Rejects input with no space; a date part is needed before it.
          if( firstSpace <= 0)
            throw new IllegalArgumentException(formatError);

          String date = str.substring(0, firstSpace);
          String time = str.substring(firstSpace+1);

          int firstDash = date.indexOf('-');
          int secondDash = date.indexOf('-', firstDash+1);

          if( time == null)
            throw new IllegalArgumentException(formatError);

          int firstColon = time.indexOf(':');
          int secondColon =  time.indexOf(':', firstColon+1);
          int period =  time.indexOf('.', secondColon+1);
          // a third colon may also separate the fractional part
          if( period == -1)
            period = time.indexOf(':', secondColon+1);

          // Both dashes must exist, and something must follow the second one to serve as the day.
          if( firstDash <= 0 | secondDash <= 0 | secondDash >= date.length()-1)
            throw new IllegalArgumentException(formatError);

          // The Timestamp constructor takes the year minus 1900 and a zero-based month.
          year = Integer.parseInt(date.substring(0, firstDash)) - 1900;
          month = Integer.parseInt(date.substring(firstDash+1, secondDash)) - 1;
          day = Integer.parseInt(date.substring(secondDash+1));

          // Both colons must exist, and something must follow the second one.
          if( firstColon <= 0 | secondColon <= 0 | secondColon >= time.length()-1)
            throw new IllegalArgumentException();

          hour = Integer.parseInt(time.substring(0, firstColon));
          minute = Integer.parseInt(time.substring(firstColon+1, secondColon));

          // The fraction is parsed only if its separator has text after it; a separator at the
          // very end falls to the else-if below and throws.
          if( period > 0 & period < time.length()-1) 
          {
            second = Integer.parseInt(time.substring(secondColon+1, period));
            String nanoString = time.substring(period+1);

            if( nanoString.length() > 9)
              throw new IllegalArgumentException(formatError);

            // Rejects a leading sign, which parseInt would otherwise accept.
            if( !Character.isDigit(nanoString.charAt(0)))
              throw new IllegalArgumentException(formatError);

            // Right-pads the fraction to nine digits, so time "04:05:06:25" gives second 6 and
            // nano 250000000.
            nanoString = nanoString + leadingZeros.substring(0, 9 - nanoString.length());
            nano = Integer.parseInt(nanoString);
          }
          else if( period > 0)
            throw new IllegalArgumentException(formatError);
          else
            second = Integer.parseInt(time.substring(secondColon+1));

          // With no fraction, nano stays 0.
          return  new Timestamp(year, month, day, hour, minute, second, nano);		
	}

	public byte getByte(){
		if(isNull()) return 0;
		// Like the other numeric getters, a non-numeric string throws NumberFormatException.
		return Byte.parseByte(getString());
	}

	public short getShort(){
		if(isNull()) return 0;
		return Short.parseShort(getString());
	}

	public int getInt(){
		if(isNull()) return 0;
		return Integer.parseInt(getString());
	}

	public long getLong(){
		if(isNull()) return 0L;
		return Long.parseLong(getString());
	}

	public float getFloat(){
		if(isNull()) return (float)0.0;
		return Float.valueOf(getString()).floatValue();
	}

	public double getDouble(){
		if(isNull()) return 0.0;
		return Double.valueOf(getString()).doubleValue();
	}

	public boolean getBoolean(){
		if(isNull()) return false;
		// Only "true" in any letter case gives true; "1" or "yes" give false.
		return "TRUE".equalsIgnoreCase(getString());
	}

	public void _write(java.io.PrintStream d){
		d.print("    <OZBasicDataField> [NAME:"+getName()+"]");
		d.print("  [FieldName:"+getFieldName()+"]");
		d.println("  [FieldType:"+getFieldType()+"]");
	}
	public void PrintInfo(java.io.PrintStream d){
		d.println("<<OZBasicDataField Info>>");
		super.PrintInfo(d);
		d.println("value : "+value);
		d.println("<</OZBasicDataField Info>>");
		d.println();
	}

	public void setAttr(AttributeList attributes) {
		super.setAttr(attributes) ;
		// A missing VALUE attribute gives null, so the field then reads as null.
		value = attributes.getValue("VALUE") ;
	}

	public int getODI_ClassID() {
		return OZComponent.OZDATAFIELD;
	}

	public int getJavaScriptEventID() {
		return 4002;
	}


}
