/*
 * Groups data sets that share one meta set under a group name, protocol name and master set name,
 * and moves them to and from streams. The header is three strings, then the meta set, then a set
 * count, then each set's header. ReadHeader reads that same layout back and builds the sets
 * through IDataSetFactory. Record reading and writing then loop over the sets in list order. Set
 * IDs are handed out from a base group ID plus a running counter.
 */
package oz.dm.intermediate;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import oz.dm.stream.DMOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public
class IDataSetGrp
{
    //set group name
    private String dataSetName = null;
    private String protocolName = null;
    /**
     * Unlike the other name fields, the master set name starts as an empty string, so a group
     * built without a header read still writes a non-null value here.
     */
    private String masterSetName = "";

    //meta set for set group
    private IMetaSet metaSet = null;

    // data sign info
    private boolean doSign;

    // hidden info
    private boolean hidden;

    //sets in set group
    private Vector dataSets = null;

    //set id index
    private int setGrpId;
    private int setIdCounter;
    /**
     * Starts at -1 and is public, so callers read and write it directly; nothing in this class
     * uses it.
     */
    public int rowCountForRealtimeShadow = -1;

    public
    IDataSetGrp(
    )
    {
        dataSets = new Vector();
        metaSet = new IMetaSet();
    }

    public
    IDataSetGrp(
        String name
    )
    {
        dataSets = new Vector();
        metaSet = new IMetaSet();
        // Copies the given name; a null name throws NullPointerException from the String
        // constructor, so use the no-argument constructor when no name is known yet.
        dataSetName= new String(name);
    }


    /**
     * Returns the base ID plus the counter, then advances the counter: with a group ID of 100,
     * three calls give 100, 101 and 102, and after ResetSetID the next call gives 100 again.
     */
    public int GetSetIDIndex () {
        return setGrpId + setIdCounter++;
    }

    public void ResetSetID () {
        setIdCounter = 0;
    }

    public void SetSetGrpID(int id) {
        // Changing the base does not reset the counter, so call ResetSetID as well when IDs should
        // restart from the new base.
        setGrpId = id;
    }

    public int GetSetGrpID() {
        return setGrpId;
    }


    public
    String GetDataSetName(
    )
    {
        return dataSetName;
    }

    public
    void SetDataSetName(
        String name
    )
    {
        dataSetName = name;
    }

    public
    String GetProtocolName(
    )
    {
        return protocolName;
    }

    public
    void SetProtocolName(
        String name
    )
    {
        protocolName = name;
    }



    public
    String GetMasterSetName(
    )
    {
        return masterSetName;
    }

    public
    void SetMasterSetName(
        String name
    )
    {
        masterSetName = name;
    }

    public
    void SetMetaSet(
        IMetaSet metaSet
    )
    {
        this.metaSet = metaSet;
    }

    public
    void AddDataSet(
        IDataSet dataSet
    )
    {
        dataSets.addElement(dataSet);
    }

    public
    IDataSet GetDataSet(
        int index
    )
    {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to size minus one.
        return (IDataSet)dataSets.elementAt(index);
    }

    public
    int GetDataSetSize(
    )
    {
        return dataSets.size();
    }

    public
    IMetaSet GetMetaSet(
    )
    {
        return metaSet;
    }


    public
    void SetDoSign(
        boolean sign
    )
    {
        doSign = sign;
    }

    public
    boolean GetDoSign(
    )
    {
        return doSign;
    }


    public
    void SetHidden(
        boolean hidden
    )
    {
        this.hidden = hidden;
    }

    public
    boolean GetHidden(
    )
    {
        return hidden;
    }



    public
    void ReadRecords(
        OZDataInputStream in
    )
    throws
        IOException
    {
        for ( int i = 0; i < dataSets.size(); i++ )
            ((IDataSet)dataSets.elementAt(i)).ReadRecords(in);
    }

    /**
     * Reads each set's records at a running offset and returns the offset past the last set:
     * starting at 0 with sets of 40 and 60 raw bytes, the sets read at 0 and 40 and the method
     * returns 100.
     */
    public
    int ReadRecords(
        OZDataInputStream in, int offset
    )
    throws
        IOException
    {
        for ( int i = 0; i < dataSets.size(); i++ ){
            IDataSet ds = (IDataSet)dataSets.elementAt(i);
            ds.ReadRecords(in, offset);
            offset += ds.GetRawDataSize();
        }
        return offset;
    }

