/*
 * Contract for a data module that owns a list of set lists and their data sets. It finds set lists
 * by name, number or alias id, and writes the module to streams or files. It covers the
 * initialisation modes for batch or RT, report or application use, and carries the binding state
 * and the exception message. HCBasicDataModule implements only batch report mode and rejects the
 * others with IOException.
 */
package oz.dm.hc;

import java.io.IOException;

import oz.dm.Address;
import oz.dm.intermediate.IDataModule;
import oz.dm.stream.DMOutputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * 
 *
 * <i>interface</i>
 */

public interface HCDataModule
{

    /**
     * Name for the parameter set.
     */
    public static final String PARAMETERSET_NAME = "OZParam";

    /**
     * Method SetBodySize.
     */
    public void SetBodySize(int bodySize);

    /**
     * Method addList.
     */
    public void addList(HCSetList setList);

    /**
     * Method getDataSets.
     */
    HCDataSet[] getDataSets(String setName) throws IOException;

    /**
     * Returns the data set names held by the module.
     */
    public String[] getDataSetNames();

    /**
     * Method getSetList.
     */
    HCSetList getSetList(String setListName);

    /**
     * Method getSetList.
     */
    HCSetList getSetList(int setListNo);

    /**
     * Stores a set list in the module.
     */
    public void setSetList(HCSetList sl);

    /**
     * Method GetAddress.
     */
    public Address GetAddress();

    /**
     * Method write.
     */
    boolean write(OZDataOutputStream out) throws IOException;

    /**
     * Method Write.
     */
    boolean Write(String fileName, int protocoltype) throws IOException;

    /**
     * Method Write.
     */
    boolean Write(OZDataOutputStream out, int protocoltype) throws IOException;

    /**
     * Method GetSize.
     */
    public int GetSize() throws IOException;

    /**
     * Method GetType.
     */
    int GetType();

    /**
     * Release step; it may fail with IOException, so callers must handle stream errors here.
     */
    public void CleanUp() throws IOException;

    /**
     * Method SetThreadFault.
     */
    public void SetThreadFault();

    /**
     * Method GetOutputStream.
     */
    public DMOutputStream GetOutputStream();

    ////////////////////////////////////////////////////////////////////////
    /**   FUNCTIONALITY TEST */
    public void WriteToOutputStream(byte buff[], int offset, int len)
            throws IOException;

    /**
     * Method InitBatchReportStream.
     */
    public void InitBatchReportStream(IDataModule imodule) throws IOException;

    /**
     * Method InitBatchApplicationStream.
     */
    public void InitBatchApplicationStream(IDataModule imodule,
            String dsName, int curDS) throws IOException;

    /**
     * Method InitRTReportStream.
     */
    public void InitRTReportStream() throws IOException;

    /**
     * Method InitRTApplicationStream.
     */
    public int InitRTApplicationStream(String dsName, int curDS)
            throws IOException;

    /**
     * Method SetBindingState.
     */
    public void SetBindingState(boolean bindAtOnce);

    /**
     * Method SetBindingStateWithSTART.
     */
    public void SetBindingStateWithSTART();

    /**
     * Method RemoveInvalidDataSet.
     */
    public void RemoveInvalidDataSet(String invalidList[],
            oz.dm.util.OZLinkedList headerList);

    //********************************************************************************
    /** 
     * for fast Connection
     */
    public java.util.Vector GetHCSetListArray();

    /**
     * for fast Connection
     */
    public HCSetList GetSetListByAliasID(int id);

    /**
     * Assigns alias ids that GetSetListByAliasID later resolves; the flag is passed through to the
     * implementation.
     */
    public void AssignAliasID(boolean isPairCorrect);

    /**
     * Stores the message that GetCPException returns.
     */
    public void SetCPException(oz.framework.cp.message.OZCPExceptionMessage exm);

    public oz.framework.cp.message.OZCPExceptionMessage GetCPException();

    /**
     * for testing 
     */
    public void PrintInfo(java.io.PrintStream out);
}
