/*
 * Type-1 data module that supports only batch report mode. It wraps the intermediate module's
 * bytes in one stream, attaches that same stream to every data set of every set list, and marks
 * each set as set. The other init modes throw IOException.
 */
package oz.dm.hc;

public class HCBasicDataModule extends HCAbstractDataModule
{

    public HCBasicDataModule()
    {

    }

    public int GetType()
    {
        return 1;
    }

    public void InitBatchReportStream(oz.dm.intermediate.IDataModule imodule)
            throws java.io.IOException
    {
        HCAbstractDataSet dataSet = null;

        // Binding is switched on before any stream is attached.
        SetBindingState(true);

        byte data[] = ((oz.dm.intermediate.IBasicDataModule) imodule)
                .GetBytes();

        // A single stream object is shared by all data sets, and each set reaches its rows through
        // its own RecordInfo positions.
        oz.dm.stream.DIStream iStream = new oz.dm.stream.DIStream(
                new oz.dm.stream.BAIStream(data));

        if (iStream == null)
        throw (new java.io.IOException("out of memory"));

        HCSetList setList = null;
        Object dataSetIterator = null;

        for (int i = 0; i < hcSetListArray.size(); i++)
        {
            setList = ((HCSetList) hcSetListArray.elementAt(i));

            for (int j = 0; j < setList.GetDataSetCount(); j++)
            {
                dataSet = setList.GetDataSet(j);
                dataSet.SetInputStream(iStream);
                dataSet.SetIsSet(true);
            }
        }

    }

    /**
     * Not supported by this module type; this mode always throws, as do the two RT init modes that
     * follow.
     */
    public void InitBatchApplicationStream(oz.dm.intermediate.IDataModule imodule,
            String dsName, int curDS) throws java.io.IOException
    {
        throw (new java.io.IOException("unsupport"));
    }

    public void InitRTReportStream() throws java.io.IOException
    {
        throw (new java.io.IOException("unsupport"));
    }

    public int InitRTApplicationStream(String dsName, int curDS)
            throws java.io.IOException
    {
        throw (new java.io.IOException("unsupport"));
    }

}
