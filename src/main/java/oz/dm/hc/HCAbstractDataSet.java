/*
 * Keeps a set of rows whose raw bytes sit in a DMInputStream, with one RecordInfo entry (position
 * and length) per row in recordInfo. Subclasses supply first/next/move, which read the current row
 * into the field objects held by the HCMetaSet. The shared cursor state is rowCount and
 * currentRowIndex, which drive EOF and getRowNo. Helpers look up fields by name, fetch a record's
 * bytes by index, and copy all records into a new output while repointing their RecordInfo
 * entries. Others write the header and position table and hold master/detail set numbers for
 * hierarchical links. rowCount must be set before SetDummyRecordInfo, because that method sizes
 * its table from it.
 */
package oz.dm.hc;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import oz.dm.OZBindException;
import oz.dm.Sleeper;
import oz.dm.intermediate.RecordInfo;

/**
 * 
 *
 * <i>abstract class</i>
 * save the data set captured from a data buffer or stream
 */

public abstract class HCAbstractDataSet implements HCDataSet
{

    /**
     * Source of the data and calculated fields; replace it only through SetMetaSet so the cached
     * name map is cleared.
     */
    protected HCMetaSet meta = null;
    protected java.util.Hashtable fieldHashtable = null;
    protected int rowCount;
    protected int currentRowIndex; // start from 0 index
    protected int rawDataSize = 0;
    /**
     * One RecordInfo per row, in row order; the index methods below assume it holds at least
     * rowCount entries.
     */
    protected oz.dm.util.OZLinkedList recordInfo = null;
    /**
     * Alternative position table filled by SetDummyRecordInfo; once non-null, WriteRecords writes
     * it instead of recordInfo.
     */
    protected RecordInfo dummyRecordInfo[] = null;
    protected oz.dm.stream.DMInputStream iStream = null;
    protected oz.dm.Sleeper sleeper = null;
    private boolean isSet = false;

    // this 2 member can be used in RT Mode for Hierarchical Connection
    private int masterSetNo = -1;
    /**
     * Set numbers of this set's detail sets; SearchRowNo returns the array index at which a given
     * number appears.
     */
    private int detailSetNoArray[] = null;

    /**
     * Next dummy slot to fill; it is never reset, so calls beyond rowCount run past the table and
     * throw ArrayIndexOutOfBoundsException.
     */
    private int dummyRecordIndex = 0;
    protected boolean threadFault = false; // indicating a agent table thread

    // stoped by error
    protected oz.framework.cp.message.OZCPExceptionMessage exm = null;
    /**
     * Stays false unless a subclass sets it; HCBatchDataSet sets it to true in its constructor.
     */
    protected boolean isComplete = false;

    private int protocolType = 1;

    public int GetProtocolType()
    {
        return protocolType;
    }

    public void SetProtocolType(int protocolType)
    {
        this.protocolType = protocolType;
    }

    /**
     * The Sleeper is used by subclasses such as HCBatchDataSet to wait while a record's bytes are
     * not yet available.
     */
    public HCAbstractDataSet()
    {
        fieldHashtable = new java.util.Hashtable();
        sleeper = new Sleeper();

    }

    public abstract void move(int rowIndex) throws OZBindException;

    public abstract void first();

    public abstract boolean next() throws OZBindException;

    /**
     * With rowCount 3, the cursor reaches 3 after three successful next calls, and EOF then
     * returns true.
     */
    public boolean EOF()
    {

        return (currentRowIndex >= rowCount);
    }

    public java.sql.ResultSet getResultSet()
    {
        return new HCResultSet(this);
    }

    private Map fieldMap;

