/*
 * Wire form of extended log requests. Type 1300 carries the client's last sent time as a long
 * followed by an int offset, and type 1301 carries a log file name. Other types carry only the
 * class name, the environment and the type. read mirrors write from the environment onward. The
 * remaining fields (file, _data, _logList and _logData) have accessors but are part of neither
 * layout.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkRequestLogExCM extends OZCPRequestAbstract implements OZFrameworkConst {
	protected static final OZLog        cat      = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestLogEx");

	public FrameworkRequestLogExCM() {
		setClassName("oz.framework.cp.message.FrameworkRequestLogEx");
	}

    protected byte[] file;

    public byte[] getBytes() {
        return file;
    }

    public void setBytes(byte[] bytes) {
        file = bytes;
    }

    /**
     * Declared in this class, so getType, setType and the switches in read and write all use this
     * field.
     */
    protected int     type;

    public int getType() {
        return type;
    }
    public void setType(int val) {
        type = val;
    }

	/**
	 * _lastSentTime and _offset hold the client's log position for type 1300.
	 * FrameworkRequestLogEx passes them on to getRecentLogs.
	 */
	protected long    _lastSentTime;
	protected int     _offset;
	protected byte[]  _data;
	protected String  _fileName;
	protected String[] _logList;
	protected RecentLogData _logData;
    public void setRecentLogData(RecentLogData data) {
        _logData = data;
    }
    public void setLastSentTime(long value) {
        _lastSentTime = value;
    }
	public void setOffset(int offset) {
		_offset = offset;
    }
    public void setFileName(String value) {
        _fileName = value;
    }
    public void setData(byte[] value) {
        _data = value;
    }
	public RecentLogData getRecentLogData() {
		return _logData;
    }
    public long getLastSentTime() {
        return _lastSentTime;
    }
    public int getOffset() {
        return _offset;
    }
    public String getFileName() {
        return _fileName;
    }
    public byte[] getData() {
        return _data;
    }

    public void setLogList(String[] logList) {
        _logList = logList;
    }
    public String[] getLogList() {
        return _logList;
    }

	public void read(OZDataInputStream zis) throws IOException {
		try {
			env.read(zis);
			setType(zis.readInt());
			// For example, a 1300 request with time 5000 and offset 120 appends "Log last sent
			// time;5000Log last read amount;120", with no separator after the time.
			switch (type) {
				case 1300 :
					setLastSentTime(zis.readLong());
					setOffset(zis.readInt());
					serviceParameter.append("Log last sent time;");
					serviceParameter.append(getLastSentTime());
					serviceParameter.append("Log last read amount;");
					serviceParameter.append(getOffset());
					break;
				case 1301 :
					setFileName(zis.readString());
					serviceParameter.append("Log file name;");
					serviceParameter.append(getFileName());
				break;
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	public void write(OZDataOutputStream zos) throws IOException {
		try {
			zos.writeString(getClassName());
			env.write(zos);
			zos.writeInt(getType());
			// The field order must match read: for type 1300 the long comes before the int.
			switch (type) {
				case 1300 :
					zos.writeLong(getLastSentTime());
					zos.writeInt(getOffset());
					break;
				case 1301 :
					zos.writeString(getFileName());
				break;
			}
			zos.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}

}
