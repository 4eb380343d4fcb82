/*
 * Carries the scheduler's log-related responses. An int type, written right after the base message
 * fields, selects the one payload that follows: log name lists, whole log files as length-prefixed
 * bytes, recent-log snapshots, a thread dump string or a property set. read and write dispatch on
 * the same type and fill or send the same field for each case. Types 83 and 84 turn the message
 * into a live stream: write polls the client manager every second and keeps sending log text until
 * a write fails, while read prints every string it receives to standard output until reading
 * fails.
 */
package oz.scheduler.cp.message;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.RecentLogData;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;

public class OZSCHDResponseLog extends OZSCHDResponseAbstract implements IMessageConst
{
    /**
     * Selects the payload in read and write; the receiving side reads it back first and uses it to
     * choose the matching case.
     */
    private int type;
    /**
     * Whole log file bytes for type 37; write takes its length, so it must be set for that type.
     */
    private byte[] logFile;
    /**
     * Counterpart of logFile for type 44.
     */
    private byte[] monLogFile;

    /**
     * Name lists sent for type 42 (_logList) and type 43 (_MonlogList).
     */
    protected String[] _logList;
    protected String[] _MonlogList;
    /**
     * Only the accessors touch _lastSentTime, _offset, _data and _fileName; of this group, read
     * and write carry only _logData, for type 45.
     */
    protected long     _lastSentTime;
    protected int      _offset;
    protected byte[]   _data;
    protected String   _fileName;
    protected RecentLogData _logData;

    /**
     * Mon counterparts of the fields above; of these, read and write carry only m_logData, for
     * type 46.
     */
    protected long m_lastSentTime;
    protected int m_offset;
    protected byte[] m_data;
    protected String m_fileName;
    protected RecentLogData m_logData;

    // thread dump 응답 내용
    private String threadDump;

    public OZSCHDResponseLog()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseLog");
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setRecentLogData(RecentLogData data)    { _logData = data;           }
    public void setLastSentTime(long sentTime)  { _lastSentTime = sentTime;  }
    public void setOffset(int offset)           { _offset = offset;          }
    public void setFileName(String fileName)    { _fileName = fileName;      }
    public void setData(byte[] data)            { _data = data;              }

    public RecentLogData getRecentLogData() { return _logData;      }
    public long  getLastSentTime()  { return _lastSentTime; }
    public int   getOffset()        { return _offset;       }
    public String getFileName()     { return _fileName;     }
    public byte[] getData()         { return _data;         }

    public void setMonRecentLogData(RecentLogData data)    { m_logData = data;           }
    public void setMonLastSentTime(long sentTime)  { m_lastSentTime = sentTime;  }
    public void setMonOffset(int offset)           { m_offset = offset;          }
    public void setMonFileName(String fileName)    { m_fileName = fileName;      }
    public void setMonData(byte[] data)            { m_data = data;              }

    public RecentLogData getMonRecentLogData() { return m_logData;      }
    public long  getMonLastSentTime()  { return m_lastSentTime; }
    public int   getMonOffset()        { return m_offset;       }
    public String getMonFileName()     { return m_fileName;     }
    public byte[] getMonData()         { return m_data;         }

    public String getThreadDump()
    {
    	return threadDump;
    }

    public void setThreadDumpLog(String threadDump)
    {
    	this.threadDump = threadDump;
    }

    public void setLogFile(byte[] logFile) {
        this.logFile = logFile;
    }

    public byte[] getLogFile() {
        return logFile;
    }

    public void setMonLogFile(byte[] logFile) {
        this.monLogFile = logFile;
    }

    public byte[] getMonLogFile() {
        return monLogFile;
    }

    public void setLogList(String[] list)
    {
        _logList = list;
    }
    public void setMonLogList(String[] list)
    {
        _MonlogList = list;
    }

    public String[] getLogList()
    {
        return _logList;
    }

