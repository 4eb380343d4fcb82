package oz.dm.hc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import oz.dm.Address;
import oz.dm.MasterParamList;
import oz.dm.OZBindException;
import oz.dm.Sleeper;
import oz.dm.stream.DMInputStream;
import oz.dm.stream.DMOutputStream;
import oz.dm.util.OZLinkedList;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPExceptionMessage;

/**
 * The client side data module: the set lists of one data module in the designer's order, its
 * address, and the streams that its data sets read from. The subclasses decide where the data
 * is kept (the module's bytes, memory or a file) by the Init*Stream methods.
 */
public abstract class HCAbstractDataModule implements HCDataModule
{
    /**
     * Set lists in designer order; the index is also the group number that AssignAliasID gives.
     */
    protected Vector hcSetListArray = new Vector();
    /**
     * Only printed by PrintInfo here; write measures the body itself.
     */
    protected int bodySize = 0;
    protected Address address = new Address();
    /** the streams of real-time reports, shared by all data sets */
    protected DMInputStream iStream = null;
    /**
     * Written by WriteToOutputStream, which flushes each write so the reader of iStream sees it.
     */
    protected DMOutputStream oStream = null;

    /**
     * Set by SetThreadFault; SleepNWake turns it into an IOException.
     */
    protected boolean threadFault = false;
    protected OZCPExceptionMessage exm = null;

    /** false while an application fetch (AppFetchStart) waits for its read agent to Finish */
    private volatile boolean fetchFinished = true;
    private boolean isReportBinding = true;

    public void SetBodySize(int bodySize)
    {
        this.bodySize = bodySize;
    }

    public void addList(HCSetList setList)
    {
        hcSetListArray.addElement(setList);
    }

    /**
     * Null when no set list has that name.
     */
    public HCDataSet[] getDataSets(String setName) throws IOException
    {
        HCSetList setList = getSetList(setName);
        return setList == null ? null : setList.getDataSets();
    }

