/*
 * Represents one data change operation: an operation code, store and set names, an extra argument,
 * source and destination field lists, and optional master parameter lists. It has four wire
 * formats. Formats one and two pack everything into an attribute list of string pairs, so every
 * value travels as text and comes back typed VARCHAR. Format three appends master parameter lists
 * to format two. Format four writes each field with its type code, null flag and a typed binary
 * value. Each readN matches only the layout written by the same-numbered writeN.
 */
package oz.framework.dac;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import oz.dm.MasterParamList;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

public class OZDACItem
{
    /**
     * Operation codes for type. The read and write methods carry type as a raw int and never check
     * it against these.
     */
    public static final int NONE        = -1;
    public static final int INSERT      = 0;
    public static final int DELETE      = 1;
    public static final int UPDATE      = 2;
    public static final int ROW_UPDATE  = 3;

	public int type;

    public String dstoreName;
	public String dsetName;
	public String extArgument;   // 확장 데이터

    /**
     * Both arrays stay null until a read method fills them or a caller assigns them, and every
     * getter and write method dereferences them.
     */
    public OZDACData[] m_source = null;
    public OZDACData[] m_destination = null;

    /**
     * Only formats three and four carry these. A null array is written as a count of zero, and
     * reading a count of zero gives an empty array, not null.
     */
    public MasterParamList[] mpl = null;

    public String[] getSourceFields() 
    {
        String[] ret = new String[m_source.length];

        for(int i=0; i<ret.length; i++) {
            ret[i] = m_source[i].getFieldName();
        }

        return ret;
    }

    /**
     * Uses toStringData, so binary fields appear as <BinaryData> and null fields as null.
     */
    public String[] getSourceValues() 
    {
        String[] ret = new String[m_source.length];

        for(int i=0; i<ret.length; i++) {
            ret[i] = m_source[i].toStringData();
        }

        return ret;
    }

    public String[] getDestinationFields() 
    {
        String[] ret = new String[m_destination.length];

        for(int i=0; i<ret.length; i++) {
            ret[i] = m_destination[i].getFieldName();
        }

        return ret;
    }

    public String[] getDestinationValues() 
    {
        String[] ret = new String[m_destination.length];

        for(int i=0; i<ret.length; i++) {
            ret[i] = m_destination[i].toStringData();
        }

        return ret;
    }

    /**
     * Format one: after type, the attribute list holds DAC_DSET, DAC_DSTORE, DAC_EXT and one SF_
     * or DF_ entry per field, with the field name following a three-character prefix. DAC_DSET
     * fills dstoreName and DAC_DSTORE fills dsetName, the same pairing that write uses.
     */
    public void read(OZDataInputStream dis) throws IOException
    {
        type = dis.readInt();

        OZAttributeList oal = new OZAttributeList();
        oal.read(dis);

        dstoreName = oal.get("DAC_DSET");
        dsetName = oal.get("DAC_DSTORE");
        extArgument = oal.get("DAC_EXT");   
    
        // The attributes are walked from last to first, so fields come out in reverse order. For
        // example, attributes SF_a then SF_b give m_source entries b then a.
        int l = 0;
        l = oal.getLength();

        Vector vSource = new Vector();
        Vector vSourceV   = new Vector();
        Vector vDestination    = new Vector();
        Vector vDestinationV   = new Vector();

        // 여기서 source 와 destination을 만들어야함.
        while(l != 0) {
            l--;
            String oName = oal.getName(l);

            switch(oName.charAt(0)) {
                case 'D':
                    {
                        // A second letter A marks the DAC_ header keys, which are not fields.
                        // substring(3) strips the DF_ prefix.
                        if((oName.length() > 1) && (oName.charAt(1) != 'A')) {
                            vDestination.addElement(oName.substring(3));
                            vDestinationV.addElement(oal.getValue(l));
                        }

                        break;
                    }

                case 'S':
                    {
                        // Any name starting with S is taken as a source field, and substring(3)
                        // strips SF_.
                        vSource.addElement(oName.substring(3));
                        vSourceV.addElement(oal.getValue(l));
                    }
            }
        }

        // All values arrive as text, so each field is typed VARCHAR and marked non-null.
        m_source = new OZDACData[vSource.size()];

        for(int k=0; k<m_source.length; k++) {
            m_source[k] = new OZDACData();
            m_source[k].setFieldName((String) vSource.elementAt(k));
            m_source[k].setFieldType(Types.VARCHAR);
            m_source[k].setIsNull(false);
            m_source[k].setFieldData((String) vSourceV.elementAt(k));
        }

        m_destination = new OZDACData[vDestination.size()];

        for(int k=0; k<m_destination.length; k++) {
            m_destination[k] = new OZDACData();
            m_destination[k].setFieldName((String) vDestination.elementAt(k));
            m_destination[k].setFieldType(Types.VARCHAR);
            m_destination[k].setIsNull(false);
            m_destination[k].setFieldData((String) vDestinationV.elementAt(k));
        }
    }

