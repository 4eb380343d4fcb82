/*
 * Serializes a monitor and log framework response whose body is chosen by an integer type code
 * written after the class name and envelope. Beyond the log layouts (1300, 1301, 1302, 1306), it
 * carries a configuration string (406), a raw monitor log file (409), and header-only replies
 * (407, 408, 410, 422, 423). read starts at the envelope and fills the field that matches the
 * type, while write reads those fields back out, so the caller must set the right field before
 * writing. In stream mode, 1306, write polls the monitor log every second until a send fails.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.monitor.MonitorLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseMonitorLog extends OZCPResponseAbstract implements OZFrameworkConst 
{
    protected final static OZLog  cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseMonitorLog");
    /**
     * Holds the configuration text carried by type 406 in both directions.
     */
    protected String              strConfigure;
    /**
     * Holds the raw file bytes carried by type 409; it must be non-null before writing that type.
     */
    protected byte[]             file;
    /**
     * Selects the body layout; read has no case for the header-only types, so for those it stops
     * after the type, just as write does.
     */
    protected int                         type;
    /**
     * _lastSentTime, _offset, _fileName and _data-like siblings aside, these first three are only
     * stored and returned; no case serializes them.
     */
    protected long                        _lastSentTime;
    protected int                         _offset;
    protected byte[]                      _data;
    protected String                      _fileName;
    protected String[]                    _logList;
    protected RecentLogData               _logData;
    
    public FrameworkResponseMonitorLog() 
    {
        super();
        setClassName("oz.framework.cp.message.FrameworkResponseMonitorLog");
    }
    
    public String getConfigure() {
    	return strConfigure;
    }
    
    public void setConfigure(String s) {
    	strConfigure = s;
    }
    
    public byte[] getBytes()
    {
        return this.file;
    }

    public void setBytes(byte[] file) 
    {
        this.file = file;
    }
    
    public int getType()
    {
        return this.type;
    }

    public void setType(int type) 
    {
        this.type = type;
    }
    
    public void setRecentLogData(RecentLogData log) {
    	_logData = log;
    }
    
    public void setLastSentTime(long time) {
    	_lastSentTime = time;
    }
    
    public void setOffset(int i) {
    	_offset = i;
    }
    
    public void setFileName(String s) {
    	_fileName = s;
    }
    
    public void setData(byte[] data) {
    	_data = data;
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
    
    public void setLogList(String[] strArray) {
    	_logList = strArray;
    }
    
    public String[] getLogList() {
    	return _logList;
    }

    public void read(OZDataInputStream is) throws IOException {
        try 
        {
            super.env.read(is);
            setType(is.readInt());
            switch(this.type) 
            {
                case 406:
                {
                	strConfigure = is.readString();
                	break;
                }
                // Body: int length, then that many bytes read one at a time with readByte,
                // matching the per-byte writeByte in write case 409; a negative length is
                // rejected.
                case 409:
                {
                	int len = is.readInt();
                	if(len<0) {
                		throw new IOException("Negative length of monitor log file");
                	}
                	file  = new byte[len];
                    for(int i=0; i<file.length; i++)
                        file[i] = is.readByte();
                    break;
                }
                case 1300: 
                {
                	RecentLogData log = new RecentLogData();
                	log.timestamp = is.readLong();
                	log.size = is.readInt();
                	log.data = readBytes(is);
                	
                	setRecentLogData(log);
                	break;
                }
                case 1301:
                {
                	byte[] buf = readBytes(is);
                	setData(buf);
                	break;
                }
                case 1302:
                {
                	String[] arr = readStringArray(is);
                	setLogList(arr);
                	break;
                }
                case 1306:
                {
                	// print streamed log text until the stream fails
                	try
                	{
                		while(true)
                		{
                			// Any exception, whether end of stream or an interrupt during the 200
                			// ms pause, leaves the loop through the catch, and read returns
                			// normally.
                			System.out.print(is.readString());
                			Thread.sleep(200);
                		}
                	} catch(Exception ex) {
                		break;
                	}
                }
            }
        } catch(IOException ex) {
            // Only IOExceptions are logged before being rethrown.
            cat.error("Error occured during reading Message via network", ex);
            throw  ex;
        }
    }
    
    public void write(OZDataOutputStream os) throws IOException 
    {
        try 
        {
        	os.writeString(getClassName());
            super.env.write(os);
            os.writeInt(getType());
            
            switch(this.type) 
            {
                // These types carry no body; only the class name, envelope and type are flushed.
                case 407: 
                case 408: 
                case 410: 
                case 422: 
                case 423: {
                    os.flush();
                    break;
                }
                
                case 409: 
                {
                    // The length comes first, then each byte written separately; read case 409
                    // expects exactly this.
                    os.writeInt(file.length);
                    for(int i=0; i<file.length; i++) {
                            os.writeByte(file[i]);
                    }
                    os.flush();
                    break;
                }
                
                case 406:
                {
                	os.writeString(strConfigure);
                	os.flush();
                	break;
                }
                case 1300:
                {
                	// Needs a RecentLogData with non-null data; the length is written, then the
                	// whole array, the same shape readBytes reads.
                	RecentLogData log = getRecentLogData();
                	os.writeLong(log.timestamp);
                	os.writeInt(log.size);
                	int len = log.data.length;
                	os.writeInt(len);
                	os.write(log.data);
                	os.flush();
                	break;
                }
                case 1301:
                {
                	writeBytes(os, getData());
                	os.flush();
                	break;
                }
                case 1302:
                {
                	writeStringArray(os, getLogList());
                	os.flush();
                	break;
                }
                case 1306:
                {
                	// The header is flushed before the first one-second sleep so the reader knows
                	// the type right away.
                	os.flush();
                	// Both values start at -1, so the first poll is treated as unchanged only if
                	// the monitor log manager also returns -1 for both.
                	long tstamp = -1;
                	int size = -1;
                	
                	// poll the monitor log every second and send new text, or an empty string when unchanged
                	while(true) 
                	{
	                	try
	                	{
	                		Thread.sleep(1000);
	                		// The last timestamp and size that were sent are passed back on each
	                		// poll.
	                		RecentLogData _log = MonitorLogManager.getInstance().getMonitorLog(tstamp, size, false);
	                		
	                		// For example, with the last send at timestamp 7000 and size 64, an
	                		// identical poll result sends an empty string instead of resending the
	                		// text.
	                		if ( _log.timestamp == tstamp && size == _log.size )
	                		{
	                			try 
	                			{
	                				os.writeString("");
	                				os.flush();
	                			} catch(Throwable ex) {
	                				// This break leaves only the while loop; since 1306 is the
	                				// last case, write then returns normally without logging.
	                				break;
	                			}
	                        } else {
	                        	try 
	                        	{
	                        		// Bytes are decoded with the platform default charset.
	                        		os.writeString(new String(_log.data));
	                        		os.flush();
	                        	} catch(Throwable ex) {
	                        		break;
	                        	}
	                        	// The pair is recorded only after the text was sent successfully.
	                        	tstamp = _log.timestamp;
	                        	size = _log.size;
	                        }
	                	} catch(Throwable ex) {
	                		// Sleep interrupts and failures in the poll are wrapped as an
	                		// IOException, then logged and rethrown by the outer handler.
	                		throw new IOException(ex.getLocalizedMessage());
	                	}
                	}
                }
            }
        } catch(IOException ex) {
            cat.error("Error occured in writing Message on network", ex);
            throw  ex;
        }
    }
    
    /**
     * Reads an int length, rejects negative values, and then reads that many single bytes; a
     * length of 0 yields an empty array.
     */
    private byte[] readBytes(OZDataInputStream is) throws IOException {
    	int len = is.readInt();
    	if(len<0) {
    		throw new IOException("Negative length of byte array");
    	}
    	byte[] buf = new byte[len];
    	for(int i=0; i<len; i++) {
    		buf[i] = (byte)is.read();
    	}
    	
    	return buf;
    }
    
    /**
     * Writes the int length, then each byte separately, the shape readBytes expects.
     */
    private void writeBytes(OZDataOutputStream os, byte[] buf) throws IOException {
    	int len = buf.length;
    	os.writeInt(len);
    	for(int i=0; i<len; i++) {
    		os.write(buf[i]);
    	}
    }
    
    /**
     * Reads an int count, rejects negative values, and then reads that many strings.
     */
    private String[] readStringArray(OZDataInputStream is) throws IOException {
    	int len;
    	String[] arr;
    	
    	len = is.readInt();
    	if(len<0) {
    		throw new IOException("Negative count of string array");
    	}
    	arr = new String[len];
    	for(int i=0; i<len; i++) {
    		arr[i] = is.readString();
    	}
    	
    	return arr;
    }
    
    /**
     * Writes the count, then each string, the shape readStringArray expects.
     */
    private void writeStringArray(OZDataOutputStream os, String[] arr) throws IOException {
    	int len = arr.length;
    	os.writeInt(len);
    	for(int i=0; i<len; i++) {
    		os.writeString(arr[i]);
    	}
    }
}
