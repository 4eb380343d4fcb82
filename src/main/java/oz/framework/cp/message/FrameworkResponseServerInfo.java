/*
 * Carries server status for several type codes: version data, memory status, handler count, log
 * bytes, license items, system properties or a thread dump. Write emits the class name, the
 * environment, the type and that type's payload; read restores the environment and the type, then
 * fills the one field the type names. Version data uses the extended readex/writeex form when the
 * environment reports a peer version at or above a threshold, so both sides must agree on that
 * version. License items for type 431 come from LicenseConfig at write time, not from a field.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.license.LicenseConfig;
import oz.framework.log.OZLogManager;
import oz.server.monitor.MemoryStatus;
import oz.server.monitor.Versions;
import oz.system2.LicenseRequest;
import oz.system2.LicenseBindException;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseServerInfo extends OZCPResponseAbstract
                                 implements OZFrameworkConst {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".FrameworkResponseServerInfo");
    protected Versions versionInfo;
    protected int type;
    protected int handlerCount;
    protected MemoryStatus memoryInfo;
    /**
     * Raw bytes for type 419, sent as a length followed by the bytes.
     */
    protected byte logContent[];
    protected OZAttributeList systemProperty;
    protected String threadDumpLog;
    
    public FrameworkResponseServerInfo() {
        setClassName("oz.framework.cp.message.FrameworkResponseServerInfo");
    }

	public Versions getVersion() {
        return versionInfo;
    }

    public void setVersion(Versions m) {
        this.versionInfo = m;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public int getHandlerCount(){
    	return handlerCount;
    }

	public void setHandlerCount(int handlerCount) {
		this.handlerCount = handlerCount;
	}

	public MemoryStatus getMemoryInfo() {
		return memoryInfo;
	}

	public void setMemoryInfo(MemoryStatus memoryInfo) {
		this.memoryInfo = memoryInfo;
	}

	public byte[] getLogContent() {
		return logContent;
	}

	public void setLogContent(byte[] logContent) {
		this.logContent = logContent;
	}

	public OZAttributeList getSystemProperty() {
		return systemProperty;
	}

	public void setSystemProperty(OZAttributeList aSystemProperty) {
		systemProperty = aSystemProperty;
	}

	public String getThreadDump() {
		return threadDumpLog;
	}

	public void setTrreadDump(String threadDump) {
		threadDumpLog = threadDump;
	}

    public void read(OZDataInputStream in) throws IOException {
        try {		        	
            env.read(in);
            setType(in.readInt());
            switch (type) {
            case 411:
                versionInfo = new Versions();
                // Peers at or above this version get the extended version layout and older peers
                // the plain one; write makes the same choice.
                if( env.getCPYourVersion() >= 20101020)
                	versionInfo.readex(in);
                else
                	versionInfo.read(in);
                break;
            case 413:
            	memoryInfo = new MemoryStatus();
            	memoryInfo.read(in);
            	break;
            case 414:
            	handlerCount = in.readInt();
            	break;
            case 419:
            	// The length prefix is passed to readBytes, which rejects negative values.
            	int size = in.readInt();
            	logContent = readBytes(in, size);
            	break;
            case 432:
            	systemProperty = new OZAttributeList();
            	systemProperty.read(in);
            	break;
            case 433:
            	threadDumpLog = in.readString();
            	break;
            }
        }
        catch(IOException e) {
            cat.error("Error occured during reading Message via network", e);
        }

    }

    /**
     * Reads exactly size bytes in chunks of at most 8192, so memory grows with the data actually
     * read instead of being allocated in full from the declared length. For example, size 20000
     * reads chunks of 8192, 8192 and 3616 and returns 20000 bytes, while size 0 returns an empty
     * array.
     */
    private static byte[] readBytes(OZDataInputStream in, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid content length: " + size);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(size, 8192));
        int remaining = size;
        while (remaining > 0) {
            byte[] chunk = new byte[Math.min(remaining, 8192)];
            in.readFully(chunk);
            buf.write(chunk, 0, chunk.length);
            // Remaining drops by a full chunk length each pass, so the loop relies on readFully
            // filling the whole chunk.
            remaining -= chunk.length;
        }
        return buf.toByteArray();
    }
  
    public void write(OZDataOutputStream out) throws IOException {
        try {
        	out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            switch (type) {
            case 411:
                if( env.getCPYourVersion() >= 20101020)
                	versionInfo.writeex(out);
                else
                	versionInfo.write(out);
                break;
            case 413:
            	memoryInfo.write(out);
            	break;
            case 414:
            	out.writeInt(handlerCount);
            	break;
            case 419:
            	// This length prefix is what read passes to readBytes.
            	out.writeInt(logContent.length);
            	out.write(logContent);
            	break;
	    case 431:
			LicenseRequest[] ls;
			try {
				ls = LicenseConfig.getItems();
			} catch (LicenseBindException e) {
				// LicenseBindException is turned into an IOException so it goes through the same
				// log-and-rethrow path.
				throw new IOException(e.getMessage());
			}
			out.writeInt(ls.length);
			for (int i = 0; i < ls.length; i++) {
				// Each item gets the total count and its own index along with the stream.
				ls[i].write(out, ls.length, i);
			}
	    	break;
            case 432:
            	systemProperty.write(out);
            	break;
            case 433:
            	out.writeString(threadDumpLog);
            	break;
            }
        	out.flush();
        }
        catch(IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
}