    /**
     * Field names go into the attribute keys behind SF_ or DF_ prefixes, and values go through
     * toStringData. Binary bytes are therefore replaced by the text <BinaryData>, and typed values
     * become strings.
     */
    public void write(OZDataOutputStream dos) throws IOException
    {
        OZAttributeList oal = new OZAttributeList();
        
        oal.put("DAC_DSET", dstoreName);
        oal.put("DAC_DSTORE", dsetName);
        oal.put("DAC_EXT", extArgument);

        for(int i=0; i<m_source.length; i++) {
            oal.put("SF_" + m_source[i].getFieldName(),
                    m_source[i].toStringData());
        }

        for(int i=0; i<m_destination.length; i++) {
            oal.put("DF_" + m_destination[i].getFieldName(),
                    m_destination[i].toStringData());
        }

        dos.writeInt(type);
        oal.write(dos);
    }

    /**
     * Format two: names and values are separate attributes, SF_/SV_ for sources and DF_/DV_ for
     * destinations, keyed by position rather than by field name. The attributes are scanned in
     * list order, and the k-th name is paired with the k-th value. Each value list must be at
     * least as long as its name list, or elementAt throws.
     */
    public void read2(OZDataInputStream dis) throws IOException
    {
        type = dis.readInt();

        OZAttributeList oal = new OZAttributeList();
        oal.read(dis);

        dstoreName = oal.get("DAC_DSET");
        dsetName = oal.get("DAC_DSTORE");
        extArgument = oal.get("DAC_EXT");   

        Vector vSF = new Vector();
        Vector vSV = new Vector();
        Vector vDF = new Vector();
        Vector vDV = new Vector();

        int l = oal.getLength();

        for(int i=0; i<l; i++) {
            String oName = oal.getName(i);

            switch(oName.charAt(0)) {
                case 'D':
                    {
                        // DAC_ header keys, and D names of length one, fall through into the S
                        // block. There the second letter matches neither F nor V, or the length
                        // check fails, so they are ignored.
                        if((oName.length() > 1) && (oName.charAt(1) != 'A')) {
                            if(oName.charAt(1) == 'F') {
                                vDF.addElement(oal.getValue(i));
                            } else if(oName.charAt(1) == 'V') {
                                vDV.addElement(oal.getValue(i));
                            }

                            break;
                        }
                    }

                case 'S':
                    {
                        if(oName.length() > 1) {
                            if(oName.charAt(1) == 'F') {
                                vSF.addElement(oal.getValue(i));
                            } else if(oName.charAt(1) == 'V') {
                                vSV.addElement(oal.getValue(i));
                            }
                        }
                    }
            }
        }

        // Example: SF_0=id with SV_0=7 gives one source field id whose text value 7 is typed
        // VARCHAR.
        m_source = new OZDACData[vSF.size()];

        for(int k=0; k<m_source.length; k++) {
            m_source[k] = new OZDACData();
            m_source[k].setFieldName((String) vSF.elementAt(k));
            m_source[k].setFieldType(Types.VARCHAR);
            m_source[k].setIsNull(false);
            m_source[k].setFieldData((String) vSV.elementAt(k));
        }

        m_destination = new OZDACData[vDF.size()];

        for(int k=0; k<m_destination.length; k++) {
            m_destination[k] = new OZDACData();
            m_destination[k].setFieldName((String) vDF.elementAt(k));
            m_destination[k].setFieldType(Types.VARCHAR);
            m_destination[k].setIsNull(false);
            m_destination[k].setFieldData((String) vDV.elementAt(k));
        }
    }