    /**
     * On the first call, builds a name map with calculated fields first and data fields second, so
     * a data field with the same name replaces the calculated one. An exact-name hit is returned
     * at once. Otherwise a case-insensitive scan runs over data fields and then calculated fields.
     * It returns null when nothing matches, and it needs meta to be set.
     */
    public HCField getField(String fieldName)
    {
        if (fieldMap == null)
        {
            fieldMap = new HashMap();
            BasicField[] fields = meta.GetCalcFields();

            for (int i = 0; i < fields.length; i++)
            {
                fieldMap.put(fields[i].getFieldName(), fields[i]);
            }

            fields = meta.GetDataFields();
            for (int i = 0; i < fields.length; i++)
            {
                fieldMap.put(fields[i].getFieldName(), fields[i]);
            }
        }

        HCField field = (HCField) fieldMap.get(fieldName);
        if (field != null)
            return field;

        BasicField fields[] = meta.GetDataFields();

        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i].getFieldName().equalsIgnoreCase(fieldName))
            {

                return (HCField) fields[i];
            }
        }

        fields = meta.GetCalcFields();
        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i].getFieldName().equalsIgnoreCase(fieldName))
            {

                return (HCField) fields[i];
            }
        }

        return null;
    }

    /**
     * Returns data fields followed by calculated fields; for example, 3 data and 2 calculated
     * fields give data at indexes 0-2 and calculated fields at 3-4.
     */
    public HCField[] getFields()
    {
        HCField[] returnFields;

        BasicField fields[] = meta.GetDataFields();
        BasicField calc_fields[] = meta.GetCalcFields();

        int fieldCnt = fields.length;
        int calcCnt = calc_fields.length;

        returnFields = new HCField[fieldCnt + calcCnt];

        System.arraycopy(fields, 0, returnFields, 0, fieldCnt);
        System.arraycopy(calc_fields, 0, returnFields, fieldCnt, calcCnt);

        return returnFields;
    }

    public void setRowCount(int rowCount)
    {

        this.rowCount = rowCount;
    }

    public void SetCurrentRowIndex(int currentRowIndex)
    {
        this.currentRowIndex = currentRowIndex;
    }

    public int getRowCount()
    {

        return rowCount;
    }

    /**
     * Returns the raw cursor; after next() has read a row it is one past that row's zero-based
     * index, so reading the first row leaves 1.
     */
    public int getRowNo()
    {

        return currentRowIndex;
    }

    /**
     * Identical to getRowNo here.
     */
    public int getRowNo2()
    {

        return currentRowIndex;
    }

    /************************************************************************
     * 
     * 		installed by system
     */

    public void SetRecordInfo(oz.dm.util.OZLinkedList recordInfo)
    {
        this.recordInfo = recordInfo;
    }

    /**
     * Only the upper bound is checked against rowCount; a negative index goes straight to the
     * list.
     */
    public int GetRecordLength(int index) throws java.io.IOException
    {
        if (index >= rowCount)
        throw (new java.io.IOException("out of memory"));

        return ((RecordInfo) recordInfo.get(index)).GetLength();
    }

    /**
     * Reads the row's bytes from iStream, using the position and length stored for that row.
     */
    public byte[] GetRecordData(int index) throws java.io.IOException
    {

        if (index >= rowCount)
        throw (new java.io.IOException("out of boundary"));

        RecordInfo rInfo = (RecordInfo) recordInfo.get(index);

        int pos = rInfo.GetPos();
        int length = rInfo.GetLength();

        return iStream.GetBytes(pos, length);
    }

    public void SetDummyRecordInfo(int length, int pos)
    {
        // Allocates rowCount empty entries on the first call. Note that the parameters arrive as
        // (length, pos), but SetInfo takes them as (pos, length).
        if (dummyRecordInfo == null)
        {
            dummyRecordInfo = new RecordInfo[rowCount];

            for (int i = 0; i < rowCount; i++)
            dummyRecordInfo[i] = new RecordInfo();
        }

        dummyRecordInfo[dummyRecordIndex++].SetInfo(pos, length);
    }

    /**
     * Stream access is synchronized, so setting and reading the stream do not interleave across
     * threads.
     */
    public synchronized void SetInputStream(oz.dm.stream.DMInputStream iStream)
    {
        this.iStream = iStream;
    }

    public synchronized oz.dm.stream.DMInputStream GetInputStream()
    {
        return iStream;
    }

    public void SetRawDataSize(int rawDataSize)
    {
        this.rawDataSize = rawDataSize;
    }

    public int GetRawDataSize()
    {
        return rawDataSize;
    }

    public void Close() throws java.io.IOException
    {

        // Closes the stream but keeps the reference.
        if (iStream != null) iStream.close();
    }

    /**
     * Returns the largest length among the first rowCount records; for lengths 5, 12 and 8 it
     * returns 12, and with no rows it returns -1.
     */
    public int GetMaxLength()
    {

        int retCode = -1;

        for (int i = 0; i < rowCount; i++)
        {
            int len = ((RecordInfo) recordInfo.get(i)).GetLength();
            if (len > retCode) retCode = len;
        }

        return retCode;
    }

    public HCMetaSet GetMetaSet()
    {
        return meta;
    }

    public void SetMetaSet(HCMetaSet meta)
    {
        this.meta = meta;
        // Forces getField to rebuild its name map from the new meta.
        fieldMap = null;
    }

    /**
     * Copies each record's bytes from iStream to out back to back, then repoints that record's
     * RecordInfo at startOffset plus the running offset. It returns the total bytes written. For
     * example, startOffset 100 with lengths 4 and 6 gives entries (100,4) and (104,6) and returns
     * 10. Afterwards recordInfo describes positions in the written output rather than in iStream.
     */
    public int CreateTmpl(java.io.DataOutputStream out, int startOffset)
            throws java.io.IOException
    {

        // With no stream or no rows, nothing is written and 0 is returned.
        if (iStream == null || rowCount == 0) return 0;

        int maxRecordLength = GetMaxLength();
        int pOffSet = 0;

        // A result of -1 here means every record length was negative, so no buffer can be sized.
        if (maxRecordLength < 0)
        throw (new java.io.IOException("Record Information is empty"));

        byte tmpbuffer[] = new byte[maxRecordLength];

        if (tmpbuffer == null)
        throw (new java.io.IOException("out of memory"));

        for (int i = 0; i < rowCount; i++)
        {
            RecordInfo rInfo = (RecordInfo) recordInfo.get(i);
            iStream.SetPos(rInfo.GetPos(), rInfo.GetLength());
            // The read may return fewer bytes than requested; the write, the new entry and the
            // offset all use the actual count.
            int count = iStream.read(tmpbuffer, 0, rInfo.GetLength());
            out.write(tmpbuffer, 0, count);
            rInfo.SetInfo(startOffset + pOffSet, count);
            pOffSet += count;
        }
        return pOffSet;
    }

    public void WriteHeader(oz.framework.cp.io.OZDataOutputStream out)
            throws java.io.IOException
    {

        // Header layout: raw data size, row count, then an empty string written with writeUTF2.
        out.writeInt(rawDataSize);
        out.writeInt(rowCount);
        out.writeUTF2("");
    }

    public void WriteRecords(java.io.DataOutputStream out)
            throws java.io.IOException
    {

        // Writes one position entry per row. The iterator is created only when there are rows, and
        // the loop does not run otherwise.
        if (dummyRecordInfo == null)
        {
            oz.dm.util.OZListIterator li = null;

            if (rowCount > 0)
            li = recordInfo.listIterator(0);

            RecordInfo rInfo = null;

            for (int i = 0; i < rowCount; i++)
            {
                rInfo = (RecordInfo) li.next();
                rInfo.Write(out);
            }
        }
        else
        {
            for (int i = 0; i < rowCount; i++)
            dummyRecordInfo[i].Write(out);
        }

    }

    /********************************************************************************
     * 	for Application Debugging
     */

    public void PrintInfo(java.io.PrintStream out)
    {
        // Prints the set flags, the master and detail numbers, a row of field names, a row of type
        // names, and then every row through first/next. It rewinds afterwards. Any exception is
        // swallowed, so output simply stops.
        try
        {
            out.println("Data Set IsSet: " + isSet);
            out.println("master set no : " + masterSetNo);
            out.print("Detail Set NO Array\t");

            if (detailSetNoArray != null)
            {
                for (int i = 0; i < detailSetNoArray.length; i++)
                {
                    out.print(detailSetNoArray[i] + " ");
                }
            }
            out.println();
            out.println();

            // Rewind so that the dump starts at the first row.
            first();
            HCField[] fields = getFields();

            int size = fields.length;

            out.print("RowNo" + "\t");
            for (int i = 0; i < size; i++)
            out.print(fields[i].getFieldName() + "\t");

            out.println();
            out.print("     \t"); // RowNo
            for (int i = 0; i < size; i++)
            out.print(typeName(fields[i].getFieldType()) + "\t");

            out.println();
            out.println("-----------------------------------------------------------");

            while (next())
            {
                out.print(getRowNo() + "\t");

                // Null values print as NULL rather than through getString.
                for (int i = 0; i < size; i++)
                out.print((fields[i].isNull() ? "NULL"
                        : fields[i].getString()) + "\t");

                out.println();
            }
            out.println();

            first();

        } catch (Exception ie)
        {}
    }

    /**
     * Positions the set with move(rowNo + 1) followed by next(). It then collects the name, string
     * value and type of every field flagged as a parameter. If next() finds no row, the list comes
     * back empty.
     */
    public oz.dm.MasterParamList GetParamValues(int rowNo)
            throws OZBindException
    {

        oz.dm.MasterParamList retList = new oz.dm.MasterParamList();

        HCField[] fields = getFields();

        // go to the row

        this.move(rowNo + 1);

        if (!next()) return retList;

        // get parameters only 
        if (fields != null)
        {

            for (int i = 0; i < fields.length; i++)
            {
                if (fields[i].getIsParameter())
                retList.Add(fields[i].getFieldName(),
                        fields[i].getString(), fields[i].getFieldType());
            }

            return retList;
        }

        return retList;
    }

    public void SetThreadFault(boolean threadFault)
    {
        this.threadFault = threadFault;
    }

    public void SetCPException(oz.framework.cp.message.OZCPExceptionMessage exm)
    {
        this.exm = exm;
    }

    public oz.framework.cp.message.OZCPExceptionMessage GetCPException()
    {
        return exm;
    }

    public boolean GetThreadFault()
    {
        return threadFault;
    }

    public boolean GetIsSet()
    {
        return isSet;
    }

    public void SetIsSet(boolean isSet)
    {
        this.isSet = isSet;
    }

    public int GetMasterSetNo()
    {
        return masterSetNo;
    }

    public void SetMasterSetNo(int masterSetNo)
    {
        this.masterSetNo = masterSetNo;
    }

    /**
     * Linear search through detailSetNoArray, which must not be null. It returns the array index
     * or -1; for array {4, 7} and setNo 7 it returns 1.
     */
    public int SearchRowNo(int setNo)
    {
        for (int i = 0; i < detailSetNoArray.length; i++)
        {

            if (detailSetNoArray[i] == setNo) return i;
        }

        return -1;

    }

    public int[] GetDetailSetNoArray()
    {
        return detailSetNoArray;
    }

    public void SetDetailSetNoArray(int detailSetNoArray[])
    {
        this.detailSetNoArray = detailSetNoArray;
    }

    public boolean GetIsComplete()
    {
        return isComplete;
    }

    public boolean IsContainData()
    {
        // True only for a positive row count.
        return rowCount > 0;
    }

    private String name = "";

    /* (non-Javadoc)
     * @see oz.dm.hc.HCDataSet#setName(java.lang.String)
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see oz.dm.hc.HCDataSet#getName()
     */
    public String getName()
    {
        return name;
    }

    /* (non-Javadoc)
     * @see oz.dm.hc.HCDataSet#getCalfieldScriptHash()
     */

    private java.util.Hashtable calfieldScriptHash;

    public final java.util.Hashtable getCalfieldScriptHash()
    {
        return calfieldScriptHash;
    }

    /* (non-Javadoc)
     * @see oz.dm.hc.HCDataSet#setCalfieldScriptHash(java.util.Hashtable)
     */
    public final void setCalfieldScriptHash(java.util.Hashtable calfieldScriptHash)
    {
        this.calfieldScriptHash = calfieldScriptHash;
    }

    /**
     * Maps java.sql.Types constants to readable names for PrintInfo; any type not listed gets the
     * fallback string.
     */
    public String typeName(int type)
    {
        if (type == Types.BIT) return "BIT";

        if (type == Types.TINYINT) return "TINYINT";

        if (type == Types.SMALLINT) return "SMALLINT";

        if (type == Types.INTEGER) return "INTEGER";

        if (type == Types.BIGINT) return "BIGINT";

        if (type == Types.FLOAT) return "FLOAT";

        if (type == Types.REAL) return "REAL";

        if (type == Types.DOUBLE) return "DOUBLE";

        if (type == Types.NUMERIC) return "NUMERIC";

        if (type == Types.DECIMAL) return "DECIMAL";

        if (type == Types.CHAR) return "CHAR";

        if (type == Types.VARCHAR) return "VARCHAR";

        if (type == Types.LONGVARCHAR) return "LONGVARCHAR";

        if (type == Types.DATE) return "DATE";

        if (type == Types.TIME) return "TIME";

        if (type == Types.TIMESTAMP) return "TIMESTAMP";

        if (type == Types.BINARY) return "BINARY";

        if (type == Types.VARBINARY) return "VARBINARY";

        if (type == Types.LONGVARBINARY) return "LONGVARBINARY";

        return "OHTER";
    }
}
