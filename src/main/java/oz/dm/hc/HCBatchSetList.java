/*
 * Set list of type 0 that keeps its data sets in dataSetList, indexed by set number. CopyFrame
 * gives an empty copy with the same descriptive fields. init/next move setListIndex across the
 * list, and PrintInfo walks the list with them.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.OZBindException;

/**
 * save contents of the c set list
 */

public final class HCBatchSetList extends HCSetList
{

    public static final int BATCH_SET_LIST = 0;

    public HCBatchSetList()
    {
        super();
    }

    public HCBatchSetList(String name)
    {
        super(name);
    }

    /**
     * Method CopyFrame.
     *
     * @return HCSetList
     */
    public HCSetList CopyFrame()
    {

        // Copies the name, sign flag, protocol name, meta reference and master set name, but no
        // data sets; HCApplicationAgent adds data sets afterwards.
        HCSetList retList = new HCBatchSetList();

        retList.dataSetName = dataSetName;
        retList.doSign = doSign;
        retList.protocolName = protocolName;
        retList.meta = meta;
        retList.masterSetName = masterSetName;

        return retList;
    }

    /**
     * Method GetType.
     *
     * @return int
     */
    public int GetType()
    {
        return BATCH_SET_LIST;
    }

    /**
     * Method getDataSets.
     *
     * @return HCAbstractDataSet[]
     * @throws IOException
     */
    public HCAbstractDataSet[] getDataSets() throws IOException
    {

        // Returns a snapshot array of the data sets in list order.
        HCAbstractDataSet[] dataSets = new HCAbstractDataSet[dataSetList
                .size()];

        if (dataSets == null)
        throw (new java.io.IOException("out of memory"));

        dataSetList.copyInto(dataSets);

        return dataSets;
    }

    /**
     * Method GetDataSet.
     *
     * @return HCAbstractDataSet
     */
    public HCAbstractDataSet GetDataSet(int setNo)
    {
        // Negative numbers give null. Numbers past the end fall back to set 0; for example, 5 sets
        // with setNo 7 returns set 0.
        if (setNo < 0) return null;

        if (setNo >= dataSetList.size()) setNo = 0;

        return (HCAbstractDataSet) dataSetList.elementAt(setNo);
    }

    /**
     * Method GetDataSetCount.
     *
     * @return int
     */
    public int GetDataSetCount() throws IOException
    {
        return dataSetList.size();
    }

    /**
     * Method init.
     */
    public void init()
    {

        // Starts at -1 so that the first next() lands on index 0.
        setListIndex = -1;
    }

    /**
     * Method next.
     *
     * @return boolean
     */
    public boolean next()
    {

        // Advances first, then reports whether the index is still inside the list.
        setListIndex++;

        if (setListIndex >= dataSetList.size()) return false;

        return true;
    }

    /*****************************************************************
     * 		test
     */

    void PrintInfo(java.io.PrintStream out) throws OZBindException
    {

        // Counter i advances with setListIndex, so each step reads the same set the iteration is
        // on. Sets not flagged as set are skipped, and each printed set gets a banner with its
        // name, number, row count, sign flag and protocol before its own dump.
        HCAbstractDataSet dataSet = null;

        init();

        int i = 0;
        while (next())
        {
            dataSet = GetDataSet(i++);
            if (!dataSet.GetIsSet()) continue;

            out
                    .println("**************************************************************************");
            out.print("  ");
            out.print(dataSetName);
            out.print(" ");
            out.print(i - 1);
            out.print("  [Total Row Count : ");
            out.print(dataSet.getRowCount());
            out.print("] [Signed : ");
            out.print(doSign);
            out.print("] [Protocol : ");
            out.print(protocolName);
            out.println("]");
            out
                    .println("**************************************************************************");

            dataSet.PrintInfo(out);
        }
    }
}