    /**
     * Index i ties each name key to its value key; for example, the second source field goes out
     * as SF_1 and SV_1. read2 pairs them by their order of appearance, not by the index.
     */
    public void write2(OZDataOutputStream dos) throws IOException
    {
        OZAttributeList oal = new OZAttributeList();
        
        oal.put("DAC_DSET", dstoreName);
        oal.put("DAC_DSTORE", dsetName);
        oal.put("DAC_EXT", extArgument);

        for(int i=0; i<m_source.length; i++) {
            oal.put("SF_" + i,
                    m_source[i].getFieldName());
            oal.put("SV_" + i,
                    m_source[i].toStringData());
        }

        for(int i=0; i<m_destination.length; i++) {
            oal.put("DF_" + i,
                    m_destination[i].getFieldName());
            oal.put("DV_" + i,
                    m_destination[i].toStringData());
        }

        dos.writeInt(type);
        oal.write(dos);
    }
    
    /**
     * Format three: format two followed by a non-negative count and that many master parameter
     * lists.
     */
    public void read3(OZDataInputStream dis) throws IOException
    {
        read2(dis);
        
        mpl = readMasterParamLists(dis);
    }

    /**
     * Writes the count even when mpl is null, as zero, so read3 always finds one.
     */
    public void write3(OZDataOutputStream dos) throws IOException
    {
     write2(dos);
     if(mpl != null){
         dos.writeInt(mpl.length);
         for(int i=0; i < mpl.length; i++)
             mpl[i].write(dos);         
     }
     else                                         
         dos.writeInt(0);
    }    
    
    /**
     * Format four: type, three strings, then the source and destination arrays, each as a count
     * followed by every field's name, type code, null flag and, only when not null, a value whose
     * encoding depends on the type code. The master parameter lists come last. Fields keep their
     * real types here, unlike in formats one to three.
     */
    public void read4(OZDataInputStream dis) throws IOException
    {
        type = dis.readInt();

        dstoreName = dis.readString();
        dsetName = dis.readString();
        extArgument = dis.readString();   

        m_source = readDataArray(dis);

        m_destination = readDataArray(dis);

        mpl = readMasterParamLists(dis);
    }

    /**
     * Rejects negative counts with an IOException before any array or buffer is sized from them.
     */
    private int readCount(OZDataInputStream dis) throws IOException
    {
        int count = dis.readInt();

        if(count < 0) {
            throw new IOException("Invalid count: " + count);
        }

        return count;
    }

    private OZDACData[] readDataArray(OZDataInputStream dis) throws IOException
    {
        int l = readCount(dis);
        Vector v = new Vector();

        for(int i=0; i<l; i++) {
            OZDACData data = new OZDACData();
            data.setFieldName(dis.readString());
            data.setFieldType(dis.readInt());
            data.setIsNull(dis.readBoolean());

            if(!data.isNull()) {
                // The value is decoded according to the type code just read, so writer and reader
                // must agree on each code or the rest of the stream is misread.
                data.setFieldData(this.readObject(data.getFieldType(), dis));
            }

            v.addElement(data);
        }

        OZDACData[] ret = new OZDACData[v.size()];
        v.copyInto(ret);

        return ret;
    }