    public
    void ReadHeader(
        OZDataInputStream in
    )
    throws
        IOException
    {
        // The field order here must match WriteHeader and WriteCacheHeader exactly, or every later
        // field is read out of place.
        dataSetName = in.readUTF2();
        protocolName = in.readUTF2();
        masterSetName = in.readUTF2();

        metaSet.Read(in);

        int type = 0;

        // Only the protocol name "ByteArraySet" picks factory type 1; every other name picks type
        // 2.
        if (protocolName.equals("ByteArraySet") )
            type = 1;
        else
            type = 2;


        int size = in.readInt();
        IDataSet dataSet = null;
        // A count of zero still leaves one type-1 set in the group, added without reading a
        // header, so code that reads set 0 finds an element.
        if (size == 0) {
            dataSet = IDataSetFactory.GetInstance(1);
            dataSets.addElement(dataSet);
        }
        // Sets are appended to any already in the list, so calling ReadHeader twice on one group
        // doubles the sets.
        for ( int i = 0; i < size; i++ ) {
            dataSet = IDataSetFactory.GetInstance(type);
            dataSet.ReadHeader(in);
            dataSets.addElement(dataSet);
        }
    }

    public
    void WriteRecords(
        OZDataOutputStream out
    )
    throws
        IOException
    {
        // Passes mode 1 for every set, while the single-set overload below passes mode 2.
        for ( int i = 0; i < dataSets.size(); i++ )
            ((IDataSet)dataSets.elementAt(i)).WriteRecords(out, 1);
    }

    public
    void WriteRecords(
        OZDataOutputStream out, int set_index
    )
    throws
        IOException
    {
            ((IDataSet)dataSets.elementAt(set_index)).WriteRecords(out, 2);
    }


    public
    void WriteHeader(
        OZDataOutputStream out
    )
    throws
        IOException
    {
        out.writeUTF2(dataSetName);
        out.writeUTF2(protocolName);
        out.writeUTF2(masterSetName);
        metaSet.Write(out);
        out.writeInt(dataSets.size());
        for ( int i = 0; i < dataSets.size(); i++ ) {
            IDataSet dataSet = (IDataSet)dataSets.elementAt(i);
            dataSet.WriteHeader(out);
        }
    }
    public
    void WriteCacheHeader(
        DMOutputStream out
    )
    throws
        IOException
    {
        out.writeUTF2(dataSetName);
        out.writeUTF2(protocolName);
        out.writeUTF2(masterSetName);
        metaSet.WriteCache(out);
        out.writeInt(dataSets.size());
        for ( int i = 0; i < dataSets.size(); i++ ) {
            IDataSet dataSet = (IDataSet)dataSets.elementAt(i);
            dataSet.WriteCacheHeader(out);
        }
    }

    public
    void WriteHeader(
        OZDataOutputStream out, int CurrentLevel
    )
    throws
        IOException
    {
        out.writeUTF2(dataSetName);
        out.writeUTF2(protocolName);
        out.writeUTF2(masterSetName);
        metaSet.Write(out);
        // Writes a count of one, so a reader that follows ReadHeader builds a group holding only
        // the set at CurrentLevel.
        out.writeInt(1);
        IDataSet dataSet = this.GetDataSet(CurrentLevel);
        dataSet.WriteHeader(out);
    }

    public
    void WriteData(
        OZDataOutputStream out,
        DMOutputStream shadowSource,
        int dataSetIdx
    )
    throws
        IOException
    {
        // dataSetIdx must be a valid list index; both streams are handed unchanged to that one
        // set's WriteData.
        IDataSet dataSet = GetDataSet(dataSetIdx);
        dataSet.WriteData(out, shadowSource);
    }

    public
    void PrintInfo(
        PrintStream out
    )
    {
        out.println("\n");
        out.println("<< Data Set Grp Info >>");
        out.println("data set name : " + dataSetName);
        out.println("protocol name : " + protocolName);
        out.println("master set name: " + masterSetName);
        out.println("do sign : " + doSign);

        metaSet.PrintInfo(out);

        for ( int i = 0; i < dataSets.size(); i++ ) {
            IDataSet dataSet = (IDataSet)dataSets.elementAt(i);
            out.println("data set no: " + i);
            dataSet.PrintInfo(out);
        }
        out.println("\n");
    }

    public
    String ToString(
    )
    {
        // The summary covers name, protocol and sign flag only; the master set name and the sets
        // are not included.
        String s = new String();

        s = s.concat("<< Data Set Grp Info>><BR>");
        s = s.concat ("data set name: " + dataSetName + "<BR>");
        s = s.concat ("protocol name: " + protocolName + "<BR>");
        s = s.concat("do sign: " + ( doSign ? "TRUE" : "FALSE" ) + "<BR>");

        for ( int i = 0; i < dataSets.size(); i++ ) {
            IDataSet dataSet = (IDataSet)dataSets.elementAt(i);
        }

        return s.concat("<BR>");
    }
}
