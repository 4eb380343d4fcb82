/*
 * Carries the answer to a control request: after the base header, a type code decides which single
 * payload follows. Types 32, 33, 40 and 47 send a boolean; 80 sends a property map; 81 and 95 send
 * a DirectExportResult and 82 a DirectPrintResult, each encoded by its own class using the header
 * version. Type 85 sends a string, 86 a string-to-string map, and 98 a map of names to byte
 * arrays. read and write must list the same cases in the same field order.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;

public class OZSCHDResponseControl extends OZSCHDResponseAbstract implements IMessageConst {
    private int type;

    private boolean result;

    /**
     * Version map sent for type 80 through the base class property helpers.
     */
    private SortProperties schedulerVersions;

    private String threadDump;

    private DirectPrintResult directPrintResult;

    private DirectExportResult directExportResult;

    /**
     * String keys to string values for type 86. read builds a new map; write sends it in the map's
     * iteration order.
     */
    private HashMap udeClass;

    /**
     * Name-to-bytes table for type 98. write empties it and drops the reference once it has been
     * sent.
     */
    private Hashtable directExportByteArray;

    public OZSCHDResponseControl() {
        setClassName("oz.scheduler.cp.message.OZSCHDResponseControl");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getResult() {
        return this.result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public SortProperties getSchedulerVersions() {
        return schedulerVersions;
    }

    public void setSchedulerVersions(SortProperties schedulerVersions) {
        this.schedulerVersions = schedulerVersions;
    }

    public String getThreadDump() {
        return threadDump;
    }

    public void setThrreadDumpLog(String threadDump) {
        this.threadDump = threadDump;
    }

    public DirectPrintResult getDirectPrintResult() {
        return this.directPrintResult;
    }

    public DirectExportResult getDirectExportResult() {
        return directExportResult;
    }

    public void setDirectPrintResult(DirectPrintResult directPrintResult) {
        this.directPrintResult = directPrintResult;
    }

    public void setDirectExportResult(DirectExportResult directExportResult) {
        this.directExportResult = directExportResult;
    }

    public void setUDEClass(HashMap udeCls) {
        this.udeClass = udeCls;
    }

    public Hashtable getDirectExportByteArray() {
        return this.directExportByteArray;
    }

    public void setDirectExportByteArray(Hashtable bytesMap) {
        this.directExportByteArray = bytesMap;
    }

    /**
     * Reads the header, the type, then that type's payload; unknown types carry nothing more. The
     * print and export results are decoded with the version just read from the header, so the
     * sender's version governs their layout.
     */
    public void read(OZDataInputStream in) throws IOException {
        super.read(in);
        this.type = in.readInt();
        int len;
        switch (type) {
            case 32:
            case 33:
            case 40:
            case 47:
                this.result = in.readBoolean();
                break;
            case 82:
                directPrintResult = new DirectPrintResult();
                directPrintResult.read(in, this.getVersion());
                break;
            case 85:
                threadDump = in.readString();
                break;
            case 86:
                udeClass = new HashMap();
                int count = in.readInt();
                // Each entry is a key string followed by its value string.
                for (int i = 0; i < count; i++) {
                    String key = in.readString();
                    udeClass.put(key, in.readString());
                }
                break;
            case 80:
                schedulerVersions = readProperties(in);
                break;
            case 81:
                directExportResult = new DirectExportResult();
                directExportResult.read(in, this.getVersion());
                
                break;
            case 95:
                directExportResult = new DirectExportResult();
                directExportResult.read(in, this.getVersion());
                
                break;
            case 98:
                directExportByteArray = new Hashtable();
                // The entry count is followed, for each entry, by a name, a byte length and that
                // many raw bytes.
                int size = in.readInt();
                String dirName = "";
                byte[] bytes1;
                for (int i = 0; i < size; i++) {
                    dirName = in.readString();
                    len = in.readInt();
                    bytes1 = new byte[len];
                    // A single read may return fewer bytes than asked, so it repeats from the
                    // advancing offset until len bytes fill the array. Example: len 10 with reads
                    // of 6 and then 4 ends at pos 10.
                    for (int pos = 0; pos < len; pos += in.read(bytes1, pos, len - pos));
                    directExportByteArray.put(dirName, bytes1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of read. The payload field for the current type must be set, or a
     * NullPointerException escapes.
     */
    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(type);
        switch (type) {
            case 32:
            case 33:
            case 40:
            case 47:
                out.writeBoolean(result);
                break;
            case 82:
                directPrintResult.write(out, this.getVersion());
                break;
            case 81:
                directExportResult.write(out, this.getVersion());
                
                break;
            case 95:
                directExportResult.write(out, this.getVersion());
                
                break;
            case 85:
                out.writeString(threadDump);
                break;
            case 86:
                
                // The count goes first so read knows how many key/value pairs follow.
                out.writeInt(this.udeClass.size());
                for (Iterator it = this.udeClass.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    String value = (String) this.udeClass.get(key);
                    out.writeString(key);
                    out.writeString(value);
                }
                break;
            case 98:
                out.writeInt(directExportByteArray.size());
                String dirPath = "";
                byte[] bytes1;
                for (Enumeration e = directExportByteArray.keys(); e.hasMoreElements();) {
                    dirPath = (String) e.nextElement();
                    out.writeString(dirPath);
                    bytes1 = (byte[]) directExportByteArray.get(dirPath);
                    out.writeInt(bytes1.length);
                    out.write(bytes1, 0, bytes1.length);
                }
                // The table is the one passed to setDirectExportByteArray, so the caller's table
                // is emptied too. Because the field is nulled, write can run only once for type
                // 98.
                directExportByteArray.clear();
                directExportByteArray = null;
                break;
            case 80:
                writeProperties(out, schedulerVersions);
                break;
            default:
                break;
        }
    }
}