    private MasterParamList[] readMasterParamLists(OZDataInputStream dis) throws IOException
    {
        int arrayCount = readCount(dis);
        Vector v = new Vector();

        for(int i=0; i < arrayCount; i++)
        {
            MasterParamList p = new MasterParamList();
            p.read(dis);
            v.addElement(p);
        }

        MasterParamList[] ret = new MasterParamList[v.size()];
        v.copyInto(ret);

        return ret;
    }

    /**
     * Reads a non-negative length, then exactly that many bytes, looping because read may return
     * fewer bytes than asked for. Example: a length of 2500 is filled by reads of at most 1024,
     * 1024 and 452 bytes. A stream that ends first raises EOFException. The starting capacity is
     * capped at 1024, so a large declared length allocates nothing up front.
     */
    private byte[] readLengthPrefixed(OZDataInputStream dis) throws IOException
    {
        int bufLen = readCount(dis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(bufLen, 1024));
        byte[] chunk = new byte[1024];
        int totalLen = 0;

        while(totalLen < bufLen)
        {
            int range = Math.min(chunk.length, bufLen - totalLen);
            int contentLen = dis.read(chunk, 0, range);

            if(contentLen < 0)
                throw new EOFException();

            baos.write(chunk, 0, contentLen);
            totalLen += contentLen;
        }

        return baos.toByteArray();
    }
 
    /**
     * Must mirror read4 field by field; a null field writes its name, type and flag but no value.
     */
    public void write4(OZDataOutputStream dos) throws IOException
    {
        dos.writeInt(type);
        dos.writeString(dstoreName);
        dos.writeString(dsetName);
        dos.writeString(extArgument);

        dos.writeInt(m_source.length);
        
        for(int i=0; i<m_source.length; i++) {
            dos.writeString(m_source[i].getFieldName());
            dos.writeInt(m_source[i].getFieldType());
            dos.writeBoolean(m_source[i].isNull());
            
            if(!m_source[i].isNull()) {
                writeObject(m_source[i].getFieldType(),
                            m_source[i].getFieldData(),
                            dos);
            }
        }

        dos.writeInt(m_destination.length);
        
        for(int i=0; i<m_destination.length; i++) {
            dos.writeString(m_destination[i].getFieldName());
            dos.writeInt(m_destination[i].getFieldType());
            dos.writeBoolean(m_destination[i].isNull());

            if(!m_destination[i].isNull()) {
                writeObject(m_destination[i].getFieldType(),
                            m_destination[i].getFieldData(),
                            dos);
            }
        }

        if(mpl != null){
            dos.writeInt(mpl.length);
            for(int i=0; i < mpl.length; i++)
                mpl[i].write(dos);         
        }
        else                                         
            dos.writeInt(0);
    }

    /**
     * Maps each type code to the stream call that writeObject uses for it. TINYINT travels as a
     * short and is narrowed to byte, so 200 becomes -56. FLOAT comes back as a Double. Unknown
     * type codes are read as a readUTF2 string.
     */
    private Object readObject(int type, OZDataInputStream dis) throws IOException
    {
        switch(type) {
            case Types.BIT:
                {
                    return new Boolean(dis.readBoolean());
                }
                
            case Types.TINYINT:
                {
                    return new Byte((byte) dis.readShort());
                }

            case Types.SMALLINT:
                {
                    return new Short(dis.readShort());
                }

            case Types.INTEGER:
                {
                    return new Integer(dis.readInt());
                }

            case Types.BIGINT:
                {
                    return new Long(dis.readLong());
                }

            case Types.FLOAT:
                {
                    return new Double(dis.readDouble());
                }

            case Types.REAL:
                {
                    return new Float(dis.readFloat());
                }

            case Types.DOUBLE:
                {
                    return new Double(dis.readDouble());
                }

            case Types.NUMERIC:
            case Types.DECIMAL:
                {
                    // Decimals travel as their toString text, which keeps full precision.
                    return new BigDecimal(dis.readUTF2());
                }

            case Types.DATE:
                {
                    return new Date(dis.readLong());
                }

            case Types.TIME:
                {
                    return new Time(dis.readLong());
                }

            case Types.TIMESTAMP:
                {
                    return new Timestamp(dis.readLong());
                }
                
            case Types.CLOB:
                {
                    return readZippedString(dis);
                }
                
            case Types.BINARY:
            case Types.BLOB:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                {
                    return readZippedStream(dis);
                }

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            default:
                {
                    return dis.readUTF2();
                }
        }
    }

