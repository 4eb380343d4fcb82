/*
 * Holds the fields of a monitor-log request and converts them to and from the framework's binary
 * stream. read decodes the environment, an int type and then only the arguments that type needs.
 * write emits the class name, then the environment, the type and the same per-type arguments in
 * the same order, and flushes. The two switches must stay in step: 408 carries a string, 1300 a
 * long then an int, 1301 a string, and 410 a string. The subclass FrameworkRequestMonitorLog
 * reuses these fields in fetchMessage.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Properties;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestMonitorLogCM extends OZCPRequestAbstract implements
        OZFrameworkConst {
    protected static final OZLog cat = OZLogManager
            .getLogger(OZSERVERFRAMEWORKVER.getLogVer()
                    + ".FrameworkRequestMonitorLogCM");

    /**
     * Plain holder with a getter and setter. Neither read nor write serializes it.
     */
    protected Properties prop = null;

    public void setProperty(Properties prop) {
        this.prop = prop;
    }

    public Properties getProperty() {
        return prop;
    }

    /**
     * Defaults to the empty string, so writing a type-410 request without a priority sends an
     * empty string rather than failing on null.
     */
    protected String priority = "";

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Carries the type-408 configuration text. It starts empty, so an unset value is written as an
     * empty string.
     */
    protected String strProp = "";

    /**
     * Exposed through getBytes and setBytes, and not part of the serialized fields.
     */
    protected byte[] file;

    protected int type;

    protected long _lastSentTime;

    protected int _offset;

    /**
     * The byte, list and recent-log fields below are never read or written by this class's read
     * and write. Only the type-specific arguments in the switches travel on the stream.
     */
    protected byte[] _data;

    protected String _fileName;

    protected String[] _logList;

    protected RecentLogData _logData;

    public void setPropertyString(String strProp) {
        this.strProp = strProp;
    }

    public String getPropertyString() {
        return this.strProp;
    }
    
    /**
     * @return File data
     */
    public byte[] getBytes() {
        return this.file;
    }
    
    public void setBytes(byte[] bytes) {
        this.file = bytes;
    }
    
    /**
     * @return message type
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param obj recent log data
     */
    public void setRecentLogData(RecentLogData obj){
        _logData = obj;
    }
    
    /**
     * @param time last monitored time
     */
    public void setLastSentTime(long time){
        this._lastSentTime = time;
    }
    
    /**
     * @param cnt sent log size
     */
    public void setOffset(int cnt){
        this._offset = cnt;
    }

    /**
     * @param fileName log file name to read
     */
    public void setFileName(String fileName){
        this._fileName = fileName;
    }
    
    /**
     * @param data log file contents
     */
    public void setData(byte[] data){
        this._data = data;
    }
    
    /**
     * @return recent log data
     */
    public RecentLogData getRecentLogData(){
        return _logData;
    }
    
    /**
     * @return last sent time
     */
    public long getLastSentTime(){
        return _lastSentTime;
    }
    
    /**
     * @return sent log size
     */
    public int getOffset(){
        return _offset;
    }
    
    /**
     * @return log file name
     */
    public String getFileName(){
        return _fileName;
    }
    
    /**
     * @return log file contents with <code>byte</code>[] type
     */
    public byte[] getData(){
        return _data;
    }

    /**
     * @param logList log file names
     */
    public void setLogList(String[] logList){
        this._logList = logList;
    }

    /**
     * @return log file names
     */
    public String[] getLogList(){
        return _logList;
    }

    /**
     * Records the server-side subclass's name, which write sends ahead of all other fields.
     */
    public FrameworkRequestMonitorLogCM() {
        setClassName("oz.framework.cp.message.FrameworkRequestMonitorLog");
    }

    /**
     * Expects the class name to have been consumed already, since it starts with the environment.
     * Types with no case here carry no arguments.
     */
    public void read(OZDataInputStream in) throws IOException {
        /*
         * F I E L D S E R I A L I Z A T I O N
         */
        try {
            env.read(in);
            setType(in.readInt());
            switch (getType()) {
            case 408:
                strProp = in.readString();
                // For 408, only a label is added to serviceParameter, not the property text
                // itself.
                this.serviceParameter.append("MonitorLog property String;");
                break;
            case 1300:
                setLastSentTime(in.readLong());
                setOffset(in.readInt());
                // For 1300, labels and values are appended back to back with no separator, e.g. a
                // time of 5000 and an offset of 12 give "MonitorLog last sent time;5000MonitorLog
                // last read amount;12".
                this.serviceParameter.append("MonitorLog last sent time;");
                this.serviceParameter.append(getLastSentTime());
                this.serviceParameter.append("MonitorLog last read amount;");
                this.serviceParameter.append(getOffset());
                break;
            case 1301:
                setFileName(in.readString());
                this.serviceParameter.append("MonitorLog file name;");
                this.serviceParameter.append(getFileName());
                break;
            case 410:
                priority = in.readString();
                break;
            default:
                break;
            }
        } catch (IOException ex) {
            cat.error("Error occured during reading Message via network", ex);
            // Logged here and rethrown unchanged, so the caller still sees the original
            // IOException.
            throw ex;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        /*
         * F I E L D S E R I A L I Z A T I O N
         */
        try {
            // The class name goes first, ahead of everything that read decodes.
            out.writeString(this.getClassName());
            env.write(out);
            out.writeInt(this.getType());

            switch (getType()) {
            case 1301:
                out.writeString(getFileName());
                break;
            case 1300:
                out.writeLong(getLastSentTime());
                out.writeInt(getOffset());
                break;
            case 408:
                out.writeString(strProp);
                break;
            case 410:
                out.writeString(getPriority());
                break;
            default:
                break;
            }

            // Flushes so the whole message is pushed through the stream before write returns.
            out.flush();
        } catch (IOException ex) {
            cat.error("Error occured in writing Message on network", ex);
            throw ex;
        }
    }
}