    public String[] getMonLogList()
    {
        return _MonlogList;
    }
    /**
     * Property set carried for type 35 through the base class helpers readProperties and
     * writeProperties.
     */
    private SortProperties property;
    public SortProperties getProperty()
    {
        return property;
    }

    public void setProperty(SortProperties property)
    {
        this.property = property;
    }
    /**
     * Reads the type, then only that type's payload; types not listed leave every field untouched,
     * so read is asymmetric with write for 83/84.
     */
    public void read(OZDataInputStream in) throws IOException
    {
        // Base fields come first on the wire, so super.read must run before the type is read;
        // write keeps the same order.
        super.read(in);

        type = in.readInt();
        int size = 0;
        byte[] temp = null;
        switch(type)
        {
        	case 83:
        	case 84:
	            // prints the streamed log text until the stream fails
	            try
	            {
	                while (true)
	                {
	                    System.out.print(in.readString());
	                    // An interrupt during this pause lands in the catch below just like a
	                    // stream failure, so read then returns normally with only type set.
	                    Thread.sleep(200);
	                }
	            }
	            catch (Exception e)
	            {
	            }
        		break;
            // A count followed by that many strings, the layout write uses for case 42; a count of
            // zero yields an empty array.
            case 42:
                size = in.readInt();
                _logList = new String[size];
                for (int i = 0; i < size; i++)
                    _logList[i] = in.readString();
                break;
            case 43:
                size = in.readInt();
                _MonlogList = new String[size];
                for (int i = 0; i < size; i++)
                    _MonlogList[i] = in.readString();
                break;
            case 85:
                threadDump = in.readString();
                break;
            case 35:
                property = readProperties(in);
                break;
            case 37:
                // readBytes consumes the int length and the bytes that write case 37 emits.
                temp = readBytes(in);
                logFile = temp;
                break;
            case 44:
                temp = readBytes(in);
                monLogFile = temp;
                break;
             
            case 45:
                // Timestamp, then the size field, then length-prefixed bytes; size is kept as its
                // own value and is not used as the byte count.
                RecentLogData recentLogData = new RecentLogData();
                recentLogData.timestamp  = in.readLong();
                recentLogData.size = in.readInt();
                recentLogData.data = readBytes(in);
                setRecentLogData(recentLogData);
                break;
            case 46:
                RecentLogData m_recentLogData = new RecentLogData();
                m_recentLogData.timestamp  = in.readLong();
                m_recentLogData.size = in.readInt();
                m_recentLogData.data = readBytes(in);
                setMonRecentLogData(m_recentLogData);
                break;
        }
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        super.write(out);

        // This type must be set before write, since the receiver reads it to pick the case that
        // parses what follows.
        out.writeInt(type);
        byte[] temp = null;
        switch(type)
        {
        case 42:
            // The list must have been set; write takes its length without a null check.
            String[] logList = getLogList();
            int size=logList.length;
            out.writeInt(size);
            for(int i=0;i<size;i++)
            	out.writeString(logList[i]);
            out.flush();
            break;
        case 43:
            String[] monLogList = getMonLogList();
            int size1=monLogList.length;
            out.writeInt(size1);
            for(int i=0;i<size1;i++)
                out.writeString(monLogList[i]);
            out.flush();
            break;
        case 37:
        	out.writeInt(logFile.length);
            out.write(logFile,0,logFile.length);
            out.flush();
            break;
        case 44:
            out.writeInt(monLogFile.length);
                out.write(monLogFile,0,monLogFile.length);
                out.flush();
                break;
        case 45:
            RecentLogData recentLogData = getRecentLogData();
            out.writeLong(recentLogData.timestamp);
            out.writeInt(recentLogData.size);
            // The array length goes out ahead of the bytes because the reader's readBytes takes
            // its count from this int, not from size.
            out.writeInt(recentLogData.data.length);
            out.write(recentLogData.data);
            out.flush();
            break;
        case 46:
            RecentLogData m_recentLogData = getMonRecentLogData();
            out.writeLong(m_recentLogData.timestamp);
            out.writeInt(m_recentLogData.size);
            out.writeInt(m_recentLogData.data.length);
            out.write(m_recentLogData.data);
            out.flush();
            break;
        case 85:
            out.writeString(threadDump);
            out.flush();
            break;
        case 35:
            writeProperties(out, property);
            out.flush();
            break;
        case 83:
            RecentLogData recentLogData2 = null;
            // Both start at -1, so unless the first snapshot reports timestamp -1 and size -1 its
            // data is sent; the flush below pushes the base fields and type out before the first
            // one-second wait.
            long lastSentTime = -1;
            int  offset = -1;

            out.flush();

            // keeps sending new log output until writing to the client fails
            while(true)
            {
                // Any failure while waiting or fetching, including an interrupt, becomes an
                // IOException that ends write.
                try
                {
                    Thread.sleep(1000);
                    recentLogData2 = ClientManager.getInstance().getRecentLogs(lastSentTime, offset, false);
                }
                catch(Throwable ex2)
                {
                    throw new IOException(ex2.getLocalizedMessage());
                }

                // An unchanged timestamp and size mean nothing new, so an empty string goes out
                // instead, which the reader prints as nothing. Example: after sending timestamp
                // 1000 with size 512, a poll returning 1000 and 512 sends "".
                if(recentLogData2.timestamp == lastSentTime && offset == recentLogData2.size)
                    try
                    {
                        out.writeString("");
                        out.flush();
                    }
                    catch(Throwable ex)
                    {
                        // A failed write ends the stream by returning normally rather than
                        // throwing.
                        return;
                    }
                else
                    try
                    {
                        // new String(byte[]) decodes the bytes with the platform default charset.
                        out.writeString(new String(recentLogData2.data));
                        out.flush();
                    }
                    catch(Throwable ex1)
                    {
                        return;
                    }
                // Remembers what was just sent so the next poll can tell whether anything changed.
                lastSentTime = recentLogData2.timestamp;
                offset = recentLogData2.size;
            }
        // Same polling loop as type 83, fed by getMonRecentLogs with its own last time and offset;
        // neither loop falls through, since each leaves only by return or throw.
        case 84:
            RecentLogData monRecentLogData2 = null;

            long lastSentTimeM = -1;
            int  offsetM = -1;

            out.flush();

            while(true)
            {
                try
                {
                    Thread.sleep(1000);
                    monRecentLogData2 = ClientManager.getInstance().getMonRecentLogs(lastSentTimeM, offsetM, false);
                }
                catch(Throwable ex2)
                {
                    throw new IOException(ex2.getLocalizedMessage());
                }

                if(monRecentLogData2.timestamp == lastSentTimeM && offsetM == monRecentLogData2.size)
                    try
                    {
                        out.writeString("");
                        out.flush();
                    }
                    catch(Throwable ex)
                    {
                        return;
                    }
                else
                    try
                    {
                        out.writeString(new String(monRecentLogData2.data));
                        out.flush();
                    }
                    catch(Throwable ex1)
                    {
                        return;
                    }
                lastSentTimeM = monRecentLogData2.timestamp;
                offsetM = monRecentLogData2.size;
            }
        // Types with no payload here send only the base fields and the type.
        default:
            out.flush();
            break;
        }
    }


    /**
     * Reads an int length, then exactly that many bytes, looping because one read may return
     * fewer; a negative length is rejected, and end of stream before the count is reached throws
     * EOFException. Chunk and initial buffer are capped at 8192, so memory grows with bytes
     * actually received. Example: length 20000 needs at least three reads of up to 8192, 8192 and
     * 3616 bytes; length 0 skips the loop and returns an empty array.
     */
    private byte[] readBytes(OZDataInputStream in) throws IOException
    {
        int size = in.readInt();
        if (size < 0)
            throw new IOException("invalid data length: " + size);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[Math.min(size, 8192)];
        int remaining = size;
        while (remaining > 0)
        {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }
}