    /**
     * The object must match the type code, or the cast throws ClassCastException: a Boolean for
     * BIT, a Number for integer and floating types, a BigDecimal for NUMERIC. Unknown codes write
     * the object's toString.
     */
    private void writeObject(int type, Object data, OZDataOutputStream dos)
        throws IOException
    {
        switch(type) {
            case Types.BIT:
                {
                    dos.writeBoolean(((Boolean) data).booleanValue());
                    break;
                }

            case Types.TINYINT:
            case Types.SMALLINT:
                {
                    dos.writeShort(((Number) data).shortValue());
                    break;
                }

            case Types.INTEGER:
                {
                    dos.writeInt(((Number) data).intValue());
                    break;
                }

            case Types.BIGINT:
                {
                    dos.writeLong(((Number) data).longValue());
                    break;
                }

            case Types.REAL:
                {
                    dos.writeFloat(((Number) data).floatValue());
                    break;
                }

            case Types.FLOAT:
            case Types.DOUBLE:
                {
                    dos.writeDouble(((Number) data).doubleValue());
                    break;
                }

            case Types.NUMERIC:
            case Types.DECIMAL:
                {
                    dos.writeUTF2(((BigDecimal) data).toString());
                    break;
                }

            case Types.DATE:
                {
                    dos.writeLong(((Date) data).getTime());
                    break;
                }

            case Types.TIME:
                {
                    dos.writeLong(((Time) data).getTime());
                    break;
                }

            case Types.TIMESTAMP:
                {
                    dos.writeLong(((Timestamp) data).getTime());
                    break;
                }

            case Types.CLOB:
                {
                    // The string becomes bytes in the platform's default charset before it is
                    // handed on.
                    writeZippedString(dos, ((String) data).getBytes());
                    break;
                }

            case Types.BINARY:
            case Types.BLOB:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                {
                    writeZippedStream(dos, (byte[]) data);
                    break;
                }

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            default:
                {
                    dos.writeUTF2(data.toString());
                    break;
                }
        }
    }
    
    // BLOB/BINARY type 처리용 메소드
    private byte[] readZippedStream(OZDataInputStream dis) throws IOException
    {
        // The length-prefixed bytes form a gzip stream. They are decompressed in reads of up to
        // 1024 bytes until the GZIPInputStream reports the end, and the result is returned as raw
        // bytes.
        byte[] buf = readLengthPrefixed(dis);
        
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(buf));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        
        byte[] _buf = new byte[1024];
        int readLen = 0;
        
        while((readLen=gis.read(_buf,0,_buf.length)) > 0)
			bos.write(_buf, 0, readLen);            
        
        // The flush makes the BufferedOutputStream pass its last bytes to baos before they are
        // copied out.
        bos.flush();
		return baos.toByteArray();
    }
    
    private void writeZippedStream(OZDataOutputStream dos, byte[] value) throws IOException
    {
    }
    
    // CLOB type 처리용 메소드
    private String readZippedString(OZDataInputStream dis) throws IOException
    {              
        // The length-prefixed bytes are gunzipped, and one readUTF2 string is decoded from the
        // result.
        byte[] buf = readLengthPrefixed(dis);
        
        OZDataInputStream ois = new OZDataInputStream(new GZIPInputStream(new ByteArrayInputStream(buf)));

        return ois.readUTF2();
    }
    
    private void writeZippedString(OZDataOutputStream dos, byte[] value) throws IOException
    {
    }
}
