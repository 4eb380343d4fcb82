/*
 * Declares what a field value exposes: its type codes and name, the value in each Java, JDBC
 * date/time, byte-array or stream form, a null test, a parameter flag with its setter and getter,
 * and a debug dump to a PrintStream.
 */
package oz.dm.hc;

import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface HCField{

    public abstract int getType();

    public abstract int getFieldType();

    public abstract String getFieldName();

    public abstract String getString();

    public abstract InputStream getInputStream();

    public abstract byte[] getBytes();

    public abstract Date getDate();

    public abstract Time getTime();

    public abstract Timestamp getTimestamp();

    public abstract byte getByte();

    public abstract short getShort();

    public abstract int getInt();

    public abstract long getLong();

    public abstract float getFloat();

    public abstract double getDouble();

    public abstract boolean getBoolean();

    public abstract boolean isNull();

    public abstract void setIsParameter(boolean flag);

    public abstract boolean getIsParameter();

    public abstract void PrintInfo(PrintStream printstream);
}