    public String[] getDataSetNames()
    {
        String[] names = new String[hcSetListArray.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((HCSetList) hcSetListArray.elementAt(i)).getDataSetName();
        return names;
    }

    /**
     * The first set list whose name equals the given one; null when there is none.
     */
    public HCSetList getSetList(String setListName)
    {
        for (int i = 0; i < hcSetListArray.size(); i++)
        {
            HCSetList setList = (HCSetList) hcSetListArray.elementAt(i);
            if (setList.getDataSetName().equals(setListName)) return setList;
        }
        return null;
    }

    public HCSetList getSetList(int setListNo)
    {
        // An index out of range gives null, not an exception.
        if (setListNo < 0 || setListNo >= hcSetListArray.size()) return null;
        return (HCSetList) hcSetListArray.elementAt(setListNo);
    }

    /**
     * Replaces the set list of the same name, or adds it when there is none.
     */
    public void setSetList(HCSetList sl)
    {
        // The old list's position is kept, so alias numbers given by order still match.
        HCSetList old = getSetList(sl.getDataSetName());
        if (old == null)
            addList(sl);
        else
            hcSetListArray.setElementAt(sl, hcSetListArray.indexOf(old));
    }

    public Address GetAddress()
    {
        return address;
    }

    public void SetAddress(Address address)
    {
        this.address = address;
    }

    public void SetAddress(String prefix, int version, String tag, int notHiddenListCount)
    {
        address.SetAddress(prefix, version, tag, notHiddenListCount);
    }

    public void ReadAddress(OZDataInputStream in) throws IOException
    {
        address.Read(in);
    }

    /**
     * Writes the module in the stored data module form that IDataModule.Read reads: address, set
     * list headers, body size, record positions and the body, whose records are packed in set
     * order. The data sets keep reading from their own streams.
     */
    public boolean write(OZDataOutputStream out) throws IOException
    {
        // The body is packed first because each record's length and offset must be set before
        // WriteRecords writes them; the two passes must stay in this order.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < hcSetListArray.size(); i++)
        {
            HCSetList setList = (HCSetList) hcSetListArray.elementAt(i);
            for (int j = 0; j < setList.dataSetListSize(); j++)
            {
                HCAbstractDataSet dataSet = setList.GetDataSet(j);
                for (int row = 0; row < dataSet.getRowCount(); row++)
                {
                    byte[] record = dataSet.GetRecordData(row);
                    // The offset is taken before the write: the first record sits at 0, and a
                    // 40-byte record puts the next one at 40.
                    dataSet.SetDummyRecordInfo(record.length, body.size());
                    body.write(record);
                }
            }
        }

        address.Write(out);
        // The set list count, then one header each, in the same order as the body.
        out.writeInt(hcSetListArray.size());
        for (int i = 0; i < hcSetListArray.size(); i++)
            ((HCSetList) hcSetListArray.elementAt(i)).WriteHeader(out);
        out.writeInt(body.size());
        for (int i = 0; i < hcSetListArray.size(); i++)
            ((HCSetList) hcSetListArray.elementAt(i)).WriteRecords(out);
        body.writeTo(out);
        out.flush();
        return true;
    }

    /**
     * The stored form is the same for every protocol type.
     */
    public boolean Write(OZDataOutputStream out, int protocoltype) throws IOException
    {
        return write(out);
    }

    public boolean Write(String fileName, int protocoltype) throws IOException
    {
        // The file is closed even when writing fails.
        OZDataOutputStream out = new OZDataOutputStream(new FileOutputStream(fileName));
        try
        {
            return Write(out, protocoltype);
        } finally
        {
            out.close();
        }
    }

    /**
     * The size of the data of all data sets.
     */
    public int GetSize() throws IOException
    {
        // Set lists with no data sets add 0.
        int size = 0;
        for (int i = 0; i < hcSetListArray.size(); i++)
        {
            HCSetList setList = (HCSetList) hcSetListArray.elementAt(i);
            for (int j = 0; j < setList.dataSetListSize(); j++)
                size += setList.GetDataSet(j).GetRawDataSize();
        }
        return size;
    }

    /**
     * Copies the records of every set list into a new file, in list order, and points the record
     * positions at their place there.
     */
    protected void CreateTmpl(String fileName) throws IOException
    {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName));
        try
        {
            // Each set list starts where the previous one ended, moved on by the count it returns.
            int index = 0;
            for (int i = 0; i < hcSetListArray.size(); i++)
                index += ((HCSetList) hcSetListArray.elementAt(i)).CreateTmpl(out, index);
        } finally
        {
            out.close();
        }
    }

    public void CleanUp() throws IOException
    {
    }

    public void SetThreadFault()
    {
        // Marks the module and every set list, so waits on either end with an error.
        threadFault = true;
        for (int i = 0; i < hcSetListArray.size(); i++)
            ((HCSetList) hcSetListArray.elementAt(i)).SetThreadFault();
    }

    public DMOutputStream GetOutputStream()
    {
        return oStream;
    }

    public DMInputStream GetInputStream()
    {
        return iStream;
    }

    public void WriteToOutputStream(byte buff[], int offset, int len) throws IOException
    {
        // Flushed on every call so a reader waiting on the data sees it at once.
        oStream.write(buff, offset, len);
        oStream.flush();
    }

    /**
     * true: all data has arrived, so every set list has ended; false: binding has started.
     */
    public void SetBindingState(boolean bindAtOnce)
    {
        setState(bindAtOnce ? HCSetList.END : HCSetList.START);
    }

    public void SetBindingStateWithSTART()
    {
        setState(HCSetList.START);
    }

    private void setState(int state)
    {
        for (int i = 0; i < hcSetListArray.size(); i++)
            ((HCSetList) hcSetListArray.elementAt(i)).SetState(state);
    }

    /**
     * Drops the set lists that the server named invalid, and their names from headerList.
     */
    public void RemoveInvalidDataSet(String invalidList[], OZLinkedList headerList)
    {
        // A null list changes nothing; a name with no set list is still removed from headerList.
        if (invalidList == null) return;
        for (int i = 0; i < invalidList.length; i++)
        {
            HCSetList setList = getSetList(invalidList[i]);
            if (setList != null) hcSetListArray.removeElement(setList);
            if (headerList != null) headerList.remove(invalidList[i]);
        }
    }

    public Vector GetHCSetListArray()
    {
        return hcSetListArray;
    }

    public HCSetList GetSetListByAliasID(int id)
    {
        for (int i = 0; i < hcSetListArray.size(); i++)
        {
            HCSetList setList = (HCSetList) hcSetListArray.elementAt(i);
            if (setList.GetAliasID() == id) return setList;
        }
        return null;
    }

    /**
     * The server numbers its set groups in order, with the group number in the top byte of a set
     * id (IDHandler); the set lists take the same numbers in their order.
     */
    public void AssignAliasID(boolean isPairCorrect)
    {
        // Group number i goes in the top byte: the third list gets 2 << 24, that is 0x02000000.
        for (int i = 0; i < hcSetListArray.size(); i++)
            ((HCSetList) hcSetListArray.elementAt(i)).SetAliasID(i << 24);
    }

    public void SetCPException(OZCPExceptionMessage exm)
    {
        this.exm = exm;
        for (int i = 0; i < hcSetListArray.size(); i++)
            ((HCSetList) hcSetListArray.elementAt(i)).SetCPException(exm);
    }

    public OZCPExceptionMessage GetCPException()
    {
        return exm;
    }

    public void SetIsReportBinding(boolean isReportBinding)
    {
        this.isReportBinding = isReportBinding;
    }

    /**
     * An application fetch of set setName, row rowNo, has been sent; its read agent calls Finish.
     */
    public void AppFetchStart(String setName, int rowNo)
    {
        // Volatile, so the read agent's Finish is seen by the thread waiting in SleepNWake.
        fetchFinished = false;
    }

    public void Finish()
    {
        fetchFinished = true;
    }

    /**
     * Waits until the running application fetch has finished.
     */
    public void SleepNWake() throws IOException
    {
        Sleeper sleeper = new Sleeper();
        // Polls with waits of up to 100 ms; a thread fault ends the wait with the server's message
        // when there is one.
        while (!fetchFinished)
        {
            if (threadFault)
                throw new IOException(exm == null ? "the read agent failed" : exm.getMessage());
            sleeper.Sleep();
        }
    }

    /**
     * The parameter fields of a row of a master data set, for the fetch of its detail set.
     */
    public MasterParamList[] GetParamValues(String masterSetName, int dataSetNo, int rowNo)
            throws OZBindException
    {
        // One list per call, for the given data set and row.
        return new MasterParamList[] { getSetList(masterSetName).GetDataSet(dataSetNo).GetParamValues(rowNo) };
    }

    /**
     * The values of the parameter set (OZParam), for the fetch of a set that no master sets.
     */
    public MasterParamList[] GetParamValuesOfOZParamSet() throws OZBindException
    {
        HCSetList setList = getSetList(PARAMETERSET_NAME);
        MasterParamList params = new MasterParamList();
        // No parameter set, or one with no data sets, gives an empty parameter list rather than an
        // error.
        HCAbstractDataSet dataSet = setList == null ? null : setList.GetDataSet(0);
        if (dataSet != null)
        {
            // Only the first row is used; each field goes in as a string with its field type.
            dataSet.first();
            if (dataSet.next())
            {
                HCField[] fields = dataSet.getFields();
                for (int i = 0; i < fields.length; i++)
                    params.Add(fields[i].getFieldName(), fields[i].getString(), fields[i].getFieldType());
            }
        }
        return new MasterParamList[] { params };
    }

    public void PrintInfo(PrintStream out)
    {
        address.PrintInfo(out);
        out.println("body size : " + bodySize);
        for (int i = 0; i < hcSetListArray.size(); i++)
        {
            // A set list that fails to print does not stop the rest; its message is printed
            // instead.
            try
            {
                ((HCSetList) hcSetListArray.elementAt(i)).PrintInfo(out);
            } catch (OZBindException e)
            {
                out.println(e.getMessage());
            }
        }
    }
}
